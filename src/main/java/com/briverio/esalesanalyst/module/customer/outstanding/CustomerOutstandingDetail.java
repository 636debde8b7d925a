package com.briverio.esalesanalyst.module.customer.outstanding;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.SmsSender;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * The `CustomerOutstandingDetail` class provides a graphical interface for
 * viewing and managing detailed information about customer outstanding data.
 * This class encompasses a variety of UI components and functionality designed
 * to display, search, filter, and analyze customer outstanding records.
 * <p>
 * This class handles various aspects of customer outstanding management,
 * including:
 * - Displaying detailed customer outstanding in a tabular format.
 * - Providing search and filter capabilities based on criteria such as customer
 * name, area, date range, and zero balance.
 * - Enabling SMS notifications for customers with pending payments.
 * - Generating reports for customer outstanding data.
 * - Managing user interactions through various buttons, text fields, and table
 * views.
 *
 * The UI is designed to be responsive, with different layouts and components
 * depending on the desktop and mobile platforms. The view includes
 * platform-specific adjustments to ensure an optimal user experience.
 */
public class CustomerOutstandingDetail {

    private final StackPane view;
    private VBox vbxMain;
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtCustomerPhone, txtArea;
    private HBox hbxCheckBox;
    private JFXCheckBox chkZeroBalance, chkOverdueDays, chkSelectAll;
    private JFXButton btnSendSms, btnReport, btnHideShow;
    private TableView<CustomerOutstandingModel> tblCustomerOutstanding;
    private TableColumn<CustomerOutstandingModel, Integer> clmSerial;
    private TableColumn<CustomerOutstandingModel, String> clmCustomerName, clmCustomerPhone;
    private TableColumn<CustomerOutstandingModel, Integer> clmTotalInvoices;
    private TableColumn<CustomerOutstandingModel, Double> clmInvoiceAmountPay, clmReceivableAmount,
            clmInvoiceAmountPayable;
    private TableColumn<CustomerOutstandingModel, ObjectProperty<LocalDate>> clmLastInvoiceDate,
            clmLastAdjustmentDate;
    private TableColumn<CustomerOutstandingModel, String> clmArea;
    private TableColumn<CustomerOutstandingModel, JFXCheckBox> clmSmsStatus;
    private HBox hbxFooter;
    private Label lbSalesAmount, lblPayable, lblReceivable;

    private int overdueDays;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public CustomerOutstandingDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        Label lblHeader = new Label(hTrans.trans("outstanding"));
        // Right side
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnSendSms = new JFXButton(hTrans.trans("send_sms"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnSendSms, btnReport, btnHideShow);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        btnClose = new JFXButton("X");
        // ComboBox box select search criteria
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtCustomer = new JFXTextField();
        txtCustomer.setPromptText(hTrans.trans("customer_name"));
        txtCustomer.setId("name");
        txtCustomerPhone = new JFXTextField();
        txtCustomerPhone.setPromptText(hTrans.trans("phone_no"));
        txtCustomerPhone.setId("name");
        txtArea = new JFXTextField();
        txtArea.setPromptText(hTrans.trans("area"));
        txtArea.setId("area");

        hbxCheckBox = new HBox();
        hbxCheckBox.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);
        chkZeroBalance = new JFXCheckBox();
        chkZeroBalance.setText(hTrans.trans("zero_outstanding"));
        chkOverdueDays = new JFXCheckBox();
        chkOverdueDays.setText(hTrans.trans("overdue_payment"));
        chkSelectAll = new JFXCheckBox();
        chkSelectAll.setText(hTrans.trans("select_all"));
        hbxCheckBox.getChildren().addAll(chkZeroBalance, chkOverdueDays, chkSelectAll);

