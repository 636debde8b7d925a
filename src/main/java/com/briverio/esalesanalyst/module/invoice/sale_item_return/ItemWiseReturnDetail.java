package com.briverio.esalesanalyst.module.invoice.sale_item_return;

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
import com.briverio.esalesanalyst.module.invoice.sale_item_return.insert.ItemWiseReturnInsert;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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

public class ItemWiseReturnDetail {

    private final StackPane view;
    private VBox vbxMain;
    private Pane hbxContent;
    private JFXButton btnClose, btnEdit, btnReport, btnRefresh, btnHideShow;
    public JFXButton btnAdd;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtCustomerArea, txtInvoiceNo, txtDescription;
    private Label lblHeader;
    private Pane pane;
    private TableView<ItemWiseReturnDetailModel> tblInvoice;
    private TableColumn<ItemWiseReturnDetailModel, Integer> clmSerial;
    private TableColumn<ItemWiseReturnDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<ItemWiseReturnDetailModel, String> clmSalesman;
    private TableColumn<ItemWiseReturnDetailModel, String> clmCustomerName;
    private TableColumn<ItemWiseReturnDetailModel, String> clmCustomerArea;
    private TableColumn<ItemWiseReturnDetailModel, String> clmDescription;
    private TableColumn<ItemWiseReturnDetailModel, Double> clmTotalBill;
    private TableColumn<ItemWiseReturnDetailModel, MaterialDesignIconView> clmPrint;
    private TableColumn<ItemWiseReturnDetailModel, MaterialDesignIconView> clmReport;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private final AtomicBoolean fbrIntegrationStatus;

    public ItemWiseReturnDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(this.model);
        hView = new View(this.model);
        hTrans = new Trans(this.model);
        alerts = new Alerts(this.model);
        dbCon = new DbConnection(this.model);
        fbrInvoiceHandler = new FBRInvoiceHandler(this.model);
        fbrIntegrationStatus = new AtomicBoolean(false);
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("sale_item_return"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnReport, btnRefresh, btnHideShow);

        // Search Menu 
        btnClose = new JFXButton("X");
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

