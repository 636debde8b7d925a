/*
 * Builds a JavaFX form that shows one business's name, category, phone, address and logo from the
 * local table tbl_expire_project, three ON/OFF shop settings, and a table of slider images. The
 * constructor calls initUI, which builds the nodes and then calls load; load attaches handlers and
 * queues getData, which fills the form and reads the settings and slider images from the
 * ConnectionEStore database. On Save, if an HTTP probe succeeds, the logo goes to the local row,
 * the business row is inserted or updated remotely, and saveUpdateStatusSetting then writes
 * settings and rewrites slider rows. The logo file in inputFile and the row list are shared by
 * these steps.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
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
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableCell;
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
     * Root node returned by getView. It is created inline in the constructor, filled by initUI,
     * and detached from root when the close button is pressed.
     */
    private final StackPane view;

    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;

    private JFXTextField txtBuizName;

    private HBox hbxCategoryPhone;
    private JFXTextField txtBuizCategory;
    private JFXTextField txtPhoneNo;
    private JFXTextField txtAddress;

    private HBox hbxBuizLogo;
    private HBox hbxContentLogo;
    private ImageView imgBuizLogo;
    private JFXButton btnChooseLogo;

    private Label lblSubHeading;
    private JFXComboBox cbxRetailPriceStatus;
    private JFXComboBox cbxWholesalePriceStatus;
    private JFXComboBox cbxShowStockStatus;


    private Separator separator;

    private HBox hbxChooseImage;
    private HBox hbxImageHeading;
    private Label lblImageHeading;
    private JFXButton btnAddImage;
    private TableView tblSliderImage;
    private TableColumn clmSrNo;
    private TableColumn clmImage;
    private TableColumn clmEdit;
    private TableColumn clmDelete;
    private HBox hbxFooter;
    private JFXButton btnSave;

    /**
     * These public fields are never assigned here, but the close handler uses both. The host must
     * set them before the close button can be pressed.
     */
    public StackPane root;
    public Pane pane;

    /**
     * Logo file that Save streams into buiz_image in both databases. It is set by the choose-logo
     * handler, or by getData after it copies the stored logo to disk. While it is null, Save
     * writes SQL NULL instead of an image.
     */
    private File inputFile;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    private ConnectionEStore dbConEStore;
    /**
     * Backing list of the slider table. getTableData appends to it, edit handlers replace rows in
     * place, and saveImages reads it back through the table's items, since addImageRow installs
     * this same list as the items.
     */
    private final ObservableList<StoreBusinessInsertModel> list;

    /**
     * Every helper and the list are assigned before initUI runs. initUI ends in load, whose
     * handlers and deferred getData use them.
     */
    public StoreBusinessSetting(Model model) {
        this.model = model;
        hTrans = new Trans(this.model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        dbConEStore = new ConnectionEStore(model);
        list = FXCollections.observableArrayList();
        this.initUI(view = new StackPane());
    }

    /**
     * Stacks the form vertically in a VBox capped at 500 pixels: header with close button,
     * read-only text fields, the logo row beside the settings combos, the choose-logo button, a
     * separator, the slider heading with Add Image, the table, and a footer with Save. The order
     * passed to content.getChildren() is the on-screen order.
     */
    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(20);
        content.getStyleClass().add("Contentradius");
        content.setPadding(new Insets(10));
        content.setPrefWidth(500);
        content.setMaxWidth(500);

        hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxHeader.setPrefHeight(50);
        hbxHeader.setMaxHeight(50);
        hbxHeader.setMinHeight(50);
        lblHeader = new Label("Business Setting");
        lblHeader.getStyleClass().add("label_hader");
        lblHeader.getStyleClass().add("label_Header");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbx_Right");
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        // The right box grows to take all spare header width, which pushes the close button to the
        // far right.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);


        txtBuizName = new JFXTextField();
        txtBuizName.setPromptText("Business Name");
        // The four text fields are never editable. Save writes only what getData copied from the
        // local row, so an empty local row sends empty strings to the remote table.
        txtBuizName.setEditable(false);

        hbxCategoryPhone = new HBox(10);

        txtBuizCategory = new JFXTextField();
        txtBuizCategory.setPromptText("Business Category");
        txtBuizCategory.setEditable(false);
        HBox.setHgrow(txtBuizCategory, Priority.ALWAYS);

        txtPhoneNo = new JFXTextField();
        txtPhoneNo.setPromptText("Phone No");
        txtPhoneNo.setEditable(false);
        HBox.setHgrow(txtPhoneNo, Priority.ALWAYS);
        hbxCategoryPhone.getChildren().addAll(txtBuizCategory, txtPhoneNo);


        txtAddress = new JFXTextField();
        txtAddress.setPromptText("Address");
        txtAddress.setEditable(false);

        hbxBuizLogo = new HBox(10);
        hbxBuizLogo.setAlignment(Pos.CENTER_LEFT);

        hbxContentLogo = new HBox();
        hbxContentLogo.getStyleClass().add("hbx-buiz-logo");
        imgBuizLogo = new ImageView();
        imgBuizLogo.setSmooth(true);
        imgBuizLogo.setPreserveRatio(true);
        imgBuizLogo.setFitWidth(150);
        imgBuizLogo.setFitHeight(150);
        hbxContentLogo.getChildren().add(imgBuizLogo);

        btnChooseLogo = new JFXButton("Choose Business Logo");
        lblSubHeading = new Label("Advanced Setting");
        lblSubHeading.getStyleClass().add("label_hader");
        lblSubHeading.getStyleClass().add("label_Header");
        cbxRetailPriceStatus = new JFXComboBox();
        cbxRetailPriceStatus.setPromptText("Retail Price Status");
        cbxWholesalePriceStatus = new JFXComboBox();
        cbxWholesalePriceStatus.setPromptText("Wholesale Price Status");
        cbxShowStockStatus = new JFXComboBox();
        cbxShowStockStatus.setPromptText("Stock Status");
        // The combos sit in a growing VBox beside the fixed 150x150 logo, so they take whatever
        // width the logo leaves.
        VBox vbxCombobox = new VBox(20);
        HBox.setHgrow(vbxCombobox, Priority.ALWAYS);

        vbxCombobox.getChildren().addAll(lblSubHeading, cbxRetailPriceStatus, cbxWholesalePriceStatus, cbxShowStockStatus);

        hbxBuizLogo.getChildren().addAll(hbxContentLogo, vbxCombobox);

        separator = new Separator(Orientation.HORIZONTAL);

        hbxChooseImage = new HBox();
        hbxChooseImage.setAlignment(Pos.CENTER_RIGHT);
        hbxImageHeading = new HBox();
        HBox.setHgrow(hbxImageHeading, Priority.ALWAYS);
        lblImageHeading = new Label("Business Slider Setting");
        lblImageHeading.getStyleClass().add("label_hader");
        lblImageHeading.getStyleClass().add("label_Header");
        hbxImageHeading.getChildren().add(lblImageHeading);

        btnAddImage = new JFXButton("Add Image");
        hbxChooseImage.getChildren().addAll(hbxImageHeading, btnAddImage);

        // These columns get their value factories in cellFactory, which load calls before any row
        // is added.
        tblSliderImage = new TableView();
        clmSrNo = new TableColumn("#");
        clmImage = new TableColumn("Image");
        clmEdit = new TableColumn("Edit");
        clmDelete = new TableColumn("Delete");

        tblSliderImage.getColumns().addAll(clmSrNo, clmImage, clmEdit, clmDelete);

        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbx_Futter");
        hbxFooter.setAlignment(Pos.CENTER_RIGHT);
        hbxFooter.setSpacing(10);
        btnSave = new JFXButton("Save");
        hbxFooter.getChildren().addAll(btnSave);


        content.getChildren().addAll(hbxHeader, txtBuizName, hbxCategoryPhone, txtAddress, hbxBuizLogo, btnChooseLogo, separator, hbxChooseImage, tblSliderImage, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // load is called last because it attaches handlers to controls that must already exist.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Adds choosers, combo items, the Save and close handlers, and then queues the first data
     * load. getData runs through Platform.runLater, so it starts after the constructor has
     * returned.
     */
    private void load() {
        cellFactory();
        // A cancelled chooser returns null and adds nothing. Each chosen PNG or JPG becomes one
        // new table row, and that row is only stored when Save is pressed.
        btnAddImage.setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());
            if (selectedFile != null) {
                addImageRow(selectedFile);
            }
        });
        // Each combo offers ON and OFF and starts at ON. getData later overwrites the three values
        // from the remote settings row. If the LEFT JOIN finds no settings row, the values it
        // passes are null and the combos end up blank.
        cbxRetailPriceStatus.getItems().addAll("ON", "OFF");
        cbxRetailPriceStatus.setValue("ON");

        cbxWholesalePriceStatus.getItems().addAll("ON", "OFF");
        cbxWholesalePriceStatus.setValue("ON");

        cbxShowStockStatus.getItems().addAll("ON", "OFF");
        cbxShowStockStatus.setValue("ON");

        btnChooseLogo.setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());
            if (selectedFile != null) {
                // The preview is loaded through a file URL built from the absolute path. inputFile
                // is pointed at the same path so that the next Save streams this file.
                imgBuizLogo.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
                inputFile = new File(selectedFile.getAbsolutePath());
            }
        });
        btnSave.setOnAction(event -> {
            // When the probe fails, only the offline alert is shown and neither database is
            // written.
            if (netIsAvailable()) {
                try {
                    InputStream inputStream = null;
                    if (inputFile != null) {
                        inputStream = new FileInputStream(inputFile);
                    }
                    // Only buiz_image of the local row changes. The row is chosen by
                    // model.getBuizId(), which is the same key getData reads with.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET buiz_image=? WHERE business_name_and_id = '" + model.getBuizId() + "'");
                    if (inputStream != null) {
                        // The stream length is the file length cast to int. The driver reads that
                        // many bytes from the file stream.
                        ps.setBinaryStream(1, inputStream, (int) inputFile.length());
                    } else {
                        // With no logo file, the column is cleared to SQL NULL.
                        ps.setNull(1, Types.NULL);
                    }
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException | FileNotFoundException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                int buizId;
                try (java.sql.Connection con = dbConEStore.getConnection()) {
                    // The remote business row is matched by name with single quotes doubled. Three
                    // cases follow: no row means insert; a row with no serial code is claimed; a
                    // row carrying this install's serial code is updated. Any other match ends in
                    // the database_not_sync error.
                    ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT id FROM tbl_buiz_info WHERE buiz_name = '" + txtBuizName.getText().replace("'", "''") + "'");
                    if (rs.next()) {
                        try (java.sql.Connection con1 = dbConEStore.getConnection()) {
                            // A row whose serial_code is NULL has not been claimed yet. The update
                            // below writes model.getSerialCode() into it, so later saves match the
                            // second case instead.
                            ResultSet rs1 = dbConEStore.csExecuteQuery(con1, "SELECT id FROM tbl_buiz_info WHERE buiz_name = '" + txtBuizName.getText().replace("'", "''") + "' and serial_code IS NULL");
                            if (rs1.next()) {
                                buizId = rs1.getInt("id");
                                InputStream inputStream = null;
                                if (inputFile != null) {
                                    inputStream = new FileInputStream(inputFile);
                                }
                                // This update targets the id from rs1 and runs on the outer
                                // connection.
                                PreparedStatement ps = con.prepareStatement("UPDATE tbl_buiz_info SET buiz_name=?, category=?, address=?, phone_no=?, buiz_image=?, serial_code=?, expiry_date=? WHERE id = " + buizId + "");
                                ps.setString(1, txtBuizName.getText());
                                ps.setString(2, txtBuizCategory.getText());
                                ps.setString(3, txtAddress.getText());
                                ps.setString(4, txtPhoneNo.getText());
                                if (inputStream != null) {
                                    ps.setBinaryStream(5, inputStream, (int) inputFile.length());
                                } else {
                                    ps.setNull(5, Types.NULL);
                                }
                                ps.setString(6, model.getSerialCode());
                                ps.setDate(7, Date.valueOf(model.getBuizExpiryDate()));
                                ps.executeUpdate();
                                con.close();
                                // The id that was found is passed on, so the settings row and
                                // slider images attach to this business row.
                                saveUpdateStatusSetting(buizId);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            } else {
                                try (java.sql.Connection con2 = dbConEStore.getConnection()) {
                                    // This is reached only when the name exists and its
                                    // serial_code is set. The row counts as this install's only if
                                    // that serial equals model.getSerialCode().
                                    ResultSet rs2 = dbConEStore.csExecuteQuery(con2, "SELECT id FROM tbl_buiz_info WHERE buiz_name = '" + txtBuizName.getText().replace("'", "''") + "' and serial_code = '" + model.getSerialCode() + "'");
                                    if (rs2.next()) {
                                        buizId = rs2.getInt("id");
                                        InputStream inputStream = null;
                                        if (inputFile != null) {
                                            inputStream = new FileInputStream(inputFile);
                                        }
                                        // Same column list as the unclaimed-row update. Writing
                                        // serial_code again keeps it equal to the value the row
                                        // was matched by.
                                        PreparedStatement ps = con2.prepareStatement("UPDATE tbl_buiz_info SET buiz_name=?, category=?, address=?, phone_no=?, buiz_image=?, serial_code=?, expiry_date=? WHERE id = " + rs2.getInt("id") + "");
                                        ps.setString(1, txtBuizName.getText());
                                        ps.setString(2, txtBuizCategory.getText());
                                        ps.setString(3, txtAddress.getText());
                                        ps.setString(4, txtPhoneNo.getText());
                                        if (inputStream != null) {
                                            ps.setBinaryStream(5, inputStream, (int) inputFile.length());
                                        } else {
                                            ps.setNull(5, Types.NULL);
                                        }
                                        ps.setString(6, model.getSerialCode());
                                        ps.setDate(7, Date.valueOf(model.getBuizExpiryDate()));
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                        saveUpdateStatusSetting(buizId);
                                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    } else {
                                        // The name is taken by a row with a different serial code.
                                        // Nothing is written remotely, and the local logo update
                                        // above has already run.
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("a_title_err_at_error"), hTrans.trans("database_not_sync"));
                                    }
                                }
                            }
                        }
                    } else {
                        InputStream inputStream = null;
                        if (inputFile != null) {
                            inputStream = new FileInputStream(inputFile);
                        }
                        // A new business row gets the form's texts, the logo, and the serial code
                        // and expiry date from model.
                        PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_buiz_info (buiz_name, category, address, phone_no, buiz_image, serial_code, expiry_date) VALUES(?,?,?,?,?,?,?)");
                        ps.setString(1, txtBuizName.getText());
                        ps.setString(2, txtBuizCategory.getText());
                        ps.setString(3, txtAddress.getText());
                        ps.setString(4, txtPhoneNo.getText());
                        if (inputStream != null) {
                            ps.setBinaryStream(5, inputStream, (int) inputFile.length());
                        } else {
                            ps.setNull(5, Types.NULL);
                        }
                        ps.setString(6, model.getSerialCode());
                        ps.setDate(7, Date.valueOf(model.getBuizExpiryDate()));
                        ps.executeUpdate();
                        con.close();
                        // The new row's id is not read back, so 0 is passed. If no tbl_setting row
                        // has buiz_id 0, saveUpdateStatusSetting looks the id up by business name
                        // and uses that id for the slider images too.
                        saveUpdateStatusSetting(0);
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    }
                } catch (SQLException | FileNotFoundException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("a_title_err_at_error"), hTrans.trans("no_internet_is_available"));
            }
        });

        // Closing hides the host pane and detaches this view. The form object itself is not reset.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().remove(view);
        });
        // getData is queued for the FX thread rather than run inline. It then runs after the node
        // tree is built and the constructor has finished.
        Platform.runLater(this::getData);
    }

    /**
     * Runs in two phases: first the local row for model.getBuizId() fills the text fields and
     * logo, then, if online, the remote settings and slider images are looked up by the business
     * name just loaded. The order matters because both remote queries use txtBuizName.
     */
    private void getData() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone_no, address, business_category, business_name, buiz_image FROM tbl_expire_project WHERE business_name_and_id = '" + model.getBuizId() + "'");
            if (rs.next()) {
                txtBuizName.setText(rs.getString("business_name"));
                txtBuizCategory.setText(rs.getString("business_category"));
                txtPhoneNo.setText(rs.getString("phone_no"));
                txtAddress.setText(rs.getString("address"));
                // A stored logo is copied in 1024-byte chunks to photo.jpg in the working
                // directory, overwriting any earlier copy. inputFile is then pointed at it, so
                // saving without choosing a new logo writes the same image back.
                if (rs.getBinaryStream("buiz_image") != null && rs.getBinaryStream("buiz_image").available() > 0) {
                    File imgFile = new File("photo.jpg");
                    InputStream is = rs.getBinaryStream("buiz_image");
                    OutputStream os = new FileOutputStream(imgFile);
                    byte[] content = new byte[1024];
                    int size = 0;
                    while ((size = is.read(content)) != -1) {
                        os.write(content, 0, size);
                    }
                    os.close();
                    is.close();
                    inputFile = new File(imgFile.getAbsolutePath());
                    imgBuizLogo.setImage(new Image("file:///" + imgFile.getAbsolutePath()));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (netIsAvailable()) {
            try (java.sql.Connection con = dbConEStore.getConnection()) {
                // The settings come from the first business row with this name joined to its
                // settings row. With no business row, the combos keep their ON defaults.
                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT retail_status, wholesale_status, stock_status FROM tbl_buiz_info as b LEFT JOIN tbl_setting as s on s.buiz_id = b.id WHERE b.buiz_name = '" + txtBuizName.getText().replace("'", "''") + "'");
                if (rs.next()) {
                    cbxRetailPriceStatus.setValue(rs.getString("retail_status"));
                    cbxWholesalePriceStatus.setValue(rs.getString("wholesale_status"));
                    cbxShowStockStatus.setValue(rs.getString("stock_status"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (java.sql.Connection con = dbConEStore.getConnection()) {
                SQL sql = new SQL(model);
                // The result is used as the business id for the slider query. Images found are
                // added to the table in result order.
                int buizId = sql.getIncId(dbConEStore, "tbl_buiz_info", "buiz_name = '" + txtBuizName.getText().replace("'", "''") + "'");
                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT image FROM tbl_slider_image WHERE buiz_id = '" + buizId + "'");
                while (rs.next()) {
                    if (rs.getBinaryStream("image") != null && rs.getBinaryStream("image").available() > 0) {
                        // each slider row keeps its own file, apart from the logo file
                        File imgFile = new File("slider_" + list.size() + ".jpg");
                        InputStream is = rs.getBinaryStream("image");
                        OutputStream os = new FileOutputStream(imgFile);
                        byte[] content = new byte[1024];
                        int size = 0;
                        while ((size = is.read(content)) != -1) {
                            os.write(content, 0, size);
                        }
                        os.close();
                        is.close();
                        // Loaded images go through the same row builder as newly chosen ones. They
                        // are then saved again like any other row.
                        addImageRow(imgFile);
                    }
                }
            } catch (SQLException | IOException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // Checks internet access by opening a connection to a public site; a connect or read taking
    // over 5 seconds counts as offline.
    private boolean netIsAvailable() {
        try {
            final URL url = new URL("http://www.google.com");
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            conn.getInputStream().close();
            return true;
        } catch (MalformedURLException e) {
            // The URL is a fixed literal, so this branch only wraps the checked exception. Any
            // other I/O failure, timeouts included, returns false.
            throw new RuntimeException(e);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the three combo values in tbl_setting, then slider images for the business. buiz
     * holds the business id those images use. It stays as passed when a settings row already
     * exists, and becomes the id found by name when a settings row has to be created.
     */
    private void saveUpdateStatusSetting(int buizId) {
        int buiz = buizId;
        try (java.sql.Connection con = dbConEStore.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT id FROM tbl_setting WHERE buiz_id = '" + buizId + "'");
            if (rs.next()) {
                PreparedStatement ps = con.prepareStatement("UPDATE tbl_setting SET retail_status=?, wholesale_status=?, stock_status=? WHERE id=?");
                // setObject receives the selected item, which is "ON", "OFF" or null when nothing
                // is selected.
                ps.setObject(1, cbxRetailPriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(2, cbxWholesalePriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(3, cbxShowStockStatus.getSelectionModel().getSelectedItem());
                // The key passed is the id of the first settings row found for this business.
                ps.setString(4, String.valueOf(rs.getInt("id")));
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                // This branch covers a call with 0 after an insert. The business id is resolved by
                // name, and both the new settings row and the slider images below use it.
                int id = sql.getIncId(dbConEStore, "tbl_buiz_info", "buiz_name = '" + txtBuizName.getText().replace("'", "''") + "'");
                buiz = id;
                PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_setting (retail_status, wholesale_status, stock_status, buiz_id) VALUES (?,?,?,?)");
                ps.setObject(1, cbxRetailPriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(2, cbxWholesalePriceStatus.getSelectionModel().getSelectedItem());
                ps.setObject(3, cbxShowStockStatus.getSelectionModel().getSelectedItem());
                ps.setString(4, String.valueOf(id));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbConEStore.getConnection()) {
            // Selecting null only tests whether the business already has slider rows. If it does,
            // saveImages(buiz) renumbers them in place; if not, saveImages(0, buiz) appends new
            // rows with fresh ids.
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT null FROM tbl_slider_image WHERE buiz_id = '" + buiz + "'");
            if (rs.next()) {
                saveImages(buiz);
            } else {
                saveImages(0, buiz);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one row and sets the shared list as the table's items. After the first call this
     * setItems passes the same list again.
     */
    private void addImageRow(File file) {
        getTableData(file);
        tblSliderImage.setItems(list);
    }

    /**
     * Builds one slider row: a 50x50 preview, a pencil icon that swaps the file, and a delete
     * icon. The handlers reach the current model row through the row holder, because an edit
     * replaces that object in the list.
     */
    private void getTableData(File file) {
        // The holder lets the edit handler swap in a new file after the row has been built. The
        // model row is then replaced with one that holds the new file.
        AtomicReference<File> file1 = new AtomicReference<>(file);
        ImageView imageView = new ImageView("file:///" + file1.get().getAbsolutePath());
        imageView.setFitHeight(50);
        imageView.setFitWidth(50);
        AtomicReference<StoreBusinessInsertModel> row = new AtomicReference<>();
        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
        MaterialDesignIconView btnEdit = new MaterialDesignIconView(MaterialDesignIcon.LEAD_PENCIL);
        btnEdit.setOnMouseClicked(event -> {
            FileChooser fileChooser = new FileChooser();
            // The chooser opens in the folder of the row's current file, so a row loaded from
            // slider_N.jpg starts in the working directory.
            fileChooser.setInitialDirectory(file1.get().getAbsoluteFile().getParentFile());
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
            File selectedFile = fileChooser.showOpenDialog(model.getStage());
            if (selectedFile != null) {
                file1.set(selectedFile);
                imageView.setImage(new Image("file:///" + file1.get().getAbsolutePath()));
                StoreBusinessInsertModel updated = new StoreBusinessInsertModel(imageView, file1.get(), btnEdit, btnDelete);
                // The old object's index is found before the holder is moved to the new object, so
                // the new row takes the same table position.
                list.set(list.indexOf(row.get()), updated);
                row.set(updated);
            }
        });
        btnDelete.setOnMouseClicked(event -> {
            // Delete removes the row whose icon was clicked, whatever row is selected.
            tblSliderImage.getItems().remove(row.get());
        });
        // The holder is filled before the row is added, so both icon handlers, which run later,
        // see a row object.
        row.set(new StoreBusinessInsertModel(imageView, file1.get(), btnEdit, btnDelete));
        list.add(row.get());
    }

    /**
     * The # column numbers its rows through TableViewSerialNo's line-number cell factory. The
     * other three columns read the img, btnEdit and btnDelete properties of each model row through
     * PropertyValueFactory. The default cell then shows those Node values as graphics.
     */
    private void cellFactory() {
        TableViewSerialNo t = new TableViewSerialNo();
        clmSrNo.setCellFactory(t.new LineNumbersCellFactory<>());
        clmImage.setCellValueFactory(new PropertyValueFactory("img"));
        clmEdit.setCellValueFactory(new PropertyValueFactory("btnEdit"));
        clmDelete.setCellValueFactory(new PropertyValueFactory("btnDelete"));
    }

    /**
     * Renumbers an existing slider block. pKey is the business's smallest image id and rowId its
     * stored image count. Following rows are shifted so the table's images fit from pKey on.
     * Example: images at ids 10 to 12, other businesses at 13 to 20, table holding 5 rows. The
     * followers move by 2 to 15 to 22, and the five images take 10 to 14.
     */
    private void saveImages(int buizId) {
        int pKey = getIdAndRowCount(buizId).getKey();
        int rowId = getIdAndRowCount(buizId).getValue();
        reInsertDataInTable("tbl_slider_image", rowId, pKey, buizId);
        saveImages(pKey, buizId);
    }

    /**
     * Returns the smallest id and row count of one business's slider images. MIN over no rows is
     * NULL, which getInt reads as 0, so no rows or a failed query both give (0, 0).
     */
    private Pair<Integer, Integer> getIdAndRowCount(int buizId) {
        int pKey = 0;
        int invoiceRow = 0;
        try (java.sql.Connection con = dbConEStore.getConnection()) {
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) AS tableRow FROM tbl_slider_image WHERE buiz_id = " + buizId + "");
            if (rs.next()) {
                pKey = rs.getInt("id");
                invoiceRow = rs.getInt("tableRow");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(pKey, invoiceRow);
    }

    // Re-inserts the rows that follow this business's images with ids shifted by the change in image count,
    // after deleting every row from pKey on.
    private void reInsertDataInTable(String tableName, int orderRow, int pKey, int buizId) {
        try {
            ResultSet rs;
            Statement statement;
            PreparedStatement ps;
            // maxId marks the end of this business's block and tableRow is the new image count.
            // The shift is tableRow minus orderRow in both branches, written differently, and it
            // is zero when the counts match.
            int maxId = getMaxId(buizId);
            int tableRow = tblSliderImage.getItems().size();
            statement = dbConEStore.getConnection().createStatement();
            if (tableRow > orderRow) {
                PreparedStatement insert = null;
                try {
                    // The following rows are read and batched before the delete, because the
                    // delete removes them. Only the batch keeps their data.
                    rs = dbConEStore.csExecuteQuery(statement.getConnection(), "SELECT * FROM " + tableName + " WHERE id > '" + maxId + "'");
                    insert = prepareShiftedInsert(statement.getConnection(), tableName, rs, tableRow - orderRow);
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    statement.getConnection().close();
                    return;
                }
                // Deleting from pKey up removes this business's block and every later row.
                // Replaying the batch restores the later rows at shifted ids, which leaves pKey to
                // pKey+tableRow-1 free for saveImages. This relies on the business's ids running
                // contiguously from pKey to maxId.
                ps = statement.getConnection().prepareStatement("DELETE FROM " + tableName + " WHERE id >= " + pKey);
                ps.executeUpdate();
                if (insert != null) {
                    insert.executeBatch();
                }
                statement.getConnection().close();
            } else {
                PreparedStatement insert = null;
                try {
                    rs = dbConEStore.csExecuteQuery(statement.getConnection(), "SELECT * FROM " + tableName + " WHERE id > " + maxId + "");
                    // With fewer images than before the shift is negative: 3 stored and 2 in the
                    // table moves row 13 to 12, next to the images at 10 and 11.
                    insert = prepareShiftedInsert(statement.getConnection(), tableName, rs, -(orderRow - tableRow));
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    statement.getConnection().close();
                    return;
                }
                ps = statement.getConnection().prepareStatement("DELETE FROM " + tableName + " WHERE id >= " + pKey);
                ps.executeUpdate();
                if (insert != null) {
                    insert.executeBatch();
                }
                statement.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one INSERT whose column list comes from the result set's metadata. The trailing ", "
     * of both lists is cut off by the substring: three columns give "id, buiz_id, image" and "?,
     * ?, ?". Each remaining row is added to the batch, which is returned unexecuted. An empty
     * result gives an empty batch.
     */
    private PreparedStatement prepareShiftedInsert(java.sql.Connection con, String tableName, ResultSet rs, int shift) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        String columnName = "";
        String value = "";
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            columnName = columnName + metaData.getColumnName(i) + ", ";
            value = value + "?, ";
        }
        PreparedStatement insert = con.prepareStatement("INSERT INTO " + tableName + " (" + columnName.substring(0, columnName.length() - 2) + ") VALUES (" + value.substring(0, value.length() - 2) + ")");
        while (rs.next()) {
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                Object data = rs.getObject(i);
                // Only the id column, whatever case the driver reports its name in, gets the
                // shift. Every other column is copied unchanged.
                if (metaData.getColumnName(i).equalsIgnoreCase("ID")) {
                    insert.setInt(i, rs.getInt(i) + shift);
                } else if (data == null) {
                    // Nulls are bound with the column's reported SQL type, so the driver knows
                    // what type each null has.
                    insert.setNull(i, metaData.getColumnType(i));
                } else if (data instanceof Blob) {
                    // Blob values are copied as their full byte arrays.
                    insert.setBytes(i, rs.getBytes(i));
                } else {
                    insert.setObject(i, data);
                }
            }
            insert.addBatch();
        }
        return insert;
    }

    /**
     * Returns the largest slider id of the business, or 0 when it has none or the query fails.
     * With no rows, MAX gives NULL, which getInt reads as 0.
     */
    private int getMaxId(int buizId) {
        int pKey = 0;
        try (java.sql.Connection con = dbConEStore.getConnection()) {
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_slider_image WHERE buiz_id = " + buizId + "");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    /**
     * Inserts one tbl_slider_image row per table row in table order, with consecutive ids starting
     * at id. When id is 0, the start is one more than the value getIncId returns for the table.
     * Example: id 10 with three rows writes ids 10, 11 and 12.
     */
    private void saveImages(int id, int buizId) {
        try {
            SQL sql = new SQL(model);
            int moduleId = id == 0 ? (sql.getIncId(dbConEStore, "tbl_slider_image") + 1) : id;
            PreparedStatement ps = dbConEStore.prepareStatement("INSERT INTO tbl_slider_image( id, buiz_id, image)VALUES ( ?,?,?)");
            // getTableView() leads back to the table itself, so this is the full item list, not
            // the selection. Every row is saved whether or not it is selected.
            ObservableList<StoreBusinessInsertModel> sel = tblSliderImage.getSelectionModel().getTableView().getItems();
            int rows = tblSliderImage.getItems().size();
            for (int j = 0; j < rows; j++) {
                // This local variable hides the model field for the rest of the loop body.
                StoreBusinessInsertModel model = sel.get(j);
                ps.setInt(1, moduleId++);
                ps.setInt(2, buizId);
                InputStream inputStream;
                inputStream = null;
                if (model.getFile() != null) {
                    inputStream = new FileInputStream(model.getFile());
                }
                if (inputStream != null) {
                    // Each file is streamed with its length cast to int, as for the logo.
                    ps.setBinaryStream(3, inputStream, (int) model.getFile().length());
                } else {
                    ps.setNull(3, Types.NULL);
                }
                ps.addBatch();
            }
            // All rows go in one batch. An empty table gives an empty batch, and the delete in
            // reInsertDataInTable will already have removed the old images.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private class ButtonCell extends TableCell<StoreBusinessInsertModel, Boolean> {

        final JFXButton editButton = new JFXButton("Edit");
        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<StoreBusinessInsertModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            editButton.setOnAction((ActionEvent t) -> {
                StoreBusinessInsertModel currentPerson = (StoreBusinessInsertModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
            });
            cellButton.setOnAction((ActionEvent t) -> {
                StoreBusinessInsertModel currentPerson = (StoreBusinessInsertModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
                removeSelectedRow.remove(currentPerson);
            });
        }

        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }
}
