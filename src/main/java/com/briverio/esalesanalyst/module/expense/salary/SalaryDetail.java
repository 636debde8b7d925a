/*
 * Shows salary payment records joined with staff names in a JavaFX table, filtered by a date
 * criterion and an employee name, with add, edit, delete and PDF report actions. The constructor
 * builds the layout through initUI. load() then sets up the cells, fills the table and attaches
 * the listeners. Every filter change goes through refresh(), which re-runs the query in
 * getExpenseList() and restores the selected row. Add, edit and delete open overlay forms on the
 * root StackPane, above a shared back pane. Delete removes the salary row and its linked bank,
 * cash and ledger rows, then fires the refresh button.
 */
package com.briverio.esalesanalyst.module.expense.salary;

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
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.expense.salary.insert.SalaryInsert;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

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

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Screen controller that owns every node it builds; callers place getView() in their scene.
 * Constructing it queries the database at once, because initUI ends by calling load().
 */
public class SalaryDetail {

    // Main Variables
    private final StackPane view;
    /**
     * Vertical stack of header, search row and table; the portrait and landscape layouts clear it
     * and refill it.
     */
    private VBox vbxMain;
    /**
     * Only the non-desktop layouts assign this field; the desktop branch uses a local HBox
     * instead.
     */
    private Pane hbxHeader;
    /**
     * Row of search criteria that the hide/show button toggles and that getUserPermissions
     * receives.
     */
    private Pane content;

    // Parameter
    private JFXButton btnClose, btnRefresh, btnHideShow, btnReport;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtEmployeeName;
    private Label lblHeader;

    // Header Buttons
    private HBox hbxRight;
    private JFXButton btnEdit;
    /**
     * Public while every other button is private, so code outside this class can reach the add
     * button.
     */
    public JFXButton btnAdd;
    private JFXButton btnDelete;

    // Table Grid
    private TableView<SalaryDetailModel> tblSalary;
    private TableColumn<SalaryDetailModel, Integer> clmSerial, clmId;
    private TableColumn<SalaryDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<SalaryDetailModel, String> clmSalaryMonth, clmEmployeeName;
    private TableColumn<SalaryDetailModel, Double> clmPayableSalary, clmPaidSalary, clmBalanceSalary;
    private TableColumn<SalaryDetailModel, MaterialDesignIconView> clmReport;

    /**
     * Semi-transparent backdrop (style "back-pane") made visible behind the insert, edit and
     * delete-remarks overlays; those forms get a reference to it so they can hide it again.
     */
    private Pane pane;

    // AutoCompletePopup
    private JFXAutoCompletePopup<String> employeeNameAutoList;

