/*
 * Records stock movements for one product through a popup form: opening stock, stock in, stock
 * out, and a transfer between two batches of the same product. The product is picked by name or
 * barcode from autocomplete popups built from tbl_product. A pick fills the other identifier, the
 * unit choices and the batch suggestions, and the chosen unit sets sizePacking, the multiplier
 * from that unit to stored base quantities. The stock type combo decides which fields are shown
 * and enabled. Save validates the fields that type needs, checks batch stock for outgoing
 * movements, then writes tbl_stock rows and, for non-transfers, the product total and expiry
 * alert. State is shared through the widget fields, sizePacking and stockOutPurPrice.
 */
package com.briverio.esalesanalyst.module.stock;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Form controller that keeps its widgets as fields so the listeners wired in load and
 * otherVariableAction can read and reset them.
 */
public class StockInsert {

    /**
     * Root node handed out by getView; initUI fills it once from the constructor.
     */
    private final StackPane view;
    private JFXDatePicker dpkDate;
    /**
     * Barcode and product name text together identify the product in findProductId, getProductUom
     * and getProductSizePacking, and those lookups match both values exactly.
     */
    public JFXTextField txtBarcode;
    public JFXTextField txtProductName;
    public JFXComboBox<String> cbxUom;
    private JFXComboBox<String> cboStockType;
    public JFXTextField txtBatchNo;
    /**
     * Price, quantity and total row used by opening stock, stock in and stock out. It is hidden in
     * transfer mode, and because managed is bound to visible it then takes no layout space.
     */
    private HBox hbxPriceQty;
    private JFXTextField txtPurchasePrice;
    private JFXTextField txtQuantity;
    private JFXTextField txtTotalPurchase;
    /**
     * Row used only in transfer mode: source batch price, transfer quantity and destination batch.
     * It starts hidden.
     */
    private HBox hbxStockTransferField;
    private JFXTextField txtBatchNoFrom;
    private JFXTextField txtBatchPurchasePrice;
    private JFXTextField txtBatchQuantity;
    private JFXTextField txtBatchNoTo;
    private JFXDatePicker dpkExpiryDate;
    private JFXTextField txtDescription;
    public JFXButton btnClose;
    public JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * pane and root are not assigned in this class. The close handler hides pane and removes view
     * from root, so whoever shows the form must set both first, or closing throws a
     * NullPointerException.
     */
    public Pane pane;
    public StackPane root;
    public boolean isEdit;
    /**
     * Each popup is recreated by its fill method on every refresh, and set to null once its text
     * field stops being part of a showing scene tree.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<String> barcodeAutoList;
    private JFXAutoCompletePopup<String> batchNoAutoList;
    private JFXAutoCompletePopup<String> batchNoTransferFromAutoList;
    private JFXAutoCompletePopup<String> batchNoTransferToAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Size text of the product for the selected unit, or "1" when the product has no size row for
     * that unit. Every quantity and price conversion multiplies or divides by it. It stays null
     * until the unit combo first gets a non-null value.
     */
    private String sizePacking;
    /**
     * Per-base-unit price of the transfer source batch. It is set when a source batch is picked
     * and written on the outgoing row of a transfer.
     */
    private double stockOutPurPrice;

