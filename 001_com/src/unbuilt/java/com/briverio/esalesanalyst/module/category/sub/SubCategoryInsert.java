/*
 * Builds a fixed-width form for adding or editing one sub-category and writes it to the name and
 * description columns of tbl_sub_category. The constructor builds the node tree in initUI, which
 * calls load to wire the save and close buttons. On save, the name field is validated first. When
 * IsEdit is false a duplicate-name lookup runs before the insert; when it is true the row with id
 * ID is updated. The caller supplies root and sets IsEdit and ID. Each successful write fires the
 * model's refresh button.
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

import javafx.event.ActionEvent;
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
     * Outer node returned by getView, holding vbxMain with the overlay pane stacked above.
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
     * Parent the caller places view into; it must be set before closing or an edit save, since
     * both remove view from its children.
     */
    public StackPane root;
    /**
     * Black overlay at 30% opacity, hidden at start and hidden again on close or after an update.
     */
    public Pane pane;
    /**
     * Chooses update of row ID over insert in save; the caller sets both before saving.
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
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        this.content = new VBox(10);
        this.content.setPadding(new Insets(10));
        this.content.setPrefWidth(350);
        this.content.setMaxWidth(350);
        this.hbxHeader = new HBox();
        this.hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // Hidden at start, so the close button inside is not shown until a caller makes hbxRight
        // visible.
        this.hbxRight.setVisible(false);
        this.btnClose = new JFXButton();

        this.hbxImage = new HBox();
        this.hbxImage.setPrefWidth(35);
        this.hbxImage.setPrefHeight(35);
        this.txtProductCategory = new JFXTextField();
        this.txtDescription = new JFXTextField();
        this.hbxFooter = new HBox();
        this.pane = new Pane();
        this.pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        this.pane.setVisible(false);
        this.lblTitle = new Label(hTrans.trans("mc_add_sub_category_cm"));
        this.txtProductCategory.setPromptText(hTrans.trans("a_name"));
        this.txtDescription.setPromptText(hTrans.trans("description"));
        this.btnSave = new JFXButton(hTrans.trans("save"));
        // Urdu titles take the label_urdhader class; any other language name takes label_hader.
        if ("Urdu".equals(model.getLanguageName())) {
            this.lblTitle.getStyleClass().add("label_urdhader");
        } else {
            this.lblTitle.getStyleClass().add("label_hader");
        }
        styleFields();

        this.content.getStyleClass().add("component-spacing");
        this.hbxRight.getStyleClass().add("hbxRight-Button");
        // pane is added after vbxMain so that, when visible, it draws over the form.
        view.getChildren().addAll(vbxMain, this.pane);
        this.vbxMain.getChildren().add(this.content);
        this.content.getChildren().addAll(this.hbxHeader, this.txtProductCategory, this.txtDescription, this.hbxFooter);
        this.hbxHeader.getChildren().addAll(this.lblTitle, this.hbxRight);
        this.hbxRight.getChildren().add(this.btnClose);
        this.btnClose.setGraphic(hbxImage);
        this.hbxFooter.getChildren().addAll(this.btnSave);
        // Called last because it installs handlers on buttons created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    public void styleFields() {
        this.lblTitle.getStyleClass().add("label_Header");
        this.content.getStyleClass().add("Contentradius");
        this.hbxHeader.getStyleClass().add("hbx_Header");
        this.hbxRight.getStyleClass().add("hbx_Right");
        this.btnClose.getStyleClass().add("btnCancel");
        this.hbxImage.getStyleClass().add("ImgClose");

        this.hbxFooter.getStyleClass().add("hbx_Futter");
    }

    private void load() {
        this.btnSave.setOnAction(event -> {
            save();
        });

        // Closing hides the overlay, detaches the form from root and clears the registered
        // shortcuts.
        this.btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(this.view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Hands save and close to hView.buttonShortcut; the close handler passes all nulls to undo
        // this.
        hView.buttonShortcut(this.btnSave, null, null, null, null, this.btnClose);
    }

    private void save() {
        SQL sql = new SQL(model);
        // An empty name stops the save before any database work.
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                // This connection serves only the duplicate lookup and is closed by the
                // try-with-resources.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // A returned row means the exact name is already taken; the alert reuses the
                    // product category message key and nothing is inserted.
                    PreparedStatement check = con.prepareStatement("SELECT null From  tbl_sub_category WHERE name = ?");
                    check.setString(1, this.txtProductCategory.getText());
                    ResultSet rs = check.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("product_category_already_exist"));
                    } else {
                        // The id for the new row comes from sql.getIncId for tbl_sub_category.
                        int subCategoryId = sql.getIncId("tbl_sub_category");
                        try {
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_sub_category(id, name, description) VALUES (?,?,?)");
                            ps.setInt(1, subCategoryId);
                            ps.setString(2, this.txtProductCategory.getText());
                            ps.setString(3, this.txtDescription.getText());

                            ps.executeUpdate();
                            // Closes the connection that produced the insert statement.
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // The form stays open after an insert, cleared and focused for another
                            // entry.
                            this.txtProductCategory.clear();
                            this.txtDescription.clear();
                            this.txtProductCategory.requestFocus();
                            // Fires the shared refresh button so listeners reload their data.
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            // Errors are logged at SEVERE only; no alert is shown.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // Overwrites name and description of the row with id ID; tabs separate the SQL
                    // clauses.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_sub_category"
                            + "\tSET name=?, description=?"
                            + "\tWHERE id=?");
                    ps.setString(1, this.txtProductCategory.getText());
                    ps.setString(2, this.txtDescription.getText());
                    ps.setInt(3, this.ID);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    // A successful update closes the form, unlike an insert.
                    pane.setVisible(false);
                    root.getChildren().removeAll(this.view);
                    this.txtProductCategory.clear();
                    this.txtDescription.clear();
                    this.txtProductCategory.requestFocus();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Only the name is required. When it is empty, the alert lists "1. " followed by its prompt
     * text with asterisks removed, and false is returned.
     */
    private boolean isNotFieldsEmpty() {
        if (this.txtProductCategory.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (this.txtProductCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + this.txtProductCategory.getPromptText() + "\n";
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

}