        // Table
        tblInvoice = new TableView<>();
        tblInvoice.setMinHeight(85);
        tblInvoice.setPrefWidth(500);
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmSalesman = new TableColumn<>(hTrans.trans("sales_man"));
        clmCustomerName = new TableColumn<>(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn<>(hTrans.trans("area"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmTotalBill = new TableColumn<>(hTrans.trans("total_bill"));
        clmPrint = new TableColumn<>(hTrans.trans("print"));
        clmReport = new TableColumn<>(hTrans.trans("report"));

        new TableSettingsManager(model).initialize(
                tblInvoice,
                "tblInvoice",
                java.util.Arrays.asList(
                        clmSerial, clmDate, clmSalesman, clmCustomerName,
                        clmCustomerArea, clmDescription, clmTotalBill, clmPrint, clmReport
                ),
                java.util.Arrays.asList(
                        clmSalesman, clmCustomerName, clmCustomerArea, clmDescription
                )
        );

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer,
                    txtCustomerArea, txtInvoiceNo, txtDescription);

            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
        } else {
            PlatformSpecific.runOnOrientationChanged(() -> {
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer,
                        txtCustomerArea, txtInvoiceNo, txtDescription);

                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
            }, () -> {
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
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
        view.getChildren().addAll(vbxMain, pane);

        load();
        hView.getUserPermissions(view, hbxContent, tblInvoice, btnAdd, btnEdit, null, btnReport, btnRefresh, 3);
    }

    public StackPane getView() {
        return view;
    }

    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<ItemWiseReturnDetailModel> list = getInvoiceList();
        tblInvoice.setItems(list);
        fn.selectTableRow(tblInvoice, tableRow);
    }

    private ObservableList<ItemWiseReturnDetailModel> getInvoiceList() {
        ObservableList<ItemWiseReturnDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        LoadingBar loadingBar = new LoadingBar(model);
        String qry = "SELECT i.id, i.date, i.payable, "
                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                + "c.id AS c_id, i.inv_description, "
                + "(SELECT SALES_MAN FROM vew_salesman_item_return WHERE id = i.id) AS salesman "
                + "FROM tbl_item_wise_return AS i "
                + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                + "WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea)
                + " AND i.inv_description LIKE " + sql.getLString(txtDescription)
                + "AND COALESCE(c.name, '') LIKE " + sql.getLString(txtCustomer);

        String invoiceNoText = txtInvoiceNo.getText().trim();
        if (!invoiceNoText.isEmpty()) {
            qry += "AND i.id = " + (invoiceNoText.matches("\\d+") ? invoiceNoText : "NULL") + " ";
        }
        qry += searchRecord.getDateCriteria("i.date") + "ORDER BY i.id";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                int invNo = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String customer = rs.getString("name");
                String area = rs.getString("area");
                String description = rs.getString("inv_description");
                double totalBill = rs.getDouble("payable");
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                String salesMan = rs.getString("salesman");

                ItemWiseReturnDetailModel invoice_Model = new ItemWiseReturnDetailModel(invNo, date, salesMan, customer, area, description, totalBill, btnPrint, btnReport);
                list.add(invoice_Model);
                hView.getUserPermissions(btnPrint, btnReport, null, 4);
                btnReport.setOnMouseClicked((t) -> {
                    ItemWiseReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            ItemWiseReturnDetailReport report = new ItemWiseReturnDetailReport(this.model, tblInvoice);
                            report.reportGenerate();
                        });
                    }
                });
                btnPrint.setOnMouseClicked((t) -> {
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        create_Invoice_bill();
                    });
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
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

    private void otherVariableAction() {
        fbrIntegrationStatus.set(fbrInvoiceHandler.getFBRStatus());
        customerAutoFill();
        areaAutoFill();
        invoiceNoAutoFill();
        invoiceDescriptionAutoFill();

        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };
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
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        btnClose.setOnAction((t) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtDescription.clear();
            txtInvoiceNo.clear();
            refresh();
        });

        btnAdd.setOnAction((t) -> {
            ItemWiseReturnInsert invoice = new ItemWiseReturnInsert(model);
            view.getChildren().add(invoice.getView());
            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction((t) -> {
            ItemWiseReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                ItemWiseReturnInsert invoice = new ItemWiseReturnInsert(this.model);
                view.getChildren().add(invoice.getView());

                ObservableList<ItemWiseReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                for (ItemWiseReturnDetailModel model1 : selected) {
                    invoice.editInvoiceId = model1.getClmNo1();
                }
                invoice.isEdit = true;
                invoice.paneEdit = pane;
                invoice.root = view;
                this.model.setBtnRefresh(btnRefresh);

            }
        });

        btnReport.setOnAction((t) -> {
            ItemWiseReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    ItemWiseReturnSalesReport report = new ItemWiseReturnSalesReport(this.model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });

        btnRefresh.setOnAction((t) -> {
            refresh();
            customerAutoFill();
            areaAutoFill();
            invoiceNoAutoFill();
            invoiceDescriptionAutoFill();
        });

        tblInvoice.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<ItemWiseReturnDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    ItemWiseReturnOverallDetail invoice = new ItemWiseReturnOverallDetail(this.model);
                    invoice.root = view;
                    invoice.pane = pane;

                    ObservableList<ItemWiseReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    for (ItemWiseReturnDetailModel model1 : selected) {
                        invoice.customerName = model1.getClmCustomerName();
                        invoice.orderId = model1.getClmNo1();
                    }
                    invoice.getAmountDetails();
                    view.getChildren().add(invoice.getView());
                }
            }
        });
        restrictTextFields();
        tblInvoice.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            if (newSelection != null) {
                if (hView.isEditData) {

                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'SIR" + newSelection.getClmNo1() + "'");
                        if (rs.next()) {
                            btnEdit.setDisable(fbrIntegrationStatus.get());
                        } else {
                            btnEdit.setDisable(true);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        Platform.runLater(() -> {
            if (fbrIntegrationStatus.get()) {
                btnEdit.setDisable(fbrIntegrationStatus.get());
            }
        });
    }

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtInvoiceNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_item_wise_return, tbl_customer WHERE tbl_customer.name != '' AND tbl_item_wise_return.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void areaAutoFill() {
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_item_wise_return, tbl_customer WHERE tbl_customer.area != '' AND tbl_item_wise_return.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void invoiceDescriptionAutoFill() {
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_item_wise_return WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void invoiceNoAutoFill() {
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_item_wise_return");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtInvoiceNo, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        btnHideShow.setOnAction((t) -> {
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        refresh();
        cellFactory();
        otherVariableAction();
        hView.buttonShortcut(null, null, null, null, null, null);

    }

    public void create_Invoice_bill() {
        /* Get the service from the platform */
        Services.get(ReceiptBillService.class).ifPresent(service -> {
            String fileName = fbrIntegrationStatus.get() ? "FBR" : "";

// Set the data model for the service
            service.setModel(this.model);

// Initialize necessary objects
            SQL sql = new SQL(this.model);
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();

// Prepare variables
            String customerName = "", invoiceNo = "", salesman = "";
            Map<String, Object> parameters = new HashMap<>();

// Retrieve selected items from the table
            ObservableList<ItemWiseReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (ItemWiseReturnDetailModel model : selected) {
                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
            }

// Get customer ID based on customer name
            int customerId = 0;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                if (rs.next()) {
                    customerId = rs.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

// Get salesman details based on invoice number
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman_item_return WHERE id = " + invoiceNo);
                if (rs.next()) {
                    salesman = rs.getString("sales_man");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

// Prepare parameters for the service method
            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);
            parameters.put("customerMrNo", customerId);
            parameters.put("salesman", salesman);

// Call a custom method to handle other transaction-related data (e.g., balances)
            calculateBalance(parameters, customerId, invoiceNo);

// Prepare the table data for detailed items in the report
            List<ItemWiseReturnOverallModel> list = getTableList(invoiceNo);

// Handle case-specific logic for non-FBR invoices
            if (!fbrIntegrationStatus.get()) {
                double totalQty = 0;
                double totalDiscount = 0;
                for (ItemWiseReturnOverallModel model : list) {
                    totalQty += rv.getValueDouble(model.getClmQty());
                    // A 100% discount leaves a total of 0 to recover from: the discount is the
                    // whole price * qty plus its tax percent.
                    if (rv.getValueDouble(model.getClmDiscount()) >= 100) {
                        totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                    } else if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                        totalDiscount += ((rv.getValueDouble(model.getClmTotal()) / (100 - (rv.getValueDouble(model.getClmDiscount())))) * rv.getValueDouble(model.getClmDiscount())
                        );
                    } else {
                        totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                    }
                }

                parameters.put("noOfItem", list.size());
                parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
            }

            Func fn = new Func(model);
            String reportName = fn.jasperReport("ItemWiseReturn", fileName);

// Generate the receipt bill using the service
            service.itemWiseReturnDetail(reportName, parameters, list, invoiceNo);
        });
    }

    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        /* Handling formatting to remove decimal */
        Formatter formatter = new Formatter();
        SQL sql = new SQL(this.model);

        String date = "";

        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double payable = 0;
        double balance = 0;
        double tax = 0;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);

        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT *  FROM tbl_item_wise_return WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");

                double afterCharges = totalAmount + charges;

                if (rs.getDouble("discount") <= 0) {
                    discount = (afterCharges * rs.getDouble("discount_in_per") / 100);

                } else {
                    discount = rs.getDouble("discount");

                }

                balance = previousBalance - (payable - paidAmount);

                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }

                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }
            parameters.put("inv_date", date);
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description", invDescription);

            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus.get(), parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String ledgerIdCondition = "";
        String qry = "";
        try (Connection con = dbCon.getConnection()) {
            qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Sale Item Return # " + invoiceId + " (Cash)'  OR description = 'Sale Item Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    private List<ItemWiseReturnOverallModel> getTableList(String invoiceNo) {

        List<ItemWiseReturnOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();

        String query = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, u.category_name "
                + "FROM tbl_item_wise_return_detail AS i "
                + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                + "INNER JOIN tbl_uom as u on i.uom = u.id "
                + "WHERE i.return_id ='" + invoiceNo + "' ";
        
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                ItemWiseReturnOverallModel itemWiseReturnOverallModel = new ItemWiseReturnOverallModel(productName, categoryName, null,
                        formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString());

                list.add(itemWiseReturnOverallModel);
            }
            rs.close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                String invTaxAs = rs.getString("inv_tax_as");
                if (invTaxAs.equals("Service Charges (%)")) {
                    invTaxAs = "Charges(%)";
                }
                return invTaxAs;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return hTrans.trans("tax_in_per");
    }
}
