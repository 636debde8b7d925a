/*
 * Builds a JavaFX screen that lists bank records, each joined with its opening-balance statement
 * row, and filters them by five text fields and by period criteria from SearchRecord. The
 * constructor creates the helpers and the root StackPane. initUI then lays out the controls, in
 * one row on desktop or in an orientation-dependent layout otherwise, and finishes by calling
 * load. load fills the table, sets the cell factories and wires every listener and button. Filter
 * changes, autocomplete picks and several buttons funnel into refresh, which re-runs the query and
 * restores the selected row index. Add and Edit stack a BankInsert form over the same StackPane
 * and show a dimming overlay.
 */
package com.briverio.esalesanalyst.module.bank;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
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

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Screen controller whose single public entry points are the constructor, getView and the btnAdd
 * field; everything else is wired internally during construction.
 */
public class BankDetail {

    /**
     * Public, unlike the other controls; on mobile and on desktop web runs it is made mouse
     * transparent, so clicks do not reach its action.
     */
    public JFXButton btnAdd;

    /**
     * Root of the screen; holds vbxMain and the overlay pane, and later also BankInsert forms and
     * loading bars added on top.
     */
    private final StackPane view;

    /**
     * Translucent layer stacked above vbxMain; hidden until Add or Edit opens a form, and handed
     * to that form as its pane.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Declared as Pane because the mobile layout swaps it between an HBox and a VBox on each
     * orientation change.
     */
    private Pane hbxHader;
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    /**
     * The four row boxes are only created off desktop and stay null on desktop, so desktop code
     * must not touch them.
     */
    private HBox hbxPhone;
    private HBox hbxAccount;
    private JFXButton btnClose;
    private JFXButton btnRefresh;
    /**
     * The combo box and both date pickers come from SearchRecord, which also turns their values
     * into the SQL date clause.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtName;
    private JFXTextField txtContact;
    private JFXTextField txtAccount;
    private JFXTextField txtAccountTitlte;
    private JFXTextField txtAddress;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnEdit;
    private JFXButton btnReport;
    private TableView<BankModel> tblBank;
    private TableColumn clmSerial;
    private TableColumn clmDate;
    private TableColumn clmName;
    private TableColumn clmAccount;
    private TableColumn clmOpeningBal;
    private TableColumn clmAccountTitle;
    private TableColumn clmAddress;
    private TableColumn clmPhone;
    /**
     * One popup per filter field, each filled by its matching *AutoFill method from a query on
     * tbl_bank.
     */
    private final JFXAutoCompletePopup<String> bankAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> phNoAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> accountNoAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> accountTitleAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> addressAutoList = new JFXAutoCompletePopup<>();
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Wrapper used to open a fresh java.sql.Connection for every query; each method closes its
     * connection with try-with-resources.
     */
    private Connection dbCon;


    /**
     * Constructs Bank form with provided model
     *
     * @param model - model Parameter
     */
    public BankDetail(Model model) {
        this.model = model;
        // The helpers must exist before initUI runs, because initUI reads translations and
        // SearchRecord controls and ends by calling load.
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        // Created before initUI so initUI can add children to it and load can place the table
        // inside it.
        view = new StackPane();
        initUI(view);
    }

