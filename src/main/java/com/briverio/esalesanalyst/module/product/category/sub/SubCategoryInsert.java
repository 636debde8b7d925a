/*
 * Builds a popup form that inserts or updates one row of tbl_sub_category with a name, an optional
 * description and an optional image stored as binary. The constructor creates the controls, and
 * load then wires the save, close and browse buttons. It also queues focus, name suggestions and
 * image loading with Platform.runLater, so public fields such as IsEdit, ID, root, pane and
 * formStatus that the caller sets right after construction, in the same FX event, are in place
 * when those run. The field inputFile is shared state: the browse button or getImage fills it, and
 * save streams it into the image column. After an insert the form resets for another entry; after
 * an update it closes, and the model's refresh button is fired unless formStatus is set during an
 * insert.
 */
package com.briverio.esalesanalyst.module.product.category.sub;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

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
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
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

public class SubCategoryInsert {

    /**
     * Outer container returned by getView; the close handler and the update path remove it from
     * root.
     */
    private final StackPane view;

    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXTextField txtProductCategory;
    public JFXTextField txtDescription;
    private ImageView imgCategory;
    private JFXButton btnBrowseImage;
    private JFXButton btnSave;
    public StackPane root;
    public Pane pane;
    /**
     * Selects the UPDATE branch of save instead of the duplicate-checked INSERT; it is read when
     * save runs, not at construction.
     */
    public boolean IsEdit;
    /**
     * Row id used by getImage to load the stored image and by the WHERE clause of the UPDATE.
     */
    public int ID;
    /**
     * When true, an insert copies the saved name into txtSubCategory and skips the refresh button;
     * updates ignore it.
     */
    public boolean formStatus;
    private JFXAutoCompletePopup<String> subCategoryAutoList;
    /**
     * Image file to store on save; null means the image column is written as NULL. It is set by
     * the browse button or by getImage and cleared after each successful save.
     */
    private File inputFile;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Field of another form that receives the new name after an insert when formStatus is true, so
     * it must be set in that case.
     */
    public JFXTextField txtSubCategory;

    public SubCategoryInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds the control tree: a header with the title and close button, the name and description
     * fields, an image preview with a browse button, and a footer save button. It calls load only
     * once all of the buttons exist.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");

        //<editor-fold defaultstate="collapsed" desc="MAIN">
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");
        //<editor-fold defaultstate="collapsed" desc="Content">
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-500");

