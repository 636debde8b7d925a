/*
 * Runs a bank statement screen with two tables. The left table lists the banks that have statement
 * rows, filtered by the bank-name text and the date criteria. Selecting a bank loads its statement
 * rows into the ledger table, and the footer shows opening, deposit, withdraw and closing amounts.
 * Control runs from the constructor to initUI, which builds the layout and calls load; load
 * installs the cell factories and listeners, and otherVariableActions ends with refreshBank, which
 * fills both tables. The shared state is the bank selected in tblBankLedger1 and the SearchRecord
 * criteria, which every query and total reads when it runs.
 */
package com.briverio.esalesanalyst.module.bank.statement;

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
import com.briverio.esalesanalyst.module.bank.statement.insert.BankLedgerInsert;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallDetail;
import com.briverio.esalesanalyst.module.purchase.detail.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_item_return.overall.PurchaseItemReturnOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_return.overall.PurchaseReturnOverAllDetail;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import static javafx.scene.layout.Region.USE_PREF_SIZE;

/**
 * Screen object whose StackPane root holds the main form, a hidden back overlay, and any child
 * screens (insert, document details, loading bar) pushed on top of it; the bank table's selection
 * and the SearchRecord criteria decide every query it runs.
 */
public class BankLedgerDetail{
    /**
     * Root stack; child screens are added to its children so they sit above vbxMain and the
     * overlay pane.
     */
    private final StackPane view;
    //Left
    private VBox vbxMain;
    /**
     * Typed as Pane because the desktop and horizontal mobile layouts assign an HBox while the
     * stacked mobile layout assigns a VBox; it is reassigned on each mobile orientation rebuild,
     * so handlers must read the field when they run.
     */
    private Pane hbxContent;
    private JFXComboBox<String> cbxSearchRecord;
    /**
     * Both pickers come from SearchRecord; the end picker is enabled only while a start date is
     * set, as managed by the start-date listener.
     */
    private JFXDatePicker dpkStartDate, dpkEndDate;
    /**
     * Its text feeds the LIKE filter in getBankList and receives the bank-name auto-complete list
     * from bankAutoFill.
     */
    private JFXTextField txtBank;
    //Right
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnClose, btnRefresh, btnHideShow, btnReport, btnEdit;
    /**
     * Public, unlike the other buttons, so code outside this class can reach the Add button.
     */
    public JFXButton btnAdd;
    /**
     * Statement rows of the bank selected in tblBankLedger1; the footer deposit and withdraw
     * totals are summed from its current items.
     */
    private TableView<BankLedgerModel> tblBankLedger;
    private TableColumn<BankLedgerModel, Integer> clmSerial;
    private TableColumn<BankLedgerModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<BankLedgerModel, String> clmDescription, clmSlipNo;
    private TableColumn<BankLedgerModel, Double> clmPaymentIn, clmPaymentOut;

    /**
     * Bank list; its selected row supplies the bank id used by the ledger query, the opening
     * balance query and the report.
     */
    private TableView<BankLedgerModel> tblBankLedger1;
    /**
     * Despite its name this column shows row numbers, because cellFactory gives it a
     * LineNumbersCellFactory and no value factory.
     */
    private TableColumn<BankLedgerModel, Integer> clmBankId;
    private TableColumn<BankLedgerModel, String> clmBankName, clmAddress;

    private Pane hbxContentTable;
    private HBox hbxFooter;
    /**
     * Value labels written by bankCashQuery, getBankCashDetail and getOverallBankCash; the opening
     * label is also handed to the report.
     */
    private Label lblOpeningCashVal, lblDepositAmount, lblWithdrawVal, lblClosingCashVal;
    /**
     * Back overlay made visible whenever a child screen opens and handed to that screen through
     * its pane field.
     */
    private Pane pane;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are built before initUI because initUI, and the load call at its end, use
     * hTrans, searchRecord, hView, alerts and dbCon at once, so constructing the screen already
     * queries the database.
     */
    public BankLedgerDetail(Model model){
        this.model = model;

        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        // Assigning view inline sets the final field and hands the same StackPane to initUI in one
        // step.
        initUI(view = new StackPane());
    }