    // Objects
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers share the one Model; initUI must run last because it uses hTrans, searchRecord
     * and hView.
     */
    public SalaryDetail(Model model) {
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
     * Builds all controls, places them in a layout chosen by platform, registers the table with
     * TableSettingsManager, applies user permissions and finally calls load().
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // Main Grid
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // Header Section
        lblHeader = new Label(hTrans.trans("salary_details"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The arrow label tracks the search row: "˄" while it is shown and "˅" while it is hidden
        // (see load()).
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        // Header Content
        btnClose = new JFXButton("X");
        // The search combo and both date pickers come from SearchRecord, so the date SQL built by
        // getDateCriteria reflects their values.
        cbxSearchRecord = searchRecord.getComboBoxCriteria(); // Search Combo Box
        dpkStartDate = searchRecord.getStartDateCriteria(); // Start Date Picker
        dpkEndDate = searchRecord.getEndDateCriteria(); // End Date Picker

        txtEmployeeName = new JFXTextField();
        txtEmployeeName.setPromptText(hTrans.trans("employee_name"));
        txtEmployeeName.setId("description");

        // Center Table Section
        tblSalary = new TableView<>();
        tblSalary.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSalary.setMinHeight(190);
        tblSalary.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSalary, Priority.ALWAYS);
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmId = new TableColumn<>(hTrans.trans("id"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmSalaryMonth = new TableColumn<>(hTrans.trans("salary_month"));
        clmEmployeeName = new TableColumn<>(hTrans.trans("employee_name"));
        clmPayableSalary = new TableColumn<>(hTrans.trans("payable_salary"));
        clmPaidSalary = new TableColumn<>(hTrans.trans("paid_salary"));
        clmBalanceSalary = new TableColumn<>(hTrans.trans("balance_salary"));
        clmReport = new TableColumn<>(hTrans.trans("report"));

        // Registers the table under the key "tblSalary" with all nine columns; the second list
        // holds only the salary month and employee name columns.
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(
                tblSalary, "tblSalary",
                Arrays.asList(clmSerial, clmId, clmDate, clmSalaryMonth, clmEmployeeName,
                        clmPayableSalary, clmPaidSalary, clmBalanceSalary, clmReport),
                Arrays.asList(clmSalaryMonth, clmEmployeeName)
        );

        // Styling Form
        if (Setting.DESKTOP_RUN()) {
            // On desktop the hide/show toggle is hidden, and binding managed to visible also
            // removes its layout space.
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            // Header Section
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            // Content Grid
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtEmployeeName);
            vbxMain.getChildren().addAll(hbxHeader, content, tblSalary);
        } else {
            // Two builders are supplied, one per orientation; each clears vbxMain and rebuilds the
            // header and search row around the same control instances. A JavaFX node has one
            // parent, so adding them to new boxes moves them there.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();
                        // Header Section
                        hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        // Content Grid
                        content = new HBox(15);
                        content.getStyleClass().add("hbx-content");

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().add("field-spacing");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtEmployeeName);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblSalary);
                    },
                    () -> {
                        // Vertical variant: header and search row stack, and the combo and date
                        // pickers get horizontal grow so they fill the narrow width.
                        vbxMain.getChildren().clear();
                        // Header Section
                        hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        // Content Grid
                        content = new VBox();
                        content.getStyleClass().add("hbx-content");
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().add("field-spacing");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtEmployeeName);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblSalary);
                        // When the start date picker is hidden (see btnClose), the whole date row
                        // stops taking layout space.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        // The StackPane paints vbxMain first and the back pane above it; overlay forms added later
        // stack on top of both.
        view.getChildren().addAll(vbxMain, pane);

        // The meaning of the trailing 12 is defined inside View and is not shown here.
        hView.getUserPermissions(
                view, content, tblSalary,
                btnAdd, btnEdit, btnDelete, btnReport, btnRefresh,
                12
        );

