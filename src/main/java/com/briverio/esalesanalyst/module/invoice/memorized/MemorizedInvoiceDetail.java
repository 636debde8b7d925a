/*
 * Shows memorized invoices in a filterable JavaFX table and lets the user convert, delete, report
 * on or print them. The constructor builds helpers, and initUI lays out the controls and then
 * calls load, which fills the table once and then wires cell factories, listeners and autocomplete
 * lists. Every filter change ends in refresh, which re-runs getInvoiceList and restores the
 * selected row index. Printing goes from create_Invoice_bill through calculateBalance,
 * calcPreviousBalance, getInvTaxAsSettingReport and getTableList into one parameter map for
 * ReceiptBillService. The handlers share the table selection, the view stack that child overlays
 * are pushed onto, and the pane backdrop.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.memorized.insert.MemorizedInvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallDetail;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Screen controller for memorized invoices; getView hands out the root node, and all behaviour is
 * wired during construction, so no further call is needed before showing it.
 */
public class MemorizedInvoiceDetail {

    /**
     * Root stack: vbxMain is the form and pane is the backdrop above it; loading bars, insert
     * forms, delete-remark forms and detail views are pushed on top at runtime and remove
     * themselves.
     */
    private final StackPane view;
    private VBox vbxMain;
    private Label lblHeader;
    private JFXButton btnMemorizeInvoice, btnDelete, btnMultipleInvoice,btnRefresh,btnHideShow;
    /**
     * Declared as Pane because it is an HBox on desktop and in the horizontal mobile layout but a
     * VBox in the stacked one; each orientation change replaces it, so handlers must read the
     * field rather than keep an old reference.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtCustomerArea, txtMemorizedId;
    private TableColumn<MemorizedInvoiceDetailModel, MaterialDesignIconView> clmReport;

    private HBox hbxConverted;
    private JFXCheckBox chkConverted;
    private JFXCheckBox chkSelectAll;
    /**
     * Backdrop that starts hidden and is made visible while a child form is open; the same
     * instance is handed to MemorizedOverallDetail, MemorizedInvoiceInsert and DeleteRemarksInsert
     * so they can hide it again.
     */
    private Pane pane;

    private TableView<MemorizedInvoiceDetailModel> tblInvoice;
    private TableColumn<MemorizedInvoiceDetailModel, Integer> clmSerial, clmNo1;
    private TableColumn<MemorizedInvoiceDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<MemorizedInvoiceDetailModel, String> clmInvoiceId, clmInvoiceType, clmSalesMan, clmInvoiceOn, clmCustomerName, clmCustomerArea, clmDescription;
    private TableColumn<MemorizedInvoiceDetailModel, Double> clmTotalBill;
    private TableColumn<MemorizedInvoiceDetailModel, MaterialDesignIconView> clmPrint, clmPrintStatus;


    /**
     * Overwritten for every row read in getInvoiceList, so after a load that returned rows it
     * holds the c_id of the last row, which may be null for an invoice without a customer.
     */
    public String id_Customer = "";
    private final Model model;

    private final SearchRecord hsr;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Helpers are created before initUI because initUI, and the load it calls, use hTrans, hsr,
     * alerts and dbCon straight away.
     */
    public MemorizedInvoiceDetail(Model model) {

        this.model = model;

        hsr = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        view = new StackPane();

        initUI(view);
    }

