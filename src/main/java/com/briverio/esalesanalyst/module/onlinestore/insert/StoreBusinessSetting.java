/*
 * Builds a popup form that shows one business's details from the local database and lets the user
 * pick a logo, a list of slider images and four yes/no and on/off settings, then writes them to
 * the local project table and to the remote store tables. The constructor builds the layout, load
 * wires the buttons, and getData fills the form later on the JavaFX thread. It reads the local
 * project row first, then, when the network check passes, it loads the settings and slider images
 * from the remote store, looked up by business name. Saving updates the local logo, then updates
 * or inserts the remote business row, then saveUpdateStatusSetting writes the settings and passes
 * the slider rows to one of the two saveImages methods. The logo file is held in inputFile and the
 * slider rows in list, which is also the table's item list, so the handlers and the save path read
 * the same state.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Pair;

import org.hsqldb.jdbc.JDBCBlobClient;

public class StoreBusinessSetting {

    /**
     * Outer node of the form, assigned inside the constructor's call to initUI, so the close
     * handler set up in load can remove it from root.
     */
    private final StackPane view;
    private JFXButton btnClose;
    private JFXTextField txtBusinessName, txtBusinessCategory, txtPhoneNo, txtAddress;
    private ImageView imgBusinessLogo;
    private JFXButton btnChooseLogo;
    private JFXComboBox<String> cbxShowBusinessOnTokrii, cbxRetailPriceStatus, cbxWholesalePriceStatus, cbxShowStockStatus;
    private JFXButton btnAddImage;
    private TableView<StoreBusinessInsertModel> tblSliderImage;
    private TableColumn<StoreBusinessInsertModel, Integer> clmSrNo;
    private TableColumn<StoreBusinessInsertModel, File> clmImage;
    private TableColumn<StoreBusinessInsertModel, MaterialDesignIconView> clmEdit, clmDelete;
    private JFXButton btnSave;
    /**
     * root and pane are never assigned in this class. Whoever shows the form must set both before
     * Close is pressed, because the close handler hides pane and removes view from root.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Logo file written on save. It is set when a logo is chosen or when getData extracts the
     * stored one. While it is null, every save writes NULL to both logo columns.
     */
    private File inputFile;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final ConnectionEStore dbConEStore;
    /**
     * Backing list of slider rows. addImageRow installs this same instance as the table's items,
     * so edits and deletions made in the table are what saveImages later reads.
     */
    private final ObservableList<StoreBusinessInsertModel> list;

    /**
     * The helpers and the list are created before initUI because initUI ends by calling load, and
     * load's handlers and the deferred getData use them.
     */
    public StoreBusinessSetting(Model model) {

        this.model = model;

        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        dbConEStore = new ConnectionEStore(model);
        list = FXCollections.observableArrayList();

        initUI(view = new StackPane());

    }

    /**
     * Builds the layout from top to bottom: the header with its close button, three read-only text
     * fields, the logo beside the four setting combos, the slider heading with its Add button, the
     * slider table and the Save footer.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        view.setStyle("-fx-background-color:transparent");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-500");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label("Business Setting");
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);


        txtBusinessName = new JFXTextField();
        txtBusinessName.setPromptText("Business Name");
        // The user cannot edit this field. getData fills it from the local project row, and the
        // save path sends its text unchanged and uses it as the key when matching remote rows by
        // name.
        txtBusinessName.setEditable(false);

        HBox hbxCategoryPhone = new HBox();
        hbxCategoryPhone.getStyleClass().add("field-spacing");

        txtBusinessCategory = new JFXTextField();
        txtBusinessCategory.setPromptText("Business Category");
        txtBusinessCategory.setEditable(false);
        HBox.setHgrow(txtBusinessCategory, Priority.ALWAYS);

        txtPhoneNo = new JFXTextField();
        txtPhoneNo.setPromptText("Phone No");
        txtPhoneNo.setEditable(false);
        HBox.setHgrow(txtPhoneNo, Priority.ALWAYS);

        hbxCategoryPhone.getChildren().addAll(txtBusinessCategory, txtPhoneNo);

        txtAddress = new JFXTextField();
        txtAddress.setPromptText("Address");
        txtAddress.setEditable(false);

        HBox hbxBusinessLogo = new HBox();
        hbxBusinessLogo.getStyleClass().add("hbx_left");

        HBox hbxContentLogo = new HBox();
        hbxContentLogo.getStyleClass().add("hbx-buiz-logo");

        imgBusinessLogo = new ImageView();
        imgBusinessLogo.setSmooth(true);
        imgBusinessLogo.setPreserveRatio(true);
        imgBusinessLogo.setFitWidth(150);
        imgBusinessLogo.setFitHeight(150);

        hbxContentLogo.getChildren().add(imgBusinessLogo);

        btnChooseLogo = new JFXButton("Choose Business Logo");

        VBox vbxComboBox = new VBox();
        vbxComboBox.getStyleClass().add("content-spacing-20");
        HBox.setHgrow(vbxComboBox, Priority.ALWAYS);

        Label lblSubHeading = new Label("Advanced Setting");
        lblSubHeading.getStyleClass().add("lblHeader");

        cbxShowBusinessOnTokrii = new JFXComboBox<>();
        cbxShowBusinessOnTokrii.setPromptText("Show Business on Tokrii");
        // The stored values are the literal strings listed here. getData sets whatever string the
        // remote settings row holds, and save writes the selected string back.
        cbxShowBusinessOnTokrii.getItems().addAll("YES", "NO");

        cbxRetailPriceStatus = new JFXComboBox<>();
        cbxRetailPriceStatus.setPromptText("Retail Price Status");
        cbxRetailPriceStatus.getItems().addAll("ON", "OFF");

        cbxWholesalePriceStatus = new JFXComboBox<>();
        cbxWholesalePriceStatus.setPromptText("Wholesale Price Status");
        cbxWholesalePriceStatus.getItems().addAll("ON", "OFF");

        cbxShowStockStatus = new JFXComboBox<>();
        cbxShowStockStatus.setPromptText("Stock Status");
        cbxShowStockStatus.getItems().addAll("ON", "OFF");

        vbxComboBox.getChildren().addAll(lblSubHeading, cbxShowBusinessOnTokrii, cbxRetailPriceStatus, cbxWholesalePriceStatus, cbxShowStockStatus);

        hbxBusinessLogo.getChildren().addAll(hbxContentLogo, vbxComboBox);

        Separator separator = new Separator(Orientation.HORIZONTAL);

        HBox hbxChooseImage = new HBox();
        hbxChooseImage.getStyleClass().add("hbxRight");

        HBox hbxImageHeading = new HBox();
        HBox.setHgrow(hbxImageHeading, Priority.ALWAYS);

        Label lblImageHeading = new Label("Business Slider Setting");
        lblImageHeading.getStyleClass().add("lblHeader");

        hbxImageHeading.getChildren().add(lblImageHeading);

        btnAddImage = new JFXButton("Add Image");

        hbxChooseImage.getChildren().addAll(hbxImageHeading, btnAddImage);

        tblSliderImage = new TableView<>();

        clmSrNo = new TableColumn<>("#");
        clmImage = new TableColumn<>("Image");
        clmEdit = new TableColumn<>("Edit");
        clmDelete = new TableColumn<>("Delete");

        TableSettingsManager manager = new TableSettingsManager(model);
        manager.initialize(tblSliderImage, "tblSliderImage",
                Arrays.asList(clmSrNo, clmImage, clmEdit, clmDelete));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton("Save");

        hbxFooter.getChildren().addAll(btnSave);

        content.getChildren().addAll(hbxHeader, txtBusinessName, hbxCategoryPhone,
                txtAddress, hbxBusinessLogo, btnChooseLogo, separator, hbxChooseImage, tblSliderImage, hbxFooter);

        vbxMain.getChildren().add(content);

        view.getChildren().addAll(vbxMain);

        // load runs last so that every control it wires already exists.
        load();

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Sets the cell factories and all handlers and the default combo values, then defers getData
     * with Platform.runLater. The stored data therefore arrives after the constructor returns and
     * may replace these defaults.
     */
    private void load() {

        cellFactory();

        btnAddImage.setOnAction(e -> {
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extFilterPNG = new FileChooser.ExtensionFilter("Image File (PNG)", "*.png");
            FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg");
            fileChooser.getExtensionFilters().addAll(extFilterPNG, extFilterJPG);

            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

            // A cancelled dialog returns null, and nothing is added.
            if (selectedFile != null) {
                addImageRow(selectedFile);
            }
        });

        // These defaults stay when the remote settings cannot be read. getData overwrites them
        // when it finds the business remotely, and sets null when no settings row joins.
        cbxShowBusinessOnTokrii.setValue("NO");
        cbxRetailPriceStatus.setValue("ON");
        cbxWholesalePriceStatus.setValue("ON");
        cbxShowStockStatus.setValue("ON");

        btnChooseLogo.setOnAction(event -> {

            FileChooser fileChooser = new FileChooser();

            FileChooser.ExtensionFilter extFilterPNG = new FileChooser.ExtensionFilter("Image File (PNG)", "*.png");
            FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg");

            fileChooser.getExtensionFilters().addAll(extFilterPNG, extFilterJPG);

            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

            if (selectedFile != null) {

                // Only the shown image and inputFile change here. Nothing is written until Save is
                // pressed.
                imgBusinessLogo.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));

                inputFile = new File(selectedFile.getAbsolutePath());

            }

        });

        // Nothing is saved when netIsAvailable fails. Otherwise the local logo update runs in its
        // own try, so a failure there is logged and the remote save still proceeds.
        btnSave.setOnAction(event -> {

            if (netIsAvailable()) {

                try {

                    InputStream inputStream = null;
                    if (inputFile != null) {
                        inputStream = new FileInputStream(inputFile);
                    }

                    // Sets only the logo of the local project row whose key matches the business
                    // id text. The other local columns are left as they are.
                    PreparedStatement ps = dbCon.prepareStatement(
                            "UPDATE tbl_expire_project SET buiz_image=? WHERE business_name_and_id"
                                    + " = ?");
                    ps.setString(2, String.valueOf(model.getBusinessId()));

                    // Each statement below opens its own stream on the same file, because a bound
                    // stream is used up by the single execution that reads it.
                    if (inputStream != null) {
                        // fetches input stream of the upload file for the blob column
                        ps.setBinaryStream(1, inputStream, (int) inputFile.length());
                    } else {
                        // With no logo file the column is set to NULL, which clears any logo
                        // already stored.
                        ps.setNull(1, Types.NULL);
                    }

                    ps.executeUpdate();
                    ps.getConnection().close();

                } catch (SQLException | FileNotFoundException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The remote row is matched by business name, not by id. When the name exists, a
                // row with that name and no serial code is claimed first; otherwise the row whose
                // serial code equals the model's is updated; if neither exists, a not-in-sync
                // error is shown and nothing remote is written. When the name does not exist, a
                // new row is inserted.
                try (Connection con = dbConEStore.getConnection()) {

                    PreparedStatement psByName = con.prepareStatement("SELECT id FROM tbl_buiz_info WHERE " +
                            "buiz_name = ?");
                    psByName.setString(1, txtBusinessName.getText());
                    ResultSet rs = psByName.executeQuery();

                    // This first query only tests whether the name exists at all. The id it
                    // returns is not used.
                    if (rs.next()) {

                        try (Connection conById = dbConEStore.getConnection()) {

                            PreparedStatement psSelectById = conById.prepareStatement(
                                    "SELECT id FROM tbl_buiz_info WHERE buiz_name = ?" +
                                            " and serial_code IS NULL");
                            psSelectById.setString(1, txtBusinessName.getText());
                            ResultSet rsById = psSelectById.executeQuery();
                            // Example: name X is stored with serial S1. A model serial of S1 skips
                            // this branch and matches the serial lookup below, while S2 falls
                            // through to the not-in-sync error.
                            if (rsById.next()) {

                                int id = rsById.getInt("id");
                                InputStream inputStream = null;
                                if (inputFile != null) {
                                    inputStream = new FileInputStream(inputFile);
                                }

                                // constructs SQL statement
                                PreparedStatement psUpdateById = dbConEStore.prepareStatement("UPDATE tbl_buiz_info SET " +
                                        "buiz_name=?, category=?, address=?, phone_no=?, buiz_image=?, serial_code=?," +
                                        " expiry_date=?" + " WHERE id = " + id);
                                // Writing serial_code and expiry_date along with the details ties
                                // this row to the model's serial. The next save of this name is
                                // therefore found by the serial lookup instead.
                                psUpdateById.setString(1, txtBusinessName.getText());
                                psUpdateById.setString(2, txtBusinessCategory.getText());
                                psUpdateById.setString(3, txtAddress.getText());
                                psUpdateById.setString(4, txtPhoneNo.getText());

                                if (inputStream != null) {
                                    // fetches input stream of the upload file for the blob column
                                    psUpdateById.setBinaryStream(5, inputStream, (int) inputFile.length());
                                } else {
                                    psUpdateById.setNull(5, Types.NULL);
                                }

                                psUpdateById.setString(6, model.getSerialCode());
                                psUpdateById.setDate(7, Date.valueOf(model.getBusinessExpiryDate()));

                                psUpdateById.executeUpdate();
                                // Closes the connection that produced this statement. conById is
                                // closed separately by its try block.
                                psUpdateById.getConnection().close();

                                // Save Store Setting and Slider Images
                                saveUpdateStatusSetting(id);

                                // This alert is shown only when saveUpdateStatusSetting returns
                                // without throwing.
                                alerts.showSaveAlert(hTrans.trans("a_title_save"),
                                        hTrans.trans("save_msg"));

                            } else {

                                try (Connection conBySerial = dbConEStore.getConnection()) {

                                    PreparedStatement psSelectBySerial = conBySerial.prepareStatement(
                                            "SELECT id FROM tbl_buiz_info WHERE buiz_name = ?" +
                                                    " and serial_code = ?");
                                    psSelectBySerial.setString(1, txtBusinessName.getText());
                                    psSelectBySerial.setString(2, String.valueOf(model.getSerialCode()));
                                    ResultSet rsBySerial = psSelectBySerial.executeQuery();

                                    if (rsBySerial.next()) {

                                        int id = rsBySerial.getInt("id");
                                        InputStream inputStream = null;
                                        if (inputFile != null) {
                                            inputStream = new FileInputStream(inputFile);
                                        }

                                        // constructs SQL statement
                                        PreparedStatement psUpdateBySerial = dbConEStore.prepareStatement("UPDATE tbl_buiz_info SET " +
                                                "buiz_name=?, category=?, address=?, phone_no=?, buiz_image=?, serial_code=?," +
                                                " expiry_date=?" + " WHERE id = " + rsBySerial.getInt("id"));
                                        psUpdateBySerial.setString(1, txtBusinessName.getText());
                                        psUpdateBySerial.setString(2, txtBusinessCategory.getText());
                                        psUpdateBySerial.setString(3, txtAddress.getText());
                                        psUpdateBySerial.setString(4, txtPhoneNo.getText());

                                        if (inputStream != null) {
                                            // fetches input stream of the upload file for the blob column
                                            psUpdateBySerial.setBinaryStream(5, inputStream, (int) inputFile.length());
                                        } else {
                                            psUpdateBySerial.setNull(5, Types.NULL);
                                        }

                                        psUpdateBySerial.setString(6, model.getSerialCode());
                                        psUpdateBySerial.setDate(7, Date.valueOf(model.getBusinessExpiryDate()));

                                        psUpdateBySerial.executeUpdate();
                                        psUpdateBySerial.getConnection().close();

                                        // Save Store Setting and Slider Images
                                        saveUpdateStatusSetting(id);

                                        alerts.showSaveAlert(hTrans.trans("a_title_save"),
                                                hTrans.trans("save_msg"));

                                    } else {
                                        // Reached when the name exists remotely but every row with
                                        // that name carries a different, non-null serial code.
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                                                hTrans.trans("a_title_err_at_error"),
                                                hTrans.trans("database_not_sync"));
                                    }

                                }

                            }

                        }


                    } else {

                        // The insert names no id column. saveUpdateStatusSetting is then given 0
                        // and finds the new row's id by name, taking the highest id with that
                        // name.
                        InputStream inputStream = null;
                        if (inputFile != null) {
                            inputStream = new FileInputStream(inputFile);
                        }

                        // constructs SQL statement
                        PreparedStatement psInsert = dbConEStore.prepareStatement("INSERT INTO tbl_buiz_info (buiz_name, " +
                                "category, address, phone_no, buiz_image, serial_code, expiry_date) VALUES(?,?,?,?,?,?,?)");
                        psInsert.setString(1, txtBusinessName.getText());
                        psInsert.setString(2, txtBusinessCategory.getText());
                        psInsert.setString(3, txtAddress.getText());
                        psInsert.setString(4, txtPhoneNo.getText());

                        if (inputStream != null) {
                            // fetches input stream of the upload file for the blob column
                            psInsert.setBinaryStream(5, inputStream, (int) inputFile.length());
                        } else {
                            psInsert.setNull(5, Types.NULL);
                        }

                        psInsert.setString(6, model.getSerialCode());
                        psInsert.setDate(7, Date.valueOf(model.getBusinessExpiryDate()));

                        psInsert.executeUpdate();
                        psInsert.getConnection().close();

                        // Save Store Setting and Slider Images
                        saveUpdateStatusSetting(0);

                        alerts.showSaveAlert(hTrans.trans("a_title_save"),
                                hTrans.trans("save_msg"));

                    }

                } catch (SQLException | FileNotFoundException | IllegalStateException ex) {
                    // IllegalStateException is listed because saveUpdateStatusSetting wraps its
                    // SQL failures in it. In that case the failure is only logged and the user
                    // sees no alert.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                // The local logo update also sits inside the network check, so it is skipped here
                // too.
                alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"),
                        hTrans.trans("a_title_err_at_error"), hTrans.trans("no_internet_is_available"));
            }

        });

        // Hides pane and detaches the form from root. Nothing is saved, and the fields keep their
        // values.
        btnClose.setOnAction(e -> {

            pane.setVisible(false);
            root.getChildren().remove(view);

        });

        // getData runs on the JavaFX application thread after load returns, and its database and
        // network calls run on that thread.
        Platform.runLater(this::getData);
    }

    /**
     * Fills the form in two stages that must stay in this order: the local project row supplies
     * the business name, and the remote settings and slider lookups search by that name. When
     * netIsAvailable fails, the remote reads are skipped, which leaves the default combos and an
     * empty slider table.
     */
    private void getData() {

        try (Connection con = dbCon.getConnection()) {

            PreparedStatement psProject = con.prepareStatement("SELECT phone_no, address, business_category," +
                    " business_name, buiz_image FROM tbl_expire_project WHERE business_name_and_id = ?");
            psProject.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = psProject.executeQuery();

            if (rs.next()) {
                txtBusinessName.setText(rs.getString("business_name"));
                txtBusinessCategory.setText(rs.getString("business_category"));
                txtPhoneNo.setText(rs.getString("phone_no"));
                txtAddress.setText(rs.getString("address"));

                // The image column is opened as a stream three times. The logo is written only
                // when the stream is non-null and reports bytes available; otherwise inputFile
                // keeps its current value.
                if (rs.getBinaryStream("buiz_image") != null) {

                    if (rs.getBinaryStream("buiz_image").available() > 0) {

                        // The logo is copied to photo.jpg in the working directory, replacing any
                        // earlier copy. That copy becomes inputFile, so a later save resends it
                        // even when no new logo is chosen.
                        File imgFile = new File("photo.jpg");
                        InputStream is = rs.getBinaryStream("buiz_image");
                        OutputStream os = new FileOutputStream(imgFile);
                        byte[] content = new byte[1024];
                        int size = 0;
                        // Copies in 1024-byte chunks. read returns -1 at the end of the stream,
                        // and only the count actually read is written, so a final partial chunk of
                        // 300 bytes writes 300.
                        while ((size = is.read(content)) != -1) {
                            os.write(content, 0, size);
                        }
                        os.close();
                        is.close();

                        inputFile = new File(imgFile.getAbsolutePath());
                        imgBusinessLogo.setImage(new Image("file:///" + imgFile.getAbsolutePath()));

                    }
                }

            }

        } catch (SQLException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (netIsAvailable()) {

            try (Connection con = dbConEStore.getConnection()) {

                // The LEFT JOIN keeps the business row even when it has no settings row. In that
                // case the four columns are null, and so are the combo values set below.
                PreparedStatement psSetting = con.prepareStatement("SELECT show_business, retail_status, wholesale_status," +
                        " stock_status FROM tbl_buiz_info AS b" +
                        " LEFT JOIN tbl_setting AS s" + " ON s.buiz_id = b.id" +
                        " WHERE b.buiz_name = ?");
                psSetting.setString(1, txtBusinessName.getText());
                ResultSet rs = psSetting.executeQuery();

                // Only the first row is used when several business rows share the name.
                if (rs.next()) {
                    cbxShowBusinessOnTokrii.setValue(rs.getString("show_business"));
                    cbxRetailPriceStatus.setValue(rs.getString("retail_status"));
                    cbxWholesalePriceStatus.setValue(rs.getString("wholesale_status"));
                    cbxShowStockStatus.setValue(rs.getString("stock_status"));
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (Connection con = dbConEStore.getConnection()) {

                SQL sql = new SQL(model);
                // Slider rows are read for the highest tbl_buiz_info id with this name. When no
                // row has the name the id is 0, and the query then matches rows whose buiz_id is
                // 0.
                int businessId = getBusinessIdByName(con);

                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT image FROM tbl_slider_image" +
                        " WHERE buiz_id = '" + businessId + "'");

                while (rs.next()) {

                    if (rs.getBinaryStream("image") != null) {

                        if (rs.getBinaryStream("image").available() > 0) {

                            // each slider row needs its own file so rows and the logo don't overwrite each other
                            File imgFile = File.createTempFile("slider", ".jpg");
                            // Temp copies are removed when the JVM exits, not when their row is
                            // deleted from the table.
                            imgFile.deleteOnExit();
                            InputStream is = rs.getBinaryStream("image");
                            OutputStream os = new FileOutputStream(imgFile);
                            byte[] content = new byte[1024];
                            int size = 0;
                            while ((size = is.read(content)) != -1) {
                                os.write(content, 0, size);
                            }
                            os.close();
                            is.close();

                            // Each loaded image becomes a table row like one added by hand, so a
                            // save writes it back from its temp file.
                            addImageRow(imgFile);

                        }
                    }

                }

            } catch (SQLException | IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }


    /**
     * Returns the highest tbl_buiz_info id whose buiz_name equals the name field. MAX over no rows
     * yields one row holding NULL, which getInt reads as 0, so an unknown name gives 0.
     */
    private int getBusinessIdByName(Connection con) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT MAX(id) AS id FROM tbl_buiz_info WHERE buiz_name = ?")) {
            ps.setString(1, txtBusinessName.getText());
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getInt("id") : 0;
        }
    }

    /**
     * Treats a completed connection and stream open to the site set in esales.online.url (a public
     * site by default) as proof the remote store can be reached. Any IOException, a connect or read
     * taking over 5 seconds included, means offline. A malformed URL is rethrown unchecked.
     */
    private boolean netIsAvailable() {
        try {
            final URL url = new URL(System.getProperty("esales.online.url", "http://www.google.com"));
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            conn.getInputStream().close();
            return true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the four combo selections to tbl_setting, then rewrites the slider images. An
     * existing settings row for businessId is updated; otherwise the id is resolved by name and a
     * row is inserted, and that resolved id, not the argument, keys the slider step. SQL failures
     * in the settings part are rethrown as IllegalStateException, which ends the whole save;
     * slider failures are only logged.
     */
    private void saveUpdateStatusSetting(int businessId) {

        // business starts as the argument and is replaced in the insert branch, so a call with 0
        // still stores the slider rows under the real id.
        int business = businessId;

        try (Connection con = dbConEStore.getConnection()) {

            SQL sql = new SQL(model);

            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT id FROM tbl_setting WHERE " +
                    "buiz_id = '" + businessId + "'");
            if (rs.next()) {

                final PreparedStatement ps = dbConEStore.prepareStatement("UPDATE tbl_setting SET show_business=?," +
                        " retail_status=?, wholesale_status=?, stock_status=? WHERE id=?");
                ps.setObject(1, cbxShowBusinessOnTokrii.getSelectionModel().getSelectedItem());
                ps.setObject(2, cbxRetailPriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(3, cbxWholesalePriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(4, cbxShowStockStatus.getSelectionModel().getSelectedItem());
                ps.setString(5, String.valueOf(rs.getInt("id")));
                ps.executeUpdate();
                ps.getConnection().close();


            } else {

                // Taken when no settings row matches. This includes a call with 0 after a fresh
                // insert whenever no settings row has buiz_id 0.
                int id = getBusinessIdByName(con);
                business = id;

                final PreparedStatement ps = dbConEStore.prepareStatement("INSERT INTO tbl_setting (show_business," +
                        " retail_status, wholesale_status, stock_status, buiz_id) VALUES (?,?,?,?,?)");
                ps.setObject(1, cbxShowBusinessOnTokrii.getSelectionModel().getSelectedItem());
                ps.setObject(2, cbxRetailPriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(3, cbxWholesalePriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(4, cbxShowStockStatus.getSelectionModel().getSelectedItem());
                ps.setString(5, String.valueOf(id));
                ps.executeUpdate();
                ps.getConnection().close();


            }

        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }

        try (Connection con = dbConEStore.getConnection()) {

            // SELECT null only tests whether a row exists. A business that already has slider rows
            // goes through the renumbering path; a business with none gets fresh ids from
            // saveImages(0, business).
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT null FROM tbl_slider_image WHERE" +
                    " buiz_id = '" + business + "'");

            if (rs.next()) {
                saveImages(business);

            } else {
                saveImages(0, business);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Appends a row for the file, then installs list as the table's items. After the first call,
     * setting the same list again changes nothing.
     */
    private void addImageRow(File file) {

        getTableData(file);

        tblSliderImage.setItems(list);

    }

    /**
     * Creates one slider row whose edit and delete icons act on that row alone. rowRef lets both
     * handlers find the row's current model object in list, because an edit replaces that object.
     */
    private void getTableData(File file) {

        // Holds the row's file so the edit handler can replace it. An edit also replaces the row's
        // model, so the new file is the one saved.
        AtomicReference<File> fileRef = new AtomicReference<>(file);
        AtomicReference<StoreBusinessInsertModel> rowRef = new AtomicReference<>();

        // The 50 by 50 thumbnail node is shared by every model built for this row, so an edit
        // updates it in place.
        ImageView imageView = new ImageView("file:///" + fileRef.get().getAbsolutePath());
        imageView.setFitHeight(50);
        imageView.setFitWidth(50);

        MaterialDesignIconView btnEdit = new MaterialDesignIconView(MaterialDesignIcon.LEAD_PENCIL);
        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
        btnEdit.setOnMouseClicked(event -> {
            FileChooser fileChooser = new FileChooser();
            // The chooser opens in the folder of the row's current file, which is the temp folder
            // for rows loaded from the store.
            fileChooser.setInitialDirectory(fileRef.get().getParentFile().getAbsoluteFile());

            FileChooser.ExtensionFilter extFilterPNG = new FileChooser.ExtensionFilter("Image File (PNG)", "*.png");
            FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg");
            fileChooser.getExtensionFilters().addAll(extFilterPNG, extFilterJPG);

            // Cancelling the dialog keeps the current file.
            File chosen = fileChooser.showOpenDialog(model.getStage());

            if (chosen != null) {
                fileRef.set(chosen);
                imageView.setImage(new Image("file:///" + fileRef.get().getAbsolutePath()));
                // The old model's index is looked up before rowRef moves on, so the new model
                // takes the same position. This keeps the row order, which decides the ids the
                // rows are saved under.
                int index = list.indexOf(rowRef.get());
                rowRef.set(new StoreBusinessInsertModel(imageView, chosen, btnEdit, btnDelete));
                list.set(index, rowRef.get());
            }
        });

        btnDelete.setOnMouseClicked(e -> {

            // Removes the row whose icon was clicked, whatever row is selected.
            tblSliderImage.getItems().remove(rowRef.get());

        });

        // The model is stored in rowRef before it is added to the list. The handlers run only
        // later, on a click, and by then the reference is always set.
        rowRef.set(new StoreBusinessInsertModel(imageView, fileRef.get(), btnEdit, btnDelete));
        list.add(rowRef.get());

    }

    /**
     * The number column gets its cells from LineNumbersCellFactory. The image, edit and delete
     * columns read the img, btnEdit and btnDelete properties of StoreBusinessInsertModel through
     * PropertyValueFactory, which finds them by property or getter method name.
     */
    private void cellFactory() {
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmImage.setCellValueFactory(new PropertyValueFactory<>("img"));
        clmEdit.setCellValueFactory(new PropertyValueFactory<>("btnEdit"));
        clmDelete.setCellValueFactory(new PropertyValueFactory<>("btnDelete"));
    }

    /**
     * Rewrites the slider images of a business that already has some, in place. pKey is the
     * smallest id the business holds and rowId is its stored row count. reInsertDataInTable makes
     * the block starting at pKey exactly as long as the table, and the table rows are then
     * inserted at pKey, pKey+1, and so on.
     */
    private void saveImages(int businessId) {
        int pKey = getIdAndRowCount(businessId).getKey();
        int rowId = getIdAndRowCount(businessId).getValue();
        reInsertDataInTable(rowId, pKey, businessId);
        saveImages(pKey, businessId);
    }

    /**
     * The key is the business's smallest slider id and the value is its slider row count. When it
     * has no rows, or the query fails, both are 0.
     */
    private Pair<Integer, Integer> getIdAndRowCount(int businessId) {

        int pKey = 0, rowCount = 0;

        try (Connection con = dbConEStore.getConnection()) {

            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) " +
                    "AS tableRow FROM tbl_slider_image " +
                    "WHERE buiz_id = " + businessId);
            if (rs.next()) {
                pKey = rs.getInt("id");
                rowCount = rs.getInt("tableRow");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return new Pair<>(pKey, rowCount);
    }

    /**
     * Makes room for tableRow ids starting at pKey. Every row above maxId, of any business, is
     * queued for re-insertion with its id moved by tableRow minus orderRow; then pKey and all ids
     * above it are deleted, and the queue is run. Example: this business holds 5 to 7, others hold
     * 8 and 9, and the table has five rows. The shift is 2, 8 and 9 return as 10 and 11, and
     * saveImages fills 5 to 9. Ids stay unique only when this business's rows are exactly pKey
     * through maxId.
     */
    private void reInsertDataInTable(int orderRow, int pKey, int businessId) {

        try {

            int maxId = getMaxId(businessId), tableRow = tblSliderImage.getItems().size();

            // The batch statement has its own connection, which is closed after executeBatch.
            Statement statement = dbConEStore.getConnection().createStatement();

            // Both branches add the same offset. The else branch writes it as subtracting orderRow
            // minus tableRow, which covers a smaller table, and also an unchanged one with an
            // offset of 0.
            if (tableRow > orderRow) {

                try (Connection con = dbConEStore.getConnection()) {
                    // Rows are read and queued before the delete below, because that delete
                    // removes them as well.
                    ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT * FROM tbl_slider_image WHERE id > '" + maxId + "'");

                    while (rs.next()) {

                        StringBuilder columnName = new StringBuilder();
                        StringBuilder value = new StringBuilder();

                        ResultSetMetaData metaData = rs.getMetaData();

                        for (int i = 1; i <= metaData.getColumnCount(); i++) {

                            columnName.append(metaData.getColumnName(i)).append(", ");
                            // Only the id column is shifted, whatever case the driver reports
                            // its name in.
                            if (metaData.getColumnName(i).equalsIgnoreCase("ID")) {
                                // Worked example: id 8 with orderRow 3 and tableRow 5 is written
                                // as 10.
                                value.append(rs.getInt(metaData.getColumnName(i)) + (tableRow - orderRow)).append(", ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof String) {
                                // Strings become quoted literals. Backslashes are doubled,
                                // newlines are turned into a backslash followed by n, and single
                                // quotes are doubled.
                                value.append("'").append(rs.getObject(metaData.getColumnName(i)).toString()
                                        .replaceAll("\\\\", "\\\\\\\\")
                                        .replaceAll("\n", "\\\\n")
                                        .replaceAll("'", "''"))
                                        .append("', ");
                            } else if (rs.getObject(i) instanceof java.sql.Blob || rs.getObject(i) instanceof byte[]) {
                                // Binary values become X'..' hex literals so they can be carried
                                // inside the text of the statement.
                                value.append(toHexLiteral(rs.getObject(i))).append(", ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof java.sql.Date
                                    || rs.getObject(metaData.getColumnName(i)) instanceof java.sql.Time
                                    || rs.getObject(i) instanceof JDBCBlobClient) {
                                // Dates and times are written through their toString inside quotes.
                                value.append("'").append(rs.getObject(metaData.getColumnName(i))).append("', ");
                            } else {
                                // Other values are written through toString. A SQL NULL comes back
                                // as a null object and is written as the word null.
                                value.append(rs.getObject(metaData.getColumnName(i))).append(", ");
                            }

                        }

                        // Cutting the last two characters drops the trailing comma and space from
                        // both lists.
                        String query = "INSERT INTO tbl_slider_image (" + columnName.substring(0,
                                columnName.length() - 2) + ") VALUES ("
                                + value.substring(0, value.length() - 2) + ")";

                        statement.addBatch(query);

                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    throw ex;
                }

                // Deletes this business's block and every later row. The queued batch, run after
                // this, puts the later rows back at their new ids, so no moved id collides with a
                // row that is still present.
                PreparedStatement ps = dbConEStore.prepareStatement("DELETE FROM tbl_slider_image WHERE id" +
                        " >= " + pKey);
                ps.executeUpdate();
                ps.getConnection().close();

            } else {

                try (Connection con = dbConEStore.getConnection()) {
                    ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT * FROM tbl_slider_image WHERE id > " + maxId);

                    while (rs.next()) {

                        StringBuilder columnName = new StringBuilder();
                        StringBuilder value = new StringBuilder();

                        ResultSetMetaData metaData = rs.getMetaData();

                        for (int i = 1; i <= metaData.getColumnCount(); i++) {

                            columnName.append(metaData.getColumnName(i)).append(", ");
                            if (metaData.getColumnName(i).equalsIgnoreCase("ID")) {
                                // Worked example: id 8 with orderRow 3 and tableRow 1 is written
                                // as 6.
                                value.append(rs.getInt(metaData.getColumnName(i)) - (orderRow - tableRow)).append(", ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof String) {
                                value.append("'").append(rs.getObject(metaData.getColumnName(i)).toString()
                                        .replaceAll("\\\\", "\\\\\\\\")
                                        .replaceAll("\n", "\\\\n")
                                        .replaceAll("'", "''"))
                                        .append("', ");
                            } else if (rs.getObject(i) instanceof java.sql.Blob || rs.getObject(i) instanceof byte[]) {
                                value.append(toHexLiteral(rs.getObject(i))).append(", ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof java.sql.Date
                                    || rs.getObject(metaData.getColumnName(i)) instanceof java.sql.Time
                                    || rs.getObject(i) instanceof JDBCBlobClient) {
                                value.append("'").append(rs.getObject(metaData.getColumnName(i))).append("', ");
                            } else {
                                value.append(rs.getObject(metaData.getColumnName(i))).append(", ");
                            }

                        }

                        String query = "INSERT INTO tbl_slider_image (" + columnName.substring(0,
                                columnName.length() - 2) + ") VALUES ("
                                + value.substring(0, value.length() - 2) + ")";

                        statement.addBatch(query);

                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    throw ex;
                }

                PreparedStatement ps = dbConEStore.prepareStatement("DELETE FROM tbl_slider_image WHERE id" +
                        " >= " + pKey);
                ps.executeUpdate();
                ps.getConnection().close();

            }

            // Runs only after the delete, and re-creates the moved rows.
            statement.executeBatch();
            statement.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Blob positions start at 1, so getBytes(1, length) reads the whole value, with the length
     * cast to int. Each byte is formatted as two upper-case hex digits, negative bytes included:
     * {0x0A, (byte) 0xFF} gives X'0AFF'.
     */
    private static String toHexLiteral(Object data) throws SQLException {
        byte[] bytes = data instanceof java.sql.Blob
                ? ((java.sql.Blob) data).getBytes(1, (int) ((java.sql.Blob) data).length())
                : (byte[]) data;
        StringBuilder hex = new StringBuilder("X'");
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.append("'").toString();
    }

    /**
     * Returns the highest slider id of the business, or 0 when it has none or the query fails.
     */
    private int getMaxId(int businessId) {

        int pKey = 0;

        try (Connection con = dbConEStore.getConnection()) {

            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_slider_image" +
                    " WHERE buiz_id = " + businessId);

            if (rs.next()) {
                pKey = rs.getInt("id");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return pKey;
    }

    /**
     * Inserts every table row, in table order, under consecutive ids. With id 0 the first id is
     * one past the value sql.getIncId returns for tbl_slider_image; otherwise it is the given id,
     * which is pKey in the renumbering path. A row without a file stores NULL.
     */
    private void saveImages(int id, int businessId) {

        try {

            SQL sql = new SQL(this.model);

            int moduleId = id == 0 ? (sql.getIncId(dbConEStore, "tbl_slider_image")) + 1
                    : id;

            final PreparedStatement ps = dbConEStore.prepareStatement(
                    "INSERT INTO tbl_slider_image( id, buiz_id, image)VALUES ( ?,?,?)");

            // This is the table's own item list, the same list addImageRow installed, so sel and
            // the row count below refer to one list.
            final ObservableList<StoreBusinessInsertModel> sel = tblSliderImage.getSelectionModel().getTableView().getItems();

            int rows = tblSliderImage.getItems().size();
            for (int j = 0; j < rows; j++) {

                final StoreBusinessInsertModel model = sel.get(j);

                // moduleId++ binds the current id and then advances it, so a start of 5 gives 5, 6
                // and 7 for three rows.
                ps.setInt(1, moduleId++);
                ps.setInt(2, businessId);

                InputStream inputStream1 = null;
                if (model.getFile() != null) {
                    // Each row binds its own stream on its own file.
                    inputStream1 = new FileInputStream(model.getFile());
                }

                if (inputStream1 != null) {
                    // fetches input stream of the upload file for the blob column
                    ps.setBinaryStream(3, inputStream1, (int) model.getFile().length());
                } else {
                    ps.setNull(3, Types.NULL);
                }

                ps.addBatch();

            }

            // One batch execution inserts all rows.
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
