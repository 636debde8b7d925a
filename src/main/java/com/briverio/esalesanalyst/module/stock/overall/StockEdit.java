/*
 * Shows a popup form for editing one existing stock row and saves the change back to the stock,
 * product and expiry-alert tables. The constructor builds the controls in initUI, which ends in
 * load: load queues the product lookup and unit list onto the FX thread, wires listeners and
 * buttons, and queues the batch-number autocomplete. Saving runs isNotFieldsEmpty and then
 * updateStock, which checks batch stock, rewrites the row and recomputes the product's total
 * quantity. The queued tasks read txtBarcode when they run, and newProductId, quantity, pane and
 * root are read on save or close but are assigned from outside. sizePacking is shared state: the
 * unit listener sets it and the conversions and updateStock read it.
 */
package com.briverio.esalesanalyst.module.stock.overall;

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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class StockEdit {

    /**
     * Root node handed out by getView; the close button removes it from root again.
     */
    private final StackPane view;
    public JFXDatePicker dpkDate;
    public JFXTextField txtBarcode;
    public JFXTextField txtProductName;
    public JFXComboBox<String> cbxUom;
    public JFXComboBox<String> cbxStockType;
    public JFXTextField txtBatchNo;
    public JFXTextField txtPurchasePrice;
    public JFXTextField txtQuantity;
    public JFXTextField txtTotalPurchase;
    public JFXDatePicker dpkExpiryDate;
    public JFXTextField txtDescription;
    public JFXButton btnClose;
    public JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Id of the tbl_stock row being edited. It selects the row in the UPDATE and bounds the
     * earlier rows used for the stock-out average price.
     */
    public int newProductId;
    /**
     * The close handler hides pane and removes view from root, so both must be set before the
     * close button or a save is used.
     */
    public Pane pane;
    public StackPane root;
    public boolean isEdit;
    /**
     * Used as the baseline for the stock check in updateStock and to put the old value back into
     * txtQuantity when a change is rejected.
     */
    public AtomicReference<Double> quantity;

    /**
     * A new popup is built on each batchNoAutoFill call. It is set back to null once txtBatchNo
     * stops showing.
     */
    private JFXAutoCompletePopup<String> batchNoAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Pieces per selected unit, kept as text. getProductSizePacking sets it to the product's size
     * when the selected unit is the product's base unit, and to "1" otherwise. It stays null until
     * a unit has been selected.
     */
    private String sizePacking;

    /**
     * All helpers share the given model. initUI calls load, so every listener is wired before the
     * constructor returns.
     */
    public StockEdit(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return this.view;
    }

    /**
     * Builds the rows from top to bottom and calls load last, so every control load touches
     * already exists.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().addAll("Contentradius", "component-spacing", "content-650");

        // ================= Header =================
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label(hTrans.trans("mc_edit_stock_cm"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        // The growing right box pushes the close button to the far edge of the header.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        // This row holds both the entry date and the barcode field.
        HBox hbxDate = new HBox();
        hbxDate.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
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
        cbxUom.setPrefWidth(100);
        cbxUom.setMinWidth(100);
        cbxUom.setMaxWidth(100);
        HBox.setHgrow(cbxUom, Priority.ALWAYS);

        hbxBarcodeProduct.getChildren().addAll(txtProductName, cbxUom);

        HBox hbxStockTypeBatch = new HBox();
        hbxStockTypeBatch.getStyleClass().add("field-spacing");

        cbxStockType = new JFXComboBox<>();
        cbxStockType.setPromptText(hTrans.trans("a_stock_type"));
        // The items are translated texts. checkStockType, isNotFieldsEmpty and updateStock compare
        // the selection against the same translations, so these keys must stay in step with those
        // comparisons.
        cbxStockType.getItems().addAll(
                hTrans.trans("opening_stock"),
                hTrans.trans("stock_in"),
                hTrans.trans("stock_out"),
                hTrans.trans("stock_transfer")
        );

        cbxStockType.setPrefWidth(150);
        cbxStockType.setMaxWidth(Double.POSITIVE_INFINITY);
        cbxStockType.setMinWidth(150);
        HBox.setHgrow(cbxStockType, Priority.ALWAYS);

        txtBatchNo = new JFXTextField();
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        HBox.setHgrow(txtBatchNo, Priority.ALWAYS);
        // Binding managed to visible means a hidden batch field also gives up its layout space.
        txtBatchNo.managedProperty().bind(txtBatchNo.visibleProperty());

        hbxStockTypeBatch.getChildren().addAll(cbxStockType, txtBatchNo);

        HBox hbxPriceQty = new HBox();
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

        // otherVariableAction links these three fields through CalcPriceOrTotal.
        hbxPriceQty.getChildren().addAll(txtPurchasePrice, txtQuantity, txtTotalPurchase);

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

        vbxContent.getChildren().addAll(
                hbxHeader, hbxDate, hbxBarcodeProduct, hbxStockTypeBatch, hbxPriceQty, hbxCommentExpiry, hbxFooter
        );

        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);
        // Runs at the end of construction, before the caller can fill any field.
        load();
    }

    /**
     * Sets up the date pickers, numeric input checks, the price/quantity/total link and the stock
     * type listener. load calls it synchronously, so it runs before the tasks queued on the FX
     * thread.
     */
    private void otherVariableAction() {
        
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        sql.configDatePicker(dpkExpiryDate);
        
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        functions.showDateOnClicked(dpkExpiryDate);

        // Runs during construction, so a date the caller sets afterwards replaces this default.
        dpkDate.setValue(LocalDate.now());

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtTotalPurchase);

        CalcPriceOrTotal calcPriceOrTotal = new CalcPriceOrTotal(txtQuantity, txtPurchasePrice, txtTotalPurchase);
        calcPriceOrTotal.applyPriceListener();

        // An invalidation listener is enough here because checkStockType reads the value again,
        // which revalidates the property so later changes fire too.
        cbxStockType.valueProperty().addListener((InvalidationListener) (Observable observable) -> {
            checkStockType();
        });
    }
    
    /**
     * Fills the batch field's autocomplete with each non-empty batch number of the product, found
     * by name and barcode, together with its summed quantity. For example, rows for batch A with
     * quantities 10 and -4 give one entry "A" with "[Qty 6]" as formatted by getQtyVal. Runs
     * queued after load's first task, so the product name is already filled in.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // The old popup's suggestions are emptied before a new popup takes its place.
        if (batchNoAutoList != null) {
            batchNoAutoList.getSuggestions().clear();
            batchNoAutoList = null;
        }

        batchNoAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            int productId = sql.getEntityId("tbl_product", " p_name =" + sql.getPString(txtProductName) + "AND barcode =" + sql.getPString(txtBarcode));
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                Text lblBatchNo = new Text(rs.getString("batch_no"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");

                list.add(sql.getListItem(lblBatchNo, lblQty));
            }

            sql.setAutoList1(txtBatchNo, list, batchNoAutoList, null);
            // Dropping the reference when the field leaves the scene means the next call starts
            // from a fresh popup.
            TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    batchNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opening stock and stock in enable price, quantity, total and expiry. Any other type disables
     * everything except quantity. A null selection changes nothing, which is why the reset handler
     * re-enables the fields itself.
     */
    private void checkStockType() {
        if (cbxStockType.getSelectionModel().getSelectedItem() != null) {
            if (cbxStockType.getSelectionModel().getSelectedItem().equals(hTrans.trans("opening_stock")) || cbxStockType.getSelectionModel().getSelectedItem().equals(hTrans.trans("stock_in"))) {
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

    private void load() {
        // Queued on the FX thread, so it reads txtBarcode as it stands once the constructor has
        // returned.
        Platform.runLater(() -> {
            checkStockType();
            SQL sql = new SQL(model);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con,
                        "SELECT p_name, product_type FROM tbl_product WHERE barcode = " + sql.getPString(txtBarcode));
                if (rs.next()) {
                    txtProductName.setText(rs.getString("p_name"));
                    // A product without batches gets a disabled batch field. isNotFieldsEmpty then
                    // leaves an empty batch out of its error list.
                    if (rs.getString("product_type").equals("Without Batch")) {
                        txtBatchNo.setDisable(true);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Must run after the name is filled in, because the unit query matches on name and
            // barcode.
            getProductUom();
        });

        // The first unit selection only loads the packing size; later changes convert price and quantity
        AtomicInteger change = new AtomicInteger();
        cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Refreshes sizePacking for the newly chosen unit before any conversion uses it.
            getProductSizePacking();
            if (change.get() >= 1) {
                Formatter formatter = new Formatter();
                ReturnValue rv = new ReturnValue();
                // "1" means the new unit is not the product's base unit, so values are converted
                // to the smaller unit. Example with size 12, price 120 and quantity 2: the price
                // becomes 10 and the quantity becomes 24. The else branch reverses this, turning
                // 10 and 24 back into 120 and 2.
                if (sizePacking.equals("1")) {
                    String size = "";
                    SQL sql = new SQL(model);
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode));
                        if (rs1.next()) {
                            size = rs1.getString("size");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(size)).toPlainString());
                    txtQuantity.setText(formatter.getAmtVal(rv.getValueDouble(txtQuantity) * rv.getValueDouble(size)).toPlainString());
                } else {
                    txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) * rv.getValueDouble(sizePacking)).toPlainString());
                    txtQuantity.setText(formatter.getAmtVal(rv.getValueDouble(txtQuantity) / rv.getValueDouble(sizePacking)).toPlainString());
                }
            }
            // Set after the first run, so only the selections that follow convert values.
            change.set(1);
        });

        // updateStock runs only when isNotFieldsEmpty reports nothing missing.
        btnSave.setOnAction(event -> {
            if (isNotFieldsEmpty()) {
                updateStock();
            }
        });

        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);

            // Called with nulls in every slot, in place of the buttons registered at the end of
            // load.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Clears every input, including product name and barcode, and sets the date back to today.
        // It re-enables the fields that checkStockType or load may have disabled, because setting
        // the stock type to null does not do that. The unit list and its selection stay as they
        // are.
        btnDiscard.setOnAction(event -> {
            dpkDate.setValue(LocalDate.now());
            cbxStockType.setValue(null);
            txtBatchNo.clear();
            txtPurchasePrice.clear();
            txtQuantity.clear();
            txtTotalPurchase.clear();
            txtDescription.clear();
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

        // Links the save, reset and close buttons to the view's shortcut slots.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        otherVariableAction();
        // Queued after the product lookup task, and tasks run in the order they are posted, so the
        // name field is filled before the batch query uses it.
        Platform.runLater(this::batchNoAutoFill);
    }

    /**
     * Fills the unit box with two entries, each a translated label followed by the unit name in
     * parentheses, such as "Base unit(Box)". getProductSizePacking later takes the text between
     * the first "(" and the last ")". If no product matches, the list stays empty. A missing unit
     * from the LEFT JOIN shows as "(null)".
     */
    private void getProductUom() {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.p_name = " + sql.getPString(txtProductName) + " and p.barcode = "
                    + sql.getPString(txtBarcode));
            if (rs.next()) {
                cbxUom.getItems().addAll(hTrans.trans("base_unit") + "(" + rs.getString("baseUnit") + ")", hTrans.trans("secondary_unit") + "(" + rs.getString("secUnit") + ")");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getProductSecondaryUnit() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = (CASE WHEN sec_unit = '' THEN '0' ELSE sec_unit END) WHERE p_name = " + sql.getPString(txtProductName) + " AND barcode = "
                    + sql.getPString(txtBarcode));
            if (rs1.next()) {
                cbxUom.setValue(hTrans.trans("secondary_unit") + "(" + rs1.getString("category_name") + ")");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Needs a selected unit whose text has parentheses. The name inside is turned into a tbl_uom
     * id, and the product's size is taken only when that id is the product's own base unit.
     */
    private void getProductSizePacking() {
        SQL sql = new SQL(model);
        String uom = cbxUom.getValue().substring(cbxUom.getSelectionModel().getSelectedItem().indexOf("(") + 1, cbxUom.getSelectionModel().getSelectedItem().lastIndexOf(")"));
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(uom));

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode));
            if (rs1.next()) {
                sizePacking = rs1.getString("size");
            } else {
                // When no row matches, the selected unit counts as one piece.
                sizePacking = "1";
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Checks that the batch can cover the change, rewrites the stock row in pieces and recomputes
     * the product's total quantity and expiry. It then updates the expiry alert, optionally calls
     * the price procedure, closes the form and fires the refresh buttons. Every failure is only
     * logged.
     */
    private void updateStock() {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();

            // The product is found by name and barcode, not by the stock row.
            int productId = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode));

            boolean compareStock;
            if (Objects.equals(cbxStockType.getSelectionModel().getSelectedItem(), hTrans.trans("stock_out"))) {
                double availQty = 0;

                try (Connection con = dbCon.getConnection()) {
                    // The sum covers every row of this product and batch, including the row being
                    // edited.
                    ResultSet rs1 = dbCon.csExecuteQuery(con,
                            "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                    if (rs1.next()) {
                        availQty = rs1.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // quantity holds the row's old quantity in the shown unit, so the change is taken
                // in that unit before it is turned into pieces.
                if ((rv.getValueDouble(txtQuantity) - quantity.get()) * rv.getValueDouble(sizePacking) > availQty) {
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
            } else {
                // For the other stock types only a decrease is checked, since an increase makes
                // the left side negative.
                double availQty = 0;

                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con,
                            "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                    if (rs1.next()) {
                        availQty = rs1.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Example: the old quantity is 10, the new quantity is 4 and sizePacking is 1, so
                // 6 pieces are taken back out. The change is rejected if the batch holds fewer
                // than 6.
                if (-(rv.getValueDouble(txtQuantity) - quantity.get()) * rv.getValueDouble(sizePacking) > availQty) {
                    if ("English".equals(model.getLanguageName())) {
                        txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty).toPlainString() + " quantity available");
                    } else {
                        txtQuantity.setText(formatter.getQtyVal(quantity.get()).toPlainString());
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty).toPlainString() + " مقدار موجود ہے");
                    }
                    compareStock = false;
                } else {
                    compareStock = true;
                }
            }

            if (compareStock) {
                double productQty = 0;
                Object productExpiry = null;
                double perPrice = 0;

                // A stock out takes the batch's average price from rows with a smaller id than
                // this one. With balance 600 over quantity 60 that is 10 per piece. If either sum
                // is zero, the balance sum itself is used. With no earlier rows, SQL NULL reads as
                // 0.
                if (Objects.equals(cbxStockType.getValue(), hTrans.trans("stock_out"))) {
                    // This try has no catch of its own, so a failure here jumps to the outer catch
                    // and nothing is updated.
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con,
                                "SELECT CASE WHEN SUM(balance) <> 0 AND SUM(quantity) <> 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END AS total FROM tbl_stock "
                                + "WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND id < " + newProductId);
                        if (rs.next()) {
                            perPrice = rs.getDouble("total");
                        }
                    }
                } else {
                    // The price per shown unit is turned into a price per piece. For example, 120
                    // for a box of 12 gives 10.
                    perPrice = rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking);
                }

                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_stock SET date=?,pur_price=?, batch_no=?, quantity=?, expiry_date=?, description=?, balance=? WHERE id = " + newProductId);
                ps1.setString(1, dpkDate.getValue().toString());
                ps1.setDouble(2, perPrice);
                ps1.setString(3, txtBatchNo.getText());
                if (Objects.equals(cbxStockType.getSelectionModel().getSelectedItem(), hTrans.trans("stock_out"))) {
                    // Stock out quantities are stored as negative pieces, so SUM(quantity) over a
                    // batch gives the amount on hand.
                    ps1.setDouble(4, -rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking));
                } else {
                    ps1.setDouble(4, rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking));
                }

                if (dpkExpiryDate.getValue() == null) {
                    ps1.setNull(5, java.sql.Types.DATE);
                } else {
                    ps1.setString(5, dpkExpiryDate.getValue().toString());
                }

                ps1.setString(6, txtDescription.getText());

                if (Objects.equals(cbxStockType.getValue(), hTrans.trans("stock_out"))) {
                    // The balance is the per-piece price times the signed pieces. For example, 10
                    // × -24 = -240 for a stock out of 2 boxes of 12.
                    ps1.setDouble(7, (perPrice * (-rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking))));
                } else {
                    ps1.setDouble(7, (perPrice * (rv.getValueDouble(txtQuantity) * rv.getValueDouble(sizePacking))));
                }
                ps1.executeUpdate();

                // The statement comes from dbCon rather than a try-with-resources block, so its
                // connection is closed here by hand.
                ps1.getConnection().close();

                //Updating Product Data with total stock quantity----------
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id  WHERE p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode));
                    while (rs.next()) {
                        productQty = productQty + rs.getDouble("quantity");
                    }
                    // The stored expiry is read before the product row is overwritten, so a stock
                    // out can write it back.
                    PreparedStatement psExpiry = con.prepareStatement("SELECT expiry_date FROM tbl_product WHERE id = ?");
                    psExpiry.setInt(1, productId);
                    ResultSet rsExpiry = psExpiry.executeQuery();
                    if (rsExpiry.next()) {
                        productExpiry = rsExpiry.getObject("expiry_date");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    // Returns early so the product row is not written with a partial total.
                    return;
                }

                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET expiry_date=?,qty=? WHERE id = " + productId);
                // A stock out keeps the product's stored expiry date and leaves its alert as it is.
                if (Objects.equals(cbxStockType.getValue(), hTrans.trans("stock_out")) && productExpiry != null) {
                    ps.setObject(1, productExpiry);
                } else if (dpkExpiryDate.getValue() == null) {
                    ps.setNull(1, java.sql.Types.DATE);
                } else {
                    ps.setString(1, dpkExpiryDate.getValue().toString());
                }
                ps.setDouble(2, productQty);
                ps.executeUpdate();

                ps.getConnection().close();

                // Stays 0 when the product has no alert row, and the UPDATE below then matches id
                // '0'.
                int expiryAlertId = 0;
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs4 = dbCon.csExecuteQuery(con,
                            "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId + "'");
                    if (rs4.next()) {
                        expiryAlertId = rs4.getInt("id");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                String query2 = "UPDATE tbl_expiry_alert SET expiry_date =?,batch_no =? WHERE id='" + expiryAlertId + "'";
                PreparedStatement ps2 = dbCon.prepareStatement(query2);
                if (dpkExpiryDate.getValue() == null) {
                    ps2.setNull(1, java.sql.Types.DATE);
                } else {
                    ps2.setString(1, dpkExpiryDate.getValue().toString());
                }

                ps2.setString(2, txtBatchNo.getText());
                // For a stock out the statement is prepared but not run. Its connection is still
                // closed below.
                if (!Objects.equals(cbxStockType.getValue(), hTrans.trans("stock_out"))) {
                    ps2.executeUpdate();
                }
                ps2.getConnection().close();

                // The price procedure runs only for non-stock-out types, and only when a settings
                // row has update_price_status set.
                if (!Objects.equals(cbxStockType.getValue(), hTrans.trans("stock_out"))) {
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1,
                                "SELECT null FROM tbl_setting WHERE update_price_status = TRUE");
                        if (rs1.next()) {
                            PreparedStatement ps3 = dbCon.prepareStatement("CALL update_price_after_edit_opeing_stock_in(" + productId + ")");
                            ps3.executeUpdate();
                            ps3.getConnection().close();
                        }
                    }
                }

                // The fields are cleared right away. The queued close runs after this handler
                // finishes.
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                Platform.runLater(() -> btnClose.fire());
                cbxStockType.setValue(null);
                txtBatchNo.clear();
                txtPurchasePrice.clear();
                txtQuantity.clear();
                txtTotalPurchase.clear();
                txtDescription.clear();
                dpkExpiryDate.setValue(null);
                txtProductName.clear();
                txtBarcode.clear();

                txtBatchNo.setDisable(false);
                txtPurchasePrice.setDisable(false);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(false);
                dpkExpiryDate.setDisable(false);
                txtProductName.requestFocus();

                // Fires both refresh buttons held by model once the save has finished.
                model.getBtnRefresh1().fire();
                model.getBtnRefresh().fire();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true at once when every field, including the batch, is filled. Otherwise it builds a
     * numbered list of the prompts for missing required fields, such as "1. Date" and "2.
     * Quantity" on separate lines, with asterisks removed. Price and total are required only for
     * opening stock, stock in or no type. The batch is required only while its field is enabled.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtProductName.getText().isEmpty() && !txtBarcode.getText().isEmpty()
                && cbxUom.getSelectionModel().getSelectedItem() != null && cbxStockType.getSelectionModel().getSelectedItem() != null && !txtBatchNo.getText().trim().isEmpty()
                && !txtPurchasePrice.getText().isEmpty() && !txtQuantity.getText().isEmpty() && !txtTotalPurchase.getText().isEmpty()) {
        } else {
            int num = 0;
            String message = "";
            if (dpkDate.getValue() == null) {
                num = num + 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtProductName.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtProductName.getPromptText() + "\n";
            }
            if (txtBarcode.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtBarcode.getPromptText() + "\n";
            }
            if (cbxUom.getSelectionModel().getSelectedItem() == null) {
                num = num + 1;
                message += num + ". " + cbxUom.getPromptText() + "\n";
            }
            if (cbxStockType.getSelectionModel().getSelectedItem() == null) {
                num = num + 1;
                message += num + ". " + cbxStockType.getPromptText() + "\n";
            }
            if (!txtBatchNo.isDisable() && txtBatchNo.getText().trim().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtBatchNo.getPromptText() + "\n";
            }
            if ((Objects.equals(cbxStockType.getSelectionModel().getSelectedItem(), hTrans.trans("opening_stock"))
                    || Objects.equals(cbxStockType.getSelectionModel().getSelectedItem(), hTrans.trans("stock_in"))
                    || cbxStockType.getSelectionModel().getSelectedItem() == null)
                    && txtPurchasePrice.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtPurchasePrice.getPromptText() + "\n";
            }
            if (txtQuantity.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtQuantity.getPromptText() + "\n";
            }
            if ((Objects.equals(cbxStockType.getSelectionModel().getSelectedItem(), hTrans.trans("opening_stock"))
                    || Objects.equals(cbxStockType.getSelectionModel().getSelectedItem(), hTrans.trans("stock_in"))
                    || cbxStockType.getSelectionModel().getSelectedItem() == null)
                    && txtTotalPurchase.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtTotalPurchase.getPromptText() + "\n";
            }
            // An empty list means every gap is in a field not required here. For example, a stock
            // out with no price, or a disabled empty batch field, still passes.
            if (message.isEmpty()) {
                return true;
            }

            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
        return true;
    }
}
