/*
 * Builds the expense list screen. It is a StackPane holding a filter bar, a table of expense rows
 * read from vew_expense, and a footer that shows their total. The constructor creates helpers tied
 * to the shared Model, then initUI lays out the controls and calls load, which sets up cell
 * factories, runs the first refresh and attaches the listeners. Changes to the date pickers and
 * the range combo, the close button and the auto-complete callbacks lead to refresh, which queries
 * again through getExpenseList and recomputes the total. Add and edit open an ExpenseInsert
 * overlay above a back pane. Delete opens a remarks overlay and removes the expense and its ledger
 * rows in one transaction.
 */
package com.briverio.esalesanalyst.module.expense.detail;

import com.jfoenix.controls.JFXAutoCompletePopup;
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
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.expense.detail.insert.ExpenseInsert;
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
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.Control;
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

@SuppressWarnings("unchecked")
public class ExpenseDetail {

    /**
     * Root returned by getView. vbxMain sits at the bottom, then the back pane, and any overlay
     * pushed by add, edit, delete or the report loading bar sits on top.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because the mobile layout swaps between an HBox and a VBox when orientation
     * changes. The desktop branch uses a local HBox of the same name instead, so on desktop this
     * field stays null.
     */
    private Pane hbxHeader;
    /**
     * Filter bar toggled by btnHideShow and passed to the permission check. On mobile it is
     * replaced on each orientation change, and the toggle handler reads this field at click time,
     * so it acts on the current instance.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;
    private JFXButton btnReport;
    private JFXComboBox<String> cbxSearchRecord;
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
    private TableColumn<ExpenseModel, Integer> clmSerial;
    private TableColumn<ExpenseModel, Integer> clmId;
    private TableColumn<ExpenseModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<ExpenseModel, String> clmCategory;
    private TableColumn<ExpenseModel, String> clmDescription;
    private TableColumn<ExpenseModel, Double> clmAmount;
    private TableColumn<ExpenseModel, String> clmExpenseBy;
    /**
     * Backdrop shown while an overlay is open. Overlays receive it as their pane field, and the
     * delete flow hides it again once it finishes.
     */
    private Pane pane;
    /**
     * The three suggestion popups are rebuilt by each matching AutoFill call and set to null once
     * their field leaves the showing scene tree.
     */
    private JFXAutoCompletePopup<String> categoryAutoList;
    private JFXAutoCompletePopup<String> expenseByAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;
    /**
     * Footer value written only by getTotalExpense.
     */
    Label lblTotalExpenses;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Helpers are created before initUI because initUI translates labels and load queries the
     * database through them. The view field is assigned inline as initUI's argument.
     */
    public ExpenseDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        initUI(view = new StackPane());
    }

    /**
     * Creates every control and picks a desktop layout or an orientation-aware mobile layout. It
     * then stacks the back pane above the form, applies permissions and finally calls load, so
     * listeners attach only after all controls exist.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("expense_details"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The arrow glyph is swapped between up and down by the handler in load to show whether
        // the filter bar is expanded.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);
        btnClose = new JFXButton("X");
        // The combo and both date pickers come from SearchRecord, which later turns their values
        // into the date clause used by getExpenseList.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("category"));
        txtCategory.setId("category");
        txtMoneySpender = new JFXTextField();
        txtMoneySpender.setPromptText(hTrans.trans("expense_by"));
        txtMoneySpender.setId("name");
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        txtDescription.setId("description");

        tblExpense = new TableView<>();
        tblExpense.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblExpense.setMinHeight(190);
        tblExpense.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblExpense, Priority.ALWAYS);
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmId = new TableColumn<>(hTrans.trans("id"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmCategory = new TableColumn<>(hTrans.trans("category"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmExpenseBy = new TableColumn<>(hTrans.trans("expense_by"));
        // Registers all seven columns with the settings manager under the key tblExpense. The
        // second list passes the three text columns as a separate group.
        new TableSettingsManager(model).initialize(tblExpense, "tblExpense", Arrays.asList(
                clmSerial,
                clmId,
                clmDate,
                clmCategory,
                clmDescription,
                clmAmount,
                clmExpenseBy), Arrays.asList(clmCategory, clmDescription, clmExpenseBy));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        Label lblTotalHeading = new Label(hTrans.trans("total_expenses"));
        // USE_PREF_SIZE keeps the heading and the total at full width instead of letting a narrow
        // footer squeeze them.
        lblTotalHeading.setMinWidth(Control.USE_PREF_SIZE);
        lblTotalHeading.getStyleClass().add("size_22");
        lblTotalExpenses = new Label();
        lblTotalExpenses.setMinWidth(Control.USE_PREF_SIZE);
        lblTotalExpenses.getStyleClass().add("size_22");
        hbxFooter.getChildren().addAll(lblTotalHeading, lblTotalExpenses);

        // Desktop lays everything out once in rows and hides btnHideShow. Binding managed to
        // visible lets the header take back the space the hidden button would occupy.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCategory,
                    txtMoneySpender, txtDescription);
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblExpense, hbxFooter);
        }
        else {
            // On mobile the first runnable builds horizontal containers and the second builds
            // vertical ones. Each one clears vbxMain first, so running it again on rotation moves
            // the same control instances into fresh containers rather than duplicating children.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtCategory, txtMoneySpender, txtDescription);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblExpense, hbxFooter);
            }, () -> {
                vbxMain.getChildren().clear();
                hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                // Grow priorities let the combo and each paired field share the full row width in
                // the stacked layout.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // Binding managed to the start picker's visibility collapses the whole date row
                // when the pickers are hidden, which btnClose does for ranges other than custom.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                HBox hbxSearchBy = new HBox();
                hbxSearchBy.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(txtMoneySpender, Priority.ALWAYS);
                hbxSearchBy.getChildren().addAll(txtCategory, txtMoneySpender);
                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxSearchBy, txtDescription);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblExpense, hbxFooter);
            });

        }

        // The back pane is added after vbxMain, so once visible it covers the form behind any
        // overlay added later.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);
        // Hands the filter bar, table and action buttons to the permission check with code 12.
        // This runs before load attaches the handlers.
        hView.getUserPermissions(view, hbxContent, tblExpense, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 12);
        load();
    }

    public StackPane getView() {
        return view;
    }


    /**
     * Rebuilds the description suggestions from every distinct non-empty description in
     * tbl_expense. The old popup's suggestions are cleared before a new popup is made, so repeated
     * calls from add and refresh do not keep stale entries. setAutoList receives refresh as its
     * callback, and the showing listener drops the popup reference once the field is no longer
     * displayed.
     */
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Blank descriptions are excluded so no empty suggestion is offered.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(description) FROM tbl_expense WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList, this::refresh);
            TreeShowing.treeShowing(txtDescription).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    descriptionAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same rebuild pattern as descriptionAutoFill, but the names come from the category table
     * joined from tbl_expense. Only categories referenced by at least one expense are offered.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // tbl_expense.category_name holds the category id, and the join replaces it with the
            // category's display name.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(ec.category_name) FROM tbl_expense AS e"
                    + " LEFT JOIN tbl_expense_category AS ec ON e.category_name = ec.id");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refresh);
            TreeShowing.treeShowing(txtCategory).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads distinct non-empty expense_by values from vew_expense, the same view the table query
     * filters on, so the suggestions match the values the spender filter compares against.
     */
    private void moneySpenderAutoFill() {
        SQL sql = new SQL(model);
        if (expenseByAutoList != null) {
            expenseByAutoList.getSuggestions().clear();
            expenseByAutoList = null;
        }
        expenseByAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(expense_by) FROM vew_expense WHERE expense_by != ''");
            while (rs.next()) {
                list.add(rs.getString("expense_by"));
            }
            sql.setAutoList(txtMoneySpender, list, expenseByAutoList, this::refresh);
            TreeShowing.treeShowing(txtMoneySpender).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    expenseByAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reload path shared by the filters and the action buttons. The selected index is read before
     * setItems, because replacing the items resets the selection. Func then selects that index
     * again in the new list; -1 is passed when nothing was selected. The footer total is
     * recomputed last, from the new items.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblExpense.getSelectionModel().getSelectedIndex();
        ObservableList<ExpenseModel> list = getExpenseList();
        tblExpense.setItems(list);
        fn.selectTableRow(tblExpense, tableRow);
        getTotalExpense();
    }

    /**
     * Builds one query over vew_expense that ANDs LIKE filters for category, spender and
     * description with the date clause from searchRecord, ordered by id. Each row becomes an
     * ExpenseModel, with the payment method passed through transToUrdu before storing. On
     * SQLException the error is logged and the rows read so far are returned, so the table shows a
     * partial or empty list instead of an error.
     */
    private ObservableList<ExpenseModel> getExpenseList() {
        ObservableList<ExpenseModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // The date fragment is appended directly after the description filter and before ORDER
            // BY, so it has to carry its own connector or be empty.
            String query = "SELECT * FROM vew_expense WHERE category_name LIKE" + sql.getLString(txtCategory) + " AND "
                    + "expense_by LIKE" + sql.getLString(txtMoneySpender) + " AND "
                    + "description LIKE" + sql.getLString(txtDescription)
                    + searchRecord.getDateCriteria("date") + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                // getDateFormat converts the stored date column into the LocalDate that the date
                // column's cells display.
                LocalDate date = sql.getDateFormat(rs, "date");
                String expenseCategory = rs.getString("category_name");
                String moneySpender = rs.getString("expense_by");
                String paymentMethod = hTrans.transToUrdu(rs.getString("payment_method"));
                String description = rs.getString("description");
                double amount = rs.getDouble("amount");
                // Argument order is id, date, category, description, amount, spender, payment
                // method. cellFactory reads these back through the property names id, date,
                // category, description, amount and money.
                ExpenseModel expenseModel = new ExpenseModel(id, date, expenseCategory, description, amount, moneySpender, paymentMethod);
                list.add(expenseModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Sets up the hide/show toggle and the cell factories, runs the first refresh, and only then
     * wires the listeners. Setting up therefore does not trigger the date and combo listeners.
     */
    private void load() {
        btnHideShow.setOnAction((t) -> {
            // Rebinding managed to visible on every click is harmless to repeat. It makes a hidden
            // filter bar give its height to the table.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            }
            else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        cellFactory();
        refresh();
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * PropertyValueFactory looks up ExpenseModel getters by name at runtime. Renaming a getter
     * such as getMoney leaves the matching column empty without a compile error.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column gets only a cell factory and no value factory, so its cells come from
        // LineNumbersCellFactory rather than from ExpenseModel.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmId.setCellValueFactory(new PropertyValueFactory("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // The formatter installs date and amount display on these columns after their value
        // factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmCategory.setCellValueFactory(new PropertyValueFactory<>("category"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        formatter.getClmReturnValueAmount(clmAmount);

        // The spender column reads the property money, the ExpenseModel name for the expense_by
        // value.
        clmExpenseBy.setCellValueFactory(new PropertyValueFactory<>("money"));
    }

    /**
     * With no selection this only shows an error. Otherwise it opens an ExpenseInsert overlay
     * filled from the selected row and sets IsEdit and id on the controller. The amount is shown
     * as a plain string through Formatter, and the raw double is also stored on the controller.
     * btnRefresh is stored in the shared model, where code holding the model can reach this
     * screen's refresh button.
     */
    private void edit() {
        Formatter formatter = new Formatter();
        ExpenseModel model = tblExpense.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        }
        else {
            // The overlay is pushed onto the root StackPane above the back pane. It receives root
            // and pane, the same pair the delete flow uses to remove its overlay and hide the
            // backdrop.
            ExpenseInsert controller = new ExpenseInsert(this.model);
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            ObservableList<ExpenseModel> selected = tblExpense.getSelectionModel().getSelectedItems();
            // Each selected item overwrites the same form fields, so with several selected the
            // last one ends up in the form.
            for (ExpenseModel model1 : selected) {
                controller.dpkDate.setValue(model1.getDate());
                controller.txtDescription.setText(model1.getDescription());
                controller.txtAmount.setText(formatter.getAmtVal(model1.getAmount()).toPlainString());
                controller.amount = (model1.getAmount());
                controller.txtMoneySpender.setText(model1.getMoney());
                controller.txtExpenseCategory.setText(model1.getCategory());
                controller.cbxPaymentType.setValue(model1.getPaymentMethod());
                controller.hbxRight.setVisible(true);
                controller.btnClose.setVisible(true);
                controller.IsEdit = true;
                controller.id = (model1.getId());
                controller.btnDiscard.setVisible(false);
                // The edit header is picked from the model's language name: the Urdu text when it
                // equals Urdu, English otherwise.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    controller.lblHeader.setText("-:خرچ میں ترمیم کریں:-");
                }
                else {
                    controller.lblHeader.setText("-:Edit Expense:-");
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * With a row selected, opens a DeleteRemarksInsert overlay. Its save button requires remarks,
     * asks for confirmation, and then deletes the expense and its linked ledger rows together.
     * After a successful delete it calls savedDetails, moves the selection up if the last row was
     * removed, closes the overlay and refreshes.
     */
    private void delete(Event event) {
        ExpenseModel model = tblExpense.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        }
        else {
            ObservableList<ExpenseModel> selected = tblExpense.getSelectionModel().getSelectedItems();
            for (ExpenseModel model1 : selected) {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(this.model);
                controller.details = "Expense";
                controller.root = view;
                controller.pane = pane;
                view.getChildren().add(controller.getView());
                controller.btnSave.setOnAction(ae -> {
                    if (controller.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    }
                    else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                        PreparedStatement ps;
                        try (Connection con = dbCon.getConnection()) {
                            // Autocommit is turned off so the three deletes commit together. On
                            // any SQLException the rollback runs and the exception is rethrown to
                            // the outer handler, and finally restores autocommit before the
                            // connection closes.
                            con.setAutoCommit(false);
                            try {
                                ps = con.prepareStatement("DELETE From tbl_expense Where id='" + model1.getId() + "'");
                                ps.executeUpdate();
                                // Linked ledger rows are keyed by a prefixed id: EB plus the
                                // expense id in the bank statement, EC plus the id in the cash
                                // register. For expense 42 these keys are EB42 and EC42.
                                PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_bank_statement Where ids='EB" + model1.getId() + "'");
                                ps1.executeUpdate();
                                PreparedStatement ps2 = con.prepareStatement("DELETE From tbl_cash_register Where ids='EC" + model1.getId() + "'");
                                ps2.executeUpdate();
                                con.commit();
                            } catch (SQLException ex) {
                                con.rollback();
                                throw ex;
                            } finally {
                                con.setAutoCommit(true);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                            // On failure the overlay stays open, the list is not refreshed, and
                            // return leaves only this save handler.
                            return;
                        }
                        controller.savedDetails();
                        // If the deleted row was the last item, the index steps back by one. With
                        // 5 items and index 4 selected, 4 equals 5 - 1, so index 3 is selected,
                        // and refresh reads that index and reapplies it to the reloaded list.
                        int selRow = tblExpense.getSelectionModel().getSelectedIndex();
                        if (tblExpense.getSelectionModel().getSelectedIndex() == tblExpense.getItems().size() - 1) {
                            selRow--;
                        }
                        tblExpense.getSelectionModel().select(selRow);
                        controller.root.getChildren().remove(controller.view);
                        controller.pane.setVisible(false);
                        refresh();
                    }
                });
            }
        }
    }

    /**
     * Builds the three suggestion lists first, then attaches the date, combo and button handlers.
     * The end-date listener is attached only while a start date is set, so choosing an end date
     * alone never triggers a refresh.
     */
    private void otherVariableActions() {
        moneySpenderAutoFill();
        categoryAutoFill();
        descriptionAutoFill();
        // Kept in a variable so the same instance can be added and removed as the start date is
        // set and cleared.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // When a start date arrives, the list refreshes if an end date already exists, then the
        // end picker is enabled and watched. When the start date is cleared, the end listener is
        // removed, the end value is cleared and the picker is disabled.
        ChangeListener<LocalDate> dpkStartDateListener = (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            }
            else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // The custom choice is skipped because that range waits for the date pickers, whose own
        // listeners refresh once an end date is present. checkComboBoxVal runs first for every
        // choice.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets every filter to its default. Each listener is detached while its control changes
        // and reattached afterwards, so the reset refreshes once at the end rather than once per
        // control. The end listener stays detached because the start date is now null, which
        // matches the state the start listener would have left. The start picker is hidden unless
        // the default range is custom.
        btnClose.setOnAction(event -> {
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
            txtCategory.clear();
            txtMoneySpender.clear();
            txtDescription.clear();
            refresh();
        });
        // Opens a blank ExpenseInsert overlay with the amount preset to 0.00, then rebuilds the
        // three suggestion lists and stores btnRefresh in the shared model as edit does.
        btnAdd.setOnAction(event -> {
            ExpenseInsert controller = new ExpenseInsert(model);
            view.getChildren().add(controller.getView());
            controller.amount = 0.00;
            controller.root = view;
            controller.pane = pane;
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);
            categoryAutoFill();
            descriptionAutoFill();
            moneySpenderAutoFill();
            model.setBtnRefresh(btnRefresh);
        });
        btnEdit.setOnAction(event -> {
            edit();
        });
        btnDelete.setOnAction(event -> {
            delete(event);
        });
        // Needs a selected row. ExpenseReport then receives the table and the range controls
        // rather than the selected row, and it runs inside LoadingBar.task, whose view is stacked
        // on the root.
        btnReport.setOnAction(event -> {
            ExpenseModel model = tblExpense.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            }
            else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ExpenseReport expenseReport = new ExpenseReport(this.model, tblExpense, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    expenseReport.reportGenerate();
                });
            }
        });
        // Besides reloading the rows, this rebuilds the three suggestion lists so that new values
        // stored since the last load are offered in the filters.
        btnRefresh.setOnAction((event) -> {
            refresh();
            categoryAutoFill();
            descriptionAutoFill();
            moneySpenderAutoFill();
        });
    }

    /**
     * Sums amount over the table's current items, so the footer matches the filtered rows shown
     * rather than every expense stored. For example, rows of 150.5 and 49.5 give 200.0, which is
     * then shown through Formatter.getAmtVal as a plain string.
     */
    private void getTotalExpense() {
        double total = 0;
        Formatter formatter = new Formatter();
        new ReturnValue();
        ObservableList<ExpenseModel> list = tblExpense.getItems();
        for (ExpenseModel model : list) {
            total = total + model.getAmount();
        }
        lblTotalExpenses.setText(formatter.getAmtVal(total).toPlainString());
    }
}