        // Create a TableView
        tblCustomerOutstanding = new TableView<>();
        tblCustomerOutstanding.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblCustomerOutstanding.setMinHeight(170);
        tblCustomerOutstanding.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblCustomerOutstanding, Priority.ALWAYS);
        // Create columns
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmCustomerName = new TableColumn<>(hTrans.trans("customer_name"));
        clmCustomerPhone = new TableColumn<>(hTrans.trans("phone_no"));
        clmTotalInvoices = new TableColumn<>(hTrans.trans("total_inv"));
        clmInvoiceAmountPay = new TableColumn<>(hTrans.trans("sales_amount"));
        clmInvoiceAmountPayable = new TableColumn<>(hTrans.trans("total_payable"));
        clmReceivableAmount = new TableColumn<>(hTrans.trans("total_receivable"));
        clmLastInvoiceDate = new TableColumn<>(hTrans.trans("last_invoice_date"));
        clmLastAdjustmentDate = new TableColumn<>(hTrans.trans("last_adjust_date"));
        clmArea = new TableColumn<>(hTrans.trans("area"));
        clmSmsStatus = new TableColumn<>(hTrans.trans("sms_status"));

        // Initialize table with preferences
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(tblCustomerOutstanding, "tblCustomerOutstanding", // Unique identifier for this
                                                                                          // table's settings
                // All columns in desired order
                Arrays.asList(clmSerial, clmCustomerName, clmCustomerPhone, clmArea, clmTotalInvoices, clmInvoiceAmountPay,
                        clmInvoiceAmountPayable, clmReceivableAmount, clmLastInvoiceDate, clmLastAdjustmentDate, clmSmsStatus),
                // Non-removable columns
                Arrays.asList(clmCustomerName, clmCustomerPhone, clmArea));

        // Footer
        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);
        Label lblTotalSales = new Label(hTrans.trans("total_sales_c"));
        lblTotalSales.setMinWidth(Double.NEGATIVE_INFINITY);
        lblTotalSales.getStyleClass().add("size_22");
        lbSalesAmount = new Label("0");
        lbSalesAmount.setMinWidth(Double.NEGATIVE_INFINITY);
        lbSalesAmount.getStyleClass().add("size_22");
        Separator sep = new Separator(Orientation.VERTICAL);
        Label lblTotalPayable = new Label(hTrans.trans("total_payable_c"));
        lblTotalPayable.setMinWidth(Double.NEGATIVE_INFINITY);
        lblTotalPayable.getStyleClass().add("size_22");
        lblPayable = new Label("0");
        lblPayable.setMinWidth(Double.NEGATIVE_INFINITY);
        lblPayable.getStyleClass().add("size_22");
        Separator separator = new Separator(Orientation.VERTICAL);
        Label lblTotalReceivable = new Label(hTrans.trans("total_receivable_c"));
        lblTotalReceivable.setMinWidth(Double.NEGATIVE_INFINITY);
        lblTotalReceivable.getStyleClass().add("size_22");
        lblReceivable = new Label("0");
        lblReceivable.setMinWidth(Double.NEGATIVE_INFINITY);
        lblReceivable.getStyleClass().add("size_22");
        hbxFooter.getChildren().addAll(lblTotalSales, lbSalesAmount, sep, lblTotalPayable, lblPayable, separator,
                lblTotalReceivable, lblReceivable);

        if (Setting.DESKTOP_RUN()) {
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);
            lblTotalSales.getStyleClass().add("size_22");
            lbSalesAmount.getStyleClass().add("size_22");
            lblTotalPayable.getStyleClass().add("size_22");
            lblPayable.getStyleClass().add("size_22");
            lblTotalReceivable.getStyleClass().add("size_22");
            lblReceivable.getStyleClass().add("size_22");
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer,
                    txtCustomerPhone, txtArea, hbxCheckBox);
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblCustomerOutstanding, hbxFooter);
        } else {
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                hbxFooter.getChildren().clear();
                lblTotalSales.getStyleClass().add("size_22");
                lbSalesAmount.getStyleClass().add("size_22");
                lblTotalPayable.getStyleClass().add("size_22");
                lblPayable.getStyleClass().add("size_22");
                lblTotalReceivable.getStyleClass().add("size_22");
                lblReceivable.getStyleClass().add("size_22");
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                HBox.setHgrow(txtCustomerPhone, Priority.ALWAYS);
                HBox.setHgrow(txtArea, Priority.ALWAYS);
                HBox hbxDate = new HBox();
                hbxDate.setSpacing(10);
                hbxDate.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerPhone,
                        txtArea);
                hbxContent.getChildren().addAll(hbxDate, hbxCheckBox);
                hbxFooter.getChildren().addAll(lblTotalSales, lbSalesAmount, sep, lblTotalPayable, lblPayable, separator,
                        lblTotalReceivable, lblReceivable);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblCustomerOutstanding, hbxFooter);
            }, () -> {
                vbxMain.getChildren().clear();
                hbxFooter.getChildren().clear();
                lblTotalSales.getStyleClass().clear();
                lbSalesAmount.getStyleClass().clear();
                lblTotalPayable.getStyleClass().clear();
                lblPayable.getStyleClass().clear();
                lblTotalReceivable.getStyleClass().clear();
                lblReceivable.getStyleClass().clear();
                lblTotalSales.getStyleClass().add("size_21");
                lbSalesAmount.getStyleClass().add("size_21");
                lblTotalPayable.getStyleClass().add("size_21");
                lblPayable.getStyleClass().add("size_21");
                lblTotalReceivable.getStyleClass().add("size_21");
                lblReceivable.getStyleClass().add("size_21");

                VBox vbxSales = new VBox();
                vbxSales.setAlignment(Pos.CENTER);
                vbxSales.getChildren().addAll(lblTotalSales, lbSalesAmount);

                VBox vbxPayable = new VBox();
                vbxPayable.setAlignment(Pos.CENTER);
                vbxPayable.getChildren().addAll(lblTotalPayable, lblPayable);

                VBox vbxReceivable = new VBox();
                vbxReceivable.setAlignment(Pos.CENTER);
                vbxReceivable.getChildren().addAll(lblTotalReceivable, lblReceivable);

                hbxFooter.getChildren().addAll(vbxSales, sep, vbxPayable, separator, vbxReceivable);
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                VBox hbxDatePicker = new VBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                VBox hbxCustomerName = new VBox();
                hbxCustomerName.getStyleClass().addAll("field-spacing", "center-field");
                hbxCustomerName.getChildren().addAll(txtCustomer, txtCustomerPhone, txtArea);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                HBox.setHgrow(txtCustomerPhone, Priority.ALWAYS);
                HBox.setHgrow(txtArea, Priority.ALWAYS);
                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomerName, hbxCheckBox);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblCustomerOutstanding, hbxFooter);
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        view.getChildren().addAll(vbxMain);
        // user Permission check
        hView.getUserPermissions(view, hbxContent, hbxFooter, tblCustomerOutstanding, null, null, null, btnReport, null,
                10);
        load();
    }

    public StackPane getView() {
        return view;
    }

    public void refresh() {
        Func fn = new Func(model);
        int tableRow = tblCustomerOutstanding.getSelectionModel().getSelectedIndex(); // get selected row index
        ObservableList<CustomerOutstandingModel> list = getCustomerDetailModel(); // Get updated table data
        tblCustomerOutstanding.setItems(list); // set new table
        fn.selectTableRow(tblCustomerOutstanding, tableRow); // return selected row index
    }

    public void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("customerName"));
        clmCustomerPhone.setCellValueFactory(new PropertyValueFactory<>("phoneNo"));
        clmTotalInvoices.setCellValueFactory(new PropertyValueFactory<>("totalInvoices"));
        clmInvoiceAmountPay.setCellValueFactory(new PropertyValueFactory<>("invoiceAmountPay"));
        formatter.getClmReturnValueAmount(clmInvoiceAmountPay);
        clmInvoiceAmountPayable.setCellValueFactory(new PropertyValueFactory<>("invoiceAmountRem"));
        formatter.getClmReturnValueAmount(clmInvoiceAmountPayable);
        clmReceivableAmount.setCellValueFactory(new PropertyValueFactory<>("receivableAmount"));
        formatter.getClmReturnValueAmount(clmReceivableAmount);
        clmArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmLastInvoiceDate.setCellValueFactory(new PropertyValueFactory<>("lastInvoiceDate"));
        formatter.getClmReturnValueDate(clmLastInvoiceDate);
        clmSmsStatus.setCellValueFactory(new PropertyValueFactory<>("smsStatus"));
        clmLastAdjustmentDate.setCellValueFactory(new PropertyValueFactory<>("lastAdjustmentDate"));
        formatter.getClmReturnValueDate(clmLastAdjustmentDate);
    }

    /**
     * Calculates and returns a list of {@link CustomerOutstandingModel} based on
     * various criteria and filters.
     * 
     * This method queries the database to gather customer ledger information and
     * calculate totals for openingBalance, adjustments, discounts, receivables,
     * and payables.
     * 
     * It then filters the results based on the selected criteria and overdue days
     * if applicable.
     */
    private ObservableList<CustomerOutstandingModel> getCustomerDetailModel() {
        ObservableList<CustomerOutstandingModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String qry = "SELECT DISTINCT(tbl_customer.name), tbl_customer.id, tbl_customer.area, tbl_customer.phone, " + "("
                    + "	SELECT SUM(amount) " + "	FROM tbl_customer_ledger" + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Opening Balance%' ) AS openingBalance " + ",("
                    + "	SELECT SUM(amount) " + "	FROM tbl_customer_ledger" + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Adjustment%' ) AS adjustment " + ",("
                    + "	SELECT SUM(amount) " + "	FROM tbl_customer_ledger" + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Discount%' ) AS discount " + ",("
                    + "	SELECT SUM(amount) " + "	FROM tbl_customer_ledger" + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Invoice%' ) AS balance" + ","
                    + "(	SELECT SUM(amount) " + "	FROM tbl_customer_ledger" + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE 'Cash Out%' ) AS receivable" + "," + "("
                    + "	SELECT SUM(amount) " + "	FROM tbl_customer_ledger" + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE 'Sale Item Return%' ) AS sale_item_return "
                    + "FROM tbl_customer,tbl_customer_ledger "
                    + "WHERE tbl_customer_ledger.customer_id = tbl_customer.id AND tbl_customer.name LIKE " + sql.getLString(txtCustomer)
                    + "AND tbl_customer.phone LIKE " + sql.getLString(txtCustomerPhone) + "AND tbl_customer.area LIKE "
                    + sql.getLString(txtArea);

            if (!chkZeroBalance.isSelected()) {
                qry += " AND (SELECT sum(amount) FROM tbl_customer_ledger WHERE customer_id = tbl_customer.id) != 0";
            }
            qry += searchRecord.getDateCriteria("tbl_customer_ledger.date");

            ResultSet rs1 = dbCon.csExecuteQuery(con, qry);

            while (rs1.next()) {
                String customerName = rs1.getString("name");
                String customerPhone = rs1.getString("phone");
                String area = rs1.getString("area");
                String customer_Id = rs1.getString("id");

                // Get invoice details for this customer
                Pair<Integer, Double> pair = getInvoiceData(customer_Id);
                int totalInvoice = pair.getKey();
                double totalInvoiceAmount = pair.getValue();

                double openingBal = rs1.getDouble("openingBalance");
                double adjustment = rs1.getDouble("adjustment");
                double saleItemReturn = rs1.getDouble("sale_item_return");
                double discount = rs1.getDouble("discount");
                double balance = rs1.getDouble("balance");
                double receivable = rs1.getDouble("receivable");

                JFXCheckBox chkSmsStatus = new JFXCheckBox();

                // Calculate total amount and determine receivable/payable status
                final double totalAmount = openingBal + adjustment + (balance + receivable) + discount + saleItemReturn;
                double totalReceivable, totalPayable;

                if (totalAmount > 0) {
                    totalReceivable = totalAmount;
                    totalPayable = 0.0;
                } else {
                    totalPayable = (totalAmount * -1);
                    totalReceivable = 0.0;
                }

                LocalDate lastDate = null,
                        lastAdjustDate = null,
                        date = null;

                // Get lastDate
                try (Connection con1 = dbCon.getConnection()) {
                    String query1 = "SELECT date FROM tbl_invoice AS i INNER JOIN tbl_customer AS c ON c.id = i.customer " +
                            "WHERE i.customer = '" + customer_Id + "'" +
                            "ORDER BY i.date DESC LIMIT 1";
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, query1);
                    if (rs2.next()) {
                        lastDate = sql.getDateFormat(rs2, "date");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Get Last Adjustment Date
                try (Connection con2 = dbCon.getConnection()) {
                    String query1 = "SELECT date FROM tbl_customer_ledger " +
                            "WHERE description LIKE 'Adjustment (%' AND customer_id = '" + customer_Id + "'" +
                            "ORDER BY date DESC LIMIT 1";
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, query1);
                    if (rs2.next()) {
                        date = sql.getDateFormat(rs2, "date");
                        lastAdjustDate = sql.getDateFormat(rs2, "date");
                    }
                    rs2.close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Create customer model
                if (chkOverdueDays.isSelected()) {
                    if (date != null && date.isBefore(LocalDate.now().minusDays(overdueDays))) {
                        CustomerOutstandingModel customerOutstandingModel = new CustomerOutstandingModel(customerName,
                                customerPhone, totalInvoice, totalInvoiceAmount, totalPayable, lastDate, lastAdjustDate, area,
                                totalReceivable, chkSmsStatus);
                        list.add(customerOutstandingModel);
                    } else if (lastAdjustDate == null) {
                        CustomerOutstandingModel customerOutstandingModel = new CustomerOutstandingModel(customerName,
                                customerPhone, totalInvoice, totalInvoiceAmount, totalPayable, lastDate, null, area,
                                totalReceivable, chkSmsStatus);
                        list.add(customerOutstandingModel);
                    }
                } else {
                    CustomerOutstandingModel customerOutstandingModel = new CustomerOutstandingModel(customerName, customerPhone,
                            totalInvoice, totalInvoiceAmount, totalPayable, lastDate, lastAdjustDate, area, totalReceivable,
                            chkSmsStatus);
                    list.add(customerOutstandingModel);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Fetches and returns the total number of invoices and the total invoice amount
     * for a given customer ID. The method runs two separate SQL queries to
     * retrieve
     * the number of invoices and the sum of the total payable amount from the
     * database.
     *
     * @param customerId The ID of the customer for whom the invoice data is to be
     *                   retrieved.
     * @return A {@link Pair} containing:
     *         <ul>
     *         <li><b>Key:</b> The total number of invoices as an {@link Integer}.
     *         </li>
     *         <li><b>Value:</b> The total payable amount as a {@link Double}.</li>
     *         </ul>
     *         A value stays 0 when its query fails.
     */
    private Pair<Integer, Double> getInvoiceData(String customerId) {
        int totalInvoice = 0;
        double totalAmount = 0;

        // Get total invoice count
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT COUNT(tbl_invoice.customer) as total " +
                            "\tFROM tbl_invoice " +
                            "\tWHERE tbl_invoice.customer = '" + customerId + "'");
            if (rs.next()) {
                totalInvoice = rs.getInt("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Get total amount
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(payable) as totalAmount " +
                            "\tFROM tbl_invoice " +
                            "\tWHERE tbl_invoice.customer = '" + customerId + "'");
            if (rs.next()) {
                totalAmount = rs.getDouble("totalAmount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return new Pair<>(totalInvoice, totalAmount);
    }

    private void customerAutoFill() {
        SQL sql = new SQL(model);
        // Customer name auto fill
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(c.name) FROM tbl_customer_ledger AS cl LEFT JOIN tbl_customer AS c ON cl.customer_id = c.id WHERE c.name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, () -> {
                refresh();
                getOverallOutStanding();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void customerPhoneAutoFill() {
        SQL sql = new SQL(model);
        // Customer phone auto fill
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(c.phone) FROM tbl_customer_ledger AS cl LEFT JOIN tbl_customer AS c ON cl.customer_id = c.id WHERE c.phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtCustomerPhone, list, null, () -> {
                refresh();
                getOverallOutStanding();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void areaAutoFill() {
        SQL sql = new SQL(model);
        // Area auto fill
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(c.area) FROM tbl_customer_ledger AS cl LEFT JOIN tbl_customer AS c ON cl.customer_id = c.id WHERE c.area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, null, () -> {
                refresh();
                getOverallOutStanding();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets up additional actions and listeners for interactive UI elements.
     * This includes handling report generation, sending SMS notifications, setting
     * up auto-fill functionalities, and managing changes in date, search criteria,
     * and checkbox values.
     */
    public void otherVariableActions() {
        btnReport.setOnAction(e -> {
            CustomerOutstandingModel select = tblCustomerOutstanding.getSelectionModel().getSelectedItem();
            if (select == null) { // Check if no row is selected
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"),
                        hTrans.trans("no_row_selected")); // Show error message
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView()); // display the loading bar
                loadingBar.task(view, () -> {
                    CustomerOutstandingReport report = new CustomerOutstandingReport(model, tblCustomerOutstanding,
                            cbxSearchRecord, dpkStartDate, dpkEndDate, txtArea);
                    report.reportGenerate();
                });
            }
        });

        btnSendSms.setOnAction(e -> {
            for (CustomerOutstandingModel model : tblCustomerOutstanding.getItems()) {
                if (model.getSmsStatus().isSelected()) {
                    if (model.getReceivableAmount() > 0)
                        sendSMS(model.getCustomerName(), model.getPhoneNo(), model.getReceivableAmount());
                }
            }
        });

        // chkSelectAll listener
        chkSelectAll.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ObservableList<CustomerOutstandingModel> models = tblCustomerOutstanding.getItems();
            for (CustomerOutstandingModel model : models) {
                model.getSmsStatus().setSelected(newValue);
            }
        });

        customerAutoFill();
        customerPhoneAutoFill();
        areaAutoFill();

        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
            getOverallOutStanding();
        };

        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
                getOverallOutStanding();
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
                getOverallOutStanding();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        InvalidationListener chkZeroBalanceListener = observable -> {
            refresh();
            getOverallOutStanding();
        };
        InvalidationListener chkOverdueDaysListener = observable -> {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con,
                        "SELECT overdue_days FROM tbl_setting WHERE overdue_days IS NOT NULL");
                if (rs.next()) {
                    overdueDays = rs.getInt("overdue_days");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            refresh();
            getOverallOutStanding();
        };

        btnClose.setOnAction(e -> {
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
            txtCustomerPhone.clear();
            txtArea.clear();

            chkZeroBalance.selectedProperty().removeListener(chkZeroBalanceListener);
            chkZeroBalance.setSelected(false);
            chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);
            chkOverdueDays.selectedProperty().removeListener(chkOverdueDaysListener);
            chkOverdueDays.setSelected(false);
            chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);

            refresh();
            getOverallOutStanding();
        });
        chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);
        chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);
    }

    private void load() {
        btnHideShow.setOnAction(e -> {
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
        getOverallOutStanding();
        cellFactory();
        otherVariableActions();

        // Button Shortcut
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    public void getOverallOutStanding() {
        double totalSalesAmount = 0.0;
        double totalPayableAmount = 0.0;
        double totalReceivableAmount = 0.0;
        Formatter formatter = new Formatter();
        // get tableview row values
        ObservableList<CustomerOutstandingModel> customers = tblCustomerOutstanding.getSelectionModel().getTableView().getItems();
        int rows = tblCustomerOutstanding.getItems().size();
        for (int j = 0; j < rows; j++) {
            CustomerOutstandingModel model = customers.get(j);
            totalReceivableAmount += model.getReceivableAmount();
            totalPayableAmount += model.getInvoiceAmountRem();
            totalSalesAmount += model.getInvoiceAmountPay();
        }
        lbSalesAmount.setText(formatter.getValWithoutDecimal(totalSalesAmount).toPlainString());
        lblPayable.setText(formatter.getValWithoutDecimal(totalPayableAmount).toPlainString());
        lblReceivable.setText(formatter.getValWithoutDecimal(totalReceivableAmount).toPlainString());
    }

    private void sendSMS(String customerName, String phoneNo, double receivableAmount) {
        Func fn = new Func(model);
        SmsSender smsSender = new SmsSender(model);
        if (fn.isReachableByPing(System.getProperty("esales.online.url", "https://www.google.com"))) {
            Formatter formatter = new Formatter();
            String messageBody = "Assalam-o-Alaikum, " + customerName + "!\n" +
                    "You have pending Account Balance of Rs. " + formatter.getAmtVal(receivableAmount).toPlainString()
                    + " at "
                    + model.getFullBusinessName() + ". Kindly clear your dues at your earliest convenience.";
            smsSender.sendSMS(phoneNo, messageBody);
        }
    }
}
