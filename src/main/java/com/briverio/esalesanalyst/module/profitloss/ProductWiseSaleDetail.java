/*
 * Builds the input form for a product-wise sales report and starts that report when the button is
 * pressed. The constructor creates the helpers, and then `initUI` lays out the controls in a fixed
 * order: product name, customer filter, duration, optional date range and unit. After that it
 * hands the form to the permission helper and wires the behaviour in `otherVariableAction`. That
 * wiring fills product and customer autocomplete lists from the database and keeps the date
 * pickers and customer field shown or hidden to match the combo boxes. The live controls
 * themselves are passed to `ProductWiseSaleReport`, so whatever they hold when the button is
 * pressed is what the report receives.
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
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.ProductWiseSaleReport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class ProductWiseSaleDetail {
    public final StackPane view;
    private JFXTextField txtProductName;
    private JFXComboBox<String> cbxType;
    private JFXTextField txtCustomerName;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXComboBox<String> cbxProductUom;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    /**
     * Replaced by a new popup on each call to `productAutoList()`, and set to null by a listener
     * once the product field stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<String> customerNameAutoList;
    private final Model model;
    private final Trans hTrans;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;
    private final Alerts alerts;

public StackPane getView() {
        return view;
    }
    /**
     * The helpers are created before `initUI` because the layout code uses the translator, date
     * criteria, view helper and database connection straight away.
     */
    public ProductWiseSaleDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.searchRecord = new SearchRecordReports(model);
        this.hView = new View(model);
        dbCon = new DbConnection(model);
        this.alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);

    }
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        // Main VBox
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        // Content Wrapper
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");

        // Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");

        Label lblHeader = new Label(this.hTrans.trans("product_wise_sales_report"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxHeader.getChildren().addAll(lblHeader);

        // ======================= FORM FIELDS =======================

        txtProductName = new JFXTextField();
        txtProductName.setPromptText(this.hTrans.trans("product_name"));
        // Binding managed to visible makes a hidden field give up its space in the VBox, so the
        // customer field leaves no gap while it is hidden.
        txtProductName.managedProperty().bind(txtProductName.visibleProperty());

        cbxType = new JFXComboBox<>();
        cbxType.setPromptText(this.hTrans.trans("type"));
        // The default value and the items are translated strings, and later checks compare against
        // `trans(...)` of the same keys, so a key used here must match the keys used in those
        // comparisons.
        cbxType.setValue(this.hTrans.trans("all_customers"));
        cbxType.getItems().addAll(this.hTrans.trans("all_customers"),this.hTrans.trans("by_customer_name"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(this.hTrans.trans("customer_name"));
        txtCustomerName.managedProperty().bind(txtCustomerName.visibleProperty());
        // Starts hidden to match the default "all customers" choice; the `cbxType` listener shows
        // it only for "by customer name".
        txtCustomerName.setVisible(false);

        cbxDuration = new JFXComboBox<>();
        cbxDuration.setPromptText(this.hTrans.trans("duration"));
        cbxDuration.setValue(this.hTrans.trans("monthly"));
        cbxDuration.getItems().addAll(this.hTrans.trans("monthly"),this.hTrans.trans("yearly"),this.hTrans.trans("custom"),this.hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        // The date pickers come from `SearchRecordReports` rather than being built here, and their
        // visibility is controlled by `checkComboBoxVal`.
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        cbxProductUom = new JFXComboBox<>();
        cbxProductUom.getItems().addAll(this.hTrans.trans("base_unit"),this.hTrans.trans("secondary_unit"));
        cbxProductUom.setValue(this.hTrans.trans("base_unit"));


        // ======================= FOOTER BUTTONS =======================
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnReport = new JFXButton(this.hTrans.trans("report"));

        hbxFooter.getChildren().addAll(btnReport);

        // Add everything
        content.getChildren().addAll(
                hbxHeader,
                txtProductName,
                cbxType,
                txtCustomerName,
                cbxDuration,
                dpkStartDate,
                dpkEndDate,
                cbxProductUom,
                hbxFooter);

        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Permissions are applied after the whole form is assembled, because the helper is given
        // the finished view, form box and report button.
        this.hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport,13);

        // Listener wiring must come after every control above exists, because the listeners refer
        // to these fields directly.
        otherVariableAction();
    }
    /**
     * Fills the customer autocomplete with customer names that appear on invoices. DISTINCT
     * removes repeats, and `c.name != ''` also drops invoices with no matching customer, because a
     * NULL name never passes that comparison.
     */
    private void customerNameAutoFill() {
        SQL sql = new SQL(this.model);
        // Clears the previous popup's suggestions before a new popup replaces it.
        if (customerNameAutoList != null) {
            customerNameAutoList.getSuggestions().clear();
            customerNameAutoList = null;
        }
        customerNameAutoList = new JFXAutoCompletePopup<>();
        String query;
        try (Connection con = this.dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            query = "SELECT DISTINCT(name) AS name FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE c.name != ''";
            ResultSet rs;
            rs = this.dbCon.csExecuteQuery(con,query);
            while (rs.next()){
                list.add(rs.getString("name"));
            }
            // The SQL helper attaches the collected names and the popup to the customer field.
            sql.setAutoList(txtCustomerName, list, customerNameAutoList);
            // Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtCustomerName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                if (false == newValue){
                    customerNameAutoList = null;
                }
            });
        } catch(SQLException ex) {
            // On a database error the failure is only logged; the new popup is left without a list
            // attached, and the form keeps working.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Shows both date pickers only when the duration is "custom". For any other duration it
     * empties and hides them, so dates chosen earlier are not passed on with a monthly, yearly or
     * overall report.
     */
    public void checkComboBoxVal() {
        if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), this.hTrans.trans("custom"))) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            // Once the start-date listener is registered, clearing the start date also clears and
            // disables the end date through that listener.
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }
    /**
     * Loads every product name from `tbl_product` into the product autocomplete; with no DISTINCT,
     * a repeated name appears more than once.
     */
    private void productAutoList() {
        SQL sql = new SQL(this.model);
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        String query;
        try (Connection con = this.dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            query = "SELECT p_name FROM tbl_product";
            ResultSet rs;
            rs = this.dbCon.csExecuteQuery(con,query);
            while (rs.next()){
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, productAutoList);
            // Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtProductName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                if (false == newValue){
                    productAutoList = null;
                }
            });
        } catch(SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Runs the first `checkComboBoxVal` before the listeners are added, so the default "monthly"
     * hides the pickers without the start-date listener firing.
     */
    private void otherVariableAction() {
        productAutoList();
        this.customerNameAutoFill();
        this.checkComboBoxVal();
        cbxDuration.valueProperty().addListener((Observable ov) -> {
            this.checkComboBoxVal();
        });
        // Keeps the end date disabled until a start date exists. For example, clearing the start
        // date also empties the end date, so an end date can never stand alone.
        dpkStartDate.valueProperty().addListener((ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        // Shows the customer field only when "by customer name" is chosen; because of the managed
        // binding it collapses otherwise.
        cbxType.valueProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            txtCustomerName.setVisible(newValue.equals(this.hTrans.trans("by_customer_name")));
        });
        btnReport.setOnAction(event -> {           
            // Only an empty product name stops the report here; the customer, duration, dates and
            // unit are handed on as they stand.
            if(txtProductName.getText().isEmpty()) {
                alerts.showErrorAlert(this.hTrans.trans("a_title_error_report"), this.hTrans.trans("first_select_product_generate_report"));
            } else {
                // The loading bar is added on top of the view before its task runs; the report
                // object is built and generated inside that task with the live controls.
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(this.view, () -> {
                    ProductWiseSaleReport report = new ProductWiseSaleReport(this.model, cbxType, txtCustomerName, txtProductName, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom);
                    report.reportGenerate();
                });
            }
        });
        hView.buttonShortcut(null, null, null, null, null,null);

    }
}
