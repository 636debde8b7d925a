/*
 * Builds a popup form for adding or editing a task and writes it to tbl_task. The constructor
 * builds the controls in initUI, which calls load to attach button handlers, which then calls
 * otherVariableActions to set up the date pickers, name autocompletion and status choices. The
 * caller sets the public fields root, pane, isEdit, id and taskDate; closing uses root and pane,
 * and saving uses isEdit and id to choose between INSERT and UPDATE. On save, each assignee name
 * is looked up in tbl_staff. A match stores the staff id, and no match stores the typed text. The
 * form is then cleared, the autocomplete lists are rebuilt and the model's refresh button is
 * fired.
 */
package com.briverio.esalesanalyst.module.task.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Controls are public fields so a caller can fill them with a stored task before the form is shown
 * for editing.
 */
public class TaskInsert {

    // UI Components
    public StackPane view;

    public Label lblHeader;
    public HBox hbxRight;
    /**
     * Firing this button runs the close handler, which the update path does after a successful
     * save.
     */
    private JFXButton btnClose;

    public JFXDatePicker dpkDate;
    /**
     * Every field here except txtDescription must be non-empty for a save to go ahead.
     */
    public JFXTextField txtTaskName, txtAssignedBy, txtAssignedTo, txtDescription;
    public JFXComboBox<String> cbxStatus;
    public JFXDatePicker dpkFinished;

    // Footer
    private JFXButton btnSave;
    /**
     * Its managed flag follows its visibility, so hiding it also frees its space in the footer.
     */
    public JFXButton btnDiscard;

    /**
     * The constructor leaves this null, so the caller must set it before the close button is
     * pressed.
     */
    public StackPane root;
    /**
     * Hidden by the close handler, together with removing view from root.
     */
    public Pane pane;
    /**
     * Chooses UPDATE over INSERT on save, skips the default dates and relaxes the finished-date
     * check for a date equal to taskDate.
     */
    public boolean isEdit;
    /**
     * Row id of the task being edited, used in the WHERE clause of the update.
     */
    public int id;
    /**
     * Stored date text parsed with LocalDate.parse in edit mode, so it must be ISO formatted when
     * not null.
     */
    public String taskDate;
    /**
     * Popups rebuilt by the two autofill methods after each save, and set to null when their field
     * stops showing.
     */
    private JFXAutoCompletePopup<String> assignByAutoList, assignToAutoList;

    public StackPane getView() {
        return view;
    }

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are created before initUI because building the UI uses hTrans, and load, which
     * it calls, uses hView and dbCon.
     */
    public TaskInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds the layout top to bottom and calls load last, because load attaches handlers to the
     * buttons created here.
     */
    public void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

            VBox vbxContent = new VBox();
            vbxContent.getStyleClass().add("Contentradius");
            vbxContent.getStyleClass().add("component-spacing");
            vbxContent.getStyleClass().add("content-550");

                // Header
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");

                // The header starts with the add-task text. The label is public, so an edit caller
                // can replace it.
                lblHeader = new Label(hTrans.trans("mc_add_task_cm"));
                lblHeader.getStyleClass().add("lblHeader");

                hbxRight = new HBox();
                hbxRight.getStyleClass().add("hbxRight");
                // The right-hand box takes the remaining row width, so the close button ends up
                // past the header label.
                HBox.setHgrow(hbxRight, javafx.scene.layout.Priority.ALWAYS);

                btnClose = new JFXButton();
                btnClose.getStyleClass().add("btnCancel");

                HBox hbxImage = new HBox();
                // The 35 by 35 box has no content of its own. Its style class supplies the close
                // icon shown on the button.
                hbxImage.setPrefWidth(35);
                hbxImage.setPrefHeight(35);
                hbxImage.getStyleClass().add("ImgClose");

                btnClose.setGraphic(hbxImage);
                hbxRight.getChildren().add(btnClose);

                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // Date + Task Name
                HBox hbxDate = new HBox();
                hbxDate.getStyleClass().add("field-spacing");
                dpkDate = new JFXDatePicker();
                dpkDate.setPromptText(hTrans.trans("a_assign_date"));
                HBox.setHgrow(dpkDate, javafx.scene.layout.Priority.ALWAYS);

