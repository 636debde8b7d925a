/*
 * Builds the product add/edit form as a JavaFX StackPane and saves it to tbl_product, tbl_stock,
 * tbl_price_list and tbl_expiry_alert. The constructor lays out the controls, wires the buttons
 * and fills the autocomplete lists from the database. For editing, the caller sets isEdit,
 * productId and the field values after construction. A queued runLater task then loads the batch's
 * opening stock and price rows and records the starting quantity and batch number. Saving runs
 * three checks in order (required fields, name and barcode uniqueness with reference lookups,
 * expiry confirmation) before any write.
 */
package com.briverio.esalesanalyst.module.product;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.category.CategoryInsert;
import com.briverio.esalesanalyst.module.category.sub.SubCategoryInsert;
import com.briverio.esalesanalyst.module.units.UnitsInsert;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;

/**
 * One form instance serves both add and edit. isEdit picks the branch in validation, expiry checks
 * and saving, and the shared fields below carry row ids and starting values from loading through
 * to saving.
 */
public class ProductInsert {

    // Declare global variables for public and private use
    public final StackPane view;
    public HBox hbxDate, hbxProductName;
    public JFXDatePicker dpkdate;
    public JFXTextField txtProductName, txtCompanyName, txtDescription, txtModel;
    private HBox hbxModelBatchNo;
    public JFXComboBox cbxProductType;
    private HBox hbxCategoryUOM;
    public JFXTextField txtCategory;
    private JFXButton btnCategory;
    public JFXTextField txtSubCategory;
    private JFXButton btnSubCategory;
    public JFXTextField txtUOM;
    private JFXButton btnUOM;
    private HBox hbxColorSize;
    public JFXTextField txtLocation, txtSize, txtGSTTax;
    private HBox hbxGSTLowStock;
    public JFXTextField txtMaxQuantity, txtLowStock, txtStockExpiry;
    private HBox hbxHeaderOpening;
    private Label lblHeaderOpening;
    private HBox hbxBatchQtyExpiry;
    public JFXTextField txtBatchNo;
    private JFXTextField txtQuantity;
    private JFXDatePicker dpkExpiryDate;
    private HBox hbxPurPriceSaleItem;
    public JFXTextField txtPurchasePrice, txtSaleItem;
    private HBox hbxWholeComment;
    public JFXTextField txtWholesalePrice, txtComment;
    public HBox hbxRight;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    public JFXButton btnClose;
    /**
     * Container the form is placed in. The close handler removes view from it, so a caller must
     * set it before btnClose can fire.
     */
    public StackPane root;
    /**
     * Overlay owned by the caller. The close handler hides it, so it must be set before the form
     * can be closed.
     */
    public Pane pane;
    /**
     * Dimming layer stacked above the form content. It is shown while a category, sub-category or
     * unit child form is open and hidden again when that child closes.
     */
    public Pane paneForAdd;
    public Label lblHeader;
    public JFXTextField txtBarcode;
    /**
     * Set by the caller after construction. The constructor has already run with the default
     * false, so only the deferred runLater task and the save path see the caller's value.
     */
    public boolean isEdit;
    /**
     * Id of the product being edited. It is spliced into the edit-mode queries and used as the
     * target of the product UPDATE.
     */
    public int productId;
    private HBox hbxHeader;
    private VBox vbxContent;
    public HBox hbxImage;
    /**
     * Toggled on every close rather than set to a fixed value, so a listener on it fires on each
     * close whatever the previous value was.
     */
    public BooleanProperty productChange = new SimpleBooleanProperty();
    /**
     * Read while the constructor runs (through initUI and load), so a value set afterwards does
     * not change which close handler is installed.
     */
    public boolean statusForm;
    /**
     * One popup per autocomplete field. They are created in the constructor before initUI because
     * load() fills them through the autofill methods.
     */
    public JFXAutoCompletePopup<String> barcodeAutoList, productNameAutoList, descriptionAutoList, companyAutoList,
            uomAutoList, categoryAutoList, subCategoryAutoList, batchNoAutoList;
    /**
     * newProductId holds the id of the matched tbl_stock opening-stock row, and priceListId the id
     * of the matched tbl_price_list row. A value of 0 makes insertStock and priceListInsert insert
     * a new row instead of updating.
     */
    private int newProductId, priceListId;
    /**
     * Quantity of the opening-stock row as it was loaded for editing. The edit save compares it
     * with the new entry to work out the change in stock.
     */
    public AtomicReference<Double> quantity;
    /**
     * Batch number as loaded for editing. The edit save sums stock for this batch, not for
     * whatever is typed in txtBatchNo at save time.
     */
    public AtomicReference<String> batchNo;
    /**
     * Expiry date loaded from the selected batch's stock row. compareExpiryDate skips its warning
     * when an edited past date still equals this value.
     */
    private LocalDate expiryDate;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Creates the helper objects from the shared model first, because initUI and the load() it
     * calls use hTrans, alerts and dbCon straight away.
     */
    public ProductInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        // The popups must exist before initUI, since initUI ends in load(), which hands each popup
        // to SQL.setAutoList.
        barcodeAutoList = new JFXAutoCompletePopup<>();
        productNameAutoList = new JFXAutoCompletePopup<>();
        descriptionAutoList = new JFXAutoCompletePopup<>();
        companyAutoList = new JFXAutoCompletePopup<>();
        uomAutoList = new JFXAutoCompletePopup<>();
        categoryAutoList = new JFXAutoCompletePopup<>();
        subCategoryAutoList = new JFXAutoCompletePopup<>();
        batchNoAutoList = new JFXAutoCompletePopup<>();

