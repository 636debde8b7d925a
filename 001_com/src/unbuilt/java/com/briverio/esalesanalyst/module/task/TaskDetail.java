/*
 * Builds a JavaFX screen that lists task rows from the vew_task view and narrows them by task
 * name, assigned-by, assigned-to and a date criteria supplied by SearchRecord. The constructor
 * builds the nodes in initUI, which ends in load. load binds the columns, fills the table, then
 * wires the filter listeners and the add, edit, delete and refresh buttons. Add and edit stack a
 * TaskInsert view over the form behind a dimming pane. Delete stacks a DeleteRemarksInsert view,
 * removes the row by its id, and then reloads. Every reload goes through refresh, which rebuilds
 * the list from the current filter values.
 */
package com.briverio.esalesanalyst.module.task;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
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
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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

/**
 * The screen state lives in instance fields shared by initUI, the listeners and the button
 * handlers, so the layout callbacks and handlers always see the current nodes.
 */
public class TaskDetail {

    //Node
    public StackPane view;
    public VBox vbxMain;
    public Pane hbxHeader;
    /**
     * On non-desktop runs the orientation callbacks replace this box with a new HBox or VBox, so
     * code that needs the current container must read the field, not a cached reference.
     */
    public Pane content;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxTask;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnDelete;
    public JFXButton btnClose, btnRefresh, btnAdd;
    private JFXButton btnEdit;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private HBox hbxAssign;
    public JFXTextField txtTask, txtAssignedBy, txtAssignedTo;
    public TableView<TaskModel> tblTask;
    private TableColumn clmSrNo, clmAssign, clmName, clmAssignby, clmAssignto, clmStatus, clmFinished, clmDescription;
    /**
     * Dimming overlay kept hidden until a child dialog opens. Child views get this same pane so
     * they can hide it again when they close.
     */
    Pane pane;

    //AutoCompletePopup
    private final JFXAutoCompletePopup<String> taskAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> assignByAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> assignToAutoList = new JFXAutoCompletePopup<>();

    //Class object
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The view field is assigned inside the argument expression, so it is already set while initUI
     * runs. Because initUI ends in load, constructing this object queries the database and fills
     * the table.
     */
    public TaskDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    public void initUI(StackPane view) {
        vbxMain = new VBox(10);

        // Desktop puts the header and the filters each in a single row. Other platforms use
        // vertical boxes plus sub-rows, which the orientation callbacks arrange further down.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
            content = new VBox(15);
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxTask = new HBox(10);
            hbxAssign = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxTask.setStyle("-fx-alignment:center;");
        }

        hbxRight = new HBox();

        content.getStyleClass().add("hbx-content");

        btnClose = new JFXButton("X");

        // The criteria controls come from SearchRecord, so its getDateCriteria and
        // setDefaultCriteria act on these same nodes.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtTask = new JFXTextField();
        txtTask.setId("task");

        txtAssignedBy = new JFXTextField();
        txtAssignedBy.setId("name");

        txtAssignedTo = new JFXTextField();
        txtAssignedTo.setId("name");

        tblTask = new TableView();

        pane = new Pane();

        lblHeader = new Label(hTrans.trans("task_details"));

        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnAdd = new JFXButton(hTrans.trans("add"));

        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmAssign = new TableColumn(hTrans.trans("assign_date"));
        clmName = new TableColumn(hTrans.trans("task"));
        clmAssignby = new TableColumn(hTrans.trans("assign_by"));
        clmAssignto = new TableColumn(hTrans.trans("assign_to"));
        clmStatus = new TableColumn(hTrans.trans("status"));
        clmFinished = new TableColumn(hTrans.trans("finished_date"));
        clmDescription = new TableColumn(hTrans.trans("description"));

        txtTask.setPromptText(hTrans.trans("task"));
        txtAssignedBy.setPromptText(hTrans.trans("assign_by"));
        txtAssignedTo.setPromptText(hTrans.trans("assign_to"));

