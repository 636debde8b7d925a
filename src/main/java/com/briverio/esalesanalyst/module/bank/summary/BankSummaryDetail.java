/*
 * Builds a bank summary screen: a table with one row per bank, totalling deposits, withdrawals and
 * charges from bank statement rows, plus a footer with grand totals. Rows are filtered by a bank
 * name text field and by date criteria from SearchRecord. The constructor creates the helpers and
 * calls initUI. initUI lays out the controls, using one fixed layout on desktop or two layouts
 * that switch on orientation change elsewhere, then calls load. load wires the buttons, fills the
 * table, totals it and registers the filter listeners. Each filter change reruns refresh and then
 * getOverall, because getOverall sums whatever rows the table holds at that moment.
 */
package com.briverio.esalesanalyst.module.bank.summary;

import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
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
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Keeps every control as a field so that initUI, the listeners and the query methods all work on
 * the same instances; callers embed the pane returned by getView.
 */
public class BankSummaryDetail {

    /**
     * Final, and assigned inside the initUI call in the constructor, so initUI receives the same
     * pane that getView later returns.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because it holds an HBox in the desktop layout and the first orientation
     * layout, but a VBox in the second; the hide/show handler acts on whichever instance is
     * current.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    /**
     * Both pickers come from SearchRecord, so their values also shape the clause returned by
     * searchRecord.getDateCriteria.
     */
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtBankName;
    private JFXButton btnReport;
    private JFXButton btnHideShow;

    private TableView<BankSummaryModel> tblBankSummary;
    private TableColumn<BankSummaryModel, Integer> clmSerial;
    private TableColumn<BankSummaryModel, String> clmBankName, clmDeposit, clmWithdraw, clmCharges, clmBalance;

    private HBox hbxFooter;
    /**
     * Footer labels for the grand totals; they start at "0" and are written only by getOverall.
     */
    private Label lblDepositAmount, lblWitdrawAmount, lblChargesAmount, lblBalanceAmount;

    private int overdueDays;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Every helper receives the same model. initUI runs last and ends in load, so the table has
     * already been queried once when the constructor returns.
     */
    public BankSummaryDetail(Model model) {

        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        // The assignment inside the argument sets the final field before initUI runs.
        initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        // Main View
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        // Heading
        Label lblHeader = new Label(hTrans.trans("bank_summary"));

        // Report+Hide/Show Button
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnReport = new JFXButton(hTrans.trans("report"));
        // The handler in load swaps this caret character with its opposite each time the content
        // row is hidden or shown.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnReport, btnHideShow);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        // Close
        btnClose = new JFXButton("X");

        // Search Record
        cbxSearchRecord = searchRecord.getComboBoxCriteria();

        // DatePickers
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        // Bank Name TextField
        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("bank_name"));
        txtBankName.setId("name");