    /**
     * Initialize form components
     *
     * @param view
     */
    private void initUI(StackPane view) {
        {
            pane = new Pane();
            // Spacing 10 separates header, filter content and table vertically.
            vbxMain = new VBox(10); //Main container
            // If desktop (client) is running
            if (Setting.DESKTOP_RUN) {
                // On desktop the header and content are fixed HBoxes and never rebuilt.
                hbxHader = new HBox();///Header
                content = new HBox();
            } else {// Otherwise
                // Adds view-form style class
                vbxMain.getStyleClass().add("view-form");
                // Off desktop these boxes group filter controls into rows for the portrait layout.
                hbxButtons = new HBox(10);
                hbxDatePicker = new HBox(10);
                hbxPhone = new HBox(10);
                hbxAccount = new HBox(10);

                hbxButtons.setStyle("-fx-alignment:center;");
                hbxDatePicker.setStyle("-fx-alignment:center;");
                hbxPhone.setStyle("-fx-alignment:center;");
                hbxAccount.setStyle("-fx-alignment:center;");
            }
            btnClose = new JFXButton("X");
            // Obtaining these three controls from searchRecord keeps them the same instances that
            // getDateCriteria and checkComboBoxVal read.
            cbxSearchRecord = searchRecord.getComboBoxCriteria();
            dpkStartDate = searchRecord.getStartDateCriteria();
            dpkEndDate = searchRecord.getEndDateCriteria();
            txtName = new JFXTextField();
            txtName.setId("name");
            txtContact = new JFXTextField();
            txtContact.setId("phoneNumber");
            txtAccount = new JFXTextField();
            txtAccount.setId("accountNo");
            txtAccountTitlte = new JFXTextField();
            txtAccountTitlte.setId("accountTitle");
            txtAddress = new JFXTextField();
            txtAddress.setId("address");
            hbxRight = new HBox();
            tblBank = new TableView();
            // All visible text comes from translation keys, so the language is fixed when the
            // screen is built.
            lblHeader = new Label(hTrans.trans("bank_details"));
            btnEdit = new JFXButton(hTrans.trans("edit"));
            btnReport = new JFXButton(hTrans.trans("report"));
            btnRefresh = new JFXButton(hTrans.trans("refresh"));
            btnAdd = new JFXButton(hTrans.trans("add"));

            clmSerial = new TableColumn(hTrans.trans("serial"));
            clmDate = new TableColumn(hTrans.trans("date"));
            clmName = new TableColumn(hTrans.trans("bank_name"));
            clmAccount = new TableColumn(hTrans.trans("account"));
            clmOpeningBal = new TableColumn(hTrans.trans("opening_balance"));
            clmAccountTitle = new TableColumn(hTrans.trans("account_title"));
            clmAddress = new TableColumn(hTrans.trans("address"));
            clmPhone = new TableColumn(hTrans.trans("phone"));

            tblBank.setPlaceholder(new Label(hTrans.trans("no_content")));
            txtName.setPromptText(hTrans.trans("bank_name"));
            txtContact.setPromptText(hTrans.trans("phone"));
            txtAccount.setPromptText(hTrans.trans("account"));
            txtAccountTitlte.setPromptText(hTrans.trans("account_title"));
            txtAddress.setPromptText(hTrans.trans("address"));


            // Apply style according to application running language.
            // CSS styles have been defined according to the language (English and Urdu).
            if ("Urdu".equals(model.getLanguageName())) {
                // The style class picked here also serves the mobile header rebuilt later, since
                // hbxRight itself is reused.
                hbxRight.getStyleClass().add("hbxRight-ur");
            } else {                hbxRight.getStyleClass().add("hbxRight");
            }

            // Setting properties
            tblBank.setMinHeight(190);
            view.setStyle("-fx-background-color: #DBE0E7");
            // Black at 0.30 opacity dims the screen behind an open insert or edit form.
            pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
            // Kept invisible so it neither shows nor takes clicks until a form is opened.
            pane.setVisible(false);
            vbxMain.setPadding(new Insets(20));
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            // Lets the user show or hide individual columns from the table header menu.
            tblBank.setTableMenuButtonVisible(true);
            // The table takes all extra vertical space; its minimum height of 190 stops the
            // filters from squeezing it further.
            VBox.setVgrow(tblBank, Priority.ALWAYS);

            // Adding TableView's column to TableView
            tblBank.getColumns().addAll(clmSerial, clmDate, clmName, clmAccount, clmOpeningBal, clmAccountTitle,
                    clmAddress, clmPhone);
            // Adding components to Header
            hbxRight.getChildren().addAll(btnAdd, btnEdit, btnReport, btnRefresh);

            /* If desktop (client) is running, all components are placed in one row,
             * otherwise they are arranged according to the device orientation
             **/
            if (Setting.DESKTOP_RUN) {
                // A desktop build running on the web keeps Add and Edit visible but unclickable.
                if(Setting.WEB_RUN){
                    btnAdd.setMouseTransparent(true);
                    btnEdit.setMouseTransparent(true);
                }
                // Apply style according to application running language.
                // CSS styles have been defined according to the language (English and Urdu).
                if ("Urdu".equals(model.getLanguageName())) {
                    hbxHader.getStyleClass().add("header-ur");
                } else {                    hbxHader.getStyleClass().add("header");
                }
                // Content row holds every filter control in one line, with the close button first.
                content.getStyleClass().add("hbx-content");
                // Adding Components to Content
                hbxHader.getChildren().addAll(lblHeader, hbxRight);
                // Order here is the on-screen left-to-right order of the desktop filters.
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate,
                        dpkEndDate, txtName, txtContact, txtAccount, txtAccountTitlte, txtAddress);
                //Adding children to main container
                vbxMain.getChildren().addAll(hbxHader, content, tblBank);
            } else {
                // Off desktop Add and Edit are always unclickable, whatever the orientation.
                btnAdd.setMouseTransparent(true);
                btnEdit.setMouseTransparent(true);
                // Two callbacks: the first builds the landscape layout, the second the portrait
                // one, and each rebuilds the layout from nothing when called.
                PlatformSpecific.runOnOrientationChanged(() -> { //This code runs when device orientation changes to landscape.
                    //Clearing main container
                    vbxMain.getChildren().clear();
                    //Clearing children of Date Picker, Buttons, Phone and Account HBox's
                    hbxDatePicker.getChildren().clear();
                    // Clearing first lets each control be placed again, because a JavaFX node can
                    // have only one parent.
                    hbxButtons.getChildren().clear();
                    hbxPhone.getChildren().clear();
                    hbxAccount.getChildren().clear();
                    //Content and Header class type will be change to HBox
                    hbxHader = new HBox();
                    content = new HBox(15);

                    // Apply style class
                    hbxHader.getStyleClass().add("header");
                    content.getStyleClass().add("hbx-content");
                    // Let components grow horizontally
                    HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                    HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                    HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                    HBox.setHgrow(txtContact, Priority.ALWAYS);
                    HBox.setHgrow(txtAddress, Priority.ALWAYS);
                    HBox.setHgrow(txtAccount, Priority.ALWAYS);
                    HBox.setHgrow(txtAccountTitlte, Priority.ALWAYS);
                    // Adding Components to Header
                    hbxHader.getChildren().addAll(lblHeader, hbxRight);
                    //Adding Components to Date Picker HBox
                    hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                    //Adding components to horizontal button box
                    hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                    // Adding Components to Phone HBox
                    hbxPhone.getChildren().addAll(txtContact, txtAddress);
                    // Adding Components to Account HBox
                    hbxAccount.getChildren().addAll(txtAccount, txtAccountTitlte);
                    //Adding component to content HBox
                    content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate,
                            dpkEndDate, txtName, txtContact, txtAccount, txtAccountTitlte, txtAddress);
                    //Adding children to main container
                    vbxMain.getChildren().addAll(hbxHader, content, tblBank);
                }, () -> {//This code runs when device orientation changes to portrait.
                    //Clearing main container
                    vbxMain.getChildren().clear();
                    //Clearing children of Date Picker, Buttons, Phone and Account HBox's
                    hbxDatePicker.getChildren().clear();
                    hbxButtons.getChildren().clear();
                    hbxPhone.getChildren().clear();
                    hbxAccount.getChildren().clear();
                    //Content and Header class type will be change to VBox
                    hbxHader = new VBox();
                    content = new VBox(15);

                    // Apply style class
                    hbxHader.getStyleClass().add("header");
                    content.getStyleClass().add("hbx-content");
                    // Let components grow horizontally
                    HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                    HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                    HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                    HBox.setHgrow(txtContact, Priority.ALWAYS);
                    HBox.setHgrow(txtAddress, Priority.ALWAYS);
                    HBox.setHgrow(txtAccount, Priority.ALWAYS);
                    HBox.setHgrow(txtAccountTitlte, Priority.ALWAYS);
                    // Adding Components to Header
                    hbxHader.getChildren().addAll(lblHeader, hbxRight);
                    //Adding Components to Date Picker HBox
                    hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                    //Adding components to horizontal button box
                    hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                    // Adding Components to Contact HBox
                    hbxPhone.getChildren().addAll(txtContact, txtAddress);
                    // Adding Components to Account HBox
                    hbxAccount.getChildren().addAll(txtAccount, txtAccountTitlte);
                    //Adding component to content VBox
                    content.getChildren().addAll(hbxButtons, hbxDatePicker,
                            txtName, hbxAccount, hbxPhone);
                    //Adding children to main container
                    vbxMain.getChildren().addAll(hbxHader, content, tblBank);

                    // Date Picker box takes no space while the start date picker is hidden
                    hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                });
            }