        // view is final and is built here, so everything initUI attaches ends up under this one
        // StackPane.
        view = new StackPane();
        initUI(this.view);
    }

    /**
     * Returns the root StackPane that callers add to their scene graph and later remove on close.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Creates every control, then sets prompts and styles, assembles the rows and finally calls
     * load(). The order matters: styleFields and load reach controls that must already exist.
     */
    private void initUI(StackPane view) {
        // Set background color
        view.setStyle("-fx-background-color: #DBE0E7");

        // Initialize and configure UI elements
        dpkdate = new JFXDatePicker();
        txtProductName = new JFXTextField();
        hbxHeader = new HBox();
        hbxHeaderOpening = new HBox();
        lblHeaderOpening = new Label(hTrans.trans("opening_stock_pricing_detail"));
        vbxContent = new VBox(15);
        hbxRight = new HBox(10);
        hbxImage = new HBox();

        // Initialize and configure text fields
        // Allow the TextField txtProductName to grow horizontally within its HBox
        HBox.setHgrow(txtProductName, Priority.ALWAYS);
        // Initialize the TextField txtBarcode
        txtBarcode = new JFXTextField();
        // Allow the TextField txtBarcode to grow horizontally within its HBox
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        // Initialize the TextField txtCompanyName
        txtCompanyName = new JFXTextField();
        // Allow the TextField txtCompanyName to grow horizontally within its HBox
        HBox.setHgrow(txtCompanyName, Priority.ALWAYS);
        // Initialize the TextField txtDescription
        txtDescription = new JFXTextField();
        // Allow the TextField txtDescription to grow horizontally within its HBox
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        // Initialize the TextField txtModel
        txtModel = new JFXTextField();
        // Allow the TextField txtModel to grow horizontally within its HBox
        HBox.setHgrow(txtModel, Priority.ALWAYS);
        // Initialize the ComboBox cbxProductType
        cbxProductType = new JFXComboBox();
        // Allow the ComboBox cbxProductType to grow horizontally within its HBox
        HBox.setHgrow(cbxProductType, Priority.ALWAYS);
        // Initialize the HBox hbxModelBatchNo
        hbxModelBatchNo = new HBox(10);
        // Allow the hbxModelBatchNo to grow horizontally within its HBox
        HBox.setHgrow(hbxModelBatchNo, Priority.ALWAYS);
        // Initialize the HBox hbxCategoryUOM
        hbxCategoryUOM = new HBox(10);
        // Allow the hbxCategoryUOM to grow horizontally within its HBox
        HBox.setHgrow(hbxCategoryUOM, Priority.ALWAYS);
        // Initialize the HBox hbxColorSize
        hbxColorSize = new HBox(10);
        // Allow the hbxColorSize to grow horizontally within its HBox
        HBox.setHgrow(hbxColorSize, Priority.ALWAYS);
        // Initialize the TextField txtCategory
        txtCategory = new JFXTextField();
        // Allow the TextField txtCategory to grow horizontally within its HBox
        HBox.setHgrow(txtCategory, Priority.ALWAYS);
        // Initialize the TextField txtSubCategory
        txtSubCategory = new JFXTextField();
        // Allow the TextField txtSubCategory to grow horizontally within its HBox
        HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
        // Initialize the TextField txtUOM
        txtUOM = new JFXTextField();
        // Allow the TextField txtUOM to grow horizontally within its HBox
        HBox.setHgrow(txtUOM, Priority.ALWAYS);
        // Initialize the TextField txtLocation
        txtLocation = new JFXTextField();
        // Allow the TextField txtLocation to grow horizontally within its HBox
        HBox.setHgrow(txtLocation, Priority.ALWAYS);
        // Initialize and configure UI elements
        // Initialize the TextField txtSize
        txtSize = new JFXTextField();
        // Allow the TextField txtSize to grow horizontally within its HBox
        HBox.setHgrow(txtSize, Priority.ALWAYS);
        // Initialize the TextField txtMaxQuantity
        txtMaxQuantity = new JFXTextField();
        // Allow the TextField txtMaxQuantity to grow horizontally within its HBox
        HBox.setHgrow(txtMaxQuantity, Priority.ALWAYS);
        // Initialize the HBox hbxGSTLowStock
        hbxGSTLowStock = new HBox(10);
        // Allow the hbxGSTLowStock to grow horizontally within its HBox
        HBox.setHgrow(hbxGSTLowStock, Priority.ALWAYS);
        // Initialize the HBox hbxBatchQtyExpiry
        hbxBatchQtyExpiry = new HBox(10);
        // Allow the hbxBatchQtyExpiry to grow horizontally within its HBox
        HBox.setHgrow(hbxBatchQtyExpiry, Priority.ALWAYS);
        // Initialize the HBox hbxPurPriceSaleItem
        hbxPurPriceSaleItem = new HBox(10);
        // Allow the hbxPurPriceSaleItem to grow horizontally within its HBox
        HBox.setHgrow(hbxPurPriceSaleItem, Priority.ALWAYS);
        // Initialize the HBox hbxWholeComment
        hbxWholeComment = new HBox(10);
        // Allow the hbxWholeComment to grow horizontally within its HBox
        HBox.setHgrow(hbxWholeComment, Priority.ALWAYS);

        // Initialize and configure text fields
        // Initialize the TextField txtGSTTax
        txtGSTTax = new JFXTextField();
        // Allow the TextField txtGSTTax to grow horizontally within its HBox
        HBox.setHgrow(txtGSTTax, Priority.ALWAYS);
        // Initialize the TextField txtLowStock
        txtLowStock = new JFXTextField();
        // Allow the TextField txtLowStock to grow horizontally within its HBox
        HBox.setHgrow(txtLowStock, Priority.ALWAYS);
        // Initialize the TextField txtStockExpiry
        txtStockExpiry = new JFXTextField();
        // Allow the TextField txtStockExpiry to grow horizontally within its HBox
        HBox.setHgrow(txtStockExpiry, Priority.ALWAYS);
        // Initialize the TextField txtBatchNo
        txtBatchNo = new JFXTextField();
        // Allow the TextField txtBatchNo to grow horizontally within its HBox
        HBox.setHgrow(txtBatchNo, Priority.ALWAYS);
        // Initialize the TextField txtQuantity
        txtQuantity = new JFXTextField();
        // Allow the TextField txtQuantity to grow horizontally within its HBox
        HBox.setHgrow(txtQuantity, Priority.ALWAYS);
        // Initialize the DatePicker dpkExpiryDate
        dpkExpiryDate = new JFXDatePicker();
        // Allow the DatePicker dpkExpiryDate to grow horizontally within its HBox
        HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);
        // Initialize the TextField txtPurchasePrice
        txtPurchasePrice = new JFXTextField();
        // Allow the TextField txtPurchasePrice to grow horizontally within its HBox
        HBox.setHgrow(txtPurchasePrice, Priority.ALWAYS);
        // Initialize the TextField txtSaleItem
        txtSaleItem = new JFXTextField();
        // Allow the TextField txtSaleItem to grow horizontally within its HBox
        HBox.setHgrow(txtSaleItem, Priority.ALWAYS);
        // Initialize the TextField txtWholesalePrice
        txtWholesalePrice = new JFXTextField();
        // Allow the TextField txtWholesalePrice to grow horizontally within its HBox
        HBox.setHgrow(txtWholesalePrice, Priority.ALWAYS);
        // Initialize the TextField txtComment
        txtComment = new JFXTextField();
        // Allow the TextField txtComment to grow horizontally within its HBox
        HBox.setHgrow(txtComment, Priority.ALWAYS);

        // Initialize the HBox hbxFooter
        hbxFooter = new HBox(10);
        // Initialize the JFXButton btnClose
        btnClose = new JFXButton();

        // Initialize and configure UI elements
        // Initialize the Pane paneForAdd
        paneForAdd = new Pane();
        // Set the style for the Pane paneForAdd
        paneForAdd.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        // Set the visibility of the Pane paneForAdd
        paneForAdd.setVisible(false);
        // Initialize and configure UI elements
        VBox vbxMain = new VBox(20);
        // Set the padding for the VBox vbxMain
        vbxMain.setPadding(new Insets(10));
        // Set the alignment for the VBox vbxMain
        vbxMain.setAlignment(Pos.CENTER);

        // Set the padding property of vbxContent with 10 pixels on all sides
        vbxContent.setPadding(new Insets(10));

        // Set the preferred width of vbxContent to 700 pixels
        vbxContent.setPrefWidth(700);

        // Set the maximum width of vbxContent to 700 pixels
        vbxContent.setMaxWidth(700);

        // Prompt texts come from translation keys. isNotFieldsEmpty reuses them in its error list
        // after stripping asterisks, so a key's text is also what the user reads there.
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        txtQuantity.setPromptText(hTrans.trans("a_quantity"));
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        txtPurchasePrice.setPromptText(hTrans.trans("purchase_price_item"));
        txtSaleItem.setPromptText(hTrans.trans("sale_item"));
        txtWholesalePrice.setPromptText(hTrans.trans("whole_sale_item"));
        txtComment.setPromptText(hTrans.trans("comment"));
        // Set padding for the header HBox
        hbxHeader.setPadding(new Insets(10));

        // Add CSS class for styling the opening header HBox
        hbxHeaderOpening.getStyleClass().add("hbx_Header");

        // Set alignment for the opening header HBox
        hbxHeaderOpening.setStyle("-fx-alignment: CENTER");

        // Add the opening header label to the opening header HBox
        hbxHeaderOpening.getChildren().addAll(lblHeaderOpening);

        // Set maximum width for the date picker
        dpkdate.setMaxWidth(Double.POSITIVE_INFINITY);

        // Initialize the date HBox with spacing of 5 pixels
        hbxDate = new HBox(5);

        // Allow the date HBox to grow horizontally
        HBox.setHgrow(hbxDate, Priority.ALWAYS);

        // Initialize the product name HBox with spacing of 5 pixels
        hbxProductName = new HBox(5);

        // Allow the product name HBox to grow horizontally
        HBox.setHgrow(hbxProductName, Priority.ALWAYS);

// Allow the right HBox to grow horizontally
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

