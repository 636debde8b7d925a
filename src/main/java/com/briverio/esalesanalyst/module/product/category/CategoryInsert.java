/*
 * Builds a popup form that adds or edits a row in tbl_category: a name, a flat discount percent, a
 * description and an optional image. The constructor builds the controls and wires their handlers.
 * A Platform.runLater task then loads existing names for autocomplete and, for the current ID, the
 * stored image. The handlers read public fields the opener sets after construction: root and pane
 * for closing, IsEdit to pick INSERT or UPDATE, ID for the update and the image load, and
 * formStatus with txtCategory for what happens after an insert. inputFile is shared by the browse
 * button, getImage and save, and it decides what goes into the image column.
 */
package com.briverio.esalesanalyst.module.product.category;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import one.jpro.platform.treeshowing.TreeShowing;

public class CategoryInsert {

    /**
     * The node returned by getView and removed from root when the form closes.
     */
    public final StackPane view;

    //Header
    public Label lblTitle; 
    public HBox hbxRight; 
    public JFXButton btnClose; 

    //Body
    public JFXTextField txtProductCategory;
    public JFXTextField txtFlatDiscountInPer;
    public JFXTextField txtDescription;

    private ImageView imgCategory;
    private JFXButton btnBrowseImage;

    //Footer
    private JFXButton btnSave; 

    VBox content;

    public StackPane root; 
    /**
     * False makes save insert a new row after a duplicate-name check. True makes it update the row
     * with ID, with no such check.
     */
    public boolean IsEdit; 
    /**
     * Read by the deferred getImage call and by the UPDATE. Because getImage runs through
     * runLater, ID must be set right after construction for the stored image to load. An int field
     * left unset is 0.
     */
    public int ID; 
    /**
     * After an insert, true copies the new name into txtCategory, and false fires the model's
     * refresh button instead. Updates always fire refresh.
     */
    public boolean formStatus; 
    public Pane pane;

    /**
     * Image bytes to store come from this file. It is set by browsing or by getImage, and cleared
     * after an insert. When null, the image column is written as NULL.
     */
    private File inputFile; 
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private JFXAutoCompletePopup<String> categoryAutoList;
    public JFXTextField txtCategory;

    public CategoryInsert(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(view);
    }

