/*
 * Shows an image inside a pannable scroll pane. During construction, setImage(null) looks up the
 * orderId query parameter of the page URL and loads that row's order_img blob from tbl_order
 * through ConnectionEStore. Callers can later pass an Image to setImage directly. The close button
 * starts hidden and takes no layout space. When fired it hides pane and removes the view from
 * stkRoot, both fields the caller must set first.
 */
package com.briverio.esalesanalyst.module.onlinestore.helper;

import com.jfoenix.controls.JFXButton;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Model;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PreviewImage {

    private final StackPane view;
    public JFXButton btnClose;
    private Label lblImage;
    public StackPane stkRoot;
    public Pane pane;

    private final Model model;
    private final ConnectionEStore dbConEStore;

    public PreviewImage(Model model) {

        this.model = model;
        this.dbConEStore = new ConnectionEStore(model);

        initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("preview-image");
        // A USE_PREF_SIZE maximum keeps the view at its content size instead of stretching to fill
        // its parent.
        view.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        {
            ScrollPane scrollPane = new ScrollPane();
            scrollPane.setPannable(true);
            scrollPane.setFitToHeight(true);
            // Fitting both directions makes the VBox fill the viewport, so small images do not
            // leave the scroll area partly empty.
            scrollPane.setFitToWidth(true);
            {
                {
                    VBox vbxMain = new VBox();
                    {
                        {
                            this.btnClose = new JFXButton("X");
                            btnClose.setVisible(false);
                            // Binding managed to visible means the hidden button leaves no gap;
                            // setting it visible restores both display and layout.
                            btnClose.managedProperty().bind(btnClose.visibleProperty());
                        }

                        {
                            lblImage = new Label();
                            // No image given: load the order image named in the URL
                            setImage(null);
                        }
                        vbxMain.getChildren().addAll(btnClose, lblImage);
                    }
                    scrollPane.setContent(vbxMain);
                }
            }

            // pane and stkRoot are never set here, so they must be assigned by the caller before
            // this button can be fired.
            btnClose.setOnAction((event) -> {
                pane.setVisible(false);
                stkRoot.getChildren().remove(view);
            });

            view.getChildren().addAll(scrollPane);
        }

    }

    /**
     * A non-null image is wrapped in an aspect-preserving, smoothed ImageView. A null image
     * triggers the database lookup. Each success replaces the label's graphic; when nothing is
     * found the previous graphic stays.
     */
    public void setImage(Image image) {

        if (image != null) {
            ImageView img = new ImageView();
            img.setImage(image);
            img.setPreserveRatio(true);
            img.setSmooth(true);

            this.lblImage.setGraphic(img);
        } else {
            {
                // Relies on running in the browser runtime, where the stage has a page API. A
                // missing orderId parameter yields null, and id = NULL matches no row, so no image
                // is set.
                String orderId = WebAPI.getWebAPI(this.model.getStage()).getURLQueryParams().get("orderId");

                // Try-with-resources closes the statement and connection on every exit path.
                try (Connection con = dbConEStore.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT order_img FROM tbl_order WHERE id = ?")) {
                    ps.setString(1, orderId);
                    ResultSet rs = ps.executeQuery();
                    // Decodes only when a row exists and its blob is non-null and reports
                    // available bytes; otherwise the label is left as it was.
                    if (rs.next() && rs.getBinaryStream("order_img") != null && rs.getBinaryStream("order_img").available() > 0) {
                        ImageView img = new ImageView();
                        img.setImage(new Image(rs.getBinaryStream("order_img")));
                        img.setPreserveRatio(true);
                        img.setSmooth(true);

                        this.lblImage.setGraphic(img);
                    }
                } catch (SQLException | IOException ex) {
                    // SQL and stream errors are logged and the label keeps its current graphic.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public StackPane getView() {
        return view;
    }

}