    /**
     * Creates every control first, then arranges them for the running platform, applies user
     * permissions, and calls load last, because load's listeners and queries need all controls to
     * exist.
     */
    private void initUI(StackPane view){
        //MAIN
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        //RIGHT
        lblHeader = new Label(hTrans.trans("bank_statement"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        // Lets the button group take the header's spare width.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        //  RIGHT-BUTTONS
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The up arrow marks the search row as shown; the handler in load flips it to a down arrow
        // when the row is hidden.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnReport, btnRefresh, btnHideShow);
        //  LEFT-SEARCH
        btnClose = new JFXButton("X");
        // The combo box and date pickers are shared SearchRecord controls, so getDateCriteria
        // builds its SQL condition from whatever they hold at query time.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtBank = new JFXTextField();
        txtBank.setPromptText(hTrans.trans("bank_name"));
        txtBank.setId("bankName");

        tblBankLedger1 = new TableView<>();
        tblBankLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));
        // Minimum height keeps a few bank rows visible when the ledger table grows.
        tblBankLedger1.setMinHeight(190);
        tblBankLedger1.setPrefWidth(1500);
        tblBankLedger1.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblBankLedger1, Priority.ALWAYS);

        clmBankId = new TableColumn<>(hTrans.trans("serial"));
        clmBankName = new TableColumn<>(hTrans.trans("bank_name"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        new TableSettingsManager(model).initialize(
                tblBankLedger1,
                "tblBankLedger1",
                Arrays.asList(clmBankId, clmBankName, clmAddress),
                Arrays.asList(clmBankName, clmAddress)
        );

        // Ledger table, given the same width and growth settings as the bank table so the two
        // share the content row.
        tblBankLedger = new TableView<>();
        tblBankLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblBankLedger.setPrefWidth(1500);
        tblBankLedger.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblBankLedger, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmSlipNo = new TableColumn<>(hTrans.trans("slip_no"));
        clmPaymentIn = new TableColumn<>(hTrans.trans("deposit"));
        clmPaymentOut = new TableColumn<>(hTrans.trans("withdraw"));
        new TableSettingsManager(model).initialize(
                tblBankLedger,
                "tblBankLedger",
                Arrays.asList(clmSerial, clmDate, clmDescription, clmSlipNo, clmPaymentIn, clmPaymentOut),
                Arrays.asList(clmDescription)
        );

        // Footer pairs a caption label with a value label for each of the four amounts.
        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");

        Label lblOpeningCash = new Label(hTrans.trans("opening_cash_c")), lblDepositDetails = new Label(hTrans.trans("deposit_amount")),
                lblWithdrawDetails = new Label(hTrans.trans("withdraw_c")), lblClosingCash = new Label(hTrans.trans("closing_cash_c"));
        //1st Footer-3rd Column
        lblOpeningCash.setMinWidth(USE_PREF_SIZE); lblOpeningCash.getStyleClass().add("size_22");
        lblOpeningCashVal = new Label(); lblOpeningCashVal.setMinWidth(USE_PREF_SIZE); lblOpeningCashVal.getStyleClass().add("size_22");
        //2nd Footer-3rd Column
        lblDepositDetails.setMinWidth(USE_PREF_SIZE); lblDepositDetails.getStyleClass().add("size_22");
        lblDepositAmount = new Label(); lblDepositAmount.setMinWidth(USE_PREF_SIZE); lblDepositAmount.getStyleClass().add("size_22");
        //3rd Footer-3rd Column
        lblWithdrawDetails.setMinWidth(USE_PREF_SIZE); lblWithdrawDetails.getStyleClass().add("size_22");
        lblWithdrawVal = new Label(); lblWithdrawVal.setMinWidth(USE_PREF_SIZE); lblWithdrawVal.getStyleClass().add("size_22");
        //4th Footer-3rd Column
        lblClosingCash.setMinWidth(USE_PREF_SIZE); lblClosingCash.getStyleClass().add("size_22");
        lblClosingCashVal = new Label(); lblClosingCashVal.setMinWidth(USE_PREF_SIZE); lblClosingCashVal.getStyleClass().add("size_22");

        // The order is caption then value for opening, deposit, withdraw and closing, which the
        // labels' layout depends on.
        hbxFooter.getChildren().addAll(lblOpeningCash, lblOpeningCashVal, lblDepositDetails,lblDepositAmount, lblWithdrawDetails, lblWithdrawVal, lblClosingCash, lblClosingCashVal);

        // On desktop the layout is built once and the hide/show button is removed, so the search
        // row stays visible.
        if(Setting.DESKTOP_RUN()) {
            //region DESKTOP_RUN
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button take no space in the header.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            //  header
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            // ======={Search Content starts here}===
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtBank);

            // ======={Table Content starts here}===
            hbxContentTable = new HBox();
            hbxContentTable.getStyleClass().add("sub-content");
            VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
            hbxContentTable.getChildren().addAll(tblBankLedger1, tblBankLedger);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);
            //endregion
        }else{
            //region-----MOBILE_RUN-----
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Clearing first is needed because the same nodes are re-added on every rebuild,
                // and JavaFX rejects duplicate children in one list.
                vbxMain.getChildren().clear();
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                //  header
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                // ======={Search Content starts here}===
                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtBank);

