/*
 * Shows a cash register screen: a table of cash entries filtered by description text and date
 * criteria, with a footer showing opening cash, cash in, cash out and closing cash. The
 * constructor creates the helper objects, then initUI builds the layout, applies user permissions
 * and calls load. load fills the table, sets the cell factories and wires every listener and
 * button, then fills the footer. Most actions follow the same pattern: refresh reloads the rows
 * first, then searchByDate or getCashDetail computes the footer from those rows. The footer is
 * computed after the reload because cash in and cash out are summed from whatever the table
 * currently holds.
 */
package com.briverio.esalesanalyst.module.cash;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CashRegisterDetail {
    // <editor-fold defaultstate="collapsed" desc=" Variables ">

    private final StackPane view;

    private VBox vbxMain;
    /**
     * Declared as Pane because on desktop it is an HBox, while the orientation callbacks replace
     * it with a new HBox or a VBox.
     */
    private Pane hbxHeader;
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private JFXButton btnClose, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtDescription;
    private Label lblHeader;
    private HBox hbxRight;
    private TableView<CashRegisterModel> tblCashRegister;
    private TableColumn clmSerial;
    private TableColumn clmDate, clmDescription, clmPaymentIn, clmPaymentOut;
    private HBox hbxFtrMain;
    private Label lblOpeningCash, lblOpeningCashVal;
    private Label lblPaymentIn, lblPaymentInVal;
    private Label lblPaymentOut, lblPaymentOutVal;
    private Label lblClosingCash, lblClosingCashVal;

    //global var
    private Pane pane;
    /**
     * One popup instance is kept for the whole screen, so each descriptionAutoFill call refills
     * the same popup instead of creating another.
     */
    private final JFXAutoCompletePopup descriptionAutoList;

    private Model model;
    //Classes
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="UI">
    public CashRegisterDetail(Model model) {
        // The helpers are created before initUI runs, because initUI and the load it calls already
        // use hTrans, searchRecord, hView, alerts and dbCon.
        this.hTrans = new Trans(model);
        this.descriptionAutoList = new JFXAutoCompletePopup();
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        this.initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {

        // <editor-fold defaultstate="collapsed" desc=" Initializing ">
        pane = new Pane();
        // Translucent overlay placed above the main layout. It stays hidden until an insert, edit
        // or delete-remarks dialog is opened, and those dialogs are handed this pane so they can
        // hide it again.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        vbxMain = new VBox(10);

        hbxFtrMain = new HBox();
        // On desktop the header and filter rows are built once here. Otherwise they are built
        // inside the orientation callbacks further down.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // The search combo and both date pickers come from searchRecord, so the same controls are
        // later reset by searchRecord.setDefaultCriteria and read when getDateCriteria builds the
        // SQL date filter.
        cbxSearchRecord = this.searchRecord.getComboBoxCriteria();
        dpkStartDate = this.searchRecord.getStartDateCriteria();
        dpkEndDate = this.searchRecord.getEndDateCriteria();
        txtDescription = new JFXTextField();
        txtDescription.setId("description");
        hbxRight = new HBox();
        tblCashRegister = new TableView<>();
        // The footer values start at "0" and are replaced as soon as load finishes and
        // searchByDate runs.
        lblOpeningCashVal = new Label("0");
        lblPaymentInVal = new Label("0");
        lblPaymentOutVal = new Label("0");
        lblClosingCashVal = new Label("0");
        view.setStyle("-fx-background-color: #DBE0E7");

        lblHeader = new Label(hTrans.trans("cash_details"));
        btnAdd = new JFXButton(hTrans.trans("in_out"));
        btnAdd.setMaxWidth(120);
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));

        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmPaymentIn = new TableColumn(hTrans.trans("payment_in"));
        clmPaymentOut = new TableColumn(hTrans.trans("payment_out"));

        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        lblOpeningCash = new Label(hTrans.trans("opening_cash_c"));
        lblPaymentIn = new Label(hTrans.trans("cash_in_c"));
        lblPaymentOut = new Label(hTrans.trans("cash_out_c"));
        lblClosingCash = new Label(hTrans.trans("closing_cash_c"));

        txtDescription.setPromptText(hTrans.trans("description"));

        tblCashRegister.setPlaceholder(new Label(hTrans.trans("no_content")));
        // </editor-fold>

        lblOpeningCash.getStyleClass().add("size_22");
        lblPaymentIn.getStyleClass().add("size_22");
        lblPaymentOut.getStyleClass().add("size_22");
        lblClosingCash.getStyleClass().add("size_22");

        //color/ theme
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            btnAdd.setMaxWidth(120);
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        lblHeader.setMinWidth(180);

        tblCashRegister.setMinHeight(190);
        vbxMain.setPadding(new Insets(20));
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        tblCashRegister.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblCashRegister, Priority.ALWAYS);

        lblOpeningCashVal.setStyle("-fx-text-fill: black; -fx-font-family:  DaunPenh; -fx-font-size: 22px");
        lblPaymentInVal.setStyle("-fx-text-fill: black; -fx-font-family:  DaunPenh; -fx-font-size: 22px");
        lblPaymentOutVal.setStyle("-fx-text-fill: black; -fx-font-family:  DaunPenh; -fx-font-size: 22px");
        lblClosingCashVal.setStyle("-fx-text-fill: black; -fx-font-family:  DaunPenh; -fx-font-size: 22px");

        //SET CHILDREN AND ADD IN ROOT
        tblCashRegister.getColumns().addAll(clmSerial, clmDate, clmDescription, clmPaymentIn, clmPaymentOut);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        // For Urdu the footer runs in reverse: closing cash comes first, and each value is placed
        // before its label.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxFtrMain.getChildren().addAll(lblClosingCashVal, lblClosingCash, lblPaymentOutVal, lblPaymentOut, lblPaymentInVal, lblPaymentIn, lblOpeningCashVal, lblOpeningCash);
        } else {
            hbxFtrMain.getChildren().addAll(lblOpeningCash, lblOpeningCashVal, lblPaymentIn, lblPaymentInVal, lblPaymentOut, lblPaymentOutVal, lblClosingCash, lblClosingCashVal);
        }
        HBox.setHgrow(hbxFtrMain, Priority.ALWAYS);
        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setStyle("-fx-background-color: white;");

        // Desktop layout, from top to bottom: header with title and buttons, a single filter row,
        // the table, then the footer.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            hbxFtrMain.setSpacing(20);
            hbxFtrMain.setAlignment(Pos.CENTER);
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtDescription);
            vbxMain.getChildren().addAll(hbxHeader, content, tblCashRegister, hbxFtrMain);
        } else {
            //restrict width
            lblOpeningCash.setMinWidth(Region.USE_PREF_SIZE);
            lblPaymentIn.setMinWidth(Region.USE_PREF_SIZE);
            lblPaymentOut.setMinWidth(Region.USE_PREF_SIZE);
            lblClosingCash.setMinWidth(Region.USE_PREF_SIZE);
            lblOpeningCashVal.setMinWidth(Region.USE_PREF_SIZE);
            lblClosingCashVal.setMinWidth(Region.USE_PREF_SIZE);

            // Each callback starts by clearing vbxMain and creating a fresh header and content
            // container, so switching layouts repeatedly does not stack duplicate children. The
            // first callback lays all filters out in one row.
            PlatformSpecific.runOnOrientationChanged(() -> {
                if (hbxHeader != null) {
                    hbxHeader.getChildren().clear();
                }
                vbxMain.getChildren().clear();
                hbxHeader = new HBox();
                content = new HBox(15);
                hbxFtrMain.setSpacing(10);
                hbxFtrMain.setAlignment(Pos.CENTER_LEFT);
                //ADD Nodes in Parent
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtDescription);

                //Add Style here
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblCashRegister, hbxFtrMain);

                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
            }, () -> {
                // The second layout stacks the filters vertically: the combo and close button on
                // one row, both date pickers on the next, then the description field.
                vbxMain.getChildren().clear();
                hbxHeader = new VBox();
                content = new VBox(15);
                hbxFtrMain.setSpacing(10);
                hbxFtrMain.setAlignment(Pos.CENTER_LEFT);
                //ADD Nodes in Parent
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtDescription);

                //Add Style here
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblCashRegister, hbxFtrMain);

                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // The date row is only laid out while the start picker is visible, so hiding the
                // pickers also removes the empty space they would leave.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        // The overlay is added after vbxMain, so it is drawn on top and dims the whole form while
        // a dialog is open.
        view.getChildren().addAll(vbxMain, pane);

        //<editor-fold defaultstate="collapsed" desc=" On Action ">
        hView.getUserPermissions(view, content, hbxFtrMain, tblCashRegister, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 11);
        // </editor-fold > //END OF ON ACTION
        load();
    }

    public StackPane getView() {
        return view;
    }
    // </editor-fold>

    private void refresh() {
        Func fn = new Func(model);
        // The selected index is remembered before the reload and passed to selectTableRow
        // afterwards, so the selection stays in place after the rows are replaced.
        int tableRow = tblCashRegister.getSelectionModel().getSelectedIndex();
        ObservableList<CashRegisterModel> list = getCashRegisterModelList();
        tblCashRegister.setItems(list);
        fn.selectTableRow(tblCashRegister, tableRow);
    }

    /**
     * Runs the filtered query and builds one CashRegisterModel per row. If an SQLException occurs
     * it is logged, and the rows collected so far (possibly none) are returned, so callers never
     * get null.
     */
    private ObservableList<CashRegisterModel> getCashRegisterModelList() {
        ObservableList<CashRegisterModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        String qury = "";
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The date part of the WHERE clause comes from searchRecord.getDateCriteria, applied
            // to the date column. Ordering by id keeps the rows in insertion order, which the
            // serial column numbers.
            qury = "SELECT id, date, description, payment_in, payment_out FROM tbl_cash_register"
                    + " WHERE description LIKE ? "
                    + searchRecord.getDateCriteria("date") + " ORDER BY id";
            PreparedStatement ps = con.prepareStatement(qury);
            // The description text is wrapped in % on both sides, so an empty field matches every
            // non-null description and any other text matches as a substring.
            ps.setString(1, "%" + txtDescription.getText() + "%");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int id = rs.getInt("id");
                // The date is read through the SQL helper rather than rs.getDate, so its
                // conversion rules apply to every row.
                LocalDate date = sql.getDateFormat(rs, "date");
                String description = rs.getString("description");
                double payment_In = rs.getDouble("payment_in");
                double payment_Out = rs.getDouble("payment_out");
                CashRegisterModel gateViewModel = new CashRegisterModel(id, date, description, payment_In, payment_Out);
                list.add(gateViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    // <editor-fold defaultstate="collapsed" desc=" Cell Value Factory (Return) ">
    private void cellFactory() {
        // The serial column has no value factory; its line-number cell factory numbers rows by
        // position. The other columns use PropertyValueFactory, so the names "date",
        // "description", "paymentIn" and "paymentOut" must match getters on CashRegisterModel, or
        // those cells stay empty.
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        //Number
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());

        //Date
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // The date column is handed to the shared formatter so it is displayed with the table's
        // date formatting instead of LocalDate's default text.
        formatter.getClmReturnValueDate(clmDate);

        //Description
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));

        //Payment-In
        clmPaymentIn.setCellValueFactory(new PropertyValueFactory<>("paymentIn"));
        // Both amount columns go through the same amount formatter, so cash in and cash out are
        // rendered alike.
        formatter.getClmReturnValueAmount(clmPaymentIn);

        //Payment-Out
        clmPaymentOut.setCellValueFactory(new PropertyValueFactory<>("paymentOut"));
        formatter.getClmReturnValueAmount(clmPaymentOut);
    }

    // </editor-fold >
    private void calculateDescriptionWiseCash() {
        // Totals the rows currently shown after a description search. Opening and closing cash are
        // set to "0" rather than computed, unlike getCashDetail and getOverallCash.
        double cashIn = 0;
        double cashOut = 0;
        Formatter formatter = new Formatter();

        ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getTableView().getItems();
        int rows = tblCashRegister.getItems().size();
        for (int j = 0; j < rows; j++) {
            CashRegisterModel model = sel.get(j);
            cashIn += model.getPaymentIn();
            cashOut += model.getPaymentOut();
        }

        lblOpeningCashVal.setText("0");
        lblPaymentInVal.setText(formatter.getAmtVal(cashIn).toPlainString());
        lblPaymentOutVal.setText(formatter.getAmtVal(cashOut).toPlainString());
        lblClosingCashVal.setText("0");
    }

    /**
     * Loads every distinct non-empty description into the autocomplete popup. The callback given
     * to setAutoList reloads the table and then recomputes the description-only totals.
     */
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Rows with an empty description are excluded, so the suggestion list never offers a
            // blank entry.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(description) FROM tbl_cash_register WHERE description != ''");

            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList,
                    () -> {
                        refresh();
                        calculateDescriptionWiseCash();
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="load">
    private void load() {
        // The table is filled first, then formatted, then otherVariablesAction wires the listeners
        // and ends by computing the footer from the rows loaded here.
        refresh();
        cellFactory();
        otherVariablesAction();
        Func fn = new Func(model);
        // The table is registered with Func under the key "tblCash" for both reading and writing.
        fn.getTForRead(tblCashRegister, "tblCash");
        fn.getTForWrite(tblCashRegister, "tblCash");
        hView.buttonShortcut(null, null, null, null, null, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Other Variables Action ">
    private void otherVariablesAction() {
        // The description suggestions are loaded once here and loaded again whenever Refresh is
        // pressed.
        descriptionAutoFill();
        // The end-date listener is attached only while a start date is set, because the start-date
        // listener adds and removes it. Each time it fires it reloads the rows and takes opening
        // cash from everything dated before the start date.
        InvalidationListener dpkEndDateListener = (observable) -> {
            refresh();
            if (dpkStartDate.getValue() != null) {
                getCashDetail("date < '" + dpkStartDate.getValue() + "'");
            }
        };
        // Changing the start date recomputes the rows and totals only when an end date is already
        // chosen. A null start date detaches the end-date listener, then clears and disables the
        // end picker, so an end date is never used without a start date.
        ChangeListener dpkStartDateListener = ((observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
                if (dpkStartDate.getValue() != null) {
                    getCashDetail("date < '" + dpkStartDate.getValue() + "'");
                }
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // Changing the search period reloads the rows and then recomputes the footer for the new
        // period.
        InvalidationListener cbxSearchRecordListener = (observable) -> {
            searchRecord.checkComboBoxVal();
            refresh();
            searchByDate();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // <editor-fold defaultstate="collapsed" desc=" On Action (Close Button) ">
        btnClose.setOnAction((event) -> {
            // Each listener is detached while its control is reset, so the resets do not trigger
            // reloads. The combo listener is attached again straight away. The end-date listener
            // stays detached until a new start date is chosen.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker is hidden unless the combo still shows the translated "custom"
            // label after the reset.
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtDescription.clear();
            refresh();
            // After the reset, opening cash is recomputed from everything dated before today.
            getCashDetail("date < '" + LocalDate.now() + "'");
        });
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" On Action (Add Button) ">
        btnAdd.setOnAction((event) -> {
            // Opens the insert dialog on top of the dimmed overlay. The dialog receives the
            // overlay and this view as root, so it can remove itself when done.
            pane.setVisible(true);
            CashRegisterInsert controller = new CashRegisterInsert(model);
            view.getChildren().add(controller.getView());
            controller.pane = pane;
            controller.root = view;
            // A new entry starts from a zero amount; the edit path instead sets it to the existing
            // amount.
            controller.amount = new AtomicReference<>(0D);
            controller.view.setStyle("-fx-background-color:transparent");

            // This screen's refresh button is stored on the shared model.
            this.model.setBtnRefresh(btnRefresh);
        });
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" On Action (Edit Button) ">
        btnEdit.setOnAction((event) -> {
            // Edit does nothing when no row is selected. Otherwise the insert dialog is reused in
            // edit mode and filled from the selected row.
            ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getSelectedItems();

            if (!sel.isEmpty()) {
                DateTimeFormatter formatters = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                Formatter formatter = new Formatter();
                pane.setVisible(true);

                CashRegisterInsert controller = new CashRegisterInsert(this.model);
                view.getChildren().add(controller.getView());
                controller.pane = pane;
                controller.root = view;
                controller.view.setStyle("-fx-background-color:transparent");
                // Only the header text differs from the add dialog; isEdit and cashId below tell
                // the dialog to update the row instead of inserting one.
                controller.lblHeader.setText(hTrans.trans("mc_edit_cash_cm"));
                ObservableList<CashRegisterModel> sel1 = tblCashRegister.getSelectionModel().getSelectedItems();
                for (CashRegisterModel model : sel1) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        controller.isEdit = true;
                        controller.cashId = model.getId();
                        controller.dpkDate.setValue(model.getDate());
                        // A positive payment-in marks a cash-in entry. Any other row, including
                        // one with zero in both columns, is treated as cash out.
                        if (model.getPaymentIn() > 0) {
                            // The description is read from the row whose ids equals "C" followed
                            // by the entry id, and a fixed number of leading characters is cut
                            // off. The offset is 10 here and 11 in the cash-out branch.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT substring(description FROM 10 FOR LENGTH(description)-10) as des FROM tbl_cash_register WHERE ids = 'C"
                                    + model.getId() + "' and description != ''");
                            if (rs.next()) {
                                controller.txtDescription.setText(rs.getString("des"));
                            }
                            controller.txtAmount.setText(formatter.getAmtVal(model.getPaymentIn()).toPlainString());
                            controller.cbxTransaction.setValue(hTrans.trans("cash_in"));
                            // The dialog receives the original amount, alongside the displayed
                            // text and the transaction type.
                            controller.amount = new AtomicReference<>(model.getPaymentIn());
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con2, "SELECT substring(description FROM 11 FOR LENGTH(description)-11) as des FROM tbl_cash_register WHERE ids = 'C"
                                        + model.getId() + "' and description != ''");
                                if (rs.next()) {
                                    controller.txtDescription.setText(rs.getString("des"));
                                }
                            }
                            // Cash-out branch: same steps as cash in, using payment_out, the
                            // 11-character offset and the cash_out label.
                            controller.amount = new AtomicReference<>(model.getPaymentOut());
                            controller.txtAmount.setText(formatter.getAmtVal(model.getPaymentOut()).toPlainString());
                            controller.cbxTransaction.setValue(hTrans.trans("cash_out"));

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(CashRegisterDetail.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // As in Add, the refresh button is stored on the shared model for the dialog
                // session.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
        );
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" On Action (Delete Button) ">
        btnDelete.setOnAction((event) -> {
            // With no selection an error alert is shown. Otherwise each selected row gets its own
            // remarks dialog, and each dialog captures its row's id.
            ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getSelectedItems();
            if (sel.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                ObservableList<CashRegisterModel> selected = tblCashRegister.getSelectionModel().getSelectedItems();
                for (CashRegisterModel model : selected) {
                    int id = model.getId();
                    pane.setVisible(true);
                    DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                    view.getChildren().add(remarks.getView());
                    remarks.root = view;
                    remarks.pane = pane;
                    remarks.txtRemarks.requestFocus();
                    remarks.details = "Cash Register";
                    // Saving needs non-empty remarks, then a confirmation. Only after both does it
                    // store the remarks and delete the row by id.
                    remarks.btnSave.setOnAction((saveEvent) -> {
                        if (remarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"),
                                    hTrans.trans("delete_conformation"),
                                    () -> {
                                        event.consume();
                                    })) {
                                try {
                                    // The remarks are saved before the DELETE runs, so a failing
                                    // delete still leaves the saved remarks behind.
                                    remarks.savedDetails();
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id=?");
                                    ps.setInt(1, id);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // If the deleted row was the last one, the selection moves up one
                                // row so it stays inside the shorter list. For example, with 5
                                // rows and index 4 selected, index 3 is selected.
                                int selRow = tblCashRegister.getSelectionModel().getSelectedIndex();
                                if (tblCashRegister.getSelectionModel().getSelectedIndex() == tblCashRegister.getItems().size() - 1) {
                                    selRow--;
                                }
                                tblCashRegister.getSelectionModel().select(selRow);
                                remarks.root.getChildren().remove(remarks.view);
                                remarks.pane.setVisible(false);
                                // The dialog and overlay are removed first, then the rows are
                                // reloaded and the footer is recomputed for the current period.
                                refresh();
                                searchByDate();
                            }
                        }
                    });
                }
            }
        }
        );
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" On Action (Report Button) ">
        btnReport.setOnAction((event) -> {
            // A selected row is required even though the report receives the whole table, the
            // criteria controls and the footer labels.
            CashRegisterModel model = tblCashRegister.getSelectionModel().getSelectedItem();
            if (model == null) {

                alerts.showErrorAlert(hTrans.trans("a_title_error"), "No Row Selected");
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                // The report is built inside the loading bar's task, with the loading view shown
                // over this screen while it runs.
                loadingBar.task(view, () -> {
                    CashRegisterReport report = new CashRegisterReport(this.model, tblCashRegister,
                            cbxSearchRecord, dpkStartDate, dpkEndDate, lblOpeningCashVal, lblPaymentInVal, lblPaymentOutVal, lblClosingCashVal);

                    report.reportGenrate();
                });
            }

        }
        );
        // </editor-fold>

        btnRefresh.setOnAction((event) -> {
            // Refresh reloads the rows, recomputes the footer and reloads the description
            // suggestions, in that order.
            refresh();
            searchByDate();
            descriptionAutoFill();
        }
        );

        // <editor-fold defaultstate="collapsed" desc=" Table Cash Register addListener (Find Select) ">
        tblCashRegister.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
                    // Edit and Delete are enabled only when a row with ids equal to "C" followed
                    // by the selected id exists. A cleared selection (null) leaves the buttons as
                    // they were.
                    if (newSelection != null) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_cash_register where ids = 'C" + newSelection.getId() + "'");
                            if (rs.next()) {
                                btnEdit.setDisable(false);
                                btnDelete.setDisable(false);
                            } else {
                                btnEdit.setDisable(true);
                                btnDelete.setDisable(true);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
        // </editor-fold>

        searchByDate();

    }

    private void searchByDate() {
        // Turns the selected period into a "date <" cutoff for opening cash. Each branch compares
        // the selected item with a translated label. If nothing matches, or a custom period lacks
        // either date, the statement stays empty and overall totals are shown.
        String statement = "";
        // Daily: opening cash covers everything before today.
        if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
            statement = " date < '" + LocalDate.now() + "' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
            // Monthly: the cutoff is the first of the current month, with the month padded to two
            // digits. Month 3 becomes "-03-01"; month 11 stays "-11-01".
            LocalDate localDate1 = LocalDate.now();
            statement = " date < '" + localDate1.getYear() + "-"
                    + (localDate1.getMonthValue() < 10 ? "0" + localDate1.getMonthValue() : localDate1.getMonthValue())
                    + "-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("previous_month")) {
            // previous month, rolling back into the prior year in January
            LocalDate localDate1 = LocalDate.now().minusMonths(1);
            statement = " date < '" + localDate1.getYear() + "-"
                    + (localDate1.getMonthValue() < 10 ? "0" + localDate1.getMonthValue() : localDate1.getMonthValue())
                    + "-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
            // Yearly: the cutoff is the first of January of the current year.
            LocalDate localDate1 = LocalDate.now();
            statement = " date < '" + localDate1.getYear() + "-01-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            // Custom needs both dates. Opening cash is everything before the start date.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                statement = " date < '" + dpkStartDate.getValue() + "'";
            }
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
            statement = "";
        }
        // An empty statement is used for "overall" and for any unmatched or incomplete choice.
        if (statement.isEmpty()) {
            getOverallCash();
        } else {
            getCashDetail(statement);
        }
    }

    /**
     * Opening cash is the sum of payment_in minus the sum of payment_out over the rows matched by
     * statement (the rows before the cutoff). Cash in and cash out are summed from the rows the
     * table currently shows. The labels are only updated if the query succeeds; on an SQLException
     * the old values stay.
     */
    private void getCashDetail(String statement) {
        SQL sql = new SQL(this.model);
        double openingCash = 0, cashInForOpening = 0, cashOutForOpening = 0, cashIn = 0, cashOut = 0, closingCash = 0;
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            //Opening Cash Calculation
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payment_in,payment_out FROM tbl_cash_register WHERE " + statement);
            while (rs.next()) {
                cashInForOpening += rs.getDouble("payment_in");
                cashOutForOpening += rs.getDouble("payment_out");
            }

            //getting value
            ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getTableView().getItems();
            // Cash in and cash out come from the table, so the table must be refreshed before this
            // runs or the totals describe the previous filter.
            int rows = tblCashRegister.getItems().size();
            for (int j = 0; j < rows; j++) {
                CashRegisterModel model = sel.get(j);
                cashIn += model.getPaymentIn();
                cashOut += model.getPaymentOut();
            }
            // Example: rows before the cutoff with 500 in and 200 out give opening 300. If the
            // table then shows 150 in and 50 out, closing is 300 + 150 − 50 = 400.
            openingCash = cashInForOpening - cashOutForOpening;
            closingCash = (openingCash + cashIn) - cashOut;

            lblOpeningCashVal.setText(formatter.getAmtVal(openingCash).toPlainString());
            lblPaymentInVal.setText(formatter.getAmtVal(cashIn).toPlainString());
            lblPaymentOutVal.setText(formatter.getAmtVal(cashOut).toPlainString());
            lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With no cutoff, closing cash is simply the table's cash in minus its cash out; no query is
     * run.
     */
    private void getOverallCash() {
        double cashIn = 0, cashOut = 0, closingCash = 0;
        Formatter formatter = new Formatter();
        //getting value
        ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getTableView().getItems();
        int rows = tblCashRegister.getItems().size();
        for (int j = 0; j < rows; j++) {
            CashRegisterModel model = sel.get(j);
            cashIn += model.getPaymentIn();
            cashOut += model.getPaymentOut();
        }
        closingCash = cashIn - cashOut;

        // Opening cash is shown as "0.0" here, while calculateDescriptionWiseCash shows "0".
        lblOpeningCashVal.setText("0.0");
        lblPaymentInVal.setText(formatter.getAmtVal(cashIn).toPlainString());
        lblPaymentOutVal.setText(formatter.getAmtVal(cashOut).toPlainString());
        lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());
    }
    //</editor-fold>
}
