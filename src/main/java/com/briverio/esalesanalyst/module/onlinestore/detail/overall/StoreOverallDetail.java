/*
 * Builds a white product detail card and fills it with one product's name, company, category, sub
 * category and description, plus its latest wholesale price, retail price and comment, all read
 * through ConnectionMaria. The constructor builds the whole node tree at once. The public fields
 * pane, stkRoot and productId are read only later: the database load and the click handler on pane
 * run in a Platform.runLater task, and stkRoot is used only when the close button fires. Closing,
 * by the X button or by a click on pane, hides pane and detaches the card from stkRoot.
 */
package com.briverio.esalesanalyst.module.onlinestore.detail.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.server.ConnectionMaria;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.view.View;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class StoreOverallDetail {

    /**
     * Set by the caller after construction. pane is dereferenced in the deferred task, stkRoot
     * only when closing, and productId selects the row to load; left unset, it defaults to 0.
     */
    public Pane pane;
    public StackPane stkRoot;
    public int productId;

    /**
     * The card's root node, created once in the constructor and handed out by getView(); the close
     * action removes this exact instance from stkRoot.
     */
    private StackPane view;
    private VBox vbxMain;
    private HBox hbxButton;
    private JFXButton btnBack;
    private HBox hbxMain;
    private VBox vbxImage;
    private HBox hbxDeatil;
    private VBox vbxLeft;
    private HBox hbxProductHeader;
    private Label lblProductHeader;
    private HBox hbxProductValue;
    private Label lblProdcutValue;
    private HBox hbxCompanyHeader;
    private Label lblCompanyHeader;
    private HBox hbxCompanyValue;
    private Label lblCompanyValue;
    private HBox hbxCategory;
    private Label lblCategoryHeader;
    private HBox hbxCategoryValue;
    private Label lblCategoryValue;
    private HBox hbxSubCategory;
    private Label lblSubcategoryHeader;
    private HBox hbxSubCategoryValue;
    private Label lblSubCategoryValue;
    private VBox vbxRight;
    private HBox hbxRetailPrice;
    private Label lblRetailPriceHeader;
    private HBox hbxRetailPriceValue;
    private Label lblRetailPriceValue;
    private HBox hbxWholesalesPrice;
    private Label lblWholesalePriceHeader;
    private HBox hbxWholesalePriceValue;
    private Label lblWholesalePriceValue;
    private HBox hbxComment;
    private Label lblCommentHeader;
    private HBox hbxCommentValue;
    private Label lblCommentValue;
    private HBox hbxDescription;
    private Label lblDescriptionHeader;
    private HBox hbxDescriptionValue;
    private Label lblDescriptionValue;

    private Model model;
    private ConnectionMaria dbConMaria;
    private View hView;

    /**
     * The connection helper and view helper are created before initUI, because the handlers
     * registered there capture hView and the deferred load needs dbConMaria.
     */
    public StoreOverallDetail(Model model) {
        this.model = model;
        dbConMaria = new ConnectionMaria(this.model);
        hView = new View(this.model);

        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds and styles every node, wires them into the tree, registers the close handler, then
     * schedules the data load. Calling it again on the same object would replace the fields with a
     * second set of nodes.
     */
    public void initUI(StackPane view) {
        view.setStyle("-fx-background-color: white");
        vbxMain = new VBox();
        hbxButton = new HBox();
        btnBack = new JFXButton("X");
        hbxMain = new HBox();
        vbxImage = new VBox();
        hbxDeatil = new HBox();
        vbxLeft = new VBox();
        hbxProductHeader = new HBox();
        lblProductHeader = new Label();
        hbxProductValue = new HBox();
        lblProdcutValue = new Label();
        hbxCompanyHeader = new HBox();
        lblCompanyHeader = new Label();
        hbxCompanyValue = new HBox();
        lblCompanyValue = new Label();
        hbxCategory = new HBox();
        lblCategoryHeader = new Label();
        hbxCategoryValue = new HBox();
        lblCategoryValue = new Label();
        hbxSubCategory = new HBox();
        lblSubcategoryHeader = new Label();
        hbxSubCategoryValue = new HBox();
        lblSubCategoryValue = new Label();
        vbxRight = new VBox();
        hbxRetailPrice = new HBox();
        lblRetailPriceHeader = new Label();
        hbxRetailPriceValue = new HBox();
        lblRetailPriceValue = new Label();
        hbxWholesalesPrice = new HBox();
        lblWholesalePriceHeader = new Label();
        hbxWholesalePriceValue = new HBox();
        lblWholesalePriceValue = new Label();
        hbxComment = new HBox();
        lblCommentHeader = new Label();
        hbxCommentValue = new HBox();
        lblCommentValue = new Label();
        hbxDescription = new HBox();
        lblDescriptionHeader = new Label();
        hbxDescriptionValue = new HBox();
        lblDescriptionValue = new Label();

        // Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so min and max are pinned
        // to the preferred size. The card stays 900 wide and as tall as its content, and a
        // resizing parent cannot stretch it.
        view.setMaxHeight(Double.NEGATIVE_INFINITY);
        view.setMaxWidth(Double.NEGATIVE_INFINITY);
        view.setMinHeight(Double.NEGATIVE_INFINITY);
        view.setMinWidth(Double.NEGATIVE_INFINITY);
        view.setPrefWidth(900.0);

        btnBack.setStyle("-fx-background-color: #fff; -fx-border-color: red;");
        btnBack.setFont(new Font("System Bold", 20.0));
        VBox.setMargin(hbxButton, new Insets(10.0));

        // Lets the image-plus-detail row take all vertical space left below the close button row.
        VBox.setVgrow(hbxMain, Priority.ALWAYS);

        // The product picture is a fixed cart glyph at 200 px, not an image loaded from the
        // database.
        MaterialDesignIconView iconProduct = new MaterialDesignIconView(MaterialDesignIcon.CART);
        iconProduct.setStyle("-glyph-size: 200;");

        HBox.setMargin(vbxImage, new Insets(10.0));

        // The detail area and both columns grow horizontally, so extra width is shared between the
        // two columns instead of widening the icon column.
        HBox.setHgrow(hbxDeatil, Priority.ALWAYS);
        hbxDeatil.setSpacing(10.0);

        HBox.setHgrow(vbxLeft, Priority.ALWAYS);
        vbxLeft.setSpacing(10.0);
        vbxLeft.setStyle("-fx-border-color: red;");
        hbxProductHeader.setSpacing(10.0);
        // Headers keep at least their preferred width, so when space is tight they are never
        // elided. Only the value side, which wraps, gives way.
        lblProductHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblProductHeader.setText("Product:");
        lblProductHeader.setFont(new Font("System Bold Italic", 18.0));
        HBox.setHgrow(hbxProductValue, Priority.ALWAYS);
        hbxProductValue.setAlignment(Pos.CENTER_LEFT);
        // Wrapping value labels inside growing HBoxes make a long text add lines and height to its
        // row rather than push the row wider than the card.
        lblProdcutValue.setWrapText(true);
        lblProdcutValue.setFont(new Font(16.0));
        hbxCompanyHeader.setLayoutX(21.0);
        hbxCompanyHeader.setLayoutY(21.0);
        hbxCompanyHeader.setSpacing(10.0);
        lblCompanyHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblCompanyHeader.setText("Company:");
        lblCompanyHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxCompanyValue, Priority.ALWAYS);
        hbxCompanyValue.setAlignment(Pos.CENTER_LEFT);
        lblCompanyValue.setWrapText(true);
        lblCompanyValue.setFont(new Font(16.0));
        hbxCategory.setLayoutX(21.0);
        hbxCategory.setLayoutY(66.0);
        hbxCategory.setSpacing(10.0);
        lblCategoryHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblCategoryHeader.setText("Category:");
        lblCategoryHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxCategoryValue, Priority.ALWAYS);
        hbxCategoryValue.setAlignment(Pos.CENTER_LEFT);
        lblCategoryValue.setWrapText(true);
        lblCategoryValue.setFont(new Font(16.0));
        hbxSubCategory.setLayoutX(21.0);
        hbxSubCategory.setLayoutY(111.0);
        hbxSubCategory.setSpacing(10.0);
        lblSubcategoryHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblSubcategoryHeader.setText("Sub Category:");
        lblSubcategoryHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxSubCategoryValue, Priority.ALWAYS);
        hbxSubCategoryValue.setAlignment(Pos.CENTER_LEFT);
        lblSubCategoryValue.setWrapText(true);
        lblSubCategoryValue.setFont(new Font(16.0));
        HBox.setMargin(vbxLeft, new Insets(0));
        vbxLeft.setPadding(new Insets(10.0));

        HBox.setHgrow(vbxRight, Priority.ALWAYS);
        vbxRight.setLayoutX(10.0);
        vbxRight.setLayoutY(10.0);
        vbxRight.setSpacing(10.0);
        vbxRight.setStyle("-fx-border-color: red;");
        hbxRetailPrice.setSpacing(10.0);
        lblRetailPriceHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblRetailPriceHeader.setText("Retail Price:");
        lblRetailPriceHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxRetailPriceValue, Priority.ALWAYS);
        hbxRetailPriceValue.setAlignment(Pos.CENTER_LEFT);
        lblRetailPriceValue.setWrapText(true);
        lblRetailPriceValue.setFont(new Font(16.0));
        hbxWholesalesPrice.setLayoutX(21.0);
        hbxWholesalesPrice.setLayoutY(21.0);
        hbxWholesalesPrice.setSpacing(10.0);
        lblWholesalePriceHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblWholesalePriceHeader.setText("Wholesale Price:");
        lblWholesalePriceHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxWholesalePriceValue, Priority.ALWAYS);
        hbxWholesalePriceValue.setAlignment(Pos.CENTER_LEFT);
        lblWholesalePriceValue.setWrapText(true);
        lblWholesalePriceValue.setFont(new Font(16.0));
        hbxComment.setLayoutX(21.0);
        hbxComment.setLayoutY(66.0);
        hbxComment.setSpacing(10.0);
        lblCommentHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblCommentHeader.setText("Comment:");
        lblCommentHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxCommentValue, Priority.ALWAYS);
        hbxCommentValue.setAlignment(Pos.CENTER_LEFT);
        lblCommentValue.setWrapText(true);
        lblCommentValue.setFont(new Font(16.0));
        hbxDescription.setLayoutX(21.0);
        hbxDescription.setLayoutY(111.0);
        hbxDescription.setSpacing(10.0);
        lblDescriptionHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        lblDescriptionHeader.setText("Description:");
        lblDescriptionHeader.setFont(new Font("System Bold Italic", 16.0));
        HBox.setHgrow(hbxDescriptionValue, Priority.ALWAYS);
        hbxDescriptionValue.setAlignment(Pos.CENTER_LEFT);
        lblDescriptionValue.setWrapText(true);
        lblDescriptionValue.setFont(new Font(16.0));
        vbxRight.setPadding(new Insets(10.0));
        HBox.setMargin(hbxDeatil, new Insets(10.0));
        // Assembly order decides what appears where. The left column gets product, category,
        // retail price and comment, in that order. The right column gets company, sub category,
        // wholesale price and description. This does not follow the order in which the rows were
        // styled above.
        hbxButton.getChildren().add(btnBack);
        vbxMain.getChildren().add(hbxButton);
        vbxImage.getChildren().add(iconProduct);
        hbxMain.getChildren().add(vbxImage);
        hbxProductHeader.getChildren().add(lblProductHeader);
        hbxProductValue.getChildren().add(lblProdcutValue);
        hbxProductHeader.getChildren().add(hbxProductValue);
        vbxLeft.getChildren().add(hbxProductHeader);
        hbxCategory.getChildren().add(lblCategoryHeader);
        hbxCategoryValue.getChildren().add(lblCategoryValue);
        hbxCategory.getChildren().add(hbxCategoryValue);
        vbxLeft.getChildren().add(hbxCategory);
        hbxDeatil.getChildren().add(vbxLeft);
        hbxRetailPrice.getChildren().add(lblRetailPriceHeader);
        hbxRetailPriceValue.getChildren().add(lblRetailPriceValue);
        hbxRetailPrice.getChildren().add(hbxRetailPriceValue);
        vbxLeft.getChildren().add(hbxRetailPrice);
        hbxComment.getChildren().add(lblCommentHeader);
        hbxCommentValue.getChildren().add(lblCommentValue);
        hbxComment.getChildren().add(hbxCommentValue);
        vbxLeft.getChildren().add(hbxComment);
        hbxCompanyHeader.getChildren().add(lblCompanyHeader);
        hbxCompanyValue.getChildren().add(lblCompanyValue);
        hbxCompanyHeader.getChildren().add(hbxCompanyValue);
        vbxRight.getChildren().add(hbxCompanyHeader);
        hbxSubCategory.getChildren().add(lblSubcategoryHeader);
        hbxSubCategoryValue.getChildren().add(lblSubCategoryValue);
        hbxSubCategory.getChildren().add(hbxSubCategoryValue);
        vbxRight.getChildren().add(hbxSubCategory);
        hbxWholesalesPrice.getChildren().add(lblWholesalePriceHeader);
        hbxWholesalePriceValue.getChildren().add(lblWholesalePriceValue);
        hbxWholesalesPrice.getChildren().add(hbxWholesalePriceValue);
        vbxRight.getChildren().add(hbxWholesalesPrice);
        hbxDescription.getChildren().add(lblDescriptionHeader);
        hbxDescriptionValue.getChildren().add(lblDescriptionValue);
        hbxDescription.getChildren().add(hbxDescriptionValue);
        vbxRight.getChildren().add(hbxDescription);
        hbxDeatil.getChildren().add(vbxRight);
        hbxMain.getChildren().add(hbxDeatil);
        vbxMain.getChildren().add(hbxMain);
        view.getChildren().add(vbxMain);

        // The close path calls hView.buttonShortcut with all arguments null, hides the caller's
        // pane and removes this card from stkRoot. stkRoot and pane must be set by the time the
        // button fires.
        btnBack.setOnAction((ActionEvent event) -> {
            hView.buttonShortcut(null, null, null, null, null, null);
            pane.setVisible(false);
            stkRoot.getChildren().remove(view);
        });

        // Deferred so the caller can assign pane, stkRoot and productId after the constructor
        // returns. The runnable executes on the FX thread only after the current event finishes,
        // so the fields must be set within that same event.
        Platform.runLater(() -> {

            // A click anywhere on the caller's pane closes the card the same way as the X button,
            // by firing it, so the two close paths cannot drift apart.
            pane.setOnMouseClicked((MouseEvent me) -> {
                btnBack.fire();
            });

            // Labels are filled before buttonShortcut receives btnBack. That call passes btnBack
            // in the sixth position, while the close handler passes null in every position.
            getProductDetail();
            hView.buttonShortcut(null, null, null, null, null, btnBack);
        });
    }

    /**
     * Runs on the FX thread, because it is called from the runLater task. It can therefore set
     * label text directly, but the window does not respond while the query runs.
     */
    private void getProductDetail() {
        try (Connection con = dbConMaria.getConnection()) {
            Formatter fr = new Formatter();
            // Each of the three subqueries picks the same price-list row: newest date first, ties
            // broken by the highest id. For example, rows (date d, id 5) and (date d, id 7) yield
            // id 7's prices and comment. p_id is cast to an unsigned number before comparing with
            // p.id. The inner joins mean a product without a matching category or sub category
            // returns no row at all.
            String query = "SELECT p.id, p.p_name, p.company_name, c.category_name AS category, "
                    + "sb.name AS sub_category, p.description, (SELECT whole_sale_price FROM "
                    + "tbl_price_list WHERE CAST(p_id AS UNSIGNED) = p.id ORDER BY date DESC, "
                    + "id DESC LIMIT 1) AS wholesales, (SELECT sales_price FROM tbl_price_list "
                    + "WHERE CAST(p_id AS UNSIGNED) = p.id ORDER BY date DESC, id DESC LIMIT 1) AS "
                    + "retail, (SELECT comment FROM tbl_price_list WHERE CAST(p_id AS UNSIGNED) = p.id "
                    + "ORDER BY date DESC, id DESC LIMIT 1) AS comment FROM tbl_product AS p INNER JOIN "
                    + "tbl_category AS c ON p.category = c.id INNER JOIN tbl_sub_category AS sb "
                    + "ON p.sub_category = sb.id WHERE p.id = " + productId;
            // The connection from getConnection is closed by the try-with-resources block when
            // this method leaves it, including on an exception.
            ResultSet rs = dbConMaria.csExecuteQuery(con, query);
            // If no row comes back, every value label keeps its empty initial text. If several
            // rows match, the last row's values are the ones left showing.
            while (rs.next()) {
                // getString yields null for SQL NULL columns, and the label then shows no text for
                // that field.
                lblProdcutValue.setText(rs.getString("p_name"));
                lblCompanyValue.setText(rs.getString("company_name"));
                lblCategoryValue.setText(rs.getString("category"));
                lblSubCategoryValue.setText(rs.getString("sub_category"));
                lblDescriptionValue.setText(rs.getString("description"));
                // getDouble returns 0 for SQL NULL. A product with no price-list row therefore
                // shows Formatter's rendering of zero for both prices instead of a blank.
                lblRetailPriceValue.setText(fr.getAmtVal(rs.getDouble("retail")).toPlainString());
                lblWholesalePriceValue.setText(fr.getAmtVal(rs.getDouble("wholesales")).toPlainString());
                lblCommentValue.setText(rs.getString("comment"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the single root built in the constructor. The caller places this node in stkRoot,
     * and the close action removes that same node.
     */
    public StackPane getView() {
        return view;
    }
}