// Request focus on the barcode text field
        txtBarcode.requestFocus();
        // Initialize the Button btnCategory
        btnCategory = new JFXButton("+");
        // Initialize the Button btnSubCategory
        btnSubCategory = new JFXButton("+");
        // Initialize the Button btnUOM
        btnUOM = new JFXButton("+");
        // Disable focus traversability for btnCategory
        btnCategory.setFocusTraversable(false);
        // Disable focus traversability for btnSubCategory
        btnSubCategory.setFocusTraversable(false);
        // Disable focus traversability for btnUOM
        btnUOM.setFocusTraversable(false);

        // Set the header text for the label lblHeader
        lblHeader = new Label(hTrans.trans("mc_add_product_cm"));

        // Set the prompt text for the date picker
        dpkdate.setPromptText(hTrans.trans("a_date"));

        // Initialize the button btnSave with the text "Save"
        btnSave = new JFXButton(hTrans.trans("save"));
        // Initialize the button btnDiscard with the text "Reset"
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // Set the prompt text for the text fields
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        // The product name prompt doubles as its label in the missing-fields message built by
        // isNotFieldsEmpty.
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtModel.setPromptText(hTrans.trans("model"));
        // The two product type items added next are translated labels. Later code compares the
        // selected item with hTrans.trans("batch_wise") to decide whether batch numbers apply, so
        // the key must stay the same everywhere.
        cbxProductType.setPromptText(hTrans.trans("a_product_type"));

        // Add items to the combo box for product type
        cbxProductType.getItems().addAll(hTrans.trans("batch_wise"), hTrans.trans("without_batch_wise"));

        // Set the prompt text for the text fields
        txtCategory.setPromptText(hTrans.trans("a_category"));
        txtSubCategory.setPromptText(hTrans.trans("a_sub_category"));
        txtUOM.setPromptText(hTrans.trans("a_uom"));
        txtLocation.setPromptText(hTrans.trans("location"));
        txtSize.setPromptText(hTrans.trans("size"));
        txtMaxQuantity.setPromptText(hTrans.trans("max_stock_quantity"));
        txtGSTTax.setPromptText(hTrans.trans("gst_rate_per"));
        // Set the prompt text for the text fields
        txtCompanyName.setPromptText(hTrans.trans("company_name"));
        txtLowStock.setPromptText(hTrans.trans("low_stock_quantity"));
        // Numeric-only key filtering is attached to txtStockExpiry in otherVariableActions. Saving
        // stores its value as a double in expiry_days.
        txtStockExpiry.setPromptText(hTrans.trans("stock_expiry_limit_no_days"));
        // Check if the language name is "Urdu"
        if ("Urdu".equals(model.getLanguageName())) {
            // If language is Urdu, add the label_urdhader class to the lblHeader
            lblHeader.getStyleClass().add("label_urdhader");
            // Also add the label_urdhader class to the lblHeaderOpening
            lblHeaderOpening.getStyleClass().add("label_urdhader");
        } else {
            // If language is not Urdu, add the label_hader class to the lblHeader
            lblHeader.getStyleClass().add("label_hader");
            // Also add the label_hader_opening class to the lblHeaderOpening
            lblHeaderOpening.getStyleClass().add("label_hader_opening");
        }

        // Set preferred width for the date picker for Expiry Date
        dpkExpiryDate.setPrefWidth(150);

        // Set maximum width for the date picker for Expiry Date
        dpkExpiryDate.setMaxWidth(Double.POSITIVE_INFINITY);

        // Set minimum width for the date picker for Expiry Date
        dpkExpiryDate.setMinWidth(150);

        // Set minimum size for the close button
        btnClose.setMinSize(35, 35);

        // Set preferred width for the product type combo box
        cbxProductType.setPrefWidth(335);
        // Must run after btnCategory, btnSubCategory and btnUOM are created above, because it adds
        // style classes to them. The discard button's managed state is then bound to its
        // visibility, so hiding it also frees its space in the footer.
        styleFields();
        // Bind the managed property of the discard button to its visibility
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        // Set the image properties
        btnClose.setGraphic(hbxImage);
        // The close button's graphic is hbxImage, whose ImgClose style class (set in styleFields)
        // supplies its look.
        hbxRight.getChildren().add(btnClose);

        vbxMain.getStyleClass().add("view");
        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        // The header row puts the title on the left and the close button container on the right,
        // where hbxRight grows to take the spare width.
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        // Date and barcode share the first content row. The constructor asks the barcode field for
        // focus, though focus may only apply once the view is in a scene.
        hbxDate.getChildren().addAll(dpkdate, txtBarcode);
        hbxProductName.getChildren().addAll(txtProductName, txtCompanyName, txtDescription);
        hbxModelBatchNo.getChildren().addAll(txtModel, cbxProductType);
        // Each reference field is followed by its "+" button. The buttons are left out of focus
        // traversal, so Tab moves from field to field.
        hbxCategoryUOM.getChildren().addAll(txtCategory, btnCategory, txtSubCategory, btnSubCategory, txtUOM, btnUOM);
        hbxColorSize.getChildren().addAll(txtLocation, txtSize, txtGSTTax);
        hbxGSTLowStock.getChildren().addAll(txtMaxQuantity, txtLowStock, txtStockExpiry);
        hbxBatchQtyExpiry.getChildren().addAll(txtBatchNo, txtQuantity, dpkExpiryDate);
        hbxPurPriceSaleItem.getChildren().addAll(txtPurchasePrice, txtSaleItem);
        hbxWholeComment.getChildren().addAll(txtWholesalePrice, txtComment);
        // Order of the rows here is the on-screen order. hbxHeaderOpening sits between the product
        // details and the opening stock and pricing rows.
        vbxContent.getChildren().addAll(hbxHeader, hbxDate, hbxProductName, hbxModelBatchNo, hbxCategoryUOM,
                hbxColorSize, hbxGSTLowStock, hbxHeaderOpening, hbxBatchQtyExpiry, hbxPurPriceSaleItem,
                hbxWholeComment, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        // paneForAdd is added after vbxMain, so it paints over the form. Child forms added later
        // in load() paint above the overlay.
        view.getChildren().addAll(vbxMain, paneForAdd);
        // Called last, because the handlers and autofill queries it sets up touch every control
        // created above.
        load();

    }

    /**
     * Adds the CSS class names for the content card, header, close button, footer and the three
     * "+" buttons. These names must match the stylesheet the application loads.
     */
    private void styleFields() {
        //Styling the add Products page
        vbxContent.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");

        btnCategory.getStyleClass().add("jfx-add-button");
        btnSubCategory.getStyleClass().add("jfx-add-button");
        btnUOM.getStyleClass().add("jfx-add-button");
    }

    /**
     * Loads each distinct non-empty company name into the company popup. Every autofill method
     * follows this pattern: read one column, collect strings, pass them to SQL.setAutoList with
     * the field and its popup. A failure is only logged and leaves the popup unchanged.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The query excludes empty strings, so a product without a company adds no blank
            // suggestion.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Barcodes are read without DISTINCT or an empty-string filter, unlike the company and
     * description lists.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Distinct non-empty descriptions from existing products become suggestions for
     * txtDescription.
     */
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(description) FROM tbl_product WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Distinct product names feed the name popup. They are re-read after each successful add so
     * the new name appears at once.
     */
    private void productNameAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(p_name) FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, productNameAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Category names are read from tbl_category. The category child form's close handler calls
     * this again so a newly added category shows up.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sub-category suggestions come from the name column of tbl_sub_category. The sub-category
     * child form's close handler refreshes them.
     */
    private void subCategoriesAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_sub_category");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unit suggestions are read from the category_name column of tbl_uom. isProductExist and the
     * save id lookup match txtUOM against that same column.
     */
    private void uintAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtUOM, list, uomAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists the opening-stock batch numbers of productId, in id order, and registers a callback
     * with setAutoList. The callback loads the matching stock and price rows into the form and
     * records the ids and starting values that the edit save relies on.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Only rows with stock_type 'Opening Stock' are offered, the same stock type
            // insertStock writes.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT batch_no FROM tbl_stock WHERE product_id = '" + productId
                    + "' and stock_type = 'Opening Stock' ORDER BY id");
            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            // The callback reads txtBatchNo as it is when the callback runs. Each lookup opens its
            // own connection, so a failure in the stock lookup still lets the price lookup run.
            sql.setAutoList(txtBatchNo, list, batchNoAutoList, () -> {
                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // Picks the opening-stock row for this product and typed batch. Its id becomes
                    // newProductId, so a later save updates that row instead of adding one.
                    ResultSet rs1 = executeQuery(con2,
                            "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ?"
                            + " and stock_type = 'Opening Stock'", txtBatchNo.getText());
                    if (rs1.next()) {
                        // When no row matches, newProductId keeps its previous value. Only the
                        // quantity and expiry fields are cleared below.
                        newProductId = rs1.getInt("id");
                        txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                        dpkExpiryDate.setValue(
                                rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null);
                        // expiryDate mirrors the loaded expiry so compareExpiryDate can tell an
                        // unchanged past date from a newly entered one.
                        expiryDate = rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate()
                                : null;
                    } else {
                        txtQuantity.clear();
                        dpkExpiryDate.setValue(null);
                        expiryDate = null;
                    }
                    ReturnValue rv = new ReturnValue();
                    // Records the quantity and batch at selection time. For example, selecting a
                    // batch with 10 units sets quantity to 10, and the edit save then measures the
                    // change from 10.
                    quantity = new AtomicReference<>(rv.getValuDouble(txtQuantity.getText()));
                    batchNo = new AtomicReference<>(txtBatchNo.getText());
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // The price row is matched on product id and batch number. A found row fills
                    // the comment and three prices formatted by Formatter.getAmtVal.
                    ResultSet rs2 = executeQuery(con2, "SELECT * FROM tbl_price_list WHERE p_id = '" + productId
                            + "' and batch_no = ?", txtBatchNo.getText());
                    if (rs2.next()) {
                        // A non-zero priceListId makes priceListInsert update this row instead of
                        // inserting.
                        priceListId = rs2.getInt("id");
                        txtComment.setText(rs2.getString("comment"));
                        txtPurchasePrice
                                .setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                        txtWholesalePrice
                                .setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                        txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                    } else {
                        // No price row for this batch: the price fields are emptied and
                        // priceListId is reset, so a save inserts a new row.
                        priceListId = 0;
                        txtComment.clear();
                        txtPurchasePrice.clear();
                        txtWholesalePrice.clear();
                        txtSaleItem.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs once from load() during construction. It fills the general autocomplete lists, sets up
     * both date pickers, wires the product-type listener, queues the edit-mode loading and
     * attaches input filters.
     */
    private void otherVariableActions() {
        // The batch number list is left out here, since it depends on productId and is only built
        // in the queued edit-mode task.
        companyAutoFill();
        barcodeAutoFill();
        descriptionAutoFill();
        productNameAutoFill();
        categoryAutoFill();
        subCategoriesAutoFill();
        uintAutoFill();

        // Both date pickers get the same setup from SQL.configDatePicker and
        // Func.showDateOnClicked. The entry date then starts at today.
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkdate);
        sql.configDatePicker(dpkExpiryDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkdate);
        functions.showDateOnClicked(dpkExpiryDate);
        dpkdate.setValue(LocalDate.now());

        // A batch-wise choice enables txtBatchNo, and any other choice disables it. Both clear the
        // field. A null value, set by the Discard handler, is skipped, so that handler re-enables
        // the field itself.
        cbxProductType.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (newValue == hTrans.trans("batch_wise")) {
                    txtBatchNo.setDisable(false);
                    txtBatchNo.clear();
                } else {
                    txtBatchNo.setDisable(true);
                    txtBatchNo.clear();
                }
            }

        });

        // Runs during construction, when isEdit still has its default false, so the GST default
        // from tbl_setting is loaded here. In edit mode the caller's values set later replace it.
        if (!isEdit) {
            getGSTTax();
        }
        // Deferred with runLater so the caller can set isEdit, productId, the product type and the
        // batch text after the constructor returns. The task reads them when it runs, and does
        // nothing unless isEdit is true by then.
        Platform.runLater(() -> {
            if (isEdit) {
                Formatter formatter = new Formatter();
                // Batch-wise products get the batch popup and have their first opening-stock batch
                // selected. Other products are looked up with whatever txtBatchNo already holds.
                if (cbxProductType.getSelectionModel().getSelectedItem() == hTrans.trans("batch_wise")) {
                    batchNoAutoFill();
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // LIMIT 1 with ORDER BY id picks the earliest opening-stock batch of the
                        // product as the one shown first.
                        ResultSet rs = dbCon.csExecuteQuery(con,
                                "SELECT batch_no FROM tbl_stock WHERE product_id = '" + productId
                                + "' and stock_type = 'Opening Stock' ORDER BY id LIMIT 1");
                        if (rs.next()) {
                            txtBatchNo.setText(rs.getString("batch_no"));
                            // After the text is set, the batch popup is hidden so the form opens
                            // without suggestions showing.
                            batchNoAutoList.hide();
                            // Repeats the stock lookup of the batchNoAutoFill callback for the
                            // first batch. It sets newProductId and the quantity and expiry
                            // fields, but not the expiryDate field.
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = executeQuery(con1,
                                        "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ?"
                                        + " AND stock_type = 'Opening Stock'", txtBatchNo.getText());
                                if (rs1.next()) {
                                    newProductId = rs1.getInt("id");
                                    txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                                    dpkExpiryDate.setValue(rs1.getDate("expiry_date") != null
                                            ? rs1.getDate("expiry_date").toLocalDate()
                                            : null);
                                } else {
                                    txtQuantity.clear();
                                    dpkExpiryDate.setValue(null);
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Loads the first batch's price row into the price fields. When no row
                            // exists, the fields are cleared and priceListId is left as it was.
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                ResultSet rs2 = executeQuery(con2,
                                        "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?",
                                        txtBatchNo.getText());
                                if (rs2.next()) {
                                    priceListId = rs2.getInt("id");
                                    txtComment.setText(rs2.getString("comment"));
                                    txtPurchasePrice
                                            .setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                                    txtWholesalePrice.setText(
                                            formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                                    txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                                } else {
                                    txtComment.clear();
                                    txtPurchasePrice.clear();
                                    txtWholesalePrice.clear();
                                    txtSaleItem.clear();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(ProductInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Non-batch products are looked up with the current batch text and the stored
                    // 'Opening Stock' stock type, as on the batch-wise path.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // Here the stock type is passed as a bound parameter instead of a literal.
                        // It matches the same 'Opening Stock' rows as the batch-wise path.
                        ResultSet rs1 = executeQuery(con,
                                "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ?"
                                + " and stock_type = ?", txtBatchNo.getText(), "Opening Stock");
                        if (rs1.next()) {
                            newProductId = rs1.getInt("id");
                            txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                            dpkExpiryDate.setValue(
                                    rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null);
                        } else {
                            txtQuantity.clear();
                            dpkExpiryDate.setValue(null);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs2 = executeQuery(con, "SELECT * FROM tbl_price_list WHERE p_id = '" + productId
                                + "' and batch_no = ?", txtBatchNo.getText());
                        if (rs2.next()) {
                            priceListId = rs2.getInt("id");
                            txtComment.setText(rs2.getString("comment"));
                            txtPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                            txtWholesalePrice
                                    .setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                            txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                        } else {
                            txtComment.clear();
                            txtPurchasePrice.clear();
                            txtWholesalePrice.clear();
                            txtSaleItem.clear();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(ProductInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Records the starting quantity and batch for both paths, after the fields are
                // filled. The edit save reads both through quantity.get() and batchNo.get().
                ReturnValue rv = new ReturnValue();
                quantity = new AtomicReference<>(rv.getValuDouble(txtQuantity.getText()));
                batchNo = new AtomicReference<>(txtBatchNo.getText());

            }

        });
        // Quantity, price, GST and low-stock fields accept floating-point text. Expiry days get a
        // key-typed filter from numeric_validation, so only whole-number keystrokes pass as that
        // filter defines them.
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtGSTTax);
        input.setFloatingPointValidation(txtLowStock);
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtSaleItem);
        input.setFloatingPointValidation(txtWholesalePrice);
        txtStockExpiry.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    private void getProductValues() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock WHERE ");
        } catch (SQLException ex) {
            Logger.getLogger(ProductInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when the required fields are usable for saving. Otherwise it shows one error
     * listing every missing field and returns false.
     */
    private boolean isNotFieldsEmpty() {
        // Fast path: everything filled, batch number included, passes at once. If that fails, the
        // detailed checks below decide, and they are looser: they do not require a batch number
        // for non-batch products or the reference fields when editing.
        if (dpkdate.getValue() != null && !txtProductName.getText().isEmpty()
                && cbxProductType.getSelectionModel().getSelectedItem() != null && !txtCategory.getText().isEmpty()
                && !txtSubCategory.getText().isEmpty() && !txtUOM.getText().isEmpty() && !txtBatchNo.getText().isEmpty()
                && !txtQuantity.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            // Each missing field adds a numbered line. For example, a missing date and name give
            // "1. <date prompt>" and "2. <name prompt>", since ++num increments before use.
            if (dpkdate.getValue() == null) {
                message = message + ++num + ". " + dpkdate.getPromptText() + "\n";
            }
            if (txtProductName.getText().isEmpty()) {
                message = message + ++num + ". " + txtProductName.getPromptText() + "\n";
            }
            // The type, category, sub-category and UOM checks run only when adding. When editing
            // they are not listed, and the fast path still needs them filled to pass on its own.
            if (!isEdit) {
                if (cbxProductType.getSelectionModel().getSelectedItem() == null) {
                    message = message + ++num + ". " + cbxProductType.getPromptText() + "\n";
                }
                if (txtCategory.getText().isEmpty()) {
                    message = message + ++num + ". " + txtCategory.getPromptText() + "\n";
                }
                if (txtSubCategory.getText().isEmpty()) {
                    message = message + ++num + ". " + txtSubCategory.getPromptText() + "\n";
                }
                if (txtUOM.getText().isEmpty()) {
                    message = message + ++num + ". " + txtUOM.getPromptText() + "\n";
                }
            }
            // The batch number is demanded only for batch-wise products, so a non-batch product
            // with an empty batch field can still pass through this path.
            if (cbxProductType.getSelectionModel().getSelectedItem() == hTrans.trans("batch_wise")) {
                if (txtBatchNo.getText().isEmpty()) {
                    message = message + ++num + ". " + txtBatchNo.getPromptText() + "\n";
                }
            }
            if (txtQuantity.getText().isEmpty()) {

                message = message + ++num + ". " + txtQuantity.getPromptText() + "\n";
            }
            // An empty message means only conditions not checked below the fast path failed, such
            // as an empty batch number on a non-batch product. The form is then accepted.
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are removed from the collected prompt texts before they are shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Wires Save, Discard, Close and the three "+" buttons, then runs otherVariableActions and
     * registers keyboard shortcuts. Runs only from initUI during construction.
     */
    private void load() {
        // Save goes through btnSaveOnAction, which runs the validation chain before any database
        // write.
        btnSave.setOnAction(event -> {
            btnSaveOnAction(event);
        });
        // Discard resets the form to an empty add state. The date goes back to today and the GST
        // rate is reloaded as the default.
        btnDiscard.setOnAction(event -> {
            dpkdate.setValue(LocalDate.now());
            txtProductName.clear();
            txtCompanyName.clear();
            txtModel.clear();
            cbxProductType.setValue(null);
            txtDescription.clear();
            txtCategory.clear();
            txtSubCategory.clear();
            txtUOM.clear();
            txtBarcode.clear();
            txtLocation.clear();
            txtSize.clear();
            txtSize.clear();
            txtMaxQuantity.clear();
            txtLowStock.clear();
            // The GST field is not cleared first. getGSTTax overwrites it when tbl_setting holds a
            // non-null rate and otherwise leaves it as it was.
            getGSTTax();
            txtProductName.requestFocus();
            txtBatchNo.clear();
            // The product type was just set to null, which the type listener ignores, so the batch
            // field is re-enabled here directly.
            txtBatchNo.setDisable(false);
            txtQuantity.clear();
            dpkExpiryDate.setValue(null);
            txtPurchasePrice.clear();
            txtSaleItem.clear();
            txtWholesalePrice.clear();
            txtComment.clear();
        });
        // statusForm is evaluated during construction, so this decides at build time whether the
        // form installs its own close behaviour.
        if (!statusForm) {
            btnClose.setOnAction(event -> {
                // Closing hides the caller's overlay and detaches the view from root. Both must
                // have been set by the caller.
                pane.setVisible(false);
                root.getChildren().removeAll(view);
                // The toggle lets listeners react whenever the form closes, for example by
                // reloading product lists. buttonShortcut is then called with nulls in every slot.
                productChange.set(!productChange.get());
                hView.buttonShortcut(null, null, null, null, null, null);

            });

        }

        // Opens a fresh CategoryInsert over the dimming overlay. root and pane are pointed at this
        // form so the child can attach to it.
        btnCategory.setOnAction(event -> {
            // Shows the dimming layer before the child view is added, so the child is the only
            // active content.
            paneForAdd.setVisible(true);
            CategoryInsert category = new CategoryInsert(model);
            view.getChildren().add(category.getView());
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            // Replaces the child's close action: the overlay is hidden, the child view removed,
            // the category list reloaded, and this form's shortcuts restored.
            category.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                // Reloading here makes a category just added in the child form available as a
                // suggestion.
                categoryAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard,
                        btnClose);
            });
        });

        // Same flow as the category button, using SubCategoryInsert and reloading the sub-category
        // suggestions on close.
        btnSubCategory.setOnAction(event -> {
            paneForAdd.setVisible(true);
            SubCategoryInsert sub_Category = new SubCategoryInsert(model);
            view.getChildren().add(sub_Category.getView());
            sub_Category.root = view;
            sub_Category.pane = paneForAdd;
            sub_Category.hbxRight.setVisible(true);
            sub_Category.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(sub_Category.getView());
                subCategoriesAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard,
                        btnClose);
            });
        });

        // Same flow for units, except that the child's background is made transparent instead of
        // showing its hbxRight.
        btnUOM.setOnAction(event -> {
            paneForAdd.setVisible(true);
            UnitsInsert unit_Details = new UnitsInsert(model);
            view.getChildren().add(unit_Details.getView());
            unit_Details.root = view;
            unit_Details.pane = paneForAdd;
            // Clearing the child's own background lets the dimming overlay show around the unit
            // form.
            unit_Details.view.setStyle("-fx-background-color:transparent");
            unit_Details.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(unit_Details.getView());
                uintAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard,
                        btnClose);
            });
        });
        // Runs after the buttons are wired, so any autofill or default value it sets sees a
        // complete form.
        otherVariableActions();
        // Save, Discard and Close are registered for keyboard shortcuts. The child close handlers
        // register the same buttons again when they return control to this form.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard,
                btnClose);
    }

    /**
     * Save entry point. It runs three checks in order, each able to stop the save with its own
     * alert: required fields, uniqueness and reference lookups, then expiry confirmation. It then
     * inserts or updates depending on isEdit.
     */
    private void btnSaveOnAction(Event event) {
        SQL sql = new SQL(model);
        String query = "";
        ReturnValue rv = new ReturnValue();
        // This runs first, so the date and quantity used below are known to be filled.
        if (isNotFieldsEmpty()) {
            // Despite its name, isProductExist returns true when saving may go ahead: the barcode
            // and name are not taken, and the category, sub-category and unit exist.
            if (isProductExist()) {
                // Asked last, because it may show a confirmation dialog. The user should see it
                // only for an otherwise valid form.
                if (compareExpiryDate(event)) {
                    // The add path inserts the product, its expiry-alert row, an opening-stock row
                    // and a price row, then clears the form for the next entry.
                    if (!isEdit) {
                        try {
                            // The ids default to 0 and stay 0 if the lookup finds no row.
                            // isProductExist has already checked that all three names exist.
                            int unit_Id = 0, categroy_Id = 0, sub_Categroy_Id = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                // A cross join of the three tables filtered by name returns one
                                // combined row holding the unit, category and sub-category ids
                                // when all three names match.
                                ResultSet rs4 = executeQuery(con,
                                        "SELECT u.id AS u_id, c.id AS c_id, sc.id AS sc_id From tbl_uom AS u, tbl_category AS c, tbl_sub_category AS sc WHERE u.category_name = ?"
                                        + " AND c.category_name = ?"
                                        + " AND sc.name = ?",
                                        txtUOM.getText(), txtCategory.getText(), txtSubCategory.getText());
                                if (rs4.next()) {
                                    unit_Id = rs4.getInt("u_id");
                                    categroy_Id = rs4.getInt("c_id");
                                    sub_Categroy_Id = rs4.getInt("sc_id");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Builds an 8-character code from characters in code points 48 to 90
                            // that are letters or digits. It is used only when the barcode field
                            // is left empty.
                            RandomStringGenerator randomStringGenerator = new RandomStringGenerator.Builder()
                                    .withinRange(48, 90)
                                    .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                                    .build();
                            String barCodeForProduct = randomStringGenerator.generate(8);
                            // Both the plain and the _urdu column of each text pair are bound to
                            // the same field text, as the setString calls below show.
                            query = "INSERT INTO tbl_product(p_name, p_name_urdu, company_name, company_name_urdu,"
                                    + "model, description,description_urdu,category,sub_category,uom,barcode,"
                                    + "location,size,max_quantity,tax,product_type,expire_status,date,low_qty,expiry_days, expiry_date, qty)"
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            PreparedStatement ps = dbCon.prepareStatement(query);
                            ps.setString(1, txtProductName.getText());
                            ps.setString(2, txtProductName.getText());
                            ps.setString(3, txtCompanyName.getText());
                            ps.setString(4, txtCompanyName.getText());
                            ps.setString(5, txtModel.getText());
                            ps.setString(6, txtDescription.getText());
                            ps.setString(7, txtDescription.getText());
                            ps.setString(8, String.valueOf(categroy_Id));
                            ps.setString(9, String.valueOf(sub_Categroy_Id));
                            ps.setString(10, String.valueOf(unit_Id));
                            // An empty barcode field is replaced by the generated code, so every
                            // inserted product gets a non-empty barcode.
                            if (txtBarcode.getText().isEmpty()) {
                                ps.setString(11, barCodeForProduct);
                            } else {
                                ps.setString(11, txtBarcode.getText());
                            }
                            ps.setString(12, txtLocation.getText());
                            ps.setString(13, txtSize.getText());
                            // Optional numeric fields are written as SQL NULL when empty and
                            // otherwise parsed with ReturnValue.getValuDouble.
                            if (!txtMaxQuantity.getText().isEmpty()) {
                                ps.setDouble(14, rv.getValuDouble(txtMaxQuantity));
                            } else {
                                ps.setNull(14, Types.DOUBLE);
                            }
                            if (!txtGSTTax.getText().isEmpty()) {
                                ps.setDouble(15, rv.getValuDouble(txtGSTTax));
                            } else {
                                ps.setNull(15, Types.DOUBLE);
                            }
                            // Stores the translated label of the chosen product type. The text
                            // saved therefore depends on the language active at the time.
                            ps.setString(16, cbxProductType.getSelectionModel().getSelectedItem().toString());
                            // Expiry status starts as "OFF" both on the product row and in the
                            // expiry-alert row inserted below.
                            ps.setString(17, "OFF");
                            // LocalDate.toString gives ISO form yyyy-MM-dd. dpkdate is known to be
                            // non-null after isNotFieldsEmpty.
                            ps.setString(18, dpkdate.getValue().toString());
                            if (!txtLowStock.getText().isEmpty()) {
                                ps.setDouble(19, rv.getValuDouble(txtLowStock));
                            } else {
                                ps.setNull(19, Types.DOUBLE);
                            }
                            if (!txtStockExpiry.getText().isEmpty()) {
                                ps.setDouble(20, rv.getValuDouble(txtStockExpiry));
                            } else {
                                ps.setNull(20, Types.DOUBLE);
                            }
                            // An empty expiry picker is stored as NULL, and a chosen date through
                            // java.sql.Date.valueOf.
                            if (dpkExpiryDate.getValue() == null) {
                                ps.setDate(21, null);
                            } else {
                                ps.setDate(21, Date.valueOf(dpkExpiryDate.getValue()));
                            }
                            // The product's qty column starts at the opening quantity typed.
                            // txtQuantity cannot be empty here, since isNotFieldsEmpty checks it.
                            ps.setDouble(22, rv.getValuDouble(txtQuantity));
                            ps.executeUpdate();
                            // The statement from dbCon.prepareStatement is used once, and its
                            // connection is closed through it afterwards.
                            ps.getConnection().close();
                            // This local productId hides the field of the same name for the rest
                            // of the block. The id comes from sql.getModuleMaxId and is used for
                            // the expiry-alert, stock and price rows.
                            int productId = sql.getModuleMaxId("tbl_product");
                            //ExpiryAlert_Insert kr rha hu
                            String query2 = "INSERT INTO tbl_expiry_alert(expire_status, p_name, expiry_days, product_id) VALUES (?,?,?,?)";
                            // Each new product gets one tbl_expiry_alert row with status "OFF" and
                            // 0 expiry days. The edit path later finds it by product_id to rename
                            // it.
                            PreparedStatement ps2 = dbCon.prepareStatement(query2);
                            ps2.setString(1, "OFF");
                            ps2.setString(2, txtProductName.getText());
                            ps2.setInt(3, 0);
                            ps2.setInt(4, productId);
                            ps2.executeUpdate();
                            ps2.getConnection().close();
                            // A stock id of 0 makes insertStock add a new 'Opening Stock' row with
                            // the entered batch, quantity, purchase price and expiry.
                            insertStock(productId, 0);
                            // A price id of 0 makes priceListInsert add a new tbl_price_list row
                            // for this product and batch.
                            priceListInsert(productId, 0);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // The entry date and product type are kept for the next entry, while
                            // the rest of the form is cleared.
                            txtProductName.clear();
                            txtCompanyName.clear();
                            txtModel.clear();
                            // Re-applies the batch field's enabled state for the kept product
                            // type, as the type listener would.
                            if (cbxProductType.getValue() == hTrans.trans("batch_wise")) {
                                txtBatchNo.setDisable(false);
                                txtBatchNo.clear();
                            } else {
                                txtBatchNo.setDisable(true);
                                txtBatchNo.clear();
                            }
                            txtQuantity.clear();
                            dpkExpiryDate.setValue(null);
                            txtPurchasePrice.clear();
                            txtSaleItem.clear();
                            txtWholesalePrice.clear();
                            txtComment.clear();

                            txtDescription.clear();
                            txtCategory.clear();
                            txtSubCategory.clear();
                            txtUOM.clear();
                            txtBarcode.clear();
                            txtLocation.clear();
                            txtSize.clear();
                            txtMaxQuantity.clear();
                            txtLowStock.clear();
                            txtGSTTax.clear();
                            txtStockExpiry.clear();
                            txtProductName.requestFocus();
                            // Reloads the GST default after clearing, then refreshes the
                            // suggestion lists that depend on tbl_product so the new product's
                            // values appear.
                            getGSTTax();
                            barcodeAutoFill();
                            descriptionAutoFill();
                            productNameAutoFill();
                            companyAutoFill();
                            // Fires the shared refresh button from the model so other views reload
                            // after the insert.
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {
                        // Edit path: checks that the change in the batch's opening quantity is
                        // covered by stock, updates the product, price, stock and expiry-alert
                        // rows, then closes the form.
                        Formatter formatter = new Formatter();
                        try {
                            boolean qtyAvail = false;
                            double availQty = 0.00;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                // Sums every tbl_stock row for this product and the batch loaded
                                // at edit time (batchNo), not the batch text currently typed.
                                ResultSet rs1 = executeQuery(con,
                                        "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId
                                        + "' AND batch_no = ?", batchNo.get());
                                if (rs1.next()) {
                                    availQty = rs1.getDouble("qty");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            double availStockQty = 0.00;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                // The total stock of the product across all batches. It is the
                                // base for the product's new qty value.
                                ResultSet rs2 = dbCon.csExecuteQuery(con,
                                        "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId
                                        + "'");
                                if (rs2.next()) {
                                    availStockQty = rs2.getDouble("qty");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Lowering the quantity must not take away more than the batch holds.
                            // Example: loaded 10, entered 4, so -(4 - 10) = 6 must be at most
                            // availQty. With availQty 5 the save is refused. Raising the quantity
                            // gives a negative left side, which passes whenever availQty is at
                            // least that negative number.
                            if (-(rv.getValuDouble(txtQuantity) - quantity.get()) <= availQty) {
                                qtyAvail = true;
                            } else {
                                // The message language follows model.getLanguageName. "English"
                                // gets a built English message, and any other language gets the
                                // Urdu alert variant.
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                            "Only " + formatter.getQtyVal(availQty).toPlainString() + " quantity available");
                                    // On refusal the quantity field is put back to the loaded
                                    // value, so the user sees the last saved quantity.
                                    txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());

                                } else {
                                    alerts.showErrorAlertUrdu("",
                                            "صرف " + formatter.getQtyVal(availQty).toPlainString() + " مقدار موجود ہے");
                                    txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());

                                }
                                qtyAvail = false;
                            }
                            // Only a quantity that passed the stock check continues to the writes
                            // below. Otherwise the method ends after the alert.
                            if (qtyAvail) {
                                int unit_Id = 0, categroy_Id = 0, sub_Categroy_Id = 0;
                                try (java.sql.Connection con = dbCon.getConnection()) {
                                    ResultSet rs = executeQuery(con,
                                            "SELECT u.id AS u_id, c.id AS c_id, sc.id AS sc_id From tbl_uom AS u, tbl_category AS c, tbl_sub_category AS sc WHERE u.category_name = ?"
                                            + " AND c.category_name = ?"
                                            + " AND sc.name = ?",
                                            txtUOM.getText(), txtCategory.getText(), txtSubCategory.getText());
                                    if (rs.next()) {
                                        unit_Id = rs.getInt("u_id");
                                        categroy_Id = rs.getInt("c_id");
                                        sub_Categroy_Id = rs.getInt("sc_id");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                RandomStringGenerator randomStringGenerator = new RandomStringGenerator.Builder()
                                        .withinRange(48, 90)
                                        .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                                        .build();
                                String barCodeForProduct = randomStringGenerator.generate(8);
                                // Same column set as the insert, minus product_type, expire_status
                                // and date, so those three are left unchanged on edit.
                                query = "UPDATE tbl_product SET "
                                        + "p_name =?, p_name_urdu =?,company_name =?,company_name_urdu =?,model=?,"
                                        + "description=?,description_urdu=?,category=?,sub_category=?,uom=?,"
                                        + "barcode=?,location=?,size=?,max_quantity=?,tax=?,low_qty=?,expiry_days=?, expiry_date=?, qty=? WHERE id='"
                                        + productId + "'";
                                PreparedStatement ps = dbCon.prepareStatement(query);
                                ps.setString(1, txtProductName.getText());
                                ps.setString(2, txtProductName.getText());
                                ps.setString(3, txtCompanyName.getText());
                                ps.setString(4, txtCompanyName.getText());
                                ps.setString(5, txtModel.getText());
                                ps.setString(6, txtDescription.getText());
                                ps.setString(7, txtDescription.getText());
                                ps.setString(8, String.valueOf(categroy_Id));
                                ps.setString(9, String.valueOf(sub_Categroy_Id));
                                ps.setString(10, String.valueOf(unit_Id));
                                if (txtBarcode.getText().isEmpty()) {
                                    ps.setString(11, barCodeForProduct);
                                } else {
                                    ps.setString(11, txtBarcode.getText());
                                }
                                ps.setString(12, txtLocation.getText());
                                ps.setString(13, txtSize.getText());
                                if (!txtMaxQuantity.getText().isEmpty()) {
                                    ps.setDouble(14, rv.getValuDouble(txtMaxQuantity));
                                } else {
                                    ps.setNull(14, Types.DOUBLE);
                                }
                                if (!txtGSTTax.getText().isEmpty()) {
                                    ps.setDouble(15, rv.getValuDouble(txtGSTTax));
                                } else {
                                    ps.setNull(15, Types.DOUBLE);
                                }
                                if (!txtLowStock.getText().isEmpty()) {
                                    ps.setDouble(16, rv.getValuDouble(txtLowStock));
                                } else {
                                    ps.setNull(16, Types.DOUBLE);
                                }
                                if (!txtStockExpiry.getText().isEmpty()) {
                                    ps.setDouble(17, rv.getValuDouble(txtStockExpiry));
                                } else {
                                    ps.setNull(17, Types.DOUBLE);
                                }
                                if (dpkExpiryDate.getValue() == null) {
                                    ps.setDate(18, null);
                                } else {
                                    ps.setDate(18, Date.valueOf(dpkExpiryDate.getValue()));
                                }
                                // New qty is total stock plus the change in this batch. Example:
                                // total 50, loaded 10, entered 4 gives 50 + (4 - 10) = 44.
                                ps.setDouble(19,
                                        availStockQty + (rv.getValuDouble(txtQuantity) - quantity.get()));
                                ps.executeUpdate();
                                ps.getConnection().close();

                                // priceListId is non-zero when a price row was found during
                                // loading. The row is then updated, and otherwise inserted.
                                priceListInsert(productId, priceListId);
                                // newProductId names the opening-stock row found during loading.
                                // insertStock updates it, or inserts a new row when the id is 0.
                                insertStock(productId, newProductId);
                                int expiry_Alert_id = 0;
                                // Finds the product's expiry-alert row. If none exists,
                                // expiry_Alert_id stays 0 and the UPDATE below matches id 0.
                                try (java.sql.Connection con = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con,
                                            "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId + "'");
                                    if (rs4.next()) {
                                        expiry_Alert_id = rs4.getInt("id");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Only the product name is copied into the expiry-alert row. Its
                                // status and days are left as they are.
                                String query2 = "UPDATE tbl_expiry_alert SET "
                                        + "p_name =?"
                                        + " WHERE id='"
                                        + expiry_Alert_id + "'";
                                PreparedStatement ps2 = dbCon.prepareStatement(query2);
                                ps2.setString(1, txtProductName.getText());
                                ps2.executeUpdate();
                                ps2.getConnection().close();

                                alerts.showSaveAlert(hTrans.trans("a_title_update"),hTrans.trans("update_msg"));
                                // Runs the close handler: hides the caller's overlay, detaches the
                                // view and toggles productChange. The clears that follow act on
                                // the detached form.
                                btnClose.fire();
                                txtProductName.clear();
                                txtCompanyName.clear();
                                txtModel.clear();
                                txtDescription.clear();
                                txtCategory.clear();
                                txtSubCategory.clear();
                                txtUOM.clear();
                                txtBarcode.clear();
                                txtLocation.clear();
                                txtSize.clear();
                                txtMaxQuantity.clear();
                                txtLowStock.clear();
                                txtStockExpiry.clear();
                                txtGSTTax.clear();
                                txtProductName.requestFocus();
                                getGSTTax();
                                model.getBtnRefresh().fire();
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes the opening-stock row. A stockId of 0 inserts a new row, and any other value updates
     * the row with that id. Both branches bind the same nine values in the same order.
     */
    private void insertStock(int productId, int stockId) {
        try {
            ReturnValue rv = new ReturnValue();
            new SQL(model);
            // A non-zero id comes from a row found during edit loading. The update also rewrites
            // product_id, stock_type and expiry_status.
            if (stockId != 0) {
                PreparedStatement ps1 = dbCon.prepareStatement(
                        "UPDATE tbl_stock SET date=?, batch_no=?, quantity=?,pur_price=?, expiry_date=?,expiry_status=?,stock_type=?,product_id=?, balance=? WHERE id="
                        + stockId);
                ps1.setString(1, dpkdate.getValue().toString());
                ps1.setString(2, txtBatchNo.getText());
                // Quantity is bound as the text typed, while the purchase price and balance are
                // bound as parsed doubles.
                ps1.setString(3, txtQuantity.getText());
                ps1.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                if (dpkExpiryDate.getValue() == null) {
                    ps1.setNull(5, Types.DATE);
                } else {
                    // A chosen expiry is bound as its ISO text from LocalDate.toString. No choice
                    // binds SQL NULL of type DATE.
                    ps1.setString(5, dpkExpiryDate.getValue().toString());
                }
                ps1.setString(6, "OFF");
                ps1.setString(7, "Opening Stock");
                ps1.setInt(8, productId);
                // Balance is purchase price times quantity. For example, 12.5 per unit × 4 units =
                // 50.0.
                ps1.setDouble(9, rv.getValuDouble(txtPurchasePrice) * rv.getValuDouble(txtQuantity));
                ps1.executeUpdate();
                ps1.getConnection().close();
            } else {
                // Insert branch: the same columns as the update, used for new products and for
                // edited batches without an opening-stock row.
                PreparedStatement ps1 = dbCon.prepareStatement(
                        "INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, expiry_date,expiry_status,stock_type,product_id, balance)"
                        + " VALUES (?,?,?,?,?,?,?,?,?)");
                ps1.setString(1, dpkdate.getValue().toString());
                ps1.setString(2, txtBatchNo.getText());
                ps1.setString(3, txtQuantity.getText());
                ps1.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                if (dpkExpiryDate.getValue() == null) {
                    ps1.setNull(5, Types.DATE);
                } else {
                    ps1.setString(5, dpkExpiryDate.getValue().toString());
                }
                ps1.setString(6, "OFF");
                ps1.setString(7, "Opening Stock");
                ps1.setInt(8, productId);
                ps1.setDouble(9, rv.getValuDouble(txtPurchasePrice) * rv.getValuDouble(txtQuantity));
                ps1.executeUpdate();
                ps1.getConnection().close();
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the batch's price row. A priceId of 0 inserts, and any other value updates the row
     * with that id. The entry date is stored with the prices.
     */
    private void priceListInsert(int productId, int priceId) {
        try {
            new SQL(model);
            ReturnValue rv = new ReturnValue();
            // Used for new products, and for edits where no price row was found for the loaded
            // batch.
            if (priceId == 0) {
                PreparedStatement ps = dbCon.prepareStatement(
                        "INSERT INTO tbl_price_list(p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price"
                        + ", date) VALUES (?,?,?,?,?,?,?)");
                // The product id is bound as a string for p_id, matching how the load queries
                // compare p_id with a quoted value.
                ps.setString(1, String.valueOf(productId));
                ps.setString(2, txtBatchNo.getText());
                ps.setString(3, txtComment.getText());
                ps.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                ps.setDouble(5, rv.getValuDouble(txtSaleItem));
                ps.setDouble(6, rv.getValuDouble(txtWholesalePrice));
                ps.setString(7, dpkdate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {

                // The update rewrites every column, p_id and batch_no included, from the current
                // form values.
                PreparedStatement ps = dbCon.prepareStatement(
                        "UPDATE tbl_price_list SET p_id=?, batch_no=?, comment=?, purchase_price=?, sales_price=?, whole_sale_price=?, date=? "
                        + "WHERE id=" + priceId);
                ps.setString(1, String.valueOf(productId));
                ps.setString(2, txtBatchNo.getText());
                ps.setString(3, txtComment.getText());
                ps.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                ps.setDouble(5, rv.getValuDouble(txtSaleItem));
                ps.setDouble(6, rv.getValuDouble(txtWholesalePrice));
                ps.setString(7, dpkdate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(ProductInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false and shows an error at the first failing check. When adding, the order is:
     * barcode unused, category, sub-category and unit exist, name unused. When editing, the
     * product's own row is excluded from the barcode and name checks, which come before the
     * reference checks.
     */
    private boolean isProductExist() {
        // Starts true. An SQLException at any step is only logged, leaving the value set by the
        // earlier steps.
        boolean isStatus = true;
        SQL sql = new SQL(model);
        // Each check opens its own connection inside the previous check's success branch, so a
        // later check runs only after the earlier ones pass.
        if (!isEdit) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // An empty barcode field is checked too. It matches any product stored with an
                // empty barcode.
                ResultSet rs = executeQuery(con,
                        "SELECT null From tbl_product WHERE barcode = ?", txtBarcode.getText());
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("barcode_already_exist"));
                    isStatus = false;
                } else {
                    // The category must already exist in tbl_category under the exact typed name,
                    // since the save looks up its id by that name.
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        isStatus = true;
                        ResultSet rs1 = executeQuery(con1,
                                "SELECT null From tbl_category WHERE category_name = ?", txtCategory.getText());
                        if (!rs1.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("category_not_exist"));
                            isStatus = false;
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                isStatus = true;
                                ResultSet rs2 = executeQuery(con2,
                                        "SELECT null From tbl_sub_category WHERE name = ?", txtSubCategory.getText());
                                if (!rs2.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("subcategory_not_exist"));
                                    isStatus = false;
                                } else {
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        isStatus = true;
                                        ResultSet rs3 = executeQuery(con3,
                                                "SELECT null From tbl_uom WHERE category_name = ?", txtUOM.getText());
                                        if (!rs3.next()) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("uom_not_exit"));
                                            isStatus = false;
                                        } else {
                                            isStatus = true;
                                            try (java.sql.Connection con4 = dbCon.getConnection()) {
                                                // When adding, the duplicate-name check is last,
                                                // after all references are known to exist.
                                                ResultSet rs12 = executeQuery(con4,
                                                        "SELECT null From tbl_product WHERE p_name = ?", txtProductName.getText());
                                                if (rs12.next()) {
                                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("product_already_exist"));
                                                    isStatus = false;
                                                } else {
                                                    isStatus = true;

                                                }
                                            } catch (SQLException ex) {
                                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                            }
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // In edit mode the barcode may equal the product's own barcode. Only other ids count
            // as a clash.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = executeQuery(con,
                        "SELECT null FROM tbl_product WHERE barcode = ? AND id != '"
                        + productId + "'", txtBarcode.getText());
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("barcode_already_exist"));
                    isStatus = false;
                } else {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        isStatus = true;
                        // The name check comes second in edit mode and skips the product's own row
                        // in the same way.
                        ResultSet rs12 = executeQuery(con1,
                                "SELECT null FROM tbl_product WHERE p_name = ? AND id != '"
                                + productId + "'", txtProductName.getText());
                        if (rs12.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("product_already_exist"));
                            isStatus = false;
                        } else {
                            isStatus = true;
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                ResultSet rs1 = executeQuery(con2,
                                        "SELECT null From tbl_category WHERE category_name = ?", txtCategory.getText());
                                if (!rs1.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("category_not_exist"));
                                    isStatus = false;
                                } else {
                                    isStatus = true;
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs2 = executeQuery(con3,
                                                "SELECT null From tbl_sub_category WHERE name = ?", txtSubCategory.getText());
                                        if (!rs2.next()) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("subcategory_not_exist"));
                                            isStatus = false;
                                        } else {
                                            isStatus = true;
                                            try (java.sql.Connection con4 = dbCon.getConnection()) {
                                                ResultSet rs3 = executeQuery(con4,
                                                        "SELECT null From tbl_uom WHERE category_name = ?", txtUOM.getText());
                                                if (!rs3.next()) {
                                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("uom_not_exit"));
                                                    isStatus = false;
                                                } else {
                                                    isStatus = true;
                                                }
                                            } catch (SQLException ex) {
                                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                            }
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // True means every check that ran passed, or that a failing lookup threw and was only
        // logged.
        return isStatus;
    }

    /**
     * Prepares the query on the given connection and binds each extra argument as a string, in
     * order, to placeholders 1, 2, and so on. Any values spliced into the text are fixed before
     * binding.
     */
    private ResultSet executeQuery(java.sql.Connection con, String query, String... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so params[0] fills the first "?".
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Copies the rate from the first tbl_setting row into txtGSTTax as the default tax for new
     * entries.
     */
    private void getGSTTax() {
        new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT gst_rate FROM tbl_setting");
            // Only the first settings row is read. An empty table leaves the field unchanged.
            if (rs.next()) {
                // getString detects SQL NULL before the value is read as a double, since getDouble
                // would return 0 for NULL. A stored 17 appears as "17.0".
                if (rs.getString("gst_rate") != null) {
                    txtGSTTax.setText(String.valueOf(rs.getDouble("gst_rate")));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false only when expiry checks are enabled in settings, the expiry date is in the
     * past, and the user declines the confirmation. In every other case it returns true.
     */
    private boolean compareExpiryDate(Event event) {
        boolean isStatus = true;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The check is active only when some settings row's expiry_status equals the
            // translated "on" text. Otherwise no prompt appears.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'");
            if (rs.next()) {
                String msg = "";
                int num = 0;
                // When editing, a past date is questioned only if it differs from the date loaded
                // for the batch, so re-saving an unchanged past expiry raises no prompt.
                if (isEdit) {
                    // expiryDate is set by the batch selection callback. When it is null, any past
                    // date counts as new.
                    if (expiryDate != null) {
                        if (dpkExpiryDate.getValue() != null
                                && dpkExpiryDate.getValue().isBefore(LocalDate.now())
                                && !dpkExpiryDate.getValue().isEqual(expiryDate)) {
                            msg = msg + ++num + ". Product you entered \"" + txtProductName.getText()
                                    + "\" is expired. Would you like to continue?\n";

                        }
                    } else {
                        // With no loaded expiry to compare, any past expiry date triggers the
                        // confirmation.
                        if (dpkExpiryDate.getValue() != null
                                && dpkExpiryDate.getValue().isBefore(LocalDate.now())) {
                            msg = msg + ++num + ". Product you entered \"" + txtProductName.getText()
                                    + "\" is expired. Would you like to continue?\n";

                        }
                    }
                } else {
                    // When adding, any expiry date before today triggers the confirmation. Today's
                    // date does not.
                    if (dpkExpiryDate.getValue() != null
                            && dpkExpiryDate.getValue().isBefore(LocalDate.now())) {
                        msg = msg + ++num + ". Product you entered \"" + txtProductName.getText()
                                + "\" is expired. Would you like to continue?\n";
                    }
                }
                if (!msg.isEmpty()) {
                    // The boolean returned by showConfirmationAlert decides whether saving goes
                    // on. The callback consumes the save event.
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, () -> {
                        event.consume();
                    });
                    // A declined prompt turns the result false, and btnSaveOnAction then skips all
                    // writes.
                    if (!status) {
                        isStatus = false;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isStatus;
    }

}