    /**
     * Lays out header, body and footer. On desktop the children are added once. Elsewhere they are
     * re-added on every orientation change, and both callbacks use the same order.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-500");

        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblTitle = new Label(hTrans.trans("mc_add_categories_cm"));
        lblTitle.getStyleClass().add("lblHeader");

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

        hbxHeader.getChildren().addAll(lblTitle, hbxRight);

        //Body 
        txtProductCategory = new JFXTextField();
        txtProductCategory.setPromptText(hTrans.trans("a_name"));

        txtFlatDiscountInPer = new JFXTextField();
        txtFlatDiscountInPer.setPromptText(hTrans.trans("flat_discount_in_per"));

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        //Image 
        HBox hbxImgCategory = new HBox();
        hbxImgCategory.getStyleClass().add("hbx_left");

        HBox hbxContentLogo = new HBox();
        hbxContentLogo.getStyleClass().add("hbx-buiz-logo");
        imgCategory = new ImageView();
        imgCategory.setSmooth(true); // Improve image scaling quality
        imgCategory.setPreserveRatio(true);
        imgCategory.setFitWidth(150);
        imgCategory.setFitHeight(150);
        hbxContentLogo.getChildren().add(imgCategory);
        btnBrowseImage = new JFXButton("Choose Image");
        hbxImgCategory.getChildren().addAll(hbxContentLogo, btnBrowseImage);

        // The text is advice only: save streams the chosen file's bytes unchanged, and only the
        // preview is fitted into the 150 by 150 box.
        Label lblImageSize = new Label("Standard Size 100 x 100 pixel");
        // A negative top inset pulls the label up toward the image row.
        lblImageSize.setPadding(new Insets(-5, 0, 0, 0));

        //Footer 
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));

        hbxFooter.getChildren().add(btnSave);

        //Adding to Content
        if (Setting.DESKTOP_RUN()) {

            content.getChildren().addAll(hbxHeader, txtProductCategory, txtFlatDiscountInPer, txtDescription, hbxImgCategory, lblImageSize, hbxFooter);

        } else {

            PlatformSpecific.runOnOrientationChanged(() -> {
                // Clearing first is required, because adding nodes that are already children of
                // content would make JavaFX throw IllegalArgumentException for duplicate children.
                content.getChildren().clear();

                content.getChildren().addAll(hbxHeader, txtProductCategory, txtFlatDiscountInPer, txtDescription, hbxImgCategory, lblImageSize, hbxFooter);

            }, () -> {
                content.getChildren().clear();
                content.getChildren().addAll(hbxHeader, txtProductCategory, txtFlatDiscountInPer, txtDescription, hbxImgCategory, lblImageSize, hbxFooter);
            });
        }

        //Adding Content to Main
        vbxMain.getChildren().add(content);

        view.getChildren().addAll(vbxMain);

        // Runs after every control exists, since the handlers and shortcuts it registers refer to
        // them.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        //Implement InputRestrict
        InputRestrict input = new InputRestrict();

        // Limits the discount field to floating-point input before it is parsed on save.
        input.setFloatingPointValidation(txtFlatDiscountInPer);
        btnSave.setOnAction(event -> {
            save();
        });

        // Hides the overlay pane, detaches this form from root, and clears the shortcut bindings
        // by passing nulls. Both pane and root must be set by the opener.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().remove(view);

            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Cancelling the dialog returns null, which leaves the current preview and inputFile
        // unchanged.
        btnBrowseImage.setOnAction((t) -> {
            FileChooser fileChooser = new FileChooser();

            //Set Extension Filter
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));

            //Show Open File Dialog 
            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

            if (selectedFile != null) {
                imgCategory.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));

                inputFile = new File(selectedFile.getAbsolutePath());
            }
        });

        // Deferred to a later pulse, so the fields the opener sets after construction, especially
        // ID, are already in place when these run.
        Platform.runLater(() -> {
            categoryAutoFill();
            getImage();
        });

        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    /**
     * Does nothing unless the name is filled in. It then either inserts a new category or updates
     * the row with ID, and errors are only logged.
     */
    private void save() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                try (Connection con = dbCon.getConnection()) {
                    // Any existing row with the same name blocks the insert and shows an error
                    // alert, and nothing is written.
                    PreparedStatement psExists = con.prepareStatement("SELECT null From  tbl_category WHERE category_name = ?");
                    psExists.setString(1, txtProductCategory.getText());
                    ResultSet rs = psExists.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("product_category_already_exist"));
                    } else {
                        try {
                            InputStream inputStream = null;
                            if (inputFile != null) {
                                inputStream = new FileInputStream(inputFile);
                            }
                            // This statement comes from dbCon rather than con, and its own
                            // connection is closed through ps.getConnection() after the update.
                            PreparedStatement ps = dbCon.prepareStatement(
                                    "INSERT INTO tbl_category("
                                    + "category_name, flat_discount_per, description, image)"
                                    + " VALUES (?,?,?,?)");
                            ps.setString(1, txtProductCategory.getText());
                            ps.setDouble(2, rv.getValueDouble(txtFlatDiscountInPer));
                            ps.setString(3, txtDescription.getText());
                            if (inputStream != null) {
                                // The file length is passed so the driver reads exactly that many
                                // bytes from the stream during executeUpdate.
                                ps.setBinaryStream(4, inputStream, (int) inputFile.length());
                            } else {
                                // No chosen image stores NULL rather than an empty value.
                                ps.setNull(4, Types.NULL);
                            }
                            ps.executeUpdate();
                            ps.getConnection().close();
                            if (formStatus) {
                                txtCategory.setText(txtProductCategory.getText());
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            txtProductCategory.clear();
                            txtFlatDiscountInPer.clear();
                            txtDescription.clear();
                            // The preview and the chosen image are cleared, so the next insert
                            // has no image unless a new one is chosen.
                            imgCategory.setImage(null);
                            // Dropping inputFile along with the preview keeps the previous image
                            // from being attached to the next category.
                            inputFile = null;
                            txtProductCategory.requestFocus();

                            // Rebuilt so the name just saved appears among the suggestions.
                            categoryAutoFill();
                            if (!formStatus) {
                                model.getBtnRefresh().fire();
                            }

                        } catch (SQLException | FileNotFoundException ex) {

                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Every column is rewritten. Because getImage copies the stored image into
                // inputFile, an edit without a new image writes the same bytes back; if the row
                // had no image, it stays NULL.
                try {
                    InputStream inputStream = null;

                    if (inputFile != null) {
                        inputStream = new FileInputStream(inputFile);
                    }

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_category SET category_name=?, flat_discount_per=?, description=?, image=? WHERE id=?");

                    ps.setString(1, txtProductCategory.getText());
                    ps.setDouble(2, rv.getValueDouble(txtFlatDiscountInPer));
                    ps.setString(3, txtDescription.getText());
                    
                    if (inputStream != null) {
                        ps.setBinaryStream(4, inputStream, (int) inputFile.length());
                    } else {
                        ps.setNull(4, Types.NULL);
                    }
                    // Binds the WHERE clause. With ID never set, the update targets id 0.
                    ps.setInt(5, ID);

                    ps.executeUpdate();
                    ps.getConnection().close();
                    
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    
                    // Closing before the refresh removes the form and its shortcuts before the
                    // list reloads.
                    btnClose.fire();
                    
                    model.getBtnRefresh().fire();

                } catch (SQLException | FileNotFoundException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Discards any earlier popup, reads every category_name, and hands the list, the name field
     * and a fresh popup to setAutoList.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtProductCategory, list, categoryAutoList, null);

            // Release the popup once the field is no longer showing
            TreeShowing.treeShowing(txtProductCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the name is required, and the check is isEmpty, so a name of spaces passes. An empty
     * name gives the message "1. " plus the prompt and a newline, with asterisks removed; for
     * example, a prompt "Name*" becomes "1. Name". The alert is shown and false is returned.
     */
    private boolean isNotFieldsEmpty() {
        if (txtProductCategory.getText().isEmpty()) {
            String str = "";
            int num = 0;
            if (txtProductCategory.getText().isEmpty()) {
                num++;
                str += num + ". " + txtProductCategory.getPromptText() + "\n";
            }
            if (str.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), str.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the stored image for ID into a local file so it can be both previewed and re-saved.
     */
    private void getImage() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT image FROM tbl_category WHERE id = " + ID);
            if (rs.next()) {
                // Only a stream that reports available bytes is copied, so a NULL or empty image
                // leaves the preview blank and inputFile untouched.
                if (rs.getBinaryStream("image") != null && rs.getBinaryStream("image").available() > 0) {
                    // A relative path resolves against the working directory, and each load
                    // overwrites the same file.
                    File imgFile = new File("photo.jpg");

                    InputStream is = rs.getBinaryStream("image");
                    OutputStream os = new FileOutputStream(imgFile);

                    // Copies in 1024-byte chunks, writing only the count each read returns, until
                    // read returns -1.
                    byte[] content = new byte[1024];
                    int size;
                    while ((size = is.read(content)) != -1) {
                        os.write(content, 0, size);
                    }
                    os.close();
                    is.close();

                    // Pointing inputFile at this copy is what lets an unchanged edit store the
                    // same image again.
                    inputFile = new File(imgFile.getAbsolutePath());

                    imgCategory.setImage(new Image("file:///" + imgFile.getAbsolutePath()));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
