/*
 * Builds the period selector combo box and its two date pickers, and turns the selected period
 * into MySQL date conditions on a given column. Choices are matched by comparing the selected item
 * with hTrans.trans strings, so matching depends on the same translation being used when the items
 * are added and when they are compared. getComboBoxCriteria and getStartDateCriteria must run
 * before getEndDateCriteria, because it calls checkComboBoxVal, which touches both pickers. The
 * default period is read from tbl_setting.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class contains methods related date period criteria.
 */
public class SearchRecord {

    /**
     * These controls are assigned by the factory methods, not the constructor, and are null until
     * those methods run. Each factory call replaces the stored control, so later methods act on
     * the most recently built one.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final SQL sql;
    private final Func fn;

    public SearchRecord(Model model) {
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        sql = new SQL(model);
        fn = new Func(model);
    }

    public JFXComboBox<String> getComboBoxCriteria() {
        cbxSearchRecord = new JFXComboBox<>();
        cbxSearchRecord.setPromptText(hTrans.trans("search_record"));
        // The default is selected before the items are added to the list.
        setDefaultCriteria();
        cbxSearchRecord.getItems().addAll(
                hTrans.trans("daily"),
                hTrans.trans("monthly"),
                hTrans.trans("previous_month"),
                hTrans.trans("yearly"),
                hTrans.trans("custom"),
                hTrans.trans("overall")
        );
        cbxSearchRecord.setMinWidth(100);
        cbxSearchRecord.setId("searchRecord");
        return cbxSearchRecord;
    }

    /**
     * Selects the first non-null search_criteria stored in tbl_setting, passed through
     * transToUrdu, or "daily" when no such row exists. On SQLException the error is logged and the
     * selection is left unchanged. The connection is closed by try-with-resources.
     */
    public void setDefaultCriteria() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria IS NOT NULL");
            if (rs.next()) {
                cbxSearchRecord.getSelectionModel().select(hTrans.transToUrdu(rs.getString("search_criteria")));
            } else {
                cbxSearchRecord.getSelectionModel().select(hTrans.trans("daily"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    public void setDefaultCriteria1() {
        try (Connection con = dbCon.getConnection()) {
            // A stored value selects the combo only when it is exactly 'Custom'; otherwise
            // "overall" is set, using setValue rather than the selection model.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria = 'Custom'");
            if (rs.next()) {
                cbxSearchRecord.setValue(hTrans.transToUrdu(rs.getString("search_criteria")));
            } else {
                cbxSearchRecord.setValue(hTrans.trans("overall"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public JFXDatePicker getStartDateCriteria() {
        dpkStartDate = new JFXDatePicker();
        sql.configDatePicker(dpkStartDate);
        fn.showDateOnClicked(dpkStartDate);
        // Binding managed to visible makes a hidden picker take no layout space.
        dpkStartDate.managedProperty().bind(dpkStartDate.visibleProperty());
        dpkStartDate.setPromptText(hTrans.trans("from"));
        dpkStartDate.setId("startDate");
        return dpkStartDate;
    }

    public JFXDatePicker getEndDateCriteria() {
        dpkEndDate = new JFXDatePicker();
        sql.configDatePicker(dpkEndDate);
        fn.showDateOnClicked(dpkEndDate);
        dpkEndDate.managedProperty().bind(dpkEndDate.visibleProperty());
        dpkEndDate.setPromptText(hTrans.trans("to"));
        dpkEndDate.setId("endDate");
        // Starts disabled; checkComboBoxVal then shows or hides both pickers to match the current
        // period.
        dpkEndDate.setDisable(true);
        checkComboBoxVal();
        return dpkEndDate;
    }

    /**
     * Get the SearchCriteria selected by user.
     *
     * @param colName of the database table.
     * @return Date Criteria to be used in SQL select statement.
     */
    public String getDateCriteria(String colName) {
        // Returns a condition beginning with AND, to append after an existing WHERE. A single
        // space is returned for "overall", for an unmatched selection, or for "custom" while
        // either date is empty. For example, colName s.dt with "monthly" gives AND MONTH(s.dt) =
        // MONTH(CURRENT_TIMESTAMP) AND YEAR(s.dt) = YEAR(CURRENT_TIMESTAMP).
        String query = " ";
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            query = " AND " + colName + " = CURDATE() ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            query = " AND MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP)";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            // Both month and year come from the date one month back, so in January this matches
            // December of the previous year.
            query = " AND MONTH(" + colName + ") = MONTH(CURRENT_DATE - INTERVAL 1 MONTH) AND YEAR(" + colName + ") = YEAR(CURRENT_DATE - INTERVAL 1 MONTH)";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
            query = " AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // The picker values are inserted as quoted literals, and BETWEEN includes both end
                // dates.
                query = " AND " + colName + " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
            /**
             * Does nothing for all record.
             */
        }
        return query;
    }

    /**
     * Get the SearchCriteria selected by user.
     *
     * @param colName of the database table.
     * @return Date Criteria to be used in SQL select statement.
     */
    public String getDateCriteriaW(String colName) {
        // Same periods as getDateCriteria, but the condition begins with WHERE, for queries that
        // have no filter yet.
        String query = " ";
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            query = " WHERE " + colName + " = CURDATE() ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            query = " WHERE MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            query = " WHERE MONTH(" + colName + ") = MONTH(CURRENT_DATE - INTERVAL 1 MONTH) AND YEAR(" + colName + ") = YEAR(CURRENT_DATE - INTERVAL 1 MONTH) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
            query = " WHERE YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                query = " WHERE " + colName + " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
            /**
             * Does nothing for all record.
             */
        }
        return query;
    }

    /**
     * Check combo box date criteria value.
     */
    public void checkComboBoxVal() {
        // Any period other than "custom", or a missing combo box, clears and hides both pickers.
        // Returning to "custom" then starts with an empty range, which yields a single-space
        // condition until both dates are chosen.
        if (cbxSearchRecord != null && Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }

}
