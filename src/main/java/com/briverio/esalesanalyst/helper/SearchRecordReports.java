/*
 * Builds a report-filter combo box and two date pickers, then turns the current combo selection
 * into an SQL date condition on a caller-given column. Call the three getters first, in order:
 * combo box, start date, then end date. The end-date getter runs checkComboBoxVal, which needs
 * both pickers, and the criteria methods need the combo box and the pickers. Each branch compares
 * the selected item against a translated label, so item texts and comparisons must come from the
 * same translation of "daily", "monthly" and the other keys.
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

public class SearchRecordReports {

    /**
     * Each of these three is assigned only by its getter, so it stays null until that getter has
     * run; the other methods only read them.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final SQL sql;
    private final Func fn;

    public SearchRecordReports(Model model) {
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        sql = new SQL(model);
        fn = new Func(model);
    }

    public JFXComboBox<String> getComboBoxCriteria() {
        cbxSearchRecord = new JFXComboBox<>();
        cbxSearchRecord.setPromptText(hTrans.trans("search_record"));
        // The default is selected before the six items are added to the list.
        setDefaultCriteria();
        cbxSearchRecord.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("previous_month"),
                hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxSearchRecord.setMinWidth(100);
        cbxSearchRecord.setId("searchRecord");

        return cbxSearchRecord;
    }

    /**
     * Selects the saved search criterion from the first settings row whose value is not null,
     * after passing it through transToUrdu. With no such row, it selects the translated "daily".
     * An SQLException is logged and the selection is left as it was.
     */
    public void setDefaultCriteria() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE "
                    + "search_criteria IS NOT NULL");
            if (rs.next()) {
                cbxSearchRecord.getSelectionModel().select(hTrans.transToUrdu(rs.getString("search_criteria")));
            } else {
                cbxSearchRecord.getSelectionModel().select(hTrans.trans("daily"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
        /**
         * Unlike setDefaultCriteria, this matches only a stored value of exactly 'Custom' and
         * falls back to "overall". It uses setValue rather than the selection model, and it needs
         * the combo box to exist already.
         */
        public void setDefaultCriteria1() {
        try (Connection con = dbCon.getConnection()) {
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
        // Binding managed to visible makes a hidden picker take no layout space, so
        // checkComboBoxVal collapses the pickers just by hiding them.
        dpkStartDate.managedProperty().bind(dpkStartDate.visibleProperty());
        dpkStartDate.setPromptText(hTrans.trans("from"));
        dpkStartDate.setId("startDateReport");

        return dpkStartDate;
    }

    public JFXDatePicker getEndDateCriteria() {
        dpkEndDate = new JFXDatePicker();
        sql.configDatePicker(dpkEndDate);
        fn.showDateOnClicked(dpkEndDate);
        dpkEndDate.managedProperty().bind(dpkEndDate.visibleProperty());
        dpkEndDate.setPromptText(hTrans.trans("to"));
        dpkEndDate.setId("endDateReport");
        dpkEndDate.setDisable(true);
        checkComboBoxVal();

        return dpkEndDate;
    }

    /**
     * Returns a fragment starting with AND, to append to a query that already has a WHERE clause.
     * For example, colName "sale_date" with "daily" selected gives " AND sale_date = CURDATE() ".
     * A null or unmatched selection returns a single space.
     */
    public String getDateCriteria(String colName) {
        String query = " ";
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            query = " AND " + colName + " = CURDATE() ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            // Matching the year as well keeps a month from matching that month in earlier years.
            query = " AND MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP)";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            query = " AND MONTH(" + colName + ") = MONTH(CURRENT_DATE - INTERVAL 1 MONTH)"
                    + " AND YEAR(" + colName + ") = YEAR(CURRENT_DATE - INTERVAL 1 MONTH)";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
            query = " AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            // If either date is missing, the custom filter adds nothing and the result is " ", the
            // same as "overall". Both bounds of BETWEEN are inclusive.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                query = " AND " + colName + " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
            query = " ";
        }

        return query;
    }

    /**
     * Same choices as getDateCriteria, but each fragment opens with WHERE, for queries that have
     * no WHERE clause yet. Only the first condition uses WHERE; later ones are joined with AND.
     */
    public String getDateCriteriaW(String colName) {
        String query = " ";
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            query = " WHERE " + colName + " = CURDATE() ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            query = " WHERE MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            // Like the AND variant, subtracting an interval keeps January correct: the previous
            // month is December of last year.
            query = " WHERE MONTH(" + colName + ") = MONTH(CURRENT_DATE - INTERVAL 1 MONTH)"
                    + " AND YEAR(" + colName + ") = YEAR(CURRENT_DATE - INTERVAL 1 MONTH) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
            query = " WHERE YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                query = " WHERE " + colName + " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
            query = " ";
        }

        return query;
    }

    /**
     * Shows both pickers only while "custom" is selected. In every other case, including before
     * the combo box exists, it clears and hides them. Both pickers must already be created.
     */
    public void checkComboBoxVal() {
        if (cbxSearchRecord != null && Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            // Clearing the dates means that switching back to "custom" starts with no range, so
            // the custom branch returns " " until both dates are picked again.
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }

}
