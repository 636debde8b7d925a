/*
 * Builds the search-criteria combo box and the two date pickers for a report screen, and turns the
 * chosen criterion into a SQL date filter on a given column. The combo box and pickers live in
 * fields that the other methods read. So getComboBoxCriteria, then getStartDateCriteria, then
 * getEndDateCriteria must run before the filter methods are used. The starting criterion is read
 * from tbl_setting, and every label and comparison uses strings translated for the current
 * language.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.Objects;

public class SearchRecord {

    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private SQL sql;
    private Func fn;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;

    public SearchRecord(Model model) {
        this.model = model;
        hTrans = new Trans(this.model);
        dbCon = new Connection(this.model);
        sql = new SQL(this.model);
        fn = new Func(this.model);
    }

    public JFXComboBox getComboBoxCriteria() {
        cbxSearchRecord = new JFXComboBox();
        cbxSearchRecord.setPromptText(hTrans.trans("search_record"));

        //search criteria = daily/monthly etc
        setDefaultCriteria();

        //add values in combo box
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

    //set default search criteria
    public void setDefaultCriteria() {
        // Try-with-resources closes the connection after the lookup; a SQLException is only logged
        // and leaves the combo box with no selection.
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The first row with a stored criterion wins, and its text is selected as is, so it
            // must equal one of the translated labels for the filter methods to match it; with no
            // row, daily is used.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria IS NOT NULL");
            if (rs.next()) {
                cbxSearchRecord.getSelectionModel().select(rs.getString("search_criteria"));
            } else {
                cbxSearchRecord.getSelectionModel().select(hTrans.trans("daily"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(SearchRecord.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //set default search criteria to "custom" if stored, otherwise "overall"
    public void setDefaultCriteria1() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Only a stored value equal to the translated custom label is taken; any other saved
            // criterion, or none, falls through to overall.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria = '" + hTrans.trans("custom") + "'");
            if (rs.next()) {
                cbxSearchRecord.setValue(rs.getString("search_criteria"));
            } else {
                cbxSearchRecord.setValue(hTrans.trans("overall"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(SearchRecord.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public JFXDatePicker getStartDateCriteria() {
        dpkStartDate = new JFXDatePicker();
        sql.configDatePicker(dpkStartDate);
        fn.showDateOnClicked(dpkStartDate);
        // Binding managed to visible makes a hidden picker take no layout space, so
        // checkComboBoxVal can hide it without leaving a gap.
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
        dpkEndDate.setDisable(true);
        // Runs once both pickers exist, since checkComboBoxVal also touches dpkStartDate; unless
        // custom is already selected, both pickers start hidden.
        checkComboBoxVal();

        return dpkEndDate;
    }

    /**
     * Compares the selected item with each translated label and returns a clause to append after
     * an existing WHERE. With colName sale_date and daily selected it gives ' AND sale_date =
     * CURDATE() '. Overall, no selection, or custom with either date empty keep the single-space
     * default, which adds no filter.
     */
    public String getDateCriteria(String colName) {
        String query = " ";
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            query = " AND " + colName + " = CURDATE() ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            query = " AND MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP)";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            // Subtracting a month before taking MONTH and YEAR carries a January run back to
            // December of the previous year.
            query = " AND MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP - INTERVAL 1 MONTH) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP - INTERVAL 1 MONTH)";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
            query = " AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // Dates come from LocalDate.toString in yyyy-MM-dd form, and BETWEEN includes both
                // end dates.
                query = " AND " + colName + " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
        }
        return query;
    }

    /**
     * Same choices as getDateCriteria but opening with WHERE, for a query that has no condition
     * yet, for example ' WHERE sale_date = CURDATE() ' for daily.
     */
    public String getDateCriteriaW(String colName) {
        String query = " ";
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            query = " WHERE " + colName + " = CURDATE() ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            query = " WHERE MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            query = " WHERE MONTH(" + colName + ") = MONTH(CURRENT_TIMESTAMP - INTERVAL 1 MONTH) AND YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP - INTERVAL 1 MONTH) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
            query = " WHERE YEAR(" + colName + ") = YEAR(CURRENT_TIMESTAMP) ";
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                query = " WHERE " + colName + " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
        }
        return query;
    }

    //These method is used for date range selection box
    public void checkComboBoxVal() {
        // The null check lets this run before the combo box exists. In that case, and for any
        // criterion other than custom, both pickers are cleared and hidden, so the filter methods
        // never read dates left from an earlier custom choice.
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
