/*
 * Builds a popup form for adding or editing an expense category and writes it to
 * tbl_expense_category. The constructor builds the layout and then wires the buttons. The save
 * button runs three steps in order: an empty-name check, a duplicate-name query, and then an
 * INSERT or UPDATE chosen by IsEdit. Callers set the public root, pane, IsEdit, id, formStatus and
 * txtCategory fields before the user acts. Close removes the view from root and hides pane, and
 * formStatus decides whether a saved name is copied into txtCategory or the model's refresh button
 * is fired.
 */
package com.briverio.esalesanalyst.module.expense.category.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ExpenseCategoryInsert {

    // Layout Start
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXTextField txtExpenseCategory;
    public JFXTextField txtDescription;
    private JFXButton btnSave;
    // Layout End
    public StackPane root;
    public Pane pane;
    /**
     * Chooses both the duplicate query and the statement run in save; when true, id must already
     * hold the row being edited.
     */
    public boolean IsEdit; // Insert = False, Edit=True
    public int id;
    /**
     * When true, an insert copies the new name into txtCategory and skips firing the model's
     * refresh button; when false, it fires refresh and leaves txtCategory alone.
     */
    public boolean formStatus;
    private final Model model;

    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Assigned by the caller and only touched on insert when formStatus is true, so it may stay
     * null otherwise.
     */
    public JFXTextField txtCategory;

    public ExpenseCategoryInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        // The view is created and assigned before initUI, so the close handler wired in load
        // removes this same StackPane from root.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-350");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        // The header always starts with the add title, even in edit mode; lblHeader is public, so
        // its text can be changed after construction.
        lblHeader = new Label(hTrans.trans("mc_add_expense_category_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        txtExpenseCategory = new JFXTextField();
        txtExpenseCategory.setPromptText(hTrans.trans("a_name"));

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));
        hbxFooter.getChildren().add(btnSave);

        content.getChildren().addAll(hbxHeader, txtExpenseCategory, txtDescription, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        // load runs last because it sets handlers on btnSave and btnClose, which only exist once
        // the lines above have run.
        load();
    }

    public StackPane getView() {
        return this.view;
    }

    private void load() {

        // Request Focus Start
        Platform.runLater(() -> txtExpenseCategory.requestFocus());
        // Request Focus End

        // Actions Start
        btnSave.setOnAction(event -> save());
        // Needs root and pane already set by the caller; if either is still null, closing throws a
        // NullPointerException.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Calls the shortcut helper again with all nulls in place of the save and close
            // buttons passed at the end of load.
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Actions End
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    /**
     * Each check shows its own alert and returns false on failure, which ends the method with
     * nothing written; an SQLException is only logged and leaves the typed values in place.
     */
    private void save() {
        if (isNotFieldsEmpty()) {
            if (isCategoryExist()) {
                if (!IsEdit) {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense_category(category_name, description) VALUES (?,?)");
                        ps.setString(1, txtExpenseCategory.getText());
                        ps.setString(2, txtDescription.getText());
                        ps.executeUpdate();
                        // The connection is reached through the statement because
                        // dbCon.prepareStatement hands back only the statement and nothing else
                        // holds the connection.
                        ps.getConnection().close();
                        if (formStatus) {
                            txtCategory.setText(txtExpenseCategory.getText());
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        // Clearing and refocusing keeps the form open, so several categories can
                        // be entered in a row.
                        txtExpenseCategory.clear();
                        txtDescription.clear();
                        txtExpenseCategory.requestFocus();
                        if (!formStatus) {
                            // Only fired in standalone use; in the formStatus case the new name
                            // goes to txtCategory instead.
                            model.getBtnRefresh().fire();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense_category SET category_name=?,description=? WHERE id='" + id + "'");
                        ps.setString(1, txtExpenseCategory.getText());
                        ps.setString(2, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // An edit closes the form straight after the update, then resets the
                        // fields and fires refresh regardless of formStatus.
                        btnClose.fire();
                        txtExpenseCategory.clear();
                        txtDescription.clear();
                        txtExpenseCategory.requestFocus();
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Returns false only for an empty name; the description is optional. The alert lists each
     * empty field as a numbered line built from its prompt with asterisks stripped, so a prompt of
     * Name* becomes "1. Name" followed by a newline.
     */
    private boolean isNotFieldsEmpty() {
        if (txtExpenseCategory.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (txtExpenseCategory.getText().isEmpty()) {
                message += ++num + ". " + txtExpenseCategory.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the name is free to use and false, after showing an alert, when a matching
     * row exists, so true means save may go on. A SQLException is logged and true is still
     * returned.
     */
    private boolean isCategoryExist() {
        boolean isStatus = true;
        if (!IsEdit) {
            try ( Connection con = dbCon.getConnection();  PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_expense_category Where category_name = ?")) {
                ps.setString(1, txtExpenseCategory.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("expense_category_already_exist"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Edit mode leaves out the row's own id. Editing id 5 named Fuel and keeping the name
            // Fuel finds no other row and passes, while renaming it to a name held by id 7 fails.
            try ( Connection con = dbCon.getConnection();  PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_expense_category Where category_name = ? AND id != ?")) {
                ps.setString(1, txtExpenseCategory.getText());
                ps.setInt(2, id);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("expense_category_already_exist"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }
}
