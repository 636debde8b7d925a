/*
 * Builds a JavaFX form with name and description fields for sub categories and writes it to
 * tbl_sub_category. The constructor creates the view, translation, alert and connection helpers
 * from the shared Model, then initUI builds the node tree, styles it and calls load to wire the
 * buttons. Saving first requires a non-empty name, then inserts a new row or updates row ID
 * depending on IsEdit. After a successful write it fires the model's refresh button. The caller is
 * expected to set root, IsEdit and ID and to place getView() into root.
 */
package com.briverio.esalesanalyst.module.category.sub;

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

public class SubCategoryInsert {

    /**
     * Outer container returned by getView; it stacks vbxMain under the translucent pane overlay.
     */
    private final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXTextField txtProductCategory;
    public JFXTextField txtDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;
    /**
     * Parent the form was added to; it is never assigned in this class, so the caller must set it
     * before the close button or an edit save is used, since both remove view from it.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Set by the caller together with ID: false makes save insert a new row, true makes it update
     * the row whose id equals ID.
     */
    public boolean IsEdit;
    public int ID;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public SubCategoryInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new Connection(this.model);
        this.view = new StackPane();
        // initUI has to run after the helpers above exist, because it reads translations from
        // hTrans and the language from model.
        initUI(view);
    }

    private void initUI(StackPane view) {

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
        // hbxRight holds btnClose, so the close button starts out hidden along with it.
        hbxRight.setVisible(false);

        btnClose = new JFXButton();

        hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        txtProductCategory = new JFXTextField();

        txtDescription = new JFXTextField();

        hbxFooter = new HBox();
        pane = new Pane();
        // Black overlay at 30% opacity; because it is added to the StackPane after vbxMain it lies
        // on top of the form whenever it is visible.
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        lblTitle = new Label(hTrans.trans("mc_add_sub_category_cm"));
        txtProductCategory.setPromptText(hTrans.trans("a_name"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));

        // Urdu gets its own header style class; styleFields then adds label_Header as well, so the
        // title always carries two classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblTitle.getStyleClass().add("label_urdhader");
        } else {
            lblTitle.getStyleClass().add("label_hader");
        }

        styleFields();
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        view.getChildren().addAll(vbxMain,pane);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader,
                txtProductCategory,
                txtDescription,
                hbxFooter);
        hbxHeader.getChildren().addAll(lblTitle, hbxRight);
        hbxRight.getChildren().add(btnClose);
        btnClose.setGraphic(hbxImage);
        hbxFooter.getChildren().add(btnSave);

        
        // Handlers are wired only now, after every node they touch has been created.
        load();
    }

    public StackPane getView() {
        return view;
    }
    
    /**
     * Each call appends the classes again, because style class lists accept duplicates.
     */
    public void styleFields() {
        lblTitle.getStyleClass().add("label_Header");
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
        // Closing hides the overlay, detaches the form from root and clears the shortcut bindings
        // by passing nulls to every slot.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Registers btnSave in the first shortcut slot and btnClose in the last one.
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    private void save() {
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Insert mode only: any row with exactly the same name counts as a duplicate,
                    // so an error is shown and nothing is inserted; the update path does no such
                    // check.
                    PreparedStatement psExists = con.prepareStatement("SELECT null From  tbl_sub_category WHERE name = ?");
                    psExists.setString(1, txtProductCategory.getText());
                    ResultSet rs = psExists.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("product_category_already_exist"));
                    } else {
                        try {
                            // The insert runs through its own statement from dbCon, and its
                            // connection is closed through ps.getConnection().close().
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_sub_category(name, description) VALUES (?,?)");
                            ps.setString(1, txtProductCategory.getText());
                            ps.setString(2, txtDescription.getText());

                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            // After an insert the form stays open, cleared and focused for the
                            // next entry, while the refresh fire lets the listing reload.
                            txtProductCategory.clear();
                            txtDescription.clear();
                            txtProductCategory.requestFocus();
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // The concatenated text reads "UPDATE tbl_sub_category\tSET name=?,
                    // description=?\tWHERE id=?"; the tabs keep the clauses apart.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_sub_category"
                            + "\tSET name=?, description=?"
                            + "\tWHERE id=?");
                    ps.setString(1, txtProductCategory.getText());
                    ps.setString(2, txtDescription.getText());
                    ps.setInt(3, ID);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    // Unlike an insert, a successful update closes the form by hiding the overlay
                    // and removing view from root.
                    pane.setVisible(false);
                    root.getChildren().removeAll(view);
                    txtProductCategory.clear();
                    txtDescription.clear();
                    txtProductCategory.requestFocus();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }

        }
    }

    /**
     * Only the name is required and description may stay empty. The message numbers each missing
     * field; for example, an empty name with the prompt "Name *" yields "1. Name \n" once the
     * asterisks are stripped.
     */
    private boolean isNotFieldsEmpty() {
        if (txtProductCategory.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (txtProductCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + txtProductCategory.getPromptText() + "\n";
            }

            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks that mark required fields in prompt texts are removed before the
                // message is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }
}