                txtTaskName = new JFXTextField();
                txtTaskName.setPromptText(hTrans.trans("a_task_name"));
                HBox.setHgrow(txtTaskName, javafx.scene.layout.Priority.ALWAYS);

                hbxDate.getChildren().addAll(dpkDate, txtTaskName);

                // Assigned By + Assigned To
                HBox hbxAssign = new HBox();
                hbxAssign.getStyleClass().add("field-spacing");
                txtAssignedBy = new JFXTextField();
                txtAssignedBy.setPromptText(hTrans.trans("a_assign_by"));
                // Each row holds two fields with 275-pixel minimum widths, 550 in total.
                txtAssignedBy.setMinWidth(275);

                txtAssignedTo = new JFXTextField();
                txtAssignedTo.setPromptText(hTrans.trans("a_assign_to"));
                txtAssignedTo.setMinWidth(275);

                hbxAssign.getChildren().addAll(txtAssignedBy, txtAssignedTo);

                // Status + Finish Date
                HBox hbxStatus = new HBox();
                hbxStatus.getStyleClass().add("field-spacing");

                cbxStatus = new JFXComboBox<>();
                cbxStatus.setPromptText(hTrans.trans("a_status"));
                cbxStatus.setMinWidth(275);
                HBox.setHgrow(cbxStatus, javafx.scene.layout.Priority.ALWAYS);

                dpkFinished = new JFXDatePicker();
                dpkFinished.setPromptText(hTrans.trans("a_finished_date"));
                dpkFinished.setMinWidth(275);
                HBox.setHgrow(dpkFinished, javafx.scene.layout.Priority.ALWAYS);

                hbxStatus.getChildren().addAll(cbxStatus, dpkFinished);

                // The description is the one field that isNotFieldsEmpty does not check, so it may
                // be saved empty.
                txtDescription = new JFXTextField();
                txtDescription.setPromptText(hTrans.trans("description"));

                // Footer
                HBox hbxFooter = new HBox();
                hbxFooter.getStyleClass().add("hbxRight");

                btnSave = new JFXButton(hTrans.trans("save"));
                btnDiscard = new JFXButton(hTrans.trans("reset"));
                btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

                hbxFooter.getChildren().addAll(btnSave, btnDiscard);

            // The order of children here is the order the rows appear on screen.
            vbxContent.getChildren().addAll(hbxHeader, hbxDate, hbxAssign, hbxStatus, txtDescription, hbxFooter);
        vbxMain.getChildren().add(vbxContent);