    /**
     * Builds every control, picks a desktop or orientation-driven mobile layout, stacks the form
     * under the hidden backdrop, then runs load and applies user permissions.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("memorize_invoice_detail"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnMemorizeInvoice = new JFXButton(hTrans.trans("convert_to_invoice"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnMultipleInvoice= new JFXButton(hTrans.trans("multiple_invoice"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The hide/show button collapses or expands the filter row; its text is switched by the
        // handler in load.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(
                btnMemorizeInvoice,btnDelete,btnMultipleInvoice,btnRefresh,btnHideShow);

        btnClose = new JFXButton("X");

        // The criteria combo and both date pickers belong to SearchRecord, which also produces the
        // date condition used in getInvoiceList, so their state must only be changed through hsr.
        cbxSearchRecord = hsr.getComboBoxCriteria();
        dpkStartDate = hsr.getStartDateCriteria();
        dpkEndDate = hsr.getEndDateCriteria();

        txtCustomer = new JFXTextField();
        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomer.setId("name");

        txtCustomerArea = new JFXTextField();
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtCustomerArea.setId("area");

        txtMemorizedId = new JFXTextField();
        txtMemorizedId.setPromptText(hTrans.trans("by_memorized_no"));
        txtMemorizedId.setId("id");

        hbxConverted = new HBox();
        hbxConverted.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxConverted, Priority.ALWAYS);

        chkConverted = new JFXCheckBox();
        chkConverted.setText(hTrans.trans("show_converted_invoice"));

        chkSelectAll = new JFXCheckBox();
        chkSelectAll.setText(hTrans.trans("select_all"));
        hbxConverted.getChildren().addAll(chkConverted, chkSelectAll);

        tblInvoice = new TableView<>();
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setPrefWidth(500);
        tblInvoice.setMinHeight(85);
        // The menu button lets the user toggle column visibility from the table header.
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);


        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmNo1 = new TableColumn<>(hTrans.trans("m_id"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmInvoiceId = new TableColumn<>(hTrans.trans("invoice_no"));
        clmInvoiceType = new TableColumn<>(hTrans.trans("invoice_type"));
        clmSalesMan = new TableColumn<>(hTrans.trans("sales_man"));
        clmInvoiceOn = new TableColumn<>(hTrans.trans("invoice_on"));
        clmCustomerName = new TableColumn<>(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn<>(hTrans.trans("area"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmTotalBill = new TableColumn<>(hTrans.trans("total_bill"));
        clmPrint = new TableColumn<>(hTrans.trans("print"));
        clmReport = new TableColumn<>(hTrans.trans("report"));
        clmPrintStatus = new TableColumn<>(hTrans.trans("print_status"));


        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Registers the table under the key "tblInvoice" with all fourteen columns plus a second
        // list of the six text columns for invoice type, salesman, invoice-on, customer name, area
        // and description.
        tableSettingsManager.initialize(tblInvoice, "tblInvoice", Arrays.asList(
                clmSerial, clmNo1, clmDate, clmInvoiceId, clmInvoiceType, clmSalesMan, clmInvoiceOn,
                clmCustomerName, clmCustomerArea, clmDescription, clmTotalBill, clmPrint, clmReport, clmPrintStatus
        ),Arrays.asList(clmInvoiceType,clmSalesMan,clmInvoiceOn,clmCustomerName,clmCustomerArea,clmDescription));

           pane = new Pane();
           pane.getStyleClass().add("back-pane");
           // Starts hidden; because it is added after vbxMain, it covers the form whenever it is
           // shown.
           pane.setVisible(false);

      if (Setting.DESKTOP_RUN()) {

        // On desktop the filter row is always shown, so the toggle is hidden, and binding managed
        // to visible keeps it from taking space in the header.
        btnHideShow.setVisible(false);
        btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        hbxContent = new HBox();
        hbxContent.getStyleClass().add("hbx-content");
        // Desktop places close, criteria, both dates, the three text filters and the checkboxes in
        // one row.
        hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer,txtCustomerArea,txtMemorizedId
                , hbxConverted);
        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);

    } else {

        // Mobile uses a shorter label for the convert button.
        btnMemorizeInvoice.setText(hTrans.trans("convert"));

        // The first runnable builds the horizontal layout and the second builds the stacked one;
        // both rebuild hbxContent and replace all of vbxMain's children, so the last layout run is
        // the one on screen.
        PlatformSpecific.runOnOrientationChanged(() -> {

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer,
                    txtCustomerArea, txtMemorizedId, hbxConverted);

            vbxMain.getChildren().clear();
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);

        }, () -> {

            VBox hbxHeader = new VBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            hbxContent = new VBox();
            hbxContent.getStyleClass().add("hbx-content");

            HBox hbxDatePicker = new HBox();
            hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
            HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
            HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
            // The date row is managed only while the start date picker is visible, so it collapses
            // when the criteria hides the pickers.
            hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

            HBox hbxCustomerArea = new HBox();
            hbxCustomerArea.getStyleClass().addAll("field-spacing", "center-field");
            HBox.setHgrow(txtCustomerArea, Priority.ALWAYS);
            HBox.setHgrow(txtMemorizedId, Priority.ALWAYS);
            hbxCustomerArea.getChildren().addAll(txtCustomerArea,txtMemorizedId);

            HBox hbxButtons = new HBox();
            hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
            HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
            // In the stacked layout the close button sits next to the criteria combo, which grows
            // to fill the row.
            hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

            hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtCustomer, hbxCustomerArea
                    , hbxConverted);

            vbxMain.getChildren().clear();
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
        });

        // On Android, convert and delete are unmanaged, so the header lays out as if they were not
        // there.
        if (Setting.ANDROID_RUN()){
            btnMemorizeInvoice.setManaged(false);
            btnDelete.setManaged(false);
        }

    }

        // Adding pane after vbxMain puts the backdrop above the form in the stack.
        view.getChildren().addAll(vbxMain, pane);
        // load must run after hbxContent is assigned, because its hide/show handler binds that
        // field.
        load();
        // Permissions are applied after load has attached the button handlers.
        hView.getUserPermissions(view, hbxContent, tblInvoice, btnMemorizeInvoice, null, btnDelete, btnMultipleInvoice, btnRefresh, 0);

    }

    /**
     * Returns the root stack; overlays added later by this class appear inside it.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Reloads the table while keeping the same row index selected: if row 3 is selected, row 3 is
     * selected again after reloading, even when a different invoice now sits there.
     */
    private void refresh() {
        Func fn = new Func(model);

        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();

        // A fresh list replaces the items, so row objects, icons and print checkboxes from the
        // previous load are dropped.
        ObservableList<MemorizedInvoiceDetailModel> list = getInvoiceList();
        tblInvoice.setItems(list);

        fn.selectTableRow(tblInvoice, tableRow);
    }


