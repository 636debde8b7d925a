/*
 * Builds a scrollable JavaFX preview of an image and exposes it as a View page. When no image is
 * passed, it reads the order id from the page URL query and loads that order's stored image from
 * the e-store database. The constructor creates the database connection helper before building the
 * UI, because building the UI calls setImage(null), which queries the database. The close button
 * hides the caller-supplied pane and detaches this view from the caller-supplied root.
 */
package com.briverio.esalesanalyst.module.onlinestore.helper;

import com.jfoenix.controls.JFXButton;
import com.dalnodor.web.View;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PreviewImage extends View {

    private final StackPane view;
    private ScrollPane scrollPane;

    private VBox vbxMain;

    public JFXButton btnClose;

    private Label lblImage;

    public StackPane stkRoot;
    public Pane pane;

    private Model model;
    private ConnectionEStore dbConEStore;

    public PreviewImage(Model model) {

        this.model = model;

        dbConEStore = new ConnectionEStore(model);

        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("preview-image");
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the preview never grows past its
        // preferred size inside its parent.
        view.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

        scrollPane = new ScrollPane();
        scrollPane.setPannable(true);
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);

        vbxMain = new VBox();

        btnClose = new JFXButton("X");
        btnClose.setVisible(false);
        // Binding managed to visible makes the hidden button take no layout space in the VBox
        // until someone shows it.
        btnClose.managedProperty().bind(btnClose.visibleProperty());

        lblImage = new Label();
        // Runs the database lookup at construction, so a new preview already shows the order image
        // when one exists.
        setImage(null);

        vbxMain.getChildren().addAll(btnClose, lblImage);

        scrollPane.setContent(vbxMain);

        // pane and stkRoot are never set here, so the owner must assign both before showing and
        // clicking the button.
        btnClose.setOnAction((ActionEvent event) -> {

            pane.setVisible(false);
            stkRoot.getChildren().remove(view);
        });

        view.getChildren().addAll(scrollPane);
    }

    public void setImage(Image i) {

        if (i != null) {

            ImageView img = new ImageView();
            img.setImage(i);
            img.setPreserveRatio(true);
            img.setSmooth(true);

            lblImage.setGraphic(img);
        } else {

            // No image given: load the order's image selected by the "orderId" URL parameter
            String orderId = (String) WebAPI.getWebAPI(model.getStage()).getURLQueryParams().get("orderId");

            try (Connection con = dbConEStore.getConnection()) {

                PreparedStatement ps = con.prepareStatement("SELECT order_img FROM tbl_order WHERE id = ?");
                ps.setString(1, orderId);
                ResultSet rs = ps.executeQuery();

                // The graphic is replaced only when a row exists and its image stream has readable
                // bytes; otherwise the label keeps whatever graphic it had.
                if (rs.next() && rs.getBinaryStream("order_img") != null && rs.getBinaryStream("order_img").available() > 0) {

                    ImageView img = new ImageView();
                    img.setImage(new Image(rs.getBinaryStream("order_img")));
                    img.setPreserveRatio(true);
                    img.setSmooth(true);

                    lblImage.setGraphic(img);
                }
            } catch (SQLException | IOException ex) {

                // Failures are only logged, and the label keeps its previous graphic.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public StackPane getView() {
        return view;
    }

    @Override
    public String title() {
        return "Preview Image - " + Setting.TITLE;
    }

    @Override
    public String description() {
        return Setting.DESCRIPTION;
    }

    @Override
    public Node content() {
        return getView();
    }
}
