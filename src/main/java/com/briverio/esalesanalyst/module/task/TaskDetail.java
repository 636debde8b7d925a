/*
 * Builds a task-list screen: a header row of action buttons, a filter bar (search-period combo
 * box, start and end date pickers, and task, assigned-by and assigned-to text fields) and a table
 * of TaskModel rows read from vew_task. The constructor creates the helpers and calls initUI,
 * which lays out the controls and then calls load to set cell factories, fill the table once and
 * attach every listener. Each filter change, reset or refresh goes through refresh, which reruns
 * getTaskList and restores the selected index. Add, edit, delete and report open overlays on the
 * same root StackPane, with the shared backdrop pane shown behind the forms.
 */
package com.briverio.esalesanalyst.module.task;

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
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.task.insert.TaskInsert;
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
 * Owns one task-list view; all helpers share the Model passed to the constructor, and the view is
 * fully built, filled from the database and wired before the constructor returns.
 */
public class TaskDetail {

    /**
     * Root of the screen; it holds vbxMain and the backdrop pane, and later also receives the
     * insert, edit, delete and loading-bar overlays, which are stacked on top.
     */
    public StackPane view;

    public VBox vbxMain;
    public Pane hbxHeader;
    /**
     * The filter bar; outside desktop runs it is replaced by a new HBox or VBox on every
     * orientation change, so code that uses it must read the field at the time of use.
     */
    public Pane content;
    public Label lblHeader;

    public HBox hbxRight;
    private JFXButton btnDelete;
    public JFXButton btnClose;
    public JFXButton btnRefresh;
    private JFXButton btnReport;
    public JFXButton btnHideShow;
    public JFXButton btnAdd;
    private JFXButton btnEdit;

    /**
     * These three controls come from searchRecord rather than being created here, so SearchRecord
     * can read their values when it builds the date clause for the query.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;

    public JFXTextField txtTask;
    public JFXTextField txtAssignedBy;
    public JFXTextField txtAssignedTo;

    //Table
    public TableView<TaskModel> tblTask;

    /**
     * Shows the row's position through LineNumbersCellFactory rather than a value from TaskModel.
     */
    private TableColumn<TaskModel, Integer> clmSrNo;
    private TableColumn<TaskModel, ObjectProperty<LocalDate>> clmAssign;
    private TableColumn<TaskModel, String> clmName;
    private TableColumn<TaskModel, String> clmAssignBy;
    private TableColumn<TaskModel, String> clmAssignTo;
    private TableColumn<TaskModel, String> clmStatus;
    private TableColumn<TaskModel, LocalDate> clmFinished;
    private TableColumn<TaskModel, String> clmDescription;
    private TableColumn<TaskModel, MaterialDesignIconView> clmReport;

    /**
     * Backdrop shown while an overlay form is open; each form receives a reference to it so it can
     * hide it again when it closes.
     */
    Pane pane;