        load();
    }

    public StackPane getView() {
        return view;
    }

    // Auto List
    private void employeeNameAutoList() {
        SQL sql = new SQL(model);
        // Empties and drops any previous popup, so repeated calls from add and refresh do not keep
        // old suggestion lists.
        if (employeeNameAutoList != null) {
            employeeNameAutoList.getSuggestions().clear();
            employeeNameAutoList = null;
        }
        employeeNameAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection())
        {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(
                    con,
                    "SELECT DISTINCT(name) FROM tbl_salary AS s INNER JOIN tbl_staff AS st ON s.employee_id = st.id"
            );
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(
                    txtEmployeeName,
                    list,
                    employeeNameAutoList,
                    this::refresh
            );
            // Once the text field leaves the showing scene tree, the popup reference is cleared;
            // the next call then starts from null.
            TreeShowing.treeShowing(txtEmployeeName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    employeeNameAutoList = null;
                }
            });
        } catch (SQLException ex) {
            // On a database error the popup stays empty of names, but the screen keeps working.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Refreshing the List
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblSalary.getSelectionModel().getSelectedIndex();
        ObservableList<SalaryDetailModel> list = getExpenseList();
        tblSalary.setItems(list);
        fn.selectTableRow(tblSalary, tableRow);
    }

    // View List
    private ObservableList<SalaryDetailModel> getExpenseList() {
        ObservableList<SalaryDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection())
        {
            // The name filter from getLString and the date fragment from getDateCriteria("date")
            // are appended as raw SQL text, so both helpers must return well-formed clauses. Rows
            // come back in ascending id order.
            String query =
                    "SELECT s.id, s.date, s.salary_date, st.name, st.designation, s.payable, s.paid, s.balance" +
                    " FROM tbl_salary AS s INNER JOIN tbl_staff AS st ON s.employee_id = st.id" +
                    " WHERE st.name LIKE" + sql.getLString(txtEmployeeName) + searchRecord.getDateCriteria("date") + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String salaryMonth = rs.getString("salary_date");
                String employeeName = rs.getString("name");
                String employeeDesignation = rs.getString("designation");
                double payable = rs.getDouble("payable");
                double paid = rs.getDouble("paid");
                double balance = rs.getDouble("balance");
                // A new icon per row, because a JavaFX node can appear in only one table cell.
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);

                SalaryDetailModel expenseModel = new SalaryDetailModel(
                        id, date, salaryMonth, employeeName, employeeDesignation,
                        payable, paid, balance, btnReport
                );
                // A click on any row's icon reports on the table's selected row, not necessarily
                // the clicked one. With nothing selected it shows an error instead of starting the
                // report task.
                btnReport.setOnMouseClicked(event -> {
                    SalaryDetailModel model = tblSalary.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        // The slip report is built inside the loading bar task, with the table, so
                        // it reads the selection from there.
                        progressBar.task(view, () -> {
                            SalarySlipReport salaryReport = new SalarySlipReport(this.model, tblSalary);
                            salaryReport.reportGenerate();
                        });
                    }
                });
                list.add(expenseModel);
            }
        } catch (SQLException ex) {
            // On failure the rows read so far, possibly none, are still returned and shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    // LOAD FUNCTION
    private void load() {
        // SHOW / HIDE Button
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible each time makes a hidden search row give its space to the
            // table.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        cellFactory();
        refresh();
        otherVariableActions();
        // All six arguments are null.
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    // Table Grid Cell Factory
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column has no value factory; its cells show row positions, not data.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmId.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Date and the three amount columns get their display formatting from TableValueFormatter
        // after their value factories are set.
        formatter.getClmReturnValueDate(clmDate);

        clmSalaryMonth.setCellValueFactory(new PropertyValueFactory<>("salaryMonth"));
        clmEmployeeName.setCellValueFactory(new PropertyValueFactory<>("employeeName"));
        clmPayableSalary.setCellValueFactory(new PropertyValueFactory<>("payableSalary"));
        formatter.getClmReturnValueAmount(clmPayableSalary);
        
        clmPaidSalary.setCellValueFactory(new PropertyValueFactory<>("paidSalary"));
        formatter.getClmReturnValueAmount(clmPaidSalary);
        
        clmBalanceSalary.setCellValueFactory(new PropertyValueFactory<>("balanceSalary"));
        formatter.getClmReturnValueAmount(clmBalanceSalary);
        
        // Displays the per-row PDF icon that getExpenseList stores on the model.
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));

    }

    // All Variable Actions
    private void otherVariableActions() {

        // Auto List
        employeeNameAutoList();

        // End Search Date
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // Start Date
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // A new start date only re-queries when an end date already exists; choosing a start
            // alone just enables the end picker.
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // Clearing the start detaches the end listener before nulling the end value, so
                // that reset does not trigger an extra refresh.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // Search Record
        InvalidationListener cbxSearchRecordListener = observable -> {
            // checkComboBoxVal runs first so the date pickers match the chosen option before the
            // query. "custom" skips the refresh and waits for the user to pick dates.
            searchRecord.checkComboBoxVal();
            // Assumes the combo always has a selection; a null selected item would throw here.
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // btn Close
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // In portrait layout this also collapses the date row, through the managed binding
                // set in initUI.
                dpkStartDate.setVisible(false);
            }

            // The end listener is left detached; the start listener adds it back once a new start
            // date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtEmployeeName.clear();
            refresh();
        });

        // Opens a blank SalaryInsert form over this view. The insert form receives the root and
        // back pane so it can remove itself and hide the backdrop when it closes.
        btnAdd.setOnAction(event -> {
            SalaryInsert salaryInsert = new SalaryInsert(model);
            view.getChildren().add(salaryInsert.getView());
            // A new record starts from a paid amount of 0.00; editRecord seeds this with the
            // existing paid amount instead.
            salaryInsert.amount = new AtomicReference<>(0.00);
            salaryInsert.root = view;
            salaryInsert.pane = pane;
            salaryInsert.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            salaryInsert.hbxRight.setVisible(true);
            salaryInsert.btnClose.setVisible(true);
            // Rebuilds the name suggestions, so names added since the last load can be offered.
            employeeNameAutoList();
            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction(event -> editRecord());

        // Delete btn
        btnDelete.setOnAction(event -> delete());

        // Report
        btnReport.setOnAction(event -> {
            SalaryDetailModel model = tblSalary.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SalaryReport salaryReport = new SalaryReport(this.model, tblSalary, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    salaryReport.reportGenerate();
                });
            }
        });

        // Refresh btn
        btnRefresh.setOnAction(event -> {
            // Re-queries first, then rebuilds the suggestion list; delete() reaches both steps by
            // firing this button.
            refresh();
            employeeNameAutoList();
        });
    }

    /**
     * Opens the insert form in edit mode, filled from the selected row; the form itself saves the
     * record.
     */
    private void editRecord() {
        ObservableList<SalaryDetailModel> list = tblSalary.getItems();
        // Rejects an empty table or a missing selection (index -1) before any row is read by
        // index.
        if (list.isEmpty() || tblSalary.getSelectionModel().getSelectedIndex() < 0) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            int tableRowIndex = tblSalary.getSelectionModel().getSelectedIndex();
            Formatter formatter = new Formatter();
            pane.setVisible(true);
            SalaryInsert salaryInsert = new SalaryInsert(model);
            view.getChildren().add(salaryInsert.getView());
            salaryInsert.root = view;
            salaryInsert.pane = pane;
            salaryInsert.view.setStyle("-fx-background-color:transparent");

            salaryInsert.lblHeader.setText(hTrans.trans("mc_edit_salary_cm"));
            salaryInsert.IsEdit = true;
            salaryInsert.id = list.get(tableRowIndex).getId();
            // The current paid amount is passed as the starting amount, as add passes 0.00.
            salaryInsert.amount = new AtomicReference<>(list.get(tableRowIndex).getPaidSalary());
            salaryInsert.dpkDate.setValue(list.get(tableRowIndex).getDate());
            salaryInsert.txtEmployeeName.setText(list.get(tableRowIndex).getEmployeeName());
            salaryInsert.txtPaidSalary.setText(formatter.getAmtVal(list.get(tableRowIndex).getPaidSalary()).toPlainString());
            // The salary month is stored as "month-year": "X-Y" sets the month box to X and the
            // year box to Y. A value without "-" makes index 1 throw.
            String salaryMonth = list.get(tableRowIndex).getSalaryMonth();
            salaryInsert.cbxMonth.setValue(salaryMonth.split("-")[0]);
            salaryInsert.cbxYear.setValue(salaryMonth.split("-")[1]);
            model.setBtnRefresh(btnRefresh);
        }
    }

    /**
     * Asks for delete remarks in an overlay. After confirmation it removes the salary record and
     * its linked bank, cash and ledger entries, moves the selection and refreshes.
     */
    private void delete() {
        DialogController dialogController = new DialogController();
        ObservableList<SalaryDetailModel> selectedItems = tblSalary.getSelectionModel().getSelectedItems();
        if (selectedItems == null || selectedItems.isEmpty()) {
            // The Urdu language gets a fixed Urdu message; every other language gets English.
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            int id = 0;
            // With several rows selected, only the id of the last one is kept.
            for (SalaryDetailModel model : selectedItems) {
                id = model.getId();
            }

            try (Connection con = dbCon.getConnection())
            {
                pane.setVisible(true);
                DeleteRemarksInsert deleteRemarks = new DeleteRemarksInsert(model);
                deleteRemarks.details = "Salary Detail";
                deleteRemarks.root = view;
                deleteRemarks.pane = pane;
                view.getChildren().add(deleteRemarks.getView());

                // This handler runs later, when the user saves the remarks form. The try block
                // that encloses it has already finished by then, so the handler does its own
                // database work through dbCon.prepareStatement.
                deleteRemarks.btnSave.setOnAction(event -> {
                    // Both branches do the same deletion; they differ only in the language of the
                    // remarks check and of the confirmation dialog.
                    if ("Urdu".equals(model.getLanguageName())) {
                        if (deleteRemarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                        } else if (dialogController.isMsgDeleteOkUrdu()) {
                            // The remarks are saved before any salary data is deleted.
                            deleteRemarks.savedDetails();
                            int employeeId = 0;
                            for (SalaryDetailModel model : selectedItems) {
                                employeeId = model.getId();
                            }

                            try {
                                // Deletes the salary row and then its linked entries, whose keys
                                // are prefixes plus the salary id: for id 42 the keys are "ESB42"
                                // (bank), "ESC42" (cash) and "S42" (ledger). Each statement closes
                                // its own connection after running.
                                PreparedStatement ps = dbCon.prepareStatement(
                                        "DELETE FROM tbl_salary WHERE id = " + employeeId
                                );
                                ps.executeUpdate();
                                ps.getConnection().close();

                                PreparedStatement ps1 = dbCon.prepareStatement(
                                        "DELETE FROM tbl_bank_statement WHERE ids = 'ESB" + employeeId + "'"
                                );
                                ps1.executeUpdate();
                                ps1.getConnection().close();

                                PreparedStatement ps2 = dbCon.prepareStatement(
                                        "DELETE FROM tbl_cash_register WHERE ids = 'ESC" + employeeId + "'"
                                );
                                ps2.executeUpdate();
                                ps2.getConnection().close();

                                PreparedStatement ps3 = dbCon.prepareStatement(
                                        "DELETE FROM tbl_employee_ledger WHERE ids = 'S" + employeeId + "'"
                                );
                                ps3.executeUpdate();
                                ps3.getConnection().close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // If the deleted row was the last one, the selection moves up one.
                            // With 5 rows and index 4 selected, index 3 is selected, so the
                            // refresh fired below can restore a position that still exists.
                            int selectedRow = tblSalary.getSelectionModel().getSelectedIndex();
                            if (tblSalary.getSelectionModel().getSelectedIndex() == tblSalary.getItems().size() - 1) {
                                selectedRow--;
                            }
                            tblSalary.getSelectionModel().select(selectedRow);

                            // Removes the remarks overlay and hides the backdrop before the
                            // refresh.
                            deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                            deleteRemarks.pane.setVisible(false);
                            btnRefresh.fire();
                        }
                    } else {
                        if (deleteRemarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                        } else if (dialogController.isMsgDeleteOk(model.getLanguageName())) {
                            deleteRemarks.savedDetails();
                            int employeeId = 0;
                            for (SalaryDetailModel model : selectedItems) {
                                employeeId = model.getId();
                            }

                            try {
                                // Same ordered deletes as the Urdu branch: for salary id 7 the
                                // keys are "ESB7", "ESC7" and "S7".
                                PreparedStatement ps = dbCon.prepareStatement(
                                        "DELETE FROM tbl_salary WHERE id = " + employeeId
                                );
                                ps.executeUpdate();
                                ps.getConnection().close();

                                PreparedStatement ps1 = dbCon.prepareStatement(
                                        "DELETE FROM tbl_bank_statement WHERE ids = 'ESB" + employeeId + "'"
                                );
                                ps1.executeUpdate();
                                ps1.getConnection().close();

                                PreparedStatement ps2 = dbCon.prepareStatement(
                                        "DELETE FROM tbl_cash_register WHERE ids = 'ESC" + employeeId + "'"
                                );
                                ps2.executeUpdate();
                                ps2.getConnection().close();

                                PreparedStatement ps3 = dbCon.prepareStatement(
                                        "DELETE FROM tbl_employee_ledger WHERE ids = 'S" + employeeId + "'"
                                );
                                ps3.executeUpdate();
                                ps3.getConnection().close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // Moves the selection off the last row in the same way as the Urdu
                            // branch, before refreshing.
                            int selectedRow = tblSalary.getSelectionModel().getSelectedIndex();
                            if (tblSalary.getSelectionModel().getSelectedIndex() == tblSalary.getItems().size() - 1) {
                                selectedRow--;
                            }
                            tblSalary.getSelectionModel().select(selectedRow);

                            deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                            deleteRemarks.pane.setVisible(false);
                            btnRefresh.fire();
                        }
                    }
                });
            } catch (SQLException ex) {
                // Only failures while opening the outer connection or building the overlay reach
                // this handler; errors inside the save handler are logged by its own catch.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
