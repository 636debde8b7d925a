/*
 * Builds a small form panel for adding or editing a revenue category, with a header, a name field,
 * a description field and a save button. Before saving or closing, the caller sets IsEdit and id
 * to choose between insert and update, and sets root and pane so the panel can close. Saving first
 * requires a non-empty name, then checks tbl_revenue_category for the same name (leaving out the
 * edited row), and only then inserts or updates. After a successful write it shows an alert,
 * clears the fields and fires the model's refresh button.
 */
package com.briverio.esalesanalyst.module.revenue.category;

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

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class RevenueCategoryInsert {

    public StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXTextField txtCategory;
    public JFXTextField txtDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public StackPane root;
    public Pane pane;
    public boolean IsEdit;
    public int id;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public RevenueCategoryInsert(Model model) {

        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        // The field is assigned before initUI fills it, so getView returns the same StackPane that
        // receives every child node.
        initUI(view = new StackPane());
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
        btnClose.setVisible(false);
        txtCategory = new JFXTextField();
        txtDescription = new JFXTextField();
        hbxFooter = new HBox();

        lblHeader = new Label(hTrans.trans("mc_add_revenue_category_cm"));
        txtCategory.setPromptText(hTrans.trans("a_name"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));


        // Putting the literal first means a null language name falls through to label_hader
        // instead of throwing.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        // styleFields adds more classes, so lblHeader ends up with a language-specific class plus
        // label_Header.
        styleFields();

        /*Add style class*/
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        /*Add node to their perants*/
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);

        content.getChildren().addAll(
                hbxHeader,
                txtCategory,
                txtDescription,
                hbxFooter);

        hbxHeader.getChildren().addAll(
                lblHeader,
                hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnSave);
        // Handlers are wired only after every node exists, because load refers to btnSave and
        // btnClose.
        load();

    }

    public StackPane getView() {
        return view;
    }

    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    private void load() {
        btnSave.setOnAction(event -> {
            save();
        });
        btnClose.setOnAction(event -> {
            // pane and root are used without a null check, so the caller must set both before the
            // close action can run.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Passing nulls drops the shortcuts that load registered for this panel once it is
            // gone.
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        /*Button Short key*/
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);

    }

    private void save() {
        // The empty check runs first, so the duplicate query never runs for an empty name.
        if (!isNotFieldsEmpty()) {
            return;
        }
       if (!isCaregoryExist()) {
            return;
        }
        if (!IsEdit) {
            SQL sql = new SQL(model);
            try {
                PreparedStatement ps = dbCon.prepareStatement(
                        "INSERT INTO tbl_revenue_category(" +
                                "category_name, " +
                                "description) " +
                                "VALUES (?,?)");
                ps.setString(1, txtCategory.getText());
                ps.setString(2, txtDescription.getText());
                ps.executeUpdate();
                // Closes the connection that produced the statement, since no try-with-resources
                // covers it here.
                ps.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                // After an insert the panel stays open with cleared fields and focus on the name,
                // ready for the next entry.
                txtCategory.clear();
                txtDescription.clear();

                txtCategory.requestFocus();
                model.getBtnRefresh().fire();
            } catch (SQLException ex) {
                // A database error is only logged: no alert appears and the fields keep their
                // text.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                PreparedStatement ps = dbCon.prepareStatement(
                        "UPDATE tbl_revenue_category " +
                                "SET category_name=?," +
                                "description=? " +
                                "WHERE id='" + id + "'");
                ps.setString(1, txtCategory.getText());
                ps.setString(2, txtDescription.getText());

                ps.executeUpdate();
                ps.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                // An update closes the panel through the close button's handler, then clears the
                // fields in case the panel is reused.
                btnClose.fire();
                txtCategory.clear();
                txtDescription.clear();

                txtCategory.requestFocus();
                // Firing the shared refresh button lets whatever list it belongs to reload and
                // show the edited row.
                model.getBtnRefresh().fire();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Only the name is required; an empty description is saved as an empty string. Whitespace
     * counts as text, so a name of only spaces passes. The message numbers each missing field and
     * strips asterisks, so a prompt of "Name *" yields "1. Name \n".
     */
    private boolean isNotFieldsEmpty() {
        if (txtCategory.getText().isEmpty()) {
            String message = "";
            int num = 0;

            if (txtCategory.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtCategory.getPromptText() + "\n";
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
     * Returns true when no other row uses this category_name. If one exists, it shows an error and
     * returns false. A query failure is logged and leaves the result true, so the save goes ahead.
     */
    private boolean isCaregoryExist()
    {
        boolean isStatus=true;
        SQL sql= new SQL(model);

        if(!IsEdit){
            try {
                // try-with-resources closes the connection once the existence check is done.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    PreparedStatement ps = con.prepareStatement(
                            "SELECT null FROM tbl_revenue_category Where category_name = ?");
                    ps.setString(1, txtCategory.getText());
                    ResultSet rs = ps.executeQuery();
                    // Any row at all means the name is taken; selecting null only tests whether a
                    // row exists.
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("revenue_category_alresdy_exist"));
                        isStatus = false;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        else
        {
            try {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    PreparedStatement ps = con.prepareStatement(
                            "SELECT null FROM tbl_revenue_category Where category_name = ? AND id!= '" + id + "'");
                    ps.setString(1, txtCategory.getText());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("revenue_category_alresdy_exist"));
                        isStatus = false;
                    } else {
                        isStatus = true;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        return isStatus;
    }

}
