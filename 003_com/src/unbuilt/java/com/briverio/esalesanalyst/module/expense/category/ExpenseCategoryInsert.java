/*
 * Runs an add/edit form for expense categories stored in tbl_expense_category. The owning screen
 * creates it, sets root, pane and, for editing, IsEdit with id, then shows view. Pressing save
 * runs three gates in order: the name must be non-empty, the name must not belong to another
 * category, then an INSERT or an UPDATE runs depending on IsEdit. After either write a success
 * alert is shown and the model's refresh button is fired so other views can reload. An insert
 * leaves the form open and cleared for the next entry, while an update closes the form.
 */
package com.briverio.esalesanalyst.module.expense.category;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ExpenseCategoryInsert {

    public StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;

    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXTextField txtExpenseCategory, txtDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;

    /**
     * Null until the caller assigns them; the close handler dereferences both, so firing close
     * before they are set throws a NullPointerException.
     */
    public StackPane root;
    public Pane pane;
    /**
     * IsEdit picks UPDATE over INSERT in save, and id is both the row updated and the row left out
     * of the duplicate-name check.
     */
    public boolean IsEdit;
    public int id;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public ExpenseCategoryInsert(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(10);
        content.setPadding(new Insets(10));
        content.setPrefWidth(350);
        content.setMaxWidth(350);

        hbxHeader = new HBox();

        hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        // The close button is hidden but still works: save fires it after an update, and it is
        // passed to buttonShortcut.
        btnClose.setVisible(false);

        txtExpenseCategory = new JFXTextField();
        txtDescription = new JFXTextField();

        hbxFooter = new HBox();

        lblHeader = new Label(hTrans.trans("mc_add_expense_category_cm"));

        txtExpenseCategory.setPromptText(hTrans.trans("a_name"));
        txtDescription.setPromptText(hTrans.trans("description"));

        btnSave = new JFXButton(hTrans.trans("save"));

        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        styleFields();
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, txtExpenseCategory, txtDescription,
                hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnSave);
        load();
    }

    public StackPane getView() {
        return this.view;
    }

    private void styleFields() {
        //Label
        lblHeader.getStyleClass().add("label_Header");
        //VBox
        content.getStyleClass().add("Contentradius");
        //HBox
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        //Button
        btnClose.getStyleClass().add("btnCancel");
        //Image
        hbxImage.getStyleClass().add("ImgClose");
        //HBox
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    private void load() {
        btnSave.setOnAction((ActionEvent event) -> {
            save();
        });

        // pane is hidden before view is removed from root, and buttonShortcut with all nulls pairs
        // with the call at the end of load.
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    /**
     * The gates nest, so a failed check stops the save without writing anything; each failing
     * check has already shown its own alert.
     */
    private void save() {
        if (isNotFieldsEmpty()) {
            // Despite its name, this returns true when no clashing category was found, which is
            // what lets the save go ahead.
            if (isCaregoryExist()) {
                if (!IsEdit) {
                    SQL sql = new SQL(model);

                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense_category"
                                + "(category_name, description) "
                                + "VALUES (?,?)");

                        ps.setString(1, txtExpenseCategory.getText());
                        ps.setString(2, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();

                        // In insert mode the dialog stays open: the fields are cleared and focus
                        // goes back to the name for the next category.
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                        txtExpenseCategory.clear();
                        txtDescription.clear();
                        txtExpenseCategory.requestFocus();
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                } else {
                    try {
                        SQL sql = new SQL(model);
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense_category SET "
                                + "category_name=?,description=? WHERE id='" + id + "'");

                        ps.setString(1, txtExpenseCategory.getText());
                        ps.setString(2, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();

                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

                        // Update mode closes the dialog first via the hidden close button, then
                        // clears the fields so a reused instance starts empty.
                        btnClose.fire();
                        txtExpenseCategory.clear();
                        txtDescription.clear();
                        txtExpenseCategory.requestFocus();
                        // Fired after both inserts and updates, so the model must hold a refresh
                        // button or getBtnRefresh().fire() throws.
                        model.getBtnRefresh().fire();

                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Only the category name is required; an empty description is allowed and is saved as an empty
     * string.
     */
    private boolean isNotFieldsEmpty() {
        if (txtExpenseCategory.getText().isEmpty()) {
            String a_error_empty = "";
            int i = 0;

            if (txtExpenseCategory.getText().isEmpty()) {
                // Builds a numbered line per empty field, e.g. "1. " plus the name prompt plus a
                // newline; only one field is checked, so the list holds at most one line.
                a_error_empty += ++i + ". " + txtExpenseCategory.getPromptText() + "\n";
            }

            if (a_error_empty.isEmpty()) {
                return true;
            } else {
                // Asterisks are stripped from the message, so a prompt marked required with "*"
                // shows without the mark in the alert.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), a_error_empty.replaceAll("\\*", ""));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns false and shows an alert when the typed name is already used; the mode sets which
     * alert title is shown and whether the current row is excluded.
     */
    private boolean isCaregoryExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);
        if (!IsEdit) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement ps = con.prepareStatement(
                        "SELECT null FROM tbl_expense_category Where category_name = ?");
                ps.setString(1, txtExpenseCategory.getText());
                ResultSet rst = ps.executeQuery();
                if (rst.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                            hTrans.trans("expense_category_alresdy_exist"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // In edit mode the row being edited is excluded, so saving category id 5 under its
                // own unchanged name finds no row and passes, while a name held by any other id is
                // rejected.
                PreparedStatement ps = con.prepareStatement(
                        "SELECT null FROM tbl_expense_category Where category_name = ? "
                        + "AND id!= '" + id + "'");
                ps.setString(1, txtExpenseCategory.getText());
                ResultSet rst = ps.executeQuery();
                if (rst.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"),
                            hTrans.trans("expense_category_alresdy_exist"));
                    isStatus = false;
                } else {
                    isStatus = true;
                }
            } catch (SQLException ex) {
                // On an SQLException isStatus stays true, so a failed lookup lets the save
                // proceed.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        return isStatus;
    }
}