            // pane is added after vbxMain so it is drawn above it; forms added later sit above
            // both.
            view.getChildren().addAll(vbxMain, pane);
            // Runs last because it needs the table, fields and date pickers already built.
            load();
        }
    }

    /**
     * Return class type Objects of StackPane
     *
     * @return view
     */
    public StackPane getView() {
        // Callers embed this StackPane; it already contains the loaded table.
        return view;
    }


    /**
     * Init Refresh
     */
    private void refresh() {// While calling This metod data will be refresh
        // Index is -1 when nothing is selected.
        Func fn = new Func(model);
        int tableRow = tblBank.getSelectionModel().getSelectedIndex();
        // Re-runs the full query with the current filter values and replaces the table's items.
        ObservableList<BankModel> list = getBankViewModelList();
        tblBank.setItems(list);
        // Restores the selection by position, not by id, so after the filters change the same
        // index may point to a different bank.
        fn.selectTableRow(tblBank, tableRow);
    }

    /**
     * Return list of details from database.
     *
     * @return BankModelList
     */
    private ObservableList<BankModel> getBankViewModelList() {
        // Builds one query from every filter field and SearchRecord's date clause and maps each
        // row to a BankModel.
        ObservableList<BankModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        // The inner join keeps only banks that have a statement row whose description is 'Opening
        // Balance', and a bank with two such rows is listed twice; payment_in of that row is the
        // opening balance.
        String query = "SELECT b.id, b.date, b.bank_name, b.account, bs.payment_in, b.account_title, b.address,b.phone"
                + " FROM tbl_bank AS b"
                + " INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name"
                + " WHERE b.bank_name LIKE " + sql.getLString(txtName)
                + " AND b.account LIKE " + sql.getLString(txtAccount)
                + " AND b.account_title LIKE " + sql.getLString(txtAccountTitlte)
                + " AND b.address LIKE " + sql.getLString(txtAddress)
                + " AND b.phone LIKE " + sql.getLString(txtContact)
                + " AND bs.description = 'Opening Balance'"
                + searchRecord.getDateCriteria("b.date")
                + "ORDER BY b.id";

        // The local variable shadows the dbCon field; the result set is read fully before the
        // connection closes at the end of the block.
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, query);
            // On SQLException the error is logged and the rows read so far are returned, so the
            // table may end up partly filled or empty.
            while (rs.next()) {
                int id = rs.getInt("id");
                // Date conversion goes through the SQL helper rather than rs.getDate.
                LocalDate date = sql.getDateFormat(rs, "date");
                String bankName = rs.getString("bank_name");
                String accountNo = rs.getString("account");
                double openingBalance = rs.getDouble("payment_in");
                String accountTitle = rs.getString("account_title");
                String address = rs.getString("address");
                String contactNo = rs.getString("phone");

                // Argument order must match the BankModel constructor: id, date, name, account,
                // opening balance, title, address, phone.
                BankModel bankModel = new BankModel(id, date, bankName, accountNo, openingBalance,
                        accountTitle, address, contactNo);
                list.add(bankModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * AutoCompletePopup set on bank
     */
    private void bankAutoFill() {
        // Loads every bank name, duplicates included, into the name popup.
        SQL sql = new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            // Passes refresh to the helper along with the field, the collected values and the
            // popup.
            sql.setAutoList(txtName, list, bankAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * AutoCompletePopup set on contact
     */
    private void contactAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT removes repeated phones and the WHERE drops empty ones, so the popup offers
            // each number once.
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT DISTINCT(phone) FROM tbl_bank WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtContact, list, phNoAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * AutoCompletePopup set on accountTitle
     */
    private void accountTitleAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Distinct titles, with empty titles still included, unlike phone and address.
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT DISTINCT(account_title) FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("account_title"));
            }
            sql.setAutoList(txtAccountTitlte, list, accountTitleAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * AutoCompletePopup set on account
     */
    private void accountAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Every account number, without DISTINCT.
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT account FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("account"));
            }
            sql.setAutoList(txtAccount, list, accountNoAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * AutoCompletePopup set on address
     */
    private void addressAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Same filtering as contacts: unique, non-empty addresses.
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT DISTINCT(address) FROM tbl_bank WHERE address != ''");
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets the cell factories of the TableView's columns and formats values.
     */
    private void cellFactory() {
        // PropertyValueFactory names must match BankModel getters such as getName and
        // getOpeningBal, or the column shows empty cells.
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter f = new TableValueFormatter();

        //Serial number column
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());

        //Date column with formatted value
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // The date formatter is attached after the value factory so it formats the LocalDate
        // values that factory supplies.
        f.getClmReturnValueDate(clmDate);

        // Columns without a formatter display the raw String from the model.
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmAccount.setCellValueFactory(new PropertyValueFactory<>("account"));

        //Opening balance column with formatted amount
        clmOpeningBal.setCellValueFactory(new PropertyValueFactory<>("openingBal"));
        // Amounts such as 1500.0 are shown through the table formatter, not the raw double.
        f.getClmReturnValueAmount(clmOpeningBal);

        clmAccountTitle.setCellValueFactory(new PropertyValueFactory<>("accountTitle"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("address"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("phone"));
    }

    /**
     * Fill bank form with selected value for updating data.
     */
    private void edit() {
        // Nothing selected gives null, and an error alert is shown instead of a form.
        BankModel song = (BankModel) tblBank.getSelectionModel().getSelectedItem();
        ObservableList<BankModel> selected = tblBank.getSelectionModel().getSelectedItems();

        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            // Reveals the overlay before the form is stacked above it.
            pane.setVisible(true);
            BankInsert bank_Details = new BankInsert(model);
            // Added after pane, so the form sits on top of the dimmed screen.
            view.getChildren().add(bank_Details.getView());
            // Gives the form references to this StackPane and the overlay.
            bank_Details.root = view;
            bank_Details.pane = this.pane;
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            bank_Details.view.setStyle("-fx-background-color:transparent");
            // Every selected row writes the same form fields, so if several rows are selected the
            // last one fills the form.
            for (BankModel model1 : selected) {
                bank_Details.bankName = model1.getName();
                bank_Details.dpkDate.setValue(model1.getDate());
                bank_Details.txtBankName.setText(model1.getName());
                bank_Details.txtAccount.setText(model1.getAccount());
                bank_Details.txtAccountTitle.setText(model1.getAccountTitle());
                bank_Details.txtAddress.setText(model1.getAddress());
                bank_Details.txtPhone.setText(model1.getPhone());
                bank_Details.btnClose.setVisible(true);
                bank_Details.hbxRight.setVisible(true);
                // The double becomes text via String.valueOf, so an opening balance of 1500
                // appears as "1500.0".
                bank_Details.txtAmount.setText(String.valueOf(model1.getOpeningBal()));

                if ("Urdu".equals(model.getLanguageName())) {
                    // Header text is chosen by language here rather than from a translation key.
                    bank_Details.lblHeader.setText("-:بینک میں ترمیم کریں:-");
                } else {
                    bank_Details.lblHeader.setText("-:Edit Bank:-");
                }

                bank_Details.btnDiscard.setVisible(false);
                // ID and IsEdit mark the form as editing this record rather than adding a new one.
                bank_Details.ID = model1.getId();
                bank_Details.IsEdit = true;
                // Hiding is queued with runLater, so it runs after the field values set above have
                // been processed on the FX thread.
                Platform.runLater(() -> {
                    bank_Details.bankAutoAuto.hide();
                });
                // Stores this screen's refresh button in the shared model.
                model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * All buttons events
     * Other variables Action
     */
    private void otherVariablesAction() {
        // The autocomplete lists are built once here; only btnRefresh rebuilds them later.
        bankAutoFill();
        contactAutoFill();
        accountTitleAutoFill();
        accountAutoFill();
        addressAutoFill();

        // Attached to the end-date picker only while a start date is set.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Example: picking a start date with no end date enables the end picker without a refresh;
        // picking an end date then refreshes through dpkEndDateListener. Clearing the start date
        // detaches that listener before nulling the end date, so no refresh fires for it.
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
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

        // SearchRecord updates its own state for the new combo value before the table reloads.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter with listeners detached, so the reset causes one refresh at the end
        // instead of one per change.
        btnClose.setOnAction(event -> {
            // Detached so setDefaultCriteria does not trigger a refresh mid-reset.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            // Detached so nulling the start date does not run the start listener's branches.
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            // The end date is reset by hand in the same way the start listener's else branch would
            // have done it.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtName.clear();
            txtContact.clear();
            txtAccount.clear();
            txtAccountTitlte.clear();
            txtAddress.clear();
            refresh();
        });


        // Opens an empty BankInsert form, set up the same way as in edit but without preset
        // values.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            BankInsert bank_Details = new BankInsert(model);
            view.getChildren().add(bank_Details.getView());
            bank_Details.root = view;
            bank_Details.pane = this.pane;
            bank_Details.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction(event -> edit());

        // The local variable shadows the model field, so this.model is used explicitly below.
        btnReport.setOnAction(event -> {
            BankModel model = (BankModel) tblBank.getSelectionModel().getSelectedItem();

            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                // The loading bar is shown over the screen while the report task runs.
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {
                    // The report receives the table and the current search controls, not just the
                    // selected row.
                    BankDetailReport report = new BankDetailReport(this.model, tblBank,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });

        // Besides reloading rows, rebuilds all five autocomplete lists so values added elsewhere
        // appear in the popups.
        btnRefresh.setOnAction(event -> {
            refresh();
            bankAutoFill();
            contactAutoFill();
            accountTitleAutoFill();
            accountAutoFill();
            addressAutoFill();
        });
    }

    /**
     * Default methods that need to load on class load
     */
    private void load() {
        // The rows are loaded before cellFactory sets the columns; listeners are wired only
        // afterwards, so this first load triggers no listener.
        refresh();
        cellFactory();
        otherVariablesAction();
        // No button shortcuts are passed; every argument is null.
        hView.buttonShortcut(null, null, null, null, null, null);
        Func fn = new Func(model);
        // Both Func calls receive the table with the same key "tblBank".
        fn.getTForRead(tblBank, "tblBank");
        fn.getTForWrite(tblBank, "tblBank");
    }


}