        // TableView
        tblBankSummary = new TableView<>();
        tblBankSummary.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblBankSummary.setMinHeight(170);
        tblBankSummary.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblBankSummary, Priority.ALWAYS);

        // Columns
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmBankName = new TableColumn<>(hTrans.trans("bank_name"));
        clmDeposit = new TableColumn<>(hTrans.trans("deposit"));
        clmWithdraw = new TableColumn<>(hTrans.trans("withdraw"));
        clmCharges = new TableColumn<>(hTrans.trans("invoice_charges"));
        clmBalance = new TableColumn<>(hTrans.trans("balance"));

        // Session Backup Table Columns Width/Index
        new TableSettingsManager(model).initialize(
                tblBankSummary,
                // Required: Unique Identifier For This Table
                "tblBankSummary",
                // Required: All Table Columns
                Arrays.asList(clmSerial, clmBankName, clmDeposit, clmWithdraw, clmCharges, clmBalance),
                Arrays.asList(clmBankName)
        );

        // Footer
        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        Label lblDeposit = new Label(hTrans.trans("deposit_amount"));
        lblDeposit.setMinWidth(Region.USE_PREF_SIZE);
        lblDeposit.setAlignment(Pos.CENTER);
        lblDepositAmount = new Label("0");
        lblDepositAmount.setAlignment(Pos.CENTER);
        lblDepositAmount.setMinWidth(Region.USE_PREF_SIZE);
        Separator sep = new Separator(Orientation.VERTICAL);

        Label lblWithdraw = new Label(hTrans.trans("withdraw_c"));
        lblWithdraw.setMinWidth(Region.USE_PREF_SIZE);
        lblWithdraw.setAlignment(Pos.CENTER);
        lblWitdrawAmount = new Label("0");
        lblWitdrawAmount.setAlignment(Pos.CENTER);
        lblWitdrawAmount.setMinWidth(Region.USE_PREF_SIZE);
        Separator separator = new Separator(Orientation.VERTICAL);

        Label lblCharges = new Label(hTrans.trans("charges_c"));
        lblCharges.setMinWidth(Region.USE_PREF_SIZE);
        lblCharges.setAlignment(Pos.CENTER);
        lblChargesAmount = new Label("0");
        lblChargesAmount.setAlignment(Pos.CENTER);
        lblChargesAmount.setMinWidth(Region.USE_PREF_SIZE);
        Separator separatorBalance = new Separator(Orientation.VERTICAL);

        Label lblBalance = new Label(hTrans.trans("c_balance"));
        lblBalance.setMinWidth(Region.USE_PREF_SIZE);
        lblBalance.setAlignment(Pos.CENTER);
        lblBalanceAmount = new Label("0");
        lblBalanceAmount.setAlignment(Pos.CENTER);
        lblBalanceAmount.setMinWidth(Region.USE_PREF_SIZE);

        // On desktop the layout is built once. On other platforms the helper receives two
        // runnables that rebuild the screen, one with a single row of filters and inline footer
        // labels, and one with stacked filter rows and stacked footer captions.
        if (Setting.DESKTOP_RUN()) {

            btnHideShow.setVisible(false);
            // Binding managed to visible takes the hidden button out of the layout, so it leaves
            // no gap in the header.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtBankName);

            lblDeposit.getStyleClass().add("size_22");
            lblDepositAmount.getStyleClass().add("size_22");
            lblWithdraw.getStyleClass().add("size_22");
            lblWitdrawAmount.getStyleClass().add("size_22");
            lblCharges.getStyleClass().add("size_22");
            lblChargesAmount.getStyleClass().add("size_22");
            lblBalance.getStyleClass().add("size_22");
            lblBalanceAmount.getStyleClass().add("size_22");
            hbxFooter.getChildren().addAll(lblDeposit, lblDepositAmount, sep, lblWithdraw, lblWitdrawAmount, separator, lblCharges, lblChargesAmount, separatorBalance, lblBalance, lblBalanceAmount);

            // Adding All Components
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblBankSummary, hbxFooter);

        } else {
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // Each rebuild empties both containers first, because adding a node a
                        // second time to the same child list makes JavaFX throw for duplicate
                        // children.
                        vbxMain.getChildren().clear();
                        hbxFooter.getChildren().clear();

                        // A new pane is created and stored in hbxContent on each rebuild, so the
                        // hide/show button then toggles the pane that is actually on screen.
                        hbxContent = new HBox();
                        hbxContent.getStyleClass().add("hbx-content");
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtBankName, Priority.ALWAYS);
                        hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtBankName);

                        lblDeposit.getStyleClass().add("size_22");
                        lblDepositAmount.getStyleClass().add("size_22");
                        lblWithdraw.getStyleClass().add("size_22");
                        lblWitdrawAmount.getStyleClass().add("size_22");
                        lblCharges.getStyleClass().add("size_22");
                        lblChargesAmount.getStyleClass().add("size_22");
                        lblBalance.getStyleClass().add("size_22");
                        lblBalanceAmount.getStyleClass().add("size_22");
                        hbxFooter.getChildren().addAll(lblDeposit, lblDepositAmount, sep, lblWithdraw, lblWitdrawAmount, separator, lblCharges, lblChargesAmount, separatorBalance, lblBalance, lblBalanceAmount);

                        // Adding All Components
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblBankSummary, hbxFooter);
                    },
                    () -> {
                        // Clearing the style classes removes any size_22 left by the other layout
                        // before size_21 is added, so the two sizes never stack on one label.
                        vbxMain.getChildren().clear();
                        hbxFooter.getChildren().clear();
                        lblDeposit.getStyleClass().clear();
                        lblDepositAmount.getStyleClass().clear();
                        lblWithdraw.getStyleClass().clear();
                        lblWitdrawAmount.getStyleClass().clear();
                        lblCharges.getStyleClass().clear();
                        lblChargesAmount.getStyleClass().clear();
                        lblBalance.getStyleClass().clear();
                        lblBalanceAmount.getStyleClass().clear();

                        lblDeposit.getStyleClass().add("size_21");
                        lblDepositAmount.getStyleClass().add("size_21");
                        lblWithdraw.getStyleClass().add("size_21");
                        lblWitdrawAmount.getStyleClass().add("size_21");
                        lblCharges.getStyleClass().add("size_21");
                        lblChargesAmount.getStyleClass().add("size_21");
                        lblBalance.getStyleClass().add("size_21");
                        lblBalanceAmount.getStyleClass().add("size_21");

                        // Each caption is stacked over its amount in its own VBox, so the footer
                        // shows four columns divided by the same three separators.
                        VBox vbxDeposit = new VBox();
                        vbxDeposit.setAlignment(Pos.CENTER);
                        vbxDeposit.getChildren().addAll(lblDeposit, lblDepositAmount);
                        VBox vbxWithdraw = new VBox();
                        vbxWithdraw.setAlignment(Pos.CENTER);
                        vbxWithdraw.getChildren().addAll(lblWithdraw, lblWitdrawAmount);
                        VBox vbxCharges = new VBox();
                        vbxCharges.setAlignment(Pos.CENTER);
                        vbxCharges.getChildren().addAll(lblCharges, lblChargesAmount);
                        VBox vbxBalance = new VBox();
                        vbxBalance.setAlignment(Pos.CENTER);
                        vbxBalance.getChildren().addAll(lblBalance, lblBalanceAmount);

                        // In this layout the filters sit in three rows: the search choice and
                        // close button, then the two dates, then the bank name.
                        hbxContent = new VBox();
                        hbxContent.getStyleClass().add("hbx-content");

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        HBox hbxBankName = new HBox();
                        hbxBankName.getStyleClass().addAll("field-spacing", "center-field");
                        hbxBankName.getChildren().addAll(txtBankName);

                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtBankName, Priority.ALWAYS);
                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxBankName);

                        hbxFooter.getChildren().addAll(vbxDeposit, sep, vbxWithdraw, separator, vbxCharges, separatorBalance, vbxBalance);

                        // Adding All Components
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblBankSummary, hbxFooter);

                        // Date picker row takes no space while the start date is hidden
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    }
            );
        }

        // The permission call and load below expect the layout to be attached to the root pane
        // already.
        view.getChildren().addAll(vbxMain);

        // Receives the content pane, footer, table and report button as they stand at this point,
        // together with the fixed arguments passed here.
        hView.getUserPermissions(view, hbxContent, hbxFooter, tblBankSummary, null, null, null, btnReport, null, 20);

        // Runs last so that the table and footer labels exist before the first query writes to
        // them.
        load();
    }

    public StackPane getView() {
        return this.view;
    }

    /**
     * Remembers the selected index (-1 when nothing is selected), replaces the items with a fresh
     * query result and restores the selection by position. If a filter removes the bank that was
     * at row 0, index 1 now points to a different bank.
     */
    public void refresh() {
        Func fn = new Func(model);
        int tableRow = tblBankSummary.getSelectionModel().getSelectedIndex();
        ObservableList<BankSummaryModel> list = getBankList();
        tblBankSummary.setItems(list);
        fn.selectTableRow(tblBankSummary, tableRow);
    }

    /**
     * The serial column is numbered by LineNumbersCellFactory rather than filled from a model
     * property. The other columns read BankSummaryModel properties by the string names given here,
     * so renaming a property needs the string changed too. The amount columns then get their
     * display format from TableValueFormatter.
     */
    public void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmDeposit.setCellValueFactory(new PropertyValueFactory<>("deposit"));
        formatter.getClmReturnValueAmount(clmDeposit);
        clmWithdraw.setCellValueFactory(new PropertyValueFactory<>("withdraw"));
        formatter.getClmReturnValueAmount(clmWithdraw);
        clmCharges.setCellValueFactory(new PropertyValueFactory<>("charges"));
        formatter.getClmReturnValueAmount(clmCharges);
        clmBalance.setCellValueFactory(new PropertyValueFactory<>("balance"));
        formatter.getClmReturnValueAmount(clmBalance);
    }

    /**
     * Runs one grouped query and builds a model per bank. On SQLException the error is logged and
     * the rows read so far, possibly none, are returned, so the table shows a partial or empty
     * list instead of failing.
     */
    private ObservableList<BankSummaryModel> getBankList() {
        ObservableList<BankSummaryModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            //QUERY
            String qry = "SELECT b.bank_name, SUM(payment_in) AS deposit, "
                    + "SUM(CASE WHEN bs.description NOT LIKE 'Charges/ Tax/ Zakat (%' THEN payment_out ELSE 0 END) AS withdraw , "
                    + "SUM(CASE WHEN bs.description LIKE 'Charges/ Tax/ Zakat (%' THEN payment_out ELSE 0 END) AS charges "
                    + "FROM tbl_bank_statement AS bs "
                    + "LEFT JOIN tbl_bank AS b ON b.id = bs.bank_name "
                    + "WHERE b.bank_name LIKE " + sql.getLString(txtBankName);
            //ADDING DATE CRITERIA
            qry += searchRecord.getDateCriteria("bs.date");

            // Groups on both the unqualified bank_name and b.bank_name, and the result is ordered
            // by bank_name.
            qry += " GROUP BY bank_name, b.bank_name ORDER BY bank_name";
            ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
            while (rs1.next()) {
                String bankName = rs1.getString("bank_name");
                double deposit = rs1.getDouble("deposit");
                double withdraw = rs1.getDouble("withdraw");
                double charges = rs1.getDouble("charges");
                // getDouble returns 0 for a NULL sum. Example: deposit 5000, withdraw 1200 and
                // charges 50 give 5000 - 1250 = 3750.
                double balance = deposit - (withdraw + charges);
                BankSummaryModel bankSummaryModel = new BankSummaryModel(bankName, deposit, withdraw, charges, balance);
                list.add(bankSummaryModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private Pair<Integer, Double> getInvoiceData(String customerId) {
        int totalInvoice = 0;
        double totalAmount = 0.0;
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(
                    "SELECT COUNT(tbl_invoice.customer) as total " +
                    "	FROM tbl_invoice " +
                    "	WHERE tbl_invoice.customer = ?")) {
            ps.setString(1, customerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                totalInvoice = rs.getInt("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(
                    "SELECT SUM(payable) as totalAmount " +
                    "	FROM tbl_invoice " +
                    "	WHERE tbl_invoice.customer = ?")) {
            ps.setString(1, customerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                totalAmount = rs.getDouble("totalAmount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(totalInvoice, totalAmount);
    }

    /**
     * Loads every bank name in tbl_bank as suggestions for the bank name field, and hands
     * setAutoList a runnable that re-queries the table and recomputes the totals.
     */
    private void bankNameAutoList() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            // Fill Auto List Array
            while (rs.next()) {
                String data = rs.getString("bank_name");
                list.add(data);
            }
            sql.setAutoList(txtBankName, list, null, () -> {
                refresh();
                getOverall();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Registers the listeners and handlers that drive the screen, and is called once from load.
     * Calling it again would add a second set, and each change would then refresh twice.
     */
    public void otherVariableActions() {

        btnReport.setOnAction(event -> {
            BankSummaryModel select = tblBankSummary.getSelectionModel().getSelectedItem();
            // Without a selected row the report is not built; only an error alert is shown.
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                // The loading bar is placed over the view, and the report receives the table and
                // the filter controls so it uses the same criteria the screen shows.
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    BankSummaryReport report = new BankSummaryReport(model, tblBankSummary, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });

        bankNameAutoList();
        // DatePickers
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
            getOverall();
        };
        // Re-queries only when an end date already exists. A non-null start date enables the end
        // picker and attaches the end listener. Clearing the start date detaches that listener
        // before it clears and disables the end picker, so setValue(null) does not run a second
        // refresh.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
                getOverall();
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

        // ComboBox
        InvalidationListener cbxSearchRecordListener = observable -> {
            // SearchRecord reacts to the new choice before any query runs. A choice other than the
            // translated "custom" item refreshes at once, while "custom" waits for the date
            // pickers.
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
                getOverall();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Close Button
        btnClose.setOnAction(event -> {

            // Default Search Criteria
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            // Start Date
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker is hidden unless the default choice is the custom item. In the
            // second orientation layout this also collapses the date row, through the managed
            // binding.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // End Date
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtBankName.clear();
            refresh();
            getOverall();
        });
    }

    private void load() {

        // The binding is made on each click because hbxContent may be a new pane after an
        // orientation rebuild. Once bound, hiding the pane also frees its space in vbxMain.
        btnHideShow.setOnAction(event -> {
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // refresh must come before getOverall, because the totals are read from the table's
        // current items.
        refresh();
        getOverall();
        cellFactory();
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Sums every row in the table's item list, not only the selected rows, because
     * getTableView().getItems() returns the whole list. Example: two banks with balances 3750 and
     * -200 give a footer balance of 3550. An empty table totals 0 in each sum.
     */
    public void getOverall() {
        double totalDeposit = 0;
        double totalWithdraw = 0;
        double totalCharges = 0;
        double totalBalance = 0;
        Formatter formatter = new Formatter();
        ObservableList<BankSummaryModel> sel = tblBankSummary.getSelectionModel().getTableView().getItems();
        int rows = tblBankSummary.getItems().size();
        for (int j = 0; j < rows; j++) {
            BankSummaryModel model = sel.get(j);
            totalDeposit += model.getDeposit();
            totalWithdraw += model.getWithdraw();
            totalCharges += model.getCharges();
            totalBalance += model.getBalance();
        }
        // Each total goes through Formatter.getValWithoutDecimal, and toPlainString writes it
        // without exponent notation.
        lblDepositAmount.setText(formatter.getValWithoutDecimal(totalDeposit).toPlainString());
        lblWitdrawAmount.setText(formatter.getValWithoutDecimal(totalWithdraw).toPlainString());
        lblChargesAmount.setText(formatter.getValWithoutDecimal(totalCharges).toPlainString());
        lblBalanceAmount.setText(formatter.getValWithoutDecimal(totalBalance).toPlainString());
    }
}
