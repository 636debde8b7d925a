/*
 * Builds a bank list screen: a header of action buttons, a row of filter fields and a table of
 * banks with their opening balances. The constructor creates helpers that share one Model, then
 * initUI lays out the nodes and ends by calling load, which fills the table, sets the cell
 * factories and wires every listener and button. Each filter change leads to refresh, which
 * re-runs the query in getBankViewModelList and reselects the previous row index. Add and edit
 * place a BankInsert form on top of the root StackPane. Delete places a remarks form there and
 * then removes the bank and its statement rows. The root `view` and the back pane `pane` are
 * handed to these overlays so they can remove themselves and hide the pane when done.
 */
package com.briverio.esalesanalyst.module.bank.detail;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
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
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.bank.detail.insert.BankInsert;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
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
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * All nodes are kept as fields so that the layout runnables, listeners and overlays can reach them
 * after initUI has returned; callers use the screen through getView.
 */
public class BankDetail {
    /*•••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••*/
    private final StackPane view;
    /**
     * Back pane, hidden at start and made visible whenever an add, edit or delete overlay opens;
     * it is passed to the overlay so the overlay can hide it again.
     */
    private Pane pane;
    /*•••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••*/
    private VBox vbxMain;
    // header
    private Pane hbxContent;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxPhone;
    private HBox hbxAccount;
    private JFXButton btnClose, btnRefresh, btnHideShow;
    public JFXButton btnAdd;
    /**
     * The combo and both date pickers come from searchRecord, so the same instances are shown here
     * and read by searchRecord when the date clause is built.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtName, txtContact, txtAccount, txtAccountTitle, txtAddress;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnEdit, btnDelete, btnReport;
    // table
    private TableView<BankModel> tblBank;
    private TableColumn<BankModel, Integer> clmSerial;
    private TableColumn<BankModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<BankModel, String> clmName;
    private TableColumn<BankModel, String> clmAccount;
    private TableColumn<BankModel, Double> clmOpeningBal;
    private TableColumn<BankModel, String> clmAccountTitle;
    private TableColumn<BankModel, String> clmAddress;
    private TableColumn<BankModel, String> clmPhone;
    /**
     * Each popup is rebuilt by its autofill method and set back to null once its text field leaves
     * a showing scene tree.
     */
    private JFXAutoCompletePopup<String> bankAutoList;
    private JFXAutoCompletePopup<String> phNoAutoList;
    private JFXAutoCompletePopup<String> accountNoAutoList;
    private JFXAutoCompletePopup<String> accountTitleAutoList;
    private JFXAutoCompletePopup<String> addressAutoList;
    /*•••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••*/

    private final Model model;
    /**
     * Supplies the search-record combo and date pickers, and turns their current state into the
     * date clause appended to the list query.
     */
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    /**
     * Opens a connection for each query; the read paths close it through try-with-resources.
     */
    private final DbConnection dbCon;

    /**
     * Helpers are created before initUI runs because initUI translates every label and ends in
     * load, which already queries the database through dbCon.
     */
    public BankDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        // init
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        // header - Part 1
        lblHeader = new Label(hTrans.trans("bank_details"));
        /*
            add right buttons to hbxRight and add hbxRight to header
        */
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        // Lets the button box take the header width left beside the label, so the buttons sit to
        // its right.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Hide & Show - tab icon
        btnHideShow = new JFXButton("˄");
        // The hide/show arrow is last in the row; on desktop it is hidden, and on other platforms
        // it collapses the filter row.
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        // header - Part 2
        btnClose = new JFXButton("X");
        // Added to the filter row as-is, so anything searchRecord changes on these controls, such
        // as visibility, shows up in this layout.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtName = new JFXTextField();
        txtName.setPromptText(hTrans.trans("bank_name"));
        txtName.setId("name");

        txtContact = new JFXTextField();
        txtContact.setPromptText(hTrans.trans("phone_no"));
        txtContact.setId("phoneNumber");

        txtAccount = new JFXTextField();
        txtAccount.setPromptText(hTrans.trans("account"));
        txtAccount.setId("accountNo");

        txtAccountTitle = new JFXTextField();
        txtAccountTitle.setPromptText(hTrans.trans("account_title"));
        txtAccountTitle.setId("accountTitle");

        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        txtAddress.setId("address");