                // ======={Table Content starts here}===
                hbxContentTable = new HBox();
                hbxContentTable.getStyleClass().add("sub-content");
                VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                hbxContentTable.getChildren().addAll(tblBankLedger1, tblBankLedger);

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);
            },() -> {
                // Stacked variant: the header becomes a VBox and the search controls are split
                // into rows.
                vbxMain.getChildren().clear();
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                //  header
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                // ======={Search Content starts here}===
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing","center-field");
                // Lets the combo box fill the row beside the close button.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing","center-field");
                // Both pickers grow, sharing the date row's width equally.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtBank);

                // ======={Table Content starts here}===
                hbxContentTable = new VBox();
                hbxContentTable.getStyleClass().add("sub-content");
                VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                hbxContentTable.getChildren().addAll(tblBankLedger1, tblBankLedger);

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);

                // The date row collapses when the start picker is hidden, for example after
                // btnClose hides it for a non-custom criterion.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });

            // Android uses the shorter opening and closing captions.
            if(Setting.ANDROID_RUN()) {
                lblOpeningCash.setText(hTrans.trans("opening_c"));
                lblClosingCash.setText(hTrans.trans("closing_c"));
            }
            //endregion
        }
        // The overlay starts hidden and sits above vbxMain in the stack, so showing it covers the
        // form behind a child screen.
        pane = new Pane(); pane.getStyleClass().add("back-pane"); pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        // Both permission calls pass the Add, Edit, Report and Refresh buttons and the value 20,
        // but differ in which content, footer and table nodes they pass.
        hView.getUserPermissions(view, hbxContent, tblBankLedger, btnAdd, btnEdit, null, btnReport, btnRefresh, 20);
        hView.getUserPermissions(view, hbxContentTable, hbxFooter, tblBankLedger1, btnAdd, btnEdit, null, btnReport, btnRefresh, 20);

        // Runs last, after every control and container field has been assigned.
        load();
    }

    public StackPane getView(){
        return view;
    }

    /**
     * Loads the distinct names of banks that have statement rows into txtBank's auto-complete
     * list; the callback passed to setAutoList reloads the bank table and recomputes the footer.
     */
    private void bankAutoFill(){
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()){
            ArrayList<String> list = new ArrayList<>();

            // In tbl_bank_statement the bank_name column holds the bank id, as the join on b.id
            // shows; the inner join keeps only banks with at least one statement row, and DISTINCT
            // removes the repeats that the join creates.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT (b.bank_name) AS bank_name FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name");
            while(rs.next()){
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBank, list, null, () -> {
                refreshBank();
                bankCashQuery();
            });
        } catch (SQLException ex) {
            // On failure the error is only logged and no auto-complete list is set.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the ledger rows and reselects by index, not by item: if the reloaded list differs, a
     * different row can end up selected.
     */
    private void refreshLedger(){
        Func fn = new Func(model);
        int tableRow =tblBankLedger.getSelectionModel().getSelectedIndex();
        ObservableList<BankLedgerModel> list = getLedgerList();
        tblBankLedger.setItems(list);
        fn.selectTableRow(tblBankLedger,tableRow);
    }

    /**
     * Builds the statement rows for the bank selected in tblBankLedger1, limited by the current
     * date criteria.
     */
    private ObservableList<BankLedgerModel> getLedgerList(){
        ObservableList<BankLedgerModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        ObservableList<BankLedgerModel> selected = tblBankLedger1.getSelectionModel().getSelectedItems();

        // With no bank selected the id stays 0 and the query filters on that value; with several
        // selected, the loop keeps the last one's id.
        int bank_Id = 0;
        // The loop variable shadows the model field inside this loop only.
        for (BankLedgerModel model : selected){ bank_Id = model.getBankId();}

        // The date condition comes from SearchRecord for the date column, and ORDER BY id lists
        // rows in id order, not date order.
        String query = "SELECT id, date, ids, description, slip, payment_in, payment_out FROM tbl_bank_statement "
                + "WHERE bank_name = '" + bank_Id + "'" + searchRecord.getDateCriteria("date") + " ORDER BY id";
        try(Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                // The SQL helper turns the date column into a LocalDate.
                LocalDate date = sql.getDateFormat(rs, "date");
                // ids holds a prefixed source reference, such as IB, PB or BS followed by a
                // number; the double-click handler strips the prefix to find the linked document.
                String ids = rs.getString("ids");
                String description = rs.getString("description");
                String slip_No = rs.getString("slip");
                double payment_In = rs.getDouble("payment_in");
                double payment_Out = rs.getDouble("payment_out");

                // The seven-argument constructor builds a statement row; bank rows use the
                // three-argument form in getBankList.
                BankLedgerModel bankLedgerModel = new BankLedgerModel(id, date, ids, description, slip_No, payment_In, payment_Out);
                list.add(bankLedgerModel);
            }
        } catch (SQLException ex) {
            // A failed query is logged, and the rows read before the failure are still returned.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Reloads the bank list, reselects the previous index, then reloads the ledger for whatever
     * bank is now selected.
     */
    private void refreshBank(){
        Func fn = new Func(model);
        int tableRow =tblBankLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<BankLedgerModel> list = getBankList();
        tblBankLedger1.setItems(list);
        fn.selectTableRow(tblBankLedger1,tableRow);

        // If reselection changed the selected bank, the selection listener in otherVariableActions
        // has already reloaded the ledger and totals, so the ledger may be queried twice here.
        refreshLedger();
    }

    /**
     * Builds the list of banks that have statement rows matching the name filter and the date
     * criteria.
     */
    private ObservableList<BankLedgerModel> getBankList(){
        ObservableList<BankLedgerModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        // The date criteria apply to bs.date, so a bank appears only when it has statement rows in
        // the chosen period; DISTINCT on the id collapses the one row per statement that the join
        // yields.
        String query = "SELECT DISTINCT(b.id) AS bank_id, b.bank_name, b.address FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name "
                + "WHERE b.bank_name LIKE " + sql.getLString(txtBank) + " " + searchRecord.getDateCriteria("bs.date") + "ORDER BY b.id";
        try(Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("bank_id");
                String bank_Name = rs.getString("bank_name");
                String address = rs.getString("address");
                // Bank rows use the three-argument constructor, so getBankId returns this id when
                // the ledger and cash queries read the selection.
                BankLedgerModel bankLedgerModel = new BankLedgerModel(id, bank_Name, address);
                list.add(bankLedgerModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Wires column values to BankLedgerModel by property name; the strings must match that model's
     * property or getter names, or the cells stay empty.
     */
    private void cellFactory(){
        //region tblBankLedger Cell Value Factories
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column numbers rows by position and reads no model property.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // TableValueFormatter installs the date display for this column.
        formatter.getClmReturnValueDate(clmDate);
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmSlipNo.setCellValueFactory(new PropertyValueFactory<>("slipNo"));
        clmPaymentIn.setCellValueFactory(new PropertyValueFactory<>("paymentIn"));
        // Both amount columns get the same amount formatting from TableValueFormatter.
        formatter.getClmReturnValueAmount(clmPaymentIn);
        clmPaymentOut.setCellValueFactory(new PropertyValueFactory<>("paymentOut"));
        formatter.getClmReturnValueAmount(clmPaymentOut);
        //endregion

        //clmBank
        clmBankId.setCellFactory(new LineNumbersCellFactory<>());
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("address"));
    }

    /**
     * Installs the hide/show toggle, fills the footer once, sets up cell factories, then installs
     * all listeners; the bank table is first filled at the end of otherVariableActions.
     */
    private void load(){
        btnHideShow.setOnAction(event -> {
            // Bound on each click because mobile orientation rebuilds replace hbxContent; binding
            // managed to visible lets the hidden row free its space.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if(hbxContent.isVisible()) {
                hbxContent.setVisible(false); btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true); btnHideShow.setText("˄");
            }
        });
        // Runs before any bank is loaded, so these first totals use no selected bank; they are
        // recomputed when the bank table gets a selection.
        bankCashQuery();

        cellFactory();
        otherVariableActions();

        // Every shortcut argument is null.
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Registers all control listeners and button handlers, then does the first refreshBank so the
     * reselection can trigger the bank-selection listener installed here.
     */
    private void otherVariableActions(){
        bankAutoFill();

        // Attached to the end picker only while a start date is set; any change reloads the banks
        // and recomputes the opening balance from rows dated before the start date.
        InvalidationListener dpkEndDateListener = observable -> {
            refreshBank();

            if(dpkStartDate.getValue() != null) {
                // For example, with deposits of 1000 and withdrawals of 400 dated before the start
                // date, the opening balance is 600.
                getBankCashDetail("AND date < '" + dpkStartDate.getValue() + "'");
            }
        };

        // A start-date change refreshes only when an end date already exists; a set start date
        // enables the end picker and attaches its listener, and a cleared one detaches the
        // listener, clears the end date and disables the picker.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if(dpkEndDate.getValue() != null){
                refreshBank();

                if(dpkStartDate.getValue() != null) {
                    getBankCashDetail("AND date < '" + dpkStartDate.getValue() + "'");
                }
            }
            if(newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                // The listener is removed before the value is cleared, so clearing the end date
                // does not trigger a refresh.
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // For every criterion other than custom the tables and totals reload at once; for custom
        // the date listeners do it once dates are picked.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refreshBank();
                bankCashQuery();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets all criteria with the listeners detached so each step does not refresh, then
        // reloads everything once at the end.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            // The combo listener is reattached right after the reset, so later user changes
            // refresh again.
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only when the default criterion is custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom")))
                dpkStartDate.setVisible(false);

            // The end-date listener is not reattached here; the start-date listener attaches it
            // again once a start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtBank.clear();
            refreshBank();
            bankCashQuery();
        });

        // Shows the overlay and stacks a new insert screen on the root; root and pane are passed
        // to it, and the refresh button is stored in the shared model.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            BankLedgerInsert bankLedger = new BankLedgerInsert(model);
            view.getChildren().add(bankLedger.getView());

            bankLedger.root = view;
            bankLedger.pane = pane;

            bankLedger.cbxTransaction.requestFocus();
            bankLedger.hbxRight.setVisible(true);

            // A transparent background keeps the overlay visible behind the insert screen.
            bankLedger.view.setStyle("-fx-background-color:transparent");

            model.setBtnRefresh(btnRefresh);
        });

        // Opens the insert screen in edit mode for the selected ledger row, or shows an error when
        // nothing is selected.
        btnEdit.setOnAction(event -> {
            ObservableList<BankLedgerModel> selected = tblBankLedger.getSelectionModel().getSelectedItems();
            if(selected.isEmpty()){
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            }else{
                pane.setVisible(true);
                BankLedgerInsert bankLedgerInsert = new BankLedgerInsert(model);
                view.getChildren().add(bankLedgerInsert.getView());

                bankLedgerInsert.view.setStyle("-fx-background-color:transparent");

                bankLedgerInsert.root = view;
                bankLedgerInsert.pane = pane;
                bankLedgerInsert.lblHeader.setText(hTrans.trans("mc_edit_bank_ledger_cm"));

                // With several rows selected, the last one's id and date remain on the insert
                // screen.
                for(BankLedgerModel model: selected){
                    bankLedgerInsert.bankLedgerId = model.getId();
                    bankLedgerInsert.IsEdit = true;
                    bankLedgerInsert.dpkDate.setValue(model.getDate());
                }

                bankLedgerInsert.hbxRight.setVisible(true);
                model.setBtnRefresh(btnRefresh);
            }
        });

        // The report is for the selected bank, not the selected ledger row, and is generated
        // through the LoadingBar task from the current tables, criteria and opening label.
        btnReport.setOnAction(event -> {
            BankLedgerModel model = tblBankLedger1.getSelectionModel().getSelectedItem();
            if(model==null){
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            }else{
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {
                    BankLedgerReports reports = new BankLedgerReports(this.model, tblBankLedger, tblBankLedger1, cbxSearchRecord, dpkStartDate, dpkEndDate, lblOpeningCashVal);
                    reports.reportGenerate();
                });
            }
        });

        // Reloads only the ledger and footer; the bank list is reloaded by refreshBank, not here.
        btnRefresh.setOnAction(event -> {
            refreshLedger();
            bankCashQuery();
        });

        // The ledger must reload before bankCashQuery, because the deposit and withdraw totals are
        // summed from the ledger table's current items.
        tblBankLedger1.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            refreshLedger();
            bankCashQuery();
        });

        // A double-click opens the source document of each selected row, chosen by a marker in its
        // description; the ids value with its prefix removed gives the record id, so IB42 becomes
        // 42.
        tblBankLedger.setOnMouseClicked(event -> {
            if(event.getClickCount() == 2) {
                ObservableList<BankLedgerModel> list = tblBankLedger.getSelectionModel().getSelectedItems();
                for(BankLedgerModel model : list) {

                    // The markers do not overlap, since Invoice Return # and the other return
                    // markers do not contain Invoice # or Purchase #, so the order of these checks
                    // does not change which branch runs.
                    if (model.getDescription().contains("Invoice #")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.id, c.name FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE i.id = "
                                    + model.getIds().replaceAll("IB", ""));

                            // The detail screen opens only when the record exists; its fields are
                            // set and getAmountDetails runs before its view is added on top.
                            if (rs.next()) {
                                pane.setVisible(true);
                                InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;

                                invoice.customerName = rs.getString("name");
                                invoice.orderId = rs.getInt("id");
                                invoice.getAmountDetails();

                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Invoice Return #")) {
                        try (Connection con = dbCon.getConnection()) {
                            // Invoice returns are found by invoice_id, and that value is passed as
                            // the order id.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT ir.invoice_id, c.name FROM tbl_invoice_return AS ir LEFT JOIN tbl_customer AS c ON ir.customer = c.id WHERE ir.invoice_id = "
                                    + model.getIds().replaceAll("IRB", ""));

                            if (rs.next()) {
                                pane.setVisible(true);
                                InvoiceReturnOverallDetail invoice = new InvoiceReturnOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;

                                invoice.customerName = rs.getString("name");
                                invoice.orderId = rs.getInt("invoice_id");
                                invoice.getAmountDetails();

                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Sale Item Return #")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT iwr.id, c.name FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_customer AS c ON iwr.customer = c.id WHERE iwr.id = "
                                    + model.getIds().replaceAll("SIRB", ""));

                            if (rs.next()) {
                                pane.setVisible(true);
                                ItemWiseReturnOverallDetail invoice = new ItemWiseReturnOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;

                                invoice.customerName = rs.getString("name");
                                invoice.orderId = rs.getInt("id");
                                invoice.getAmountDetails();

                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Purchase #")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase WHERE id = "
                                    + model.getIds().replaceAll("PB", ""));
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(this.model);
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_details"));

                                purchaseOverAll.purchaseId = rs.getInt("id");
                                purchaseOverAll.getPurchaseDetails();
                                view.getChildren().add(purchaseOverAll.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Purchase Return #")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase_return WHERE id = "
                                    + model.getIds().replaceAll("PRB", ""));
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseReturnOverAllDetail purchaseOverAll = new PurchaseReturnOverAllDetail(this.model);
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_return_details"));

                                purchaseOverAll.purchaseId = rs.getInt("id");
                                purchaseOverAll.getPurchaseReturnDetails();
                                view.getChildren().add(purchaseOverAll.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Purchase Item Return #")) {
                        try (Connection con = dbCon.getConnection()) {
                            // Only the id is selected, because this detail screen needs nothing
                            // else from the row.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return WHERE id = "
                                    + model.getIds().replaceAll("PIRB", ""));
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseItemReturnOverAllDetail purchaseOverAll = new PurchaseItemReturnOverAllDetail(this.model);
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_item_return"));

                                purchaseOverAll.purchaseId = rs.getInt("id");
                                purchaseOverAll.getPurchaseItemReturnDetails();
                                view.getChildren().add(purchaseOverAll.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        // =======Automatically Disable-Edit Button==========
        tblBankLedger.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Edit is enabled only when edit rights are on and a statement row exists whose ids
            // equals BS plus this row's id, so a row with id 15 needs ids BS15; rows linked to
            // invoices or purchases keep Edit disabled.
            if(newValue != null && hView.isEditData){
                try(Connection con = dbCon.getConnection()){
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank_statement WHERE ids = 'BS" + newValue.getId() + "'");
                    btnEdit.setDisable(!rs.next());
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // With no selection or no edit rights, Edit stays disabled.
                btnEdit.setDisable(true);
            }
        });
        // Runs after all listeners exist, so reselecting a bank row also reloads the ledger and
        // totals through the selection listener.
        refreshBank();
    }

    /**
     * Picks the cutoff date for the opening balance from the selected criterion by comparing it
     * with translated labels: today for daily, the first of this month for monthly, the first of
     * last month for previous month, and before the current year for yearly.
     */
    private void bankCashQuery(){
        if(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
            getBankCashDetail("AND date < '" + LocalDate.now() + "'");

        }else if(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))){
            getBankCashDetail("AND date < '" + LocalDate.now().withDayOfMonth(1) + "'");

        }else if(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))){
            getBankCashDetail("AND date < '" + LocalDate.now().withDayOfMonth(1).minusMonths(1) + "'");

        }else if(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))){
            // The yearly cutoff compares years in SQL instead of passing a date, so every row from
            // earlier years counts toward the opening balance.
            getBankCashDetail("AND YEAR(date) < YEAR(CURRENT_TIMESTAMP)");

        } else if(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))){
            // For custom the labels are zeroed first, so they read 0 until a start date is chosen.
            lblOpeningCashVal.setText("0"); lblDepositAmount.setText("0");
            lblWithdrawVal.setText("0"); lblClosingCashVal.setText("0");
            if(dpkStartDate.getValue() != null) {
                getBankCashDetail("AND date < '" + dpkStartDate.getValue() + "'");
            }

        } else if(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))){
            // The overall criterion has no earlier rows, so it uses a zero opening balance.
            getOverallBankCash();
        }
    }

    /**
     * The opening balance is summed in SQL from the selected bank's rows matching the cutoff
     * condition, while deposits and withdrawals are summed from the rows now in the ledger table;
     * for example, opening 600 with 250 in and 100 out gives a closing balance of 750.
     */
    private void getBankCashDetail(String statement){
        double cashInForOpening = 0, cashOutForOpening = 0, cashIn = 0, cashOut = 0;
        Formatter formatter = new Formatter();

        try(Connection con = dbCon.getConnection()) {
            ObservableList<BankLedgerModel> selected = tblBankLedger1.getSelectionModel().getSelectedItems();

            int bank_Id = 0;
            for (BankLedgerModel model : selected) {
                bank_Id = model.getBankId();
            }

            // The cutoff fragment is appended after a space, and every caller passes one that
            // begins with AND.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payment_in,payment_out FROM tbl_bank_statement "
                    + "WHERE bank_name='" + bank_Id + "' " + statement);

            while (rs.next()) {
                cashInForOpening += rs.getDouble("payment_in");
                cashOutForOpening += rs.getDouble("payment_out");
            }
            //------------------------------------------------------
            ObservableList<BankLedgerModel> sel = tblBankLedger.getSelectionModel().getTableView().getItems();
            int rows = tblBankLedger.getItems().size();
            for (int j = 0; j < rows; j++) {
                BankLedgerModel model = sel.get(j);
                cashIn += model.getPaymentIn();
                cashOut += model.getPaymentOut();
            }

            double openingCash = cashInForOpening - cashOutForOpening;

            double closingCash = openingCash + cashIn - cashOut;

            lblOpeningCashVal.setText(formatter.getAmtVal(openingCash).toPlainString());
            lblDepositAmount.setText(formatter.getAmtVal(cashIn).toPlainString());
            lblWithdrawVal.setText(formatter.getAmtVal(cashOut).toPlainString());
            lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());

        } catch (SQLException ex) {
            // On a failed query the labels keep their previous values.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Totals for the overall criterion come from the ledger rows already loaded: closing is
     * deposits minus withdrawals, and the opening label is set to 0.0 without a query.
     */
    private void getOverallBankCash(){
        double cashIn = 0, cashOut = 0;
        Formatter formatter = new Formatter();
        ObservableList<BankLedgerModel> sel = tblBankLedger.getSelectionModel().getTableView().getItems();

        int rows = tblBankLedger.getItems().size();
        for (int j = 0; j < rows; j++) {
            BankLedgerModel model = sel.get(j);
            cashIn += model.getPaymentIn();
            cashOut += model.getPaymentOut();
        }
        double closingCash = cashIn - cashOut;

        lblOpeningCashVal.setText("0.0"); lblDepositAmount.setText(formatter.getAmtVal(cashIn).toPlainString());
        lblWithdrawVal.setText(formatter.getAmtVal(cashOut).toPlainString());
        lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());
    }
}
