/*
 * Builds a JavaFX screen that lists each customer's outstanding balance, with a footer of totals.
 * The filters are a date range, customer name, area, zero balances and overdue adjustments. The
 * constructor builds the controls. load() then fills the table, binds the columns and wires the
 * listeners. Filter changes end in the same pair of calls: refresh() rebuilds the rows from the
 * database through getCustomerDetailModel(), then getOverallOutStanding() sums the rows now in the
 * table, so the totals must be computed after the reload. Each customer row costs four further
 * queries, each on its own connection.
 */
package com.briverio.esalesanalyst.module.customer.outstanding;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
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
 * Holds the whole screen in one StackPane so the report action's loading bar can be laid over it.
 * The model passed in feeds the translation, permission, search and database helpers created in
 * the constructor.
 */
public class CustomerOutstandingDetail {

    private final StackPane view;
    private VBox vbxMain;
    /**
     * content holds the filter controls. On desktop it is one HBox made once; on mobile each
     * orientation callback replaces it with a new HBox or VBox.
     */
    private Pane hbxHeader, content;
    private HBox hbxButtons, hbxDatePicker, hbxCustomerName;
    private JFXButton btnClose;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtArea;
    private HBox hbxCheckBox;
    private JFXCheckBox chkZeroBalance, chkOverdueDays;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnReport;
    private TableView<CustomerOutstandingModel> tblCustomerOutstanding;
    private TableColumn clmSerial, clmCustomerName, clmTotalInvoices, clmInvoiceAmountPay, clmReceivableAmount,
            clmLastInvoiceDate, clmLastAdjusmentDate, clmArea, clmInvoiceAmountPayable;
    private HBox hbxFtrMain;
    private Label lblTotalSales, lbSalesAmount, lblTotalPayable, lblPayable, lblTotalReceivable;
    private Separator sep, seps;
    private Label lblReceivable;
    /**
     * Days a customer may go without an adjustment before counting as overdue. It stays 0 until
     * the overdue check box is toggled, which reads it from tbl_setting.
     */
    private int overdueDays;

    private Model model;

    private SearchRecord sR;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies a new JDBC connection for each query; every caller closes its own with
     * try-with-resources.
     */
    private Connection dbCon;

    /**
     * The helpers are created before initUI because building the UI already translates labels,
     * reads search criteria and queries the database.
     */
    public CustomerOutstandingDetail(Model model) {
        this.model = model;
        sR = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        this.view = new StackPane();

        // initUI ends by calling load(), so the table is already filled when the constructor
        // returns.
        initUI(view);

    }

