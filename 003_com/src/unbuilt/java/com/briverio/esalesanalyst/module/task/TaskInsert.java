/*
 * Builds a JavaFX form for creating or editing one row of tbl_task and writes it through JDBC. The
 * constructor creates the helpers. It then calls initUI to lay out the controls, initUI calls load
 * to wire the buttons and shortcuts, and load calls otherVariableActions to set up the date
 * pickers, autocomplete lists and status choices. The caller shares state through public fields:
 * isEdit, id and taskDate choose and steer the update path, and root and pane must be set before
 * the close button is used. On save the fields are validated, each assignee name is resolved
 * against tbl_staff into either a staff id or a free-text name, the row is inserted or updated,
 * and the host's refresh button is fired.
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
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TaskInsert {

    /**
     * Root node of the form; getView hands it to the caller, and the close handler removes it from
     * root.
     */
    public StackPane view;
    //main containers
    private VBox vbxMain;
    private VBox content;
    private HBox hbxhader;
    public Label lblHader;
    public HBox hbxRight;
    private HBox hbxDate;
    private HBox hbxAssign;
    private HBox hbxStatus;
    private JFXButton btnClose;
    private HBox hbxImage;
    // form fields
    public JFXDatePicker dpkdate;
    public JFXTextField txtTaskName;
    public JFXTextField txtAssignedby;
    public JFXTextField txtAssignedto;
    public JFXTextField txtDescription;
    public JFXComboBox cbxStatus;
    public JFXDatePicker dpkFinished;
    //footer
    private HBox hbxfutter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Container supplied by the caller that holds view; the close handler removes view from it, so
     * it must be set before Close or a successful edit save fires.
     */
    public StackPane root;
    /**
     * Hidden by the close handler; like root it is set by the caller and must be non-null when the
     * form closes.
     */
    public Pane pane;
    String supplierName = "";
    //variables
    public boolean isEdit;
    /**
     * Primary key of the row rewritten in edit mode; the insert path never reads it.
     */
    public int id;
    /**
     * Stored finished date as ISO yyyy-MM-dd text, or null; in edit mode checkFinishedDate lets
     * the picker keep exactly this date even when it lies in the past.
     */
    public String taskDate;
    //autofill
    public JFXAutoCompletePopup assignByAutoAuto = new JFXAutoCompletePopup();
    public JFXAutoCompletePopup assignToAutoAuto = new JFXAutoCompletePopup();
    // global declaration
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public StackPane getView() {
        return view;
    }

    /**
     * This taskInsert Constructor and Initialization all UI elements of
     * TaskInsert object assign global object
     *
     * @param model
     */
    public TaskInsert(Model model) {
        // Assign global declaration 
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // The view must exist before initUI runs, because initUI fills it and the close handler
        // built in load removes it.
        view = new StackPane();
        initUI(view);
    }

    /**
     * This initUI Method make UI elements and initialization those UI elements
     *
     * @param view
     */
    public void initUI(StackPane view) {
        //Init controls
        vbxMain = new VBox(20);
        content = new VBox(15);
        hbxhader = new HBox();
        hbxRight = new HBox(10);
        hbxDate = new HBox();
        hbxAssign = new HBox();
        hbxStatus = new HBox();
        btnClose = new JFXButton();
        hbxImage = new HBox();
        dpkdate = new JFXDatePicker();
        dpkFinished = new JFXDatePicker();
        txtTaskName = new JFXTextField();
        txtAssignedby = new JFXTextField();
        txtAssignedto = new JFXTextField();
        txtDescription = new JFXTextField();
        cbxStatus = new JFXComboBox();
        //footer
        hbxfutter = new HBox(10);
        // Header text comes from hTrans, and just below the Urdu language gets its own header
        // style class instead of label_hader.
        lblHader = new Label(hTrans.trans("mc_add_task_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        dpkdate.setPromptText(hTrans.trans("a_assign_date"));
        txtTaskName.setPromptText(hTrans.trans("a_task_name"));
        txtAssignedby.setPromptText(hTrans.trans("a_assign_by"));
        txtAssignedto.setPromptText(hTrans.trans("a_assign_to"));
        txtDescription.setPromptText(hTrans.trans("description"));
        dpkFinished.setPromptText(hTrans.trans("a_finished_date"));
        cbxStatus.setPromptText(hTrans.trans("a_status"));

        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
        } else {
            lblHader.getStyleClass().add("label_hader");
        }
        // Runs only after the label, containers and close button above are constructed, since
        // styleFields adds classes to each of them.
        styleFields();

        // Binding managed to visible means that hiding Discard also frees its slot in the footer
        // instead of leaving a gap.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        // style the containers
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        content.setPadding(new Insets(10));
        // Width is capped at 550 and vbxMain centres its children, so the form stays a fixed-width
        // column in a wider window.
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        hbxhader.setPadding(new Insets(10));
        // Lets hbxRight take the spare header width beside the title label; it holds only the
        // close button.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);    //image width
        hbxImage.setPrefHeight(35);   //IMAGE HEIGHT
        // append inner containers to their parents
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxhader.getChildren().addAll(lblHader, hbxRight);

        hbxfutter.getChildren().addAll(btnSave, btnDiscard);
        hbxDate.getChildren().addAll(dpkdate, txtTaskName);
        hbxAssign.getChildren().addAll(txtAssignedby, txtAssignedto);
        hbxStatus.getChildren().addAll(cbxStatus, dpkFinished);
        dpkdate.setPrefWidth(500);
        txtTaskName.setPrefWidth(500);
        txtAssignedby.setPrefWidth(500);
        cbxStatus.setPrefWidth(500);
        txtAssignedto.setPrefWidth(500);
        dpkFinished.setPrefWidth(500);
        hbxDate.setSpacing(10);
        hbxAssign.setSpacing(10);
        hbxStatus.setSpacing(10);
        // adding style  classes
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        // Rows from top to bottom: header, assign date with task name, the two assignees, status
        // with finished date, description, then the footer buttons.
        content.getChildren().addAll(hbxhader, hbxDate, hbxAssign, hbxStatus, txtDescription, hbxfutter);
        vbxMain.getChildren().add(content);
        // append all to the view
        view.getChildren().addAll(vbxMain);

        // Called last because the handlers it installs refer to the controls created above.
        load();
    }

    /**
     * This styleFields method adding style to UI elements
     */
    private void styleFields() {
        lblHader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxhader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxfutter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Configures the date pickers, autocomplete lists, tooltips and status
     * choices
     */
    private void otherVariableActions() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkFinished);
        sql.configDatePicker(dpkdate);
        // show Calender on Clicked 
        Func functions = new Func(model);
        // Both pickers open their calendar when clicked rather than needing the arrow button.
        functions.showDateOnClicked(dpkdate);
        functions.showDateOnClicked(dpkFinished);
        //autofill
        assignByAutoFill();
        assignToAutoFill();

        // Deferred with Platform.runLater, so a caller that sets isEdit right after constructing
        // this object, in the same FX event, is seen here before the dates are defaulted.
        Platform.runLater(() -> {
            // set current date for new tasks
            if (!isEdit) {
                dpkdate.setValue(LocalDate.now());
                dpkFinished.setValue(LocalDate.now());
            }
            // date finished > date dpkdate
            dpkFinished.setOnAction(e -> checkFinishedDate(e));
        });
        // key tips
        dpkdate.setTooltip(new Tooltip(hTrans.trans("assign_date")));
        dpkFinished.setTooltip(new Tooltip(hTrans.trans("finished_date")));

        // Both branches add the same two translated items, so the status list does not depend on
        // the language.
        if ("English".equals(model.getLanguageName())) {
            cbxStatus.getItems().addAll(hTrans.trans("pending"), hTrans.trans("finished"));
        } else {
            cbxStatus.getItems().addAll(hTrans.trans("pending"), hTrans.trans("finished"));
        }
    }

    /**
     * checkFinishedDate clears the finished date if it lies before today or
     * before the assign date
     *
     * @param e
     */
    private void checkFinishedDate(ActionEvent e) {
        // A cleared picker has nothing to check; the check runs only for a chosen date.
        if (dpkFinished.getValue() != null) {
            if (!isEdit) {
                // New task: isBefore is strict, so a finished date equal to today or to the assign
                // date passes; for example an assign date of today with a finished date of
                // yesterday is rejected, alerted and cleared.
                if (dpkFinished.getValue().isBefore(LocalDate.now()) || dpkFinished.getValue().isBefore(dpkdate.getValue())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("finish_date_future"));
                    dpkFinished.setValue(null);
                }
            } else {
                // In edit mode, taskDate is null for a task without a finished date, or an ISO
                // yyyy-MM-dd date; the stored date is exempt from the past-date check, so an
                // existing task can keep an old finished date.
                if (taskDate == null || !dpkFinished.getValue().equals(LocalDate.parse(taskDate))) {
                    // Example: reopening a task whose stored finished date lies in the past and
                    // leaving that date skips the check, while choosing any other past date is
                    // rejected.
                    if (dpkFinished.getValue().isBefore(LocalDate.now()) || dpkFinished.getValue().isBefore(dpkdate.getValue())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("finish_date_future"));
                        dpkFinished.setValue(null);
                        // Consumed only in edit mode, so the rejected selection's action event
                        // goes no further.
                        e.consume();
                    }
                }
            }
        }
    }

    /**
     * This isNotFieldsEmpty method make sure that is any field is empty or not
     * if any field empty you cant proceed to save any change if all the fields
     * are filled you can proceed to save
     *
     * @return
     */
    private boolean isNotFieldsEmpty() {
        // Description is the only optional field; text fields are tested with isEmpty, so text
        // made only of spaces counts as filled.
        if (dpkdate.getValue() != null
                && !txtTaskName.getText().isEmpty()
                && !txtAssignedby.getText().isEmpty()
                && !txtAssignedto.getText().isEmpty()
                && cbxStatus.getSelectionModel().getSelectedItem() != null
                && dpkFinished.getValue() != null) {
            return true;
        } else {
            //check field empty
            String message = "";
            // Numbers each missing field in form order; with task name and status empty the
            // message is "1. " plus the task-name prompt, then "2. " plus the status prompt, one
            // per line.
            int num = 0;
            if (dpkdate.getValue() == null) {
                message += (++num) + ". " + dpkdate.getPromptText() + "\n";
            }
            if (txtTaskName.getText().isEmpty()) {
                message += (++num) + ". " + txtTaskName.getPromptText() + "\n";
            }
            if (txtAssignedby.getText().isEmpty()) {
                message += (++num) + ". " + txtAssignedby.getPromptText() + "\n";
            }
            if (txtAssignedto.getText().isEmpty()) {
                message += (++num) + ". " + txtAssignedto.getPromptText() + "\n";
            }
            if (cbxStatus.getSelectionModel().getSelectedItem() == null) {
                message += (++num) + ". " + cbxStatus.getPromptText() + "\n";
            }
            if (dpkFinished.getValue() == null) {
                message += (++num) + ". " + dpkFinished.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // Any '*' in the prompt texts is removed before they are shown in the alert.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * This load method handling UI events
     */
    private void load() {
        // All saving goes through btnSaveOnAction, which validates before touching the database.
        btnSave.setOnAction(e -> {
            btnSaveOnAction();
        });
        // Discard sets the assign date to today but leaves the finished date empty, and picks the
        // status from fixed text (English "Pending", otherwise a fixed non-English label) rather
        // than through hTrans.
        btnDiscard.setOnAction(e -> {
            txtTaskName.clear();
            txtAssignedby.clear();
            txtAssignedto.clear();
            dpkdate.setValue(LocalDate.now());
            dpkFinished.setValue(null);
            if ("English".equals(model.getLanguageName())) {
                cbxStatus.setValue("Pending");
            } else {
                cbxStatus.setValue("زیر غور");
            }
            txtDescription.clear();
            txtTaskName.requestFocus();
        });

        // Relies on the caller having set pane and root; a successful edit save also closes the
        // form through this handler by firing the button.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            //remove shortcut keys
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        //shortcut key
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        // Run after the handlers are set so that the date, autocomplete and status setup is the
        // last step of construction.
        otherVariableActions();
    }

    /**
     * This btnSaveOnAction method handling save on any changes to taskInsert
     * form that you edit
     */
    private void btnSaveOnAction() {
        SQL sql = new SQL(model);
        String query = "";
        // When validation fails the alert is the only effect; no lookup or write happens.
        if (isNotFieldsEmpty()) {
            if (!isEdit) {
                try {
                    // Exact, case-sensitive comparison, so the same name typed in both assignee
                    // fields blocks the insert.
                    if (txtAssignedto.getText().equals(txtAssignedby.getText())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("assingto_assingby_same"));
                    } else {
                        //saved
                        query = "INSERT INTO tbl_task(assign_date, name, asignby, asignto, asignby_id, asignto_id, status, finished_date, description) VALUES (?,?,?,?,?,?,?,?,?)";

                        //get info from DB
                        String assignedByID = "";
                        String assignedToID = "";
                        String assignedBy = "";
                        String assignedTo = "";

                        //get the ID & name : To save asignby_id, asignto_id
                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement stm = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            stm.setString(1, txtAssignedby.getText());
                            ResultSet rs = stm.executeQuery();
                            if (rs.next()) {
                                assignedBy = null;
                                assignedByID = rs.getString("id");
                            } else {
                                assignedByID = null;
                                assignedBy = txtAssignedby.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement stm = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            stm.setString(1, txtAssignedto.getText());
                            ResultSet rs = stm.executeQuery();
                            if (rs.next()) {
                                assignedTo = null;
                                assignedToID = rs.getString("id");
                            } else {
                                assignedToID = null;
                                assignedTo = txtAssignedto.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // This statement comes from dbCon rather than the try-with-resources
                        // connections above, so its connection is closed by hand after
                        // executeUpdate.
                        PreparedStatement ps = dbCon.prepareStatement(query);
                        // LocalDate.toString writes ISO yyyy-MM-dd, the same format
                        // checkFinishedDate later parses back from taskDate.
                        ps.setString(1, dpkdate.getValue().toString());
                        ps.setString(2, txtTaskName.getText());
                        ps.setString(3, assignedBy);
                        ps.setString(4, assignedTo);

                        ps.setString(5, assignedByID);
                        ps.setString(6, assignedToID);
                        // Status is stored as the displayed, translated item text, not as a code.
                        ps.setString(7, cbxStatus.getSelectionModel().getSelectedItem().toString());
                        ps.setString(8, dpkFinished.getValue().toString());
                        ps.setString(9, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();

                        // After an insert the assign date and focus are kept for the next task,
                        // the autocomplete lists are rebuilt to include any new free-text names,
                        // and the host's refresh button reloads its data.
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        txtTaskName.clear();
                        txtAssignedby.clear();
                        txtAssignedto.clear();
                        dpkFinished.setValue(null);
                        cbxStatus.setValue(null);
                        txtDescription.clear();
                        txtTaskName.requestFocus();
                        assignByAutoFill();
                        assignToAutoFill();
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // Same-name check as on insert, shown with the edit-error title.
                    if (txtAssignedto.getText().equals(txtAssignedby.getText())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("assingto_assingby_same"));
                    } else {
                        //update
                        //get info from DB
                        String assignedByID = "";
                        String assignedToID = "";
                        String assignedBy = "";
                        String assignedTo = "";
                        //get the ID & name : To save asignby_id, asignto_id
                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement stm = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            stm.setString(1, txtAssignedby.getText());
                            ResultSet rs = stm.executeQuery();
                            if (rs.next()) {
                                assignedBy = null;
                                assignedByID = rs.getString("id");
                            } else {
                                assignedByID = null;
                                assignedBy = txtAssignedby.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement stm = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                            stm.setString(1, txtAssignedto.getText());
                            ResultSet rs = stm.executeQuery();
                            if (rs.next()) {
                                assignedTo = null;
                                assignedToID = rs.getString("id");
                            } else {
                                assignedToID = null;
                                assignedTo = txtAssignedto.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // The WHERE clause picks the row from the public id field, so id must be
                        // set before an edit save.
                        query = "UPDATE tbl_task SET assign_date=?,name=?,asignby=?,asignto=?,asignby_id=?, asignto_id=?,status=?,finished_date=?,description=? WHERE id='" + id + "'";
                        PreparedStatement ps = dbCon.prepareStatement(query);
                        ps.setString(1, dpkdate.getValue().toString());
                        ps.setString(2, txtTaskName.getText());
                        ps.setString(3, assignedBy);
                        ps.setString(4, assignedTo);
                        ps.setString(5, assignedByID);
                        ps.setString(6, assignedToID);
                        ps.setString(7, cbxStatus.getSelectionModel().getSelectedItem().toString());
                        ps.setString(8, dpkFinished.getValue().toString());
                        ps.setString(9, txtDescription.getText());

                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // Closes the form first, removing it from root; the clearing and reloading
                        // that follow still run on the detached form.
                        btnClose.fire();
                        txtTaskName.clear();
                        txtAssignedby.clear();
                        txtAssignedto.clear();
                        dpkFinished.setValue(null);
                        cbxStatus.setValue(null);
                        txtDescription.clear();
                        txtTaskName.requestFocus();
                        assignByAutoFill();
                        assignToAutoFill();
                        // Fired last so the host reloads only after the update has been written.
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * assignByAutoFill method fill assignBy field
     */
    private void assignByAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION merges staff names with free-text assigners used in earlier tasks, drops
            // duplicates, and skips null or blank values; the result column is named after the
            // first SELECT, hence getString("name").
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT asignby FROM vew_task WHERE asignby IS NOT NULL  AND asignby != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // Hands the collected names to the assigned-by field and its popup for suggestions.
            sql.setAutoList(txtAssignedby, list, assignByAutoAuto);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * assignToAutoFill method fill assignTo field
     */
    private void assignToAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Same merge as the assigned-by list, but taking earlier free-text values from the
            // asignto column.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT asignto FROM vew_task WHERE asignto IS NOT NULL  AND asignto != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // Hands the collected names to the assigned-to field and its own popup.
            sql.setAutoList(txtAssignedto, list, assignToAutoAuto);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
