/*
 * Builds a JavaFX form for a customer-wise profit/loss report and starts that report from it. The
 * constructor creates the helper objects, then `initUI` lays out the controls and
 * `otherVariableAction` wires their behaviour. Choosing the translated "by customer area" type
 * shows an area field whose suggestions come from a database query. Choosing the "custom" duration
 * shows the two date pickers. The report button hands the live controls to
 * `CustomerWiseProfitLossReport` inside a loading-bar task.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecordReports;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.CustomerWiseProfitLossReport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class CustomerWiseProfitLossDetail {

    /**
     * Root node that callers embed; it is assigned once in the constructor and also receives the
     * loading bar when a report runs.
     */
    public final StackPane view;
    private JFXComboBox<String> cbxType, cbxDuration, cbxProductUom;
    private JFXTextField txtArea;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    /**
     * Suggestion popup for `txtArea`; `customerAreaAutoFill` rebuilds it, and it is set to null
     * once the field stops showing.
     */
    private JFXAutoCompletePopup<String> customerAreaAutoList;
    //------------ Object ----------
    private final Model model;
    private final Trans hTrans;//Translation Helper Object
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;

    public StackPane getView() {
        return view;
    }

    /**
     * The helpers are created before `initUI` because layout and wiring call `hTrans`,
     * `searchRecord`, `hView` and, for the area query, `dbCon`.
     */
    public CustomerWiseProfitLossDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);// Translation Helper Object
        searchRecord = new SearchRecordReports(model);
        hView = new View(model);// view helper object
        dbCon = new DbConnection(model);// database connection helper
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");

        // header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");

        Label lblHeader = new Label(hTrans.trans("customer_wise_profit_loss"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxHeader.getChildren().addAll(lblHeader);

        cbxType = new JFXComboBox();
        cbxType.setPromptText(hTrans.trans("type"));
        cbxType.setValue(hTrans.trans("all_customers"));
        cbxType.getItems().addAll(hTrans.trans("all_customers"), hTrans.trans("by_customer_area"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        txtArea = new JFXTextField();
        txtArea.setPromptText(hTrans.trans("area"));
        // Tying managed to visible makes the hidden area field take no space in the `VBox`, so the
        // fields below it close the gap.
        txtArea.managedProperty().bind(txtArea.visibleProperty());
        txtArea.setVisible(false);

        cbxDuration = new JFXComboBox();
        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("daily"));
        cbxDuration.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        // Both date pickers come from the shared report search helper, not from new controls.
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        cbxProductUom = new JFXComboBox();
        cbxProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxProductUom.setValue(hTrans.trans("base_unit"));

        // footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnReport = new JFXButton(hTrans.trans("report"));

        hbxFooter.getChildren().addAll(btnReport);

        // Child order here is the on-screen top-to-bottom order of the form.
        content.getChildren().addAll(hbxHeader, cbxType, txtArea, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        otherVariableAction();
    }

    /**
     * Compares the selected item with the translated "custom" label, so it depends on `Trans`
     * returning the same text the items were built from. Any other choice clears both dates before
     * hiding them, so stale custom dates never reach a report.
     */
    public void checkComboBoxVal() {// this method will check ComboBox Value
        if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }

    /**
     * Each call drops the previous popup's suggestions and starts a fresh popup, so suggestions
     * are never added twice.
     */
    private void customerAreaAutoFill() {
        SQL sql = new SQL(model);
        if (customerAreaAutoList != null) {
            customerAreaAutoList.getSuggestions().clear();
            customerAreaAutoList = null;
        }
        customerAreaAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Takes the distinct non-empty areas of customers that have invoices. Invoice rows
            // with no matching customer give a NULL area, which fails `!= ''` and is filtered out
            // despite the LEFT JOIN.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) AS area FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE c.area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, customerAreaAutoList);
            // drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtArea).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    customerAreaAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        // Runs once during construction, so the area list reflects the data at the moment the form
        // was built.
        customerAreaAutoFill();
        // Runs before the listeners are registered, so this first pass only sets the initial
        // visibility of the date pickers.
        checkComboBoxVal();// call method

        cbxDuration.valueProperty().addListener((Observable observable) -> {
            checkComboBoxVal();
        });

        // The end date can be edited only while a start date exists. Clearing the start date,
        // including the clearing done in `checkComboBoxVal`, also clears and disables the end
        // date.
        dpkStartDate.valueProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        cbxType.valueProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // The area field is visible only when the selected type equals the translated "by
            // customer area" label.
            txtArea.setVisible(newValue.equals(hTrans.trans("by_customer_area")));
        });
        btnReport.setOnAction((e) -> {
            LoadingBar loadingBar = new LoadingBar(model);
            // The loading bar's view is stacked on top of the form before the task starts.
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The report receives the controls themselves, not copies of their values, so it
                // reads whatever they hold when it runs.
                CustomerWiseProfitLossReport report = new CustomerWiseProfitLossReport(model, cbxType, txtArea, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom);

                report.generateReport();
            });
        });
        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