    // Header and Main Value Creation
    private void initUI(StackPane view) {

        vbxMain = new VBox(10);
        hbxHeader = new HBox();

        // On desktop the filters sit in one HBox built here. On mobile the three row boxes below
        // are only filled by the orientation callbacks, which choose between a single row and a
        // stacked layout.
        if (Setting.DESKTOP_RUN) {
            content = new HBox();

        } else {
            vbxMain.getStyleClass().add("view-form");

            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxCustomerName = new HBox(10);

            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxCustomerName.setStyle("-fx-alignment:center;");
        }

        // The X button resets every filter; its handler is set in otherVariableActions().
        btnClose = new JFXButton("X");

        // Combobox search criteria
        cbxSearchRecord = sR.getComboBoxCriteria();

        // Start date search criteria
        dpkStartDate = sR.getStartDateCriteria();

        // End date search criteria
        dpkEndDate = sR.getEndDateCriteria();

        txtCustomer = new JFXTextField();
        txtCustomer.setId("name");

        txtArea = new JFXTextField();
        txtArea.setId("area");

        hbxCheckBox = new HBox(10);
        chkZeroBalance = new JFXCheckBox();

        chkOverdueDays = new JFXCheckBox();

        hbxRight = new HBox();

        // Table Creation
        tblCustomerOutstanding = new TableView<>();

        chkZeroBalance.setText(hTrans.trans("zero_outstanding"));
        chkOverdueDays.setText(hTrans.trans("overdue_payment"));

        hbxFtrMain = new HBox(20);
        // The footer amount labels start at 0 and are overwritten by getOverallOutStanding()
        // during load().
        lbSalesAmount = new Label("0");
        sep = new Separator(Orientation.VERTICAL);
        lblPayable = new Label("0");
        seps = new Separator(Orientation.VERTICAL);
        lblReceivable = new Label("0");
        lblHeader = new Label(hTrans.trans("outstandings"));

        btnReport = new JFXButton(hTrans.trans("report"));

        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmCustomerName = new TableColumn(hTrans.trans("customer_name"));

        clmTotalInvoices = new TableColumn(hTrans.trans("total_inv"));

        clmInvoiceAmountPay = new TableColumn(hTrans.trans("sales_amount"));

        clmInvoiceAmountPayable = new TableColumn(hTrans.trans("total_payable"));

        clmReceivableAmount = new TableColumn(hTrans.trans("total_receivable"));
        clmLastInvoiceDate = new TableColumn(hTrans.trans("last_invoice_date"));
        clmLastAdjusmentDate = new TableColumn(hTrans.trans("last_adjust_date"));

        clmArea = new TableColumn(hTrans.trans("area"));

        lblTotalSales = new Label(hTrans.trans("total_sales_c"));
        lblTotalPayable = new Label(hTrans.trans("total_payable_c"));
        lblTotalReceivable = new Label(hTrans.trans("total_receivable_c"));

        //************************************************
        // fix values
        tblCustomerOutstanding.setPlaceholder(new Label(hTrans.trans("no_content")));
        txtCustomer.setPromptText(hTrans.trans("customer_name"));
        txtArea.setPromptText(hTrans.trans("area"));
        // Dimension        

        lblTotalSales.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
        lbSalesAmount.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
        lblTotalPayable.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
        lblPayable.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
        lblTotalReceivable.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
        lblReceivable.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);

        // Text colour
        lblTotalSales.setStyle("-fx-text-fill: black;");
        lbSalesAmount.setStyle("-fx-text-fill: black;");
        lblTotalPayable.setStyle("-fx-text-fill: black;");
        lblPayable.setStyle("-fx-text-fill: black;");
        lblTotalReceivable.setStyle("-fx-text-fill: black;");
        lblReceivable.setStyle("-fx-text-fill: black;");

        // Class            
        lblTotalSales.getStyleClass().add("size_22");
        lblTotalPayable.getStyleClass().add("size_22");
        lblTotalReceivable.getStyleClass().add("size_22");

        // Extra GUI
        // Grow
        HBox.setHgrow(hbxFtrMain, Priority.ALWAYS);

