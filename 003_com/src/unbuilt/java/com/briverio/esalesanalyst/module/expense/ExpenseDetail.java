/*
 * Shows expense records from the database in a table, filtered by category, spender, description
 * and a date range, and lets the user add, edit, delete and report on them. The constructor builds
 * helpers from the shared Model, then initUI creates the controls and layout, applies user
 * permissions and calls load, which sets the cell factories, fills the table through refresh and
 * attaches the listeners. refresh reruns the query in getExpenselList, and the three auto-fill
 * methods load suggestion popups that are given refresh as their callback. Add and edit open an
 * ExpenseInsert form over a dimming pane in the same StackPane. Delete opens a remarks form, then
 * removes the expense along with its linked bank-statement and cash-register rows.
 */
package com.briverio.esalesanalyst.module.expense;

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

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ExpenseDetail {

    /**
     * Root node. It holds the main VBox and the dimming pane, and the child forms (insert, delete
     * remarks, loading bar) are added on top of it as extra children.
     */
    private final StackPane view;
    private VBox vbxMain;
    private Pane hbxHeader;
    /**
     * On desktop this is one HBox built once. Otherwise each orientation callback replaces it with
     * a new HBox or VBox.
     */
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private JFXButton btnClose;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtCategory;
    private JFXTextField txtMoneySpender;
    private JFXTextField txtDescription;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnEdit;
    public JFXButton btnAdd;
    private JFXButton btnDelete;
    private TableView<ExpenseModel> tblExpense;
    private TableColumn clmSerial;
    private TableColumn clmId;
    private TableColumn clmDate;
    private TableColumn clmCategory;
    private TableColumn clmDescription;
    private TableColumn clmAmount;
    private TableColumn clmMoney;
    private Label lblExpensesAmount;
    /**
     * Translucent overlay that is shown while a child form is open. It is handed to those forms so
     * they can hide it again when they close.
     */
    private Pane pane;
    /**
     * The three popups are created once and reused. Each auto-fill call passes one of them to
     * setAutoList with a fresh list of values.
     */
    private final JFXAutoCompletePopup<String> categoryAutoList;
    private final JFXAutoCompletePopup<String> expenseByAutoList;
    private final JFXAutoCompletePopup<String> descriptionAutoList;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must be built before initUI, because it reads translations, search controls and
     * permissions from them. The popups must also exist first, because load fills them.
     */
    public ExpenseDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        categoryAutoList = new JFXAutoCompletePopup<>();
        expenseByAutoList = new JFXAutoCompletePopup<>();
        descriptionAutoList = new JFXAutoCompletePopup<>();
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(10);

        // DESKTOP_RUN selects a fixed horizontal layout. Any other run gets layouts that are
        // rebuilt when the orientation changes.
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
        // The search combo box and both date pickers come from SearchRecord, so getDateCriteria
        // can later read their current values when building the query.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCategory = new JFXTextField();
        txtCategory.setId("category");
        txtMoneySpender = new JFXTextField();
        txtMoneySpender.setId("name");
        txtDescription = new JFXTextField();
        txtDescription.setId("description");
        tblExpense = new TableView<>();
        hbxRight = new HBox();
        lblExpensesAmount = new Label("0.0");
        lblHeader = new Label(hTrans.trans("expense_details"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmId = new TableColumn(hTrans.trans("id"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmCategory = new TableColumn(hTrans.trans("category"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmMoney = new TableColumn(hTrans.trans("expense_by"));

        txtCategory.setPromptText(hTrans.trans("category"));
        txtMoneySpender.setPromptText(hTrans.trans("expense_by"));
        txtDescription.setPromptText(hTrans.trans("description"));
        tblExpense.setPlaceholder(new Label(hTrans.trans("no_content")));
        // The style class is chosen by an exact match of the language name against "Urdu". Any
        // other name gets the default class.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        tblExpense.setMinHeight(190);
        pane = new Pane();

        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblExpense.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblExpense, Priority.ALWAYS);
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        lblExpensesAmount.getStyleClass().add("size_2");

        // The column order here is the display order. The serial column is first and only numbers
        // rows.
        tblExpense.getColumns().addAll(clmSerial, clmId, clmDate, clmCategory, clmDescription, clmAmount, clmMoney);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");

            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCategory, txtMoneySpender, txtDescription);

            vbxMain.getChildren().addAll(hbxHeader, content, tblExpense);
        } else {
            // The first runnable arranges the header and content in HBoxes. The second stacks them
            // in VBoxes and stretches the search controls. Both clear the containers first, so a
            // rerun never adds a node to a list that already holds it, which JavaFX would reject.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();

                        // A new header is created on every layout change. Adding lblHeader and
                        // hbxRight to it detaches them from the previous header automatically.
                        hbxHeader = new HBox();
                        content = new HBox(15);
                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");

                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCategory, txtMoneySpender, txtDescription);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblExpense);
                    },
                    () -> {
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();

                        hbxHeader = new VBox();
                        content = new VBox(15);
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");

                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCategory, txtMoneySpender, txtDescription);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblExpense);

                        // the date row takes no space while the start date is hidden
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        // The overlay is added after vbxMain so it is drawn above the table and can dim it when
        // made visible.
        view.getChildren().addAll(vbxMain, pane);

        //set appropriate permission to user according to his authoraties
        hView.getUserPermissions(view, content, tblExpense, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 12);
        // load runs only after every node exists and permissions are applied, because it fills the
        // table and attaches handlers to these controls.
        load();
    }

    public StackPane getView() {
        return view;
    }

    // fill description suggestions for the search field
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        // Distinct non-empty descriptions are read while the connection is open, and the
        // connection closes when the block ends. On an SQLException the error is logged and the
        // popup is not updated.
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(description) FROM tbl_expense WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // tbl_expense.category_name stores the category id, so the LEFT JOIN converts it to
            // the category's name. An id with no matching category row produces a null entry in
            // the list.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(ec.category_name) FROM tbl_expense AS e LEFT JOIN tbl_expense_category AS ec ON e.category_name = ec.id");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void moneySpenderAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The spender list is built the same way as the descriptions: distinct values of
            // expense_by, skipping empty strings.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(expense_by) FROM tbl_expense WHERE expense_by != ''");
            while (rs.next()) {
                list.add(rs.getString("expense_by"));
            }
            sql.setAutoList(txtMoneySpender, list, expenseByAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is saved before the reload and reapplied afterwards through
     * Func.selectTableRow. For example, with row 3 selected, row 3 is selected again after the
     * reload even if a different record now sits there.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblExpense.getSelectionModel().getSelectedIndex();
        ObservableList<ExpenseModel> list = getExpenselList();
        tblExpense.setItems(list);
        fn.selectTableRow(tblExpense, tableRow);

    }

    /**
     * Builds a new list on each call, so refresh swaps in a fresh list instead of changing the old
     * one. If an SQLException occurs, it is logged and the rows read so far are returned, so the
     * table may end up empty rather than showing an error.
     */
    private ObservableList<ExpenseModel> getExpenselList() {
        ObservableList<ExpenseModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "";

            // Each LIKE operand comes from getLString applied to its text field. The date clause
            // from getDateCriteria is appended directly after the last operand, so it must be
            // empty or begin with its own AND.
            qury = "SELECT * FROM vew_expense WHERE category_name LIKE" + sql.getLString(txtCategory) + " AND expense_by LIKE"
                    + sql.getLString(txtMoneySpender) + " AND description LIKE" + sql.getLString(txtDescription) + searchRecord.getDateCriteria("date") + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                int id = rs.getInt("id");
                // The date is converted through SQL.getDateFormat, not read as a raw column, so
                // the model gets a LocalDate.
                java.time.LocalDate date = sql.getDateFormat(rs, "date");
                String expensecategory = rs.getString("category_name");
                String moneyspender = rs.getString("expense_by");
                String paymentMethod = rs.getString("payment_method");
                String description = rs.getString("description");
                double amount = rs.getDouble("amount");

                // The constructor takes description before amount and spender last. This differs
                // from the order the columns are read above.
                ExpenseModel expense_Model = new ExpenseModel(id, date, expensecategory, description, amount, moneyspender, paymentMethod);

                list.add(expense_Model);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * cellFactory must run before the first refresh so rows display with their formatters.
     * Listeners are attached only after that first fill, so the initial load does not set them
     * off.
     */
    private void load() {

        cellFactory();
        refresh();
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, null);
        Func fn = new Func(model);
        // Func is given the table under the key "tblExpense" for both read and write.
        fn.getTForRead(tblExpense, "tblExpense");
        fn.getTForWrite(tblExpense, "tblExpense");
    }

    private void cellFactory() {
        //adding serial no in tblexpense
        TableViewSerialNo views = new TableViewSerialNo();
        //formating value for some rows in table like currency
        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column has no value factory. Its cells come entirely from TableViewSerialNo's
        // factory, so no ExpenseModel property backs it.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        // Each property name must match an ExpenseModel getter: "category" maps to getCategory and
        // "money" maps to getMoney. edit reads the same getters.
        clmId.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Date and amount cells are also formatted by TableValueFormatter after their value
        // factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmCategory.setCellValueFactory(new PropertyValueFactory<>("category"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmMoney.setCellValueFactory(new PropertyValueFactory<>("money"));

    }

    /**
     * Without a selected row, only an error alert is shown. Otherwise an ExpenseInsert form is
     * placed over this view and filled with the selected record's values.
     */
    private void edit() {
        ExpenseModel model1 = tblExpense.getSelectionModel().getSelectedItem();
        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            ExpenseInsert controler = new ExpenseInsert(model);
            view.getChildren().add(controler.getView());
            controler.root = view;
            controler.pane = pane;
            controler.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            // The TableView default is single selection, so this loop normally runs once, for the
            // selected row.
            ObservableList<ExpenseModel> selected = tblExpense.getSelectionModel().getSelectedItems();
            for (ExpenseModel temp : selected) {

                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");

                controler.dpkDate.setValue(temp.getDate());
                controler.txtDescription.setText(temp.getDescription());
                controler.txtAmount.setText(String.valueOf(temp.getAmount()));
                // The form gets a new holder containing the record's current amount. Adding a
                // record starts the holder at 0.0 instead.
                controler.amount = new AtomicReference<>(temp.getAmount());
                controler.txtMoneySpender.setText(temp.getMoney());
                controler.cbxExpenseCategory.setValue(temp.getCategory());
                controler.cbxPaymentType.setValue(temp.getPaymentMethod());
                controler.hbxRight.setVisible(true);
                controler.btnClose.setVisible(true);
                // IsEdit and id tell the form which existing record it is working on.
                controler.IsEdit = true;
                controler.id = temp.getId();
                controler.btnDiscard.setVisible(false);

                if ("Urdu".equals(model.getLanguageName())) {
                    // The edit header text is set directly here rather than through hTrans, with
                    // one string for Urdu and one for every other language.
                    controler.lblHeader.setText("-:خرچ میں ترمیم کریں:-");
                } else {
                    controler.lblHeader.setText("-:Edit Expense:-");
                }
                // The hide is deferred with runLater so it runs after the events queued by the
                // text changes above.
                Platform.runLater(() -> controler.expenseByAutoAuto.hide());

                // The shared model is given this screen's refresh button, so other code holding
                // the model can reach it.
                model.setBtnRefresh(btnRefresh);
            }
        }

    }

    /**
     * A selected row is required. The remarks form's Save handler rejects empty remarks and then
     * asks for confirmation. Only after confirmation are the remarks saved and the rows deleted.
     */
    private void delete(Event event) {
        SQL sql = new SQL(model);
        ExpenseModel model1 = tblExpense.getSelectionModel().getSelectedItem();
        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<ExpenseModel> selected;
            selected = tblExpense.getSelectionModel().getSelectedItems();
            for (ExpenseModel model : selected) {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(this.model);
                controller.details = "Expense";
                controller.root = view;
                controller.pane = pane;
                view.getChildren().add(controller.getView());
                controller.btnSave.setOnAction((ActionEvent t) -> {
                    if (controller.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else {
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> {
                            event.consume();
                        })) {

                            // Remarks are saved before any delete is attempted, so they are kept
                            // even if a later delete fails.
                            controller.savedDetails();
                            try {
                                // The statement comes with its own connection, which is closed
                                // through ps.getConnection() after the update.
                                PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_expense Where id='" + model.getId() + "'");
                                ps.executeUpdate();
                                ps.getConnection().close();

                                // Linked rows use the expense id with a prefix: for id 42, the
                                // bank statement row has ids 'EB42' and the cash register row has
                                // 'EC42'. Each cleanup has its own try, so a failure in one is
                                // logged and the other still runs.
                                try (java.sql.Connection con = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank_statement WHERE ids='EB" + model.getId() + "'");

                                    if (rs.next()) {
                                        int id = rs.getInt("id");
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='EB" + model.getId() + "'");
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                try (java.sql.Connection con = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register WHERE ids='EC" + model.getId() + "'");
                                    if (rs.next()) {
                                        int id = rs.getInt("id");
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='EC" + model.getId() + "'");
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();

                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // If the last row was selected, the selection moves back one, so
                                // deleting index 4 of 5 rows leaves index 3 selected. refresh then
                                // reselects that index.
                                int selRow2 = tblExpense.getSelectionModel().getSelectedIndex();
                                if (tblExpense.getSelectionModel().getSelectedIndex() == tblExpense.getItems().size() - 1) {
                                    selRow2 -= 1;
                                }
                                tblExpense.getSelectionModel().select(selRow2);
                                // The form is removed and the overlay hidden before refresh. If
                                // the main delete throws, these steps are skipped and the form
                                // stays open.
                                controller.root.getChildren().remove(controller.view);
                                controller.pane.setVisible(false);
                                refresh();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                });
            }
        }

    }

    /**
     * Fills the suggestion lists first, then connects the filters. The end-date listener is
     * attached only while a start date is set. Clearing the start date detaches it, clears the end
     * date and disables it.
     */
    private void otherVariableActions() {
        moneySpenderAutoFill();
        categoryAutoFill();
        descriptionAutoFill();

        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };
        // Picking a first start date does not refresh while the end date is empty; it only enables
        // the end picker. Choosing the end date then triggers the refresh. Changing the start date
        // while an end date is set refreshes immediately.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The listener is removed before the end date is cleared, so clearing it does not
                // cause a second refresh.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // SearchRecord adjusts its criteria controls to match the new combo box value before the
        // table is reloaded.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Each listener is detached while its control is reset and then reattached. This way
        // resetting the criteria causes no intermediate reloads, only the single refresh at the
        // end.
        btnClose.setOnAction((event) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }

            // The end-date listener stays detached after this. It is added back only when a new
            // start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtCategory.clear();
            txtMoneySpender.clear();
            refresh();
        });
        // Opens an empty ExpenseInsert form with the amount set to 0.0. The three suggestion lists
        // are refilled when the form opens.
        btnAdd.setOnAction((event) -> {
            ExpenseInsert controler = new ExpenseInsert(model);
            view.getChildren().add(controler.getView());
            controler.amount = new AtomicReference<>(0.0);
            controler.root = view;
            controler.pane = pane;
            controler.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            controler.hbxRight.setVisible(true);
            controler.btnClose.setVisible(true);
            categoryAutoFill();
            descriptionAutoFill();
            moneySpenderAutoFill();

            model.setBtnRefresh(btnRefresh);

        });
        btnEdit.setOnAction((event) -> {
            edit();
        });
        btnDelete.setOnAction((event) -> {
            delete(event);

        });

        // A selected row is required to start the report. ExpenseReport is then given the whole
        // table and the current search criteria, and it is run inside the loading bar's task.
        btnReport.setOnAction((event) -> {
            ExpenseModel model = tblExpense.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ExpenseReport expenseReport = new ExpenseReport(this.model, tblExpense, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    expenseReport.reportGenrate();
                });
            }
        });
        // Besides reloading the table, this refills all three suggestion lists, so values added
        // elsewhere show up in the filters.
        btnRefresh.setOnAction((event) -> {
            refresh();
            categoryAutoFill();
            descriptionAutoFill();
            moneySpenderAutoFill();
        });
    }
}