        //<editor-fold defaultstate="collapsed" desc="HEADER">
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblTitle = new Label(hTrans.trans("mc_add_sub_category_cm"));
        lblTitle.getStyleClass().add("lblHeader");
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        // The close button's graphic is an empty 35x35 box, so its look comes only from the
        // ImgClose style class.
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblTitle, hbxRight);
        //</editor-fold>

        txtProductCategory = new JFXTextField();
        txtProductCategory.setPromptText(hTrans.trans("a_name"));
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        //<editor-fold defaultstate="collapsed" desc="CategoryImage">
        HBox hbxImgCategory = new HBox();
        hbxImgCategory.getStyleClass().add("hbx_left");
        HBox hbxContentLogo = new HBox();
        hbxContentLogo.getStyleClass().add("hbx-buiz-logo");
        imgCategory = new ImageView();
        imgCategory.setSmooth(true);
        imgCategory.setPreserveRatio(true);
        // The preview is scaled to fit a 150x150 box with its ratio kept, so a 600x300 image shows
        // at 150x75.
        imgCategory.setFitWidth(150);
        imgCategory.setFitHeight(150);
        hbxContentLogo.getChildren().add(imgCategory);
        btnBrowseImage = new JFXButton("Choose Image");
        hbxImgCategory.getChildren().addAll(hbxContentLogo, btnBrowseImage);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="FOOTER">
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        hbxFooter.getChildren().add(btnSave);
        //</editor-fold>

        content.getChildren().addAll(hbxHeader, txtProductCategory, txtDescription, hbxImgCategory, hbxFooter);
        //</editor-fold>

        vbxMain.getChildren().add(content);
        //</editor-fold>

        view.getChildren().addAll(vbxMain);

        //<editor-fold defaultstate="collapsed" desc="METHOD CALL">
        load();
        //</editor-fold>
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Attaches handlers to the buttons created in initUI, so it must run after they exist.
     */
    private void load() {
        btnSave.setOnAction(event -> save());

        btnClose.setOnAction((ActionEvent event) -> {
            // Closing needs root and pane to have been set by the caller; it hides the overlay
            // pane and detaches this form without saving anything.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Passes nulls in place of the save and close buttons that are registered at the end
            // of load.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        btnBrowseImage.setOnAction((ActionEvent event) -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
            // The dialog returns null on cancel, in which case the previous preview and inputFile
            // stay unchanged.
            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());
            if (selectedFile != null) {
                // The absolute path is turned into a file URL for Image, and inputFile keeps the
                // same path for streaming on save.
                imgCategory.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
                inputFile = new File(selectedFile.getAbsolutePath());
            }
        });

        // Deferred to a later FX pulse so the field can take focus once shown, and so getImage
        // sees an ID that the caller set after construction.
        Platform.runLater(() -> {
            txtProductCategory.requestFocus();
            subCategoryAutoFill();
            getImage();
        });

        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    /**
     * Does nothing unless a name is entered. SQL or file errors are only logged and leave the form
     * as it was.
     */
    private void save() {
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                try (Connection con = dbCon.getConnection()) {

                    // Duplicate check: any existing row with the same name stops the insert with
                    // an error alert, and the form keeps its input.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null From  tbl_sub_category WHERE name ="
                            + sql.getPString(txtProductCategory));
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                                hTrans.trans("product_category_already_exist"));
                    } else {
                        try {
                            InputStream inputStream = null;
                            // With no image chosen, the image column is set to NULL instead of
                            // being given a stream.
                            if (inputFile != null) {
                                inputStream = new FileInputStream(inputFile);
                            }
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_sub_category"
                                    + "(name, description, image) VALUES (?,?,?)");
                            ps.setString(1, txtProductCategory.getText());
                            ps.setString(2, txtDescription.getText());
                            if (inputStream != null) {
                                // The stream length passed is the file size cast to int, matching
                                // the int overload of setBinaryStream.
                                ps.setBinaryStream(3, inputStream, (int) inputFile.length());
                            } else {
                                ps.setNull(3, java.sql.Types.NULL);
                            }
                            ps.executeUpdate();
                            // The statement comes from dbCon rather than from con in the
                            // try-with-resources, so its connection is closed here by hand.
                            ps.getConnection().close();
                            // When the form was opened from another form, the new name is handed
                            // back to that form's txtSubCategory field.
                            if (formStatus) {
                                txtSubCategory.setText(txtProductCategory.getText());
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // The form stays open and is reset for the next entry, and the
                            // suggestion list is rebuilt so the name just saved now appears in it.
                            txtProductCategory.clear();
                            txtDescription.clear();
                            imgCategory.setImage(null);
                            inputFile = null;
                            txtProductCategory.requestFocus();
                            subCategoryAutoFill();
                            // When the form is used on its own, firing the model's refresh button
                            // updates the view behind the form.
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
                // Updates row ID with no duplicate-name check. The image written is whatever
                // inputFile holds: a newly browsed file, the photo.jpg copy made by getImage, or
                // NULL when there is neither.
                try {
                    InputStream inputStream = null;
                    if (inputFile != null) {
                        inputStream = new FileInputStream(inputFile);
                    }

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_sub_category"
                            + "\tSET name=?, description=?, image=?"
                            + "\tWHERE id=?");
                    ps.setString(1, txtProductCategory.getText());
                    ps.setString(2, txtDescription.getText());
                    if (inputStream != null) {
                        ps.setBinaryStream(3, inputStream, (int) inputFile.length());
                    } else {
                        ps.setNull(3, java.sql.Types.NULL);
                    }
                    ps.setInt(4, ID);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    // After an update the form always closes, and the refresh button is fired
                    // whatever formStatus is.
                    pane.setVisible(false);
                    root.getChildren().removeAll(view);
                    txtProductCategory.clear();
                    txtDescription.clear();
                    imgCategory.setImage(null);
                    inputFile = null;
                    txtProductCategory.requestFocus();
                    model.getBtnRefresh().fire();
                } catch (SQLException | FileNotFoundException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Only the name is required; the description and image may be empty. Returns true at once when
     * a name is present.
     */
    private boolean isNotFieldsEmpty() {

        if (!(txtProductCategory.getText().isEmpty())) {
            return true;
        }
        // Reached only with an empty name, so the message becomes "1. " followed by the name
        // field's prompt text and a newline, and the method returns false after the alert.
        String message = "";
        int num = 0;
        if (txtProductCategory.getText().isEmpty()) {
            num++;
            message += num + ". " + txtProductCategory.getPromptText() + "\n";
        }

        if (message.isEmpty()) {
            return true;
        } else {
            // Asterisks are removed from the message text before it is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    // Copies the stored image to a local file so it can be shown and reused when saving
    private void getImage() {
        // Runs once from load and reads the image column of row ID. When an image is present, it
        // writes it to photo.jpg and uses that file both as the preview and as inputFile.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT image FROM tbl_sub_category WHERE id = " + ID);
            if (rs.next()) {
                if (rs.getBinaryStream("image") != null) {
                    // The stream is copied whole; an empty copy is not used.
                    // Relative path, so the file lands in the working directory and is
                    // overwritten on each load.
                    File imgFile = new File("photo.jpg");
                    InputStream is = rs.getBinaryStream("image");
                    OutputStream os = new FileOutputStream(imgFile);
                    // Each write uses the count that read returned, so a short final read of 452
                    // bytes writes only those 452 bytes and not the whole 1024-byte buffer.
                    byte[] content = new byte[1024];
                    int size;
                    while ((size = is.read(content)) != -1) {
                        os.write(content, 0, size);
                    }
                    os.close();
                    is.close();
                    if (imgFile.length() > 0) {
                        inputFile = new File(imgFile.getAbsolutePath());
                        imgCategory.setImage(new Image("file:///" + imgFile.getAbsolutePath()));
                    }
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces any earlier suggestion popup with a new one filled with every name in
     * tbl_sub_category, then attaches it to the name field through sql.setAutoList.
     */
    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);
        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }
        subCategoryAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_sub_category");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtProductCategory, list, subCategoryAutoList, null);
            // When the name field stops being shown in the scene graph, the popup reference is
            // dropped, so a later call starts fresh.
            TreeShowing.treeShowing(txtProductCategory).addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    subCategoryAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