        view.getChildren().addAll(vbxMain);
        load();
    }

    /**
     * Configures both date pickers, loads both autocomplete lists, fills the status choices and
     * sets default dates when adding.
     */
    private void otherVariableActions() {
        // Configure the date pickers
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkFinished);
        sql.configDatePicker(dpkDate);

        // show current date when click on date picker
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        functions.showDateOnClicked(dpkFinished);
        assignByAutoFill();
        assignToAutoFill();
        // Deferred to a later pulse so the check reads the isEdit value a caller sets right after
        // construction. Because a date picker fires its action when its value changes, registering
        // the handler after the defaults are set keeps those assignments from being checked.
        Platform.runLater(() -> {
            if (!isEdit) {
                dpkDate.setValue(LocalDate.now());
                dpkFinished.setValue(LocalDate.now());
            }
            dpkFinished.setOnAction(this::checkFinishedDate);
        });
        dpkDate.setTooltip(new Tooltip(hTrans.trans("assign_date")));
        dpkFinished.setTooltip(new Tooltip(hTrans.trans("finished_date")));

        if ("English".equals(model.getLanguageName())) {
            // The items are translated labels. On save, transToEng maps the selected label back,
            // so English status text is stored whatever the UI language.
            cbxStatus.getItems().addAll(hTrans.trans("pending"), hTrans.trans("finished"));
        } else {
            cbxStatus.getItems().addAll(hTrans.trans("pending"), hTrans.trans("finished"));
        }
    }

    /**
     * Clears an invalid finished date and shows an error. A date is invalid if it falls before
     * today or before the assign date. For example, with today as day 10 and an assign date of day
     * 12, a finished date of day 11 passes the first test but fails the second.
     */
    private void checkFinishedDate(ActionEvent event) {
        // Ensure the finished date is not before today or the assign date
        if (dpkFinished.getValue() != null) {
            if (!isEdit) {
                if (dpkFinished.getValue().isBefore(LocalDate.now()) || dpkFinished.getValue().isBefore(dpkDate.getValue())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("finish_date_future"));
                    dpkFinished.setValue(null); // Reset value if the date is invalid
                }
            } else {
                // In edit mode a finished date equal to the stored taskDate is accepted even if it
                // is now in the past, so reopening an old task does not force a new date. taskDate
                // is null for a task without one, or an ISO date string like "2024-01-31".
                if (taskDate == null || !dpkFinished.getValue().equals(LocalDate.parse(taskDate))) {
                    if (dpkFinished.getValue().isBefore(LocalDate.now())
                            || dpkFinished.getValue().isBefore(dpkDate.getValue())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("finish_date_future"));
                        dpkFinished.setValue(null); // Reset value if the date is invalid
                        event.consume();
                    }
                }
            }
        }
    }

    /**
     * Validates that the required fields are not empty.
     *
     * @return true if all fields are filled, otherwise false
     */
    private boolean isNotFieldsEmpty() {
        // Fast path: when every required value is present, it returns without building a message.
        if (dpkDate.getValue() != null && !txtTaskName.getText().isEmpty()
                && !txtAssignedBy.getText().isEmpty() && !txtAssignedTo.getText().isEmpty()
                && cbxStatus.getSelectionModel().getSelectedItem() != null && dpkFinished.getValue() != null) {
            return true;
        }

        // Lists each missing field as a numbered line using its prompt text. For example, missing
        // task name and status gives "1. " plus the task-name prompt, then "2. " plus the status
        // prompt.
        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            message += ++num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtTaskName.getText().isEmpty()) {
            message += ++num + ". " + txtTaskName.getPromptText() + "\n";
        }
        if (txtAssignedBy.getText().isEmpty()) {
            message += ++num + ". " + txtAssignedBy.getPromptText() + "\n";
        }
        if (txtAssignedTo.getText().isEmpty()) {
            message += ++num + ". " + txtAssignedTo.getPromptText() + "\n";
        }
        if (cbxStatus.getSelectionModel().getSelectedItem() == null) {
            message += ++num + ". " + cbxStatus.getPromptText() + "\n";
        }
        if (dpkFinished.getValue() == null) {
            message += ++num + ". " + dpkFinished.getPromptText() + "\n";
        }

        if (message.isEmpty()) {
            return true;
        }

        // Asterisks are removed from the prompt texts before they are shown in the alert.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    private void load() {
        // Focus is deferred until the view has been attached and laid out, since a control not yet
        // in a scene cannot take focus.
        Platform.runLater(() -> {
            txtTaskName.requestFocus();
        });

        // Set up button actions
        btnSave.setOnAction(event -> btnSaveOnAction());
        // Resets the form to new-task defaults: the assign date becomes today, and the finished
        // date is left empty so it must be chosen again.
        btnDiscard.setOnAction(event -> {
            // Reset form fields
            txtTaskName.clear();
            txtAssignedBy.clear();
            txtAssignedTo.clear();
            dpkDate.setValue(LocalDate.now());
            dpkFinished.setValue(null);

            if ("English".equals(model.getLanguageName())) {
                // The status is set by a literal label rather than from the translated items built
                // in otherVariableActions.
                cbxStatus.setValue("Pending");
            } else {
                cbxStatus.setValue("زیر غور");
            }

            txtDescription.clear();
            txtTaskName.requestFocus();
        });

        // Cancel button closes the window
        btnClose.setOnAction(event -> {
            // Closing hides the overlay pane, detaches this form's view from the caller's root and
            // calls the shortcut helper with no buttons.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Hands the save, discard and close buttons to the shortcut helper in the argument
        // positions it defines.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        //Other Variable Actions
        otherVariableActions();
    }

    /**
     * Handles the save button action - either inserts or updates the task.
     */
    private void btnSaveOnAction() {
        // Runs only after validation passes. Both branches share the same flow: reject equal
        // assignee names, resolve each name to a staff id or free text, write the row, confirm,
        // clear the form and refresh.
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            if (!isEdit) {
                try {
                    // Exact, case-sensitive text comparison, so names that differ only in case or
                    // spacing are treated as different people.
                    if (txtAssignedTo.getText().equals(txtAssignedBy.getText())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("assign_to_assign_by_same"));
                    } else {
                        String query = "INSERT INTO tbl_task(assign_date, name, asignby, asignto, asignby_id, asignto_id, status, finished_date, description) VALUES (?,?,?,?,?,?,?,?,?)";
                        // Each lookup below sets exactly one value of its pair to null. If a
                        // lookup throws, it is logged and both values of that pair stay empty
                        // strings, and those are what get written.
                        String asignbyid = "", asigntoid = "";
                        String asignby = "", asignto = "";

                        // Get Assign By ID or name
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            psStaff.setString(1, txtAssignedBy.getText());
                            ResultSet rs = psStaff.executeQuery();
                            // Only the first matching row is read, so with duplicate staff names
                            // the id of the first row the database returns is used.
                            if (rs.next()) {
                                asignby = null;
                                asignbyid = rs.getString("id");
                            } else {
                                asignbyid = null;
                                asignby = txtAssignedBy.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Get Assign To ID or name
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            psStaff.setString(1, txtAssignedTo.getText());
                            ResultSet rs = psStaff.executeQuery();
                            if (rs.next()) {
                                asignto = null;
                                asigntoid = rs.getString("id");
                            } else {
                                asigntoid = null;
                                asignto = txtAssignedTo.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        PreparedStatement ps;
                        // The statement comes from dbCon directly; its connection is closed
                        // through getConnection after the update.
                        ps = dbCon.prepareStatement(query);

                        // LocalDate.toString gives the ISO year-month-day form, which is the same
                        // form taskDate is parsed from in edit mode.
                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setString(2, txtTaskName.getText());
                        ps.setString(3, asignby);     // asignby text name
                        ps.setString(4, asignto);     // asignto text name
                        ps.setString(5, asignbyid);   // asignby id
                        ps.setString(6, asigntoid);   // asignto id
                        ps.setString(7, hTrans.transToEng(cbxStatus.getSelectionModel().getSelectedItem()));
                        ps.setString(8, dpkFinished.getValue().toString());
                        ps.setString(9, txtDescription.getText());

                        ps.executeUpdate();
                        ps.getConnection().close();

                        // The alert is shown only if executeUpdate did not throw. An SQLException
                        // skips straight to the outer handler and leaves the form filled.
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                        // Clear fields after successful save
                        txtTaskName.clear();
                        txtAssignedBy.clear();
                        txtAssignedTo.clear();
                        dpkFinished.setValue(null);
                        cbxStatus.setValue(null);
                        txtDescription.clear();
                        txtTaskName.requestFocus();
                        // Rebuilding the lists lets a free-text name that was just saved appear as
                        // a suggestion, since the query reads vew_task.
                        assignByAutoFill();
                        assignToAutoFill();

                        // Fires the model's shared refresh button so whatever listens to it can
                        // reload its data.
                        model.getBtnRefresh().fire();  // Refresh the task list
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                try {
                    // Validate that assigned to and assigned by are not the same
                    if (txtAssignedTo.getText().equals(txtAssignedBy.getText())) {
                        // Same equality rule as the insert path, shown under the edit error title.
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("assign_to_assign_by_same"));  
                    } else {
                        String asignbyid = "", asigntoid = "";
                        String asignby = "", asignto = "";
                        // Get Assign By ID or name
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            psStaff.setString(1, txtAssignedBy.getText());
                            ResultSet rs = psStaff.executeQuery();
                            if (rs.next()) {
                                asignby = null;
                                asignbyid = rs.getString("id");
                            } else {
                                asignbyid = null;
                                asignby = txtAssignedBy.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Get Assign To ID or name
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            psStaff.setString(1, txtAssignedTo.getText());
                            ResultSet rs = psStaff.executeQuery();
                            if (rs.next()) {
                                asignto = null;
                                asigntoid = rs.getString("id");
                            } else {
                                asigntoid = null;
                                asignto = txtAssignedTo.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Update the task in the database
                        String query = "UPDATE tbl_task SET assign_date=?,name=?,"
                                + "asignby=?,asignto=?,"
                                + "asignby_id=?, asignto_id=?,"
                                + "status=?,finished_date=?,"
                                + "description=? "
                                + "WHERE id='" + id + "'";

                        // Prepare SQL statement
                        PreparedStatement ps;
                        ps = dbCon.prepareStatement(query);

                        // Set values for each placeholder
                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setString(2, txtTaskName.getText());
                        ps.setString(3, asignby);     // asignby text name
                        ps.setString(4, asignto);     // asignto text name
                        ps.setString(5, asignbyid);   // asignby id
                        ps.setString(6, asigntoid);   // asignto id
                        ps.setString(7, hTrans.transToEng(cbxStatus.getSelectionModel().getSelectedItem()));
                        ps.setString(8, dpkFinished.getValue().toString());
                        ps.setString(9, txtDescription.getText());

                        ps.executeUpdate();
                        ps.getConnection().close();

                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

                        // The close is deferred, so the field clearing and list refresh below run
                        // first, while the form is still attached.
                        Platform.runLater(() -> {
                            btnClose.fire();
                        });

                        // Clear fields after successful save
                        txtTaskName.clear();
                        txtAssignedBy.clear();
                        txtAssignedTo.clear();
                        dpkFinished.setValue(null);
                        cbxStatus.setValue(null);
                        txtDescription.clear();
                        txtTaskName.requestFocus();

                        // Rebuilt even though the form is about to close, so the lists reflect
                        // names from the update.
                        assignByAutoFill();
                        assignToAutoFill();
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Suggestions are every staff name plus every non-empty free-text assigner stored in vew_task.
     * UNION removes duplicates, so a typed name that matches a staff name appears once.
     */
    private void assignByAutoFill() {
        SQL sql = new SQL(model);
        // Clearing the old popup's suggestions before replacing it keeps stale entries from
        // showing if it is still attached to the field.
        if (assignByAutoList != null) {
            assignByAutoList.getSuggestions().clear();
            assignByAutoList = null;
        }
        assignByAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION "
                    + "SELECT asignby FROM vew_task "
                    + "WHERE asignby IS NOT NULL  AND asignby != ''");
            while (rs.next()) {
                    // A UNION result takes its column names from the first SELECT, so the
                    // free-text values are also read as "name".
                    list.add(rs.getString("name"));
            }
            sql.setAutoList(txtAssignedBy, list, assignByAutoList);
            // Each call adds another listener. When the field leaves the shown scene graph, the
            // popup reference is dropped so the form's popup can be released.
            TreeShowing.treeShowing(txtAssignedBy).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue,
                        Boolean showing) -> {
                    if (!showing) {
                        assignByAutoList = null;
                    }
                });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mirrors assignByAutoFill for the assignee field, taking free-text names from asignto instead
     * of asignby.
     */
    private void assignToAutoFill() {
        SQL sql = new SQL(model);
        if (assignToAutoList != null) {
            assignToAutoList.getSuggestions().clear();
            assignToAutoList = null;
        }
        assignToAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty strings and nulls are excluded, so tasks linked to a staff id, whose name
            // column is null, add nothing here.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION "
                    + "SELECT asignto FROM vew_task "
                    + "WHERE asignto IS NOT NULL  AND asignto != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtAssignedTo, list, assignToAutoList);
            TreeShowing.treeShowing(txtAssignedTo).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue,
                        Boolean showing) -> {
                    // Runs whenever the field stops showing, such as after the close handler
                    // removes view from root.
                    if (!showing) {
                        assignToAutoList = null;
                    }
                });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
