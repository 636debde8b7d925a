/*
 * Shows a JavaFX form that adds a product or edits one, together with its opening-stock row and
 * price-list row. The constructor builds the controls and then wires buttons, autocomplete lists
 * and listeners, while the edit load waits in Platform.runLater so the caller can first set
 * isEdit, productId, oldSizePacking, root and pane. Saving checks empty fields, then duplicates
 * and lookups, then past expiry dates and FBR values, and then writes tbl_product, tbl_stock,
 * tbl_price_list and tbl_expiry_alert. Quantities entered in the base unit are multiplied by Size
 * and prices divided by it, so stored figures are per secondary unit.
 */
package com.briverio.esalesanalyst.module.product.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.category.CategoryInsert;
import com.briverio.esalesanalyst.module.product.category.sub.SubCategoryInsert;
import com.briverio.esalesanalyst.module.product.units.insert.UnitsInsert;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;

/**
 * Public fields let the caller adjust the form after construction, such as isEdit, productId, root
 * and pane, and reach the controls directly before the deferred edit load runs.
 */
public class ProductInsert {

    /**
     * Top-level node holding the form column and paneForAdd, with sub-forms stacked above them
     * while an add button's form is open.
     */
    public final StackPane view;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    public HBox hbxDate;
    public HBox hbxProductName;
    public JFXDatePicker dpkDate;
    public JFXTextField txtPCTHSCode;
    public JFXTextField txtProductName;
    public JFXTextField txtCompanyName;
    public JFXTextField txtDescription;
    public JFXTextField txtSecondaryUnit;
    private JFXButton btnSecondaryUnit;
    public JFXComboBox<String> cbxProductType;
    public JFXComboBox<String> cbxProductUnit;
    public JFXTextField txtCategory;
    private JFXButton btnCategory;
    public JFXTextField txtSubCategory;
    private JFXButton btnSubCategory;
    public JFXTextField txtBaseUnit;
    private JFXButton btnBaseUnit;
    public JFXTextField txtLocation;
    public JFXTextField txtSize;
    public JFXTextField txtSaleType;
    public JFXTextField txtSroOrScheduleNo;
    public JFXTextField txtSroItemSerialNo;
    public JFXTextField txtGSTTax;
    public JFXTextField txtMaxQuantity;
    public JFXTextField txtStockExpiry;
    public JFXTextField txtBatchNo;
    private JFXTextField txtQuantity;
    private JFXDatePicker dpkExpiryDate;
    public JFXTextField txtPurchasePrice;
    public JFXTextField txtSaleItem;
    public JFXTextField txtWholesalePrice;
    public JFXTextField txtComment;
    public JFXTextField txtMRP;
    public HBox hbxRight;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    public JFXButton btnClose;
    /**
     * Container that holds this form, set by the caller; root and pane are used only by the close
     * handler, which removes view from root and hides pane.
     */
    public StackPane root;
    public Pane pane;
    public Pane paneForAdd;
    public Label lblHeader;
    public Label lblHeader1;
    public JFXTextField txtBarcode;
    /**
     * Chooses between inserting and updating on save and turns on the edit load, which runs later
     * so the caller can set this after construction.
     */
    public boolean isEdit;
    /**
     * Id of the product being edited; the stock, price-list and expiry-alert queries filter on it,
     * while the insert branch of save works with a local id instead.
     */
    public int productId;
    public HBox hbxImage;
    /**
     * Flipped rather than set whenever the form closes, so a listener sees a change on every close
     * whatever the previous value was.
     */
    public BooleanProperty productChange = new SimpleBooleanProperty();
    /**
     * When true, saving a new product does not fire the model's refresh button.
     */
    public boolean statusForm;
    private JFXAutoCompletePopup<String> barcodeAutoList;
    private JFXAutoCompletePopup<String> productNameAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;
    private JFXAutoCompletePopup<String> companyAutoList;
    private JFXAutoCompletePopup<String> saleTypeAutoList;
    private JFXAutoCompletePopup<String> sroScheduleNoAutoList;
    private JFXAutoCompletePopup<String> sroItemSerialNoAutoList;
    private JFXAutoCompletePopup<String> uomAutoList;
    private JFXAutoCompletePopup<String> secondaryUnitAutoList;
    private JFXAutoCompletePopup<String> categoryAutoList;
    private JFXAutoCompletePopup<String> subCategoryAutoList;
    private JFXAutoCompletePopup<String> batchNoAutoList;
    /**
     * Holds a tbl_stock row id: the opening-stock row loaded for the batch on screen. Left at 0, a
     * save inserts a new stock row instead of updating one.
     */
    private int newProductId;
    /**
     * Opening quantity as read in secondary units during the edit load; the save subtracts it from
     * the new quantity to get the stock change.
     */
    public AtomicReference<Double> quantity;
    /**
     * Batch number shown when the edit load finished; available stock is checked against this
     * batch even if the field changes later.
     */
    public AtomicReference<String> batchNo;
    /**
     * Size on record, set by the caller; while editing, any other Size locks the unit, quantity
     * and price fields.
     */
    public String oldSizePacking;
    /**
     * Stored expiry date of a batch picked from the batch list, or null; compareExpiryDate uses it
     * to skip the warning for an unchanged past date.
     */
    private LocalDate expiryDate;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    /**
     * Size factor of the selected unit as text, written by getProductSizePacking and read by the
     * unit-conversion listener.
     */
    private String sizePacking;
    /**
     * FBR setting read once in load; it decides whether the PCT code field is shown and therefore
     * required.
     */
    private boolean fbrPctCode;
    /**
     * Purchase price as displayed right after the edit load; priceListInsert compares the field
     * against it to see whether the user changed it.
     */
    double originalPrice;
    private final Alerts alerts;

    /**
     * Creates the helpers that share the model, builds the view and, through initUI and load,
     * installs every handler, so the form is ready to show once this returns.
     */
    public ProductInsert(Model model) {
        this.model  = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        fbrInvoiceHandler = new FBRInvoiceHandler(model);
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return this.view;
    }