    /**
     * The helpers are created before initUI because the layout already calls hTrans for its
     * labels, and load, run at the end of initUI, wires database lookups through dbCon.
     */
    public StockInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Binds params to the placeholders in order, from index 1, with setObject, and returns the
     * open result set. The statement is not closed here; it belongs to con, so it ends when the
     * caller's try-with-resources closes that connection. Example: two params "Soap" and "123"
     * fill the first and second question marks.
     */
    private ResultSet runQuery(Connection con, String query, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Returns the id of the product whose name and barcode both equal the field texts, or 0 when
     * none matches. Callers then query stock for product id 0. With several matches the first row
     * returned wins.
     */
    private int findProductId(Connection con) throws SQLException {
        ResultSet rs = runQuery(con, "SELECT id FROM tbl_product WHERE p_name = ? AND barcode = ?", txtProductName.getText(), txtBarcode.getText());
        return rs.next() ? rs.getInt(1) : 0;
    }

    /**
     * Builds the rows top to bottom: header with close button, date and barcode, name and unit,
     * stock type with batch fields, price row, transfer row, expiry and description, then the
     * footer buttons.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().addAll("Contentradius", "component-spacing", "content-650");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        Label lblHeader = new Label(hTrans.trans("mc_add_stock_cm"));
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        //... Close Button
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        HBox hbxDate = new HBox();
        hbxDate.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        // The date picker is fixed at 70 pixels, so the barcode field beside it takes the rest of
        // the row.
        dpkDate.setPrefWidth(70);
        dpkDate.setMinWidth(70);
        dpkDate.setMaxWidth(70);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        hbxDate.getChildren().addAll(dpkDate, txtBarcode);

        HBox hbxBarcodeProduct = new HBox();
        hbxBarcodeProduct.getStyleClass().add("field-spacing");
        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        HBox.setHgrow(txtProductName, Priority.ALWAYS);
        cbxUom = new JFXComboBox<>();
        cbxUom.setPromptText(hTrans.trans("a_uom"));
        HBox.setHgrow(cbxUom, Priority.ALWAYS);
        hbxBarcodeProduct.getChildren().addAll(txtProductName, cbxUom);

        HBox hbxStockTypeBatch = new HBox();
        hbxStockTypeBatch.getStyleClass().add("field-spacing");
        cboStockType = new JFXComboBox<>();
        cboStockType.setPromptText(hTrans.trans("a_stock_type"));
        // Items are translated labels. Later code compares the value with hTrans.trans of the same
        // key, while insertStock maps the choice to fixed English stock_type texts for the
        // database.
        cboStockType.getItems().addAll(hTrans.trans("opening_stock"), hTrans.trans("stock_in"), hTrans.trans("stock_out"), hTrans.trans("stock_transfer"));
        cboStockType.setPrefWidth(150);
        cboStockType.setMaxWidth(Double.POSITIVE_INFINITY);
        cboStockType.setMinWidth(150);
        HBox.setHgrow(cboStockType, Priority.ALWAYS);
        txtBatchNo = new JFXTextField();
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        HBox.setHgrow(txtBatchNo, Priority.ALWAYS);
        // Binding managed to visible lets checkStockType swap txtBatchNo and txtBatchNoFrom in the
        // same row without leaving a gap.
        txtBatchNo.managedProperty().bind(txtBatchNo.visibleProperty());
        txtBatchNoFrom = new JFXTextField();
        txtBatchNoFrom.setPromptText(hTrans.trans("a_transfer_from"));
        HBox.setHgrow(txtBatchNoFrom, Priority.ALWAYS);
        txtBatchNoFrom.managedProperty().bind(txtBatchNoFrom.visibleProperty());
        hbxStockTypeBatch.getChildren().addAll(cboStockType, txtBatchNo, txtBatchNoFrom);

        hbxPriceQty = new HBox();
        hbxPriceQty.getStyleClass().add("field-spacing");
        hbxPriceQty.managedProperty().bind(hbxPriceQty.visibleProperty());
        txtPurchasePrice = new JFXTextField();
        txtPurchasePrice.setPromptText(hTrans.trans("a_purchase_price_item"));
        HBox.setHgrow(txtPurchasePrice, Priority.ALWAYS);
        txtQuantity = new JFXTextField();
        txtQuantity.setPromptText(hTrans.trans("a_quantity"));
        HBox.setHgrow(txtQuantity, Priority.ALWAYS);
        txtTotalPurchase = new JFXTextField();
        txtTotalPurchase.setPromptText(hTrans.trans("a_total_purchase"));
        HBox.setHgrow(txtTotalPurchase, Priority.ALWAYS);
        hbxPriceQty.getChildren().addAll(txtPurchasePrice, txtQuantity, txtTotalPurchase);

        hbxStockTransferField = new HBox();
        hbxStockTransferField.getStyleClass().add("field-spacing");
        // Hidden at start; only the transfer branch of checkStockType shows it.
        hbxStockTransferField.setVisible(false);
        hbxStockTransferField.managedProperty().bind(hbxStockTransferField.visibleProperty());
        txtBatchPurchasePrice = new JFXTextField();
        txtBatchPurchasePrice.setPromptText(hTrans.trans("a_purchase_price_item"));
        HBox.setHgrow(txtBatchPurchasePrice, Priority.ALWAYS);
        txtBatchQuantity = new JFXTextField();
        txtBatchQuantity.setPromptText(hTrans.trans("a_quantity"));
        HBox.setHgrow(txtBatchQuantity, Priority.ALWAYS);
        txtBatchNoTo = new JFXTextField();
        txtBatchNoTo.setPromptText(hTrans.trans("a_transfer_to"));
        HBox.setHgrow(txtBatchNoTo, Priority.ALWAYS);
        hbxStockTransferField.getChildren().addAll(txtBatchPurchasePrice, txtBatchQuantity, txtBatchNoTo);

        HBox hbxCommentExpiry = new HBox();
        hbxCommentExpiry.getStyleClass().add("field-spacing");
        dpkExpiryDate = new JFXDatePicker();
        dpkExpiryDate.setPrefWidth(150);
        dpkExpiryDate.setMaxWidth(Double.POSITIVE_INFINITY);
        dpkExpiryDate.setMinWidth(150);
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        hbxCommentExpiry.getChildren().addAll(dpkExpiryDate, txtDescription);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // The order here is the vertical order of the form; the price row and the transfer row sit
        // in adjacent slots and replace each other visually.
        vbxContent.getChildren().addAll(hbxHeader, hbxDate, hbxBarcodeProduct, hbxStockTypeBatch, hbxPriceQty, hbxStockTransferField, hbxCommentExpiry, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);
        // load runs last because its handlers, listeners and autocomplete setup reference every
        // widget created above.
        load();
    }

    /**
     * Configures both date pickers, numeric input limits, the price calculation and the two stock
     * type listeners. It is called once from load.
     */
    private void otherVariableAction() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        sql.configDatePicker(dpkExpiryDate);

        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        functions.showDateOnClicked(dpkExpiryDate);
        // The movement date defaults to today, while the expiry date is left empty.
        dpkDate.setValue(LocalDate.now());

        // Purchase price, quantity, total and batch price fields get floating-point input
        // validation through InputRestrict.
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtBatchPurchasePrice);
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtTotalPurchase);

        // Price Calculation...
        CalcPriceOrTotal priceOrTotal = new CalcPriceOrTotal(txtQuantity, txtPurchasePrice, txtTotalPurchase);
        // CalcPriceOrTotal is given quantity, price and total of the main price row; the transfer
        // row fields are not passed to it.
        priceOrTotal.applyPriceListener();

        // Every change of stock type, including a change to null, reruns checkStockType; a null
        // value leaves the layout as it is.
        cboStockType.valueProperty().addListener((InvalidationListener) (Observable o) -> checkStockType());
        // An invalidation listener on focusedProperty fires on both focus gain and loss, so these
        // checks repeat each time the combo is entered or left.
        cboStockType.focusedProperty().addListener((InvalidationListener) (Observable o) -> {

            if (cboStockType.getValue() != null) {
                // When the batch field is disabled (a Without Batch product), any Opening Stock
                // row for the product blocks another one. The value is reset to null and an info
                // alert is shown.
                if (Objects.equals(cboStockType.getValue(), hTrans.trans("opening_stock")) && txtBatchNo.isDisable()) {
                    try (Connection con = dbCon.getConnection()) {
                        String query = "SELECT * FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE stock_type = 'Opening Stock' AND p_name = ? AND barcode = ?";
                        ResultSet rs = runQuery(con, query, txtProductName.getText(), txtBarcode.getText());
                        if (rs.next()) {
                            cboStockType.setValue(null);
                            alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_opening_stock"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else if (Objects.equals(cboStockType.getValue(), hTrans.trans("opening_stock"))) {
                    try (Connection con = dbCon.getConnection()) {
                        String query = "SELECT * FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE stock_type = 'Opening Stock' AND p_name = ? AND barcode = ? AND batch_no = ?";
                        ResultSet rs = runQuery(con, query, txtProductName.getText(), txtBarcode.getText(), txtBatchNo.getText());
                        if (rs.next()) {
                            cboStockType.setValue(null);
                            alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_opening_stock"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_in")) && txtBatchNo.isDisable()) {
                    Formatter formatter = new Formatter();
                    try (Connection con2 = dbCon.getConnection()) {
                        ResultSet rs2 = runQuery(con2, "SELECT pur_price FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE p_name = ? AND barcode = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY date DESC, id DESC LIMIT 1;", txtProductName.getText(), txtBarcode.getText());
                        if (rs2.next()) {
                            if (txtPurchasePrice.getText().isEmpty()) {
                                ReturnValue rv = new ReturnValue();
                                // Example: a stored per-base-unit pur_price of 10 with sizePacking
                                // "12" shows 120 as the price of one selected unit.
                                txtPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("pur_price") * rv.getValueDouble(sizePacking)).toPlainString());
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the name popup from every row of tbl_product, each item a name with a "[Qty n]"
     * label, after dropping any previous popup. It runs at load and after each save, so the shown
     * quantities follow the latest product totals.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty, p_name FROM tbl_product");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("p_name"));
                // qty is the product total kept by updateProductQty, in base units.
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            // The callback accepts the text only if isProductIsExit finds that name. It then moves
            // focus to the unit combo and fills barcode, units and batch lists through
            // getBarcodeAgainstProduct; otherwise it clears the field and shows an error.
            sql.setAutoList1(txtProductName, list, productAutoList, () -> {
                if (isProductIsExit()) {
                    cbxUom.requestFocus();
                    getBarcodeAgainstProduct();
                } else {
                    txtProductName.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            }, null);

            // When the field stops being part of a showing scene tree, the popup reference is
            // dropped so it is not reused.
            TreeShowing.treeShowing(txtProductName).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    productAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Works like productAutoFill but lists plain barcode strings through setAutoList, and a known
     * barcode fills the name through getProductAgainstBarcode.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            // The barcode is checked on its own with isBarcodeIsExit before the product details
            // are filled in.
            sql.setAutoList(txtBarcode, list, barcodeAutoList, () -> {
                if (isBarcodeIsExit()) {
                    cbxUom.requestFocus();
                    getProductAgainstBarcode();
                } else {
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            });

            TreeShowing.treeShowing(txtBarcode).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists the product's non-empty batch numbers with their summed quantity, so a batch whose in
     * and out rows cancel shows Qty 0. The product comes from findProductId when the list is
     * built; before a product is chosen that is id 0.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (batchNoAutoList != null) {
            batchNoAutoList.getSuggestions().clear();
            batchNoAutoList = null;
        }
        batchNoAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            int productId = findProductId(con);
            // productId is an int from findProductId placed into the query text. Rows with an
            // empty batch_no are left out of the list.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) AS qty FROM tbl_stock As s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                Text lblBatchNo = new Text(rs.getString("batch_no"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblBatchNo, lblQty));
            }
            // The callback re-checks the batch against the stock type. Opening stock may not reuse
            // a batch that already has an Opening Stock row, and opening stock or stock in
            // prefills an empty price field.
            sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {

                if (cboStockType.getValue() != null) {
                    if (Objects.equals(cboStockType.getValue(), hTrans.trans("opening_stock"))) {

                        // This branch is for a Without Batch product: it only alerts and refocuses
                        // on a duplicate, without clearing the field or touching the price.
                        if (txtBatchNo.isDisable()) {
                            try (Connection con1 = dbCon.getConnection()) {
                                String query = "SELECT null FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE stock_type = 'Opening Stock' AND p_name = ? AND barcode = ? AND batch_no = ?";
                                ResultSet rs1 = runQuery(con1, query, txtProductName.getText(), txtBarcode.getText(), txtBatchNo.getText());
                                if (rs1.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_opening_stock"));
                                    txtBatchNo.requestFocus();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (!txtBatchNo.getText().isEmpty()) {
                            try (Connection con1 = dbCon.getConnection()) {
                                String query = "SELECT null FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE stock_type = 'Opening Stock' AND p_name = ? AND barcode = ? AND batch_no = ?";
                                ResultSet rs1 = runQuery(con1, query, txtProductName.getText(), txtBarcode.getText(), txtBatchNo.getText());
                                if (rs1.next()) {
                                    txtBatchNo.clear();
                                    txtBatchNo.requestFocus();
                                    alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_opening_stock"));
                                } else {

                                    try (Connection con2 = dbCon.getConnection()) {
                                        ResultSet rs2 = runQuery(con2, "SELECT pur_price FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE p_name = ? AND barcode = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY date DESC, id DESC LIMIT 1;", txtProductName.getText(), txtBarcode.getText());
                                        if (rs2.next()) {
                                            if (!txtBatchNo.getText().isEmpty()) {
                                                if (txtPurchasePrice.getText().isEmpty()) {
                                                    ReturnValue rv = new ReturnValue();
                                                    txtPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("pur_price") * rv.getValueDouble(sizePacking)).toPlainString());
                                                }
                                            }
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }

                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    // This is a separate if rather than an else. Stock in runs the same price
                    // prefill as above, without the duplicate check.
                    if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_in")) && (!txtBatchNo.getText().isEmpty())) {
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = runQuery(con1, "SELECT pur_price FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE p_name = ? AND barcode = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY date DESC, id DESC LIMIT 1;", txtProductName.getText(), txtBarcode.getText());
                            if (rs1.next()) {
                                if (!txtBatchNo.getText().isEmpty()) {
                                    if (txtPurchasePrice.getText().isEmpty()) {
                                        ReturnValue rv = new ReturnValue();
                                        txtPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price") * rv.getValueDouble(sizePacking)).toPlainString());
                                    }
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });

            TreeShowing.treeShowing(txtBatchNo).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    batchNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the source batch popup for a transfer. Picking a batch prices it and stores that price
     * in both stockOutPurPrice and the batch price field.
     */
    private void batchNoTransferFromAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (batchNoTransferFromAutoList != null) {
            batchNoTransferFromAutoList.getSuggestions().clear();
            batchNoTransferFromAutoList = null;
        }
        batchNoTransferFromAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            int productId = findProductId(con);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                Text lblBatchNo = new Text(rs.getString("batch_no"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblBatchNo, lblQty));
            }
            // productId inside the callback is the value captured when the list was built, not
            // re-read from the fields at pick time.
            sql.setAutoList1(txtBatchNoFrom, list, batchNoTransferFromAutoList, () -> {
                double perPrice = 0;
                try (Connection con1 = dbCon.getConnection()) {
                    // This gives the price per base unit of the source batch:
                    // SUM(balance)/SUM(quantity) when both are positive, else SUM(balance) when
                    // that alone is positive, else the newest positive pur_price of the batch.
                    // Example: balance 500 over quantity 50 gives 10, balance 500 over quantity 0
                    // gives 500, and balance -20 falls through to the last stored price.
                    ResultSet rs1 = runQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = ? AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = ?", txtBatchNoFrom.getText(), txtBatchNoFrom.getText());
                    if (rs1.next()) {
                        perPrice = rs1.getDouble("pur_price");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // A SQL NULL price reads as 0 through getDouble, and a failed query also leaves 0;
                // that value is then used for the outgoing transfer row.
                stockOutPurPrice = perPrice;
                // The field shows the value through getQtyVal, while stockOutPurPrice keeps the
                // unformatted double.
                txtBatchPurchasePrice.setText(formatter.getQtyVal(perPrice).toPlainString());
            });

            TreeShowing.treeShowing(txtBatchNoFrom).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    batchNoTransferFromAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the same batch list as the source popup, for the destination field. The selection
     * callback is empty, and a batch number not in the list can still be saved, since validation
     * checks only that the text is non-empty.
     */
    private void batchNoTransferToAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (batchNoTransferToAutoList != null) {
            batchNoTransferToAutoList.getSuggestions().clear();
            batchNoTransferToAutoList = null;
        }
        batchNoTransferToAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            int productId = findProductId(con);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                Text lblBatchNo = new Text(rs.getString("batch_no"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblBatchNo, lblQty));
            }
            // No pricing happens on this pick; the incoming row takes its price from
            // txtBatchPurchasePrice.
            sql.setAutoList1(txtBatchNoTo, list, batchNoTransferToAutoList, () -> {

            });

            TreeShowing.treeShowing(txtBatchNoTo).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    batchNoTransferToAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs from the unit combo listener. It finds the selected unit's id by category_name, then
     * reads size from the product row whose uom column is that id. Only the unit stored in
     * tbl_product.uom can match, so with size 12 for Box the base unit gives "12". A secondary
     * unit normally finds no row and gives "1".
     */
    private void getProductSizePacking() {
        // Takes the text between the first "(" and the last ")" of the label, so "Base Unit(Box)"
        // gives "Box". A label without both parentheses makes substring throw; labels built by
        // getProductUom contain them.
        String uom = cbxUom.getValue().substring(cbxUom.getValue().indexOf("(") + 1, cbxUom.getValue().lastIndexOf(")"));
        try (Connection con = dbCon.getConnection()) {
            // uomId stays 0 when the unit name is not found, and the size query then runs with uom
            // = 0.
            int uomId = 0;
            ResultSet rsUom = runQuery(con, "SELECT id FROM tbl_uom WHERE category_name = ?", uom);
            if (rsUom.next()) {
                uomId = rsUom.getInt(1);
            }
            ResultSet rs1 = runQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and p_name = ? and barcode = ?", txtProductName.getText(), txtBarcode.getText());
            if (rs1.next()) {
                sizePacking = rs1.getString("size");
            } else {
                // The "1" fallback makes conversions use the entered figures unchanged.
                sizePacking = "1";
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the unit combo with a base unit label and a secondary unit label built from tbl_uom
     * names, and selects the base one. That selection fires the unit listener from load, which
     * reads name and barcode to set sizePacking, so both fields must already hold the chosen
     * product.
     */
    private void getProductUom() {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs = runQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.p_name = ? and p.barcode = ?", txtProductName.getText(), txtBarcode.getText());

            // Both joins are LEFT joins, so a product without a secondary unit still gets a row;
            // string concatenation then renders the missing name as "null" inside the parentheses.
            if (rs.next()) {
                cbxUom.getItems().addAll(hTrans.trans("base_unit") + "(" + rs.getString("baseUnit") + ")",
                        hTrans.trans("secondary_unit") + "(" + rs.getString("secUnit") + ")");
                cbxUom.setValue(hTrans.trans("base_unit") + "(" + rs.getString("baseUnit") + ")");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs after a name pick. It fills the barcode from the first product with that name, sets the
     * batch field by product_type, loads units, and rebuilds the batch popups for the current
     * stock type. The barcode is set before getProductUom because the unit listener that call
     * triggers reads both fields.
     */
    private void getBarcodeAgainstProduct() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = runQuery(con, "SELECT barcode FROM tbl_product WHERE p_name = ?", txtProductName.getText());
            if (rs.next()) {
                txtBarcode.setText(rs.getString("barcode"));
                cbxUom.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            // A product_type of 'Without Batch' disables and clears the batch field; any other
            // type enables it.
            ResultSet rs4 = runQuery(con, "SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND p_name = ?", txtProductName.getText());
            if (rs4.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
                getProductUom();
            } else {
                getProductUom();
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Transfer mode needs both source and destination batch lists; every other type, including
        // no type yet, uses the single batch list.
        if ((cboStockType.getValue() != null) && cboStockType.getValue().equals(hTrans.trans("stock_transfer"))) {
            batchNoTransferFromAutoFill();
            batchNoTransferToAutoFill();
        } else {
            batchNoAutoFill();
        }

    }

    /**
     * Mirrors getBarcodeAgainstProduct, keyed by barcode: it fills the name, then runs the same
     * batch field, unit and popup steps.
     */
    private void getProductAgainstBarcode() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = runQuery(con, "SELECT p_name FROM tbl_product WHERE barcode = ?", txtBarcode.getText());
            if (rs.next()) {
                txtProductName.setText(rs.getString("p_name"));
                cbxUom.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs4 = runQuery(con, "SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND barcode = ?", txtBarcode.getText());
            if (rs4.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
                getProductUom();
            } else {
                getProductUom();
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if ((cboStockType.getValue() != null) && cboStockType.getValue().equals(hTrans.trans("stock_transfer"))) {
            batchNoTransferFromAutoFill();
            batchNoTransferToAutoFill();
        } else {
            batchNoAutoFill();
        }
    }

    /**
     * Switches between three layouts. Opening stock and stock in show the batch field and price
     * row with inputs enabled. Transfer shows the source field and transfer row. Any other value
     * is treated as stock out, which locks price, total and expiry because insertStock prices it
     * from the batch. Each branch clears the other modes' inputs and refills the batch popups.
     */
    private void checkStockType() {
        if (cboStockType.getValue() != null) {

            if (cboStockType.getValue().equals(hTrans.trans("opening_stock"))
                    || cboStockType.getValue().equals(hTrans.trans("stock_in"))) {
                txtBatchNo.setVisible(true);
                txtBatchNoFrom.setVisible(false);
                txtPurchasePrice.setDisable(false);
                txtTotalPurchase.setDisable(false);
                dpkExpiryDate.setDisable(false);
                txtDescription.setDisable(false);
                hbxPriceQty.setVisible(true);
                hbxStockTransferField.setVisible(false);

                // Moving to opening stock or stock in keeps any typed price and quantity, and
                // clears only the transfer inputs.
                txtBatchNoFrom.clear();
                txtBatchQuantity.clear();
                txtBatchNoTo.clear();
                batchNoAutoFill();

            } else if (cboStockType.getValue().equals(hTrans.trans("stock_transfer"))) {

                txtBatchNo.setVisible(false);
                txtBatchNoFrom.setVisible(true);
                dpkExpiryDate.setDisable(false);
                // Description is disabled for transfers because insertStockTransfer writes fixed
                // description texts on both rows.
                txtDescription.setDisable(true);
                hbxPriceQty.setVisible(false);
                hbxStockTransferField.setVisible(true);

                txtBatchNoFrom.clear();
                txtBatchQuantity.clear();
                txtBatchNoTo.clear();
                batchNoTransferToAutoFill();
                batchNoTransferFromAutoFill();
            } else { // For STOCK OUT

                // Stock out clears and locks price, total and expiry. The null expiry also makes
                // updateProductQty write NULL when the product has no stored expiry date.
                txtBatchNo.setVisible(true);
                txtBatchNoFrom.setVisible(false);
                txtPurchasePrice.setDisable(true);
                txtTotalPurchase.setDisable(true);
                dpkExpiryDate.setDisable(true);
                txtDescription.setDisable(false);
                hbxPriceQty.setVisible(true);
                hbxStockTransferField.setVisible(false);

                txtBatchNoFrom.clear();
                txtPurchasePrice.clear();
                txtQuantity.clear();
                txtTotalPurchase.clear();

                txtBatchPurchasePrice.clear();
                txtBatchQuantity.clear();
                txtBatchNoTo.clear();

                // The picker is cleared as well as disabled, so a date picked in an earlier mode
                // is not written on the stock out row.
                dpkExpiryDate.setValue(null);
                batchNoAutoFill();
            }
        }
    }

    /**
     * Returns true when any product has exactly this name; the barcode is not checked. A SQL error
     * is logged and counts as not found.
     */
    private boolean isProductIsExit() {
        boolean isProductExit = false;
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = runQuery(con, "SELECT null FROM tbl_product WHERE p_name = ?", txtProductName.getText());
            if (rs.next()) {
                isProductExit = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isProductExit;
    }

    /**
     * Returns true when any product has exactly this barcode. A SQL error is logged and counts as
     * not found.
     */
    private boolean isBarcodeIsExit() {
        SQL sql = new SQL(model);
        boolean isBarcodeExit = false;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = runQuery(con, "SELECT null FROM tbl_product WHERE barcode = ?", txtBarcode.getText());
            if (rs.next()) {
                isBarcodeExit = true;
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isBarcodeExit;
    }

    /**
     * Wires the buttons, shortcuts, stock type listeners and unit listener, then schedules focus
     * and builds the name and barcode popups. It is called once, from the end of initUI.
     */
    private void load() {
        // Assign Button Event handler
        btnSave.setOnAction(event -> {
            // Save proceeds only after field validation and a name check; saveRecord then looks
            // the product up by name and barcode together.
            if (isNotFieldsEmpty()) {
                if (isProductIsExit()) {
                    saveRecord();
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            }
        });
        btnClose.setOnAction(event -> {
            // Close hides the host pane and detaches this view from root; buttonShortcut is then
            // called with nulls in place of the buttons load registered.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        btnDiscard.setOnAction(event -> {
            // clear fields data
            dpkDate.setValue(LocalDate.now());
            txtBarcode.clear();
            txtProductName.clear();
            cboStockType.setValue(null);
            txtBatchNo.clear();
            txtBatchNoFrom.clear();
            txtPurchasePrice.clear();
            txtQuantity.clear();
            txtTotalPurchase.clear();
            txtBatchPurchasePrice.clear();
            txtBatchQuantity.clear();
            txtBatchNoTo.clear();
            dpkExpiryDate.setValue(null);
            txtDescription.clear();
            // Enable the disabled fields again
            txtBatchNo.setDisable(false);
            // These fields are re-enabled here because stock out and Without Batch products leave
            // them disabled, and checkStockType never changes txtBatchNo's disabled state.
            txtPurchasePrice.setDisable(false);
            txtTotalPurchase.setDisable(false);
            dpkExpiryDate.setDisable(false);
            txtProductName.requestFocus();
            // The value was set to null above, so this is always a change. checkStockType
            // therefore rebuilds the opening-stock layout and batch popup, and also enables
            // txtDescription, which the lines above do not.
            cboStockType.setValue(hTrans.trans("opening_stock"));
        });
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableAction();
        // Null values are ignored, so sizePacking keeps its last value until another unit is
        // selected.
        cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                getProductSizePacking();
            }
        });
        // runLater defers the focus request until after the constructor returns, so the form can
        // first be attached to a scene.
        Platform.runLater(() -> txtProductName.requestFocus());
        productAutoFill();
        barcodeAutoFill();
    }

    /**
     * Adds the entered quantity in base units to the product's qty, or subtracts it for stock out.
     * It also overwrites the product's expiry date with the picked date, or with NULL when none is
     * picked. A stock out keeps the stored date.
     */
    private void updateProductQty(int productId) {

        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            Object productExpiry = null;
            // Reads the current total and stored expiry. If no row matches, they stay 0 and null,
            // and the UPDATE then changes no product.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty, expiry_date FROM tbl_product where id = '" + productId + "'");
            if (rs.next()) {
                productQty = rs.getDouble("qty");
                productExpiry = rs.getObject("expiry_date");
            }
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET expiry_date=?,qty=? WHERE id='" + productId + "'");
            // With no stored date, a stock out falls through to the picker. Stock-out mode clears
            // and disables that picker, so NULL is written.
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out")) && productExpiry != null) {
                ps.setObject(1, productExpiry);
            } else if (dpkExpiryDate.getValue() == null) {
                ps.setNull(1, Types.DATE);
            } else {
                ps.setString(1, dpkExpiryDate.getValue().toString());
            }
            // The quantity is converted to base units. Example: 3 in a unit of size 12 adds 36 to
            // qty; a stock out of 2 in that unit subtracts 24.
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out"))) {
                ps.setDouble(2, productQty - (rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking)));
            } else {
                ps.setDouble(2, productQty + (rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking)));
            }
            ps.executeUpdate();
            // Closes the connection behind ps; con from the try header is closed by the try
            // itself.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one tbl_stock row for opening stock, stock in or stock out. quantity and balance are in
     * base units and negative for stock out, and pur_price is per base unit. A SQL error is
     * rethrown as IllegalStateException, so saveRecord skips the product and expiry updates and
     * the save alert.
     */
    private void insertStock(int productId) {
        try {
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            double perPrice = 0;
            // Stock out is priced at the batch average, SUM(balance)/SUM(quantity), or at
            // SUM(balance) when either sum is zero. Example: balance 360 over quantity 36 gives
            // 10.
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out"))) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = runQuery(con, "SELECT CASE WHEN SUM(balance) <> 0 AND SUM(quantity) <> 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = ?", txtBatchNo.getText());
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
            } else {
                // The price entered per selected unit, divided by that unit's size, gives a
                // base-unit price. Example: 120 for a box of 12 gives 10.
                perPrice = (rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking));
            }

            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, expiry_date,expiry_status,stock_type,description,product_id, balance) VALUES (?,?,?,?,?,?,?,?,?,?)");
            // dpkDate is non-null here because isNotFieldsEmpty checks it before saveRecord runs.
            ps1.setString(1, dpkDate.getValue().toString());
            ps1.setString(2, txtBatchNo.getText());
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out"))) {
                ps1.setDouble(3, -(rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking)));
            } else {
                ps1.setDouble(3, rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking));
            }
            ps1.setDouble(4, perPrice);
            if (dpkExpiryDate.getValue() == null) {
                ps1.setNull(5, Types.DATE);
            } else {
                ps1.setString(5, dpkExpiryDate.getValue().toString());
            }
            // Every new row is written with expiry_status "OFF".
            ps1.setString(6, "OFF");
            // The translated label is mapped to a fixed English stock_type; any value other than
            // stock out or stock in is stored as "Opening Stock".
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out"))) {
                ps1.setString(7, "Stock Out");
            } else if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_in"))) {
                ps1.setString(7, "Stock In");
            } else {
                ps1.setString(7, "Opening Stock");
            }
            ps1.setString(8, txtDescription.getText());
            ps1.setInt(9, productId);

            // balance is price times the signed base quantity. Example: 10 × 36 gives 360, and a
            // stock out of 24 at an average of 10 gives -240.
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out"))) {
                ps1.setDouble(10, perPrice * -(rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking)));
            } else {
                ps1.setDouble(10, perPrice * (rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking)));
            }
            ps1.executeUpdate();
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            // The rethrow lets saveRecord's catch of IllegalStateException stop the save sequence
            // after logging.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes a transfer as two rows in one INSERT. A Stock Out row from the source batch uses
     * stockOutPurPrice, and a Stock In row into the destination batch uses the batch price field;
     * both share the base quantity, date, expiry and product. The quantities sum to zero, and the
     * product total is not updated for transfers.
     */
    private void insertStockTransfer(int productId) {
        try {
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_stock (date, batch_no, quantity, pur_price, expiry_date, expiry_status, stock_type, description, product_id, balance) VALUES (?,?,?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?,?,?)");
            // Stock Out From
            ps1.setString(1, dpkDate.getValue().toString());
            ps1.setString(2, txtBatchNoFrom.getText());
            // Example: moving 2 units of size 12 gives 24 base units, -24 on this row and +24 on
            // the incoming row.
            ps1.setDouble(3, -(rv.getValueDouble(txtBatchQuantity) * rv.getValueDouble(sizePacking)));
            ps1.setDouble(4, stockOutPurPrice);
            if (dpkExpiryDate.getValue() == null) {
                ps1.setNull(5, Types.DATE);
            } else {
                ps1.setString(5, dpkExpiryDate.getValue().toString());
            }
            ps1.setString(6, "OFF");
            ps1.setString(7, "Stock Out");
            ps1.setString(8, "Stock Transfer From");
            ps1.setInt(9, productId);
            ps1.setDouble(10, stockOutPurPrice * -(rv.getValueDouble(txtBatchQuantity) * rv.getValueDouble(sizePacking)));
            // Stock In To
            ps1.setString(11, dpkDate.getValue().toString());
            ps1.setString(12, txtBatchNoTo.getText());
            ps1.setDouble(13, rv.getValueDouble(txtBatchQuantity) * rv.getValueDouble(sizePacking));
            // The incoming price comes from the field, which starts as the picked source price but
            // stays editable, so the two balances can differ.
            ps1.setDouble(14, (rv.getValueDouble(txtBatchPurchasePrice)));
            if (dpkExpiryDate.getValue() == null) {
                ps1.setNull(15, Types.DATE);
            } else {
                ps1.setString(15, dpkExpiryDate.getValue().toString());
            }
            ps1.setString(16, "OFF");
            ps1.setString(17, "Stock In");
            ps1.setString(18, "Stock Transfer To");
            ps1.setInt(19, productId);
            ps1.setDouble(20, (rv.getValueDouble(txtBatchPurchasePrice) * (rv.getValueDouble(txtBatchQuantity) * rv.getValueDouble(sizePacking))));

            ps1.executeUpdate();
            // SQL errors in this method are only logged, so saveRecord still shows its save alert
            // after a failure here.
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Copies the picked expiry date, or NULL, and the txtBatchNo text into the product's expiry
     * alert row. It runs only for opening stock and stock in.
     */
    private void updateExpiryAlert(int productId) {
        try (Connection con = dbCon.getConnection()) {

            int expiryAlertId = 0;
            // Only the first alert row returned for the product is used. With no row,
            // expiryAlertId stays 0 and the update targets id 0.
            ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId + "'");
            if (rs4.next()) {
                expiryAlertId = rs4.getInt("id");
            }
            String query2 = "UPDATE tbl_expiry_alert SET expiry_date =?,batch_no =? WHERE id='" + expiryAlertId + "'";
            PreparedStatement ps2 = dbCon.prepareStatement(query2);
            if (dpkExpiryDate.getValue() == null) {
                ps2.setNull(1, Types.DATE);
            } else {
                ps2.setString(1, dpkExpiryDate.getValue().toString());
            }
            ps2.setString(2, txtBatchNo.getText());
            ps2.executeUpdate();
            ps2.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Re-checks the Opening Stock duplicate, checks available batch quantity for stock out and
     * transfer, and writes the movement through insertStock or insertStockTransfer. A successful
     * save rebuilds the popups, clears the movement fields while keeping product, unit, stock type
     * and date for the next entry, and fires the model's refresh button.
     */
    private void saveRecord() {
        SQL sql = new SQL(model);
        boolean compareStock = true;
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE stock_type = 'Opening Stock' AND p_name = ? AND barcode = ? AND batch_no = ?";
            ResultSet rs = runQuery(con, query, txtProductName.getText(), txtBarcode.getText(), txtBatchNo.getText());
            // The duplicate query runs for every type, but it blocks only when opening stock is
            // selected; other types go on to save.
            if (rs.next() && Objects.equals(cboStockType.getSelectionModel().getSelectedItem(), hTrans.trans("opening_stock"))) {
                cboStockType.setValue(null);
                alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_opening_stock"));
            } else {

                ReturnValue rv = new ReturnValue();
                Formatter formatter = new Formatter();
                // productId is 0 if the name and barcode pair matches no product, since
                // isProductIsExit checked the name alone.
                int productId = findProductId(con);

                if (Objects.equals(cboStockType.getSelectionModel().getSelectedItem(), hTrans.trans("stock_out"))) {
                    double availQty = 0;
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = runQuery(con1, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '" + productId + "' AND batch_no = ?", txtBatchNo.getText());
                        if (rs1.next()) {
                            availQty = rs1.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Example: the batch holds 36 base units and the request is 4 at size 12,
                    // which is 48 > 36; the alert shows 36/12 = 3 available and the quantity field
                    // is cleared.
                    if ((rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking)) > availQty) {
                        // The language name chooses between the English alert and
                        // showErrorAlertUrdu. Both show the available quantity converted back to
                        // the selected unit.
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty / rv.getValueDouble(sizePacking)).toPlainString() + " quantity available");
                            txtQuantity.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty / rv.getValueDouble(sizePacking)).toPlainString() + " مقدار موجود ہے");
                            txtQuantity.clear();
                        }
                        compareStock = false;
                    } else {
                        compareStock = true;
                    }
                } else if (Objects.equals(cboStockType.getSelectionModel().getSelectedItem(), hTrans.trans("stock_transfer"))) {

                    // A transfer checks its source batch the same way, using the transfer quantity
                    // field instead of txtQuantity.
                    double availQty = 0;
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = runQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = ?", txtBatchNoFrom.getText());
                        if (rs1.next()) {
                            availQty = rs1.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    if ((rv.getValueDouble(txtBatchQuantity) * rv.getValueDouble(sizePacking)) > availQty) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty / rv.getValueDouble(sizePacking)).toPlainString() + " quantity available");
                            txtBatchQuantity.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty / rv.getValueDouble(sizePacking)).toPlainString() + " مقدار موجود ہے");
                            txtBatchQuantity.clear();
                        }
                        compareStock = false;
                    } else {
                        compareStock = true;
                    }
                }

                // Non-transfer saves change three places. One stock row is inserted, the product
                // total is updated, and the expiry alert is updated unless this is a stock out.
                // insertStock reads the batch average before its own row exists, so the new
                // quantity does not affect its price.
                if (compareStock && !Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {
                    // insert stock data
                    insertStock(productId);
                    // Product QTY update
                    updateProductQty(productId);
                    // update expiry alert
                    if (!Objects.equals(cboStockType.getValue(), hTrans.trans("stock_out"))) {
                        updateExpiryAlert(productId);
                    }
                    // show save notification
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // The popups are rebuilt after a save so their quantity labels include the new
                    // row.
                    productAutoFill();
                    barcodeAutoFill();
                    batchNoAutoFill();
                    txtBatchNo.clear();
                    txtPurchasePrice.clear();
                    txtQuantity.clear();
                    txtTotalPurchase.clear();
                    txtDescription.clear();
                    dpkExpiryDate.setValue(null);
                    txtProductName.requestFocus();
                    // Fires the shared refresh button held by model once the save has completed.
                    model.getBtnRefresh().fire();
                } else if (compareStock && Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {

                    // No quantity or expiry alert updates follow a transfer; only the two stock
                    // rows are written.
                    insertStockTransfer(productId);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    productAutoFill();
                    barcodeAutoFill();
                    batchNoTransferToAutoFill();
                    batchNoTransferFromAutoFill();
                    txtBatchNoFrom.clear();
                    txtBatchPurchasePrice.clear();
                    txtBatchQuantity.clear();
                    txtBatchNoTo.clear();
                    dpkExpiryDate.setValue(null);
                    txtDescription.clear();
                    txtProductName.requestFocus();

                    model.getBtnRefresh().fire();
                }
            }

        } catch (SQLException | IllegalStateException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Validates the fields the selected stock type needs. The first test passes only when every
     * field of every mode is filled, which a normal entry does not meet, so the per-field checks
     * below usually decide. They build a numbered list of missing prompts, and an empty list means
     * valid.
     */
    private boolean isNotFieldsEmpty() {

        if (dpkDate.getValue() != null
                && !txtBarcode.getText().isEmpty()
                && !txtProductName.getText().isEmpty()
                && cbxUom.getValue() != null
                && cboStockType.getValue() != null
                && !txtBatchNo.getText().trim().isEmpty()
                && !txtBatchNoFrom.getText().trim().isEmpty()
                && !txtPurchasePrice.getText().isEmpty()
                && !txtQuantity.getText().isEmpty()
                && !txtTotalPurchase.getText().isEmpty()
                && !txtBatchPurchasePrice.getText().isEmpty()
                && !txtBatchQuantity.getText().isEmpty()
                && !txtBatchNoTo.getText().trim().isEmpty()) {
            return true;
        } else {

            // Show alert listing the fields the user left empty
            String message = "";
            int num = 0;

            if (dpkDate.getValue() == null) {
                num += 1;
                message = message + num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtBarcode.getText().isEmpty()) {
                num += 1;
                message = message + num + ". " + txtBarcode.getPromptText() + "\n";
            }
            if (txtProductName.getText().isEmpty()) {
                num += 1;
                message = message + num + ". " + txtProductName.getPromptText() + "\n";
            }
            if (cbxUom.getValue() == null) {
                num += 1;
                message = message + num + ". " + cbxUom.getPromptText() + "\n";
            }
            if (cboStockType.getValue() == null) {
                num += 1;
                message = message + num + ". " + cboStockType.getPromptText() + "\n";

            }
            // Batch number is required for non-transfer types, unless the field is disabled for a
            // Without Batch product.
            if (!Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {
                if (!txtBatchNo.isDisable()) {
                    if (txtBatchNo.getText().trim().isEmpty()) {
                        num += 1;
                        message = message + num + ". " + txtBatchNo.getPromptText() + "\n";
                    }
                }
            }

            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {

                if (txtBatchNoFrom.getText().trim().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtBatchNoFrom.getPromptText() + "\n";
                }
            }
            // Price and total are required for opening stock and stock in, and are also listed
            // when no stock type is chosen. Stock out takes its price from the batch instead.
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("opening_stock"))
                    || Objects.equals(cboStockType.getValue(), hTrans.trans("stock_in"))
                    || cboStockType.getValue() == null) {
                if (txtPurchasePrice.getText().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtPurchasePrice.getPromptText() + "\n";
                }
            }

            // Quantity is required for every type except transfer, including when no type is
            // chosen.
            if (!Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {
                if (txtQuantity.getText().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtQuantity.getPromptText() + "\n";
                }
            }
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("opening_stock"))
                    || Objects.equals(cboStockType.getValue(), hTrans.trans("stock_in"))
                    || cboStockType.getValue() == null) {
                if (txtTotalPurchase.getText().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtTotalPurchase.getPromptText() + "\n";
                }
            }
            // These three checks cover the transfer row: source price, transfer quantity and
            // destination batch.
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {
                if (txtBatchPurchasePrice.getText().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtBatchPurchasePrice.getPromptText() + "\n";
                }
            }
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {
                if (txtBatchQuantity.getText().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtBatchQuantity.getPromptText() + "\n";
                }
            }
            if (Objects.equals(cboStockType.getValue(), hTrans.trans("stock_transfer"))) {
                if (txtBatchNoTo.getText().trim().isEmpty()) {
                    num += 1;
                    message = message + num + ". " + txtBatchNoTo.getPromptText() + "\n";
                }
            }

            // Example: a stock out with date, barcode, name, unit, batch and quantity filled lists
            // nothing, so the method returns true even though price and total are empty.
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are stripped from the prompt texts before the list is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }

            return false;
        }
    }
}
