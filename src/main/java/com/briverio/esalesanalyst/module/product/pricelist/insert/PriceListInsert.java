/*
 * Builds a popup form that adds or edits a price-list row for one product batch and writes it to
 * tbl_price_list. The constructor lays out the controls and then calls load. load wires the
 * autocomplete lists, the buttons and the unit combo. Picking a product name or a barcode fills in
 * the other field, the unit list and the batch list, and for batchless products it also fills the
 * latest purchase price. The shared sizePacking value is set whenever a unit is chosen; it
 * rescales the price fields when the unit changes and divides them again on save. Callers set
 * IsEdit, id, root and pane through the public fields.
 */
package com.briverio.esalesanalyst.module.product.pricelist.insert;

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
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class PriceListInsert {
    
    /**
     * Outer pane returned by getView; the close action removes exactly this node from root.
     */
    public final StackPane view;
    public HBox hbxDate,hbxProductName,hbxRight;
    public JFXDatePicker dpkDate;
    public JFXTextField txtBarcode,txtProductName,txtBatchNo,txtPurchasePrice,txtSaleItem,txtWholesalePrice,txtComment,txtMRP;
    public JFXComboBox<String> cbxUom;
    private JFXButton btnSave;
    public  JFXButton btnDiscard, btnClose;
    public StackPane root;
    public Pane pane;
    public Label lblHeader;
    /**
     * Switches save between insert and update-by-id, disables the barcode and name fields, and
     * stops getProductUom from preselecting the base unit. It is read inside Platform.runLater in
     * load, so a value assigned right after construction takes effect.
     */
    public boolean IsEdit;
    /**
     * Row id in tbl_price_list used in edit mode: the duplicate-batch check excludes it and the
     * UPDATE targets it.
     */
    public int id;
    public HBox hbxImage;
    /**
     * Flipped on every close instead of set to a fixed value, so a listener on it fires each time
     * the form closes.
     */
    public BooleanProperty productChange = new SimpleBooleanProperty();
    public String expiryDate;
    /**
     * Each popup is rebuilt by its fill method. The old popup's suggestions are cleared first, and
     * the reference is set to null once its field stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<String> barcodeAutoList;
    private JFXAutoCompletePopup<String> batchNoAutoList;
    
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Size read from tbl_product when the chosen unit matches the product's uom column, otherwise
     * "1". It is kept as text and parsed through ReturnValue wherever prices are scaled or saved.
     */
    private String sizePacking;
    
    /**
     * The helpers are created before initUI because initUI translates every label through hTrans
     * and ends by calling load, which needs dbCon and alerts.
     */
    public PriceListInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        
        StackPane priceListPane = new StackPane();
        this.view = priceListPane;
        initUI(priceListPane);
    }
    
    public StackPane getView(){
        return this.view;
    }
    /**
     * Nests a header, four field rows and a footer inside a content box, then calls load. The
     * order of children in each HBox sets only the visual layout.
     */
    private void initUI(StackPane priceListPane) {
        priceListPane.getStyleClass().add("form-root");
        priceListPane.setStyle("-fx-background-color:transparent");
      
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");
        
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-700");
       
       
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        
        lblHeader = new Label(hTrans.trans("mc_add_price_list_cm"));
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
        hbxHeader.getChildren().addAll(lblHeader,hbxRight);
        
        // date and barcode
        hbxDate = new HBox();
        hbxDate.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxDate,Priority.ALWAYS);
            
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setMinWidth(350);
            
        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        HBox.setHgrow(txtBarcode,Priority.ALWAYS);
       
        hbxDate.getChildren().addAll(dpkDate,txtBarcode);
       
        // product Name
        hbxProductName = new HBox();
        hbxProductName.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxProductName,Priority.ALWAYS);
        
            
        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        HBox.setHgrow(txtProductName,Priority.ALWAYS);
            
        cbxUom = new JFXComboBox<>();
        cbxUom.setPromptText(hTrans.trans("a_uom")); 
        cbxUom.setPrefWidth(100);
        cbxUom.setMinWidth(100);
        cbxUom.setMaxWidth(100);
        HBox.setHgrow(cbxUom,Priority.ALWAYS);
       
            
        txtBatchNo = new JFXTextField();
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        HBox.setHgrow(txtBatchNo,Priority.ALWAYS);
            
        hbxProductName.getChildren().addAll(txtProductName,cbxUom,txtBatchNo);
       
        // purchase and sale price
        HBox hbxPriceQty = new HBox();
        hbxPriceQty.getStyleClass().add("field-spacing");
        
        
        txtPurchasePrice = new JFXTextField();
        txtPurchasePrice.setPromptText(hTrans.trans("purchase_price_item"));
        HBox.setHgrow(txtPurchasePrice,Priority.ALWAYS);
            
        txtSaleItem = new JFXTextField();
        txtSaleItem.setPromptText(hTrans.trans("sale_item"));
        HBox.setHgrow(txtSaleItem,Priority.ALWAYS);
        
        hbxPriceQty.getChildren().addAll(txtPurchasePrice,txtSaleItem);
        
        // Wholesale
        HBox hbxWholeSale = new HBox();
        hbxWholeSale.getStyleClass().add("field-spacing");
        
        
        txtWholesalePrice = new JFXTextField();
        txtWholesalePrice.setPromptText(hTrans.trans("whole_sale"));
        HBox.setHgrow(txtWholesalePrice,Priority.ALWAYS);
            
        txtComment = new JFXTextField();
        txtComment.setPromptText(hTrans.trans("comment"));
        HBox.setHgrow(txtComment,Priority.ALWAYS);
           
        txtMRP = new JFXTextField();
        txtMRP.setPromptText(hTrans.trans("mrp"));
        HBox.setHgrow(txtMRP,Priority.ALWAYS);
        
        hbxWholeSale.getChildren().addAll(txtWholesalePrice,txtComment,txtMRP);
        
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
       
        btnSave = new JFXButton(hTrans.trans("save"));
           
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible lets a caller hide the reset button without leaving an empty
        // slot in the footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxFooter.getChildren().addAll(btnSave,btnDiscard);
        
        vbxContent.getChildren().addAll(hbxHeader, hbxDate,hbxProductName, hbxPriceQty, hbxWholeSale, hbxFooter);
        
       
        vbxMain.getChildren().add(vbxContent);
        priceListPane.getChildren().add(vbxMain);
        
        // Load resources
        txtBarcode.requestFocus();
        // load is called last so that every control it wires already exists. Its deferred focus on
        // the product name runs after the barcode focus request above, so the product name field
        // ends up focused.
        load();
    }

    /**
     * Loads every product name into a fresh popup for txtProductName. The action passed to
     * setAutoList checks the current name against tbl_product. If it matches, focus moves to the
     * unit box and the barcode, units and batches are filled; if not, the field is cleared and an
     * error is shown.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        // Releases the previous popup's suggestions before a replacement is built, so repeated
        // calls do not keep old lists alive through this field.
        if(productAutoList != null){
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            // Names are added in result order, and the list keeps duplicates if tbl_product has
            // them.
            while(rs.next()){
                list.add(rs.getString("p_name"));
            }
            
            sql.setAutoList(txtProductName, list, productAutoList, ()->{
                if(isProductIsExit()){
                    cbxUom.requestFocus();
                    getBarcodeAgainstProduct();
                }else{
                    txtProductName.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            });
            
            // When the name field leaves the shown scene graph, the popup reference is set to
            // null, so the next call starts from a new popup.
            TreeShowing.treeShowing(txtProductName).addListener((obs, old, showing) -> {
                if (!showing) {
                    productAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same pattern as productAutoFill, keyed on barcode. A known barcode fills the product name,
     * units and batches through getProductAgainstBarcode; an unknown one is cleared and an error
     * is shown.
     */
    private void barcodeAutoFill(){
        SQL sql = new SQL(model);
        if(barcodeAutoList != null){
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while(rs.next()){
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, ()->{
                if(isBarcodeIsExit()){
                    cbxUom.requestFocus();
                    getProductAgainstBarcode();
                }else{
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            });
            
            TreeShowing.treeShowing(txtBarcode).addListener((obs, old, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Lists the distinct batch numbers in tbl_stock for the product whose name and barcode are
     * both in the fields, so the list is useful only after both are filled. It is called at the
     * end of getBarcodeAgainstProduct and getProductAgainstBarcode. The popup action loads the
     * latest purchase price for the chosen batch.
     */
    public void batchNoAutoFill(){
        SQL sql = new SQL(model);
        if(batchNoAutoList != null){
            batchNoAutoList.getSuggestions().clear();
            batchNoAutoList = null;
        }
        batchNoAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no) FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name ="+sql.getPString(txtProductName)+" AND barcode ="+sql.getPString(txtBarcode));
            while(rs.next()){
                list.add(rs.getString("batch_no"));
            }
            sql.setAutoList(txtBatchNo, list, batchNoAutoList, ()->{
                getLatestPurPrice();
            });
            
            TreeShowing.treeShowing(txtBatchNo).addListener((obs, old, showing) -> {
                if (!showing) {
                    batchNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Wires the form once from initUI: autocomplete lists, close, reset and save handlers,
     * keyboard shortcuts, input rules and the unit listener. Field values are read only inside the
     * handlers and the deferred edit block, not while wiring.
     */
    private void load(){
        Platform.runLater(()->{
           txtProductName.requestFocus();
        });
        
        productAutoFill();
        barcodeAutoFill();
        //close the form
        btnClose.setOnAction(event -> {
            // pane and root are public and are not assigned in this class, so the caller must set
            // both before close is pressed. buttonShortcut is then called with nulls in place of
            // the buttons registered below.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            productChange.set(!productChange.get());
           
            hView.buttonShortcut(null, null, null, null, null,null);
        });
        
        btnDiscard.setOnAction(event->{
            // Reset puts the date back to today and re-enables the batch field, which a batchless
            // product may have disabled. The unit box keeps its items and selection.
            dpkDate.setValue(LocalDate.now());
            txtBarcode.clear();
            txtProductName.clear();
            txtBatchNo.clear();
            txtBatchNo.setDisable(false);
            txtSaleItem.clear();
            txtPurchasePrice.clear();
            txtWholesalePrice.clear();
            txtComment.clear();
            txtMRP.clear();
            txtBarcode.requestFocus();
        });
        
        // Registers save, reset and close with the shortcut helper; the null slots get no button
        // from this form.
        hView.buttonShortcut(btnSave, null,null,null,btnDiscard,btnClose);
        btnSave.setOnAction(event -> {
            btnSaveOnAction();
        });
        // Runs after the handlers are attached. It sets the date to today, so the date check in
        // save fails only if the user clears the picker.
        otherVariableAction();
        
        // Deferred so the caller can set IsEdit and fill the name and barcode after the
        // constructor returns. In edit mode the unit list is loaded with no preselection and then
        // set to the secondary unit. That first non-null value only loads sizePacking, so the
        // prices already in the fields are not rescaled. Name and barcode are then disabled; only
        // date, batch, unit and prices stay editable.
        Platform.runLater(()->{
            if(IsEdit){
                getProductUom();
                getProductSecondaryUnit();
                txtBarcode.setDisable(true);
                txtProductName.setDisable(true);
            }
        });
        
        // Records whether a unit was chosen before: 0 until the first non-null value, 1 after it.
        // An AtomicInteger is used because the lambda cannot reassign a captured local int.
        AtomicInteger change = new AtomicInteger();
        cbxUom.valueProperty().addListener((obs,old,newVal)->{
            if(newVal!= null){
                // sizePacking is refreshed for the new unit before the scaling below, which reads
                // it.
                getProductSizePacking(newVal);
                // The first choice never rescales, whether it comes from getProductUom,
                // getProductSecondaryUnit or the user; every later switch converts all five
                // numeric fields.
                if(change.get() >= 1){
                    Formatter formatter = new Formatter();
                    ReturnValue rv = new ReturnValue();
                    // A value of "1" means the chosen unit is not the product's uom, or the
                    // product's size is 1, so prices are divided by the product's size. Example:
                    // size 12, purchase price 60.00 in the base unit; switching to the secondary
                    // unit finds no uom match, sizePacking becomes "1", and 60 / 12 = 5.00.
                    if(this.sizePacking.equals("1")){
                        String size = "1";
                        SQL sql = new SQL(model);
                        try (Connection con = dbCon.getConnection()) {
                            // Reads size without the uom filter. If no row matches, size stays "1"
                            // and the division leaves the values unchanged.
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE p_name = "+sql.getPString(txtProductName)+" and barcode = "+sql.getPString(txtBarcode));
                            if (rs1.next()) {
                                size = rs1.getString("size");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(size)).toPlainString());
                        txtSaleItem.setText(formatter.getAmtVal(rv.getValueDouble(txtSaleItem) / rv.getValueDouble(size)).toPlainString());
                        txtWholesalePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(size)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rv.getValueDouble(txtComment) / rv.getValueDouble(size)).toPlainString());
                        txtMRP.setText(formatter.getAmtVal(rv.getValueDouble(txtMRP) / rv.getValueDouble(size)).toPlainString());
                    }else{
                        txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) * rv.getValueDouble(sizePacking)).toPlainString());
                        txtSaleItem.setText(formatter.getAmtVal(rv.getValueDouble(txtSaleItem) * rv.getValueDouble(sizePacking)).toPlainString());
                        txtWholesalePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtWholesalePrice) * rv.getValueDouble(sizePacking)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rv.getValueDouble(txtComment) * rv.getValueDouble(sizePacking)).toPlainString());
                        txtMRP.setText(formatter.getAmtVal(rv.getValueDouble(txtMRP) * rv.getValueDouble(sizePacking)).toPlainString());
                    }
                }
                change.set(1);
            }
        });
    }
    
    /**
     * Rebuilds the unit list as two items, base and secondary, each written as the translated
     * label followed by the unit name in parentheses. getProductSizePacking later parses the name
     * back out of the parentheses. Outside edit mode the base unit is selected, which fires the
     * cbxUom listener and sets sizePacking. The LEFT JOINs keep the product row even when a unit
     * id has no match in tbl_uom.
     */
    private void getProductUom(){
        // Clearing first keeps a second product pick from adding another pair of items.
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            
            SQL sql = new SQL(model);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                    + "bUnit.category_name AS baseUnit, "
                    + "secUnit.category_name AS secUnit "
                    + "FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.p_name = "+ sql.getPString(txtProductName) +" and p.barcode = "+sql.getPString(txtBarcode));
            if(rs.next()){
                cbxUom.getItems().addAll(hTrans.trans("base_unit")+"("+rs.getString("baseUnit")+")", hTrans.trans("secondary_unit")+"("+rs.getString("secUnit")+")");
                if(!IsEdit)cbxUom.setValue(hTrans.trans("base_unit")+"("+rs.getString("baseUnit")+")");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
  
    /**
     * Runs after a typed product name is confirmed to exist. It takes the barcode from the first
     * row with that name, then checks product_type. A 'Without Batch' product gets its batch field
     * disabled and cleared, its units loaded and its latest purchase price filled. Any other
     * product gets its units loaded and the batch field enabled. The batch list is rebuilt last,
     * using the name and barcode now in the fields.
     */
    private void getBarcodeAgainstProduct(){
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
              
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product WHERE p_name = "+sql.getPString(txtProductName));
            if(rs.next()){
                txtBarcode.setText(rs.getString("barcode"));
                cbxUom.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // In the batchless branch getProductUom runs before getLatestPurPrice, because selecting
        // the base unit sets sizePacking and getLatestPurPrice multiplies by it.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND p_name = "+sql.getPString(txtProductName));
            if(rs4.next()){
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
                getProductUom();
                getLatestPurPrice();
            }else{
                getProductUom();
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        batchNoAutoFill();
    }
  
    /**
     * Barcode-keyed counterpart of getBarcodeAgainstProduct. It fills the product name from the
     * first row with this barcode, then applies the same batch and unit handling in the same
     * order.
     */
    private void getProductAgainstBarcode(){
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
              
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product WHERE barcode = "+sql.getPString(txtBarcode));
            if(rs.next()){
                txtProductName.setText(rs.getString("p_name"));
                cbxUom.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND barcode = "+sql.getPString(txtBarcode));
            if(rs4.next()){
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
                getProductUom();
                getLatestPurPrice();
            }else{
                getProductUom();
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        batchNoAutoFill();
    }
    
    /**
     * Configures the date picker and puts a floating-point input restriction on all five numeric
     * fields. This includes the comment field, which is scaled and saved as a number like the
     * prices.
     */
    private void otherVariableAction(){
        
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtSaleItem);
        input.setFloatingPointValidation(txtWholesalePrice);
        input.setFloatingPointValidation(txtComment);
        input.setFloatingPointValidation(txtMRP);
    }

    /**
     * Reads pur_price from the newest 'Opening Stock' or 'Purchase' row in tbl_stock for the
     * product, barcode and batch in the fields. Rows are ordered newest first by Date, then by ID.
     * The price is multiplied by sizePacking to match the selected unit: a stock price of 5.00
     * with base-unit size 12 shows 60.00. If no row matches, the purchase field is cleared.
     */
    private void getLatestPurPrice() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                                + "pur_price "
                                + "FROM tbl_stock as s "
                                + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                                + "WHERE p_name = "+sql.getPString(txtProductName)+" AND barcode = "+sql.getPString(txtBarcode)+" "
                                + "AND BATCH_NO = "+sql.getPString(txtBatchNo)+
                                " AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY Date DESC "
                                + ", ID DESC LIMIT 1;");
            if(rs.next()){
                txtPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price") * rv.getValueDouble(sizePacking)).toPlainString());
            }else{
                txtPurchasePrice.clear();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns false after showing one numbered error that lists each missing field by its prompt
     * text, with asterisks stripped. The outer condition also trips on an empty batch, but the
     * inner check counts the batch only while that field is enabled. For a batchless product with
     * every other field filled, the message stays empty and the method returns true. Only the
     * batch text is trimmed; other fields count as empty only when they hold no characters.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || txtBarcode.getText().isEmpty() || txtProductName.getText().isEmpty() || cbxUom.getSelectionModel().getSelectedItem()== null
                || txtBatchNo.getText().trim().isEmpty()) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() ==null) {
                num++;
                message = message + num + ". " + dpkDate.getPromptText() + "\n";
            }

            if (txtBarcode.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtBarcode.getPromptText() + "\n";
            }
            if (txtProductName.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtProductName.getPromptText() + "\n";
            }
            if (cbxUom.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = message + num + ". " + cbxUom.getPromptText() + "\n";
            }
            if (!txtBatchNo.isDisable()) {
                if (txtBatchNo.getText().trim().isEmpty()) {
                    num++;
                    message = message + num + ". " + txtBatchNo.getPromptText() + "\n";
                }
            }
            if (!message.isEmpty()) {

                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Returns true when this product and batch are not yet in tbl_price_list; otherwise it shows a
     * duplicate error and returns false. In edit mode the row being edited is excluded by id, so
     * saving an unchanged batch passes. On a SQLException it logs the error and returns true.
     */
    private boolean isBatchExitInPriceList(){
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            
            String query = "SELECT null FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id WHERE p.p_name = "+sql.getPString(txtProductName)+" and p.barcode = "+sql.getPString(txtBarcode)+" and pl.batch_no = "+sql.getPString(txtBatchNo)+" ";
            if (IsEdit) {
                query += "AND pl.id !='" + id + "'";
            }
            ResultSet rs1 = dbCon.csExecuteQuery(con, query);
            if(rs1.next()){
                // The message language follows model.getLanguageName(): exactly "English" shows
                // the English text, and any other value shows the second message.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert("Save Failed!", "Same Product with batch no cannot added again.");
                } else {
                    alerts.showErrorAlert("ڈیٹا محفوظ نہیں ہو سکتا", "بیچ نمبر کے ساتھ ایک ہی مصنوع کو دوبارہ شامل نہیں کیا جاسکتا۔");
                }
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * True when tbl_stock has at least one row for the product, barcode and batch in the fields.
     * False when there is none or the query fails. Save calls it only for products whose batch
     * field is enabled.
     */
    private boolean isBatchIsExitInStock() {
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where p_name = "
                    + sql
                            .getPString(txtProductName)
                    + " and barcode = "
                    + sql
                            .getPString(txtBarcode)
                    + " and batch_no = "
                    + sql
                            .getPString(txtBatchNo));
            if(rs2.next()){
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    /**
     * Takes the unit name between the first "(" and the last ")" of the combo text, for example
     * "<label>(Box)" becomes "Box". It resolves that name to a tbl_uom id and reads the product's
     * size only when the id equals the product's uom column. A secondary-unit choice therefore
     * finds no row and sets sizePacking to "1". On a SQLException, sizePacking keeps its previous
     * value.
     */
    private void getProductSizePacking(String uomSelectedValue){
        SQL sql = new SQL(model);
        String uom = uomSelectedValue.substring(uomSelectedValue.indexOf("(")+1, uomSelectedValue.lastIndexOf(")"));
         int uomId = sql.getEntityId("tbl_uom", " category_name = "+sql.getPString(uom));
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = "+uomId+" and p_name = "+sql.getPString(txtProductName)+" and barcode = "+sql.getPString(txtBarcode));
            if(rs1.next()){
                this.sizePacking = rs1.getString("size");
            }else{
                this.sizePacking = "1";
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Selects the product's secondary unit in the combo, using the same label(name) form as
     * getProductUom so the value equals one of its items. An empty sec_unit is mapped to '0' for
     * the join, and the LEFT JOIN still returns the product row.
     */
    private void getProductSecondaryUnit(){
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = (CASE WHEN sec_unit = '' THEN '0' ELSE sec_unit END) WHERE p_name = "+sql.getPString(txtProductName)+" and barcode = "+sql.getPString(txtBarcode));
            if(rs1.next()){
                cbxUom.setValue(hTrans.trans("secondary_unit")+"("+rs1.getString("category_name")+")");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Insert path: every required field must be filled, the name and barcode must belong to one
     * product row, and the batch must not already be priced for that product. Batchless products
     * (batch field disabled) are inserted directly; other products also need the batch to exist in
     * tbl_stock. Edit path: only the date is checked, followed by the same product and duplicate
     * checks, and then the row with this id is updated.
     */
    private void btnSaveOnAction() {
        try{
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            if(!IsEdit){
                if(isNotFieldsEmpty()){
                    if(isBarcodeAndProductIsExit()){
                        // p_id is the id of the product that matches both name and barcode; it is
                        // passed to the statement as text.
                        int p_id = sql.getEntityId("tbl_product", "p_name = "+sql.getPString(txtProductName)+" and barcode = "+sql.getPString(txtBarcode));
                        if(isBatchExitInPriceList()){
                            if(txtBatchNo.isDisable()){
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_price_list(p_id, batch_no, comment, mrp, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?,?)");
                                ps.setString(1, String.valueOf(p_id));
                                ps.setString(2, txtBatchNo.getText());
                                // Dividing by sizePacking reverses the multiplication done on
                                // display. With the base unit selected and size 12, a typed 60.00
                                // is stored as 5.00. With the secondary unit selected, sizePacking
                                // is "1" and the typed value is stored unchanged.
                                ps.setDouble(3, rv.getValueDouble(txtComment)/ rv.getValueDouble(sizePacking));
                                ps.setDouble(4, rv.getValueDouble(txtMRP) / rv.getValueDouble(sizePacking));
                                ps.setDouble(5, rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking));
                                ps.setDouble(6, rv.getValueDouble(txtSaleItem) / rv.getValueDouble(sizePacking));
                                ps.setDouble(7, rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(sizePacking));
                                // LocalDate.toString writes the ISO yyyy-MM-dd form.
                                ps.setString(8, dpkDate.getValue().toString());
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                // After an insert the form stays open for the next entry. Batch
                                // and price fields are cleared while date, product, barcode and
                                // unit are kept, and then the refresh button held by the model is
                                // fired.
                                txtBatchNo.clear();
                                txtSaleItem.clear();
                                txtPurchasePrice.clear();
                                txtWholesalePrice.clear();
                                txtComment.clear();
                                txtMRP.clear();
                                txtBarcode.requestFocus();
                                model.getBtnRefresh().fire();
                            }else{
                                // A batch typed for a batch-tracked product must already exist in
                                // stock. Otherwise nothing is written and an error in the current
                                // language is shown.
                                if(isBatchIsExitInStock()){
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_price_list(p_id, batch_no, comment, mrp, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?,?)");
                                    ps.setString(1, String.valueOf(p_id));
                                    ps.setString(2, txtBatchNo.getText());
                                    ps.setDouble(3, rv.getValueDouble(txtComment)/ rv.getValueDouble(sizePacking));
                                    ps.setDouble(4, rv.getValueDouble(txtMRP) / rv.getValueDouble(sizePacking));
                                    ps.setDouble(5, rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking));
                                    ps.setDouble(6, rv.getValueDouble(txtSaleItem) / rv.getValueDouble(sizePacking));
                                    ps.setDouble(7, rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(sizePacking));
                                    ps.setString(8, dpkDate.getValue().toString());
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                    txtBatchNo.clear();
                                    txtSaleItem.clear();
                                    txtPurchasePrice.clear();
                                    txtWholesalePrice.clear();
                                    txtComment.clear();
                                    txtMRP.clear();
                                    txtBarcode.requestFocus();
                                    model.getBtnRefresh().fire();
                                }else{
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert("Save Failed!", "Product with this batch number is not available in stock.");
                                    }else{
                                        alerts.showErrorAlert("ڈیٹا محفوظ نہیں ہو سکتا", "اس بیچ نمبر والا پروڈکٹ اسٹاک میں دستیاب نہیں ہے.");
                                    }
                                }
                            }
                        }
                    }else{
                        txtProductName.requestFocus();
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                    }
                }
            }else{
                // Edit mode skips isNotFieldsEmpty and checks only the date, using the same
                // numbered message format.
                if (dpkDate.getValue() == null) {
                    alerts.showErrorAlert(hTrans.trans("a_error_empty"), ("1. " + dpkDate.getPromptText() + "\n").replaceAll("\\*", ""));
                    return;
                }
                if(isBarcodeAndProductIsExit()){
                    int p_id = sql.getEntityId("tbl_product", "p_name = "+sql.getPString(txtProductName)+" and barcode = "+sql.getPString(txtBarcode));
                    if(isBatchExitInPriceList()){
                        if (txtBatchNo.isDisable()) {
                            // The update targets the row chosen by id and rewrites every column,
                            // including p_id, with the current field values.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_price_list set p_id = ?,batch_no =? , comment = ?, mrp = ?, purchase_price=?, sales_price=?, whole_sale_price=?,date = ?  WHERE id = '" + id + "'");
                            ps.setString(1, String.valueOf(p_id));
                            ps.setString(2, txtBatchNo.getText());
                            ps.setDouble(3, rv.getValueDouble(txtComment) / rv.getValueDouble(sizePacking));
                            ps.setDouble(4, rv.getValueDouble(txtMRP) / rv.getValueDouble(sizePacking));
                            ps.setDouble(5, rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking));
                            ps.setDouble(6, rv.getValueDouble(txtSaleItem) / rv.getValueDouble(sizePacking));
                            ps.setDouble(7, rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(sizePacking));
                            ps.setString(8, dpkDate.getValue().toString());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                            // Firing btnClose runs the same close handler as a click: it removes
                            // the form and flips productChange before the refresh is fired.
                            btnClose.fire();
                            model.getBtnRefresh().fire();
                        }else{
                            if(isBatchIsExitInStock()){
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_price_list set p_id = ?,batch_no =? , comment = ?, mrp = ?, purchase_price=?, sales_price=?, whole_sale_price=?,date = ?  WHERE id = '" + id + "'");
                                ps.setString(1, String.valueOf(p_id));
                                ps.setString(2, txtBatchNo.getText());
                                ps.setDouble(3, rv.getValueDouble(txtComment) / rv.getValueDouble(sizePacking));
                                ps.setDouble(4, rv.getValueDouble(txtMRP) / rv.getValueDouble(sizePacking));
                                ps.setDouble(5, rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking));
                                ps.setDouble(6, rv.getValueDouble(txtSaleItem) / rv.getValueDouble(sizePacking));
                                ps.setDouble(7, rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(sizePacking));
                                ps.setString(8, dpkDate.getValue().toString());
                                ps.executeUpdate();
                                ps.getConnection().close();

                                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                btnClose.fire();
                                model.getBtnRefresh().fire();
                            }else{
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert("Save Failed!", "Product batch number is not available in stock.");
                                }else{
                                    alerts.showErrorAlert("ڈیٹا محفوظ نہیں ہو سکتا", "مصنوعات کا بیچ نمبر اسٹاک میں دستیاب نہیں ہے۔");
                                }
                            }
                        }
                    }
                }else{
                    txtProductName.requestFocus();
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when tbl_product has a row with this name. The name popup action calls it before
     * looking up the barcode. A query failure counts as not found.
     */
    private boolean isProductIsExit() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE p_name = "+sql.getPString(txtProductName));
            if(rs.next()){
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    /**
     * Barcode counterpart of isProductIsExit, called by the barcode popup action.
     */
    private boolean isBarcodeIsExit (){
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE barcode = "+sql.getPString(txtBarcode));
            if(rs.next()){
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    /**
     * True only when one product row has both this barcode and this name, so a name and a barcode
     * taken from different products fail the save check.
     */
    private boolean isBarcodeAndProductIsExit(){
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE barcode = "+sql.getPString(txtBarcode)+" AND p_name = "+sql.getPString(txtProductName));
            if(rs.next()){
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