    /**
     * Builds one content column: header with the close button, then rows for date, barcode and PCT
     * code, names, units and size, category and type, stock limits and location, FBR tax fields,
     * an opening-stock header, batch, unit and quantity, prices, comment, MRP and expiry, then
     * save and reset. It ends by calling load, so every handler exists before the constructor
     * returns.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        //region main vbox
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        //region Content
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-700");

        //region header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label(hTrans.trans("mc_add_product_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.setMinSize(35, 35);
        btnClose.getStyleClass().add("btnCancel");

        hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        //endregion

        //region field 1

            //region field date
            hbxDate = new HBox();
            hbxDate.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxDate,Priority.ALWAYS);
            dpkDate = new JFXDatePicker();
            dpkDate.setPromptText(hTrans.trans("a_date"));
            dpkDate.setMinWidth(350);
            txtBarcode = new JFXTextField();
            txtBarcode.setPromptText(hTrans.trans("barcode"));
            HBox.setHgrow(txtBarcode,Priority.ALWAYS);
            txtPCTHSCode = new JFXTextField();
            txtPCTHSCode.setPromptText(hTrans.trans("a_pct_code"));
            HBox.setHgrow(txtPCTHSCode,Priority.ALWAYS);
            // Binding managed to visible makes a hidden control give up its space in the row,
            // which load and getUomSetting rely on when they hide fields.
            txtPCTHSCode.managedProperty().bind(txtPCTHSCode.visibleProperty());
            hbxDate.getChildren().addAll(dpkDate,txtBarcode,txtPCTHSCode);
            //endregion

            //region field ProductName , CompanyName , Description
            hbxProductName = new HBox();
            hbxProductName.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxProductName,Priority.ALWAYS);

            txtProductName = new  JFXTextField();
            txtProductName.setPromptText(hTrans.trans("a_product_name"));
            HBox.setHgrow(txtProductName,Priority.ALWAYS);

            txtCompanyName = new  JFXTextField();
            txtCompanyName.setPromptText(hTrans.trans("company_name"));
            HBox.setHgrow(txtCompanyName,Priority.ALWAYS);

            txtDescription = new JFXTextField();
            txtDescription.setPromptText(hTrans.trans("description"));
            HBox.setHgrow(txtDescription,Priority.ALWAYS);

            hbxProductName.getChildren().addAll(txtProductName,txtCompanyName, txtDescription);
            //endregion

        //endregion

        //region field 2

            //region Field BaseUnit , Size , SecondaryUnit
            HBox hbxModelBatchNo = new HBox();
            hbxModelBatchNo.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxModelBatchNo,Priority.ALWAYS);

            txtBaseUnit = new JFXTextField();
            txtBaseUnit.setPromptText(hTrans.trans("a_base_unit"));
            HBox.setHgrow(txtBaseUnit,Priority.ALWAYS);
            txtBaseUnit.managedProperty().bind(txtBaseUnit.visibleProperty());
            btnBaseUnit = new JFXButton("+");
            btnBaseUnit.setFocusTraversable(false);
            btnBaseUnit.getStyleClass().add("jfx-add-button");
            btnBaseUnit.managedProperty().bind(btnBaseUnit.visibleProperty());

            txtSize = new JFXTextField();
            txtSize.setPromptText(hTrans.trans("a_size"));
            HBox.setHgrow(txtSize,Priority.ALWAYS);

            txtSize.managedProperty().bind(txtSize.visibleProperty());

            txtSecondaryUnit = new JFXTextField();
            txtSecondaryUnit.setPromptText(hTrans.trans("a_secondary_unit"));
            HBox.setHgrow(txtSecondaryUnit,Priority.ALWAYS);
            btnSecondaryUnit = new JFXButton("+");
            btnSecondaryUnit.setFocusTraversable(false);
            btnSecondaryUnit.getStyleClass().add("jfx-add-button");

            hbxModelBatchNo.getChildren().addAll(txtBaseUnit,btnBaseUnit,txtSize,txtSecondaryUnit,btnSecondaryUnit);
            //endregion

        //endregion

        //region field 3

            //region field Category , SubCategory , ProductType
            HBox hbxCategoryUOM = new HBox();
            hbxCategoryUOM.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxCategoryUOM,Priority.ALWAYS);

            txtCategory = new  JFXTextField();
            txtCategory.setPromptText(hTrans.trans("a_category"));
            HBox.setHgrow(txtCategory,Priority.ALWAYS);
            btnCategory = new JFXButton("+");
            btnCategory.setFocusTraversable(false);
            btnCategory.getStyleClass().add("jfx-add-button");

            txtSubCategory = new  JFXTextField();
            txtSubCategory.setPromptText(hTrans.trans("a_sub_category"));
            HBox.setHgrow(txtSubCategory,Priority.ALWAYS);
            btnSubCategory = new JFXButton("+");
            btnSubCategory.setFocusTraversable(false);
            btnSubCategory.getStyleClass().add("jfx-add-button");

            cbxProductType = new JFXComboBox<>();
            cbxProductType.setPromptText(hTrans.trans("a_product_type"));
            // The items are translated strings and later code compares the choice with
            // hTrans.trans of batch_wise, so both must come from the same translation.
            cbxProductType.getItems().addAll(hTrans.trans("batch_wise"), hTrans.trans("without_batch_wise"));
            cbxProductType.setMinWidth(190);
            cbxProductType.setPrefWidth(190);
            cbxProductType.setMaxWidth(190);
            HBox.setHgrow(cbxProductType,Priority.ALWAYS);

            hbxCategoryUOM.getChildren().addAll(txtCategory,btnCategory,txtSubCategory, btnSubCategory, cbxProductType);
            //endregion

        //endregion

        //region field 4

            //region MaxQuantity , StockExpiry , Location
            HBox hbxGSTLowStock = new HBox();
            hbxGSTLowStock.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxGSTLowStock,Priority.ALWAYS);
            txtMaxQuantity = new JFXTextField();
            txtMaxQuantity.setPromptText(hTrans.trans("max_stock_quantity")+"("+hTrans.trans("base_unit") +")");
            HBox.setHgrow(txtMaxQuantity,Priority.ALWAYS);

            txtStockExpiry = new JFXTextField();
            txtStockExpiry.setPromptText(hTrans.trans("stock_expiry_limit_no_days"));
            HBox.setHgrow(txtStockExpiry,Priority.ALWAYS);

            txtLocation = new JFXTextField();
            txtLocation.setPromptText(hTrans.trans("location"));
            HBox.setHgrow(txtLocation,Priority.ALWAYS);

            hbxGSTLowStock.getChildren().addAll(txtMaxQuantity,txtStockExpiry, txtLocation);
            //endregion

        //endregion

        //region field 5

          //region SaleType , SroOrScheduleNo , SroItemSerialNo , GSTTax
            HBox hbxColorSize = new HBox();
            hbxColorSize.getStyleClass().add("field-spacing");

            txtSaleType = new JFXTextField();
            txtSaleType.setPromptText(hTrans.trans("sale_type"));
            HBox.setHgrow(txtSaleType,Priority.ALWAYS);

            txtSroOrScheduleNo = new JFXTextField();
            txtSroOrScheduleNo.setPromptText(hTrans.trans("sro_schedule_no"));
            HBox.setHgrow(txtSroOrScheduleNo,Priority.ALWAYS);

            txtSroItemSerialNo = new JFXTextField();
            txtSroItemSerialNo.setPromptText(hTrans.trans("sro_item_serial_no"));
            HBox.setHgrow(txtSroItemSerialNo,Priority.ALWAYS);

            txtGSTTax = new  JFXTextField();
            txtGSTTax.setPromptText(hTrans.trans("gst_rate_per"));
            HBox.setHgrow(txtGSTTax,Priority.ALWAYS);


            hbxColorSize.getChildren().addAll(txtSaleType,txtSroOrScheduleNo,txtSroItemSerialNo, txtGSTTax);
            //endregion

        //endregion

        //region Header

            HBox hbxHeaderOpening = new HBox();
            hbxHeaderOpening.getStyleClass().add("header");
            hbxHeaderOpening.setStyle("-fx-alignment: CENTER");
            lblHeader1 = new Label(hTrans.trans("opening_stock_pricing_detail"));
            lblHeader1.getStyleClass().add("lblHeader");

            hbxHeaderOpening.getChildren().addAll(lblHeader1);

         //endregion

            //region field 7

            //region Field BatchNo , ProductUnit , Quantity
            HBox hbxBatchQtyExpiry = new HBox();
            hbxBatchQtyExpiry.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxBatchQtyExpiry,Priority.ALWAYS);

            txtBatchNo = new JFXTextField();
            HBox.setHgrow(txtBatchNo,Priority.ALWAYS);
            txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
            cbxProductUnit = new  JFXComboBox<>();
            cbxProductUnit.setPromptText(hTrans.trans("a_product_unit"));
            // The choice is identified elsewhere by comparing with the translated base_unit text,
            // not by index, so the item order can change freely.
            cbxProductUnit.getItems().addAll(hTrans.trans("secondary_unit"), hTrans.trans("base_unit"));
            cbxProductUnit.setPrefWidth(190);
            cbxProductUnit.setMinWidth(190);
            cbxProductUnit.setMaxWidth(190);
            cbxProductUnit.managedProperty().bind(cbxProductUnit.visibleProperty());
            HBox.setHgrow(cbxProductUnit,Priority.ALWAYS);
            txtQuantity = new  JFXTextField();
            txtQuantity.setPromptText(hTrans.trans("a_quantity"));
            // Quantity starts at 0 so the completeness check passes without a stock amount being
            // typed.
            txtQuantity.setText("0");
            HBox.setHgrow(txtQuantity,Priority.ALWAYS);
             hbxBatchQtyExpiry.getChildren().addAll(txtBatchNo, cbxProductUnit, txtQuantity);
            //endregion

            //endregion

        //region field 8

              //region PurchasePrice , SaleItem , WholesalePrice
                HBox hbxPurPriceSaleItem = new HBox();
                hbxPurPriceSaleItem.getStyleClass().add("field-spacing");
                HBox.setHgrow(hbxPurPriceSaleItem,Priority.ALWAYS);

                txtPurchasePrice = new  JFXTextField();
                txtPurchasePrice.setPromptText(hTrans.trans("purchase_price_item"));
                HBox.setHgrow(txtPurchasePrice,Priority.ALWAYS);

                txtSaleItem = new JFXTextField();
                txtSaleItem.setPromptText(hTrans.trans("sale_item"));
                HBox.setHgrow(txtSaleItem,Priority.ALWAYS);

                txtWholesalePrice = new  JFXTextField();
                txtWholesalePrice.setPromptText(hTrans.trans("whole_sale_item"));
                HBox.setHgrow(txtWholesalePrice,Priority.ALWAYS);
                hbxPurPriceSaleItem.getChildren().addAll(txtPurchasePrice, txtSaleItem,txtWholesalePrice);
                //endregion

            // endregion

        //region field 9

            //region Field Comment , MRP , ExpiryDate
            HBox hbxWholeComment = new HBox();
            hbxWholeComment.getStyleClass().add("field-spacing");
            HBox.setHgrow(hbxWholeComment,Priority.ALWAYS);
            txtComment = new  JFXTextField();
            txtComment.setPromptText(hTrans.trans("comment"));
            HBox.setHgrow(txtComment,Priority.ALWAYS);
            txtMRP = new  JFXTextField();
            txtMRP.setPromptText(hTrans.trans("mrp"));
            HBox.setHgrow(txtMRP,Priority.ALWAYS);
            dpkExpiryDate = new JFXDatePicker();
            dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
            dpkExpiryDate.setMinWidth(350);
            HBox.setHgrow(dpkExpiryDate,Priority.ALWAYS);
            hbxWholeComment.getChildren().addAll(txtComment,txtMRP, dpkExpiryDate);
            txtBarcode.requestFocus();
            //endregion

        //endregion

        //region field for SaveAndDiscard and Close

            HBox hbxFooter = new HBox();
            hbxFooter.getStyleClass().add("hbxRight");
            btnSave = new JFXButton(hTrans.trans("save"));
            btnDiscard = new JFXButton(hTrans.trans("reset"));//for reset btn
            btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
            hbxFooter.getChildren().addAll(btnSave,btnDiscard);

           //endregion

        vbxContent.getChildren().addAll(hbxHeader,hbxDate,hbxProductName, hbxModelBatchNo, hbxCategoryUOM, hbxGSTLowStock, hbxColorSize,hbxHeaderOpening, hbxBatchQtyExpiry,hbxPurPriceSaleItem,hbxWholeComment,hbxFooter);
        //endregion

        vbxMain.getChildren().add(vbxContent);

        //endregion

        //region  pane for add
        paneForAdd= new Pane();
        // paneForAdd stays hidden until an add button opens a sub-form; the sub-form is added
        // after it in view, so the pane sits between this form and the sub-form.
        paneForAdd.setVisible(false);
        paneForAdd.getStyleClass().add("back-pane");
        //endregion

        //for add additional component that use outside the root pane
        view.getChildren().addAll(vbxMain, paneForAdd);
        // load runs during construction, before the caller can set public fields such as isEdit;
        // the parts that need those fields are deferred inside otherVariableActions.
        load();
    }

    /**
     * Fills the unit fields from tbl_uom in the order the query returns rows: the first row goes
     * to the secondary unit and every later row overwrites the base unit, so the base unit ends as
     * the last row and stays empty when the table has one row. Size becomes 1 and the picker
     * selects the secondary unit; this runs before the unit listener is attached, so no conversion
     * is triggered.
     */
    private void defaultValue() {
        try (Connection con = dbCon.getConnection()) {
            int i = 1;
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_uom");
            while (rs.next()) {
                if (i == 1) {
                    txtSecondaryUnit.setText(rs.getString("category_name"));
                    i = 2;
                } else {
                    txtBaseUnit.setText(rs.getString("category_name"));
                }
            }
            txtSize.setText("1");
            cbxProductUnit.setValue(hTrans.trans("secondary_unit"));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the company suggestions from distinct non-empty company names. Each autofill method
     * follows this pattern: clear and drop the previous popup, make a new one, load the
     * suggestions, hand field, list and popup to SQL.setAutoList, and clear the popup reference
     * once TreeShowing reports the field is no longer in a showing scene. Calling it again, as the
     * save does, picks up names added since.
     */
    private void companyAutoFill() {
        var sql = new SQL(model);
        if (companyAutoList != null) {
            companyAutoList.getSuggestions().clear();
            companyAutoList = null;
        }
        companyAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
            var treeShowing = TreeShowing.treeShowing(txtCompanyName);
            // Clearing the reference when the field stops showing means the next call starts with
            // no previous popup to empty.
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the barcode of every product row into the barcode field's suggestions, following the
     * companyAutoFill pattern.
     */
    private void barcodeAutoFill() {
        var sql = new SQL(model);
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList);
            var treeShowing = TreeShowing.treeShowing(txtBarcode);
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as companyAutoFill, with distinct non-empty descriptions.
     */
    private void descriptionAutoFill() {
        var sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(description) FROM tbl_product WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            var treeShowing = TreeShowing.treeShowing(txtDescription);
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    descriptionAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern with distinct product names; for a new product these are exactly the names
     * isProductExist will reject.
     */
    private void productNameAutoFill() {
        var sql = new SQL(model);
        if (productNameAutoList != null) {
            productNameAutoList.getSuggestions().clear();
            productNameAutoList = null;
        }
        productNameAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(p_name) FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, productNameAutoList);
            var treeShowing = TreeShowing.treeShowing(txtProductName);
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    productNameAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests every category name; it runs again when the category sub-form closes, so a category
     * added there shows up in the list.
     */
    private void categoryAutoFill() {
        var sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList);
            var treeShowing = TreeShowing.treeShowing(txtCategory);
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Subcategory counterpart of categoryAutoFill, reloaded when the subcategory sub-form closes.
     */
    private void subCategoriesAutoFill() {
        var sql = new SQL(model);
        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }
        subCategoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_sub_category");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList);
            var treeShowing = TreeShowing.treeShowing(txtSubCategory);
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    subCategoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggestions come from FBRInvoiceHandler.getSaleType, not the database; isSaleTypeValid
     * checks against the same list, so a picked suggestion passes validation.
     */
    private void saleTypeAutoFill() {
        var sql = new SQL(model);
        if (saleTypeAutoList != null) {
            saleTypeAutoList.getSuggestions().clear();
            saleTypeAutoList = null;
        }
        saleTypeAutoList = new JFXAutoCompletePopup<>();
        var list = new ArrayList<String>(Arrays.asList(FBRInvoiceHandler.getSaleType()));
        sql.setAutoList(txtSaleType, list, saleTypeAutoList);
        var treeShowing = TreeShowing.treeShowing(txtSaleType);
        treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
            if (!showing) {
                saleTypeAutoList = null;
            }
        });
    }

    /**
     * Suggestions come from getSroScheduleNo, the same list isSroScheduleNoValid accepts on save.
     */
    private void sroScheduleNoAutoFill() {
        var sql = new SQL(model);
        if (sroScheduleNoAutoList != null) {
            sroScheduleNoAutoList.getSuggestions().clear();
            sroScheduleNoAutoList = null;
        }
        sroScheduleNoAutoList = new JFXAutoCompletePopup<>();
        var list = new ArrayList<String>(Arrays.asList(FBRInvoiceHandler.getSroScheduleNo()));
        sql.setAutoList(txtSroOrScheduleNo, list, sroScheduleNoAutoList);
        var treeShowing = TreeShowing.treeShowing(txtSroOrScheduleNo);
        treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
            if (!showing) {
                sroScheduleNoAutoList = null;
            }
        });
    }

