/*
 * Builds a product entry form that either inserts a new product or updates an existing one, along
 * with its opening-stock row in tbl_stock and its price row in tbl_price_list. The constructor
 * builds the controls in initUI, which ends by calling load to attach the button handlers. load
 * then calls otherVariableActions, which fills the autocomplete lists and uses Platform.runLater
 * to defer loading an existing product's stock and prices. Saving runs isNotFieldsEmpty,
 * isProductExist and compareExpiryDate in turn, and writes only when all three pass. In edit mode,
 * newProductId, priceListId, quantity and batchNo hold the ids and values read during loading, and
 * save deletes those stock and price rows and re-inserts them under the same ids.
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
 * The constructor takes only the model. productId, isEdit, statusForm, root and pane are public
 * fields that the loading, saving and close code read, so a caller assigns them on the instance
 * after creating it.
 */
public class ProductInsert {

    /**
     * Root node returned by getView. It holds the form column and, above it, the dimming
     * paneForAdd used while a category, sub-category or unit dialog is open.
     */
    public final StackPane view;
    //        Other Class Declaration;
    public HBox hbxDate, hbxProductName;
    /**
     * Entry date of the product. It defaults to today and is written as the date of the product,
     * stock and price rows.
     */
    public JFXDatePicker dpkdate;
    public JFXTextField txtProductName, txtCompanyName, txtDescription;
    private HBox hbxModelBatchNo;
    public JFXTextField txtModel;
    /**
     * Holds one of two translated items. Code elsewhere compares the selection with
     * hTrans.trans("batch_wise") to decide whether the batch field is enabled and required.
     */
    public JFXComboBox cbxProductType;
    private HBox hbxCategoryUOM;
    public JFXTextField txtCategory;
    private JFXButton btnCategory;
    public JFXTextField txtSubCategory;
    private JFXButton btnSubCategory;
    public JFXTextField txtUOM;
    private JFXButton btnUOM;
    private HBox hbxColorSize;
    public JFXTextField txtLocation, txtSize, txtWeight;
    private HBox hbxGSTLowStock;
    /**
     * txtStockExpiry accepts digits only; see the key filter at the end of otherVariableActions.
     * Its value is saved as expiry_days.
     */
    public JFXTextField txtGSTTax, txtLowStock, txtStockExpiry;
    private HBox hbxHeaderOpening;
    private Label lblHeaderOpening;
    private HBox hbxBatchQtyExpiry;
    public JFXTextField txtBatchNo;
    /**
     * Opening quantity. On edit, the difference between this field and the loaded quantity drives
     * the availability check and the new product qty.
     */
    private JFXTextField txtQuantity;
    /**
     * Expiry of the opening-stock batch. It is written to tbl_product, tbl_stock and checked
     * against today by compareExpiryDate.
     */
    private JFXDatePicker dpkExpiryDate;
    private HBox hbxPurPriceSaleItem;
    /**
     * txtSaleItem holds the sales price that priceListInsert writes to the sales_price column.
     */
    public JFXTextField txtPurchasePrice, txtSaleItem;
    private HBox hbxWholeComment;
    public JFXTextField txtWholesalePrice;
    public JFXTextField txtComment;
    //   Footer Button
    public HBox hbxRight;
    private HBox hbxFooter;

    private JFXButton btnSave;

    public JFXButton btnDiscard;
    public JFXButton btnClose;
    //        Variable Declaration
    public StackPane root;
    /**
     * pane is an outer overlay that the close handler hides. paneForAdd is a semi-transparent
     * layer shown while a nested add dialog sits on top of this form.
     */
    public Pane pane, paneForAdd;
    public Label lblHeader;
    public JFXTextField txtBarcode;
    /**
     * Chooses between the insert and update branches of save. It also changes which fields
     * validation lists and which uniqueness queries isProductExist runs.
     */
    public boolean isEdit;
    /**
     * Id of the product being edited. It is placed directly into the stock, price-list, product
     * and expiry-alert queries in edit mode.
     */
    public int productId;
    private HBox hbxHeader;
    private VBox vbxContent;
    public HBox hbxImage;
    /**
     * Flipped to its opposite on every close, so a listener sees a change on each close whatever
     * the previous value was.
     */
    public BooleanProperty productChange = new SimpleBooleanProperty();
    /**
     * Read in load while the constructor is running. When it is true at that moment, no close
     * handler is attached.
     */
    public boolean statusForm;
    /**
     * One popup per autocomplete field. Each is handed to SQL.setAutoList together with its text
     * field and the list of values read from the database.
     */
    public JFXAutoCompletePopup barcodeAutoList;
    public JFXAutoCompletePopup productNameAutoList;
    public JFXAutoCompletePopup descriptionAutoList;
    public JFXAutoCompletePopup companyAutoList;
    public JFXAutoCompletePopup uomAutoList;
    public JFXAutoCompletePopup categoryAutoList;
    public JFXAutoCompletePopup subCategoryAutoList;
    public JFXAutoCompletePopup batchNoAutoList;
    /**
     * Id of the opening-stock row loaded for the current batch. Save deletes that row and
     * insertStock re-inserts under the same id. A value of 0 makes insertStock allocate a new id.
     */
    private int newProductId;
    /**
     * Id of the loaded price-list row, reused the same way by priceListInsert. A value of 0
     * allocates a new id.
     */
    private int priceListId;
    /**
     * Opening quantity as loaded. It is the baseline for the edit delta: with 10 loaded and 15
     * entered, the delta is +5.
     */
    public AtomicReference<Double> quantity;
    /**
     * Batch text as loaded. Save sums the existing stock of this batch, not of whatever is
     * currently typed in txtBatchNo.
     */
    public AtomicReference<String> batchNo;
    /**
     * Stored expiry of the loaded batch. It is set only in the batch-selection callback of
     * batchNoAutoFill, and lets compareExpiryDate skip the warning for an unchanged past date.
     */
    private LocalDate expiryDate;
    /**
     * Shared application model. The helpers below and every SQL, Func and nested dialog instance
     * are created from it.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Connection factory. Each query opens its own connection through it, and every
     * prepareStatement result is closed through ps.getConnection().close().
     */
    private Connection dbCon;

