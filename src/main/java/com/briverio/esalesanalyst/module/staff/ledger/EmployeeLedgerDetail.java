/*
 * Shows employees who have ledger entries in one table and the selected employee's ledger rows in
 * a second table, filtered by a period criteria and a name search, with a footer that shows the
 * opening balance before the period and the running balance. The constructor builds the layout in
 * initUI, load wires the handlers, and firing the refresh button runs refreshEmployee, then
 * refreshLedger, then getOpeningBalance and getBalance. getBalance reads the opening balance back
 * from its label, so getOpeningBalance must run first. Add and edit open an EmployeeLedgerInsert
 * overlay above a back pane. Delete removes a ledger row and its linked cash register and bank
 * statement rows in one transaction.
 */
package com.briverio.esalesanalyst.module.staff.ledger;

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
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.staff.ledger.insert.EmployeeLedgerInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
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

/**
 * The root StackPane holds the main VBox and a hidden back pane, and the add, edit and
 * delete-remarks forms are stacked on top of both while they are open.
 */
public class EmployeeLedgerDetail {

    /**
     * Root node returned by getView; its children are vbxMain, then pane, then any dialog views
     * added later, so each later child draws above the earlier ones.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because they are HBoxes in the desktop and horizontal layouts and VBoxes in
     * the stacked layout; the orientation callbacks replace them with new containers, so any code
     * that reads them gets the current instance.
     */
    private Pane hbxContent, hbxContentTable;

    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField searchByName;

    private Label lblHeader;
    private HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnDelete, btnRefresh, btnHideShow, btnReport;

    //Table Employee
    private TableView<EmployeeLedgerModel> tblEmployee;
    /**
     * Has no cell value factory; LineNumbersCellFactory fills it with row positions, so the
     * Integer value type is never read from the model.
     */
    private TableColumn<EmployeeLedgerModel, Integer> clmSerial;
    private TableColumn<EmployeeLedgerModel, String> clmName, clmPhone;

    private TableView<EmployeeLedgerModel> tblEmployeeLedger;
    private TableColumn<EmployeeLedgerModel, Integer> clmSerialLedger;
    /**
     * The cell value factory reads the model's clmDate property, and TableValueFormatter handles
     * how the date is displayed.
     */
    private TableColumn<EmployeeLedgerModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<EmployeeLedgerModel, String> clmDescription;
    private TableColumn<EmployeeLedgerModel, Double> clmAmount;
    private TableColumn<EmployeeLedgerModel, String> clmComment;

    private HBox hbxFooterMain;
    /**
     * Its text doubles as shared state: getOpeningBalance writes the formatted figure here and
     * getBalance parses it back.
     */
    private Label lblOpeningBalanceOnDateAmount;
    /**
     * This initial instance is replaced in initUI before anything is placed in a layout.
     */
    private Label lblRemainingAmount = new Label();