    /**
     * Suggestions come from getSroItemSerialNo; no check on save limits this field to the list.
     */
    private void sroItemSerialNoAutoFill() {
        var sql = new SQL(model);
        if (sroItemSerialNoAutoList != null) {
            sroItemSerialNoAutoList.getSuggestions().clear();
            sroItemSerialNoAutoList = null;
        }
        sroItemSerialNoAutoList = new JFXAutoCompletePopup<>();
        var list = new ArrayList<String>(Arrays.asList(FBRInvoiceHandler.getSroItemSerialNo()));
        sql.setAutoList(txtSroItemSerialNo, list, sroItemSerialNoAutoList);
        var treeShowing = TreeShowing.treeShowing(txtSroItemSerialNo);
        treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
            if (!showing) {
                // The popup is hidden before its reference is dropped; the null check covers a
                // listener that fires after another one has already cleared the reference.
                if (sroItemSerialNoAutoList != null) {
                    sroItemSerialNoAutoList.hide();
                    sroItemSerialNoAutoList = null;
                }
            }
        });
    }

    /**
     * Rebuilds both unit lists from tbl_uom, giving the base and secondary fields their own list
     * copy and their own popup. Both unit add buttons call this on close, since a new unit may
     * serve either role.
     */
    private void unitAutoFill() {
        var sql = new SQL(model);
        if (uomAutoList != null) {
            uomAutoList.getSuggestions().clear();
            uomAutoList = null;
        }
        if (secondaryUnitAutoList != null) {
            secondaryUnitAutoList.getSuggestions().clear();
            secondaryUnitAutoList = null;
        }
        uomAutoList = new JFXAutoCompletePopup<>();
        secondaryUnitAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            var list1 = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
                list1.add(rs.getString("category_name"));

            }
            sql.setAutoList(txtBaseUnit, list, uomAutoList);
            var treeShowing = TreeShowing.treeShowing(txtBaseUnit);
            treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    uomAutoList = null;
                }
            });
            var sql1 = new SQL(model);
            sql1.setAutoList(txtSecondaryUnit, list1, secondaryUnitAutoList);
            var treeShowing2 = TreeShowing.treeShowing(txtSecondaryUnit);
            treeShowing2.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    secondaryUnitAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests the batch numbers of this product's opening-stock rows in id order and gives
     * setAutoList a callback that reloads that batch's data. productId must already hold the
     * edited product's id, which is why only the deferred edit load calls this.
     */
    private void batchNoAutoFill() {
        var sql = new SQL(model);
        var formatter = new Formatter();
        if (batchNoAutoList != null) {
            batchNoAutoList.getSuggestions().clear();
            batchNoAutoList = null;
        }
        batchNoAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            var list = new ArrayList<String>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no FROM tbl_stock WHERE product_id = '" + productId + "' and stock_type = 'Opening Stock' ORDER BY id");
            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            // The callback reads txtBatchNo as it stands when setAutoList runs it. It loads the
            // stock row id into newProductId, so a later save updates that row, plus quantity and
            // expiry date; with no matching row, quantity and both expiry values are cleared while
            // newProductId keeps its previous value.
            sql.setAutoList(txtBatchNo, list, batchNoAutoList, () -> {
                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con2,
                            "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + " and stock_type = 'Opening Stock'");
                    if (rs1.next()) {
                        newProductId = rs1.getInt("id");
                        txtQuantity.setText(formatter.getQtyVal(rs1.getDouble("quantity")).toPlainString());
                        dpkExpiryDate.setValue(rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null);
                        // expiryDate is assigned only in this callback, so the edit rule in
                        // compareExpiryDate compares against the stored date of a batch picked
                        // from this list.
                        expiryDate = rs1.getDate("expiry_date") != null ? rs1.getDate("expiry_date").toLocalDate() : null;
                    } else {
                        txtQuantity.clear();
                        dpkExpiryDate.setValue(null);
                        expiryDate = null;
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
                // Each run of the callback registers one more showing listener, which clears
                // batchNoAutoList once the batch field leaves the scene.
                var treeShowing = TreeShowing.treeShowing(txtBatchNo);
                treeShowing.addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                    if (!showing) {
                        batchNoAutoList = null;
                    }
                });
                // Prices come from the product's price-list row for the batch and the purchase
                // price from its opening-stock row; a missing row clears its fields so values from
                // another batch do not linger.
                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con2,
                            "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo));
                    if (rs2.next()) {
                        txtComment.setText(formatter.getAmtVal(rs2.getDouble("comment")).toPlainString());
                        txtWholesalePrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                        txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                        txtMRP.setText(formatter.getAmtVal(rs2.getDouble("mrp")).toPlainString());
                    } else {
                        txtComment.clear();
                        txtWholesalePrice.clear();
                        txtSaleItem.clear();
                        txtMRP.clear();
                    }
                    ResultSet rs3 = dbCon.csExecuteQuery(con2,
                            "SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND stock_type = 'Opening Stock'");
                    if (rs3.next()) {
                        txtPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("pur_price")).toPlainString());
                    } else {
                        txtPurchasePrice.clear();
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the form during construction in a fixed order: autocomplete lists, date pickers, the
     * product-type listener, defaults, the scheduled edit load, the GST limit, input filters and
     * finally the unit-conversion listener. The unit listener comes last so that defaultValue's
     * selection of the secondary unit does not run a conversion.
     */
    private void otherVariableActions() {
        companyAutoFill();
        barcodeAutoFill();
        descriptionAutoFill();
        productNameAutoFill();
        categoryAutoFill();
        subCategoriesAutoFill();
        saleTypeAutoFill();
        sroScheduleNoAutoFill();
        sroItemSerialNoAutoFill();
        unitAutoFill();

        //region showing Datepicker on clicking anywhere
        var sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        sql.configDatePicker(dpkExpiryDate);
        var functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        functions.showDateOnClicked(dpkExpiryDate);
        //endregion

        //region creation date set to current date that can change by user
        dpkDate.setValue(LocalDate.now());
        //endregion

        //region  disable batch no if product is not batch wise
        cbxProductType.valueProperty().addListener((observable, oldValue, newValue) -> {
            // A null type, as set by reset, changes nothing here; the reset handler sets the batch
            // field itself. Batch-wise enables the field with 0 as the starting batch number, and
            // any other type clears and disables it, leaving the empty batch number that stock
            // rows of such products are saved with.
            if (newValue != null) {
                if (newValue.equals(hTrans.trans("batch_wise"))) {
                    txtBatchNo.setDisable(false);
                    txtBatchNo.setText("0");
                } else {
                    txtBatchNo.setDisable(true);
                    txtBatchNo.clear();
                }
            }
        });
        //endregion

        //region for a new product load default GST rate and units
        if (!isEdit) {
            getGSTTax();
            defaultValue();
        }
        //endregion

        // Runs after the constructor finishes, once the caller has set the form state
        Platform.runLater(() -> {
            txtProductName.requestFocus();
            var rv1 = new ReturnValue();
            // In edit mode the loads below depend on productId and on the product type the caller
            // selected.
            if (isEdit) {

                //region product size on textFiled text change
                txtSize.textProperty().addListener((observable, oldValue, newValue) -> {
                    // Sizes below 1 are forced back to 1, for example 0.5 becomes 1. Once Size
                    // differs from oldSizePacking, the unit, quantity and price fields are locked
                    // because the stock and prices on record were converted with the old size;
                    // typing the old size again unlocks them.
                    if (rv1.getValueDouble(newValue) < 1.0) {
                        txtSize.setText("1");
                    } else {
                        //region avoid conflict if size is changed
                        if (!newValue.equals(oldSizePacking)) {
                            cbxProductUnit.setDisable(true);
                            txtQuantity.setDisable(true);
                            txtPurchasePrice.setDisable(true);
                            txtSaleItem.setDisable(true);
                            txtWholesalePrice.setDisable(true);
                            txtComment.setDisable(true);
                        } else {
                            cbxProductUnit.setDisable(false);
                            txtQuantity.setDisable(false);
                            txtPurchasePrice.setDisable(false);
                            txtSaleItem.setDisable(false);
                            txtWholesalePrice.setDisable(false);
                            txtComment.setDisable(false);
                        }
                        //endregion
                    }
                });
                //endregion

                //region calling functions if products are batch wise or without batch wise

                var formatter = new Formatter();
                // A batch-wise product loads its batch suggestions, then its first opening-stock
                // batch with quantity, expiry date and stock row id, then that batch's prices.
                if (Objects.equals(cbxProductType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_wise"))) {
                    batchNoAutoFill();
                    //region get batch no from database
                    try (Connection con = dbCon.getConnection()) {
                        // ORDER BY id with LIMIT 1 picks the earliest opening-stock row, so that
                        // batch is shown and saved unless the user picks another from the list.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no FROM tbl_stock WHERE product_id = '" + productId + "' and stock_type = 'Opening Stock' ORDER BY id LIMIT 1");
                        if (rs.next()) {
                            txtBatchNo.setText(rs.getString("batch_no"));

                            //region get stock and expiry date by productId and batchNo
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1,
                                        "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + " AND stock_type = 'Opening Stock'");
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
                            //endregion

                            //region get price from price list by productId and batchNo
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con2,
                                        "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo));
                                if (rs2.next()) {
                                    txtComment.setText(formatter.getAmtVal(rs2.getDouble("comment")).toPlainString());
                                    txtWholesalePrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                                    txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                                    txtMRP.setText(formatter.getAmtVal(rs2.getDouble("mrp")).toPlainString());
                                } else {
                                    txtComment.clear();
                                    txtWholesalePrice.clear();
                                    txtSaleItem.clear();
                                    txtMRP.clear();
                                }
                                ResultSet rs3 = dbCon.csExecuteQuery(con2,
                                        "SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND stock_type = 'Opening Stock'");
                                if (rs3.next()) {
                                    txtPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("pur_price")).toPlainString());
                                    // originalPrice keeps the purchase price as displayed so
                                    // priceListInsert can tell whether the user changed it.
                                    originalPrice = rv1.getValueDouble(txtPurchasePrice);
                                } else {
                                    txtPurchasePrice.clear();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            //endregion
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    //endregion

                } else {

                    //region get stock and expiry date by productId and batchNo
                    try (Connection con = dbCon.getConnection()) {
                        // A product without batches looks up its opening-stock row with whatever
                        // batch number txtBatchNo holds now, which the type listener clears for
                        // such products.
                        ResultSet rs1 = dbCon.csExecuteQuery(con,
                                "SELECT * FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + " and stock_type = 'Opening Stock'");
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
                    //endregion

                    //region get price from price list product id and batchNo
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo));
                        if (rs2.next()) {
                            txtComment.setText(formatter.getAmtVal(rs2.getDouble("comment")).toPlainString());
                            txtWholesalePrice.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                            txtSaleItem.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                            txtMRP.setText(formatter.getAmtVal(rs2.getDouble("mrp")).toPlainString());
                        } else {
                            txtComment.clear();
                            txtWholesalePrice.clear();
                            txtSaleItem.clear();
                            txtMRP.clear();
                        }
                        ResultSet rs3 = dbCon.csExecuteQuery(con,
                                "SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND stock_type = 'Opening Stock'");
                        if (rs3.next()) {
                            txtPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("pur_price")).toPlainString());
                            originalPrice = rv1.getValueDouble(txtPurchasePrice);
                        } else {
                            txtPurchasePrice.clear();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                   //endregion
                }
                //endregion

                //region storing data in variables
                quantity = new AtomicReference<>(rv1.getValueDouble(txtQuantity.getText()));
                // Quantity and batch are kept as loaded: the save computes the stock change as new
                // minus old quantity and checks availability in this original batch.
                batchNo = new AtomicReference<>(txtBatchNo.getText());
                //endregion

            } else {
                // A new product gets only the minimum-size rule, since there is no recorded size
                // to protect.
                txtSize.textProperty().addListener((observable, oldValue, newValue) -> {
                    if (rv1.getValueDouble(newValue) < 1.0) {
                        txtSize.setText("1");
                    }
                });
            }

        });


        //region Gst_Tax should not grater than 100
        var rv = new ReturnValue();
        // Platform.runLater defers the check so the alert and the clear happen after the text
        // change has finished rather than inside it. For example 101 is rejected and cleared,
        // while 100 is kept.
        txtGSTTax.textProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> {
            if (rv.getValueDouble(txtGSTTax) > 100) {

                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
                txtGSTTax.clear();
            }
        }));
        //endregion

        //region InputRestrict
        var input = new InputRestrict();
        // Decimals are allowed for tax, quantity, prices, maximum stock and size, while stock
        // expiry takes whole days only.
        input.setFloatingPointValidation(txtGSTTax);
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtSaleItem);
        input.setFloatingPointValidation(txtWholesalePrice);
        input.setFloatingPointValidation(txtComment);
        input.setFloatingPointValidation(txtMRP);
        input.setFloatingPointValidation(txtMaxQuantity);
        input.setFloatingPointValidation(txtSize);
        input.setNumericValidation(txtStockExpiry);
        //endregion

        //region productUnit selection change
        AtomicInteger change = new AtomicInteger();
        cbxProductUnit.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Reset (btnDiscard) clears the unit: nothing to convert
            if (newValue == null) {
                return;
            }
            // get ProductSizePacking and convert quantity and prices to the selected unit
            getProductSizePacking();
            var formatter = new Formatter();
            // A size of "1" means the row just matched is the secondary unit, so the product's own
            // size is fetched (the form's Size while the product has no row yet) and values go
            // back to base units. The quantity is multiplied and the prices divided, for example
            // 2 boxes of size 12 become 24 pieces, and a price of 120 becomes 10.
            if (sizePacking.equals("1")) {
                var size = txtSize.getText();
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode));
                    if (rs1.next()) {
                        size = rs1.getString("size");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The first run skips this because change is still 0; after that, a switch to the
                // secondary unit multiplies the quantity by the size and divides each price by it.
                if (change.get() >= 1) {
                    txtQuantity.setText(
                            formatter.getAmtVal(rv.getValueDouble(txtQuantity) * rv.getValueDouble(size)).toPlainString()
                    );
                    txtPurchasePrice.setText(
                            formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(size)).toPlainString()
                    );
                    txtSaleItem.setText(
                            formatter.getAmtVal(rv.getValueDouble(txtSaleItem) / rv.getValueDouble(size)).toPlainString()
                    );
                    txtWholesalePrice.setText(
                            formatter.getAmtVal(rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(size)).toPlainString()
                    );
                    txtComment.setText(
                            formatter.getAmtVal(rv.getValueDouble(txtComment) / rv.getValueDouble(size)).toPlainString()
                    );
                    txtMRP.setText(
                            formatter.getAmtVal(rv.getValueDouble(txtMRP) / rv.getValueDouble(size)).toPlainString()
                    );
                }
            } else {
                // Any factor other than 1 means the base unit is selected, so the opposite
                // conversion runs, also on the first selection: quantity 24 with factor 12 becomes
                // 2, and a price of 10 becomes 120.
                txtQuantity.setText(
                        formatter.getAmtVal(rv.getValueDouble(txtQuantity) / rv.getValueDouble(sizePacking)).toPlainString()
                );
                txtPurchasePrice.setText(
                        formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) * rv.getValueDouble(sizePacking)).toPlainString()
                );
                txtSaleItem.setText(
                        formatter.getAmtVal(rv.getValueDouble(txtSaleItem) * rv.getValueDouble(sizePacking)).toPlainString()
                );
                txtWholesalePrice.setText(
                        formatter.getAmtVal(rv.getValueDouble(txtWholesalePrice) * rv.getValueDouble(sizePacking)).toPlainString()
                );
                txtComment.setText(
                        formatter.getAmtVal(rv.getValueDouble(txtComment) * rv.getValueDouble(sizePacking)).toPlainString()
                );
                txtMRP.setText(
                        formatter.getAmtVal(rv.getValueDouble(txtMRP) * rv.getValueDouble(sizePacking)).toPlainString()
                );
            }
            change.set(1);
        });
        //endregion

    }

    /**
     * Sets sizePacking to the number of secondary units in one unit of the selected kind; it is
     * called only by the unit listener after its null check, since it reads the selection
     * directly. It finds the selected unit's tbl_uom id and reads the size of a product row with
     * that uom, name and barcode; a saved product's uom column holds its base unit, so the base
     * unit yields the stored size and the secondary unit finds no row. A failed query leaves the
     * previous value.
     */
    private void getProductSizePacking() {
        var sql = new SQL(model);
        String unit;
        if (cbxProductUnit.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
            unit = txtBaseUnit.getText();
        } else {
            unit = txtSecondaryUnit.getText();
        }
        // Example: a new product with Size 12 gets 12 for the base unit and 1 for the secondary
        // unit, and an edited product with no matching row gets 1.
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(unit));
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT size FROM tbl_product WHERE uom = " + uomId + " and p_name = " + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode));
            if (rs1.next()) {
                sizePacking = rs1.getString("size");
            } else {
                // A new product has no row yet: its base unit takes the form's Size
                sizePacking = isEdit || !unit.equals(txtBaseUnit.getText()) ? "1" : txtSize.getText();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when the required fields are filled; otherwise it lists every missing field's
     * prompt in one error alert and returns false.
     */
    private boolean isNotFieldsEmpty() {
        // quick check when every field is filled
        if (!(dpkDate.getValue() == null)
                && !(txtPCTHSCode.getText().isEmpty())
                && !txtProductName.getText().isEmpty()
                && !(cbxProductType.getSelectionModel().getSelectedItem() == null)
                && !(cbxProductUnit.getSelectionModel().getSelectedItem() == null)
                && !txtCategory.getText().isEmpty()
                && !txtSize.getText().isEmpty()
                && !txtSubCategory.getText().isEmpty()
                && !txtBaseUnit.getText().isEmpty()
                && !txtSecondaryUnit.getText().isEmpty()
                && !(txtBatchNo.getText().trim().isEmpty())
                && !(txtQuantity.getText().isEmpty())) {
            // This fast path also demands a PCT code and a batch number, even when the PCT field
            // is hidden or the product is not batch-wise; such forms fall through to the detailed
            // checks below, which skip those fields, and can still pass.
            return true;
        }
        // Each missing field adds a numbered line, so a missing date and product name give 1. with
        // the date prompt and 2. with the name prompt, each on its own line.
        var message = "";
        int num = 0;
        if (dpkDate.getValue() == null) {
            num++;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }
        // The PCT code is required only while its field is visible, which load decides from the
        // FBR setting.
        if (txtPCTHSCode.isVisible()) {
            if (txtPCTHSCode.getText().isEmpty()) {
                num++;
                message += num + ". " + txtPCTHSCode.getPromptText() + "\n";
            }
        }
        if (txtProductName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtProductName.getPromptText() + "\n";
        }
        // Product type, category, subcategory and both units are required only for a new product.
        if (!isEdit) {
            if (cbxProductType.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cbxProductType.getPromptText() + "\n";
            }
            if (txtCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + txtCategory.getPromptText() + "\n";
            }
            if (txtSubCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + txtSubCategory.getPromptText() + "\n";
            }
            if (txtBaseUnit.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBaseUnit.getPromptText() + "\n";
            }
            if (txtSecondaryUnit.getText().isEmpty()) {
                num++;
                message += num + ". " + txtSecondaryUnit.getPromptText() + "\n";
            }
        }
        if (txtSize.getText().isEmpty()) {
            num++;
            message += num + ". " + txtSize.getPromptText() + "\n";
        }
        // A batch number is required only for batch-wise products, and trimming treats a field of
        // spaces as empty.
        if (Objects.equals(cbxProductType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_wise")) && (txtBatchNo.getText().trim().isEmpty())) {
            num++;
            message += num + ". " + txtBatchNo.getPromptText() + "\n";
        }
        if (cbxProductUnit.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cbxProductUnit.getPromptText() + "\n";
        }
        if (txtQuantity.getText().isEmpty()) {
            num++;
            message += num + ". " + txtQuantity.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        } else {
            // Asterisks are stripped from the prompt texts before they appear in the alert.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    /**
     * Finishes construction: shows or hides the PCT field from the FBR setting, installs the save,
     * reset, close and four add-button handlers, runs otherVariableActions, points keyboard
     * shortcuts at this form's buttons and applies the single-UOM setting last.
     */
    private void load() {
        fbrPctCode = fbrInvoiceHandler.getPctCode();
        if (fbrPctCode) {
            txtPCTHSCode.setVisible(true);
        } else {
            txtPCTHSCode.setVisible(false);
        }
        btnSave.setOnAction(this::btnSaveOnAction);
        // Reset empties every field, reloads the GST rate and puts quantity back to 0. Clearing
        // the product type makes the type listener do nothing, so the batch field is re-enabled
        // here explicitly.
        btnDiscard.setOnAction(event -> {
            dpkDate.setValue(LocalDate.now());
            txtProductName.clear();
            txtPCTHSCode.clear();
            txtCompanyName.clear();
            txtSecondaryUnit.clear();
            cbxProductType.setValue(null);
            cbxProductUnit.setValue(null);
            txtDescription.clear();
            txtCategory.clear();
            txtSubCategory.clear();
            txtBaseUnit.clear();
            txtBarcode.clear();
            txtLocation.clear();
            txtSaleType.clear();
            txtSroOrScheduleNo.clear();
            txtSize.clear();
            txtStockExpiry.clear();
            txtGSTTax.clear();
            txtSroItemSerialNo.clear();
            txtMaxQuantity.clear();
            getGSTTax();
            txtProductName.requestFocus();
            txtBatchNo.clear();
            txtBatchNo.setDisable(false);
            txtQuantity.setText("0");
            dpkExpiryDate.setValue(null);
            txtPurchasePrice.clear();
            txtSaleItem.clear();
            txtWholesalePrice.clear();
            txtComment.clear();
            txtMRP.clear();
        });

        if (!statusForm) {
            // The handler reads root and pane only when fired, so the caller must set both before
            // the form is closed. Passing nulls to buttonShortcut releases the shortcuts from this
            // form's buttons.
            btnClose.setOnAction(event -> {
                pane.setVisible(false);
                root.getChildren().removeAll(view);
                productChange.set(!productChange.get());
                hView.buttonShortcut(null, null, null, null, null, null);

            });

        }

        // Opens the category form on top of this one inside view with paneForAdd shown behind it,
        // and hands it this form's category field. Its close button removes it, reloads the
        // category suggestions so a new entry appears, and points the shortcuts back at this
        // form's buttons.
        btnCategory.setOnAction(event -> {
            paneForAdd.setVisible(true);
            CategoryInsert category = new CategoryInsert(model);
            view.getChildren().add(category.getView());
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            category.formStatus = true;
            category.txtCategory = txtCategory;
            category.txtProductCategory.requestFocus();
            category.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                categoryAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Subcategory counterpart of the category handler, reloading through subCategoriesAutoFill
        // on close.
        btnSubCategory.setOnAction(event -> {
            paneForAdd.setVisible(true);
            SubCategoryInsert subCategory = new SubCategoryInsert(model);
            view.getChildren().add(subCategory.getView());
            subCategory.root = view;
            subCategory.pane = paneForAdd;
            subCategory.hbxRight.setVisible(true);
            subCategory.formStatus = true;
            subCategory.txtSubCategory = txtSubCategory;
            subCategory.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(subCategory.getView());
                subCategoriesAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Both unit add buttons open the same units form with a transparent background; on close,
        // unitAutoFill refreshes both unit lists.
        btnBaseUnit.setOnAction(event -> {
            paneForAdd.setVisible(true);
            UnitsInsert unit_Details = new UnitsInsert(model);
            view.getChildren().add(unit_Details.getView());
            unit_Details.root = view;
            unit_Details.pane = paneForAdd;
            unit_Details.formStatus = true;
            unit_Details.view.setStyle("-fx-background-color:transparent");
            unit_Details.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(unit_Details.getView());
                unitAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        btnSecondaryUnit.setOnAction(event -> {
            paneForAdd.setVisible(true);
            UnitsInsert unit_Details = new UnitsInsert(model);
            view.getChildren().add(unit_Details.getView());
            unit_Details.root = view;
            unit_Details.pane = paneForAdd;
            unit_Details.formStatus = true;
            unit_Details.view.setStyle("-fx-background-color:transparent");
            unit_Details.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(unit_Details.getView());
                unitAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        otherVariableActions();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        getUomSetting();
    }

    /**
     * When the setting says Single UOM, hides the unit picker, the base unit field with its add
     * button, and Size; their managed property follows visibility, so the rows close up. A picker
     * left on the secondary unit gives a size factor of 1 in every later calculation.
     */
    private void getUomSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE uom_status = 'Single UOM'");
            if (rs.next()) {
                cbxProductUnit.setVisible(false);
                btnBaseUnit.setVisible(false);
                txtBaseUnit.setVisible(false);
                txtSize.setVisible(false);

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs the checks and stops at the first failure: empty fields, duplicates and lookups, the
     * expiry confirmation, then the FBR sale type and SRO values inside each branch. A new product
     * inserts its product, expiry-alert, stock and price rows; an edit first checks the stock
     * change against available stock, then updates the product and its related rows.
     */
    private void btnSaveOnAction(Event event) {
        var sql = new SQL(model);
        var rv = new ReturnValue();
        // && short-circuits, so the database checks run only for a complete form and the expiry
        // prompt appears only after they pass.
        if (isNotFieldsEmpty() && isProductExist() && compareExpiryDate(event)) {
            if (!isEdit) {
                // Validate sale type and SRO/Schedule number before save
                if (!isSaleTypeValid() || !isSroScheduleNoValid()) {
                    return;
                }
                try {
                    int unit_Id = 0;
                    String unit;
                    // unit is the unit chosen for quantities and prices and becomes pro_unit,
                    // while the uom column gets the base unit's id from the query below.
                    if (cbxProductUnit.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                        unit = txtBaseUnit.getText();
                    } else {
                        unit = txtSecondaryUnit.getText();
                    }
                    int secUnitId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(txtSecondaryUnit));
                    int proUnitId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(unit));
                    int categoryId = 0;
                    int subCategoryId = 0;
                    double size;
                    // size converts entries to secondary units: the Size value when the base unit
                    // is chosen, 1 for the secondary unit.
                    if (cbxProductUnit.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                        size = rv.getValueDouble(txtSize);
                    } else {
                        size = 1.0;
                    }
                    //region Getting unit, category and sub category ids
                    try (Connection con = dbCon.getConnection()) {
                        // One query fetches the three ids by name; isProductExist has already
                        // confirmed each name exists, and if the query still returns no row the
                        // ids stay 0.
                        ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT u.id AS u_id, c.id AS c_id, sc.id AS sc_id "
                                + "From tbl_uom AS u, tbl_category AS c, tbl_sub_category AS sc "
                                + "WHERE u.category_name = " + sql.getPString(txtBaseUnit)
                                + " AND c.category_name = " + sql.getPString(txtCategory)
                                + " AND sc.name = " + sql.getPString(txtSubCategory));
                        if (rs4.next()) {
                            unit_Id = rs4.getInt("u_id");
                            categoryId = rs4.getInt("c_id");
                            subCategoryId = rs4.getInt("sc_id");

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    //endregion

                    //region Generate Barcode
                    var randomStringGenerator = new RandomStringGenerator.Builder()
                            .withinRange(48, 90)
                            .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                            .build();
                    // Eight characters from code points 48 to 90 kept to letters and digits, which
                    // leaves 0-9 and A-Z; it is generated on every save but used only when the
                    // barcode field is blank.
                    String barCodeForProduct = randomStringGenerator.generate(8);
                    //endregion

                    //region Get Selected Item of Product Types from combobox
                    String productTypeSelectedValue = cbxProductType.getSelectionModel().getSelectedItem();
                    //endregion

                    String query = "INSERT INTO tbl_product(p_name, p_name_urdu, company_name, company_name_urdu,sec_unit, description,description_urdu," +
                            "category,sub_category,uom,barcode,location,size,max_quantity,tax,sale_type,sro_schedule_no,product_type,expire_status," +
                            "date,expiry_days, expiry_date, qty, pro_unit, pct_code, sro_item_serial_no)" +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // Name, company and description go into both their plain and _urdu columns
                    // with the same text.
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtProductName.getText());
                    ps.setString(2, txtProductName.getText());
                    ps.setString(3, txtCompanyName.getText());
                    ps.setString(4, txtCompanyName.getText());
                    ps.setString(5, String.valueOf(secUnitId));
                    ps.setString(6, txtDescription.getText());
                    ps.setString(7, txtDescription.getText());
                    ps.setString(8, String.valueOf(categoryId));
                    ps.setString(9, String.valueOf(subCategoryId));
                    ps.setString(10, String.valueOf(unit_Id));
                    if (txtBarcode.getText().trim().isEmpty()) {
                        ps.setString(11, barCodeForProduct);
                    } else {
                        ps.setString(11, txtBarcode.getText());
                    }
                    ps.setString(12, txtLocation.getText());
                    ps.setString(13, txtSize.getText());
                    if (!txtMaxQuantity.getText().isEmpty()) {
                        // Maximum stock is entered in the base unit and stored times Size, so 5
                        // with Size 12 stores 60; a blank field stores NULL.
                        ps.setDouble(14, rv.getValueDouble(txtMaxQuantity) * rv.getValueDouble(txtSize));
                    } else {
                        ps.setNull(14, Types.DOUBLE);
                    }
                    if (!txtGSTTax.getText().isEmpty()) {
                        ps.setDouble(15, rv.getValueDouble(txtGSTTax));
                    } else {
                        ps.setNull(15, Types.DOUBLE);
                    }
                    ps.setString(16, txtSaleType.getText());
                    ps.setString(17, txtSroOrScheduleNo.getText());
                    // The product type is stored in English through transToEng, whatever language
                    // the form shows.
                    ps.setString(18, hTrans.transToEng(productTypeSelectedValue));
                    ps.setString(19, "OFF");
                    // The creation date is written as the LocalDate's ISO text.
                    ps.setString(20, dpkDate.getValue().toString());
                    if (!txtStockExpiry.getText().isEmpty()) {
                        ps.setDouble(21, rv.getValueDouble(txtStockExpiry));
                    } else {
                        ps.setNull(21, Types.DOUBLE);
                    }
                    if (dpkExpiryDate.getValue() == null) {
                        ps.setDate(22, null);
                    } else {
                        ps.setDate(22, Date.valueOf(dpkExpiryDate.getValue()));
                    }
                    // qty holds the opening quantity in secondary units, so 2 base units with Size
                    // 12 store 24.
                    ps.setDouble(23, rv.getValueDouble(txtQuantity) * size);
                    ps.setString(24, String.valueOf(proUnitId));
                    ps.setString(25, txtPCTHSCode.getText());
                    ps.setString(26, txtSroItemSerialNo.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();

                    //region save data to tbl_expiry_alert
                    int productId = sql.getModuleMaxId("tbl_product");
                    // The new product's id was read with getModuleMaxId before the rows that
                    // reference it are written; that local productId hides the field of the same
                    // name, which keeps its old value.
                    String query2 = "INSERT INTO tbl_expiry_alert(expire_status, p_name, expiry_days, product_id) VALUES (?,?,?,?)";
                    PreparedStatement ps2 = dbCon.prepareStatement(query2);
                    ps2.setString(1, "OFF");
                    ps2.setString(2, txtProductName.getText());
                    // A new expiry alert starts switched off with 0 days.
                    ps2.setInt(3, 0);
                    ps2.setInt(4, productId);
                    ps2.executeUpdate();
                    ps2.getConnection().close();
                    //endregion

                    //region call methods
                    insertStock(productId, 0);
                    // insertStock received stock id 0 just before this, so it inserted a new
                    // opening-stock row; the price row follows for the same id.
                    priceListInsert(productId);
                    //endregion

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // After a save the form stays open for the next product: identity, stock and
                    // price fields are cleared, while date, company name, product type, category,
                    // subcategory, units and Size are kept, and the batch field is reset to match
                    // the kept product type.
                    txtProductName.clear();
                    txtPCTHSCode.clear();
                    if (Objects.equals(cbxProductType.getValue(), hTrans.trans("batch_wise"))) {
                        txtBatchNo.setDisable(false);
                        txtBatchNo.setText("0");
                    } else {
                        txtBatchNo.setDisable(true);
                        txtBatchNo.clear();
                    }
                    txtQuantity.setText("0");
                    dpkExpiryDate.setValue(null);
                    txtPurchasePrice.clear();
                    txtSaleItem.clear();
                    txtWholesalePrice.clear();
                    txtComment.clear();
                    txtMRP.clear();
                    txtDescription.clear();
                    txtBarcode.clear();
                    txtLocation.clear();
                    txtMaxQuantity.clear();
                    txtGSTTax.clear();
                    txtSroItemSerialNo.clear();
                    txtStockExpiry.clear();

                    //region set Focus to productName, reload GST rate and refresh auto lists
                    txtProductName.requestFocus();
                    // The GST default is reloaded after the clear, and the suggestion lists the
                    // new product can extend are rebuilt.
                    getGSTTax();
                    barcodeAutoFill();
                    descriptionAutoFill();
                    productNameAutoFill();
                    companyAutoFill();
                    saleTypeAutoFill();
                    sroScheduleNoAutoFill();
                    sroItemSerialNoAutoFill();
                    //endregion
                    if (!statusForm) {
                        // When statusForm is false, the model's refresh button is fired after the
                        // save.
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Validate sale type and SRO/Schedule number before edit save
                if (!isSaleTypeValid() || !isSroScheduleNoValid()) {
                    return;
                }
                var formatter = new Formatter();
                double size;
                if (cbxProductUnit.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                    size = rv.getValueDouble(txtSize);
                } else {
                    size = 1.0;
                }
                try {
                    //region getting Quantity
                    double availQty = 0;
                    try (Connection con = dbCon.getConnection()) {
                        // availQty sums every tbl_stock row for the batch the form opened with,
                        // whatever its stock type.
                        ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo.get()));
                        if (rs1.next()) {
                            availQty = rs1.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    //endregion

                    //region getting Stock Quantity
                    double availStockQty = 0;
                    try (Connection con = dbCon.getConnection()) {
                        // availStockQty sums the product's stock across all batches; the product's
                        // qty column becomes this total plus the change.
                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "'");
                        if (rs2.next()) {
                            availStockQty = rs2.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    //endregion

                    //region check available
                    boolean qtyAvail;
                    // A reduction of the opening quantity must not exceed what the batch still
                    // holds. With old quantity 50, new 20 and factor 1 the reduction is 30, which
                    // passes when availQty is 40 and fails when it is 25; an increase gives a
                    // negative value and always passes.
                    if (-(rv.getValueDouble(txtQuantity) * size - quantity.get()) <= availQty) {
                        qtyAvail = true;
                    } else {
                        //region check language and show different Alert
                        if ("English".equals(model.getLanguageName())) {
                            // The alert converts available stock back into the chosen unit, and
                            // the quantity field is reset to the loaded value in that unit.
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty / size).toPlainString() + " quantity available");
                            txtQuantity.setText(formatter.getQtyVal(quantity.get() / size).toPlainString());
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty / size).toPlainString() + " مقدار موجود ہے");
                            txtQuantity.setText(formatter.getQtyVal(quantity.get() / size).toPlainString());
                        }
                        //endregion
                        qtyAvail = false;
                    }
                    //endregion
                    if (qtyAvail) {

                        int unit_Id = 0;
                        int categoryId = 0;
                        int subCategoryId = 0;
                        // The secondary unit's id is looked up by name on its own, outside the
                        // joined query below.
                        int secUnitId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(txtSecondaryUnit));

                        //region getting categoryId, subCategoryId and UnitId
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT u.id AS u_id, c.id AS c_id, sc.id AS sc_id "
                                    + "From tbl_uom AS u, tbl_category AS c, tbl_sub_category AS sc "
                                    + "WHERE u.category_name = " + sql.getPString(txtBaseUnit)
                                    + " AND c.category_name = " + sql.getPString(txtCategory)
                                    + " AND sc.name = " + sql.getPString(txtSubCategory));
                            if (rs.next()) {
                                unit_Id = rs.getInt("u_id");
                                categoryId = rs.getInt("c_id");
                                subCategoryId = rs.getInt("sc_id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //endregion

                        //region Generate Barcode
                        var randomStringGenerator = new RandomStringGenerator.Builder()
                                .withinRange(48, 90)
                                .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                                .build();
                        String barCodeForProduct = randomStringGenerator.generate(8);
                        //endregion

                        //region Getting Data From Fields and Selecting Data
                        String query = "UPDATE tbl_product SET p_name =?, p_name_urdu =?,company_name =?,company_name_urdu =?,sec_unit=?," +
                                "description=?,description_urdu=?,category=?,sub_category=?,uom=?,barcode=?," +
                                "location=?, sale_type=?, sro_schedule_no=?, size=?,max_quantity=?," +
                                "tax=?,expiry_days=?, expiry_date=?, qty=?, pct_code=?, sro_item_serial_no=? WHERE id='" + productId + "'";
                        // The WHERE clause uses the productId field set by the caller, unlike the
                        // insert branch with its fresh local id.
                        PreparedStatement ps = dbCon.prepareStatement(query);
                        ps.setString(1, txtProductName.getText());
                        ps.setString(2, txtProductName.getText());
                        ps.setString(3, txtCompanyName.getText());
                        ps.setString(4, txtCompanyName.getText());
                        ps.setString(5, String.valueOf(secUnitId));
                        ps.setString(6, txtDescription.getText());
                        ps.setString(7, txtDescription.getText());
                        ps.setString(8, String.valueOf(categoryId));
                        ps.setString(9, String.valueOf(subCategoryId));
                        ps.setString(10, String.valueOf(unit_Id));
                        if (txtBarcode.getText().trim().isEmpty()) {
                            ps.setString(11, barCodeForProduct);
                        } else {
                            ps.setString(11, txtBarcode.getText());
                        }
                        ps.setString(12, txtLocation.getText());
                        ps.setString(13, txtSaleType.getText());
                        ps.setString(14, txtSroOrScheduleNo.getText());
                        ps.setString(15, txtSize.getText());
                        if (!txtMaxQuantity.getText().isEmpty()) {
                            ps.setDouble(16, rv.getValueDouble(txtMaxQuantity) * rv.getValueDouble(txtSize));
                        } else {
                            ps.setNull(16, Types.DOUBLE);
                        }
                        if (!txtGSTTax.getText().isEmpty()) {
                            ps.setDouble(17, rv.getValueDouble(txtGSTTax));
                        } else {
                            ps.setNull(17, Types.DOUBLE);
                        }
                        if (!txtStockExpiry.getText().isEmpty()) {
                            ps.setDouble(18, rv.getValueDouble(txtStockExpiry));
                        } else {
                            ps.setNull(18, Types.DOUBLE);
                        }
                        if (dpkExpiryDate.getValue() == null) {
                            ps.setDate(19, null);
                        } else {
                            ps.setDate(19, Date.valueOf(dpkExpiryDate.getValue()));
                        }
                        // qty becomes total stock plus the opening change, so a total of 100 with
                        // opening 50 lowered to 20 stores 70.
                        ps.setDouble(20, availStockQty + (rv.getValueDouble(txtQuantity) * size - quantity.get()));
                        ps.setString(21, txtPCTHSCode.getText());
                        ps.setString(22, txtSroItemSerialNo.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        //endregion

                        //region call methods
                        priceListInsert(this.productId);
                        // The price row was written first; newProductId holds the opening-stock
                        // row id found at load or through the batch list, and 0 would make
                        // insertStock add a row.
                        insertStock(this.productId, newProductId);
                        // The expiry alert found for the product gets the new name; when none is
                        // found, the update targets id 0.
                        int expiry_Alert_id = 0;
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT * From tbl_expiry_alert WHERE product_id ='" + this.productId + "'");
                            if (rs4.next()) {
                                expiry_Alert_id = rs4.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        String query2 = "UPDATE tbl_expiry_alert SET p_name =? WHERE id='" + expiry_Alert_id + "'";
                        PreparedStatement ps2 = dbCon.prepareStatement(query2);
                        ps2.setString(1, txtProductName.getText());
                        ps2.executeUpdate();
                        ps2.getConnection().close();
                        try (Connection con = dbCon.getConnection()) {
                            // When update_price_status is on, the stored procedure
                            // update_price_after_edit_opeing_stock_in is called with the product
                            // id after all rows are written.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE update_price_status = TRUE");
                            if (rs.next()) {
                                PreparedStatement ps3 = dbCon.prepareStatement("CALL update_price_after_edit_opeing_stock_in(" + this.productId + ");");
                                ps3.executeUpdate();
                                ps3.getConnection().close();
                            }
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // Closing is deferred with Platform.runLater, so the field resets and the
                        // refresh below run first.
                        Platform.runLater(() -> btnClose.fire());
                        txtProductName.clear();
                        txtPCTHSCode.clear();
                        txtCompanyName.clear();
                        txtDescription.clear();
                        txtBarcode.clear();
                        txtLocation.clear();
                        txtMaxQuantity.clear();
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
     * Writes the opening-stock row in secondary units, inserting when stockId1 is 0 and otherwise
     * updating that row by id. With Size 12, the base unit, quantity 2 and price 120, it stores
     * quantity 24, pur_price 10 and balance 240, the balance being unit price times quantity.
     */
    private void insertStock(int productId, int stockId1) {
        try {
            var rv = new ReturnValue();
            double size;
            if (cbxProductUnit.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                size = rv.getValueDouble(txtSize);
            } else {
                size = 1.0;
            }
            PreparedStatement ps1;
            if (stockId1 == 0) {
                ps1 = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity," +
                        "pur_price, expiry_date,expiry_status,stock_type,product_id, balance) VALUES (?,?,?,?,?,?,?,?,?)"
                );
            } else {
                ps1 = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, " +
                        "quantity=?,pur_price=?, expiry_date=?,expiry_status=?,stock_type=?,product_id=?, " +
                        "balance=? WHERE id=" + stockId1);
            }
            // The stock date is the form's date, and the batch number is stored as typed, empty
            // for products without batches.
            ps1.setString(1, dpkDate.getValue().toString());
            ps1.setString(2, txtBatchNo.getText());
            ps1.setDouble(3, rv.getValueDouble(txtQuantity.getText()) * size);
            ps1.setDouble(4, rv.getValueDouble(txtPurchasePrice) / size);
            if (dpkExpiryDate.getValue() == null) {
                // A missing expiry date is stored as SQL NULL.
                ps1.setNull(5, Types.DATE);
            } else {
                ps1.setString(5, dpkExpiryDate.getValue().toString());
            }
            ps1.setString(6, "OFF");
            ps1.setString(7, "Opening Stock");
            ps1.setInt(8, productId);
            ps1.setDouble(9, rv.getValueDouble(txtPurchasePrice) / size * (rv.getValueDouble(txtQuantity) * size));
            ps1.executeUpdate();
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the product's price-list row for the current batch, updating the row found for that
     * product and batch or inserting one. Every price is divided by the size factor, so 120 per
     * base unit with Size 12 is stored as 10.
     */
    private void priceListInsert(int productId) {
        try (Connection con = dbCon.getConnection()) {
            var sql = new SQL(model);
            var rv = new ReturnValue();
            double size;
            if (cbxProductUnit.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                size = rv.getValueDouble(txtSize);
            } else {
                size = 1.0;
            }
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, purchase_price FROM tbl_price_list WHERE p_id = " + productId + " AND batch_no = " + sql.getPString(txtBatchNo));
            if (rs.next()) {
                PreparedStatement ps1 = dbCon.prepareStatement(
                        "UPDATE tbl_price_list set p_id = ?,batch_no =? , comment = ?, purchase_price=?, sales_price=?, whole_sale_price=?, mrp=?, date = ? WHERE id = '" + rs.getInt("id") + "'");
                ps1.setInt(1, productId);
                ps1.setString(2, txtBatchNo.getText());
                ps1.setDouble(3, rv.getValueDouble(txtComment) / size);
                // When the purchase price still equals the value shown at load, the stored
                // purchase price is kept as it is rather than rewritten from the formatted field
                // text.
                if (originalPrice == rv.getValueDouble(txtPurchasePrice)) {
                    ps1.setDouble(4, rs.getDouble("purchase_price"));
                } else {
                    ps1.setDouble(4, rv.getValueDouble(txtPurchasePrice) / size);
                }
                ps1.setDouble(5, rv.getValueDouble(txtSaleItem) / size);
                ps1.setDouble(6, rv.getValueDouble(txtWholesalePrice) / size);
                ps1.setDouble(7, rv.getValueDouble(txtMRP) / size);
                ps1.setString(8, dpkDate.getValue().toString());
                ps1.executeUpdate();
                ps1.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement(
                        "INSERT INTO tbl_price_list(p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price," +
                                " mrp,date) VALUES (?,?,?,?,?,?,?,?)");
                ps.setInt(1, productId);
                ps.setString(2, txtBatchNo.getText());
                ps.setDouble(3, rv.getValueDouble(txtComment) / size);
                ps.setDouble(4, rv.getValueDouble(txtPurchasePrice) / size);
                ps.setDouble(5, rv.getValueDouble(txtSaleItem) / size);
                ps.setDouble(6, rv.getValueDouble(txtWholesalePrice) / size);
                ps.setDouble(7, rv.getValueDouble(txtMRP) / size);
                ps.setString(8, dpkDate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false and shows one alert at the first failed check. A new product fails on a taken
     * barcode, then a missing category, subcategory, base unit or secondary unit, then a taken
     * name. An edit leaves its own row out of the barcode and name checks and checks the name
     * before the lookups.
     */
    private boolean isProductExist() {
        boolean isStatus = true;
        var sql = new SQL(model);
        //region for save
        if (!isEdit) {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null From tbl_product WHERE barcode =" + sql.getPString(txtBarcode));
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("barcode_already_exist"));
                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT null From tbl_category WHERE category_name =" + sql.getPString(txtCategory));
                        if (!rs1.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("category_not_exist"));
                            isStatus = false;
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT null From tbl_sub_category WHERE name =" + sql.getPString(txtSubCategory));
                                if (!rs2.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("subcategory_not_exist"));
                                    isStatus = false;
                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT null From tbl_uom WHERE category_name =" + sql.getPString(txtBaseUnit));
                                        if (!rs3.next()) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("base_unit_not_exit"));
                                            isStatus = false;
                                        } else {
                                            ResultSet rs4 = dbCon.csExecuteQuery(con3, "SELECT null From tbl_uom WHERE category_name =" + sql.getPString(txtSecondaryUnit));
                                            if (!rs4.next()) {
                                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("secondary_unit_not_exit"));
                                                isStatus = false;
                                            } else {
                                                try (Connection con4 = dbCon.getConnection()) {
                                                    ResultSet rs12 = dbCon.csExecuteQuery(con4, "SELECT null From tbl_product WHERE p_name =" + sql.getPString(txtProductName));
                                                    if (rs12.next()) {
                                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("product_already_exist"));
                                                        isStatus = false;
                                                    }
                                                } catch (SQLException ex) {
                                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                                }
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
            //endregion
        } else {
            //region for update
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode)
                        + "AND id != '" + productId + "'");
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("barcode_already_exist"));
                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs12 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_product WHERE p_name =" + sql.getPString(txtProductName)
                                + "AND id != '" + productId + "'");
                        if (rs12.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("product_already_exist"));
                            isStatus = false;
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con2, "SELECT null From tbl_category WHERE category_name =" + sql.getPString(txtCategory));
                                if (!rs1.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("category_not_exist"));
                                    isStatus = false;
                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs2 = dbCon.csExecuteQuery(con3, "SELECT null From tbl_sub_category WHERE name =" + sql.getPString(txtSubCategory));
                                        if (!rs2.next()) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("subcategory_not_exist"));
                                            isStatus = false;
                                        } else {
                                            try (Connection con4 = dbCon.getConnection()) {
                                                ResultSet rs3 = dbCon.csExecuteQuery(con4, "SELECT null From tbl_uom WHERE category_name =" + sql.getPString(txtBaseUnit));
                                                if (!rs3.next()) {
                                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("base_unit_not_exit"));
                                                    isStatus = false;
                                                } else {
                                                    try (Connection con5 = dbCon.getConnection()) {
                                                        ResultSet rs4 = dbCon.csExecuteQuery(con5, "SELECT null From tbl_uom WHERE category_name =" + sql.getPString(txtSecondaryUnit));
                                                        if (!rs4.next()) {
                                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("secondary_unit_not_exit"));
                                                            isStatus = false;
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
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //endregion
        }
        return isStatus;
    }

    /**
     * Puts the GST rate from the first tbl_setting row into the tax field; a NULL rate leaves the
     * field unchanged, and a rate of 17 shows as 17.0 because String.valueOf formats the double.
     */
    private void getGSTTax() {
        try (Connection con = dbCon.getConnection()) {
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
     * Asks for confirmation about a past expiry date, only while the expiry setting is ON. It
     * returns false only when the confirmation returns false, with event::consume handed to the
     * alert; every other path returns true.
     */
    private boolean compareExpiryDate(Event event) {
        try {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
                if (rs.next()) {
                    var msg = "";
                    int num = 0;
                    if (isEdit) {
                        // When editing a batch picked from the list, a past date prompts only if
                        // it differs from that batch's stored date, so re-saving an already
                        // expired batch does not ask again. Otherwise any date before today
                        // prompts: yesterday prompts and today does not.
                        if (expiryDate != null) {
                            if (dpkExpiryDate.getValue() != null) {
                                if (dpkExpiryDate.getValue().isBefore(LocalDate.now()) && !dpkExpiryDate.getValue().isEqual(expiryDate)) {
                                    num++;
                                    msg += num + ". Product you entered \"" + txtProductName.getText() + "\" is expired. Would you like to continue?\n";
                                }
                            }
                        } else {
                            if (dpkExpiryDate.getValue() != null) {
                                if (dpkExpiryDate.getValue().isBefore(LocalDate.now())) {
                                    num++;
                                    msg += num + ". Product you entered \"" + txtProductName.getText() + "\" is expired. Would you like to continue?\n";
                                }
                            }
                        }
                    } else {
                        if (dpkExpiryDate.getValue() != null) {
                            if (dpkExpiryDate.getValue().isBefore(LocalDate.now())) {
                                num++;
                                msg += num + ". Product you entered \"" + txtProductName.getText() + "\" is expired. Would you like to continue?\n";
                            }
                        }
                    }
                    if (!msg.isEmpty()) {
                        boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, event::consume);
                        if (!status) {
                            return false;
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Validate that saleType is empty or matches one of the FBR allowed values.
     * Save is blocked for invalid values.
     */
    private boolean isSaleTypeValid() {
        // The trimmed text must equal an allowed value, so surrounding spaces pass but a
        // difference in letter case does not.
        String saleTypeInput = txtSaleType.getText();

        if (saleTypeInput == null || saleTypeInput.trim().isEmpty()) {
            return true; // Empty is allowed
        }

        if (!Arrays.asList(FBRInvoiceHandler.getSaleType()).contains(saleTypeInput.trim())) {
            // Show alert and prevent save
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("sale_type_invalid"));
            } else {
                alerts.showErrorAlertUrdu("", hTrans.trans("sale_type_invalid"));
            }
            txtSaleType.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Validate that sroScheduleNo is empty or matches one of the FBR allowed values.
     * Save is blocked for values not in the allowed list.
     */
    private boolean isSroScheduleNoValid() {
        String sroInput = txtSroOrScheduleNo.getText();

        if (sroInput == null || sroInput.trim().isEmpty()) {
            return true; // Empty is allowed
        }

        // Same rule as isSaleTypeValid, checked against getSroScheduleNo.
        if (!Arrays.asList(FBRInvoiceHandler.getSroScheduleNo()).contains(sroInput.trim())) {
            // Show alert and prevent save
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("sro_no_schedule_no_invalid"));
            } else {
                alerts.showErrorAlertUrdu("", hTrans.trans("sro_no_schedule_no_invalid"));
            }
            txtSroOrScheduleNo.requestFocus();
            return false;
        }
        return true;
    }
}
