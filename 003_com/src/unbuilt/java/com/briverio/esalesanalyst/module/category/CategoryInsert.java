/*
 * Builds a JavaFX form for adding or editing a product category (name, description and an optional
 * PNG or JPG image) and writes it to tbl_category. The constructor builds the layout, load wires
 * the buttons, and a deferred getImage copies any stored image for the current ID into a local
 * file, so both the preview and a later save use it. save inserts when IsEdit is false, after
 * rejecting a duplicate name, and otherwise updates the row with ID; both paths then clear the
 * fields and fire the model's refresh button. The caller sets root, IsEdit and ID after
 * construction, before the user closes or saves.
 */
package com.briverio.esalesanalyst.module.category;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class CategoryInsert {

    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;

    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXTextField txtProductCategory;
    public JFXTextField txtDescription;
    private HBox hbxImgCategory;
    private HBox hbxContentLogo;
    private ImageView imgCategory;
    private JFXButton btnBrowseImage;
    private Label lblImageSize;

    private HBox hbxFooter;
    private JFXButton btnSave;

    /**
     * Container the form is placed in. It is only read when closing or after an update, where the
     * view is removed from it, so the caller must assign it before either happens.
     */
    public StackPane root;
    /**
     * Makes save run the UPDATE branch instead of the INSERT branch; it defaults to false, so a
     * fresh instance inserts.
     */
    public boolean IsEdit;
    /**
     * Row id read by getImage and by the UPDATE; it defaults to 0 until the caller sets it.
     */
    public int ID;
    public Pane pane;

    /**
     * Image sent on save, set either by the file chooser or by getImage's copy of the stored
     * image; when neither has happened it stays null and the image column is saved as NULL.
     */
    private File inputFile;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public CategoryInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        view = new StackPane();
        initUI(view);

    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        content = new VBox(10);
        content.setPadding(new Insets(10));
        content.setPrefWidth(500);
        content.setMaxWidth(500);
        hbxHeader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        txtProductCategory = new JFXTextField();
        txtDescription = new JFXTextField();
        hbxFooter = new HBox();
        // dimming overlay shown behind dialogs
        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);
        lblTitle = new Label(hTrans.trans("mc_add_categories_cm"));
        txtProductCategory.setPromptText(hTrans.trans("a_name"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));

        // Urdu gets its own header style class, and styleFields then adds label_Header to the
        // title in either case.
        if ("Urdu".equals(model.getLanguageName())) {
            lblTitle.getStyleClass().add("label_urdhader");
        } else {
            lblTitle.getStyleClass().add("label_hader");

        }
        styleFields();
        // Letting hbxRight grow takes up the spare header width, so the close button sits at the
        // right edge.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        {
            hbxImage.setPrefWidth(35);
            hbxImage.setPrefHeight(35);
            content.getStyleClass().add("component-spacing");
            hbxRight.getStyleClass().add("hbxRight-Button");
            btnClose.setGraphic(hbxImage);
            hbxRight.setVisible(false);
            hbxImgCategory = new HBox(10);
            hbxImgCategory.setAlignment(Pos.CENTER_LEFT);
            hbxContentLogo = new HBox();
            hbxContentLogo.getStyleClass().add("hbx-buiz-logo");
            imgCategory = new ImageView();
            imgCategory.setSmooth(true);
            imgCategory.setPreserveRatio(true);
            imgCategory.setFitWidth(150);
            imgCategory.setFitHeight(150);
            hbxContentLogo.getChildren().add(imgCategory);
            btnBrowseImage = new JFXButton("Choose Image");
            hbxImgCategory.getChildren().addAll(hbxContentLogo, btnBrowseImage);
            lblImageSize = new Label("Standard Size 100 x 100 pixel");
            lblImageSize.setPadding(new Insets(-5, 0, 0, 0));

        }
        // pane is added after vbxMain, so when made visible it stacks over the form.
        view.getChildren().addAll(vbxMain, pane);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, txtProductCategory, txtDescription, hbxImgCategory, lblImageSize, hbxFooter);
        hbxHeader.getChildren().addAll(lblTitle, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnSave);
        // load runs last because its handlers and shortcut registration need the buttons created
        // above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void styleFields() {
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

        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            // root is a caller-set field, so closing assumes it has been assigned.
            root.getChildren().removeAll(view);
            //ini Button shortCut Keys
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        btnBrowseImage.setOnAction((ActionEvent event) -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));

            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());
            // The chooser returns null on cancel, which leaves the previous preview and inputFile
            // unchanged.
            if (selectedFile != null) {
                // The preview loads from a file URL built from the absolute path.
                imgCategory.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
                inputFile = new File(selectedFile.getAbsolutePath());
            }

        });

        // Deferred to a later FX pulse so the caller can set ID after the constructor returns; if
        // ID is still 0 at that point, the query looks up id 0.
        Platform.runLater(() -> {
            getImage();
        });
        //ini Button shortCut Keys
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);

    }

    private void save() {
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                try (java.sql.Connection con = dbCon.getConnection();) {
                    // Only the existence of a row matters, so null is selected; any returned row
                    // means the name is taken and nothing is inserted. This duplicate check runs
                    // only on the insert path.
                    PreparedStatement psCheck = con.prepareStatement("SELECT null From  tbl_category WHERE category_name = ?");
                    psCheck.setString(1, txtProductCategory.getText());
                    ResultSet rs = psCheck.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("product_category_already_exist"));
                    } else {

                        try {
                            InputStream inputStream = null;
                            if (inputFile != null) {
                                // fetches input stream of the image file
                                inputStream = new FileInputStream(inputFile);
                            }

                            // Prepared through dbCon rather than on con, so the insert uses the
                            // connection behind this statement.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_category"
                                    + "(category_name, description, image) VALUES (?,?,?)");
                            ps.setString(1, txtProductCategory.getText());
                            ps.setString(2, txtDescription.getText());
                            if (inputStream != null) {
                                // The stream length is the file size cast to int.
                                ps.setBinaryStream(3, inputStream, (int) inputFile.length());
                            } else {
                                ps.setNull(3, java.sql.Types.NULL);
                            }
                            ps.executeUpdate();
                            // Closes the connection that dbCon.prepareStatement used, which is
                            // separate from the try-with-resources con above.
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            txtProductCategory.clear();
                            txtDescription.clear();
                            // A successful insert keeps the form open and clears it for the next
                            // entry.
                            txtProductCategory.requestFocus();
                            //get Data
                            model.getBtnRefresh().fire();
                        } catch (SQLException | FileNotFoundException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    InputStream inputStream = null;
                    if (inputFile != null) {
                        // fetches input stream of the image file
                        inputStream = new FileInputStream(inputFile);
                    }

                    // The tabs keep the concatenated SQL clauses apart.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_category"
                            + "\tSET category_name=?, description=?, image=?"
                            + "\tWHERE id=?");
                    ps.setString(1, txtProductCategory.getText());
                    ps.setString(2, txtDescription.getText());
                    if (inputStream != null) {
                        ps.setBinaryStream(3, inputStream, (int) inputFile.length());
                    } else {
                        // In edit mode getImage has usually loaded the stored image into
                        // inputFile, so it is written back unless replaced; only a row with no
                        // readable image gets NULL here.
                        ps.setNull(3, java.sql.Types.NULL);
                    }
                    ps.setInt(4, ID);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    // Unlike the insert path, a successful update closes the form by hiding the
                    // overlay and removing the view from root.
                    pane.setVisible(false);
                    root.getChildren().removeAll(view);
                    txtProductCategory.clear();
                    txtDescription.clear();
                    txtProductCategory.requestFocus();
                    //get Data
                    model.getBtnRefresh().fire();
                } catch (SQLException | FileNotFoundException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
        }
    }

    //fields Empty
    private boolean isNotFieldsEmpty() {
        // Only the name is required and the description may be empty. With an empty name, the
        // message becomes "1. " followed by the name field's prompt text with any asterisks
        // stripped, and the method returns false after showing the error alert.
        boolean isValid = true;
        if (txtProductCategory.getText().isEmpty()) {
            isValid = false;
            String message = "";
            int num = 0;
            if (txtProductCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + txtProductCategory.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                isValid = true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }

        return isValid;
    }

    private void getImage() {
        try (java.sql.Connection con = dbCon.getConnection();) {
            // ID is concatenated into the SQL text, so the lookup uses whatever value the field
            // holds when the deferred call runs.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT image FROM tbl_category WHERE id = " + ID + "");
            if (rs.next()) {
                // A null column or a stream reporting no available bytes skips the copy and leaves
                // the preview empty.
                if (rs.getBinaryStream("image") != null && rs.getBinaryStream("image").available() > 0) {
                    // The copy always goes to photo.jpg relative to the working directory,
                    // overwriting any earlier copy whatever the stored format.
                    File imgFile = new File("photo.jpg");
                    InputStream is = rs.getBinaryStream("image");
                    OutputStream os = new FileOutputStream(imgFile);
                    byte[] content = new byte[1024];
                    int size = 0;
                    // Copies up to 1024 bytes at a time until read returns -1.
                    while ((size = is.read(content)) != -1) {
                        os.write(content, 0, size);
                    }
                    os.close();
                    is.close();
                    // Pointing inputFile at the copy lets an edit that picks no new image save the
                    // same image back.
                    inputFile = new File(imgFile.getAbsolutePath());
                    imgCategory.setImage(new Image("file:///" + imgFile.getAbsolutePath()));
                }

            }

        } catch (SQLException | IOException ex) {
            // Failures are only logged, and the form stays usable without a preview.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
