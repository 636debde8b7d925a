/*
 * Builds a popup form for adding or editing a revenue category and writes it to
 * tbl_revenue_category. The constructor builds the nodes, and the last step of initUI calls
 * load(), which wires the save and close actions and the keyboard shortcuts. The caller must set
 * the public root and pane fields before the form can close, because the close handler hides pane
 * and removes view from root. IsEdit and id choose between inserting a new row and updating an
 * existing one. save() writes only when the name is filled in and no other row has the same name.
 */
package com.briverio.esalesanalyst.module.revenue.category.insert;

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

public class RevenueCategoryInsert {

    public StackPane view;

    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;

    public JFXTextField txtCategory, txtDescription;
    private JFXButton btnSave;

    /**
     * Set by whoever opens the form: the close handler hides pane and removes view from root, so
     * both must be non-null before close is clicked or fired.
     */
    public StackPane root;
    public Pane pane;
    /**
     * When true, save() updates the row whose key is id and the duplicate check skips that row;
     * when false, save() inserts a new row.
     */
    public boolean IsEdit;
    public int id;
    /**
     * Read only on the insert path: when true, the model's refresh button is not fired after a
     * successful insert.
     */
    public boolean formStatus;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public RevenueCategoryInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        // view is assigned before initUI runs, so getView() returns the same pane that initUI
        // fills.
        this.initUI(view = new StackPane());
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

        lblHeader = new Label(hTrans.trans("mc_add_revenue_category_cm"));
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

        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("a_name"));

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        this.btnSave = new JFXButton(hTrans.trans("save"));
        hbxFooter.getChildren().add(btnSave);

        content.getChildren().addAll(
                hbxHeader,
                txtCategory,
                txtDescription,
                hbxFooter);

        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Must run after btnSave and btnClose are created, because load attaches handlers and
        // shortcuts to both.
        this.load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Deferred with runLater so focus is requested on a later pulse, giving the caller time to
        // add view to a scene first.
        Platform.runLater(() -> txtCategory.requestFocus());
        this.btnSave.setOnAction(e -> save());
        this.btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Passing all nulls clears the shortcuts that load gave to save and close, so they
            // stop acting once the form is removed.
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        this.hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    private void save() {
        // Evaluation stops early, so an empty name shows one error alert and runs no
        // duplicate-name query.
        if (isNotFieldsEmpty() && isCategoryExist()) {
            if (!IsEdit) {
                try {

                    PreparedStatement ps;
                    ps = this.dbCon.prepareStatement("INSERT INTO tbl_revenue_category(category_name, description) VALUES (?,?)");
                    ps.setString(1, txtCategory.getText());
                    ps.setString(2, txtDescription.getText());
                    ps.executeUpdate();
                    // The statement's connection is closed here because this method keeps no other
                    // reference to it.
                    ps.getConnection().close();
                    this.alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                    // The form stays open after an insert, and the fields are cleared and
                    // refocused so the next category can be typed straight away.
                    txtCategory.clear();
                    txtDescription.clear();
                    txtCategory.requestFocus();

                    if (!formStatus) {
                        this.model.getBtnRefresh().fire();
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                try {
                    PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_revenue_category SET category_name=?,description=? WHERE id='" + id + "'");
                    ps.setString(1, txtCategory.getText());
                    ps.setString(2, txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    this.alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    // Firing close runs the close handler, which hides pane, removes view and
                    // clears shortcuts, so an edit always ends with the form closed and then a
                    // refresh.
                    this.btnClose.fire();
                    txtCategory.clear();
                    txtDescription.clear();
                    txtCategory.requestFocus();
                    this.model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Returns false only when the category name is empty, after showing an error alert that lists
     * the missing field as a numbered line built from its prompt text with asterisks removed. For
     * example, a prompt of "Name*" gives "1. Name" and a newline. An empty description is
     * accepted.
     */
    private boolean isNotFieldsEmpty() {
        if (txtCategory.getText().isEmpty()) {
            String message = "";
            int num = 0;

            if (txtCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + txtCategory.getPromptText() + "\n";
            }

            if (message.isEmpty()) {
                return true;
            } else {
                // display error alert
                this.alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when no clashing name is found. It returns false after showing an error alert.
     * If the query throws SQLException, the error is logged and true is returned, so save() goes
     * on to write.
     */
    private boolean isCategoryExist() {
        boolean isStatus = true;
        if (!IsEdit) {

            try (Connection con = this.dbCon.getConnection()) {

                // Only the existence of a row matters, so no column is selected, and any row with
                // exactly this name blocks the insert.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_revenue_category Where category_name = ?");
                ps.setString(1, txtCategory.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    this.alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("revenue_category_already_exist"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = this.dbCon.getConnection()) {

                // Leaves out the row being edited, so saving a category under its own unchanged
                // name is not treated as a clash.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_revenue_category Where category_name = ? AND id!= '" + id + "'");
                ps.setString(1, txtCategory.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    this.alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("revenue_category_already_exist"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }

}