        tblTask.setPlaceholder(new Label(hTrans.trans("no_content")));
        // A language name of exactly "Urdu" selects the "-ur" style classes for the header and
        // button row. Any other name, including null, gets the default classes.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }
        tblTask.setMinHeight(190);
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));

        btnAdd.setMinWidth(60);
        btnEdit.setMinWidth(60);
        btnRefresh.setMinWidth(60);
        btnDelete.setMinWidth(60);

        view.setStyle("-fx-background-color: #DBE0E7");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        // This pane is added to the StackPane after vbxMain, so when visible it covers the form.
        // Dialog views added later sit above it.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        pane.setOpacity(0.45);

        tblTask.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblTask, Priority.ALWAYS);
        tblTask.getColumns().addAll(clmSrNo, clmAssign, clmName, clmAssignby, clmAssignto, clmStatus,
                clmFinished, clmDescription);

        // On a desktop run that also has WEB_RUN set, the add, edit and delete buttons stay
        // visible but ignore mouse input.
        if (Setting.DESKTOP_RUN) {
            if (Setting.WEB_RUN) {
                //Make all Button readonly
                btnAdd.setMouseTransparent(true);
                btnEdit.setMouseTransparent(true);
                btnDelete.setMouseTransparent(true);
            }

            content.getChildren().addAll(btnClose, cbxSearchRecord,
                    dpkStartDate, dpkEndDate, txtTask, txtAssignedBy, txtAssignedTo);
            vbxMain.getChildren().addAll(hbxHeader, content, tblTask);
        } else {
            //Make all Button readonly
            btnAdd.setMouseTransparent(true);
            btnEdit.setMouseTransparent(true);
            btnDelete.setMouseTransparent(true);
            hbxAssign.getChildren().addAll(txtAssignedBy, txtAssignedTo);
            // Each callback first clears the reused containers, so a node is never added twice to
            // the same child list. It then makes fresh header and content boxes and reassembles
            // the form. The first callback lays the rows out horizontally, and the second stacks
            // them vertically with growing date pickers.
            PlatformSpecific.runOnOrientationChanged(() -> {
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();

                hbxHeader = new HBox();
                content = new HBox(15);

                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtTask,
                        hbxAssign);

                vbxMain.getChildren().addAll(hbxHeader, content, tblTask);
            }, () -> {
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
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtTask,
                        hbxAssign);

                vbxMain.getChildren().addAll(hbxHeader, content, tblTask);

                // Binding managed to the start picker's visibility takes the whole date row out of
                // the layout whenever the start picker is hidden.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        // vbxMain goes first and pane second, so the overlay stacks above the form.
        view.getChildren().addAll(vbxMain, pane);

        load();
    }

    /**
     * Each PropertyValueFactory name must match a TaskModel getter. For example, "clmname"
     * resolves to getClmname, which the edit handler also uses.
     */
    private void cellFactory() {
        //Call TableValueFormatter Class
        TableValueFormatter formatter = new TableValueFormatter();

        TableViewSerialNo views = new TableViewSerialNo();
        // The serial column shows the row position from the line-number factory, while TaskModel's
        // clmSrNo holds the database id that edit and delete use.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());

        clmAssign.setCellValueFactory(new PropertyValueFactory("clmAssign"));
        // The date formatter is applied after the value factory, so it shapes how the assign date
        // and the finished date below are shown.
        formatter.getClmReturnValueDate(clmAssign);
        clmName.setCellValueFactory(new PropertyValueFactory("clmname"));
        clmAssignby.setCellValueFactory(new PropertyValueFactory("clmAssignby"));
        clmAssignto.setCellValueFactory(new PropertyValueFactory("clmAssignto"));
        clmStatus.setCellValueFactory(new PropertyValueFactory("clmStatus"));
        clmFinished.setCellValueFactory(new PropertyValueFactory("clmFinished"));
        formatter.getClmReturnValueDate(clmFinished);
        clmDescription.setCellValueFactory(new PropertyValueFactory("clmDescription"));
    }

    /**
     * The selected index is read before setItems replaces the list and is reapplied afterwards.
     * For example, if row 3 was selected, row 3 is selected again after the reload. With nothing
     * selected the index passed on is -1.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblTask.getSelectionModel().getSelectedIndex();
        ObservableList<TaskModel> list = getTaskList();
        tblTask.setItems(list);
        fn.selectTableRow(tblTask, tableRow);
    }

    /**
     * Returns every row that matches all three LIKE filters plus the date criteria, ordered by id.
     * If an SQLException occurs it is logged and the rows gathered so far are returned, possibly
     * none.
     */
    private ObservableList<TaskModel> getTaskList() {
        ObservableList<TaskModel> list = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String query = "";
            // The fragments are joined without added spaces, so the text from getLString and
            // getDateCriteria must supply its own separation around the keywords.
            query = "SELECT * FROM vew_task WHERE asignby LIKE" + sql.getLString(txtAssignedBy) + "AND asignto LIKE" + sql.getLString(txtAssignedTo) + "AND name LIKE" + sql.getLString(txtTask)
                    + searchRecord.getDateCriteria("assign_date") + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String name = rs.getString("name");
                String assign_To = rs.getString("asignto");
                String assign_By = rs.getString("asignby");
                // getDateFormat turns the date columns into LocalDate values. The finished date is
                // passed through as-is and may be empty, as the edit handler's null check shows.
                LocalDate target_Date = sql.getDateFormat(rs, "assign_date");
                LocalDate finished_Date = sql.getDateFormat(rs, "finished_date");
                String discription = rs.getString("description");
                String status = rs.getString("status");

                // This local model shadows the field of the same name inside the loop. The id is
                // passed first and the assign date second, matching the TaskModel constructor's
                // order.
                TaskModel model = new TaskModel(id, target_Date, name, assign_By, assign_To, status, finished_Date, discription);
                list.add(model);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Loads the distinct task names into the task popup and registers refresh as its callback, so
     * picking a suggestion reloads the table.
     */
    private void taskAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(name) FROM vew_task");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtTask, list, taskAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Works like taskAutoFill, but draws on the distinct asignto values for the assigned-to field.
     */
    private void assignedToAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(asignto) FROM vew_task");
            while (rs.next()) {
                list.add(rs.getString("asignto"));
            }
            sql.setAutoList(txtAssignedTo, list, assignToAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Works like taskAutoFill, but draws on the distinct asignby values for the assigned-by field.
     */
    private void assignedByAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(asignby) FROM vew_task");
            while (rs.next()) {
                list.add(rs.getString("asignby"));
            }
            sql.setAutoList(txtAssignedBy, list, assignByAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Called once from load after the first refresh, so wiring these listeners does not cause an
     * extra initial reload. The suggestion lists are filled first.
     */
    private void otherVariableAction() {
        taskAutoList();
        // The end-date listener is attached only while a start date exists, so picking an end date
        // alone cannot trigger a reload.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };
        // A new start date reloads only when an end date is already set, and it enables the end
        // picker. Clearing the start date detaches the end listener before nulling the end value,
        // so that reset causes no reload. The end picker is then disabled.
        ChangeListener dpkStartDateListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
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
        // A change of the criteria combo lets SearchRecord adjust its controls first, then reloads
        // with the new criteria.
        InvalidationListener cbxSearchRecordListener = (Observable observable) -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        //Action Close Button Search Criteria
        btnClose.setOnAction((ActionEvent event) -> {
            //cbxSearchRecord
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            //dpkStartDate
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            //dpkEndDate
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtTask.clear();
            txtAssignedBy.clear();
            txtAssignedTo.clear();
            refresh();
        });

        // The dialog is placed on the same StackPane and given the overlay and root, so it can
        // remove itself and hide the overlay. The refresh button is registered with the shared
        // model for the dialog's use.
        btnAdd.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            TaskInsert addTax = new TaskInsert(model);
            view.getChildren().add(addTax.getView());
            addTax.view.setStyle("-fx-background-color:transparent");
            addTax.pane = pane;
            addTax.root = view;
            addTax.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });

        // Editing requires a selected row, otherwise an error alert is shown. The selected row's
        // values are copied into a fresh TaskInsert flagged as an edit. Its id comes from the
        // row's database id, not from the serial column shown.
        btnEdit.setOnAction((ActionEvent event) -> {
            TaskModel select = tblTask.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                pane.setVisible(true);
                TaskInsert addTask = new TaskInsert(model);
                view.getChildren().add(addTask.getView());
                addTask.isEdit = true;
                addTask.dpkFinished.setValue(select.getClmFinished());
                // taskDate is set only when the row has a finished date. This avoids calling
                // toString on null.
                if (addTask.dpkFinished.getValue() != null) {
                    addTask.taskDate = addTask.dpkFinished.getValue().toString();
                }
                addTask.view.setStyle("-fx-background-color:transparent");
                addTask.pane = pane;
                addTask.root = view;
                addTask.txtTaskName.setText(select.getClmname());
                addTask.txtAssignedby.setText(select.getClmAssignby());
                addTask.txtAssignedto.setText(select.getClmAssignto());
                addTask.dpkdate.setValue(select.getClmAssign());
                addTask.cbxStatus.setValue(select.getClmStatus());
                addTask.txtDescription.setText(select.getClmDescription());
                addTask.id = select.getClmSrNo();
                addTask.hbxRight.setVisible(true);
                addTask.btnDiscard.setVisible(false);
                addTask.lblHader.setText(hTrans.trans("edit_task"));
                // Hiding the two suggestion popups is deferred with runLater, so it runs after the
                // text changes above have been handled.
                Platform.runLater(() -> {
                    addTask.assignByAutoAuto.hide();
                    addTask.assignToAutoAuto.hide();
                });
                model.setBtnRefresh(btnRefresh);
            }
        });

        // Deletion needs a selected row, non-empty remarks in the remarks dialog and a confirmed
        // alert. Only after confirmation are the remarks saved and the row deleted by id.
        btnDelete.setOnAction((ActionEvent event) -> {
            SQL sql = new SQL(model);
            TaskModel select = tblTask.getSelectionModel().getSelectedItem();
            //Open DeleteRemarksInsert for the delete remarks
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(model);
                controller.details = "Task Details";
                controller.root = view;
                controller.pane = pane;
                view.getChildren().add(controller.getView());
                controller.btnSave.setOnAction((saveEvent) -> {
                    if (controller.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else {
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> {
                            event.consume();
                        })) {
                            //Call savedDetails Method of DeleteRemarksInsert Class
                            controller.savedDetails();
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("Delete from tbl_task where id = '" + select.getClmSrNo() + "'");
                                ps.executeUpdate();
                                // The connection behind the prepared statement is closed here,
                                // once the delete has run.
                                ps.getConnection().close();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // This block runs after a non-empty save whether or not deletion was
                        // confirmed. It adjusts the selection, closes the remarks dialog and
                        // reloads. For example, with 5 rows and index 4 selected, the selection
                        // moves to 3 first, so the refresh that follows keeps a row that still
                        // exists selected.
                        int selRow = tblTask.getSelectionModel().getSelectedIndex();
                        if (tblTask.getSelectionModel().getSelectedIndex() == tblTask.getItems().size() - 1) //check in last row
                        {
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
        // Refresh also reruns the three suggestion queries, so names added since the last load
        // appear in the popups.
        btnRefresh.setOnAction(event -> {
            refresh();
            taskAutoList();

        });
    }

    /**
     * Each fill opens its own connection. A failure in one is logged and does not stop the others.
     */
    private void taskAutoList() {
        taskAutoFill();
        assignedToAutoFill();
        assignedByAutoFill();
    }

    /**
     * Columns must be bound before the first refresh fills the table, and the listeners are wired
     * after it. The table setup from Func is then applied under the key "tblTask".
     */
    private void load() {
        cellFactory();
        refresh();
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblTask, "tblTask");
        fn.getTForWrite(tblTask, "tblTask");
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
