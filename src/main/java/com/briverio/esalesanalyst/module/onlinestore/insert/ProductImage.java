/*
 * A popup form that lets the user pick a PNG or JPG image for one product and stores it as binary
 * data in the online store database. The constructor builds the controls. load then wires the
 * buttons and queues getData on the JavaFX thread. getData resolves businessId and downloads any
 * image already stored for the product, then shows it. save updates the existing row for productId
 * and businessId, or inserts one, then closes the form. Callers set productId and root; both are
 * read only later, when getData, save or close runs.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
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

public class ProductImage
{
    
    /**
     * Root node of the form; it is assigned in the constructor and is also the node that close
     * removes from root.
     */
    public final StackPane view;
    
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXTextField txtProductName;
    private ImageView imgProduct;
    private JFXButton btnBrowseImage;
    private JFXButton btnSave;
    public StackPane root;
    /**
     * Set by the caller, not by this class; with the default 0, the queries look for product_id 0.
     */
    public int productId;
    public Pane pane;
    /**
     * Image that save uploads, set either by the browse button or by getData after downloading;
     * when it is null, save writes SQL NULL into the image column.
     */
    private File inputFile;
    
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final ConnectionEStore dbConEStore;
    private final DbConnection dbCon;
    private final SQL sql;
    
    /**
     * Filled by getData; it stays 0 when no business row matches, and save then writes buiz_id 0.
     */
    private int businessId;

    public ProductImage(Model model)
    {
        this.model = model;
        hView = new View(this.model);
        hTrans = new Trans(this.model);
        alerts = new Alerts(this.model);
        dbConEStore = new ConnectionEStore(this.model);
        dbCon = new DbConnection(this.model);
        sql = new SQL(this.model);
        
        // The field is assigned inside the call so the final view exists before initUI styles it
        // and adds children.
        initUI(view = new StackPane());
    }
    
    private void initUI(StackPane view)
    {
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");
        
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");
        
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-500");
        {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            {
                lblTitle = new Label(hTrans.trans("mc_product_image_cm"));
                lblTitle.getStyleClass().add("lblHeader");
                
                HBox hbxRight = new HBox();
                hbxRight.getStyleClass().add("hbxRight");
                HBox.setHgrow(hbxRight, Priority.ALWAYS);
                {
                    btnClose = new JFXButton();
                    btnClose.getStyleClass().add("btnCancel");
                    {
                        HBox hbxImage = new HBox();
                        hbxImage.getStyleClass().add("ImgClose");
                        hbxImage.setPrefWidth(35.0D);
                        hbxImage.setPrefHeight(35.0D);
                        btnClose.setGraphic(hbxImage);
                    }
                    hbxRight.getChildren().add(btnClose);
                }
                hbxHeader.getChildren().addAll(lblTitle, hbxRight);
            }
            
            txtProductName = new JFXTextField();
            txtProductName.setPromptText(hTrans.trans("a_name"));
            txtProductName.setEditable(false);
            
            HBox hbxImgProduct = new HBox();
            hbxImgProduct.getStyleClass().add("hbx_left");
            {
                HBox hbxContentLogo = new HBox();
                hbxContentLogo.getStyleClass().add("hbx-buiz-logo");
                {
                    imgProduct = new ImageView();
                    // Fixed 180 by 180 fit without keeping the ratio, so any chosen image is
                    // stretched to the size the label below states.
                    imgProduct.setSmooth(false);
                    imgProduct.setPreserveRatio(false);
                    imgProduct.setFitWidth(180.0);
                    imgProduct.setFitHeight(180.0);
                    hbxContentLogo.getChildren().add(imgProduct);
                }
                btnBrowseImage = new JFXButton("Choose Image");
                hbxImgProduct.getChildren().addAll(hbxContentLogo, btnBrowseImage);
            }
            
            Label lblImageSize = new Label("Standard Size 180 x 180 pixel");
            // Negative top padding pulls the size hint up toward the image row.
            lblImageSize.setPadding(new Insets(-5.0D, 0.0D, 0.0D, 0.0D));
            
            
            
            //===================================Footer=============================================
            HBox hbxFooter = new HBox();
            hbxFooter.getStyleClass().add("hbxRight");
            {
                btnSave = new JFXButton(hTrans.trans("save"));
                hbxFooter.getChildren().add(btnSave);
            }
            
            content.getChildren().addAll(hbxHeader, txtProductName, hbxImgProduct, lblImageSize, hbxFooter);
        }
        vbxMain.getChildren().add(content);
        
        
        // Hidden overlay layered above the form; close hides it again.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        
        view.getChildren().addAll(vbxMain, pane);
        
        // Runs last because the handlers it sets need btnSave, btnClose and btnBrowseImage to
        // exist.
        load();
    }
    
    public StackPane getView()
    {
        return view;
    }
    
    private void load()
    {
        btnSave.setOnAction(event -> save());
        
        // root must be set by the caller before this runs; the shortcut call with all nulls clears
        // the keys that load bound.
        btnClose.setOnAction((event) ->
        {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        
        btnBrowseImage.setOnAction((event) ->
        {
            FileChooser fileChooser = new FileChooser();
            
            //Set extension filter for image files
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"),
                    new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
            
            //Show open file dialog
            File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());
            
            if (selectedFile != null)
            {
                // Image takes a URL string, so the absolute path is given a file scheme prefix.
                imgProduct.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
                inputFile = new File(selectedFile.getAbsolutePath());
            }
        });
        
        // Deferred so the caller can assign productId after the constructor returns and before the
        // lookup runs.
        Platform.runLater(this::getData);
        // Binds btnSave and btnClose to the form's keyboard shortcuts until close clears them.
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }
    
    private void save()
    {
        // The connectivity probe runs before any remote query; offline, only an error alert is
        // shown and nothing is written.
        if (netIsAvailable())
        {
            try(Connection con = dbConEStore.getConnection())
            {
                // A matching row decides between updating its image and inserting a new row.
                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT * FROM tbl_buiz_product WHERE product_id = " + productId + " and buiz_id = " + businessId);
                if(rs.next())
                {
                    InputStream inputStream1 = null;
                    if(inputFile != null)
                    {
                        inputStream1 = new FileInputStream(inputFile);
                    }

                    //Update Image
                    PreparedStatement ps = dbConEStore.prepareStatement("UPDATE tbl_buiz_product SET image = ? WHERE id = " + rs.getInt("id"));
                    if (inputStream1 != null)
                    {
                        // The file length is cast to int, which the binary stream binding takes as
                        // its length.
                        ps.setBinaryStream(1, inputStream1, (int) inputFile.length());
                    } else
                    {
                        ps.setNull(1, 0);
                    }
                    ps.executeUpdate();
                    // The statement comes from dbConEStore rather than from con, so its connection
                    // is closed here explicitly.
                    ps.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // Closing follows the success alert, so the form is dismissed only after a
                    // write.
                    btnClose.fire();
                }else
                {
                    InputStream inputStream1 = null;
                    if(inputFile != null)
                    {
                        inputStream1 = new FileInputStream(inputFile);
                    }

                    //Insert Image
                    PreparedStatement ps = dbConEStore.prepareStatement("INSERT INTO tbl_buiz_product (image, product_id, buiz_id) VALUES(?,?,?)");
                    if (inputStream1 != null)
                    {
                        ps.setBinaryStream(1, inputStream1, (int) inputFile.length());
                    } else
                    {
                        ps.setNull(1, 0);
                    }
                    ps.setInt(2, productId);
                    ps.setInt(3, businessId);
                    ps.executeUpdate();
                    ps.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    btnClose.fire();
                }
            } catch (SQLException | FileNotFoundException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
        } else
        {
            alerts.showErrorAlert(hTrans.trans("a_title_some_went_wrong"), hTrans.trans("a_title_err_at_error"),
                    hTrans.trans("no_internet_is_available"));
        }
    }
    
    private void getData() 
    {
        // Stays empty when no row matches, and the remote lookup then searches for an empty name.
        String businessName = "";
        try (Connection con1 = dbCon.getConnection()) 
        {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT business_name from tbl_expire_project WHERE business_name_and_id='" + model.getBusinessId() + "'");

            // With several matching rows, the last one read wins.
            while (rs1.next()) 
            {
                businessName = rs1.getString("business_name");
            }
        } catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
                
        try (Connection con = dbConEStore.getConnection(); PreparedStatement ps = con.prepareStatement("SELECT MAX(id) AS id FROM tbl_buiz_info WHERE buiz_name = ?"))
        {
            ps.setString(1, businessName);
            ResultSet rs = ps.executeQuery();
            // MAX always returns one row; when nothing matches it is NULL, and getInt turns that
            // into 0.
            businessId = rs.next() ? rs.getInt("id") : 0;
        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        if (netIsAvailable())
        {
            try(Connection con = dbConEStore.getConnection())
            {
                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT image FROM tbl_buiz_product WHERE product_id = " + productId + " and buiz_id = " + businessId);

                // An image is shown only when the column holds a non-null stream with bytes
                // available; otherwise the view stays empty and inputFile unchanged.
                if (rs.next() && rs.getBinaryStream("image") != null && rs.getBinaryStream("image").available() > 0) 
                {
                    // The image is written to photo.jpg in the working directory, replacing any
                    // earlier copy.
                    File imgFile = new File("photo.jpg");
                    InputStream is = rs.getBinaryStream("image");
                    OutputStream os = new FileOutputStream(imgFile);
                    // The stream is copied in 1024-byte chunks; for example, a 2500-byte image
                    // takes reads of 1024, 1024 and 452 bytes before read returns -1.
                    byte[] content = new byte[1024];
                    int size;
                    while ((size = is.read(content)) != -1)
                    {
                        os.write(content, 0, size);
                    }
                    os.close();
                    is.close();
                    // Pointing inputFile at the downloaded copy means saving without browsing
                    // uploads the same image again instead of clearing it.
                    inputFile = new File(imgFile.getAbsolutePath());
                    imgProduct.setImage(new Image("file:///" + imgFile.getAbsolutePath()));
                }
            } catch (SQLException | IOException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }
    
    private boolean netIsAvailable()
    {
        try
        {
            // The probe address comes from the esales.online.url system property, with a public
            // site as the default.
            final URL url = new URL(System.getProperty("esales.online.url", "http://www.google.com"));
            final URLConnection conn = url.openConnection();
            // Both timeouts are 5 seconds, and save and getData call this on the JavaFX thread, so
            // the form can stall for up to about 10 seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // Opening the input stream makes the request actually happen; reaching the next line
            // counts as online.
            conn.getInputStream().close();
            return true;
        } catch (MalformedURLException e)
        {
            // A malformed configured URL is rethrown unchecked rather than treated as offline.
            throw new RuntimeException(e);
        } catch (IOException e)
        {
            // Any other I/O failure, including a timeout, is reported as no connection.
            return false;
        }
    }
}