        // Urdu reverses the footer order so each amount comes before its caption, and uses the -ur
        // style classes. Only the other branch gives the amount labels the size_22 class.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxHeader.getStyleClass().add("header-ur");
            hbxFtrMain.getChildren().addAll(lbSalesAmount, lblTotalSales, sep, lblPayable, lblTotalPayable, seps, lblReceivable, lblTotalReceivable);

        } else {
            hbxRight.getStyleClass().add("hbxRight");
            hbxHeader.getStyleClass().add("header");
            lbSalesAmount.getStyleClass().add("size_22");
            lblPayable.getStyleClass().add("size_22");
            lblReceivable.getStyleClass().add("size_22");
            hbxFtrMain.getChildren().addAll(lblTotalSales, lbSalesAmount, sep, lblTotalPayable, lblPayable, seps, lblTotalReceivable, lblReceivable);

        }

        // Property
        hbxFtrMain.setMinWidth(500);
        tblCustomerOutstanding.setMinHeight(170);
        view.setStyle("-fx-background-color: #DBE0E7;");

        vbxMain.setPadding(new Insets(20));
        hbxCheckBox.setAlignment(Pos.CENTER_RIGHT);

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);

        tblCustomerOutstanding.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblCustomerOutstanding, Priority.ALWAYS);

        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");

        hbxCheckBox.getChildren().addAll(chkZeroBalance, chkOverdueDays);
        // Column order here is display order; cellFactory() binds each column to its model
        // property later, in load().
        tblCustomerOutstanding.getColumns().addAll(clmSerial, clmCustomerName, clmArea, clmTotalInvoices, clmInvoiceAmountPay, clmInvoiceAmountPayable, clmReceivableAmount, clmLastInvoiceDate, clmLastAdjusmentDate);
        hbxRight.getChildren().addAll(btnReport);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        if (Setting.DESKTOP_RUN) {
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtArea, hbxCheckBox);

            vbxMain.getChildren().addAll(hbxHeader, content, tblCustomerOutstanding, hbxFtrMain);

        } else {
            // The first callback puts all filters in one row and lets the pickers and text fields
            // grow. The second stacks them in three centred rows plus the check boxes. Both clear
            // vbxMain and rebuild it around a newly created content pane.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();
                        hbxRight.getChildren().clear();
                        // The footer and the report area are cleared and refilled in the same
                        // language-dependent order used above.
                        hbxFtrMain.getChildren().clear();
                        if ("Urdu".equals(model.getLanguageName())) {
                            hbxFtrMain.getChildren().addAll(lbSalesAmount, lblTotalSales, sep, lblPayable, lblTotalPayable, seps, lblReceivable, lblTotalReceivable);
                        } else {
                            hbxFtrMain.getChildren().addAll(lblTotalSales, lbSalesAmount, sep, lblTotalPayable, lblPayable, seps, lblTotalReceivable, lblReceivable);
                        }

                        hbxRight.getChildren().addAll(btnReport);

                        HBox.setHgrow(lblHeader, Priority.ALWAYS);
                        lblHeader.setMaxWidth(Double.MAX_VALUE);
                        // A fresh pane is made on every call, so the content field always points
                        // at the pane of the latest layout.
                        content = new HBox(15);

                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                        HBox.setHgrow(txtArea, Priority.ALWAYS);

                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtArea, hbxCheckBox);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblCustomerOutstanding, hbxFtrMain);
                    },
                    () -> {
                        vbxMain.getChildren().clear();
                        content = new VBox(15);

                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                        HBox.setHgrow(txtArea, Priority.ALWAYS);

                        content.getStyleClass().add("hbx-content");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        hbxCustomerName.getChildren().addAll(txtCustomer, txtArea);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomerName, hbxCheckBox);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblCustomerOutstanding, hbxFtrMain);

                        // Binding managed to the start picker's visibility lets the date row give
                        // up its space whenever the pickers are hidden.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    }
            );
        }
        view.getChildren().addAll(vbxMain);

        // Permission Get
        hView.getUserPermissions(view, content, hbxFtrMain, tblCustomerOutstanding, null, null, null, btnReport, null, 10);

        // load() runs only once all controls exist, since the first query reads the text fields,
        // the check boxes and the search criteria.
        load();

    }

    /**
     * Returns the root pane for the caller to place in a scene; it is the same node for the whole
     * life of this object.
     */
    public StackPane getView() {

        return view;

    }

    /**
     * Reloads every row with the current filters and passes the old selected index to
     * Func.selectTableRow. The selection therefore follows the position, not the customer, and
     * with no selection the index is -1.
     */
    public void refresh() {

        Func fn = new Func(model);

        int tableRow = tblCustomerOutstanding.getSelectionModel().getSelectedIndex();

        ObservableList<CustomerOutstandingModel> list = getCustomerDetailModel();

        tblCustomerOutstanding.setItems(list);

        fn.selectTableRow(tblCustomerOutstanding, tableRow);

    }

    /**
     * Binds each column to a CustomerOutstandingModel property by name through
     * PropertyValueFactory, so renaming a model getter leaves that column empty. The three amount
     * columns and two date columns then get their display formatting from TableValueFormatter.
     */
    public void cellFactory() {

        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        // Cell Factory
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("customerName"));
        clmTotalInvoices.setCellValueFactory(new PropertyValueFactory<>("totalInvoices"));

        clmInvoiceAmountPay.setCellValueFactory(new PropertyValueFactory<>("invoiceAmountPay"));

        formatter.getClmReturnValueAmount(clmInvoiceAmountPay);

        // Cell Factory
        clmInvoiceAmountPayable.setCellValueFactory(new PropertyValueFactory<>("invoiceAmountRem"));

        formatter.getClmReturnValueAmount(clmInvoiceAmountPayable);

        clmReceivableAmount.setCellValueFactory(new PropertyValueFactory<>("receivableAmount"));

        formatter.getClmReturnValueAmount(clmReceivableAmount);

        clmArea.setCellValueFactory(new PropertyValueFactory("area"));

        clmLastInvoiceDate.setCellValueFactory(new PropertyValueFactory<>("lastInvoiceDate"));

        formatter.getClmReturnValueDate(clmLastInvoiceDate);

        clmLastAdjusmentDate.setCellValueFactory(new PropertyValueFactory<>("lastAdjustmentDate"));

        formatter.getClmReturnValueDate(clmLastAdjusmentDate);
    }

    /**
     * Returns a new list built from one main query plus per-customer queries. An SQLException on
     * the main query is logged and the rows read so far are returned, so a failure shows as a
     * short or empty table, not an error.
     */
    private ObservableList<CustomerOutstandingModel> getCustomerDetailModel() {

        ObservableList<CustomerOutstandingModel> list = FXCollections.observableArrayList();

        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);

            // Each subquery sums one kind of ledger entry, picked by a LIKE on the description,
            // over the customer's whole ledger. The join with tbl_customer_ledger gives one row
            // per ledger entry. DISTINCT applies to the whole select list, and every column
            // depends only on the customer id, so it collapses them to one row per customer.
            // Customers with no ledger entries never appear.
            String qry = "SELECT DISTINCT(tbl_customer.name), tbl_customer.id, tbl_customer.area, "
                    + "("
                    + "	SELECT SUM(amount) "
                    + "	FROM tbl_customer_ledger"
                    + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Opening Balance%' ) AS openingBalance "
                    + ",("
                    + "	SELECT SUM(amount) "
                    + "	FROM tbl_customer_ledger"
                    + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Adjustment%' ) AS adjustment "
                    + ",("
                    + "	SELECT SUM(amount) "
                    + "	FROM tbl_customer_ledger"
                    + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Discount%' ) AS discount "
                    + ",("
                    + "	SELECT SUM(amount) "
                    + "	FROM tbl_customer_ledger"
                    + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description LIKE '%Invoice%' ) AS balance"
                    + ",("
                    + "	SELECT SUM(amount) "
                    + "	FROM tbl_customer_ledger"
                    + "	WHERE customer_id = tbl_customer.id "
                    + "	And tbl_customer_ledger.description = 'Cash Out' ) AS receivable FROM tbl_customer,tbl_customer_ledger WHERE tbl_customer_ledger.customer_id = tbl_customer.id "
                    + "AND tbl_customer.name LIKE ? "
                    + "AND tbl_customer.area LIKE ? ";

            // Exclude zero balances unless they are requested
            if (!chkZeroBalance.isSelected()) {
                // Drops customers whose ledger sums to exactly zero unless the zero balance box is
                // ticked. This sum covers all ledger entries, not only the five kinds summed in
                // the select list.
                qry = qry + " AND (SELECT sum(amount) FROM tbl_customer_ledger WHERE customer_id = tbl_customer.id) != 0";
            }

            // Date search criteria
            qry += sR.getDateCriteria("tbl_customer_ledger.date");

            // Resultset and executeQuery      
            PreparedStatement customerPs = con.prepareStatement(qry);
            // Both filters are wrapped in % so the typed text may match anywhere in the name or
            // area. The placeholders keep the user's text out of the SQL string.
            customerPs.setString(1, "%" + txtCustomer.getText() + "%");
            customerPs.setString(2, "%" + txtArea.getText() + "%");
            ResultSet customerRs = customerPs.executeQuery();
            // Each pass builds one customer row; figures not in the main query are fetched per
            // customer below.
            while (customerRs.next()) {
                String customerName = customerRs.getString("name");
                String area = customerRs.getString("area");
                String customer_Id = customerRs.getString("id");

                double totalReceivable = 0, totalPayable = 0;

                // getInvoiceData counts all of the customer's invoices and sums their payable
                // field, with no date limit, even when a date range is chosen.
                Pair<Integer, Double> pair = getInvoiceData(customer_Id);

                int totalInvoice = pair.getKey();
                double totalInvoiceAmount = pair.getValue();

                // getDouble returns 0 when a subquery's SUM is NULL, so a customer with no
                // discount entries simply adds 0 here.
                double openingBal = customerRs.getDouble("openingBalance");
                double adjustment = customerRs.getDouble("adjustment");
                double discount = customerRs.getDouble("discount");
                double balance = customerRs.getDouble("balance");
                double receivable = customerRs.getDouble("receivable");

                // Checking condition receivable or payable 
                double totalAmount = openingBal + adjustment + (balance + receivable) + discount;

                // The sign of the combined ledger total picks the column. Opening 1000, invoices
                // 500 and adjustment -300 give 1200 receivable and 0 payable; a total of -200
                // gives 200 payable and 0 receivable. A total of exactly 0 takes the else branch
                // and leaves both at zero.
                if (totalAmount > 0) {
                    totalReceivable = totalAmount;
                    totalPayable = 0;

                } else {
                    totalPayable = totalAmount * -1;
                    totalReceivable = 0;
                }

                // Date of last invoice
                LocalDate lastDate = null;
                // Newest invoice date for the customer, or null when there is none. A failure here
                // is logged and the row is still added without a date.
                try (java.sql.Connection invoiceCon = dbCon.getConnection()) {
                    String qury1 = "SELECT date FROM tbl_invoice AS i INNER JOIN tbl_customer AS c ON c.id = i.customer WHERE i.customer = ? ORDER BY i.date DESC LIMIT 1";

                    PreparedStatement datePs = invoiceCon.prepareStatement(qury1);
                    datePs.setString(1, customer_Id);
                    ResultSet dateRs = datePs.executeQuery();

                    if (dateRs.next()) {
                        lastDate = sql.getDateFormat(dateRs, "date");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Date of Last adjustment
                LocalDate lastAdjustDate = null, date = null;
                try (java.sql.Connection dateCon = dbCon.getConnection()) {
                    String qury1 = "";
                    // Only descriptions starting with 'Adjustment (' count here, which is narrower
                    // than the '%Adjustment%' match used for the adjustment sum.
                    qury1 = "SELECT date FROM tbl_customer_ledger WHERE description LIKE 'Adjustment (%' AND customer_id = ? ORDER BY date DESC LIMIT 1";

                    PreparedStatement datePs = dateCon.prepareStatement(qury1);
                    datePs.setString(1, customer_Id);
                    ResultSet dateRs = datePs.executeQuery();

                    if (dateRs.next()) {
                        date = sql.getDateFormat(dateRs, "date");
                        // date and lastAdjustDate read the same column in the same branch, so they
                        // are always both null or both set.
                        lastAdjustDate = sql.getDateFormat(dateRs, "date");

                    }
                    dateRs.close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Condition Overdue Days Check box
                if (chkOverdueDays.isSelected()) {
                    // Keep customers whose last adjustment is overdue or who never had one
                    if ((date == null || !date.isBefore(LocalDate.now().minusDays(overdueDays))) && lastAdjustDate != null) {
                        // Applies only with the overdue box ticked: a customer is skipped when the
                        // last adjustment falls on or after today minus overdueDays. With
                        // overdueDays 30, an adjustment 10 days ago is skipped and one 45 days ago
                        // is kept. A customer with no adjustment at all is also kept.
                        continue;
                    }

                }

                CustomerOutstandingModel customerDetailModel = new CustomerOutstandingModel(
                        customerName,
                        totalInvoice,
                        totalInvoiceAmount,
                        totalPayable,
                        lastDate,
                        lastAdjustDate,
                        area,
                        totalReceivable
                );

                list.add(customerDetailModel);

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;

    }

    /**
     * Runs two queries, each on its own connection, for the number of invoices and the sum of
     * their payable field. Either value stays 0 if its query fails, and the sum is also 0 for a
     * customer with no invoices, since getDouble maps NULL to 0.
     */
    private Pair<Integer, Double> getInvoiceData(String customerId) {

        SQL sql = new SQL(model);
        int totalInvoice = 0;
        double totalAmount = 0;

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT COUNT(tbl_invoice.customer) as total "
                    + "	FROM tbl_invoice "
                    + "	WHERE tbl_invoice.customer = ?";
            PreparedStatement ps = con.prepareStatement(qury);
            ps.setString(1, customerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                totalInvoice = rs.getInt("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(CustomerOutstandingDetail.class.getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT SUM(payable) as totalAmount "
                    + "	FROM tbl_invoice "
                    + "	WHERE tbl_invoice.customer = ?";
            PreparedStatement ps = con.prepareStatement(qury);
            ps.setString(1, customerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                totalAmount = rs.getDouble("totalAmount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(CustomerOutstandingDetail.class.getName()).log(Level.SEVERE, null, ex);
        }

        return new Pair<>(totalInvoice, totalAmount);
    }

    // Customer name JFXTextField Autofill
    private void customerAutoFill() {
        // Offers the names of customers with at least one ledger entry, matching the customers the
        // main query can return. The callback handed to setAutoList reloads the table and then the
        // totals.
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(c.name) FROM tbl_customer AS c INNER JOIN tbl_customer_ledger AS cl ON  c.id = cl.customer_id ");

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

    // Customer area JFXTextField Autofill
    private void areaAutoFill() {
        // Same as the name list but for distinct areas, leaving out areas stored empty.
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(c.area) FROM tbl_customer AS c INNER JOIN tbl_customer_ledger AS cl ON  c.id = cl.customer_id WHERE c.area != \'\'");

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
     * Wires each control once. load() calls it after the first refresh, so the initial fill does
     * not go through these listeners. It also loads both autocomplete lists.
     */
    public void otherVariableActions() {

        // Table Report Button EventHandler
        btnReport.setOnAction((ActionEvent event) -> {
            // A report needs a selected row; otherwise an error alert is shown and nothing else
            // runs.
            CustomerOutstandingModel select = tblCustomerOutstanding.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(
                        hTrans.trans("a_title_error_report"),
                        hTrans.trans("no_row_selected")
                );

            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                // The loading bar is laid over the screen inside the StackPane. Report generation
                // runs through its task and receives the table and the current filter controls.
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    CustomerOutstandingReport report = new CustomerOutstandingReport(model, tblCustomerOutstanding, cbxSearchRecord,
                            dpkStartDate, dpkEndDate, txtArea);

                    report.reportGenrate();
                });

            }
        });

        customerAutoFill();
        areaAutoFill();

        // Kept in a variable so the start date listener and the close button can attach and detach
        // this exact instance.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
            getOverallOutStanding();
        };

        // Date Picker Start Date  EventHandler
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {

            // A new start date reloads only when an end date already exists, so picking a start
            // date alone does not query.
            if (dpkEndDate.getValue() != null) {
                refresh();
                getOverallOutStanding();

            }

            // The end picker is usable only while a start date is set. Clearing the start detaches
            // the end listener before clearing the end value, so that reset triggers no reload.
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

        // Combobox CheckBox Criteria EventHandler
        InvalidationListener cbxSearchRecordListener = observable -> {
            // The search record helper checks the new criterion first; the reload that follows
            // then reads it.
            sR.checkComboBoxVal();
            refresh();
            getOverallOutStanding();

        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Zero Balance CheckBox Listener
        InvalidationListener chkZeroBalanceListener = observable -> {
            refresh();
            getOverallOutStanding();
        };

        // Overdue Days CheckBox Lsitener
        InvalidationListener chkOverdueDaysListener = observable -> {

            // overdueDays is read on every toggle, on or off. If no setting row has a value, the
            // previous value stays, which is 0 on first use.
            try (java.sql.Connection con = dbCon.getConnection()) {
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

        // Close Button EventHandler
        btnClose.setOnAction(event -> {
            // Each reset below detaches the control's listener, sets the default and reattaches
            // it. This keeps these resets from each running a listener-driven reload; one reload
            // follows at the end.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            sR.setDefaultCriteria();
            sR.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            // The end listener is not reattached here; the start listener adds it again when a
            // start date is next picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtCustomer.clear();
            txtArea.clear();

            chkZeroBalance.selectedProperty().removeListener(chkZeroBalanceListener);
            chkZeroBalance.setSelected(false);
            chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);
            // Resetting the overdue box without its listener also leaves overdueDays at its last
            // loaded value.
            chkOverdueDays.selectedProperty().removeListener(chkOverdueDaysListener);
            chkOverdueDays.setSelected(false);
            chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);

            refresh();
            getOverallOutStanding();

        });

        // Zero Balance CheckBox
        chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);

        // Overdue Days CheckBox
        chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);

    }

    /**
     * Order matters: the rows are loaded before the totals are summed from them, then the columns
     * are bound and the listeners attached. After that the table is handed to Func's read and
     * write helpers under the key tblOutstanding.
     */
    private void load() {
        refresh();
        getOverallOutStanding();
        cellFactory();
        otherVariableActions();

        Func fn = new Func(model);
        fn.getTForRead(tblCustomerOutstanding, "tblOutstanding");
        fn.getTForWrite(tblCustomerOutstanding, "tblOutstanding");

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Sums receivable, payable and sales over every row now in the table, not just the selection.
     * The selection model's getTableView() is the table itself, so sel is the table's item list.
     * Call this after refresh(), or the footer shows the previous rows' totals.
     */
    public void getOverallOutStanding() {

        double totalSalesAmount = 0.0;
        double totalPayableAmount = 0;
        double totalReceivableAmount = 0;

        Formatter formatter = new Formatter();

        ObservableList<CustomerOutstandingModel> sel = tblCustomerOutstanding.getSelectionModel().getTableView().getItems();
        int rows = tblCustomerOutstanding.getItems().size();

        for (int j = 0; j < rows; j++) {
            // This local model shadows the field of the same name inside the loop.
            CustomerOutstandingModel model = sel.get(j);

            totalReceivableAmount += model.getReceivableAmount();
            //PayableAmount
            totalPayableAmount += model.getInvoiceAmountRem();
            //SalesAmount
            totalSalesAmount += model.getInvoiceAmountPay();
        }
        lbSalesAmount.setText(formatter.getAmtVal(totalSalesAmount).toPlainString());
        lblPayable.setText(formatter.getAmtVal(totalPayableAmount).toPlainString());
        lblReceivable.setText(formatter.getAmtVal(totalReceivableAmount).toPlainString());

    }

}