        // table
        tblBank = new TableView<>();
        tblBank.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblBank.setMinHeight(190.0);
        // Shows the header menu button, which lets the user switch columns on and off.
        tblBank.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblBank, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmName = new TableColumn<>(hTrans.trans("bank_name"));
        clmAccount = new TableColumn<>(hTrans.trans("account"));
        clmOpeningBal = new TableColumn<>(hTrans.trans("opening_balance"));
        clmAccountTitle = new TableColumn<>(hTrans.trans("account_title"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        clmPhone = new TableColumn<>(hTrans.trans("phone_no"));
        /*-------------------------TABLE-SETTINGS-MANAGER------------------------------------------*/
        new TableSettingsManager(model).initialize(tblBank, "tblBank",
                Arrays.asList(clmSerial, clmDate, clmName, clmAccount, clmOpeningBal, clmAccountTitle,
                        clmAddress, clmPhone),
                Arrays.asList(clmName, clmAccount, clmAccountTitle, clmAddress, clmPhone));
        /*-------------------------TABLE-SETTINGS-MANAGER------------------------------------------*/

        if (Setting.DESKTOP_RUN()) {
            // set property
            btnHideShow.setVisible(false);
            // Binding managed to visible means the hidden arrow button takes no space in the
            // header row.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader;
            hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            // Desktop keeps every filter control in one horizontal row under the header.
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                    txtName, txtContact, txtAccount, txtAccountTitle, txtAddress);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblBank);
        } else {
            // single-row layout
            Runnable portrait = () -> {
                // Clearing first matters because this runnable can run again on each orientation
                // change; the same header, filter and table nodes are placed into fresh boxes each
                // time, and JavaFX moves a node out of its old parent when it is added to a new
                // one.
                vbxMain.getChildren().clear();
                HBox hbxHeader;
                hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                // Grow constraints are stored on the shared nodes themselves, so they stay set
                // after the layout switches; txtName gets none here.
                HBox.setHgrow(cbxSearchRecord, javafx.scene.layout.Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, javafx.scene.layout.Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, javafx.scene.layout.Priority.ALWAYS);
                HBox.setHgrow(txtContact, javafx.scene.layout.Priority.ALWAYS);
                HBox.setHgrow(txtAddress, javafx.scene.layout.Priority.ALWAYS);
                HBox.setHgrow(txtAccount, javafx.scene.layout.Priority.ALWAYS);
                HBox.setHgrow(txtAccountTitle, javafx.scene.layout.Priority.ALWAYS);
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                        txtName, txtContact, txtAccount, txtAccountTitle, txtAddress);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblBank);
            };

            // stacked rows layout
            Runnable landscape = () -> {
                vbxMain.getChildren().clear();
                VBox hbxHeader;
                hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // In this layout the filter area is a VBox rather than an HBox, which is why the
                // hbxContent field is typed as Pane.
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                // row 1
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                // row 2
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // The date row is managed only while the start picker is visible, so hiding that
                // picker (as the clear button can) collapses the whole row.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                // row 5
                HBox hbxBank = new HBox();
                hbxBank.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtContact, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                // Phone and address share one row, each growing to fill half of it.
                hbxBank.getChildren().addAll(txtContact, txtAddress);

                // row 4
                HBox hbxAccount = new HBox();
                hbxAccount.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtAccount, Priority.ALWAYS);
                HBox.setHgrow(txtAccountTitle, Priority.ALWAYS);
                hbxAccount.getChildren().addAll(txtAccount, txtAccountTitle);

                // content
                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, hbxAccount,
                        hbxBank);
                // Children go in the same order as the desktop layout: header, filters, then
                // table.
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblBank);
            };

            // run
            PlatformSpecific.runOnOrientationChanged(portrait, landscape);
        }
        // back pane
        pane = new Pane();
        // Starts hidden; the add, edit and delete overlays turn it on and are given it so they can
        // turn it off.
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        // view
        view.getChildren().addAll(vbxMain, pane);
        /*--------------------------------------USER-ACCOUNT-PERMISSIONS-------------------------------------------------------------------------------------*/
        hView.getUserPermissions(view, hbxContent, tblBank, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh,
                20);
        /*------------------------------------USER-ACCOUNT-PERMISSIONS-------------------------------------------------------------------------------------*/
        // load
        load();
    }

    /**
     * Returns the root StackPane that holds the main form, the back pane and any overlay added
     * later.
     */
    public StackPane getView() {
        return view;
    }

    /*==============================================  REFRESH  =============================================================*/
    private void refresh() {
        Func fn = new Func(model);
        // The index is read before the items are replaced so that the same position can be
        // reselected; if row 3 was selected, row 3 of the new list is selected, which can be a
        // different bank when the filters changed the result.
        int tableRow = tblBank.getSelectionModel().getSelectedIndex();
        ObservableList<BankModel> list = getBankViewModelList();
        tblBank.setItems(list);
        fn.selectTableRow(tblBank, tableRow);
    }
    /*==============================================  REFRESH  =============================================================*/

    /*=====================================================================================================================*/
    private ObservableList<BankModel> getBankViewModelList() {
        // Builds a fresh list on every call; refresh puts it straight into the table.
        ObservableList<BankModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        // The inner join with the statement rows whose description is 'Opening Balance' means a
        // bank is listed only if it has such a row, and once for each one; that row's payment_in
        // becomes the opening balance. Each text filter is turned into a LIKE operand by
        // sql.getLString, and the date clause from searchRecord is appended before ORDER BY.
        String query = "SELECT b.id, b.date, b.bank_name, b.account, bs.payment_in, b.account_title," +
                " b.address,b.phone FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name" +
                " WHERE b.bank_name LIKE " + sql.getLString(txtName) + " AND b.account LIKE "
                + sql.getLString(txtAccount) + " AND b.account_title LIKE "
                + sql.getLString(txtAccountTitle) + " AND b.address LIKE " + sql.getLString(txtAddress)
                + " AND b.phone LIKE " + sql.getLString(txtContact) + " AND bs.description = 'Opening Balance'"
                + searchRecord.getDateCriteria("b.date") + "ORDER BY b.id";

        // Only the connection is managed here; on an SQLException the error is logged and the rows
        // read so far are returned, so the table shows a partial or empty list instead of failing.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                // sql.getDateFormat turns the date column into the LocalDate that the date column
                // of the table expects.
                LocalDate date = sql.getDateFormat(rs, "date");
                String BankName = rs.getString("bank_name");
                String AccountNo = rs.getString("account");
                // JDBC getDouble yields 0 for an SQL NULL, so a missing amount shows as a zero
                // opening balance.
                double opening_balance = rs.getDouble("payment_in");
                String AccountTitle = rs.getString("account_title");
                String Address = rs.getString("address");
                String ContactNo = rs.getString("phone");
                // The argument order must match the BankModel constructor; cellFactory later reads
                // these values back through property names.
                BankModel gateViewModel = new BankModel(id, date, BankName, AccountNo, opening_balance, AccountTitle,
                        Address, ContactNo);
                list.add(gateViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
    /*=====================================================================================================================*/

    /*=================================================FIELD AUTO FILL-UP==================================================*/
    private void bankAutoFill() {
        // set autofill
        SQL sql = new SQL(model);
        // The old popup's suggestions are cleared and the popup is dropped before a new one is
        // built, so each refresh-button click rebuilds the suggestions from current data.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // No DISTINCT here, so a bank name stored twice appears twice in the suggestions.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            // setAutoList receives the field, the suggestion strings, the new popup and refresh as
            // its callback.
            sql.setAutoList(txtName, list, bankAutoList, this::refresh);
            // Each call adds a listener on the field's showing state that clears the field
            // reference once the field is no longer shown.
            TreeShowing.treeShowing(txtName).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) bankAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void contactAutoFill() {
        // set autofill
        SQL sql = new SQL(model);
        if (phNoAutoList != null) {
            phNoAutoList.getSuggestions().clear();
            phNoAutoList = null;
        }
        phNoAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT removes repeated numbers; the != '' test drops empty strings, and in SQL it
            // also drops NULL phones, since a comparison with NULL is never true.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(phone) FROM tbl_bank WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtContact, list, phNoAutoList, this::refresh);
            TreeShowing.treeShowing(txtContact).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) phNoAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void accountTitleAutoFill() {
        // set autofill
        SQL sql = new SQL(model);
        if (accountTitleAutoList != null) {
            accountTitleAutoList.getSuggestions().clear();
            accountTitleAutoList = null;
        }
        accountTitleAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT but with no empty-string filter, so an empty title can be offered as a
            // suggestion.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(account_title) FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("account_title"));
            }
            sql.setAutoList(txtAccountTitle, list, accountTitleAutoList, this::refresh);
            TreeShowing.treeShowing(txtAccountTitle).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) accountTitleAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void accountAutoFill() {
        // set autofill
        SQL sql = new SQL(model);
        if (accountNoAutoList != null) {
            accountNoAutoList.getSuggestions().clear();
            accountNoAutoList = null;
        }
        accountNoAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Account numbers are read without DISTINCT, so duplicates stay in the list.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT account FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("account"));
            }
            sql.setAutoList(txtAccount, list, accountNoAutoList, this::refresh);
            TreeShowing.treeShowing(txtAccount).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) accountNoAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void addressAutoFill() {
        // set autofill
        SQL sql = new SQL(model);
        if (addressAutoList != null) {
            addressAutoList.getSuggestions().clear();
            addressAutoList = null;
        }
        addressAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Same filtering as the phone list: distinct, non-empty, non-null addresses only.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(address) FROM tbl_bank WHERE address != ''");
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);
            TreeShowing.treeShowing(txtAddress).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) addressAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /*=================================================FIELD AUTO FILL-UP==================================================*/

    /*=================================================CELL FACTORY========================================================*/
    private void cellFactory() {
        // The formatter instance is shared by the date and amount columns below.
        TableValueFormatter formatter = new TableValueFormatter();
        // set cellFactory - value factory
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        // Each PropertyValueFactory name must match a property or getter on BankModel (date, name,
        // account, openingBal, accountTitle, address, phone); a mismatched name leaves that
        // column's cells empty and raises no error.
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Sets how the date column is shown; the amount column gets the same treatment through
        // getClmReturnValueAmount below.
        formatter.getClmReturnValueDate(clmDate);
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmAccount.setCellValueFactory(new PropertyValueFactory<>("account"));
        clmOpeningBal.setCellValueFactory(new PropertyValueFactory<>("openingBal"));
        formatter.getClmReturnValueAmount(clmOpeningBal);

        clmAccountTitle.setCellValueFactory(new PropertyValueFactory<>("accountTitle"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("address"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("phone"));
    }
    /*=================================================CELL FACTORY========================================================*/

    /*---------------------------------edit-----------------------------------------------*/
    private void edit() {
        // The single selected item decides whether an error is shown; the loop below reads the
        // whole selection.
        BankModel bankModel = tblBank.getSelectionModel().getSelectedItem();
        // The loop writes every selected row into the same form fields, so if more than one row is
        // selected, the last row's values remain.
        ObservableList<BankModel> selected = tblBank.getSelectionModel().getSelectedItems();
        if (bankModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            // The back pane is shown first, then the form is added as the top child of the
            // StackPane; the form gets root and pane so it can remove itself and hide the pane.
            pane.setVisible(true);
            BankInsert bank_Details = new BankInsert(this.model);
            view.getChildren().add(bank_Details.getView());
            bank_Details.root = view;
            bank_Details.pane = pane;
            // A transparent form background leaves the back pane visible around the form.
            bank_Details.view.setStyle("-fx-background-color:transparent");
            for (BankModel model : selected) {
                bank_Details.bankName = model.getName();
                bank_Details.dpkDate.setValue(model.getDate());
                bank_Details.txtBankName.setText(model.getName());
                bank_Details.txtAccount.setText(model.getAccount());
                bank_Details.txtAccountTitle.setText(model.getAccountTitle());
                bank_Details.txtAddress.setText(model.getAddress());
                bank_Details.txtPhone.setText(model.getPhone());
                bank_Details.btnClose.setVisible(true);
                bank_Details.hbxRight.setVisible(true);
                // String.valueOf on a double always prints a decimal part, so an opening balance
                // of 1500 fills the field as "1500.0".
                bank_Details.txtAmount.setText(String.valueOf(model.getOpeningBal()));

                // The header text is chosen by comparing the language name with "Urdu"; any other
                // language gets the English text.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    bank_Details.lblHeader.setText("-:بینک میں ترمیم کریں:-");
                } else {
                    bank_Details.lblHeader.setText("-:Edit Bank:-");
                }
                bank_Details.btnDiscard.setVisible(false);
                // ID and IsEdit turn the form from an insert into an edit of this bank's row.
                bank_Details.ID = model.getId();
                bank_Details.IsEdit = true;
                // Registers this screen's refresh button on the shared Model; the add action does
                // the same.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * Autocomplete lists are built first, then the date, combo and button handlers are attached;
     * load calls this after the first refresh, so setting up listeners does not cause an extra
     * reload.
     */
    private void otherVariablesAction() {
        // field auto fill
        bankAutoFill();
        contactAutoFill();
        accountTitleAutoFill();
        accountAutoFill();
        addressAutoFill();
        // start & end date listener
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Example: picking a start date while the end date is empty runs no refresh and only
        // enables the end picker; picking an end date then refreshes through the end listener.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // A new start date refreshes at once only when an end date is already set.
            if (dpkEndDate.getValue() != null) refresh();
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                // The end listener is attached only while a start date exists, so end-date changes
                // reload the table only when a range is complete.
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The end listener is removed before the end date is cleared, so clearing the
                // start date does not trigger a second refresh from the end picker.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        // Attached after both listeners exist, because this listener adds and removes the end
        // listener.
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // search record combobox
        InvalidationListener cbxSearchRecordListener = observable -> {
            // checkComboBoxVal runs before the refresh check, so searchRecord has already handled
            // the new choice.
            searchRecord.checkComboBoxVal();
            // Choosing the translated "custom" item does not reload here; with that choice the
            // table reloads through the date picker listeners instead.
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom")))
                refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // clear filters
        btnClose.setOnAction((ActionEvent event) -> {
            // The combo listener is detached while the defaults are restored, so resetting the
            // criteria does not refresh; only the single refresh at the end runs.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            // The start listener is detached for the same reason: clearing the start date would
            // otherwise refresh and unhook the end listener on its own.
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Objects.equals also handles a null selection; the start picker stays visible only if
            // the default choice is still "custom".
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            // The end listener stays detached, because the start date is now null; it is attached
            // again only when a start date is picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtName.clear();
            txtContact.clear();
            txtAccount.clear();
            txtAccountTitle.clear();
            txtAddress.clear();
            // One reload after all filters are reset, which runs every filter with empty text and
            // the default date criteria.
            refresh();
        });
        // add
        btnAdd.setOnAction((ActionEvent event) -> {
            // Same overlay setup as edit, but the BankInsert form is left blank for a new bank.
            pane.setVisible(true);
            BankInsert bank_Details = new BankInsert(model);
            view.getChildren().add(bank_Details.getView());
            bank_Details.root = view;
            bank_Details.pane = pane;
            bank_Details.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });
        // edit
        btnEdit.setOnAction((ActionEvent event) -> edit());
        // delete
        btnDelete.setOnAction((ActionEvent event) -> delete());
        // report
        btnReport.setOnAction((ActionEvent event) -> {
            // This local variable hides the model field, which is why this.model is used below for
            // the LoadingBar and the report.
            BankModel model = tblBank.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                // add loading bar
                LoadingBar loadingBar = new LoadingBar(this.model);
                // The loading bar is added on top of the stack before the task starts, so it
                // covers the screen while the report is built.
                view.getChildren().add(loadingBar.getView());
                // The report is built from the table and the current search-criteria controls; the
                // selected row only decides whether it may run.
                loadingBar.task(view, () -> {
                    BankDetailReport report = new BankDetailReport(this.model, tblBank, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
        // refresh
        btnRefresh.setOnAction((ActionEvent event) -> {
            // Reloads the table and then rebuilds all five suggestion lists, so banks added or
            // edited elsewhere appear in the autocomplete; delete uses this button through fire().
            refresh();
            bankAutoFill();
            contactAutoFill();
            accountTitleAutoFill();
            accountAutoFill();
            addressAutoFill();
        });
    }

    /*-----------------------------------------------load---------------------------------------------*/
    private void load() {
        // hide & show - tab
        btnHideShow.setOnAction((ActionEvent event) -> {
            // The filter area is made managed only while visible, so hiding it gives its space to
            // the table; binding again on each click replaces the earlier binding.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            // The arrow's text tracks the state: "˅" while the filters are hidden, "˄" while they
            // are shown.
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        // The table is filled before the cell factories are set; the columns pick up the factories
        // as soon as they are assigned.
        refresh();
        cellFactory();
        // Listeners are attached after the first refresh, so the initial load runs only once.
        otherVariablesAction();
        // button shortcuts
        hView.buttonShortcut(null, null, null, null, null, null);
    }
    /*-----------------------------------------------load---------------------------------------------*/

    /*_______________________________________DELETE__________________________________________________________________________________*/
    private void delete() {
        // The delete confirmation controller is created up front and used only inside the save
        // handler.
        BankModel model1 = tblBank.getSelectionModel().getSelectedItem();
        DialogController controller = new DialogController();
        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            // The bank id is captured here, so the save handler deletes this bank even if the
            // table selection changes while the remarks form is open.
            int bankId = model1.getId();
            try (Connection con = dbCon.getConnection()) {
                boolean isLedger = true;
                // tbl_bank_statement.bank_name holds the bank's id (the same join the list query
                // uses); the count covers every statement row for this bank except its opening
                // balance.
                ResultSet rs = dbCon.csExecuteQuery(con,"SELECT count(*) AS row FROM tbl_bank_statement WHERE bank_name = '" + bankId + "' and description NOT LIKE ('Opening Balance')");
               // Example: a bank with an opening balance and two deposits counts 2, so isLedger
               // becomes false and deletion is refused; with only the opening balance the count is
               // 0 and deletion may go on.
               if(rs.next()){
                   if(rs.getInt(1) > 0){
                       isLedger=false;
                   }
               }
                // The refusal stops before any overlay is shown, so the back pane stays hidden.
                if(!isLedger){
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),"Bank cannot be deleted because other than opening balance entries are available in bank statement against this bank name.");
                } else {
                    pane.setVisible(true);
                    DeleteRemarksInsert controller1 = new DeleteRemarksInsert(model);
                    // The details text and the root and pane references are set before the form is
                    // shown, so savedDetails and closing can use them.
                    controller1.details = "Bank Detail";
                    controller1.root = view;
                    controller1.pane = pane;
                    view.getChildren().add(controller1.getView());
                    // The Urdu and non-Urdu branches differ only in their alert texts and in which
                    // confirmation dialog they call; both then run the same delete and cleanup
                    // steps.
                    controller1.btnSave.setOnAction(event -> {
                        if ("Urdu".equals(model.getLanguageName())) {
                            // Remarks are required: an empty remarks field shows an error and
                            // leaves the form open without deleting anything.
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                            } else if (controller.isMsgDeleteOkUrdu()) {
                                // The remarks are saved before the rows are deleted, so the record
                                // exists even if a delete statement then fails.
                                controller1.savedDetails();
                                try {
                                    // The bank row is deleted first, then its statement rows; each
                                    // statement's connection is closed through
                                    // getConnection().close(), because these are not in
                                    // try-with-resources.
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank WHERE id = " + bankId);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    // Removes every statement row keyed to this bank id; the check
                                    // above ensured only opening-balance rows were left.
                                    PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE bank_name = '" + bankId + "'");
                                    ps1.executeUpdate();
                                    ps1.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Picks the index that refresh will reselect: with five rows and
                                // the last one (index 4) deleted, index 3 is selected; otherwise
                                // the same index is kept, which after the reload points at the
                                // next bank.
                                int selRow2 = tblBank.getSelectionModel().getSelectedIndex();
                                if (tblBank.getSelectionModel().getSelectedIndex() == tblBank.getItems().size() - 1) {
                                    selRow2 = selRow2 - 1;
                                }
                                tblBank.getSelectionModel().select(selRow2);
                                // The overlay removes itself from the shared root and hides the
                                // back pane before the reload.
                                controller1.root.getChildren().remove(controller1.view);
                                controller1.pane.setVisible(false);
                                // Firing the refresh button reloads the table and rebuilds every
                                // suggestion list, so the deleted bank disappears from both.
                                btnRefresh.fire();
                            }
                        } else {
                            // Same required-remarks check as the Urdu branch, with an English
                            // message.
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else if (controller.isMsgDeleteOk(model.getLanguageName())) {
                                // From here on the steps match the Urdu branch: save remarks,
                                // delete both tables, adjust the selection, close the overlay and
                                // refresh.
                                controller1.savedDetails();
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank WHERE id = " + bankId);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE bank_name = '" + bankId + "'");
                                    ps1.executeUpdate();
                                    ps1.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                int selRow2 = tblBank.getSelectionModel().getSelectedIndex();
                                if (tblBank.getSelectionModel().getSelectedIndex() == tblBank.getItems().size() - 1) {
                                    selRow2 = selRow2 - 1;
                                }
                                tblBank.getSelectionModel().select(selRow2);
                                controller1.root.getChildren().remove(controller1.view);
                                controller1.pane.setVisible(false);
                                btnRefresh.fire();
                            }
                        }
                    });
                }
            } catch (SQLException ex){
                // Failures of the connection or of the count query are logged, and no overlay is
                // opened.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
