/*
 * Builds the invoice-return screen: a filter bar, a table of return invoices, per-row print and
 * PDF icons, a report button, and a detail view opened by double-clicking a row. The constructor
 * creates helpers that share one Model, then initUI lays out the controls and calls load. load
 * wires the hide/show button, fills the table through refresh and getInvoiceList, sets the cell
 * factories and attaches the filter listeners in otherVariableAction. Printing runs
 * create_Invoice_bill, which gathers receipt parameters through calculateBalance,
 * calcPreviousBalance, getTableList and getInvTaxAsSettingReport. fbrIntegrationStatus is set once
 * in otherVariableAction and is read at print time to choose the receipt template and whether item
 * totals are added.
 */
package com.briverio.esalesanalyst.module.invoice.inv_return;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Owns every control on the screen and runs database queries directly for the list, the autofill
 * suggestions and the receipt data.
 */
public class InvoiceReturnDetail {

    /**
     * Root of the screen. vbxMain and the back pane sit in it, and loading bars and the detail
     * view are later added on top of them as extra children.
     */
    private final StackPane view;

    private VBox vbxMain;
    private Label lblHeader;
    /**
     * btnHideShow is only used on mobile. On desktop initUI hides it and binds its managed state
     * to its visibility, so it takes no layout space.
     */
    private JFXButton btnReport, btnHideShow;

    // Criteria
    private Pane hbxContent;
    /**
     * Clears every criterion and reloads the table. Its handler is set in otherVariableAction.
     */
    private JFXButton btnClose;
    /**
     * The combo box and both date pickers are taken from searchRecord rather than created here, so
     * the date clause that searchRecord builds reflects what the user picks in them.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtCustomerArea, txtInvoiceNo, txtDescription;

    // Back Pane
    private Pane pane;

    // Table
    private TableView<InvoiceReturnDetailModel> tblInvoice;
    /**
     * clmSerial shows row numbers from LineNumbersCellFactory instead of a model property. clmNo1
     * shows the return invoice id.
     */
    private TableColumn<InvoiceReturnDetailModel, Integer> clmSerial, clmNo1;
    private TableColumn<InvoiceReturnDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<InvoiceReturnDetailModel, String> clmSalesman, clmCustomerName, clmCustomerArea, clmDescription;
    private TableColumn<InvoiceReturnDetailModel, Double> clmTotalBill;
    /**
     * Each row holds its own icon nodes. getInvoiceList attaches the click handlers to those
     * nodes.
     */
    private TableColumn<InvoiceReturnDetailModel, MaterialDesignIconView> clmPrint, clmReport;

    /**
     * getInvoiceList overwrites this field with each row's customer id. After a load it holds the
     * id from the last row read, or keeps its previous value when no row is returned.
     */
    public String customerId = "";

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    /**
     * Stays false until otherVariableAction stores the handler's FBR status. create_Invoice_bill
     * reads it to choose the FBR receipt template and to decide whether to add item and quantity
     * totals.
     */
    private final AtomicBoolean fbrIntegrationStatus;

    /**
     * The helpers are built before initUI because initUI uses them and, through load, already
     * queries the database.
     */
    public InvoiceReturnDetail(Model model) {
        this.model = model;

        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.fbrInvoiceHandler = new FBRInvoiceHandler(model);
        this.fbrIntegrationStatus = new AtomicBoolean(false);

        this.view = new StackPane();
        initUI(this.view);
    }