    /**
     * Suggestion popups for the three text filters; each is replaced on every autofill run and set
     * to null once its field stops showing.
     */
    private JFXAutoCompletePopup<String> taskAutoList;
    private JFXAutoCompletePopup<String> assignByAutoList;
    private JFXAutoCompletePopup<String> assignToAutoList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Every helper is built with the same model; initUI runs last because it needs hTrans,
     * searchRecord and dbCon, and through load it queries the database straight away.
     */
    public TaskDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();

        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the controls, arranges them for the current platform, adds the backdrop and then
     * calls load before applying user permissions.
     */
    public void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("task_details"));

        //Button
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Toggles the visibility of the filter bar; the up glyph means the bar is shown, and load
        // swaps it for the down glyph when the bar is hidden.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        // The search combo box and the date pickers are the instances owned by searchRecord, so
        // they are placed into the layout here rather than created.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtTask = new JFXTextField();
        txtTask.setPromptText(hTrans.trans("task"));
        txtTask.setId("task");
        txtAssignedBy = new JFXTextField();
        txtAssignedBy.setPromptText(hTrans.trans("assign_by"));
        txtAssignedBy.setId("name");
        txtAssignedTo = new JFXTextField();
        txtAssignedTo.setPromptText(hTrans.trans("assign_to"));
        txtAssignedTo.setId("name");

        //Table
        tblTask = new TableView<>();
        tblTask.setPlaceholder(new Label(hTrans.trans("no_content")));
        // Keeps at least 190 pixels for the table when the filter bar takes up vertical space.
        tblTask.setMinHeight(190);
        tblTask.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblTask, Priority.ALWAYS);

        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmAssign = new TableColumn<>(hTrans.trans("assign_date"));
        clmName = new TableColumn<>(hTrans.trans("task"));
        clmAssignBy = new TableColumn<>(hTrans.trans("assign_by"));
        clmAssignTo = new TableColumn<>(hTrans.trans("assign_to"));
        clmStatus = new TableColumn<>(hTrans.trans("status"));
        clmFinished = new TableColumn<>(hTrans.trans("finished_date"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmReport = new TableColumn<>(hTrans.trans("report"));

        // Registers the table under the key "tblTask" with all nine columns; the second list names
        // only the five String-valued columns.
        new TableSettingsManager(model).initialize(
                tblTask, "tblTask",
                Arrays.asList(clmSrNo, clmAssign, clmName, clmAssignBy, clmAssignTo, clmStatus, clmFinished, clmDescription, clmReport),
                Arrays.asList(clmName, clmAssignBy, clmAssignTo, clmStatus, clmDescription)
        );

        // On desktop the hide/show button is hidden and its managed state is tied to its
        // visibility, so it takes no room; the filters sit in one fixed row.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtTask, txtAssignedBy, txtAssignedTo);

            vbxMain.getChildren().addAll(hbxHeader, content, tblTask);
        } else {
            // Two layouts are given for the two orientation cases; each one clears vbxMain and
            // builds a new header and a new content, then re-adds the same control instances, so
            // the controls are moved rather than copied.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                HBox hbxHeader1 = new HBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxAssign = new HBox();
                hbxAssign.getStyleClass().add("field-spacing");
                hbxAssign.getChildren().addAll(txtAssignedBy, txtAssignedTo);

                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtTask, hbxAssign);

                vbxMain.getChildren().addAll(hbxHeader1, content, tblTask);
            }, () -> {
                vbxMain.getChildren().clear();
                VBox hbxHeader1 = new VBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader, hbxRight);

                content = new VBox();
                content.getStyleClass().add("hbx-content");

                // Lets the combo box and the date pickers stretch across the width of their rows
                // in the stacked layout.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxAssign = new HBox();
                hbxAssign.getStyleClass().add("field-spacing");
                hbxAssign.getChildren().addAll(txtAssignedBy, txtAssignedTo);

                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtTask, hbxAssign);

                vbxMain.getChildren().addAll(hbxHeader1, content, tblTask);

                // The date row gives up its space whenever the start picker is hidden, which
                // btnClose does when the period is not the custom choice.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
            // On Android the add, edit and delete buttons are taken out of layout, so hbxRight
            // leaves no space for them; setManaged does not change their visibility.
            if (Setting.ANDROID_RUN()) {
                btnAdd.setManaged(false);
                btnEdit.setManaged(false);
                btnDelete.setManaged(false);
            }
        }

        //Transparent Pane
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        // The backdrop is added after vbxMain so it stacks above the table and, once visible,
        // covers it.
        view.getChildren().addAll(vbxMain, pane);

        // Handlers are wired and the table is filled before permissions are applied, so
        // getUserPermissions acts on controls that are already fully set up.
        load();
        hView.getUserPermissions(view, content, tblTask, btnAdd, btnEdit, btnDelete, btnReport,
                btnRefresh, 0);
    }

    /**
     * Sets the cell factories of the table columns
     */
    private void cellFactory() {
        TableValueFormatter formatter;
        formatter = new TableValueFormatter();

        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());

        // PropertyValueFactory finds values by these names through TaskModel's property or getter
        // methods; if a name does not match, the column shows empty cells and raises no error.
        clmAssign.setCellValueFactory(new PropertyValueFactory<>("clmAssign"));
        // Date columns get their display formatting from TableValueFormatter after the value
        // factory has been set.
        formatter.getClmReturnValueDate(clmAssign);

        clmName.setCellValueFactory(new PropertyValueFactory<>("clmName"));

        clmAssignBy.setCellValueFactory(new PropertyValueFactory<>("clmAssignBy"));

        clmAssignTo.setCellValueFactory(new PropertyValueFactory<>("clmAssignTo"));

        clmStatus.setCellValueFactory(new PropertyValueFactory<>("clmStatus"));

        clmFinished.setCellValueFactory(new PropertyValueFactory<>("clmFinished"));
        formatter.getClmReturnValueDate(clmFinished);

        clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));

        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));

    }

    /**
     * Keeps the selected index, not the selected task, so when rows are added or removed before it
     * the same index may land on a different task; -1 is passed on when nothing is selected.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblTask.getSelectionModel().getSelectedIndex();
        ObservableList<TaskModel> list = getTaskList();
        tblTask.setItems(list);
        fn.selectTableRow(tblTask, tableRow);
    }

    /**
     * Loads the tasks matching the search filters
     *
     * @return list of the matching tasks
     */
    private ObservableList<TaskModel> getTaskList() {
        // Builds a new list on each call; on a SQLException the error is logged and any rows read
        // before the failure are still returned.
        ObservableList<TaskModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);

            // Combines the three LIKE filters from the text fields with the date clause from
            // searchRecord for the "assign_date" column; the literal pieces have no surrounding
            // spaces, so the returned fragments must supply their own spacing.
            String query = "SELECT * FROM vew_task WHERE asignby LIKE" + sql.getLString(txtAssignedBy)
                    + "AND asignto LIKE" + sql.getLString(txtAssignedTo) + "AND name LIKE" + sql.getLString(txtTask)
                    + searchRecord.getDateCriteria("assign_date") + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String name = rs.getString("name");
                String assign_To = rs.getString("asignto");
                String assign_By = rs.getString("asignby");
                LocalDate target_Date = sql.getDateFormat(rs, "assign_date");
                LocalDate finished_Date = sql.getDateFormat(rs, "finished_date");
                String description = rs.getString("description");
                // The status text passes through hTrans.transToUrdu before display, and btnEdit
                // later copies this shown value back into the edit form's status box.
                String status = hTrans.transToUrdu(rs.getString("status"));
                // Each row gets its own PDF icon, which TaskModel exposes to clmReport as the cell
                // value.
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                // This local named model hides the field of the same name, so the click handler
                // below has to use this.model to reach the shared Model.
                TaskModel model = new TaskModel(id, target_Date, name, assign_By, assign_To, status, finished_Date, description,
                        btnReport);
                list.add(model);

                // The icon reports on the table's current selection, not on the row that owns the
                // icon, and shows an error when nothing is selected.
                btnReport.setOnMouseClicked(event -> {
                    TaskModel selected = tblTask.getSelectionModel().getSelectedItem();
                    if (selected == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"),
                                hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        // Report generation runs inside the LoadingBar task while the bar's view
                        // sits on top of the root.
                        progressBar.task(view, () -> {
                            TaskReport report = new TaskReport(this.model, tblTask);
                            report.reportGenerate();
                        });
                    }
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(
                    Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Fill name into autoList
     */
    private void taskAutoFill() {
        SQL sql = new SQL(model);
        if (taskAutoList != null) {
            taskAutoList.getSuggestions().clear();
            taskAutoList = null;
        }
        taskAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(name) FROM vew_task");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtTask, list, taskAutoList, this::refresh);

            // Drops the reference to the popup when the field leaves the showing scene tree; the
            // next autofill then starts from a new popup.
            TreeShowing.treeShowing(txtTask).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    taskAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(
                    Level.SEVERE, null, ex);
        }
    }

    /**
     * Works the same way as taskAutoFill, but uses the distinct asignto values for the assigned-to
     * field.
     */
    private void assignedToAutoFill() {
        SQL sql = new SQL(model);
        if (assignToAutoList != null) {
            assignToAutoList.getSuggestions().clear();
            assignToAutoList = null;
        }
        assignToAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(asignto) FROM vew_task");
            while (rs.next()) {
                list.add(rs.getString("asignto"));
            }
            sql.setAutoList(txtAssignedTo, list, assignToAutoList, this::refresh);

            TreeShowing.treeShowing(txtAssignedTo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    assignToAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(
                    Level.SEVERE, null, ex);
        }
    }

    /**
     * Works the same way as taskAutoFill, but uses the distinct asignby values for the assigned-by
     * field.
     */
    private void assignedByAutoFill() {
        SQL sql = new SQL(model);
        if (assignByAutoList != null) {
            assignByAutoList.getSuggestions().clear();
            assignByAutoList = null;
        }
        assignByAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(asignby) FROM vew_task");
            while (rs.next()) {
                list.add(rs.getString("asignby"));
            }
            sql.setAutoList(txtAssignedBy, list, assignByAutoList, this::refresh);

            TreeShowing.treeShowing(txtAssignedBy).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    assignByAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(
                    Level.SEVERE, null, ex);
        }
    }

    /**
     * Attaches all filter listeners and button handlers; load calls it after the first refresh, so
     * the first fill does not pass through these listeners.
     */
    private void otherVariableAction() {
        taskAutoList();
        // The end-date listener is attached only while a start date is set, so changing the end
        // date reloads only when a date range exists.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // For example, picking a start date enables the end picker but does not reload because the
        // end date is still empty; picking an end date then reloads; changing the start date again
        // reloads because the end date is set. Clearing the start date detaches the end-date
        // listener before clearing the end date, so that clear causes no extra reload.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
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
        // checkComboBoxVal runs first so searchRecord can update the date pickers; the custom
        // choice skips the reload and waits for the user to pick dates.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Each listener is detached while its control is reset, so the reset
        // does not fire one reload per control, and a single refresh runs at the end.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Objects.equals is used here because the combo box may have no selected item after
            // setDefaultCriteria.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtTask.clear();
            txtAssignedBy.clear();
            txtAssignedTo.clear();
            refresh();
        });

        // Opens the insert form as an overlay on this root and gives it the backdrop and the root,
        // so the form can remove itself; btnRefresh is then registered with the shared model.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            TaskInsert addTask = new TaskInsert(model);
            view.getChildren().add(addTask.getView());
            addTask.view.setStyle("-fx-background-color:transparent");
            addTask.pane = pane;
            addTask.root = view;
            addTask.hbxRight.setVisible(true);

            model.setBtnRefresh(btnRefresh);
        });

        // Needs a selected row; it fills the insert form from that row and switches the form into
        // edit mode with the row's id.
        btnEdit.setOnAction(event -> {
            TaskModel select = tblTask.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"),
                        hTrans.trans("no_row_selected"));
            } else {
                pane.setVisible(true);
                TaskInsert addTask = new TaskInsert(model);
                view.getChildren().add(addTask.getView());
                addTask.isEdit = true;

                // The finished date is set first; when it is present its ISO text, such as
                // 2024-03-05, is copied into taskDate.
                addTask.dpkFinished.setValue(select.getClmFinished());
                if (addTask.dpkFinished.getValue() != null) {
                    addTask.taskDate = addTask.dpkFinished.getValue().toString();
                }

                addTask.view.setStyle("-fx-background-color:transparent");
                addTask.pane = pane;
                addTask.root = view;

                addTask.txtTaskName.setText(select.getClmName());
                addTask.txtAssignedBy.setText(select.getClmAssignBy());
                addTask.txtAssignedTo.setText(select.getClmAssignTo());
                addTask.dpkDate.setValue(select.getClmAssign());
                addTask.cbxStatus.setValue(select.getClmStatus());
                addTask.txtDescription.setText(select.getClmDescription());
                // The form uses getClmSrNo as the task id; the serial column on screen shows row
                // numbers, not this value.
                addTask.id = select.getClmSrNo();
                addTask.hbxRight.setVisible(true);
                addTask.btnDiscard.setVisible(false);
                addTask.lblHeader.setText(hTrans.trans("edit_task"));
                model.setBtnRefresh(btnRefresh);
            }
        });
        // Needs a selected row, then opens the delete-remarks overlay, whose save handler is
        // replaced here with the delete logic.
        btnDelete.setOnAction(event -> {
            TaskModel select = tblTask.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),
                        hTrans.trans("no_row_selected"));
            } else {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(model);
                controller.details = "Task Details";
                controller.root = view;
                controller.pane = pane;
                view.getChildren().add(controller.getView());
                controller.btnSave.setOnAction(saveEvent -> {
                    // Remarks are required; with empty remarks the overlay stays open and nothing
                    // is deleted.
                    if (controller.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),
                                hTrans.trans("must_remarks"));
                    } else {
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"),
                                hTrans.trans("delete_conformation"), event::consume)) {
                            // The remarks are saved first, then the row is deleted by id; the
                            // statement's connection is closed by hand because this code does not
                            // use try-with-resources.
                            controller.savedDetails();
                            PreparedStatement ps;
                            try {

                                ps = dbCon.prepareStatement("Delete from tbl_task where id = '"
                                        + select.getClmSrNo() + "'");
                                ps.executeUpdate();
                                ps.getConnection().close();

                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(
                                        Level.SEVERE, null, ex);

                            }
                        }
                        //Last Select Value
                        int selRow = tblTask.getSelectionModel().getSelectedIndex();
                        // If the last row was selected, selection steps back one: with 5 rows and
                        // index 4 selected it moves to index 3, and refresh keeps index 3 in the
                        // new 4-row list. From a middle row the index stays, so after the reload
                        // it points to the next task.
                        if (tblTask.getSelectionModel().getSelectedIndex() == tblTask.getItems().size() - 1) {
                            selRow--;
                        }
                        tblTask.getSelectionModel().select(selRow);
                        controller.root.getChildren().remove(controller.view);
                        controller.pane.setVisible(false);
                        refresh();
                    }
                });
            }
        });

        // Reloads the table and rebuilds all three suggestion popups, so newly added names show up
        // as suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            taskAutoList();
        });
    }

    /**
     * Runs the three autofills one after another; each opens its own connection.
     */
    private void taskAutoList() {
        taskAutoFill();
        assignedToAutoFill();
        assignedByAutoFill();
    }

    /**
     * Wires the hide/show toggle and the report button, sets the cell factories before the first
     * fill, and attaches the other listeners after it.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // The binding is made on each click because content may have been replaced since the
            // last one; a hidden filter bar then takes no space and the table grows into it.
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
        otherVariableAction();
        hView.buttonShortcut(null, null, null, null, null,
                null);
        // Requires a selection, although TaskDetailReport receives the whole table together with
        // the search combo box and both date pickers.
        btnReport.setOnAction(event -> {
            TaskModel model = tblTask.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"),
                        hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    TaskDetailReport report = new TaskDetailReport(this.model, tblTask, cbxSearchRecord,
                            dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
    }

}
