/*
 * Builds a popup form with a name field and a description field, and saves its contents as a row
 * of tbl_uom. The constructor builds the controls and then calls load, which wires Save, Close and
 * the keyboard shortcuts. Save runs three steps in order: the empty-name check, the duplicate-name
 * check, then an INSERT, or an UPDATE of row id when IsEdit is true. The caller sets the public
 * fields before use: root and pane for closing, and IsEdit, id and formStatus for saving. After a
 * save, the shared model's refresh button is fired so other views can reload.
 */
package com.briverio.esalesanalyst.module.product.units.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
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

public class UnitsInsert {

    public final StackPane view;
    public Label lblTitle;
    public JFXButton btnClose;
    public JFXTextField txtUOM;
    public JFXTextField txtDescription;
    private JFXButton btnSave;
    /**
     * Supplied by the caller; the close handler removes view from root and hides pane, so both
     * must be set before Close is pressed.
     */
    public StackPane root;
    public Pane pane;
    /**
     * When true, Save updates the row whose key is id rather than inserting, and the duplicate
     * check ignores that row.
     */
    public boolean IsEdit;
    public int id;
    /**
     * When true, a successful insert does not fire the model's refresh button; an update always
     * fires it.
     */
    public boolean formStatus;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public UnitsInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        // The final view field is assigned inline and passed in, so initUI builds into the same
        // pane that getView returns.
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
        {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            {
                lblTitle = new Label(hTrans.trans("mc_add_unit_cm"));
                lblTitle.getStyleClass().add("lblHeader");
                HBox hbxRight = new HBox();
                hbxRight.getStyleClass().add("hbxRight");
                HBox.setHgrow(hbxRight, Priority.ALWAYS);
                {
                    btnClose = new JFXButton();
                    btnClose.setMinSize(35, 35);
                    btnClose.getStyleClass().add("btnCancel");
                    HBox hbxImage = new HBox();
                    hbxImage.getStyleClass().add("ImgClose");
                    btnClose.setGraphic(hbxImage);
                    hbxRight.getChildren().add(btnClose);
                }
                hbxHeader.getChildren().addAll(lblTitle, hbxRight);
            }
            txtUOM = new JFXTextField();
            txtUOM.setPromptText(hTrans.trans("a_name"));
            txtDescription = new JFXTextField();
            txtDescription.setPromptText(hTrans.trans("description"));
            HBox hbxFooter = new HBox();
            hbxFooter.getStyleClass().add("hbxRight");
            {
                btnSave = new JFXButton(hTrans.trans("save"));
                hbxFooter.getChildren().add(btnSave);
            }
            content.getChildren().addAll(hbxHeader, txtUOM, txtDescription, hbxFooter);
        }
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Must run after the buttons exist, because load attaches handlers and shortcuts to
        // btnSave and btnClose.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Only the name field is required; the description may stay empty. The message is a numbered
     * list built from prompt texts, e.g. an empty name gives "1. " plus the translated a_name
     * prompt, with any asterisks stripped before the alert is shown.
     */
    private boolean isNotFieldsEmpty() {
        boolean isStatus = true;
        if (txtUOM.getText().isEmpty()) {
            isStatus = false;
            String message = "";
            int num = 0;
            if (txtUOM.getText().isEmpty()) {
                num++;
                message += num + ". " + txtUOM.getPromptText();
            }
            if (message.isEmpty()) {
                isStatus = true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return isStatus;
    }

    /**
     * Each step runs only if the one before it passes, so an empty or duplicate name never reaches
     * the database. SQL errors are only logged, and no alert is shown for them.
     */
    public void btnSaveOnAction() {
        if (isNotFieldsEmpty()) {
            if (isUnitExist()) {
                if (!IsEdit) {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_uom(category_name, description) VALUES (?,?)");
                        ps.setString(1, txtUOM.getText());
                        ps.setString(2, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // On insert the form stays open, is cleared and takes focus again, so the
                        // next unit can be typed at once.
                        txtUOM.clear();
                        txtDescription.clear();
                        txtUOM.requestFocus();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (!formStatus) {
                            model.getBtnRefresh().fire();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        // Name and description are bound as parameters, while the row key is
                        // written into the statement as a quoted literal.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_uom SET category_name=?,description=? WHERE id='" + id + "'");
                        ps.setString(1, txtUOM.getText());
                        ps.setString(2, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // Close is fired first, which hides the form and removes it from root. The
                        // fields are then cleared and the refresh runs last.
                        btnClose.fire();
                        txtUOM.clear();
                        txtDescription.clear();
                        txtUOM.requestFocus();
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    public void load() {
        // The focus request is deferred to the FX event queue so that it runs after the form has
        // been placed in a scene.
        Platform.runLater(() -> {
            txtUOM.requestFocus();
        });

        btnSave.setOnAction((var event) -> {
            btnSaveOnAction();
        });

        btnClose.setOnAction((var event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Closing resets the shortcut bindings to nothing, undoing the binding made below
            // while the form is open.
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    /**
     * Returns true when the name is free to use, despite the method name. Only the presence of a
     * matching row matters, so the query selects null. In edit mode the row being edited is
     * excluded, e.g. saving row 5 with its own name still returns true. If the query fails, the
     * error is logged and the method returns true.
     */
    private boolean isUnitExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);
        if (!IsEdit) {
            try (Connection con = dbCon.getConnection()) {
                String query1 = "Select null From tbl_uom WHERE category_name =" + sql.getPString(txtUOM);
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_unit_exit"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {
                String query1 = "Select null From tbl_uom WHERE category_name =" + sql.getPString(txtUOM)
                        + "AND id !='" + id + "'";
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("is_unit_exit"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }
}
