/*
 * Builds a dialog for adding or editing a unit of measure: a name field, a description field, save
 * and close buttons and a dimming overlay, all stacked in one StackPane. The constructor builds
 * the nodes, and load attaches the handlers. The caller sets root, and for an edit also sets
 * IsEdit and id, before the dialog is used. Saving checks that the name is filled and that no
 * other tbl_uom row has that name, then inserts or updates and fires the model's refresh button.
 */
package com.briverio.esalesanalyst.module.units;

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

public class UnitsInsert {

    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxhader;
    public Label lblTitle;
    private HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXTextField txtUOM,txtdescription;
    private HBox hbxFutter;
    private JFXButton btnSave;

    /**
     * Parent that holds this dialog; the close handler removes view from it, so it must be set
     * before the close button fires.
     */
    public StackPane root;
    public Pane pane;

    /**
     * Chooses update over insert, both when saving and in the duplicate check; when it is true, id
     * must name the row being edited.
     */
    public boolean IsEdit;
    public int id;// uom_id for edit UOM
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public UnitsInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // view is assigned inside the argument so the final field is set before initUI adds
        // children to it and load captures it in the close handler.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        // dimming overlay, hidden by default
        pane = new Pane();
        // Added after vbxMain in the StackPane, so when it is made visible it lies over the form
        // and dims it; the close handler hides it again.
        pane.setStyle("-fx-background-color: BLACK; " +
                "-fx-opacity: 0.30");
        pane.setVisible(false);

        vbxMain = new VBox(20);
        content = new VBox(10);
        hbxhader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage=new HBox();
        txtUOM = new JFXTextField();
        txtdescription = new JFXTextField();
        hbxFutter = new HBox();
        lblTitle = new Label(hTrans.trans("mc_add_unit_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));

        txtUOM.setPromptText(hTrans.trans("a_name"));
        txtdescription.setPromptText(hTrans.trans("description"));
        // Urdu gets its own title style class; styleFields below also adds label_Header in both
        // cases.
        if ("Urdu".equals(model.getLanguageName())) {
            lblTitle.getStyleClass().add("label_urdhader");
        } else {
            lblTitle.getStyleClass().add("label_hader");
        }
        styleFields();

        // setting properties
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content.setPadding(new Insets(10));
        content.setPrefWidth(350);
        content.setMaxWidth(350);

        // Lets hbxRight take the spare header width, so the close button sits apart from the
        // title.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        txtdescription.setMaxWidth(Double.POSITIVE_INFINITY);
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        // The close button shows only hbxImage, whose ImgClose style class supplies its look.
        btnClose.setGraphic(hbxImage);
        // adding components
        hbxRight.getChildren().add(btnClose);
        hbxhader.getChildren().addAll(lblTitle, hbxRight);

        hbxFutter.getChildren().add(btnSave);
        content.getChildren().addAll(hbxhader, txtUOM,txtdescription,hbxFutter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain, pane);
        // load must run after the buttons exist, because it attaches their handlers and shortcuts.
        load();
    }

    public StackPane getView() {
        return view;
    }

    public void styleFields() {
        lblTitle.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxhader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFutter.getStyleClass().add("hbx_Futter");
    }


    /**
     * Returns false, after an error alert, only when the name field is empty; the description may
     * be blank. The alert numbers each empty field's prompt and strips asterisks, so a prompt
     * "Name *" gives "1. Name ".
     */
    private boolean isNotFieldsEmpty() {
        if (txtUOM.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (txtUOM.getText().isEmpty()) {
                num++;
                message += num + ". " + txtUOM.getPromptText();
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
     * Runs on a save click or its shortcut. An insert keeps the dialog open and clears the fields
     * for the next unit, while an update closes the dialog through btnClose before clearing. Both
     * fire the model's refresh button afterward, and an SQLException is only logged, with no alert
     * shown.
     */
    public void btnSaveOnAction() {
        if (isNotFieldsEmpty()) {
            if (isUnitExist()) {
                if (!IsEdit) {
                    try {
                        new SQL(model);

                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_uom"
                                + "(category_name, description) VALUES (?,?)");
                        ps.setString(1,txtUOM.getText());
                        ps.setString(2,txtdescription.getText());
                        ps.executeUpdate();
                        // Closes the connection behind the statement that dbCon prepared.
                        ps.getConnection().close();
                        txtUOM.clear();
                        txtdescription.clear();
                        txtUOM.requestFocus();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        model.getBtnRefresh().fire();

                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_uom SET " +
                                "category_name = ?,description = ? WHERE id = '" + id + "'");
                        ps.setString(1,txtUOM.getText());
                        ps.setString(2,txtdescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // Firing close runs the handler set in load, which hides the overlay and
                        // removes the dialog from root.
                        btnClose.fire();
                        txtUOM.clear();
                        txtdescription.clear();
                        txtUOM.requestFocus();
                        model.getBtnRefresh().fire();

                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        }
    }

    public void load() {
        btnSave.setOnAction(event -> btnSaveOnAction());

        // Hides the overlay, detaches the dialog from root and resets the shortcuts by passing
        // nulls.
        btnClose.setOnAction(event ->{
                    pane.setVisible(false);
                root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
                }
        );
        // Handling button Shortcuts
        {
            // Binds the keyboard shortcuts to save and close while this dialog is open.
            hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
        }
    }

    /**
     * Returns true when no conflicting name is found, and false after an error alert when one is.
     * A new unit conflicts with any row of the same name. In edit mode the row with this id is
     * excluded, so saving an unchanged name passes.
     */
    private boolean isUnitExist() {
        boolean isStatus = true;

        SQL sql = new SQL(model);
        if (!IsEdit) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Selects null because only whether a row exists matters.
                String query1 = "Select null From tbl_uom WHERE category_name = ?";
                PreparedStatement ps1 = con.prepareStatement(query1);
                ps1.setString(1, txtUOM.getText());
                ResultSet rs1 = ps1.executeQuery();
                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_unit_exit"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                String query1 = "Select null From tbl_uom WHERE category_name = ? AND id !='"+id+"'";
                PreparedStatement ps1 = con.prepareStatement(query1);
                ps1.setString(1, txtUOM.getText());
                ResultSet rs1 = ps1.executeQuery();
                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("is_unit_exit"));
                    isStatus = false;
                } else {
                    isStatus = true;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }

}