    /**
     * Shown while an overlay form is open; the forms receive this pane and hide it again when they
     * close.
     */
    public Pane pane;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Builds the helper objects first because initUI uses them, and initUI also loads and
     * refreshes data, so creating this object queries the database.
     */
    public EmployeeLedgerDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds both tables and the footer, arranges them in a desktop or mobile layout, applies user
     * permissions, then wires the handlers and triggers the first refresh.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        //Start Header Part
        lblHeader = new Label(hTrans.trans("employee_ledger"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("adjustment"));
        btnEdit = new JFXButton(hTrans.trans("edit_adjustment"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Toggles the visibility of the search row; it is hidden on desktop, where the search row
        // is always shown.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);
        //End Header Part

        //Start Body Part
        btnClose = new JFXButton("X");
        // These criteria controls come from SearchRecord, which also produces the date SQL that
        // the queries append.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        searchByName = new JFXTextField();
        searchByName.setPromptText(hTrans.trans("by_employee"));
        searchByName.setId("name");

        //Start Employee Info Table
        tblEmployee = new TableView<>();
        tblEmployee.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblEmployee.setMinHeight(190);
        tblEmployee.setPrefWidth(1100);
        tblEmployee.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblEmployee, Priority.ALWAYS);

        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmName = new TableColumn(hTrans.trans("name"));
        clmPhone = new TableColumn(hTrans.trans("phone_no"));

        TableSettingsManager tableSettings = new TableSettingsManager(model);
        tableSettings.initialize(tblEmployee, "tblEmployee", Arrays.asList(clmSerial, clmName, clmPhone), Arrays.asList(clmName, clmPhone));
        //End Employee Info Table

        //Start Ledger Info Table
        tblEmployeeLedger = new TableView<>();
        tblEmployeeLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblEmployeeLedger.setMinHeight(190);
        tblEmployeeLedger.setPrefWidth(1100);
        tblEmployeeLedger.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblEmployeeLedger, Priority.ALWAYS);

        clmSerialLedger = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmComment = new TableColumn(hTrans.trans("comment"));
        new TableSettingsManager(model).initialize(tblEmployeeLedger, "tblEmployeeLedger", Arrays.asList(clmSerialLedger, clmDate, clmDescription, clmAmount, clmComment),
                Arrays.asList(clmDescription, clmComment));
        //End Ledger Info Table

        //Start Table Footer
        hbxFooterMain = new HBox();
        hbxFooterMain.getStyleClass().add("hbxFooter");

        Label lblOpeningBalanceOnDate = new Label(hTrans.trans("opening_balance_on_date"));
        lblOpeningBalanceOnDateAmount = new Label();
        lblOpeningBalanceOnDateAmount.setAlignment(Pos.CENTER);

        Separator sep = new Separator(javafx.geometry.Orientation.VERTICAL);

        Label lblBalance = new Label(hTrans.trans("current_balance"));
        lblRemainingAmount = new Label();
        lblRemainingAmount.setAlignment(Pos.CENTER);

        // Desktop uses one fixed horizontal layout with larger footer text; other platforms
        // rebuild the layout on every orientation change.
        if (Setting.DESKTOP_RUN()) {
            lblOpeningBalanceOnDate.getStyleClass().add("size_22");
            lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
            lblBalance.getStyleClass().add("size_22");
            lblRemainingAmount.getStyleClass().add("size_22");

            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button take no space in the header row.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, searchByName);

            hbxContentTable = new HBox();
            hbxContentTable.getStyleClass().add("sub-content");
            VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
            hbxContentTable.getChildren().addAll(tblEmployee, tblEmployeeLedger);

            hbxFooterMain.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount, sep, lblBalance, lblRemainingAmount);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooterMain);

        } else {

            // Mobile uses the shorter add and edit captions in place of the adjustment wording.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));

            // Each callback first clears vbxMain and the footer, because the same nodes are moved
            // into freshly built containers every time the orientation changes. The first callback
            // lays them out in horizontal rows. The second stacks them in VBoxes.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                hbxFooterMain.getChildren().clear();

                lblOpeningBalanceOnDate.getStyleClass().add("size_22");
                lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
                lblBalance.getStyleClass().add("size_22");
                lblRemainingAmount.getStyleClass().add("size_22");

                HBox hbxHeader1 = new HBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader, hbxRight);

                // Replaces the field, so the hide/show button and other code that read hbxContent
                // later act on this new container.
                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, searchByName);

                hbxContentTable = new HBox();
                hbxContentTable.getStyleClass().add("sub-content");
                VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                hbxContentTable.getChildren().addAll(tblEmployee, tblEmployeeLedger);

                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(searchByName, Priority.ALWAYS);

                hbxFooterMain.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount, sep, lblBalance, lblRemainingAmount);

                vbxMain.getChildren().addAll(hbxHeader1, hbxContent, hbxContentTable, hbxFooterMain);
            },
                    () -> {
                        vbxMain.getChildren().clear();
                        hbxFooterMain.getChildren().clear();

                        // Clearing removes every style class, including size_22 from the other
                        // layout, before size_21 is applied.
                        lblOpeningBalanceOnDate.getStyleClass().clear();
                        lblOpeningBalanceOnDateAmount.getStyleClass().clear();
                        lblBalance.getStyleClass().clear();
                        lblRemainingAmount.getStyleClass().clear();

                        lblOpeningBalanceOnDate.getStyleClass().add("size_21");
                        lblOpeningBalanceOnDateAmount.getStyleClass().add("size_21");
                        lblBalance.getStyleClass().add("size_21");
                        lblRemainingAmount.getStyleClass().add("size_21");

                        VBox vbxOpeningBalance = new VBox();
                        vbxOpeningBalance.setAlignment(Pos.CENTER);
                        vbxOpeningBalance.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount);

                        VBox vbxRemaningAmount = new VBox();
                        vbxRemaningAmount.setAlignment(Pos.CENTER);
                        vbxRemaningAmount.getChildren().addAll(lblBalance, lblRemainingAmount);

                        VBox hbxHeader1 = new VBox();
                        hbxHeader1.getStyleClass().add("header");
                        hbxHeader1.getChildren().addAll(lblHeader, hbxRight);

                        // In this layout the search area becomes three stacked rows: the criteria
                        // combo with the close button, the two date pickers, and the name field.
                        hbxContent = new VBox();
                        hbxContent.getStyleClass().add("hbx-content");

                        HBox hbxEmployeeArea = new HBox();
                        hbxEmployeeArea.getStyleClass().addAll("field-spacing", "center-field");
                        hbxEmployeeArea.getChildren().addAll(searchByName);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().addAll("field-spacing", "center-field");

                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(searchByName, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxEmployeeArea);

                        hbxContentTable = new VBox();
                        hbxContentTable.getStyleClass().add("sub-content");
                        VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                        hbxContentTable.getChildren().addAll(tblEmployee, tblEmployeeLedger);

                        hbxFooterMain.getChildren().addAll(vbxOpeningBalance, sep, vbxRemaningAmount);

                        vbxMain.getChildren().addAll(hbxHeader1, hbxContent, hbxContentTable, hbxFooterMain);

                        // The date row takes space only while the start picker is visible, so the
                        // whole row collapses when the criteria hides the pickers.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());

                    });
        }
        //End Table Footer

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        // The back pane is added after vbxMain so that, once it is made visible, it covers the
        // main form.
        view.getChildren().addAll(vbxMain, pane);

        //Start User Permissions
        hView.getUserPermissions(view, hbxContent, tblEmployee, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
        hView.getUserPermissions(view, hbxContentTable, hbxFooterMain, tblEmployee, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
        // load must come before the fire call, because the refresh button's handler is only
        // registered inside load.
        load();
        btnRefresh.fire();

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires every control and fills both tables; the hide/show handler binds managed to visible at
     * click time, so it acts on whichever hbxContent exists when it is clicked.
     */
    private void load() {
        btnHideShow.setOnAction((event) -> {
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        refreshEmployee();
        cellFactory();

        otherVariablesAction();

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Remembers the selected row index, reloads the employees, and reselects the same index, not
     * the same employee. For example, if row 2 was selected and the reload reorders the list, row
     * 2 is selected again even if it now holds someone else. It then reloads the ledger table.
     */
    private void refreshEmployee() {
        Func fn = new Func(model);
        int tableRow = tblEmployee.getSelectionModel().getSelectedIndex();

        ObservableList<EmployeeLedgerModel> list = getEmployeeList();
        tblEmployee.setItems(list);

        fn.selectTableRow(tblEmployee, tableRow);

        refreshLedger();
    }

    /**
     * Lists each staff member who has at least one ledger row within the current date criteria and
     * whose name matches the search text. DISTINCT on the staff id keeps an employee with many
     * ledger rows to a single line.
     */
    private ObservableList<EmployeeLedgerModel> getEmployeeList() {
        ObservableList<EmployeeLedgerModel> list = FXCollections.observableArrayList();

        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);

            String query = "SELECT DISTINCT (s.id), name, contact FROM tbl_employee_ledger AS el"
                    + " INNER JOIN tbl_staff AS s ON el.employee_id = s.id"
                    + " WHERE name LIKE " + sql.getLString(searchByName) + searchRecord.getDateCriteria("el.date")
                    + "ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int employeeId = rs.getInt("id");
                String name = rs.getString("name");
                String phone = rs.getString("contact");

                EmployeeLedgerModel ledgerModel = new EmployeeLedgerModel(employeeId, name, phone);
                list.add(ledgerModel);
            }
        } catch (SQLException ex) {
            // On a database error the failure is logged and whatever rows were read so far,
            // possibly none, are returned.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void refreshLedger() {
        Func fn = new Func(model);
        int tableRow = tblEmployeeLedger.getSelectionModel().getSelectedIndex();

        ObservableList<EmployeeLedgerModel> list = getLedgerList();
        tblEmployeeLedger.setItems(list);

        fn.selectTableRow(tblEmployeeLedger, tableRow);
        getOpeningBalance();
        getBalance();
    }

    /**
     * Loads the ledger rows of the selected employee within the current date criteria, ordered by
     * id.
     */
    private ObservableList<EmployeeLedgerModel> getLedgerList() {
        ObservableList<EmployeeLedgerModel> list = FXCollections.observableArrayList();

        ObservableList<EmployeeLedgerModel> selected = tblEmployee.getSelectionModel().getSelectedItems();
        int employeeId = 0;
        SQL sql = new SQL(model);
        // If several rows are selected, the last one's id wins; if none is selected, employeeId
        // stays 0 and that value is used in the query.
        for (EmployeeLedgerModel model : selected) {
            employeeId = model.getClmSerialEmployee();
        }

        try (Connection con = dbCon.getConnection()) {

            String query = "SELECT id, date, description, amount, comment, ids FROM tbl_employee_ledger"
                    + " WHERE employee_id = '" + employeeId + "'" + searchRecord.getDateCriteria("date") + " ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                // The date is read through SQL.getDateFormat, not read directly, so the column is
                // converted by that helper.
                LocalDate date = sql.getDateFormat(rs, "date");
                String description = rs.getString("description");
                double amount = rs.getDouble("amount");
                String comment = rs.getString("comment");
                String ids = rs.getString("ids");

                EmployeeLedgerModel ledgerModel = new EmployeeLedgerModel(id, date, description, amount, comment, ids);
                list.add(ledgerModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * PropertyValueFactory looks up each name through reflection as a property method or getter on
     * EmployeeLedgerModel, so renaming a getter such as getClmName breaks its column silently.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        //Employee
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmName.setCellValueFactory(new PropertyValueFactory<>("clmName"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("clmPhone"));

        //Ledger
        clmSerialLedger.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        formatter.getClmReturnValueDate(clmDate);
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("clmAmount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
    }

    /**
     * Offers every staff name as an autocomplete choice, including staff with no ledger rows.
     * Picking a suggestion runs the callback, which reloads both tables.
     */
    private void employeeAutoFill() {
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(searchByName, list, null, () -> {
                refreshEmployee();
                refreshLedger();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one ledger row after checking its type, collecting remarks and asking for
     * confirmation. The check runs on the description text: rows equal to "Payable", or containing
     * "Adjustment" or "Cash In (", can be deleted. A description such as "Salary" gets the error
     * alert instead.
     */
    private void delete() {

        DialogController dialogController = new DialogController();
        EmployeeLedgerModel selectedEmployee = tblEmployee.getSelectionModel().getSelectedItem();

        // Both an employee and a ledger row must be selected; the message is shown in Urdu or
        // English depending on the model's language name.
        if (selectedEmployee == null || tblEmployeeLedger.getSelectionModel().getSelectedItem() == null) {

            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }

        } else {

            boolean payable = tblEmployeeLedger.getSelectionModel().getSelectedItem().getClmDescription().equals("Payable");
            boolean adjustment = tblEmployeeLedger.getSelectionModel().getSelectedItem().getClmDescription().contains("Adjustment");
            boolean cashIn = tblEmployeeLedger.getSelectionModel().getSelectedItem().getClmDescription().contains("Cash In (");

            if (!payable && !adjustment && !cashIn) {

                if ("Urdu".equals(model.getLanguageName())) {
                    alerts.showErrorAlertUrdu("", "صرف ایڈجسٹمنٹ / قابل ادائیگی / کیش ان کو حذف کیا جاسکتا ہے۔");
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only Adjustments / Payable / Cash In can be deleted.");
                }
            } else {
                // Shows the back pane and stacks the remarks form over the screen; the form
                // receives root and pane so they can be cleaned up after saving.
                pane.setVisible(true);

                //DELETE REMARKS CONTROLLER
                DeleteRemarksInsert deleteRemarks = new DeleteRemarksInsert(model);
                deleteRemarks.details = "Employee Ledger";
                deleteRemarks.root = view;
                deleteRemarks.pane = pane;
                view.getChildren().add(deleteRemarks.getView());

                // The Urdu and English branches do the same work and differ only in their messages
                // and in which confirmation dialog they use.
                deleteRemarks.btnSave.setOnAction(event -> {

                    if ("Urdu".equals(model.getLanguageName())) {

                        // Empty remarks stop the save and leave the form open.
                        if (deleteRemarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                        } else {
                            if (dialogController.isMsgDeleteOkUrdu()) {
                                //Delete Code
                                int employeeLedgerId = 0;
                                ObservableList<EmployeeLedgerModel> selected2 = tblEmployeeLedger.getSelectionModel().getSelectedItems();
                                for (EmployeeLedgerModel model2 : selected2) {
                                    employeeLedgerId = model2.getClmSerialLedger();
                                }
                                try (Connection con = dbCon.getConnection()) {
                                    // With auto-commit off, the three deletes only become
                                    // permanent at commit, which is reached only if all three
                                    // statements succeed.
                                    con.setAutoCommit(false);

                                    PreparedStatement ps = con.prepareStatement("DELETE FROM tbl_employee_ledger WHERE id='" + employeeLedgerId + "'");
                                    ps.executeUpdate();

                                    //FOR CASH REGISTER AND BANK STATEMENT
                                    PreparedStatement ps1 = con.prepareStatement("DELETE FROM tbl_cash_register WHERE ids='ELC" + employeeLedgerId + "'");
                                    ps1.executeUpdate();

                                    PreparedStatement ps2 = con.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids='ELB" + employeeLedgerId + "'");
                                    ps2.executeUpdate();
                                    con.commit();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                                    // Returning here leaves the remarks form and back pane on
                                    // screen after the error alert.
                                    return;
                                }
                                // Runs only after a successful commit.
                                deleteRemarks.savedDetails();

                                // If the deleted row was the last one, the previous index is
                                // selected so the refresh, which reselects by index, still finds a
                                // row. With five rows and index 4 deleted, index 3 is selected.
                                int selRow2 = tblEmployeeLedger.getSelectionModel().getSelectedIndex();
                                if (tblEmployeeLedger.getSelectionModel().getSelectedIndex() == tblEmployeeLedger.getItems().size() - 1) {
                                    selRow2 = selRow2 - 1;
                                }
                                tblEmployeeLedger.getSelectionModel().select(selRow2);

                                // Removes the remarks form and hides the back pane, then fires
                                // refresh to reload both tables and the balances.
                                deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                                deleteRemarks.pane.setVisible(false);
                                btnRefresh.fire();
                            }
                        }

                    } else {

                        if (deleteRemarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                        } else {

                            // The confirmation here receives the language name, while the Urdu
                            // branch uses its own Urdu confirmation.
                            if (dialogController.isMsgDeleteOk(model.getLanguageName())) {
                                //Delete Code
                                int employeeLedgerId = 0;
                                ObservableList<EmployeeLedgerModel> selected2 = tblEmployeeLedger.getSelectionModel().getSelectedItems();
                                for (EmployeeLedgerModel model2 : selected2) {
                                    employeeLedgerId = model2.getClmSerialLedger();
                                }
                                try (Connection con = dbCon.getConnection()) {
                                    con.setAutoCommit(false);

                                    PreparedStatement ps = con.prepareStatement("DELETE From tbl_employee_ledger Where id='" + employeeLedgerId + "'");
                                    ps.executeUpdate();

                                    //FOR CASH REGISTER AND BANK STATEMENT
                                    PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_cash_register Where ids='ELC" + employeeLedgerId + "'");
                                    ps1.executeUpdate();

                                    PreparedStatement ps2 = con.prepareStatement("DELETE From tbl_bank_statement Where ids='ELB" + employeeLedgerId + "'");
                                    ps2.executeUpdate();
                                    con.commit();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                                    return;
                                }
                                deleteRemarks.savedDetails();

                                int selRow2 = tblEmployeeLedger.getSelectionModel().getSelectedIndex();
                                if (tblEmployeeLedger.getSelectionModel().getSelectedIndex() == tblEmployeeLedger.getItems().size() - 1) {
                                    selRow2 = selRow2 - 1;
                                }
                                tblEmployeeLedger.getSelectionModel().select(selRow2);

                                deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                                deleteRemarks.pane.setVisible(false);
                                btnRefresh.fire();
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * Registers the search listeners, the button handlers and the selection listeners. Several of
     * these call refreshEmployee, which already reloads the ledger and both balances, so the
     * balance calls that follow it run a second time.
     */
    private void otherVariablesAction() {
        employeeAutoFill();

        // Attached only while a start date is set, so changing the end date has no effect until
        // the start picker has a value.
        InvalidationListener dpkEndDateListener = observable -> {
            refreshEmployee();
            getOpeningBalance();
            getBalance();
        };

        // The end picker is enabled only once a start date exists. Clearing the start date
        // detaches the end listener before setting the end value to null, so clearing does not
        // trigger a refresh.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refreshEmployee();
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

        // Under the custom choice no refresh happens here; it waits for the date pickers'
        // listeners to fire.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refreshEmployee();
                getOpeningBalance();
                getBalance();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets all filters. Each listener is detached while its control is reset and attached
        // again afterwards, so the reset causes one refreshEmployee at the end instead of several
        // refreshes.
        btnClose.setOnAction((event) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // The start picker is hidden unless the default criteria turns out to be the
                // custom choice; in the stacked layout, hiding it also collapses the date row.
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            searchByName.clear();

            refreshEmployee();
        });

        // Opens the insert form in add mode with a zero starting amount. The bank detail row is
        // hidden, and its managed binding makes it take no space.
        btnAdd.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);

            EmployeeLedgerInsert controller = new EmployeeLedgerInsert(model);
            view.getChildren().add(controller.getView());
            controller.pane = pane;
            controller.root = view;

            controller.amount = new AtomicReference<>(0.00);

            //FOR BANK
            controller.hbxBankDetail.managedProperty().bind(controller.hbxBankDetail.visibleProperty());
            controller.cboInvoiceOn.managedProperty().bind(controller.cboInvoiceOn.visibleProperty());
            controller.hbxBankDetail.setVisible(false);
            controller.view.setStyle("-fx-background-color: transparent");
            // Gives the shared model this screen's refresh button.
            model.setBtnRefresh(btnRefresh);
        });

        // Requires a selected employee. The edit button itself is disabled unless the
        // ledger-selection listener below has found a linked row.
        btnEdit.setOnAction((event) -> {

            EmployeeLedgerModel selectedEmployee = tblEmployee.getSelectionModel().getSelectedItem();

            if (selectedEmployee == null) {

                if ("Urdu".equals(model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
                }
            } else {

                Formatter formatter = new Formatter();

                pane.setVisible(true);
                EmployeeLedgerInsert controller = new EmployeeLedgerInsert(model);
                view.getChildren().add(controller.getView());
                controller.pane = pane;
                controller.root = view;
                controller.view.setStyle("-fx-background-color: transparent");

                controller.isEdit = true;
                controller.lblHeading.setText(hTrans.trans("mc_edit_adjustment_cm"));

                ObservableList<EmployeeLedgerModel> selected1 = tblEmployeeLedger.getSelectionModel().getSelectedItems();
                for (EmployeeLedgerModel model1 : selected1) {
                    controller.dpkDate.setValue(model1.getClmDate());
                    controller.txtComment.setText(model1.getClmComment());
                    controller.employeeLedgerId = model1.getClmSerialLedger();

                    // The form always receives a positive amount. A row of -250.0 puts 250.0 both
                    // into controller.amount and into the paid amount field.
                    if (model1.getClmAmount() < 0) {
                        controller.amount = new AtomicReference<>(model1.getClmAmount() * -1);
                        controller.txtPaidAmount.setText(formatter.getAmtVal(model1.getClmAmount() * -1).toPlainString());
                    } else {
                        controller.amount = new AtomicReference<>(model1.getClmAmount());
                        controller.txtPaidAmount.setText(formatter.getAmtVal(model1.getClmAmount()).toPlainString());
                    }
                }
                ObservableList<EmployeeLedgerModel> selected = tblEmployee.getSelectionModel().getSelectedItems();
                // The loop variable shadows the model field only inside this loop; the
                // setBtnRefresh call after the loop uses the field again.
                for (EmployeeLedgerModel model : selected) {
                    controller.txtEmployeeName.setText(model.getClmName());
                }
                model.setBtnRefresh(btnRefresh);
            }
        });

        btnDelete.setOnAction((ActionEvent event) -> {
            delete();
        });

        btnRefresh.setOnAction((ActionEvent event) -> {
            refreshEmployee();
            refreshLedger();
        });

        // Builds the report from the current tables and criteria controls inside a LoadingBar
        // task, after checking that an employee is selected.
        btnReport.setOnAction((ActionEvent event) -> {

            EmployeeLedgerModel selectedEmployee = tblEmployee.getSelectionModel().getSelectedItem();

            if (selectedEmployee == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {

                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {

                    EmployeeLedgerReport report = new EmployeeLedgerReport(model, tblEmployeeLedger, tblEmployee, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();

                });
            }

        });

        // Selecting another employee reloads that employee's ledger rows and recomputes both
        // balances.
        tblEmployee.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            refreshLedger();
            getOpeningBalance();
            getBalance();
        });

        // A second listener on the criteria combo recomputes the balances on every change,
        // including the custom choice that the first listener skips.
        cbxSearchRecord.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            getOpeningBalance();
            getBalance();
        });

        // Enables edit only when edit permission is set and a ledger row exists whose ids is
        // 'ELC', 'ELB' or 'EL' followed by the selected row's id. For row 12 it looks for 'ELC12',
        // 'ELB12' or 'EL12'. With no selection, or without the permission, edit stays disabled.
        tblEmployeeLedger.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            if (newSelection != null && hView.isEditData) {

                try (Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_employee_ledger WHERE "
                            + "ids = 'ELC" + newSelection.getClmSerialLedger() + "' OR ids = 'ELB" + newSelection.getClmSerialLedger() + "'"
                            + " OR ids = 'EL" + newSelection.getClmSerialLedger() + "'");
                    if (rs.next()) {
                        btnEdit.setDisable(false);
                    } else {
                        btnEdit.setDisable(true);
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                btnEdit.setDisable(true);
            }
        });

    }

    /**
     * The balance is the opening balance plus the sum of the amounts shown in the ledger table. An
     * opening balance of 1000 with rows of 500 and -200 gives 1300. Because the opening balance is
     * parsed from its label, getOpeningBalance must run first.
     */
    private void getBalance() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        double totalAmount = 0;

        ObservableList<EmployeeLedgerModel> sel = tblEmployeeLedger.getItems();
        for (EmployeeLedgerModel model : sel) {
            totalAmount += model.getClmAmount();
        }

        double openingBalance = rv.getValueDouble(lblOpeningBalanceOnDateAmount.getText());

        lblRemainingAmount.setText(formatter.getAmtVal(openingBalance + totalAmount).toPlainString());
    }

    /**
     * Sums the selected employee's ledger amounts dated before the start of the chosen period:
     * before today for daily, before the first of this month for monthly, before the first of last
     * month for previous month, before January 1 for yearly, and before the start date for custom.
     * Overall, or a custom choice without both dates, leaves the condition empty, and then 0 is
     * shown.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();

        double openingBalance = 0;
        String statement = "";
        LocalDate localDate1 = LocalDate.now();

        String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();

        if (selectedItem.equals(hTrans.trans("daily"))) {

            statement = " AND date < '" + localDate1 + "' ";

        } else if (selectedItem.equals(hTrans.trans("monthly"))) {

            // The month is zero-padded so the literal keeps the yyyy-MM-dd form; month 3 becomes
            // "03", which gives a date ending in "-03-01".
            statement = " AND date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";

        } else if (selectedItem.equals(hTrans.trans("previous_month"))) {

            LocalDate previousMonth = localDate1.minusMonths(1);

            statement = " AND date < '" + previousMonth.getYear() + "-" + String.format("%02d", previousMonth.getMonthValue()) + "-01' ";

        } else if (selectedItem.equals(hTrans.trans("yearly"))) {

            statement = " AND date < '" + localDate1.getYear() + "-01-01' ";

        } else if (selectedItem.equals(hTrans.trans("custom"))) {

            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                statement = " AND date < '" + dpkStartDate.getValue() + "'";
            } else {
                statement = "";
            }
        } else if (selectedItem.equals(hTrans.trans("overall"))) {

            statement = "";
        }

        if (!statement.isEmpty()) {

            // If several employees are selected, the last one's sum wins; with none selected, the
            // balance stays 0.
            ObservableList<EmployeeLedgerModel> sel = tblEmployee.getSelectionModel().getSelectedItems();
            for (EmployeeLedgerModel model : sel) {

                try (Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE employee_id = '" + model.getClmSerialEmployee() + "' " + statement);
                    if (rs.next()) {
                        // SUM over no rows yields SQL NULL, which JDBC getDouble returns as 0.
                        openingBalance = rs.getDouble("amt");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        // Written as text because getBalance reads this label back with ReturnValue to get the
        // opening figure.
        lblOpeningBalanceOnDateAmount.setText(formatter.getAmtVal(openingBalance).toPlainString());
    }
}