    /**
     * Creates the controls, picks the desktop or mobile arrangement, adds everything to the root,
     * then loads data and applies user permissions.
     */
    private void initUI(StackPane view) {

        //ROOT
        view.getStyleClass().add("form-root");

        // MAIN CONTAINER
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // HEADER PANE
        lblHeader = new Label(hTrans.trans("invoices_return_details"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnReport = new JFXButton(hTrans.trans("report"));
        // The arrow on this button reflects whether the criteria box is shown. load's handler
        // switches the arrow each time it hides or shows hbxContent.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnReport, btnHideShow);

        // CRITERIA
        btnClose = new JFXButton("X");
        // Shared instances from searchRecord. The mobile layout moves these same instances into
        // new containers each time it is rebuilt.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCustomer = new JFXTextField();
        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomer.setId("name");
        txtCustomerArea = new JFXTextField();
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtCustomerArea.setId("area");
        txtInvoiceNo = new JFXTextField();
        txtInvoiceNo.setPromptText(hTrans.trans("by_invoice_no"));
        txtInvoiceNo.setId("id");
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        // TABLE
        tblInvoice = new TableView<>();
        // The minimum height keeps a few rows visible when the criteria box grows tall. The Vgrow
        // setting below gives the table all the remaining height.
        tblInvoice.setMinHeight(85);
        tblInvoice.setPrefWidth(500);
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmNo1 = new TableColumn<>(hTrans.trans("bill#"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmSalesman = new TableColumn<>(hTrans.trans("sales_man"));
        clmCustomerName = new TableColumn<>(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn<>(hTrans.trans("area"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmTotalBill = new TableColumn<>(hTrans.trans("total_bill"));
        clmPrint = new TableColumn<>(hTrans.trans("print"));
        clmReport = new TableColumn<>(hTrans.trans("report"));
        // Registers the table under the key "tblInvoice" with all ten columns, and passes the four
        // text columns as a separate list.
        new TableSettingsManager(model).initialize(tblInvoice, "tblInvoice", Arrays.asList(
                clmSerial, clmNo1, clmDate, clmSalesman, clmCustomerName, clmCustomerArea, clmDescription,
                clmTotalBill, clmPrint, clmReport), Arrays.asList(clmSalesman, clmCustomerName, clmCustomerArea, clmDescription));

        // BACK PANE
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        // Hidden until a row is double-clicked. The double-click handler shows it behind the
        // detail view it adds.
        pane.setVisible(false);

        // DESKTOP
        if (Setting.DESKTOP_RUN()) {
            // On desktop the criteria box is always visible, so the hide/show button is removed
            // from the layout.
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");

            // hbxContent is a field so that load's hide/show handler can reach whichever criteria
            // box is current.
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                    txtCustomer, txtCustomerArea, txtInvoiceNo, txtDescription);

            // HEADER
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            // MAIN PANE
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
        } else {
            // Mobile Platform layout
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Horizontal criteria layout

                HBox hbxHeader = new HBox();
                // Each runnable builds new header and criteria boxes and reassigns hbxContent, so
                // this code may run more than once.
                hbxHeader.getStyleClass().add("header");

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                        txtCustomer, txtCustomerArea, txtInvoiceNo, txtDescription);

                // Header
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // Clearing first is required: the runnables can run again, and re-adding the same
                // child nodes without clearing would put duplicates in the list.
                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
            }, () -> {
                // Stacked criteria layout

                VBox hbxHeader = new VBox();
                // The stacked layout groups the controls in pairs: the combo box and close button,
                // the two dates, the two customer fields, and then the invoice number and
                // description.
                hbxHeader.getStyleClass().add("header");

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                // The combo box grows to fill its row, leaving the close button at its natural
                // width.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // The date row's managed state follows the start picker's visibility. When
                // btnClose hides the start picker, the whole row collapses instead of leaving an
                // empty gap.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxCustomer = new HBox();
                hbxCustomer.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                HBox.setHgrow(txtCustomerArea, Priority.ALWAYS);
                hbxCustomer.getChildren().addAll(txtCustomer, txtCustomerArea);

                HBox hbxInvoice = new HBox();
                hbxInvoice.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
                HBox.setHgrow(txtDescription, Priority.ALWAYS);
                hbxInvoice.getChildren().addAll(txtInvoiceNo, txtDescription);

                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomer, hbxInvoice);

                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
            });
        }

        // ADD INTO ROOT
        view.getChildren().addAll(vbxMain, pane);

        // Fills the table and wires all handlers before permissions are applied to the root, the
        // table and the report button.
        load();

        // Applies the permission check with level 3 to the root, the main box, the table and the
        // report button.
        hView.getUserPermissions(view, vbxMain, tblInvoice, null, null, null, btnReport, null, 3);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Remembers the selected index, replaces the table items with a fresh query result, and asks
     * Func to select the same index again. For example, if row 4 was selected, row 4 of the new
     * list is selected even when it is now a different invoice.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<InvoiceReturnDetailModel> list = getInvoiceList();
        tblInvoice.setItems(list);
        fn.selectTableRow(tblInvoice, tableRow);
    }

    // Retrieve Invoice List from database & send to table
    private ObservableList<InvoiceReturnDetailModel> getInvoiceList() {

        // An empty list is returned as-is when the invoice number cannot be parsed or the query
        // fails, so either case empties the table.
        ObservableList<InvoiceReturnDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        String query = "";
        // The LEFT JOIN keeps returns with no customer. The CASE and COALESCE expressions turn a
        // missing name or area into '', so those rows still pass when the pattern for an empty
        // field matches empty text. The salesman comes from a per-invoice subquery on the salesman
        // view.
        query += "SELECT i.invoice_id, i.date, i.payable, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, i.inv_description, (SELECT SALES_MAN FROM vew_salesman_invoice_return WHERE invoice_id = i.invoice_id) AS salesman FROM tbl_invoice_return AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea) + " AND i.inv_description LIKE " + sql.getLString(txtDescription) + "AND COALESCE(c.name, '') LIKE " + sql.getLString(txtCustomer);
        // The invoice-number condition is added only when text is present. Text that
        // Long.parseLong rejects, such as letters or a number beyond the long range, is logged and
        // returns an empty list without running the query.
        if (!txtInvoiceNo.getText().isEmpty()) {
            try {
                query += "AND i.invoice_id = " + Long.parseLong(txtInvoiceNo.getText());
            } catch (NumberFormatException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                return list;
            }
        }
        // The date clause is appended last and comes from searchRecord, based on the combo box
        // selection and the two pickers.
        query += searchRecord.getDateCriteria("i.date");

        // The connection is closed when the block ends, so all rows are read inside it.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int invNo = rs.getInt("invoice_id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String customer = rs.getString("name");
                String area = rs.getString("area");
                String description = rs.getString("inv_description");
                double totalBill = rs.getDouble("payable");
                // Overwrites the shared field on every row, so only the last row's customer id
                // remains.
                customerId = rs.getString("c_id");
                String saleMan = rs.getString("salesman");
                // Each row gets new icon nodes, because a JavaFX node can have only one parent and
                // every row needs its own icons in the table cells.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);

                InvoiceReturnDetailModel invoice_Model = new InvoiceReturnDetailModel(invNo, date, saleMan, customer, area, description, totalBill, btnPrint, btnReport);

                // Report Generate OnAction event
                btnReport.setOnMouseClicked((MouseEvent event) -> {
                    // This local model shadows the Model field, which is why the code below uses
                    // this.model.
                    InvoiceReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        // The LoadingBar view is added on top of the root, and the report is built
                        // inside its task.
                        progressBar.task(view, () -> {
                            InvoiceReturnDetailReport report = new InvoiceReturnDetailReport(this.model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                            report.reportGenerate();
                        });
                    }
                });

                // Here model is the Model field, because this lambda declares no local model.
                // Printing also uses the selected rows, read inside create_Invoice_bill.
                btnPrint.setOnMouseClicked((MouseEvent event) -> {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, this::create_Invoice_bill);
                });
                // For disable Print and Report if User has no permission
                
                hView.getUserPermissions(btnPrint, btnReport, null, 3);

                list.add(invoice_Model);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    // Table Cell Factory
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmNo1.setCellValueFactory(new PropertyValueFactory<>("clmNo1"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // TableValueFormatter sets the display format for the date column and, below, for the
        // amount column.
        formatter.getClmReturnValueDate(clmDate);
        clmSalesman.setCellValueFactory(new PropertyValueFactory<>("clmSalesman"));
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("clmCustomerName"));
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory<>("clmTotalBill"));
        formatter.getClmReturnValueAmount(clmTotalBill);
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("clmPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));
    }

    /**
     * Runs once from load. The FBR status and the four autofill suggestion lists are read at this
     * point only, so invoices added later appear in the table but not in the suggestions.
     */
    private void otherVariableAction() {
        fbrIntegrationStatus.set(fbrInvoiceHandler.getFBRStatus());

        customerAutoFill();
        customerAreaAutoFill();
        invoiceNoAutoFill();
        invoiceDescriptionAutoFill();

        // Date Criteria Handler
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Example: the user picks a start date while the end date is empty, so there is no refresh
        // and the end picker is enabled. Picking an end date then triggers a refresh through the
        // end-date listener. Changing the start date while an end date is set refreshes at once.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The listener is removed before the end value is cleared, so clearing the end
                // date does not trigger a refresh.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // SearchRecord ComboBox Index Change handler
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Clear all fields
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // After the reset, the start picker stays visible only when the default criterion is
            // "custom". On mobile, hiding it also collapses the date row through the managed
            // binding.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // The end-date listener is not reattached here. The start-date listener adds it again
            // when a start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtInvoiceNo.clear();
            txtDescription.clear();

            refresh();
        });

        // Double Click on Table Row
        tblInvoice.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<InvoiceReturnDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    // Back Pane
                    pane.setVisible(true);

                    // Table Detail
                    InvoiceReturnOverallDetail invoice = new InvoiceReturnOverallDetail(this.model);
                    // The detail view receives the root and the back pane before it is shown.
                    invoice.root = view;
                    invoice.pane = pane;
                    ObservableList<InvoiceReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    // If several rows are selected, the last one decides the customer name and
                    // order id that the detail view gets.
                    for (InvoiceReturnDetailModel model1 : selected) {
                        invoice.customerName = model1.getClmCustomerName();
                        invoice.orderId = model1.getClmNo1();
                    }
                    // customerName and orderId are assigned before getAmountDetails is called. The
                    // detail view is then added above the now-visible back pane.
                    invoice.getAmountDetails();
                    view.getChildren().add(invoice.getView());
                }
            }
        });

        restrictTextFields();

        // Report Generate OnAction event
        btnReport.setOnAction(event -> {
            InvoiceReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    InvoiceReturnReport report = new InvoiceReturnReport(this.model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
    }

    // Field Input Restrict
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        // Registered as a KEY_TYPED event filter, so it sees each typed character before the field
        // does.
        txtInvoiceNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    } 

    // Customer Auto Fill in Search Text Field
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_invoice_return, tbl_customer WHERE tbl_invoice_return.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // refresh is passed as the callback of the autofill helper. The area, invoice number
            // and description fields below use the same pattern.
            sql.setAutoList(txtCustomer, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Customer Area Auto Fill in Search Text Field
    private void customerAreaAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty area strings are excluded so that no blank suggestion appears.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_invoice_return, tbl_customer WHERE tbl_customer.area != '' AND tbl_invoice_return.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // InvoiceNo Auto Fill in Search Text Field
    private void invoiceNoAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Suggestions cover every stored return id, with no date or customer filter.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_id FROM tbl_invoice_return");
            while (rs.next()) {
                list.add(rs.getString("invoice_id"));
            }
            sql.setAutoList(txtInvoiceNo, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // InvoiceDescription Auto Fill in Search Text Field
    private void invoiceDescriptionAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty descriptions are excluded, and DISTINCT removes repeated ones.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_invoice_return WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Load Method
    private void load() {
        // hbxContent hide/show
        btnHideShow.setOnAction(event -> {
            // The binding is set on each click for the current hbxContent. Once hidden, the box
            // takes no layout space, so the table expands into the freed area.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // Called before otherVariableAction, so fbrIntegrationStatus is still false during this
        // first fill. It is only read later, at print time.
        refresh();
        cellFactory();
        otherVariableAction();

        // Buttons Shortcut
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    // Print Invoice bill
    public void create_Invoice_bill() {
        // Services.get returns an Optional, so nothing is printed on a platform that has no
        // ReceiptBillService.
        Services.get(ReceiptBillService.class).ifPresent(t -> {
            // A non-empty suffix makes fn.jasperReport choose the FBR variant of the
            // InvoiceReturnReceipt template.
            String fileName = (fbrIntegrationStatus.get()) ? "FBR" : "";
            t.setModel(this.model);

            String customerName = "", salesman = "", invoiceNo = "";
            // The name and invoice number come from the last selected row. With no selection, both
            // stay empty strings.
            ObservableList<InvoiceReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (InvoiceReturnDetailModel model : selected) {
                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
            }

            SQL sql = new SQL(this.model);
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();

            int customerId = 0;
            try (Connection con = dbCon.getConnection()) {
                // The customer id is looked up by name and the first match is used. It stays 0
                // when no customer has that name, and 0 is then used for the ledger sum.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                if (rs.next()) {
                    customerId = rs.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (Connection con = dbCon.getConnection()) {
                // Reads the salesman from the view for this invoice. The value stays empty if the
                // view has no row for it.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman_invoice_return WHERE invoice_id = " + invoiceNo);
                if (rs.next()) {
                    salesman = rs.getString("sales_man");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // This map is filled in stages: the header fields here, then the amounts, dates and
            // FBR logo data in calculateBalance, and then the item totals below when FBR is off.
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);
            parameters.put("customerMrNo", customerId);
            parameters.put("salesman", salesman);

            calculateBalance(parameters, customerId, invoiceNo);
            // The item lines become the report's data rows and also feed the quantity and discount
            // totals.
            List<InvoiceReturnOverallModel> list = getTableList(invoiceNo);

            // Item, quantity and discount totals are only added for the non-FBR receipt.
            if (!fbrIntegrationStatus.get()) {
                double totalQty = 0;
                double totalDiscount = 0;
                for (InvoiceReturnOverallModel model : list) {
                    totalQty += rv.getValueDouble(model.getClmQty());

                    // A 100% discount leaves a total of 0 to work back from: the discount is the
                    // whole price * qty plus its tax percent.
                    if (rv.getValueDouble(model.getClmDiscount()) >= 100) {
                        totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                    } else if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                        totalDiscount += (rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount())) * rv.getValueDouble(model.getClmDiscount()));
                    } else {
                        // With no percentage discount, the discount stored as a fixed amount is
                        // added unchanged.
                        totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                    }
                }
                // noOfItem counts the return's line rows, not the quantity.
                parameters.put("noOfItem", list.size());
                parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
            }

            // Getting report Name
            Func fn = new Func(this.model);
            // Func returns the report name for the InvoiceReturnReceipt template with the FBR
            // suffix or none. The service then prints it with the parameters, the line rows and
            // the invoice number.
            String reportName = fn.jasperReport("InvoiceReturnReceipt", fileName);
            t.invoiceReturn(reportName, parameters, list, invoiceNo);
        });
    }

    // Method for Balance calculation
    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {

        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);

        // Defaults used if no row matches: empty strings and zero amounts are still put into the
        // map.
        String date = "";
        double totalAmount = 0;
        double tax = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double payable = 0;
        double balance = 0;
        String invDescription = "";
        String fbrInvoiceNo = "";

        // The previous balance is worked out from ledger entries recorded before this return.
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT *  FROM tbl_invoice_return WHERE invoice_id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            // Only one row is expected. If several matched, the values from the last row read
            // would be kept.
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");

                double afterCharges = (totalAmount + charges);
                // When no fixed discount amount is stored, the discount is taken as a percentage
                // of the total plus charges. For example, a total of 1000 with charges of 50 at
                // 10% gives 105.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterCharges * rs.getDouble("discount_in_per")) / 100;
                } else {
                    discount = rs.getDouble("discount");
                }

                // The ledger takes the return as -(payable - paid). With payable 500, a previous
                // balance of 200 and 300 paid, the balance is 0.
                balance = previousBalance - (payable - paidAmount);

                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }

            parameters.put("inv_date", date);
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            // The tax label comes from the settings table. Tax is formatted with getAmtVal, while
            // the other amounts are formatted with getValWithoutDecimal.
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description", invDescription);
            Func fn = new Func(model);
            // Adds the FBR logo data and the FBR invoice number to the map when FBR integration is
            // on.
            fn.jasperReportFBRLogo(fbrIntegrationStatus.get(), parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Previous balance calculation
    private double calcPreviousBalance(int customerId, String invoiceId) {

        double totalBalance = 0;

        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            // Finds the ledger row for this return, whether it was a cash or a bank return. Only
            // entries with a lower id are summed, which gives the balance as it stood before this
            // return.
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Invoice Return # " + invoiceId + " (Cash)'  OR description = 'Invoice Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // Only the first matching ledger row is used. If no row matches, the condition stays
            // empty and the customer's whole ledger is summed.
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            // Example: entries with id 5 (+300) and id 9 (+200), followed by the return's row at
            // id 12, give 500. SUM over no rows yields NULL, which getDouble reads as 0.
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return totalBalance;
    }

    // Retrieve Table List from database & send to print invoice bill methhod
    private List<InvoiceReturnOverallModel> getTableList(String invoiceNo) {
        List<InvoiceReturnOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();

        String query = "SELECT i.qty, i.bonus_qty, i.price, i.amt, p.p_name, i.discount, i.discount_in_amt, i.tax , u.category_name FROM tbl_invoice_return_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id  INNER JOIN tbl_uom as u on i.uom = u.id WHERE i.invoice_id ='" + invoiceNo + "' ";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double amt = rs.getDouble("amt");
                double tax = rs.getDouble("tax");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");


                // Numbers are converted to formatted strings here, with quantities through
                // getQtyVal and money through getAmtVal. The third constructor argument is always
                // null.
                InvoiceReturnOverallModel productWiseInvoice = new InvoiceReturnOverallModel(productName,categoryName, null, formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(bonusQty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(productWiseInvoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    // InvoiceTax as Setting value
    private String getInvTaxAsSettingReport() {
        try {
            try (Connection con = dbCon.getConnection()) {
                // Takes the first non-null setting row.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
                if (rs.next()) {
                    String invTaxAs = rs.getString("inv_tax_as");
                    // The "Service Charges (%)" setting is shortened to "Charges(%)" for the
                    // receipt label. Any other value is returned unchanged.
                    if (invTaxAs.equals("Service Charges (%)")) {
                        invTaxAs = "Charges(%)";
                    }
                    return invTaxAs;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached when no setting row exists or the query fails. In both cases the translated
        // default tax label is used.
        return hTrans.trans("tax_in_per");
    }
}
