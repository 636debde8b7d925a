/*
 * Shows a form for editing one saved stock entry and writes the edited values back to the stock,
 * product and expiry alert tables. The constructor builds the controls, then load wires the
 * buttons, the input checks and the stock type listener. It also schedules two deferred tasks: one
 * fills the product name from the barcode, the other fills the batch number suggestions. The
 * caller supplies newProductId, quantity, pane and root, which this class reads but never assigns.
 * Save runs the empty field check, then updateStock, which checks stock levels, updates the rows,
 * closes the form and fires the model's refresh buttons.
 */
package com.briverio.esalesanalyst.module.stock.overall;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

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
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockEdit {
    private final StackPane view;
    private VBox vbxMain;
    private HBox hbxHader;
    private Label lblhader,lbl_Avaialable_quantity;
    private VBox content;
    private HBox hboxDate,hboxBarcodeProduct,hboxStockTypeBarch,hboxPriceQty,hboxCommentExpiry;
    public JFXDatePicker dpxDate;
    public JFXTextField txtBarcode,txtProductName,txtBatchNo,txtPurchasePrice,txtQuantity,txtTotalPurchase,txtDiscription;
    public JFXComboBox cboxStockType;
    public JFXDatePicker dpkExpiryDate;
    public JFXButton btnClose;
    private HBox hbxRight,hbxFutter,hbxRights;
    public JFXButton btnSave,btnDiscard;
    /**
     * Id of the tbl_stock row that updateStock rewrites; it is never assigned here, so it must be
     * set before Save is pressed.
     */
    public int newProductId;
    /**
     * Overlay pane that the close handler hides; it must be set before the close button fires,
     * because that handler uses it directly.
     */
    public Pane pane;
    /**
     * Parent container that the close handler removes this view from.
     */
    public StackPane root;
    public boolean isEdit;
    /**
     * Quantity saved in the row before editing. updateStock measures the edit against it and puts
     * it back into txtQuantity when the stock check fails.
     */
    public AtomicReference<Double> quantity;
    /**
     * Suggestion popup for txtBatchNo, filled by batchNoAutoFill.
     */
    private final JFXAutoCompletePopup batchNoAutoList;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    /**
     * Helpers are created from the model before initUI runs, because initUI translates every label
     * through hTrans and ends by calling load.
     */
    public StockEdit(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        batchNoAutoList = new JFXAutoCompletePopup();
        
        this.view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the card in this order: a header with title and close button, then a row for the
     * date, product name and barcode, stock type and batch, price, quantity and total, and expiry
     * and description, then a footer with save and reset. Stock type offers the translated opening
     * stock, stock in and stock out labels, which the later checks compare against.
     */
    private void initUI(StackPane view) {
        vbxMain = new VBox();
        hbxHader = new HBox();
       
        lbl_Avaialable_quantity = new Label();
        content = new VBox(15);
        
        dpxDate = new JFXDatePicker();
        HBox.setHgrow(dpxDate, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtProductName = new JFXTextField();
        HBox.setHgrow(txtProductName, Priority.ALWAYS);
        cboxStockType = new JFXComboBox();
        HBox.setHgrow(cboxStockType, Priority.ALWAYS);
        txtBatchNo = new JFXTextField();
        HBox.setHgrow(txtBatchNo, Priority.ALWAYS);
        txtPurchasePrice = new JFXTextField();
        HBox.setHgrow(txtPurchasePrice, Priority.ALWAYS);
        txtQuantity = new JFXTextField();
        HBox.setHgrow(txtQuantity, Priority.ALWAYS);
        txtTotalPurchase = new JFXTextField();
        HBox.setHgrow(txtTotalPurchase, Priority.ALWAYS);
        dpkExpiryDate = new JFXDatePicker();
        HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);
        txtDiscription = new JFXTextField();
        HBox.setHgrow(txtDiscription, Priority.ALWAYS);
         
        btnClose = new JFXButton();
        hbxRight = new HBox(10);
        hbxFutter = new HBox(10);
        hbxRights = new HBox(10);
        hboxDate = new HBox(10);
        hboxBarcodeProduct =  new HBox(10);
        hboxStockTypeBarch = new HBox(10);
        hboxPriceQty = new HBox(10);
        hboxCommentExpiry = new HBox(10);
        lblhader = new Label(hTrans.trans("mc_edit_stock_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        
        
        dpxDate.setPromptText(hTrans.trans("a_date"));
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        cboxStockType.setPromptText(hTrans.trans("a_stock_type"));
        cboxStockType.getItems().addAll(hTrans.trans("opening_stock"),hTrans.trans("stock_in"),hTrans.trans("stock_out"));
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        txtPurchasePrice.setPromptText(hTrans.trans("a_purchase_price_item"));
        txtQuantity.setPromptText(hTrans.trans("a_quantity"));
        txtTotalPurchase.setPromptText(hTrans.trans("a_total_purchase"));
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        txtDiscription.setPromptText(hTrans.trans("description"));

        // Urdu gets its own style classes for the header and the close row; every other language
        // right aligns the close button instead.
        if("Urdu".equals(model.getLanguageName()))
        {
            lblhader.getStyleClass().add("label_urdhader");
            hbxRight.getStyleClass().add("hbxRight-Button");
        }else
        {
            lblhader.getStyleClass().add("label_hader");
            hbxRight.setAlignment(Pos.CENTER_RIGHT);
        }
        btnClose.getStyleClass().add("btnCancel");
        
        /**
         * set properties
         */
        vbxMain.setPadding(new Insets(100));
        vbxMain.setAlignment(Pos.CENTER);
        content.getStyleClass().add("Contentradius");
        hbxHader.setPadding(new Insets(10));
        hbxHader.setStyle("-fx-background-color: #DBE0E7");
        hbxHader.setAlignment(Pos.CENTER_LEFT);
        lbl_Avaialable_quantity.setStyle("-fx-text-fill: #00acd6");
        lbl_Avaialable_quantity.getStyleClass().add("size_1");
        content.setPadding(new Insets(10));
        // Pref and max width are both 650, so the card keeps that width inside vbxMain's 100
        // padding.
        content.setPrefWidth(650);
        content.setMaxWidth(650);
        content.setStyle("-fx-border-radius: 10");
        content.setStyle("-fx-background-color: white");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        cboxStockType.setPrefWidth(150);
        // Min and pref are 150 with no max, so the combo box and expiry picker can grow with their
        // row but never shrink below 150.
        cboxStockType.setMaxWidth(Double.POSITIVE_INFINITY);
        cboxStockType.setMinWidth(150);
        dpkExpiryDate.setPrefWidth(150);
        dpkExpiryDate.setMaxWidth(Double.POSITIVE_INFINITY);
        dpkExpiryDate.setMinWidth(150);
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRights.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRights, Priority.ALWAYS);
        hbxFutter.setAlignment(Pos.CENTER_RIGHT);
       
        
        hbxRights.getChildren().addAll(hbxRight);
        hbxHader.getChildren().addAll(lblhader, hbxRights); 
        hbxFutter.getChildren().addAll(btnSave,btnDiscard);
          
        
         
        content.getStyleClass().add("component-spacing");
        
        hboxDate.getChildren().addAll(dpxDate);
        hboxBarcodeProduct.getChildren().addAll(txtProductName,txtBarcode);
        hboxStockTypeBarch.getChildren().addAll(cboxStockType,txtBatchNo);
        hboxPriceQty.getChildren().addAll(txtPurchasePrice,txtQuantity,txtTotalPurchase);
        hboxCommentExpiry.getChildren().addAll(dpkExpiryDate,txtDiscription);
         
        content.getChildren().addAll(hbxHader, hboxDate, hboxBarcodeProduct, hboxStockTypeBarch, hboxPriceQty, hboxCommentExpiry, hbxFutter);
        
        vbxMain.getChildren().add(content);
        view.getChildren().add(vbxMain);
        // load must come last, since it wires handlers to the controls created above.
        load();
    }

    /**
     * Configures the date pickers and numeric inputs and ties stock type changes to
     * checkStockType; it is called once, from load.
     */
    private void otherVariableAction(){
       
        SQL sql = new SQL(model);
        sql.configDatePicker(dpxDate);
        sql.configDatePicker(dpkExpiryDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpxDate);
        functions.showDateOnClicked(dpkExpiryDate);
        // Entry date defaults to today; the reset button also sets it back to today.
        dpxDate.setValue(LocalDate.now());
        
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtTotalPurchase);
        
        // Links quantity, price and total through CalcPriceOrTotal so that the three fields are
        // calculated together.
        CalcPriceOrTotal calcPT = new CalcPriceOrTotal(txtQuantity,txtPurchasePrice,txtTotalPurchase);
        calcPT.applyPriceListener();
        
        // Any change of type, including a change back to null, reruns checkStockType, which
        // ignores null.
        cboxStockType.valueProperty().addListener((InvalidationListener) (Observable observable) -> {
            checkStockType();
        });
    }

    /**
     * Builds batch suggestions for the current product. The product id is looked up by name and
     * barcode, then each non-empty batch is listed with its summed quantity; for example, a batch
     * B12 whose stock rows add up to 30 shows as B12 beside [Qty 30]. An empty callback is passed,
     * so no extra step of this class runs when a suggestion is picked.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            int productId = sql.getEntityId("tbl_product", " p_name ="+sql.getPString(txtProductName)+"AND barcode ="+sql.getPString(txtBarcode));
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblBatchNo = new Label(rs.getString("batch_no"));
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                // Max width plus ALWAYS growth let the batch label take the spare room, which
                // pushes the quantity tag to the right edge.
                lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                hbx.getChildren().addAll(lblBatchNo, lblQty);
                list.add(hbx);
            }
            sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
            });
        } catch (SQLException ex) {
            // On a database error the popup is left as it was, and the error is only logged.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Enables or disables inputs by type. Opening stock and stock in enable price, quantity, total
     * and expiry. Any other selected label, which here is stock out, keeps only quantity enabled,
     * since updateStock takes a stock out's price from the stored stock. Nothing changes while no
     * type is selected.
     */
    private void checkStockType() {
        if (cboxStockType.getSelectionModel().getSelectedItem() != null) {
            if (cboxStockType.getSelectionModel().getSelectedItem().equals(hTrans.trans("opening_stock")) || cboxStockType.getSelectionModel().getSelectedItem().equals(hTrans.trans("stock_in"))) {
                txtPurchasePrice.setDisable(false);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(false);
                dpkExpiryDate.setDisable(false);
            } else {
                txtPurchasePrice.setDisable(true);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(true);
                dpkExpiryDate.setDisable(true);
            }
        }
    }

    /**
     * Wires the handlers and schedules the data lookups. The two runLater tasks run after the
     * current FX event finishes, so they see values that the caller places in the fields after the
     * constructor returns within that event.
     */
    private void load(){
      Platform.runLater(() -> {
            checkStockType();
            SQL sql = new SQL(model);
            try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
                // Product name and batch field state come from the barcode. When the product type
                // equals the translated without batch wise label, the batch field is disabled,
                // which also removes it from the required fields check.
                ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT p_name,product_type FROM tbl_product WHERE barcode = " + sql.getPString(txtBarcode));
                if (rs.next()) {
                    txtProductName.setText(rs.getString("p_name"));
                    if (rs.getString("product_type").equals(hTrans.trans("without_batch_wise")))
                        txtBatchNo.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
        btnSave.setOnAction((ActionEvent event) -> {
            // Save proceeds only when isNotFieldsEmpty passes; otherwise that method has already
            // shown the list of missing fields.
            if(isNotFieldsEmpty()){
                updateStock();
            }
        });
        
        btnClose.setOnAction((ActionEvent event) -> {
            // Closing hides the overlay pane, detaches this view from root and clears the
            // shortcuts that load registered.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null,null,null,null, null);
        });
        // Reset restores the blank state. The date goes back to today and all other inputs are
        // cleared. Every field that checkStockType or load may have disabled is enabled again,
        // then focus goes to the product name.
        btnDiscard.setOnAction((ActionEvent event) -> {
            dpxDate.setValue(LocalDate.now());
            cboxStockType.setValue(null);
            txtBatchNo.clear();
            txtPurchasePrice.clear();
            txtQuantity.clear();
            txtTotalPurchase.clear();
            txtDiscription.clear();
            dpkExpiryDate.setValue(null);
            txtProductName.clear(); 
            txtBarcode.clear();
            txtBatchNo.setDisable(false);
            txtPurchasePrice.setDisable(false);
            txtQuantity.setDisable(false);
            txtTotalPurchase.setDisable(false);
            dpkExpiryDate.setDisable(false);
           
            txtProductName.requestFocus();
        });
        // Registers save, reset and close with the shortcut helper while the form is open.
        hView.buttonShortcut(btnSave, null,null,null,btnDiscard, btnClose);
        otherVariableAction();
        // Deferred like the lookup above, so it uses the product name and barcode present once the
        // current event ends.
        Platform.runLater(this::batchNoAutoFill);
    }

    /**
     * Saves the edit in several steps. It checks the quantity change against the batch's stock,
     * then rewrites the stock row and recomputes the product's total quantity and expiry. Unless
     * the type is stock out, it also updates the product's expiry alert. Finally it closes and
     * clears the form and fires both refresh buttons. An SQLException from the outer statements is
     * only logged, and the form stays open.
     */
    private void updateStock() {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();
            // The product id comes from name plus barcode, so both fields must match the same
            // product.
            int productId = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode) + "");
            boolean compareStock;
            // the change against the previously saved quantity must be covered by the batch's available stock
            if (cboxStockType.getSelectionModel().getSelectedItem() == hTrans.trans("stock_out"))  {
                double availQty = 0;
                try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
                    // The batch total is the sum of all stored quantities for this product and
                    // batch, with stock outs counting as negative rows.
                    ResultSet rs1 = this.dbCon.csExecuteQuery(dbCon, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                    if (rs1.next())
                        availQty = rs1.getDouble("qty");
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // For a stock out, the extra amount taken must fit within the batch total. For
                // example, saved 3, edited to 8 and available 4 gives 8 - 3 = 5 > 4, so the save
                // is refused and quantity shows 3 again.
                if (rv.getValuDouble(txtQuantity) - quantity.get() > availQty) {
                    // English gets the alert in English with a translated title; every other
                    // language gets the Urdu alert.
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty).toPlainString() + " quantity available");
                        txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                    } else {
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty).toPlainString() + " مقدار موجود ہے");
                        txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                    }
                    compareStock = false;
                } else {
                    compareStock = true;
                }
            }else{
                double availQty = 0;
                try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
                    ResultSet rs1 = this.dbCon.csExecuteQuery(dbCon, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                    if (rs1.next())
                        availQty = rs1.getDouble("qty");
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // For other types the check guards a reduction instead. For example, saved 10,
                // edited to 4 and available 5 gives -(4 - 10) = 6 > 5, so the save is refused.
                if (-(rv.getValuDouble(txtQuantity) - quantity.get()) > availQty) {
                    if ("English".equals(model.getLanguageName())) {
                        txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty).toPlainString() + " quantity available");
                    } else {
                        txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty).toPlainString() + " مقدار موجود ہے");
                    }
                    compareStock = false;
                }else{
                    compareStock = true;
                }
            }
            if(compareStock){
                double productQty = 0;
                Object productExpiry = null;
                double perPrice = 0.0;
                // A stock out's price is the batch's average cost. The CASE divides summed balance
                // by summed quantity when both are positive, so balance 500 over quantity 50 gives
                // 10; otherwise the summed balance itself is used.
                if (cboxStockType.getValue() == hTrans.trans("stock_out")) {
                    try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
                        ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT CASE WHEN SUM(balance) > 0 and SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                        if (rs.next())
                            perPrice = rs.getDouble("total");
                    }
                } else {
                    // Other types take the price typed into the form.
                    perPrice = rv.getValuDouble(txtPurchasePrice);
                }
                // Rewrites the stock row whose id is newProductId; this statement does not store
                // the stock type itself.
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_stock SET date=?,pur_price=?, batch_no=?, quantity=?, expiry_date=?, description=?, balance=? WHERE id = " + newProductId + "");
                ps1.setString(1, dpxDate.getValue().toString());
                ps1.setDouble(2, perPrice);
                ps1.setString(3, txtBatchNo.getText());
                // A stock out is stored as a negative quantity by putting a minus in front of the
                // typed text, so 5 becomes -5.
                if (cboxStockType.getSelectionModel().getSelectedItem() == hTrans.trans("stock_out")) 
                    ps1.setString(4, ("-" + txtQuantity.getText()));
                else
                    ps1.setString(4, txtQuantity.getText());
                // An empty expiry picker stores SQL NULL rather than text.
                if(dpkExpiryDate.getValue() == null)
                    ps1.setNull(5 , Types.DATE);
                else
                    ps1.setString(5, dpkExpiryDate.getValue().toString());
                ps1.setString(6, txtDiscription.getText());
                // Balance is price times quantity, negated for a stock out. With price 10 and
                // quantity 5, a stock out gives -50 and the other types give 50.
                if(cboxStockType.getValue() == hTrans.trans("stock_out"))
                    ps1.setDouble(7,(perPrice*-(rv.getValuDouble(txtQuantity))));
                else
                    ps1.setDouble(7,(perPrice*(rv.getValuDouble(txtQuantity))));
                ps1.executeUpdate();
                // Closes the connection that the statement was prepared on.
                ps1.getConnection().close();
                try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
                    // The product total is the sum over all of its stock rows, matched by name and
                    // barcode. Negative stock out rows reduce it, so rows of 20 and -5 give 15.
                    ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id  WHERE p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode) + "");
                    while (rs.next())
                        productQty = productQty + rs.getDouble("quantity");
                    // Reads the stored product expiry so that a stock out can write it back
                    // unchanged below.
                    PreparedStatement psExpiry = dbCon.prepareStatement("SELECT expiry_date FROM tbl_product WHERE id = ?");
                    psExpiry.setInt(1, productId);
                    ResultSet rsExpiry = psExpiry.executeQuery();
                    if (rsExpiry.next())
                        productExpiry = rsExpiry.getObject("expiry_date");
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    // A failed read stops here, after the stock row is already updated but before
                    // the product row is touched.
                    return;
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET expiry_date=?,qty=? WHERE id = "+productId);
                // A stock out keeps the product's stored expiry date and leaves its alert as it is.
                if(cboxStockType.getValue() == hTrans.trans("stock_out") && productExpiry != null)
                    ps.setObject(1, productExpiry);
                else if(dpkExpiryDate.getValue() == null)
                    ps.setNull(1 , Types.DATE);
                else
                    ps.setString(1, dpkExpiryDate.getValue().toString());
                // qty always takes the freshly summed total, whatever the stock type.
                ps.setDouble(2,productQty);
                ps.executeUpdate();
                ps.getConnection().close();
                // Stays 0 when the product has no expiry alert row.
                int expiryAlertId = 0;
                try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
                    // Only the first alert row returned for the product is used.
                    ResultSet rs4 = this.dbCon.csExecuteQuery(dbCon, "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId+"'");
                    if(rs4.next())  {
                        expiryAlertId = rs4.getInt("id");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                String query2 = "UPDATE tbl_expiry_alert SET expiry_date =?,batch_no =? WHERE id='"+expiryAlertId+"'";
                PreparedStatement ps2 = dbCon.prepareStatement(query2);
                if(dpkExpiryDate.getValue()==null)
                    ps2.setNull(1, java.sql.Types.DATE);
                else
                    ps2.setString(1, dpkExpiryDate.getValue().toString());
                ps2.setString(2,txtBatchNo.getText());
                // The alert's expiry and batch are written only when the type is not stock out;
                // the statement's connection is closed either way.
                if(cboxStockType.getValue() != hTrans.trans("stock_out"))
                    ps2.executeUpdate();
                ps2.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                btnClose.fire();
                // Clears the same fields as reset does, except the entry date, which keeps its
                // value.
                cboxStockType.setValue(null);
                txtBatchNo.clear();
                txtPurchasePrice.clear();
                txtQuantity.clear();
                txtTotalPurchase.clear();
                txtDiscription.clear();
                dpkExpiryDate.setValue(null);
                txtProductName.clear(); 
                txtBarcode.clear();
                txtBatchNo.setDisable(false);
                txtPurchasePrice.setDisable(false);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(false);
                dpkExpiryDate.setDisable(false);
                txtProductName.requestFocus();
                // Fires the model's two refresh buttons after every write above has run.
                model.getBtnRefresh1().fire();
                model.getBtnRefresh().fire();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
     /**
      * Returns true at once when every field is filled. Otherwise it lists each missing field by
      * its prompt, numbered from 1, and shows them all in one alert. This second pass is looser
      * than the first test: the batch number counts only while its field is enabled, and price and
      * total count only when the type is opening stock, stock in or none. So a stock out with a
      * disabled batch and a blank price and total still passes.
      */
     private boolean isNotFieldsEmpty() {
        if (dpxDate.getValue() != null && !txtProductName.getText().isEmpty() && !txtBarcode.getText().isEmpty()
            && cboxStockType.getSelectionModel().getSelectedItem() != null && !txtBatchNo.getText().isEmpty()
            && !txtPurchasePrice.getText().isEmpty() && !txtQuantity.getText().isEmpty() && !txtTotalPurchase.getText().isEmpty()) {
            return true;
        }
        String message = "";
        int num = 0;
        if (dpxDate.getValue() == null) {
            // Pre-increment numbers the entries 1, 2, 3 and so on, in the order in which the
            // fields are checked here.
            message = message + ++num + ". " + dpxDate.getPromptText() + "\n";
        }
        if (txtProductName.getText().isEmpty()) {
            message = message + ++num + ". " + txtProductName.getPromptText() + "\n";
        }
        if (txtBarcode.getText().isEmpty()) {
            message = message + ++num + ". " + txtBarcode.getPromptText() + "\n";
        }
        if (cboxStockType.getSelectionModel().getSelectedItem() == null) {
            message = message + ++num + ". " + cboxStockType.getPromptText() + "\n";
        }
        if (!txtBatchNo.isDisable()) {
            if (txtBatchNo.getText().isEmpty()) {
                message = message + ++num + ". " + txtBatchNo.getPromptText() + "\n";
            }
        }
        // A missing type keeps price and total required as well.
        if ((cboxStockType.getSelectionModel().getSelectedItem() == hTrans.trans("opening_stock")
            || cboxStockType.getSelectionModel().getSelectedItem() == hTrans.trans("stock_in")
            || cboxStockType.getSelectionModel().getSelectedItem() == null)) {
            if (txtPurchasePrice.getText().isEmpty()) {
                message = message + ++num + ". " + txtPurchasePrice.getPromptText() + "\n";
            }
        }
        if (txtQuantity.getText().isEmpty()) {
            message = message + ++num + ". " + txtQuantity.getPromptText() + "\n";
        }

        if ((cboxStockType.getSelectionModel().getSelectedItem() == hTrans.trans("opening_stock")
            || cboxStockType.getSelectionModel().getSelectedItem() == hTrans.trans("stock_in")
            || cboxStockType.getSelectionModel().getSelectedItem() == null)) {
            if (txtTotalPurchase.getText().isEmpty()) {
                message = message + ++num + ". " + txtTotalPurchase.getPromptText() + "\n";
            }
        }
        // An empty message means only the fields the second pass does not require were blank, so
        // the entry counts as complete.
        if (message.isEmpty()) {
            return true;
        } else {
            // Asterisks are stripped from the prompt texts before the list is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }
}