    // loads the memorized invoices matching the current search filters
    private ObservableList<MemorizedInvoiceDetailModel> getInvoiceList() {


        ObservableList<MemorizedInvoiceDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        // LEFT JOINs keep invoices that have no customer or salesman; turning a null name or area
        // into '' lets the two LIKE filters still match such rows, and the alias slaesMan must
        // match the column read below.
        String query = "SELECT i.id, i.date, i.invoice_id, i.payable, i.invoice_on, i.invoice_type, s.sales_man AS slaesMan , COALESCE(i.m_status, 'Pending') AS m_status, " +
                "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, " +
                "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, " +
                "c.id AS c_id, i.inv_description " +
                "FROM tbl_memorize_invoice AS i " +
                "LEFT JOIN tbl_customer AS c ON i.customer = c.id "+
                "LEFT JOIN vew_salesman_memorize_invoice AS s ON s.id = i.id " +
                "WHERE COALESCE(c.area, '') LIKE " +sql.getLString(txtCustomerArea)+ " AND COALESCE(c.name, '') LIKE  " +sql.getLString(txtCustomer) +" " + hsr.getDateCriteria("i.date");
        if (!txtMemorizedId.getText().isEmpty()){
            // the id is concatenated into the query, so only digits are accepted
            String memorizedId = txtMemorizedId.getText().matches("\\d+") ? txtMemorizedId.getText() : "-1";
            query += "AND i.id = " + memorizedId;
        }

        // Unless converted invoices are requested, only pending rows are listed, and a null
        // m_status counts as pending.
        if(!chkConverted.isSelected()) {

            query +=" AND COALESCE(i.m_status, 'Pending') = 'Pending'";
        }

        query +=" ORDER BY id";

        // The connection closes when the block ends, so the result set is fully read inside it.
        try (Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                int invoice_No_for_Table = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                double total_Bill = rs.getDouble("payable");
                String invoiceNo = rs.getString("invoice_id");
                // Invoice-on and invoice-type values are passed through transToUrdu before
                // display, and the rest are shown as stored.
                String invoiceOn = hTrans.transToUrdu(rs.getString("invoice_on"));
                String invoiceType = hTrans.transToUrdu(rs.getString("invoice_type"));
                String salesMan = rs.getString("slaesMan");
                id_Customer = rs.getString("c_id");
                String customer_Name_for_Model = rs.getString("name");
                String customerArea = rs.getString("area");
                String description = rs.getString("inv_description");
                String memorizedStatus = rs.getString("m_status");

                // Each row gets new icon nodes and a checkbox; the checkbox lives in the model,
                // where select-all and the multiple-invoice count read it.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                JFXCheckBox cbxPrintStatus = new JFXCheckBox();

                MemorizedInvoiceDetailModel invoice_Model = new MemorizedInvoiceDetailModel(invoice_No_for_Table,
                        date, invoiceNo,memorizedStatus,invoiceOn,invoiceType,salesMan, customer_Name_for_Model, customerArea, description, total_Bill, btnPrint, btnReport,cbxPrintStatus);

                list.add(invoice_Model);


                // The report icon acts on the table selection, not on the row whose icon was
                // clicked, and it shows an error when nothing is selected.
                btnReport.setOnMouseClicked(event -> {

                    // This local variable shadows the model field, which is why this.model is used
                    // for the app model below.
                    MemorizedInvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model==null){

                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    }else {

                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        // Report generation runs inside the loading bar's task, and the report
                        // receives the whole table so it can read the selection itself.
                        progressBar.task(view, () -> {
                            MemorizedInvoiceDetailReport report = new MemorizedInvoiceDetailReport(this.model, tblInvoice);
                            report.reportGenerate();
                        });

                    }
                });

                btnPrint.setOnMouseClicked(event -> {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());

                    // Printing runs create_Invoice_bill in the loading bar's task, which in turn
                    // reads whatever row is selected.
                    loadingBar.task(view, this::create_Invoice_bill);
                });


            }

        } catch (SQLException ex) {
            // A query failure is only logged, and the rows read before it are still returned.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }
        return list;
    }


    //all steps needed to show data in table
    private void cellFactory() {

        TableValueFormatter formatter =new TableValueFormatter();

        // The serial column has no value factory; its cells number the displayed rows, so the
        // numbers follow the current sort order and not the invoice id.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmNo1.setCellValueFactory(new PropertyValueFactory<>("clmNo1"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        //formatter to format table date column
        formatter.getClmReturnValueDate(clmDate);
        clmInvoiceId.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceNo"));
        clmInvoiceOn.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceOn"));
        clmInvoiceType.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceType"));
        clmSalesMan.setCellValueFactory(new PropertyValueFactory<>("clmSalesMan"));
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("clmCustomerName"));
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory<>("clmTotalBill"));
        //formatter to format table amount column
        formatter.getClmReturnValueAmount(clmTotalBill);
        // The print column binds "btnPrint" while report and print status use clm-prefixed names;
        // each string must match the model's own accessor.
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("btnPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));
        clmPrintStatus.setCellValueFactory(new PropertyValueFactory<>("clmPrintStatus"));


    }

    /**
     * Wires filter listeners and button handlers; several listeners are kept in locals so the
     * close handler can detach them while it resets values.
     */
    private void otherVariableAction() {

        customerAutoFill();
        areaAutoFill();

        // This listener is attached to the end date only while a start date is set.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // When the start date changes and an end date already exists, the list reloads; setting a
        // start date enables the end date and attaches its listener, and clearing it detaches the
        // listener first so that clearing and disabling the end date does not trigger another
        // reload.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // Any criteria other than custom reloads at once; for custom, the reload is left to the
        // date-picker listeners once dates are chosen.
        InvalidationListener cbxSearchRecordListener = observable -> {
            hsr.checkComboBoxVal();
            if (!(cbxSearchRecord.getSelectionModel().getSelectedItem()).equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        InvalidationListener chkConvertedListener = observable -> refresh();

        // Resets every filter with each matching listener detached, so the resets do not each
        // trigger a reload, and then reloads once at the end.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            hsr.setDefaultCriteria();
            hsr.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // After the reset the start date stays visible only when the default criteria is
            // custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            // The end-date listener is not re-added here; it comes back when a start date is
            // picked again.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtMemorizedId.clear();
            chkConverted.selectedProperty().removeListener(chkConvertedListener);
            chkConverted.setSelected(false);
            chkConverted.selectedProperty().addListener(chkConvertedListener);

            refresh();

        });

        // Refresh also rebuilds the three autocomplete lists, so new customers, areas and ids
        // become suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            customerAutoFill();
            areaAutoFill();
            memorizedNoAutoFill();
        });

        // Opens the insert form for converting the selected memorized invoice, and shows an error
        // when nothing is selected.
        btnMemorizeInvoice.setOnAction(event -> {
                    MemorizedInvoiceDetailModel memorizedInvoiceDetailModel = tblInvoice.getSelectionModel().getSelectedItem();
                    if (memorizedInvoiceDetailModel == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                hTrans.trans("no_row_selected"));
                    } else {
                        MemorizedInvoiceInsert invoice = new MemorizedInvoiceInsert(model);
                        view.getChildren().add(invoice.getView());
                        ObservableList<MemorizedInvoiceDetailModel> selectedItems = tblInvoice.getSelectionModel().getSelectedItems();
                        // With several rows selected, the loop leaves the id of the last selected
                        // item in memorizeInvId; the loop variable shadows the model field only
                        // inside the loop.
                        for (MemorizedInvoiceDetailModel model : selectedItems) {
                            invoice.memorizeInvId = model.getClmNo1();
                        }
                        invoice.pane = pane;
                        invoice.root = view;
                        // Stores the refresh button on the shared Model object.
                        model.setBtnRefresh(btnRefresh);
                    }
        });

        btnDelete.setOnAction(this::delete);

        // Still requires a selected row, but what gets printed is the set of rows whose
        // print-status checkbox is ticked.
        btnMultipleInvoice.setOnAction(event -> {
            MemorizedInvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model==null){

                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            }else {

                int count = 0;
                ObservableList<MemorizedInvoiceDetailModel> models = tblInvoice.getItems();
                for (MemorizedInvoiceDetailModel model1 : models){

                    if(model1.getClmPrintStatus().isSelected()){
                        count++;
                    }
                }
                // Zero ticked rows is an error, and so is more than 25; with 26 ticked, the
                // message reads "You have selected 26 invoices...", while 1 to 25 rows produce one
                // PDF.
                if (count==0){

                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You must select at least one invoice for print");
                }else if (count > 25){

                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You have selected "+count+" invoices "+
                            "for print. Maximum invoices which can be printed in a single pdf file are 25");
                }else {

                    LoadingBar progressBar = new LoadingBar(this.model);
                    view.getChildren().add(progressBar.getView());
                    progressBar.task(view, () -> {
                        MultipleMemorizedInvoiceDetailReport report = new MultipleMemorizedInvoiceDetailReport(this.model, tblInvoice);
                        report.reportGenerate();
                    });
                }
            }
        });

        // Sets the checkbox of each row loaded at that moment; rows created by a later refresh
        // start unticked whatever this box shows.
        chkSelectAll.selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
           ObservableList<MemorizedInvoiceDetailModel> models = tblInvoice.getItems();
           for (MemorizedInvoiceDetailModel model : models){
               model.getClmPrintStatus().setSelected(newValue);
           }
        });


        chkConverted.selectedProperty().addListener(chkConvertedListener);


        // A double-click opens MemorizedOverallDetail over the form, with the backdrop shown first
        // and handed to it so it can hide it.
        tblInvoice.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {

                ObservableList<MemorizedInvoiceDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                            hTrans.trans("no_row_selected"));
                } else {

                    pane.setVisible(true);
                    MemorizedOverallDetail invoice = new MemorizedOverallDetail(this.model);
                    invoice.root = view;
                    invoice.pane = pane;

                    ObservableList<MemorizedInvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    // The fields come from the last selected item, and a null salesman is passed
                    // on as "".
                    for (MemorizedInvoiceDetailModel model1 : selected) {
                        invoice.customerName = model1.getClmCustomerName();
                        invoice.orderId = model1.getClmNo1();
                        if (model1.getClmSalesMan() != null) {
                            invoice.salesMan = model1.getClmSalesMan();
                        } else {
                            invoice.salesMan = "";
                        }
                    }
                    view.getChildren().add(invoice.getView());
                }
            }
        });

        // Converted invoices cannot be converted or deleted again, so both buttons are disabled
        // for them; when the selection becomes null, the buttons keep their last state.
        tblInvoice.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            if (newSelection != null) {
                if (newSelection.getMemorizedStatus().equals("Converted")) {
                    btnMemorizeInvoice.setDisable(true);
                    btnDelete.setDisable(true);
                } else {
                    btnMemorizeInvoice.setDisable(false);
                    btnDelete.setDisable(false);
                }
            }
        });
    }

    /**
     * Suggests the distinct names of customers who have memorized invoices; choosing a suggestion
     * calls refresh.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_memorize_invoice, tbl_customer WHERE tbl_memorize_invoice.customer = tbl_customer.id");
            while (rs.next()) {

                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtCustomer, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Like customerAutoFill, but for areas, and rows with an empty area are excluded.
     */
    private void areaAutoFill() {

        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_memorize_invoice, tbl_customer " +
                    "WHERE tbl_customer.area != '' AND tbl_memorize_invoice.customer = tbl_customer.id");
            while (rs.next()) {

                list.add(rs.getString("area"));
            }

            sql.setAutoList(txtCustomerArea, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs the one-time setup; the first refresh happens before the cell factories are set, which
     * only affects how the table renders once they exist.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible makes a hidden filter row give its space back to the
            // table; the binding is made on the first click, against whichever hbxContent is
            // current then.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if(hbxContent.isVisible()){
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            }else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        refresh();

        cellFactory();

        otherVariableAction();

        restrictTextFields();

        memorizedNoAutoFill();

        // Keyboard shortcuts are registered with every button argument set to null.
        hView.buttonShortcut(null, null, null, null,null, null);

    }

    /**
     * Only KEY_TYPED events are filtered, which is why getInvoiceList still checks that the id is
     * all digits.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtMemorizedId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Suggests every memorized invoice id, converted ones included.
     */
    private void memorizedNoAutoFill() {

        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_memorize_invoice");
            while (rs.next()) {

                list.add(rs.getString("id"));
            }

            sql.setAutoList(txtMemorizedId, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does nothing unless a ReceiptBillService is available; otherwise it gathers the selected
     * invoice's header, balance and line items and hands them to the service together with a
     * report name.
     */
    public void create_Invoice_bill() {

        Services.get(ReceiptBillService.class).ifPresent(t -> {
            t.setModel(model);

            String customerName = "";
            String salesman = "";
            String invoiceNo ="";
            String invoiceId ="";
            Map<String, Object> parameters = new HashMap<>();
            ObservableList<MemorizedInvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            // When several rows are selected, the values of the last one are kept.
            for (MemorizedInvoiceDetailModel model : selected) {

                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
                invoiceId = model.getClmInvoiceNo();
            }

            int customerId = 0;
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();

            try (Connection con = dbCon.getConnection();) {
                // The customer id is looked up by name, the first match is taken, and it stays 0
                // when no customer matches.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                if (rs.next()) {

                    customerId = rs.getInt("id");
                }
            } catch (SQLException ex) {
                Logger lgr = Logger.getLogger(this.getClass().getName());
                lgr.log(Level.SEVERE, null, ex);
            }

            try (Connection con = dbCon.getConnection();) {
                // The salesman comes from the same view that getInvoiceList joins on, keyed by the
                // memorized id.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman_memorize_invoice WHERE id = " + invoiceNo);
                if (rs.next()) {

                    salesman = rs.getString("sales_man");
                }
            } catch (SQLException ex) {
                Logger lgr = Logger.getLogger(this.getClass().getName());
                lgr.log(Level.SEVERE, null, ex);
            }

            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);
            parameters.put("customerMrNo", customerId);
            parameters.put("salesman", salesman);

            // calculateBalance adds the date, amounts, previous balance, description and note to
            // the same map.
            calculateBalance(parameters, customerId,invoiceId,invoiceNo);
            List<MemorizedOverallModel> list = getTableList(invoiceNo);

            //for total qty and discount
            double totalQty =0.0;
            double totalDiscount =0.0;
            for (MemorizedOverallModel model : list){

                totalQty += rv.getValueDouble(model.getClmQty());
                // A 100% discount leaves a total of 0 to recover from: the discount is the whole
                // price * qty plus its tax percent.
                if(rv.getValueDouble(model.getClmDiscount())>=100) {
                    totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                }else if(rv.getValueDouble(model.getClmDiscount())>0) {

                    // The stored line total is already discounted, so it is scaled back: a total
                    // of 80 at 20% gives 80 / 80 * 20 = 20.
                    totalDiscount += (rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount()))) * rv.getValueDouble(model.getClmDiscount());
                }else {
                    // Lines without a percentage use the flat discount amount.
                    totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                }
            }
            // noOfItem counts line rows, not quantities.
            parameters.put("noOfItem",list.size());
            parameters.put("totalQty",formatter.getValWithoutDecimal(totalQty).toPlainString());
            parameters.put("totalDiscount",formatter.getValWithoutDecimal(totalDiscount).toPlainString());

            Func fn = new Func(model);

            String reportName = fn.jasperReport("InvoiceMemorized", "");

            // The service receives the report name, the parameter map, the line list and the
            // memorized id.
            t.invoiceMemorize(reportName, parameters, list, invoiceNo);
        });
    }


    /**
     * Loads the memorized invoice header and adds its derived amounts to parameters; the previous
     * balance is computed before the query.
     */
    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceId, String invoiceNo) {

        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);

        String date = "";
        double totalAmount = 0.0;
        double paidAmount = 0.0;
        double charges = 0.0;
        double discount = 0.0;
        double tax = 0.0;
        double payable = 0.0;
        double previousBalance = calcPreviousBalance(customerId,invoiceId);
        double balance = 0.0;
        String invReceiptNote = "";
        String invDescription = "";

        try (Connection con = dbCon.getConnection();) {

            String query = "SELECT *  FROM tbl_memorize_invoice WHERE id='" + invoiceNo + "'";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            // A missing invoice leaves the zeros and the empty date, and these are still written
            // to the map.
            while (rs.next()) {

                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                // A stored discount of zero or less means a percentage applies to total plus
                // charges: total 1000, charges 50, 10% gives 105.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterCharges * rs.getDouble("discount_in_per")) / 100;
                } else {
                    discount = rs.getDouble("discount");
                }
                // Example: payable 1155, previous balance 300, paid 500 gives a balance of 955.
                balance = (payable + previousBalance) - paidAmount;

                if(rs.getString("inv_receipt_note")  !=null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
                invDescription=rs.getString("inv_description");

            }
            // These puts are inside the try, so a query failure leaves every key below out of the
            // map.
            parameters.put("inv_date", date);
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());

            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            // Tax keeps its decimals through getAmtVal, while the other amounts are written
            // without them.
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());

            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());

            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description",invDescription);

            // The "Note" heading appears only when a receipt note exists; otherwise both keys are
            // empty strings.
            if(invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            }else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);

            }

        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }
    }

    //prev balance of a customer
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0.0;
        String ledgerIdCondition ="";
        try (Connection con = dbCon.getConnection();) {

            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = ?  OR description = ?";
            try (PreparedStatement ps = con.prepareStatement(qry)) {
                // The invoice's ledger row is found by its description in Cash or Bank form, for
                // example "Invoice # 105 (Cash)".
                ps.setString(1, "Invoice # " + invoiceId + " (Cash)");
                ps.setString(2, "Invoice # " + invoiceId + " (Bank)");
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {

                    // Only entries with a lower ledger id count; without a matching row the
                    // condition stays empty and the whole ledger is summed.
                    ledgerIdCondition = " AND id < "+rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection();) {

            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = "+customerId+ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con,qry);

            if (rs.next()) {

                // SUM over no rows is SQL NULL, and getDouble returns 0 for it.
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }
        return totalBalance;

    }

    /**
     * Returns the memorized invoice's line items as display models whose numbers are already
     * formatted strings.
     */
    private List<MemorizedOverallModel> getTableList(String invoiceNo) {

        List<MemorizedOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        // getting the line items of the memorized invoice
        String query = "SELECT p.p_name, qty, bonus_qty, price, amt, discount, discount_in_amt, tax, u.category_name FROM tbl_memorize_invoice_detail AS m " +
                "INNER JOIN tbl_product AS p ON m.p_id = p.id " +
                "INNER JOIN tbl_uom as u on m.uom = u.id " +
                "WHERE m.invoice_id = '" + invoiceNo + "'";

        try (Connection con = dbCon.getConnection();) {

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double total = rs.getDouble("amt");
                double tax = rs.getDouble("tax");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");

                // The third constructor argument is passed as null here.
                MemorizedOverallModel memorizedOverallModel = new MemorizedOverallModel(productName, categoryName, null, formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(total).toPlainString());
                list.add(memorizedOverallModel);
            }

        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Opens a remarks form for each selected item; the rows are deleted only after remarks are
     * entered and the user confirms.
     */
    private void delete(Event event) {
        MemorizedInvoiceDetailModel song = tblInvoice.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {

            ObservableList<MemorizedInvoiceDetailModel> selected1 = tblInvoice.getSelectionModel().getSelectedItems();
            for (MemorizedInvoiceDetailModel model1 : selected1) {

                int invoiceId = model1.getClmNo1();
                pane.setVisible(true);
                DeleteRemarksInsert controller1 = new DeleteRemarksInsert(model);
                controller1.details = "Memorized Details";
                controller1.root = view;
                controller1.pane = pane;
                view.getChildren().add(controller1.getView());


                // An empty remark shows an error and keeps the form open.
                controller1.btnSave.setOnAction(actionEvent -> {
                    if (controller1.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {

                        try {
                            // The header row is deleted before its detail rows, and each
                            // statement's connection is closed after it runs; a failure is only
                            // logged and the flow continues.
                            PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_memorize_invoice Where id=" + invoiceId);
                            ps.executeUpdate();
                            ps.getConnection().close();

                            PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_memorize_invoice_detail Where invoice_id=" + invoiceId);
                            ps1.executeUpdate();
                            ps1.getConnection().close();

                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                        }

                        //get the next row index, delete then set selection
                        int selRow2 = tblInvoice.getSelectionModel().getSelectedIndex();
                        if (tblInvoice.getSelectionModel().getSelectedIndex() == tblInvoice.getItems().size() - 1) {
                            selRow2 = selRow2 - 1;
                        }


                        // savedDetails runs before the overlay is removed and the backdrop hidden.
                        controller1.savedDetails();

                        tblInvoice.getSelectionModel().select(selRow2);
                        controller1.root.getChildren().remove(controller1.view);
                        controller1.pane.setVisible(false);


                        refresh();

                    }

                });
            }
        }
    }

    /**
     * Returns the label for the tax line on the receipt, taken from the first non-null inv_tax_as
     * setting.
     */
    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection();) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {

                String invTaxAs = rs.getString("inv_tax_as");

                // The service-charges setting is shortened to "Charges(%)", and any other value is
                // returned as stored.
                if(invTaxAs.equals("Service Charges (%)")) {

                    invTaxAs = "Charges(%)";
                }

                return invTaxAs;
            }
        } catch (SQLException ex) {
            Logger lgr = Logger.getLogger(this.getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        }
        // With no setting row or a query error, the translated "tax_in_per" label is used.
        return hTrans.trans("tax_in_per");
    }
}