    /**
     * The helpers and the eight autocomplete popups are created before initUI, because initUI ends
     * in load, whose autofill calls pass those popups to setAutoList.
     */
    public ProductInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        this.barcodeAutoList = new JFXAutoCompletePopup();
        this.productNameAutoList = new JFXAutoCompletePopup();
        this.descriptionAutoList = new JFXAutoCompletePopup();
        this.companyAutoList = new JFXAutoCompletePopup();
        this.uomAutoList = new JFXAutoCompletePopup();
        this.categoryAutoList = new JFXAutoCompletePopup();
        this.subCategoryAutoList = new JFXAutoCompletePopup();
        this.batchNoAutoList = new JFXAutoCompletePopup();
        // Initialize UI
        this.view = new StackPane();
        // Building the UI also wires handlers and runs the first database reads, so a constructed
        // instance is already populated with lists and the default tax.
        this.initUI(this.view);
    }

    public StackPane getView() {
        return this.view;
    }

    /**
     * Creates every control, sets translated prompt texts and style classes, and nests the rows
     * into vbxContent. load is called last so that handlers and autocomplete attach to controls
     * that already exist.
     */
    private void initUI(StackPane view) {
        // FXComponents Initialized
        view.setStyle("-fx-background-color: #DBE0E7");
        dpkdate = new JFXDatePicker();
        txtProductName = new JFXTextField();
        hbxHeader = new HBox();
        hbxHeaderOpening = new HBox();
        lblHeaderOpening = new Label(hTrans.trans("opening_stock_pricing_detail"));
        vbxContent = new VBox(15);
        hbxRight = new HBox(10);
        hbxImage = new HBox();
        // All FXComponents Style

        HBox.setHgrow(txtProductName, Priority.ALWAYS);
        // Every field placed in a row gets Priority.ALWAYS, so the row's spare width is shared
        // among its fields rather than left empty at the end.
        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtCompanyName = new JFXTextField();
        HBox.setHgrow(txtCompanyName, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        txtModel = new JFXTextField();
        HBox.setHgrow(txtModel, Priority.ALWAYS);
        cbxProductType = new JFXComboBox();
        HBox.setHgrow(cbxProductType, Priority.ALWAYS);
        hbxModelBatchNo = new HBox(10);
        HBox.setHgrow(hbxModelBatchNo, Priority.ALWAYS);
        hbxCategoryUOM = new HBox(10);
        HBox.setHgrow(hbxCategoryUOM, Priority.ALWAYS);
        hbxColorSize = new HBox(10);
        HBox.setHgrow(hbxColorSize, Priority.ALWAYS);
        txtCategory = new JFXTextField();
        HBox.setHgrow(txtCategory, Priority.ALWAYS);
        txtSubCategory = new JFXTextField();
        HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
        txtUOM = new JFXTextField();
        HBox.setHgrow(txtUOM, Priority.ALWAYS);
        txtLocation = new JFXTextField();
        HBox.setHgrow(txtLocation, Priority.ALWAYS);
        txtSize = new JFXTextField();
        HBox.setHgrow(txtSize, Priority.ALWAYS);
        txtWeight = new JFXTextField();
        HBox.setHgrow(txtWeight, Priority.ALWAYS);
        hbxGSTLowStock = new HBox(10);
        HBox.setHgrow(hbxGSTLowStock, Priority.ALWAYS);
        hbxBatchQtyExpiry = new HBox(10);
        HBox.setHgrow(hbxBatchQtyExpiry, Priority.ALWAYS);
        hbxPurPriceSaleItem = new HBox(10);
        HBox.setHgrow(hbxPurPriceSaleItem, Priority.ALWAYS);
        hbxWholeComment = new HBox(10);
        HBox.setHgrow(hbxWholeComment, Priority.ALWAYS);
        txtGSTTax = new JFXTextField();
        HBox.setHgrow(txtGSTTax, Priority.ALWAYS);
        txtLowStock = new JFXTextField();
        HBox.setHgrow(txtLowStock, Priority.ALWAYS);
        txtStockExpiry = new JFXTextField();
        HBox.setHgrow(txtStockExpiry, Priority.ALWAYS);
        txtBatchNo = new JFXTextField();
        HBox.setHgrow(txtBatchNo, Priority.ALWAYS);
        txtQuantity = new JFXTextField();
        HBox.setHgrow(txtQuantity, Priority.ALWAYS);
        dpkExpiryDate = new JFXDatePicker();
        HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);
        txtPurchasePrice = new JFXTextField();
        HBox.setHgrow(txtPurchasePrice, Priority.ALWAYS);
        txtSaleItem = new JFXTextField();
        HBox.setHgrow(txtSaleItem, Priority.ALWAYS);
        txtWholesalePrice = new JFXTextField();
        HBox.setHgrow(txtWholesalePrice, Priority.ALWAYS);
        txtComment = new JFXTextField();
        HBox.setHgrow(txtComment, Priority.ALWAYS);
        hbxFooter = new HBox(10);

        btnClose = new JFXButton();
        paneForAdd = new Pane();
        // The black layer at 0.30 opacity dims the form behind a nested dialog. It stays hidden
        // until one of the "+" buttons makes it visible.
        paneForAdd.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForAdd.setVisible(false);
        VBox vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        vbxContent.setPadding(new Insets(10));
        // Preferred and maximum width are both 700, so the content column does not stretch with a
        // wider window.
        vbxContent.setPrefWidth(700);
        vbxContent.setMaxWidth(700);
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        txtQuantity.setPromptText(hTrans.trans("a_quantity"));
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        txtPurchasePrice.setPromptText(hTrans.trans("purchase_price_item"));
        txtSaleItem.setPromptText(hTrans.trans("sale_item"));
        txtWholesalePrice.setPromptText(hTrans.trans("whole_sale_item"));
        txtComment.setPromptText(hTrans.trans("comment"));
        hbxHeader.setPadding(new Insets(10));
        hbxHeaderOpening.getStyleClass().add("hbx_Header");
        hbxHeaderOpening.setStyle("-fx-alignment: CENTER");
        hbxHeaderOpening.getChildren().addAll(lblHeaderOpening);
        dpkdate.setMaxWidth(Double.POSITIVE_INFINITY);
        hbxDate = new HBox(5);
        HBox.setHgrow(hbxDate, Priority.ALWAYS);
        hbxProductName = new HBox(5);
        HBox.setHgrow(hbxProductName, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        txtBarcode.requestFocus();
        // The three "+" buttons open nested add dialogs. Taking them out of focus traversal lets
        // Tab move straight from one text field to the next.
        btnCategory = new JFXButton("+");
        btnSubCategory = new JFXButton("+");
        btnUOM = new JFXButton("+");
        btnCategory.setFocusTraversable(false);
        btnSubCategory.setFocusTraversable(false);
        btnUOM.setFocusTraversable(false);
        lblHeader = new Label(hTrans.trans("mc_add_product_cm"));
        dpkdate.setPromptText(hTrans.trans("a_date"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtModel.setPromptText(hTrans.trans("model"));
        cbxProductType.setPromptText(hTrans.trans("a_product_type"));
        // The items are translated strings, so the selection depends on the current language.
        // Comparisons elsewhere translate the same "batch_wise" key again.
        cbxProductType.getItems().addAll(hTrans.trans("batch_wise"), hTrans.trans("without_batch_wise"));
        txtCategory.setPromptText(hTrans.trans("a_category"));
        txtSubCategory.setPromptText(hTrans.trans("a_sub_category"));
        txtUOM.setPromptText(hTrans.trans("a_uom"));
        txtLocation.setPromptText(hTrans.trans("location"));
        txtSize.setPromptText(hTrans.trans("size"));
        txtWeight.setPromptText(hTrans.trans("weight"));
        txtGSTTax.setPromptText(hTrans.trans("gst_rate_per"));
        txtCompanyName.setPromptText(hTrans.trans("company_name"));
        txtLowStock.setPromptText(hTrans.trans("low_stock_quantity"));
        txtStockExpiry.setPromptText(hTrans.trans("stock_expiry_limit_no_days"));
        // Urdu uses its own header style classes for both headers; any other language gets the
        // default header and opening-header classes.
        if ("Urdu".equals(model.getLanguageName())) {
            this.lblHeader.getStyleClass().add("label_urdhader");
            this.lblHeaderOpening.getStyleClass().add("label_urdhader");
        } else {
            this.lblHeader.getStyleClass().add("label_hader");
            this.lblHeaderOpening.getStyleClass().add("label_hader_opening");
        }
        dpkExpiryDate.setPrefWidth(150);
        dpkExpiryDate.setMaxWidth(Double.POSITIVE_INFINITY);
        dpkExpiryDate.setMinWidth(150);
        btnClose.setMinSize(35, 35);

        cbxProductType.setPrefWidth(335);
        this.styleFields();
        // Binding managed to visible means that hiding the reset button also removes its space
        // from the footer layout.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        vbxMain.getStyleClass().add("view");
        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        hbxDate.getChildren().addAll(dpkdate, txtBarcode);
        hbxProductName.getChildren().addAll(txtProductName, txtCompanyName, txtDescription);
        hbxModelBatchNo.getChildren().addAll(txtModel, cbxProductType);
        hbxCategoryUOM.getChildren().addAll(txtCategory, btnCategory, txtSubCategory, btnSubCategory, txtUOM, btnUOM);
        hbxColorSize.getChildren().addAll(txtLocation, txtSize, txtWeight);
        hbxGSTLowStock.getChildren().addAll(txtGSTTax, txtLowStock, txtStockExpiry);
        hbxBatchQtyExpiry.getChildren().addAll(txtBatchNo, txtQuantity, dpkExpiryDate);
        hbxPurPriceSaleItem.getChildren().addAll(txtPurchasePrice, txtSaleItem);
        hbxWholeComment.getChildren().addAll(txtWholesalePrice, txtComment);
        // The order of children is the on-screen order from top to bottom: product details first,
        // then the opening-stock header, batch row, price rows and the footer buttons.
        vbxContent.getChildren().addAll(hbxHeader, hbxDate, hbxProductName, hbxModelBatchNo, hbxCategoryUOM, hbxColorSize, hbxGSTLowStock,
                hbxHeaderOpening, hbxBatchQtyExpiry, hbxPurPriceSaleItem, hbxWholeComment, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        // paneForAdd is added after vbxMain, so it is drawn above the form and can cover it while
        // a nested dialog is open.
        view.getChildren().addAll(vbxMain, paneForAdd);
        load();
    }

    /**
     * Adds CSS style classes only. Sizes and layout are set in initUI.
     */
    private void styleFields() {
        this.vbxContent.getStyleClass().add("Contentradius");
        this.hbxHeader.getStyleClass().add("hbx_Header");
        this.hbxRight.getStyleClass().add("hbx_Right");
        this.btnClose.getStyleClass().add("btnCancel");
        this.hbxImage.getStyleClass().add("ImgClose");
        this.hbxFooter.getStyleClass().add("hbx_Futter");
        // Buttons
        this.btnCategory.getStyleClass().add("jfx-add-button");
        this.btnSubCategory.getStyleClass().add("jfx-add-button");
        this.btnUOM.getStyleClass().add("jfx-add-button");
    }

    /**
     * Reads the distinct non-empty company names from tbl_product into a list and passes it with
     * txtCompanyName and its popup to SQL.setAutoList. The connection is closed by
     * try-with-resources once the list is built, and a SQLException is logged and leaves the field
     * without an updated list.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads every barcode in tbl_product with no DISTINCT or empty filter, so repeated values stay
     * in the list. It is re-run after an insert so the new barcode is suggested.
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
     * Same pattern as companyAutoFill for distinct non-empty descriptions.
     */
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(description) FROM tbl_product WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Distinct product names. Unlike company and description, empty names are not filtered out.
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
     * Category names from tbl_category. It is re-run when the nested category dialog closes so a
     * newly added category appears in the list.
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
     * Sub-category names come from the name column of tbl_sub_category, and the list is refreshed
     * after the sub-category dialog closes.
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
     * Fills the unit-of-measure field. Unit names are read from the category_name column of
     * tbl_uom, the same column that the unit-id lookup and the existence check in isProductExist
     * match against.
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
     * Lists the opening-stock batch numbers of productId in id order. It registers a callback with
     * setAutoList that loads the stock row and the price row for the batch now in txtBatchNo and
     * records their ids and values for a later update.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // productId is an int placed inside quotes, and only rows of type "Opening Stock" are
            // listed, matching what insertStock writes.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no FROM tbl_stock WHERE product_id = '" + productId + "' and stock_type = 'Opening Stock' ORDER BY id");
            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            sql.setAutoList(txtBatchNo, list, batchNoAutoList, () -> {

                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // The batch number is bound as a ? parameter through executeQuery, while
                    // productId is concatenated into the text.
                    ResultSet rs1 = executeQuery(con2, "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ? and stock_type = 'Opening Stock'", txtBatchNo.getText());
                    if (rs1.next()) {
                        // The stock row id is kept so the update can delete this row and re-insert
                        // under the same id.
                        newProductId = rs1.getInt("id");
                        txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                        dpkExpiryDate.setValue(rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null);
                        // The stored expiry is kept apart from the date picker, so
                        // compareExpiryDate can tell an unchanged past date from a newly entered
                        // one.
                        expiryDate = rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null;
                    } else {
                        // When no opening-stock row matches the typed batch, quantity and expiry
                        // are cleared and expiryDate becomes null, so any past expiry entered
                        // later is treated as new.
                        txtQuantity.clear();
                        dpkExpiryDate.setValue(null);
                        expiryDate = null;
                    }
                    ReturnValue rv = new ReturnValue();
                    // The snapshots are taken from the field text just written, so the baseline
                    // equals what the user sees. For example, a stored quantity shown as "8" gives
                    // quantity 8.0.
                    quantity = new AtomicReference<>(rv.getValuDouble(txtQuantity.getText()));
                    batchNo = new AtomicReference<>(txtBatchNo.getText());
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // Prices are looked up by p_id and batch_no. Without a match the four price
                    // fields are cleared, but priceListId keeps its previous value.
                    ResultSet rs2 = executeQuery(con2, "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?", txtBatchNo.getText());
                    if (rs2.next()) {
                        priceListId = rs2.getInt("id");
                        txtComment.setText(rs2.getString("comment"));
                        txtPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                        txtWholesalePrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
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
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs once, from load. It fills the autocomplete lists, configures both date pickers, watches
     * the product type, prefills tax, schedules edit-mode loading and restricts numeric input.
     */
    private void otherVariableActions() {
        companyAutoFill();
        barcodeAutoFill();
        descriptionAutoFill();
        productNameAutoFill();
        categoryAutoFill();
        subCategoriesAutoFill();
        uintAutoFill();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkdate);
        sql.configDatePicker(dpkExpiryDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkdate);
        functions.showDateOnClicked(dpkExpiryDate);
        // A new form starts dated today. The reset button sets the same default again.
        dpkdate.setValue(LocalDate.now());
        // A batch-wise choice enables the batch field and any other non-null choice disables it;
        // both clear it. A null value, as set by reset, changes nothing here, which is why reset
        // enables the field itself.
        cbxProductType.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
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
        // Tax is prefilled from the settings table only when isEdit is false at this point, which
        // is during construction.
        if (!isEdit) {
            getGSTTax();
        }
        // Deferred to a later pulse of the FX thread, so it runs after the constructor has
        // returned, when the caller may already have set isEdit, productId and the type and batch
        // fields of the existing product.
        Platform.runLater(() -> {
            if (isEdit) {
                Formatter formatter = new Formatter();
                // For a batch-wise product the batch list is filled and the lowest-id
                // opening-stock batch (LIMIT 1) is preloaded with its quantity, expiry and prices.
                if (cbxProductType.getSelectionModel().getSelectedItem() == hTrans.trans("batch_wise")) {

                    batchNoAutoFill();

                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no FROM tbl_stock WHERE product_id = '" + productId + "' and stock_type = 'Opening Stock' ORDER BY id LIMIT 1");
                        if (rs.next()) {
                            txtBatchNo.setText(rs.getString("batch_no"));
                            // The popup is hidden right after the batch text is set here, so the
                            // preloaded value is not left showing a suggestion list.
                            batchNoAutoList.hide();

                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = executeQuery(con1, "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ? AND stock_type = 'Opening Stock'", txtBatchNo.getText());
                                if (rs1.next()) {
                                    // Same loading as the batchNoAutoFill callback, except that
                                    // expiryDate is not recorded here, so compareExpiryDate treats
                                    // the stored expiry as unknown.
                                    newProductId = rs1.getInt("id");
                                    txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                                    dpkExpiryDate.setValue(rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null);
                                } else {
                                    txtQuantity.clear();
                                    dpkExpiryDate.setValue(null);
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                ResultSet rs2 = executeQuery(con2, "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?", txtBatchNo.getText());
                                if (rs2.next()) {
                                    priceListId = rs2.getInt("id");
                                    txtComment.setText(rs2.getString("comment"));
                                    txtPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                                    txtWholesalePrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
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
                        Logger.getLogger(ProductInsert.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // For a product that is not batch-wise, the stock row is matched on whatever
                    // txtBatchNo holds. Both the batch and the "Opening Stock" type are bound as
                    // parameters.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs1 = executeQuery(con, "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ? and stock_type = ?", txtBatchNo.getText(), "Opening Stock");
                        if (rs1.next()) {
                            newProductId = rs1.getInt("id");
                            txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                            dpkExpiryDate.setValue(rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null);
                        } else {
                            txtQuantity.clear();
                            dpkExpiryDate.setValue(null);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs2 = executeQuery(con, "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?", txtBatchNo.getText());
                        if (rs2.next()) {
                            priceListId = rs2.getInt("id");
                            txtComment.setText(rs2.getString("comment"));
                            txtPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                            txtWholesalePrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                            txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                        } else {
                            txtComment.clear();
                            txtPurchasePrice.clear();
                            txtWholesalePrice.clear();
                            txtSaleItem.clear();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(ProductInsert.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                }
                // The baselines are taken after either branch has filled txtQuantity and
                // txtBatchNo, so the edit delta and the batch sum in save start from the loaded
                // values.
                ReturnValue rv = new ReturnValue();
                quantity = new AtomicReference<>(rv.getValuDouble(txtQuantity.getText()));
                batchNo = new AtomicReference<>(txtBatchNo.getText());
            }
        });

        // The six quantity, price and tax fields use the floating-point restriction of
        // InputRestrict. The stock-expiry days field gets a key-typed filter for whole numbers.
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
     * Returns true when every required field is filled. Otherwise it builds a numbered list of the
     * missing fields' prompt texts. For example, with the product name and quantity empty on a new
     * product, the message is "1. <name prompt>" then "2. <quantity prompt>".
     */
    private boolean isNotFieldsEmpty() {
        if (dpkdate.getValue() == null || txtProductName.getText().isEmpty() || cbxProductType.getSelectionModel().getSelectedItem() == null || txtCategory.getText().isEmpty()
                || txtSubCategory.getText().isEmpty() || txtUOM.getText().isEmpty() || txtBatchNo.getText().isEmpty() || txtQuantity.getText().isEmpty()) {

            // num numbers the entries in the order they are appended. Every entry ends with a
            // newline, so the alert shows one field per line.
            String message = "";
            int num = 0;
            if (dpkdate.getValue() == null) {
                ++num;
                message += num + ". " + dpkdate.getPromptText() + "\n";
            }
            if (txtProductName.getText().isEmpty()) {
                ++num;
                message += num + ". " + txtProductName.getPromptText() + "\n";
            }
            // Type, category, sub-category and unit are listed as missing only for a new product.
            // In edit mode, an empty one still enters this block but adds no line.
            if (!isEdit) {
                if (cbxProductType.getSelectionModel().getSelectedItem() == null) {
                    ++num;
                    message += num + ". " + cbxProductType.getPromptText() + "\n";
                }
                if (txtCategory.getText().isEmpty()) {
                    ++num;
                    message += num + ". " + txtCategory.getPromptText() + "\n";
                }
                if (txtSubCategory.getText().isEmpty()) {
                    ++num;
                    message += num + ". " + txtSubCategory.getPromptText() + "\n";
                }
                if (txtUOM.getText().isEmpty()) {
                    ++num;
                    message += num + ". " + txtUOM.getPromptText() + "\n";
                }
            }

            // The batch field counts as missing only when the type is batch-wise. With any other
            // type and an empty batch, the message can stay empty and the method returns true.
            if (cbxProductType.getSelectionModel().getSelectedItem() == hTrans.trans("batch_wise") && txtBatchNo.getText().isEmpty()) {
                ++num;
                message += num + ". " + txtBatchNo.getPromptText() + "\n";
            }
            if (txtQuantity.getText().isEmpty()) {
                ++num;
                message += num + ". " + txtQuantity.getPromptText() + "\n";
            }
            if (!message.isEmpty()) {
                // Asterisks are stripped from the prompt texts before they are shown, and false is
                // returned only when at least one line was added.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Attaches the save, reset, close and three "+" handlers, runs otherVariableActions, then
     * registers the keyboard shortcuts for save, reset and close through View.buttonShortcut.
     */
    private void load() {
        btnSave.setOnAction(event -> btnSaveOnAction(event));
        // Reset clears every field, sets the date back to today, clears the product type without
        // firing the listener's branch, re-reads the default tax, and re-enables the batch field
        // explicitly.
        btnDiscard.setOnAction((event -> {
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
            txtWeight.clear();
            txtLowStock.clear();
            getGSTTax();
            txtProductName.requestFocus();
            txtBatchNo.clear();
            txtBatchNo.setDisable(false);
            txtQuantity.clear();
            dpkExpiryDate.setValue(null);
            txtPurchasePrice.clear();
            txtSaleItem.clear();
            txtWholesalePrice.clear();
            txtComment.clear();
        }));
        // The close handler needs root and pane to have been set by the caller. It hides pane,
        // removes this view from root, flips productChange and clears the shortcuts by passing
        // nulls.
        if (!statusForm) {
            btnClose.setOnAction(event -> {
                pane.setVisible(false);
                root.getChildren().removeAll(view);
                productChange.set(!productChange.get());
                hView.buttonShortcut(null, null, null, null, null, null);
            });
        }
        // Opens CategoryInsert inside this view over the dimmed paneForAdd and replaces its close
        // handler. On close it removes the dialog, reloads the category list and restores this
        // form's shortcuts, which the nested dialog may have replaced.
        btnCategory.setOnAction((event) -> {
            paneForAdd.setVisible(true);
            CategoryInsert category = new CategoryInsert(model);
            view.getChildren().add(category.getView());
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            category.btnClose.setOnAction(closeEvent -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                categoryAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Same flow as the category button, for SubCategoryInsert, refreshing the sub-category
        // list on close.
        btnSubCategory.setOnAction((event) -> {
            paneForAdd.setVisible(true);
            SubCategoryInsert sub_Category = new SubCategoryInsert(model);
            view.getChildren().add(sub_Category.getView());
            sub_Category.root = view;
            sub_Category.pane = paneForAdd;
            sub_Category.hbxRight.setVisible(true);
            sub_Category.btnClose.setOnAction(closeEvent -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(sub_Category.getView());
                subCategoriesAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Same flow for UnitsInsert, except that the dialog's background is made transparent
        // instead of showing its hbxRight bar. The unit list is reloaded on close.
        btnUOM.setOnAction(event -> {
            paneForAdd.setVisible(true);
            UnitsInsert unit_Details = new UnitsInsert(model);
            view.getChildren().add(unit_Details.getView());
            unit_Details.root = view;
            unit_Details.pane = paneForAdd;
            unit_Details.view.setStyle("-fx-background-color:transparent");
            unit_Details.btnClose.setOnAction(closeEvent -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(unit_Details.getView());
                uintAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        this.otherVariableActions();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    /**
     * The three checks short-circuit in order: missing fields, then existence and uniqueness, then
     * the expiry confirmation. A failed check stops the later ones, so the user sees at most one
     * set of alerts per click.
     */
    private void btnSaveOnAction(Event event) {
        SQL sql = new SQL(model);
        String query = "";
        ReturnValue rv = new ReturnValue();

        // Each check shows its own alert on failure, so this method only acts when all return
        // true.
        if (this.isNotFieldsEmpty() && this.isProductExist() && compareExpiryDate(event)) {
            if (!isEdit) {
                try {
                    // A new product id is taken from SQL.getIncId and shared by the product,
                    // expiry-alert, stock and price rows below.
                    int product_Id = sql.getIncId("tbl_product");
                    //                Get Unit Id
                    int unit_Id = 0;
                    // The three ids start at 0 and stay 0 unless a row matches all three names.
                    // The query joins the unit, category and sub-category tables by name in one
                    // statement.
                    int categroy_Id = 0;
                    int sub_Categroy_Id = 0;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs4 = executeQuery(con,
                                "SELECT u.id AS u_id, c.id AS c_id, sc.id AS sc_id From tbl_uom AS u, tbl_category AS c, tbl_sub_category AS sc WHERE u.category_name = ?"
                                + " AND c.category_name = ? AND sc.name = ?",
                                txtUOM.getText(), txtCategory.getText(), txtSubCategory.getText());
                        if (rs4.next()) {
                            unit_Id = rs4.getInt("u_id");
                            categroy_Id = rs4.getInt("c_id");
                            sub_Categroy_Id = rs4.getInt("sc_id");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    //get Product Barcode
                    RandomStringGenerator randomStringGenerator = new RandomStringGenerator.Builder()
                            .withinRange(48, 90)
                            .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                            .build();
                    // An eight-character random code is generated on every save, drawn from the
                    // given code-point range and filtered to letters and digits. It is written
                    // only when the barcode field is empty.
                    String barCodeForProduct = randomStringGenerator.generate(8);

                    // 23 placeholders. The _urdu columns receive the same text as their main
                    // columns, and product_type is the translated string of the combo selection.
                    query = "INSERT INTO tbl_product(id, p_name, p_name_urdu, company_name, company_name_urdu,model, description,description_urdu,category,sub_category,uom,barcode,location,size,weight,tax,product_type,expire_status,date,low_qty,expiry_days, expiry_date, qty)"
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, product_Id);
                    ps.setString(2, txtProductName.getText());
                    ps.setString(3, txtProductName.getText());
                    ps.setString(4, txtCompanyName.getText());
                    ps.setString(5, txtCompanyName.getText());
                    ps.setString(6, txtModel.getText());
                    ps.setString(7, txtDescription.getText());
                    ps.setString(8, txtDescription.getText());
                    // The category, sub-category and unit ids are stored as strings of the
                    // looked-up ints, for example "0" when the lookup found nothing.
                    ps.setString(9, String.valueOf(categroy_Id));
                    ps.setString(10, String.valueOf(sub_Categroy_Id));
                    ps.setString(11, String.valueOf(unit_Id));
                    if (txtBarcode.getText().isEmpty()) {
                        ps.setString(12, barCodeForProduct);
                    } else {
                        ps.setString(12, txtBarcode.getText());
                    }
                    ps.setString(13, txtLocation.getText());
                    ps.setString(14, txtSize.getText());
                    ps.setString(15, txtWeight.getText());
                    if (!txtGSTTax.getText().isEmpty()) {
                        ps.setDouble(16, rv.getValuDouble(txtGSTTax));
                    } else {
                        ps.setNull(16, Types.DOUBLE);
                    }
                    ps.setString(17, cbxProductType.getSelectionModel().getSelectedItem().toString());
                    // Expiry status starts as "OFF", both here and in the expiry-alert and stock
                    // rows.
                    ps.setString(18, "OFF");
                    // The entry date is written as text through LocalDate.toString, which gives
                    // the yyyy-MM-dd form.
                    ps.setString(19, dpkdate.getValue().toString());
                    if (!txtLowStock.getText().isEmpty()) {
                        ps.setDouble(20, rv.getValuDouble(txtLowStock));
                    } else {
                        ps.setNull(20, Types.DOUBLE);
                    }
                    // Empty optional numeric fields (tax, low stock and expiry days) are stored as
                    // SQL NULL, not 0.
                    if (!txtStockExpiry.getText().isEmpty()) {
                        ps.setDouble(21, rv.getValuDouble(txtStockExpiry));
                    } else {
                        ps.setNull(21, Types.DOUBLE);
                    }

                    if (dpkExpiryDate.getValue() == null) {
                        ps.setDate(22, null);
                    } else {
                        ps.setDate(22, Date.valueOf(dpkExpiryDate.getValue()));
                    }
                    // The product's qty column starts as the opening quantity parsed from
                    // txtQuantity.
                    ps.setDouble(23, rv.getValuDouble(txtQuantity));
                    ps.executeUpdate();
                    // The statement came from dbCon.prepareStatement, so its connection is closed
                    // through the statement.
                    ps.getConnection().close();
                    //Insert Expiry Alert
                    int expiryAlertId = sql.getIncId("tbl_expiry_alert");
                    // Each new product gets one tbl_expiry_alert row with status "OFF" and 0 days,
                    // linked by product_id. The edit branch later finds it by that link.
                    String query2 = "INSERT INTO tbl_expiry_alert(id, expire_status, p_name, expiry_days, product_id) VALUES (?,?,?,?,?)";
                    PreparedStatement ps2 = dbCon.prepareStatement(query2);
                    ps2.setInt(1, expiryAlertId);
                    ps2.setString(2, "OFF");
                    ps2.setString(3, txtProductName.getText());
                    ps2.setInt(4, 0);
                    ps2.setInt(5, product_Id);
                    ps2.executeUpdate();
                    ps2.getConnection().close();
                    //Insert Opening Stock and Price Information
                    insertStock(product_Id, 0);
                    // An id of 0 tells insertStock (on the line above) and priceListInsert to
                    // allocate new ids.
                    priceListInsert(product_Id, 0);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtProductName.clear();
                    txtCompanyName.clear();
                    txtModel.clear();
                    // The product type is not cleared after saving, so the batch field is
                    // re-enabled or disabled to match the type that stays selected.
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
                    txtWeight.clear();
                    txtLowStock.clear();
                    txtGSTTax.clear();
                    txtStockExpiry.clear();
                    txtProductName.requestFocus();
                    // After the fields are cleared, the default tax is reloaded and the lists that
                    // can contain the new product are refreshed. The model's refresh button is
                    // fired so other views reload.
                    getGSTTax();
                    this.barcodeAutoFill();
                    this.descriptionAutoFill();
                    this.productNameAutoFill();
                    this.companyAutoFill();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else if (isEdit) {
                // Edit path. It checks that a reduced opening quantity is still covered by the
                // stock of its batch, then rewrites the product, stock, price and expiry-alert
                // rows.
                Formatter formatter = new Formatter();
                try {
                    boolean qtyAvail = false;
                    double availQty = 0;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // availQty sums all tbl_stock rows of this product for the batch as loaded
                        // (batchNo), whatever their stock type.
                        ResultSet rs1 = executeQuery(con, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "' AND batch_no = ?", batchNo.get());
                        if (rs1.next()) {
                            availQty = rs1.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    double availStockQty = 0;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // availStockQty sums the product's stock across every batch and is the
                        // base of the new qty column.
                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "'");
                        if (rs2.next()) {
                            availStockQty = rs2.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // The left side is the reduction: loaded minus entered. With 10 loaded, 5
                    // entered and availQty 4, the reduction of 5 exceeds 4 and the edit is
                    // refused. An increase gives a negative left side, which passes whenever
                    // availQty is zero or more.
                    if (-((rv.getValuDouble(txtQuantity) - quantity.get())) <= availQty) {
                        qtyAvail = true;
                    } else {
                        // English gets a translated title and an English message. Any other
                        // language gets the Urdu alert. In both cases the quantity field is reset
                        // to the loaded value.
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty).toPlainString() + " quantity available");
                            txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty).toPlainString() + " مقدار موجود ہے");
                            txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                        }
                        qtyAvail = false;
                    }
                    if (qtyAvail) {
                        //    Get Unit
                        int unit_Id = 0;
                        int categroy_Id = 0;
                        int sub_Categroy_Id = 0;
                        // Looks up the unit, category and sub-category ids by name again, exactly
                        // as in the insert branch.
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = executeQuery(con, "SELECT u.id AS u_id, c.id AS c_id, sc.id AS sc_id From tbl_uom AS u, tbl_category AS c, tbl_sub_category AS sc WHERE u.category_name = ?"
                                    + " AND c.category_name = ? AND sc.name = ?",
                                    txtUOM.getText(), txtCategory.getText(), txtSubCategory.getText());
                            if (rs.next()) {
                                unit_Id = rs.getInt("u_id");
                                categroy_Id = rs.getInt("c_id");
                                sub_Categroy_Id = rs.getInt("sc_id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //get Product Barcode
                        RandomStringGenerator randomStringGenerator = new RandomStringGenerator.Builder()
                                .withinRange(48, 90)
                                .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                                .build();
                        String barCodeForProduct = randomStringGenerator.generate(8);

                        // product_type and date are not in this SET list, so an edit keeps the
                        // stored values. productId is concatenated into the WHERE clause.
                        query = "UPDATE tbl_product SET p_name =?, p_name_urdu =?,company_name =?,company_name_urdu =?,model=?,description=?,description_urdu=?,category=?,sub_category=?,uom=?,barcode=?,location=?,size=?,weight=?,tax=?,low_qty=?,expiry_days=?, expiry_date=?, qty=? WHERE id='" + productId + "'";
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
                        ps.setString(14, txtWeight.getText());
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

                        // The new total is the whole-product stock plus the edit delta. With
                        // availStockQty 30, 10 loaded and 15 entered, qty becomes 35.
                        ps.setDouble(19, (availStockQty + (rv.getValuDouble(txtQuantity) - quantity.get())));
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // The old opening-stock and price rows are deleted before insertStock and
                        // priceListInsert re-insert them under the same ids, so a reused id meets
                        // no existing row.
                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + newProductId);
                        ps1.executeUpdate();
                        ps1.getConnection().close();
                        PreparedStatement ps3 = dbCon.prepareStatement("DELETE FROM tbl_price_list WHERE id = " + priceListId);
                        ps3.executeUpdate();
                        ps3.getConnection().close();
                        // The price row is re-inserted before the stock row. Both take their
                        // values from the current fields.
                        this.priceListInsert(productId, priceListId);
                        this.insertStock(productId, newProductId);

                        //    Get Expiry 
                        int expiry_Alert_id = 0;
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            // Finds the product's expiry-alert row. When none exists the id stays
                            // 0 and the update below targets id 0.
                            ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId + "'");
                            if (rs4.next()) {
                                expiry_Alert_id = rs4.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //Save Exiry Alert
                        String query2 = "UPDATE tbl_expiry_alert SET p_name =? WHERE id='" + expiry_Alert_id + "'";
                        // Only p_name is updated in the expiry-alert row, so the alert keeps its
                        // status and days.
                        PreparedStatement ps2 = dbCon.prepareStatement(query2);
                        ps2.setString(1, txtProductName.getText());
                        ps2.executeUpdate();
                        ps2.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // The form is closed through the close button's handler before the fields
                        // are cleared and the refresh button is fired.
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
                        txtWeight.clear();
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

    /**
     * Writes one "Opening Stock" row for the product. A stockId1 of 0 takes a new id from
     * getIncId, and any other value is reused as given. A SQLException is logged and the row is
     * not written.
     */
    private void insertStock(int productId, int stockId1) {
        try {
            //Save Opening Stock
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            int stockId = (stockId1 == 0) ? sql.getIncId("tbl_stock") : stockId1;
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_stock(id,date, batch_no, quantity,pur_price, expiry_date,expiry_status,stock_type,product_id) VALUES (?,?,?,?,?,?,?,?,?)");
            ps1.setInt(1, stockId);
            ps1.setString(2, dpkdate.getValue().toString());
            ps1.setString(3, txtBatchNo.getText());
            // The quantity is written as the raw field text, while the purchase price is parsed
            // with getValuDouble.
            ps1.setString(4, txtQuantity.getText());
            ps1.setDouble(5, rv.getValuDouble(txtPurchasePrice));
            // No expiry gives SQL NULL typed as DATE. Otherwise the date is written as yyyy-MM-dd
            // text.
            if (dpkExpiryDate.getValue() == null) {
                ps1.setNull(6, Types.DATE);
            } else {
                ps1.setString(6, dpkExpiryDate.getValue().toString());
            }
            ps1.setString(7, "OFF");
            // This type string is the filter used by batchNoAutoFill and the edit loading. A row
            // written with another type would not be found by them.
            ps1.setString(8, "Opening Stock");
            ps1.setInt(9, productId);
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one tbl_price_list row for the product and the current batch. A priceId of 0
     * allocates a new id and any other value is reused.
     */
    private void priceListInsert(int productId, int priceId) {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            // This local shadows the priceListId field. The field itself is not changed here.
            int priceListId = (priceId == 0) ? sql.getIncId("tbl_price_list") : priceId;
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_price_list(id,p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, priceListId);
            // p_id is bound as the string form of the int product id, while the loaders compare it
            // against a quoted literal.
            ps.setString(2, String.valueOf(productId));
            ps.setString(3, txtBatchNo.getText());
            ps.setString(4, txtComment.getText());
            ps.setDouble(5, rv.getValuDouble(txtPurchasePrice));
            ps.setDouble(6, rv.getValuDouble(txtSaleItem));
            ps.setDouble(7, rv.getValuDouble(txtWholesalePrice));
            ps.setString(8, dpkdate.getValue().toString());
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(ProductInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false after showing an alert at the first failed check. The checks are nested, so
     * each runs only when the previous one passed.
     */
    private boolean isProductExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);
        // New-product order: barcode unused, category exists, sub-category exists, unit exists,
        // product name unused.
        if (!isEdit) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The barcode is matched as typed. An empty field looks for products whose barcode
                // is an empty string.
                ResultSet rs = executeQuery(con, "SELECT null From tbl_product WHERE barcode = ?", txtBarcode.getText());
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("barcode_already_exist"));
                    isStatus = false;
                } else {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        isStatus = true;
                        // The category, sub-category and unit are validated by exact name, the
                        // same names the id lookup in save uses.
                        ResultSet rs1 = executeQuery(con1, "SELECT null From tbl_category WHERE category_name = ?", txtCategory.getText());
                        if (!rs1.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("category_not_exist"));
                            isStatus = false;
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                isStatus = true;
                                ResultSet rs2 = executeQuery(con2, "SELECT null From tbl_sub_category WHERE name = ?", txtSubCategory.getText());
                                if (!rs2.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("subcategory_not_exist"));
                                    isStatus = false;
                                } else {
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        isStatus = true;
                                        ResultSet rs3 = executeQuery(con3, "SELECT null From tbl_uom WHERE category_name = ?", txtUOM.getText());
                                        if (!rs3.next()) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("uom_not_exit"));
                                            isStatus = false;
                                        } else {
                                            isStatus = true;
                                            try (java.sql.Connection con4 = dbCon.getConnection()) {
                                                // The name check comes last for a new product, so a
                                                // duplicate name is reported only when the category,
                                                // sub-category and unit all exist.
                                                ResultSet rs12 = executeQuery(con4, "SELECT null From tbl_product WHERE p_name = ?", txtProductName.getText());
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
                // A SQLException at any level is logged and leaves isStatus at its last value,
                // which is true unless an earlier check had already failed.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Edit order: barcode and name must be unused by any other product id, then the
            // category, sub-category and unit must exist.
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The id != productId condition lets the product keep its own barcode and name.
                ResultSet rs = executeQuery(con, "SELECT null FROM tbl_product WHERE barcode = ? AND id != '" + productId + "'", txtBarcode.getText());
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("barcode_already_exist"));
                    isStatus = false;
                } else {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        isStatus = true;
                        ResultSet rs12 = executeQuery(con1, "SELECT null FROM tbl_product WHERE p_name = ? AND id != '" + productId + "'", txtProductName.getText());
                        if (rs12.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("product_already_exist"));
                            isStatus = false;
                        } else {
                            isStatus = true;
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                ResultSet rs1 = executeQuery(con2, "SELECT null From tbl_category WHERE category_name = ?", txtCategory.getText());
                                if (!rs1.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("category_not_exist"));
                                    isStatus = false;
                                } else {
                                    isStatus = true;
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs2 = executeQuery(con3, "SELECT null From tbl_sub_category WHERE name = ?", txtSubCategory.getText());
                                        if (!rs2.next()) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("subcategory_not_exist"));
                                            isStatus = false;
                                        } else {
                                            isStatus = true;
                                            try (java.sql.Connection con4 = dbCon.getConnection()) {
                                                ResultSet rs3 = executeQuery(con4, "SELECT null From tbl_uom WHERE category_name = ?", txtUOM.getText());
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
        return isStatus;
    }

    /**
     * Copies gst_rate from the first tbl_setting row into the tax field. A NULL rate leaves the
     * field unchanged, for example keeping a value already typed.
     */
    private void getGSTTax() {
        new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT gst_rate FROM tbl_setting");
            if (rs.next()) {
                if (rs.getString("gst_rate") != null) {
                    txtGSTTax.setText(String.valueOf(rs.getDouble("gst_rate")));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Warns only when a tbl_setting row has expiry_status equal to the translated "on". It returns
     * the answer to a confirmation dialog, and returns true when the setting is off, when there is
     * nothing to warn about, or when the query fails.
     */
    private boolean compareExpiryDate(Event event) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'");
            if (rs.next()) {
                String msg = "";
                int num = 0;
                if (this.isEdit) {
                    if (this.expiryDate != null) {
                        // With a known stored expiry, the warning appears only for a past date
                        // that differs from it. A date 3 days ago left unchanged passes silently;
                        // changing it to 1 day ago prompts.
                        if (this.dpkExpiryDate.getValue() != null && this.dpkExpiryDate.getValue().isBefore(LocalDate.now()) && !this.dpkExpiryDate.getValue().isEqual(expiryDate)) {
                            ++num;
                            msg += num + ". Product you entered \"" + txtProductName.getText() + "\" is expired. Would you like to continue?\n";
                        }
                    } else {
                        // Without a stored expiry, as after the edit preload, any date before
                        // today prompts.
                        if (this.dpkExpiryDate.getValue() != null && this.dpkExpiryDate.getValue().isBefore(LocalDate.now())) {
                            ++num;
                            msg += num + ". Product you entered \"" + txtProductName.getText() + "\" is expired. Would you like to continue?\n";
                        }
                    }
                } else {
                    // For a new product, any expiry before today prompts. Today itself does not
                    // count as expired.
                    if (this.dpkExpiryDate.getValue() != null && this.dpkExpiryDate.getValue().isBefore(LocalDate.now())) {
                        ++num;
                        msg += num + ". Product you entered \"" + txtProductName.getText() + "\" is expired. Would you like to continue?\n";
                    }
                }

                if (!msg.isEmpty()) {
                    // The callback passed to showConfirmationAlert consumes the save event, and
                    // the method returns the dialog's answer.
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, () -> {
                        event.consume();
                    });
                    if (status) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Binds each extra argument as a string to the next ? placeholder in order. For example,
     * ("…name = ?", "Kg") sets parameter 1 to "Kg". The ResultSet is read inside the caller's try
     * block, before its connection closes.
     */
    private ResultSet executeQuery(java.sql.Connection con, String query, String... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }
}
