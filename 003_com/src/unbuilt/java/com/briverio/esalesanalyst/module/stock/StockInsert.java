/*
 * Builds and drives a JavaFX form for recording one stock movement (opening stock, stock in or
 * stock out) against an existing product, and writes it to the database. The constructor lays out
 * the controls, then load wires the buttons, listeners and autocomplete popups. Choosing a product
 * or barcode fills in the other field, enables or disables the batch field from the product type,
 * and rebuilds the batch list. Focus and selection listeners block duplicate opening stock and
 * prefill the last purchase price. Save validates the fields, checks available quantity for stock
 * out, then inserts a tbl_stock row and adjusts the product's quantity and expiry data.
 */
package com.briverio.esalesanalyst.module.stock;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Every handler reads and writes the shared form controls directly, so the order in which fields
 * are filled matters to the queries built from them.
 */
public class StockInsert {

    /**
     * Root node handed to callers through getView; the Close handler removes it from the root
     * container.
     */
    private final StackPane view;
    private VBox vbxMain;
    private HBox hbxHader;
    private Label lblhader;
    private Label lbl_Avaialable_quantity;
    private VBox content;
    private HBox hboxDate;
    private JFXDatePicker dpxDate;

    private HBox hboxBarcodeProduct;
    /**
     * Product name, barcode and batch number are matched against tbl_product and tbl_stock by
     * exact text, so what the autocomplete callbacks write here feeds the later queries.
     */
    public JFXTextField txtBarcode;
    public JFXTextField txtProductName;

    private HBox hboxStockTypeBarch;
    private JFXComboBox cboStockType;
    public JFXTextField txtBatchNo;

    private HBox hboxPriceQty;
    private JFXTextField txtPurchasePrice;
    private JFXTextField txtQuantity;
    private JFXTextField txtTotalPurchase;

    private HBox hboxCommentExpiry;
    private JFXDatePicker dpkExpiryDate;
    private JFXTextField txtDiscription;

    public JFXButton btnClose;
    private HBox hbxRight;
    private HBox hbxFutter;
    private HBox hbxRights;
    public JFXButton btnSave;
    public JFXButton btnDiscard;

    public Pane pane;
    public StackPane root;

    public boolean isEdit;

    /**
     * Autocomplete popup for product names, passed to sql.setAutoList1 and hidden by
     * getProductAginstBarcode once a barcode has chosen the product.
     */
    private final JFXAutoCompletePopup productAutoList;
    /**
     * Not final because barcodeAutoFill replaces it with the popup returned by sql.setAutoList;
     * getBarcodeAginstProduct hides it, so barcodeAutoFill must have run first, which load
     * ensures.
     */
    private JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup batchNoAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are created before initUI because initUI reads translations through hTrans and
     * its final load call queries the database through dbCon.
     */
    public StockInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        // Both popups must exist before initUI, since load passes them to setAutoList1 during
        // construction.
        productAutoList = new JFXAutoCompletePopup();
        batchNoAutoList = new JFXAutoCompletePopup();

        view = new StackPane();
        initUI(view);
    }

    /**
     * Returns the same StackPane on each call; the caller adds it to its own scene graph.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Creates every control, sets its translated prompt and style, nests the rows inside a
     * 650-pixel-wide content box, and calls load last so the handlers are attached only once all
     * controls exist.
     */
    private void initUI(StackPane view) {
        // initialized
        vbxMain = new VBox();
        hbxHader = new HBox();
        lbl_Avaialable_quantity = new Label();
        content = new VBox(15.0);

        dpxDate = new JFXDatePicker();
        HBox.setHgrow(dpxDate, Priority.ALWAYS);

        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        txtProductName = new JFXTextField();
        HBox.setHgrow(txtProductName, Priority.ALWAYS);

        cboStockType = new JFXComboBox();
        HBox.setHgrow(cboStockType, Priority.ALWAYS);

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

        hbxRight = new HBox(10.0);
        hbxFutter = new HBox(10.0);
        hbxRights = new HBox(10.0);
        hboxDate = new HBox(10.0);
        hboxBarcodeProduct = new HBox(10.0);
        hboxStockTypeBarch = new HBox(10.0);
        hboxPriceQty = new HBox(10.0);
        hboxCommentExpiry = new HBox(10.0);

        // Labels and prompts come from hTrans, so the text shown depends on the language held in
        // the model.
        lblhader = new Label(hTrans.trans("mc_add_stock_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        dpxDate.setPromptText(hTrans.trans("a_date"));
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        cboStockType.setPromptText(hTrans.trans("a_stock_type"));
        // The combo holds the translated strings, and every later stock type test compares its
        // value against hTrans.trans with these same three keys.
        cboStockType.getItems().addAll(hTrans.trans("opening_stock"),
                hTrans.trans("stock_in"),
                hTrans.trans("stock_out"));
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        txtPurchasePrice.setPromptText(hTrans.trans("a_purchase_price_item"));
        txtQuantity.setPromptText(hTrans.trans("a_quantity"));
        txtTotalPurchase.setPromptText(hTrans.trans("a_total_purchase"));
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        txtDiscription.setPromptText(hTrans.trans("description"));
        // Urdu gets its own header and close-button styles; other languages right-align the close
        // button instead.
        if ("Urdu".equals(model.getLanguageName())) {
            lblhader.getStyleClass().add("label_urdhader");
            hbxRight.getStyleClass().add("hbxRight-Button");
        } else {
            lblhader.getStyleClass().add("label_hader");
            hbxRight.setAlignment(Pos.CENTER_RIGHT);
        }
        btnClose.getStyleClass().add("btnCancel");

        vbxMain.setPadding(new Insets(100));
        vbxMain.setAlignment(Pos.CENTER);

        content.getStyleClass().add("Contentradius");
        hbxHader.setPadding(new Insets(10));
        hbxHader.setStyle("-fx-background-color: #DBE0E7");
        hbxHader.setAlignment(Pos.CENTER_LEFT);

        lbl_Avaialable_quantity.setStyle("-fx-text-fill: #00acd6");
        lbl_Avaialable_quantity.getStyleClass().add("size_1");

        content.setPadding(new Insets(10));
        content.setPrefWidth(650);
        content.setMaxWidth(650);
        content.setStyle("-fx-border-radius: 10");
        content.setStyle("-fx-background-color: white");

        // ======================== sets =========================
        HBox hbxImage = new HBox();
        // A 35 by 35 box styled as ImgClose becomes the close button's graphic rather than button
        // text.
        hbxImage.setPrefWidth(35.0);
        hbxImage.setPrefHeight(35.0);
        hbxImage.getStyleClass().add("ImgClose");

        cboStockType.setPrefWidth(150.0);
        cboStockType.setMaxWidth(Double.POSITIVE_INFINITY);
        cboStockType.setMinWidth(150.0);

        dpkExpiryDate.setPrefWidth(150.0);
        dpkExpiryDate.setMaxWidth(Double.POSITIVE_INFINITY);
        dpkExpiryDate.setMinWidth(150.0);

        btnClose.setGraphic(hbxImage);
        // adding componenet to related parents
        hbxRight.getChildren().add(btnClose);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRights.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRights, Priority.ALWAYS);
        hbxFutter.setAlignment(Pos.CENTER_RIGHT);

        hbxRights.getChildren().addAll(hbxRight);
        hbxHader.getChildren().addAll(lblhader, hbxRights);

        hbxFutter.getChildren().addAll(btnSave, btnDiscard);
        content.getStyleClass().add("component-spacing");

        hboxDate.getChildren().addAll(dpxDate);
        // Product name comes before barcode in the row; either one can be entered first, because
        // each autocomplete callback fills in the other.
        hboxBarcodeProduct.getChildren().addAll(txtProductName, txtBarcode);
        hboxStockTypeBarch.getChildren().addAll(cboStockType, txtBatchNo);
        hboxPriceQty.getChildren().addAll(txtPurchasePrice, txtQuantity, txtTotalPurchase);
        hboxCommentExpiry.getChildren().addAll(dpkExpiryDate, txtDiscription);

        // Rows go top to bottom as header, date, product and barcode, stock type and batch, price,
        // quantity and total, expiry and description, then the Save and Reset footer.
        content.getChildren().addAll(hbxHader, hboxDate, hboxBarcodeProduct,
                hboxStockTypeBarch, hboxPriceQty, hboxCommentExpiry, hbxFutter);

        vbxMain.getChildren().add(content);
        view.getChildren().add(vbxMain);
        // Doing the wiring here, inside construction, means the first database reads run as soon
        // as a StockInsert is created.
        load();
    }

    /**
     * Sets up the date pickers, numeric input limits and the price, quantity and total link, then
     * attaches the two stock type listeners.
     */
    private void otherVariableAction() {
        SQL sql = new SQL(model);                                                                                                                   // db class for operations
        sql.configDatePicker(dpxDate);                                                                                                              // configuring datepicker to specific date format
        sql.configDatePicker(dpkExpiryDate);                                                                                                        // configuring datepicker to specific date format

        Func functions = new Func(model);                                                                                                           // functions class for operations
        functions.showDateOnClicked(dpxDate);                                                                                                       // show datepicker when user try to click
        functions.showDateOnClicked(dpkExpiryDate);                                                                                                 // show datepicker when user try to click

        // The movement date starts as today; the Reset button puts it back to today as well.
        dpxDate.setValue(LocalDate.now());                                                                                                          // setting current date to date picker as a default date

        InputRestrict input = new InputRestrict();                                                                                                  // inputRestrict calss for restrict user to input only specific or valid values
        input.setFloatingPointValidation(txtPurchasePrice);                                                                                         // only float values for purchase price
        input.setFloatingPointValidation(txtQuantity);                                                                                              // only float values for quantity
        input.setFloatingPointValidation(txtTotalPurchase);                                                                                         // only float values for total purchase

        // After this, editing quantity, price or total updates the others through
        // CalcPriceOrTotal, so the three fields stay consistent before Save.
        new CalcPriceOrTotal(txtQuantity, txtPurchasePrice, txtTotalPurchase).applyPriceListener();                                                 // links quantity, price and total purchase fields

        // Each change of stock type reruns checkStockType, which enables or clears the price,
        // total and expiry fields and rebuilds the batch list.
        cboStockType.valueProperty().addListener((Observable observable) -> {
            checkStockType();
        });

        // This runs whenever the combo's focus changes, on gaining focus and on losing it, so the
        // checks also rerun when the user simply tabs through.
        cboStockType.focusedProperty().addListener((Observable observable) -> {
            // Opening stock for a product without batches (batch field disabled): any earlier
            // opening stock row for this name and barcode, whatever its batch, clears the
            // selection and shows an info alert.
            if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("opening_stock") && txtBatchNo.isDisable()) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // The stock_type filter uses the translated opening stock label, while
                    // insertStock always stores the English text "Opening Stock".
                    String query = "Select * From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = '" + hTrans.trans("opening_stock") + "' and p_name = "
                            + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode) + "";
                    ResultSet rs = dbCon.csExecuteQuery(con, query);
                    if (rs.next()) {
                        cboStockType.setValue(null);
                        alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("opening_stock")) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    String query = "Select * From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = '" + hTrans.trans("opening_stock") + "' and p_name = "
                            + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode) + " AND batch_no = "
                            + sql.getPString(txtBatchNo);
                    ResultSet rs = dbCon.csExecuteQuery(con, query);
                    if (rs.next()) {
                        cboStockType.setValue(null);
                        alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("stock_in") && txtBatchNo.isDisable()) {
                Formatter formatter = new Formatter();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Takes the pur_price of the newest Opening Stock or Purchase row for this
                    // product, newest date first and highest ID breaking ties, so two rows on one
                    // date pick the later insert.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY Date DESC , ID DESC LIMIT 1;");
                    // Prefill happens only when the price field is empty, so a price the user
                    // typed is never overwritten.
                    if (rs.next() && txtPurchasePrice.getText().isEmpty()) {
                        txtPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Lists every product in the popup as its name plus current quantity, and on a pick confirms
     * the name exists before filling the barcode and batch state.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // Reads all rows of tbl_product on each call; saveRecord calls this again after a save
            // so the quantities shown stay current.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty, p_name FROM tbl_product");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("p_name"));
                // The quantity label is formatted through Formatter.getQtyVal and toPlainString,
                // so a value such as 12.5 shows as "[Qty 12.5]" and not in exponent form.
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

            // The first callback checks the typed or chosen name against tbl_product; the second
            // callback passed here does nothing.
            sql.setAutoList1(txtProductName, list, productAutoList, () -> {
                if (isProductIsExit()) {
                    // Hiding is deferred with runLater so the popup closes after the current event
                    // has been handled.
                    Platform.runLater(() -> productAutoList.hide());
                    cboStockType.requestFocus();
                    getBarcodeAginstProduct();
                } else {
                    // A name with no exact match in tbl_product is cleared and reported, so the
                    // other lookups never run on unknown text.
                    txtProductName.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads every barcode as plain text for the barcode popup; a valid pick fills the product name
     * and batch state through getProductAginstBarcode.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            // The returned popup replaces barcodeAutoList, so later hide calls act on the popup
            // built by the most recent call.
            barcodeAutoList = sql.setAutoList(txtBarcode, list, null, () -> {
                if (isBarcodeIsExit()) {
                    cboStockType.requestFocus();
                    getProductAginstBarcode();
                } else {
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the batch popup for the product named by the current name and barcode, showing each
     * non-empty batch with its net quantity, and attaches checks for opening stock and price
     * prefill.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // The product id depends on both name and barcode, so callers must have filled both
            // fields before calling this.
            int productId = sql.getEntityId("tbl_product", " p_name =" + sql.getPString(txtProductName) + "AND barcode =" + sql.getPString(txtBarcode));
            // Stock out rows are stored with negative quantity, so SUM(quantity) is the net on
            // hand per batch; for example rows of 10 and -4 show "[Qty 6]".
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '"
                                                    + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblBatchNo = new Label(rs.getString("batch_no"));
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                hbx.getChildren().addAll(lblBatchNo, lblQty);
                list.add(hbx);
            }
            // The callback rereads the fields each time it runs, so it sees the stock type and
            // batch as they are at that moment, not as they were when the list was built.
            sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                // Opening stock branch: rejects a batch that already has an opening stock row for
                // this product, otherwise prefills the price.
                if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("opening_stock")) {
                    // With the batch field disabled the duplicate check only shows the alert and
                    // refocuses; it does not clear the field.
                    if (txtBatchNo.isDisable()) {
                        try (java.sql.Connection conOpening = dbCon.getConnection()) {
                            String query = "Select null From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = '" + hTrans.trans("opening_stock") + "' and p_name = "
                                    + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode) + " and batch_no = "
                                    + sql.getPString(txtBatchNo) + "";
                            ResultSet rsOpening = dbCon.csExecuteQuery(conOpening, query);
                            if (rsOpening.next()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                                txtBatchNo.requestFocus();
                            }
                        } catch (SQLException logEx) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, logEx);
                        }
                    } else if (!txtBatchNo.getText().isEmpty()) {
                        // With an enabled, non-empty batch, a duplicate opening stock row clears
                        // the batch before alerting, so the same batch cannot be kept for a second
                        // opening entry.
                        try (java.sql.Connection conOpening = dbCon.getConnection()) {
                            String query = "Select null From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = '" + hTrans.trans("opening_stock") + "' and p_name = "
                                    + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode) + " and batch_no = "
                                    + sql.getPString(txtBatchNo) + "";
                            ResultSet rsOpening = dbCon.csExecuteQuery(conOpening, query);
                            if (rsOpening.next()) {
                                txtBatchNo.clear();
                                txtBatchNo.requestFocus();
                                alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                            } else {
                                try (java.sql.Connection conPrice = dbCon.getConnection()) {
                                    // The price lookup is keyed on product name and barcode only,
                                    // so it returns the latest Opening Stock or Purchase price
                                    // across all batches, not the chosen batch's price.
                                    ResultSet rsPrice = dbCon.csExecuteQuery(conPrice, "SELECT pur_price FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = "
                                                                + sql.getPString(txtProductName)
                                                                + " AND barcode = " + sql.getPString(txtBarcode)
                                                                + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY Date DESC , ID DESC LIMIT 1;");
                                    // The batch and price fields are checked again after the
                                    // query, and the prefill is skipped if the user has already
                                    // typed a price.
                                    if (rsPrice.next() && !txtBatchNo.getText().isEmpty() && txtPurchasePrice.getText().isEmpty()) {
                                        txtPurchasePrice.setText(formatter.getAmtVal(rsPrice.getDouble("pur_price")).toPlainString());
                                    }
                                } catch (SQLException logEx) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, logEx);
                                }
                            }
                        } catch (SQLException logEx) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, logEx);
                        }
                    }
                }
                // Stock in branch: a non-empty batch prefills the latest purchase price using the
                // same rules as the opening stock branch.
                if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("stock_in") && !txtBatchNo.getText().isEmpty()) {
                    try (java.sql.Connection conStockIn = dbCon.getConnection()) {
                        ResultSet rsStockIn = dbCon.csExecuteQuery(conStockIn, "SELECT pur_price FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = "
                                + sql.getPString(txtProductName)
                                + " AND barcode = " + sql.getPString(txtBarcode)
                                + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY Date DESC , ID DESC LIMIT 1;");
                        if (rsStockIn.next() && !txtBatchNo.getText().isEmpty() && txtPurchasePrice.getText().isEmpty()) {
                            txtPurchasePrice.setText(formatter.getAmtVal(rsStockIn.getDouble("pur_price")).toPlainString());
                        }
                    } catch (SQLException logEx) {
                        Logger.getLogger(StockInsert.class.getName()).log(Level.SEVERE, null, logEx);
                    }
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs after a valid product name is picked: fills the barcode, sets whether the batch field
     * is used, then rebuilds the batch list, which needs the barcode to be filled first.
     */
    private void getBarcodeAginstProduct() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // If several products share a name, only the first row returned supplies the barcode.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName));
            if (rs.next()) {
                txtBarcode.setText(rs.getString("barcode"));
                // Hides the barcode popup that filling the barcode field may have opened.
                Platform.runLater(() -> barcodeAutoList.hide());
                cboStockType.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // if product is without batch wise, disable the batch no field
        try (java.sql.Connection con = dbCon.getConnection()) {
            // A product whose product_type equals the translated without_batch_wise label gets a
            // disabled, empty batch field; any other type enables it. isNotFieldsEmpty and the
            // opening stock checks both branch on this.
            ResultSet rsWithout = dbCon.csExecuteQuery(con, "SELECT * From tbl_product where product_type = '"
                    + hTrans.trans("without_batch_wise") + "' AND p_name = " + sql.getPString(txtProductName));
            if (rsWithout.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
            } else {
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Called last so the batch list is built from the barcode and batch state set above.
        batchNoAutoFill();
    }

    /**
     * Mirror of getBarcodeAginstProduct for a picked barcode: fills the product name, sets the
     * batch field from the product type matched by barcode, then rebuilds the batch list.
     */
    private void getProductAginstBarcode() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product WHERE barcode = " + sql.getPString(txtBarcode));
            if (rs.next()) {
                txtProductName.setText(rs.getString("p_name"));
                Platform.runLater(() -> productAutoList.hide());
                cboStockType.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            // Here the product type is matched by barcode, not by name, so the result follows the
            // exact product that was picked.
            ResultSet rsWithout = dbCon.csExecuteQuery(con, "SELECT * From tbl_product where product_type = '"
                    + hTrans.trans("without_batch_wise") + "' AND barcode = " + sql.getPString(txtBarcode));
            if (rsWithout.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
            } else {
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Runs after the name is filled, because batchNoAutoFill looks up the product id by both
        // name and barcode.
        batchNoAutoFill();
    }

    /**
     * Does nothing when no type is selected, so clearing the combo on Reset or after a duplicate
     * alert leaves the price and expiry fields as they were.
     */
    private void checkStockType() {
        if (cboStockType.getValue() != null) {
            // Any value other than opening stock or stock in, so in practice stock out, disables
            // price, total and expiry and clears them along with quantity; stock out has its price
            // worked out from history when the record is inserted.
            if (!cboStockType.getValue().equals(hTrans.trans("opening_stock"))
                    && !cboStockType.getValue().equals(hTrans.trans("stock_in"))) {
                txtPurchasePrice.setDisable(true);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(true);
                dpkExpiryDate.setDisable(true);
                txtPurchasePrice.clear();
                txtQuantity.clear();
                txtTotalPurchase.clear();
                dpkExpiryDate.setValue(null);
                batchNoAutoFill();
            } else {
                txtPurchasePrice.setDisable(false);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(false);
                dpkExpiryDate.setDisable(false);
                // Both branches rebuild the batch list, since the batch callbacks depend on the
                // selected type.
                batchNoAutoFill();
            }
        }
    }

    /**
     * True when at least one tbl_product row has exactly the typed name; a database error is
     * logged and counts as false.
     */
    private boolean isProductIsExit() {
        boolean isCheck = false;
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName));
            if (rs.next()) {
                isCheck = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isCheck;
    }

    /**
     * Same test as isProductIsExit, but on the barcode field; a database error also gives false.
     */
    private boolean isBarcodeIsExit() {
        boolean isCheck = false;
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE barcode = " + sql.getPString(txtBarcode));
            if (rs.next()) {
                isCheck = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isCheck;
    }

    /**
     * Wires Save, Close and Reset, registers their shortcuts, then attaches listeners and builds
     * the product and barcode popups; the batch popup is built only once a product is known.
     */
    private void load() {
        // Save runs only when the required fields pass and the product name still exists in
        // tbl_product.
        btnSave.setOnAction((event) -> {
            if (isNotFieldsEmpty()) {
                SQL sql = new SQL(model);
                if (isProductIsExit()) {
                    saveRecord();
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            }
        });

        // pane and root are public and never assigned in this class, so the owner must set them
        // before Close is used; closing also clears the shortcuts registered below.
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Reset brings every field back to its starting state, including re-enabling any field
        // that a product type or stock type had disabled, and returns focus to the product name.
        btnDiscard.setOnAction((event) -> {
            dpxDate.setValue(LocalDate.now());
            cboStockType.setValue(null);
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

        // Binds Save, Reset and Close to hView's shortcut slots; the other slots are left empty.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        // Listeners are attached only after the shortcuts, and before the popups load their data.
        otherVariableAction();
        productAutoFill();
        barcodeAutoFill();
    }

    /**
     * Moves the product's stored quantity by the entered amount and sets its expiry date; for
     * example a stored qty of 20 with a stock out of 4 becomes 16, and a stock in of 4 becomes 24.
     */
    private void updateProductQty(int productId) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            double productQty = 0.00;
            Object productExpiry = null;
            // If no product row is found, the starting quantity stays 0.00 and the stored expiry
            // stays null.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty, expiry_date FROM tbl_product where id = '" + productId + "'");
            if (rs.next()) {
                productQty = rs.getDouble("qty");
                productExpiry = rs.getObject("expiry_date");
            }
            // The id is placed in the SQL text while the expiry and quantity go in as parameters.
            String query = "UPDATE tbl_product SET expiry_date=?,qty=? WHERE id='" + productId + "'";
            PreparedStatement ps = dbCon.prepareStatement(query);
            // A stock out keeps the stored expiry date.
            if (cboStockType.getValue() == hTrans.trans("stock_out") && productExpiry != null) {
                // For stock out the expiry picker is disabled and empty, so keeping the stored
                // expiry stops a stock out from wiping it; without a stored expiry the picker's
                // null is written.
                ps.setObject(1, productExpiry);
            } else if (dpkExpiryDate.getValue() == null) {
                ps.setNull(1, Types.DATE);
            } else {
                ps.setString(1, dpkExpiryDate.getValue().toString());
            }
            // Stock out subtracts and every other type adds the quantity parsed through
            // ReturnValue.getValuDouble.
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                ps.setDouble(2, productQty - rv.getValuDouble(txtQuantity));
            } else {
                ps.setDouble(2, productQty + rv.getValuDouble(txtQuantity));
            }
            ps.executeUpdate();
            // The statement comes from dbCon.prepareStatement rather than the try-with-resources
            // connection, so its own connection is closed here.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one tbl_stock row for the movement; on a database error it throws
     * IllegalStateException, so saveRecord skips the quantity and expiry updates and the save
     * message.
     */
    private void insertStock(int productId) {
        try {
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            double perPrice = 0.00;
            // Stock out prices units at the batch's average cost: SUM(balance) over SUM(quantity)
            // when both are positive, otherwise SUM(balance) itself. For example balances 500 and
            // 300 over quantities 10 and 6 give 800 / 16 = 50.
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SUM(balance) > 0 and SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock WHERE product_id = '"
                            + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
            } else {
                // Opening stock and stock in store the price the user entered or had prefilled.
                perPrice = rv.getValuDouble(txtPurchasePrice);
            }
            // Every column value is bound as a parameter, in the order listed here.
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, expiry_date,expiry_status,stock_type,description,product_id, balance) VALUES (?,?,?,?,?,?,?,?,?,?)");
            ps1.setString(1, dpxDate.getValue().toString());
            ps1.setString(2, txtBatchNo.getText());
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                // The quantity text gets a leading minus for stock out, so "4" is stored as "-4";
                // the batch sums in this class rely on that sign.
                ps1.setString(3, "-" + txtQuantity.getText());
            } else {
                ps1.setString(3, txtQuantity.getText());
            }
            ps1.setDouble(4, perPrice);
            if (dpkExpiryDate.getValue() == null) {
                ps1.setNull(5, Types.DATE);
            } else {
                ps1.setString(5, dpkExpiryDate.getValue().toString());
            }
            // New rows always start with expiry_status "OFF".
            ps1.setString(6, "OFF");
            // The stored stock_type is always English text, whatever the display language; the
            // price lookups elsewhere search for 'Opening Stock' in the same form.
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                ps1.setString(7, "Stock Out");
            } else if (cboStockType.getValue() == hTrans.trans("stock_in")) {
                ps1.setString(7, "Stock In");
            } else {
                ps1.setString(7, "Opening Stock");
            }
            ps1.setString(8, txtDiscription.getText());
            ps1.setInt(9, productId);
            // Balance is the unit price times the signed quantity, for example 50 × -4 = -200 for
            // a stock out of 4 at an average of 50, so summed balances keep tracking the batch's
            // cost.
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                ps1.setDouble(10, perPrice * -rv.getValuDouble(txtQuantity));
            } else {
                ps1.setDouble(10, perPrice * rv.getValuDouble(txtQuantity));
            }
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // Rethrown so the caller's catch stops the rest of the save sequence.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Copies the form's expiry date and batch number onto the product's expiry alert row.
     */
    private void updateExpiryAlert(int productId) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            int expiryAlertId = 0;
            // Only the first alert row for the product is used; if there is none, expiryAlertId
            // stays 0 and the update is keyed on id 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId + "'");
            if (rs.next()) {
                expiryAlertId = rs.getInt("id");
            }
            // The expiry date is written as null when the picker is empty, so a stock in without
            // an expiry clears the alert's date.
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
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Save sequence: block a duplicate opening stock, check available quantity for stock out, then
     * insert the stock row, update the product, refresh the lists and clear the entry fields.
     */
    private void saveRecord() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Looks for an opening stock row with this name, barcode and batch; it only blocks the
            // save when opening stock is the selected type.
            String query = "Select * From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = '" + hTrans.trans("opening_stock") + "' and p_name = "
                    + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode) + " AND batch_no = "
                    + sql.getPString(txtBatchNo);
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            // A duplicate clears the stock type, so the user has to choose again before trying
            // another save.
            if (rs.next() && cboStockType.getSelectionModel().getSelectedItem() == hTrans.trans("opening_stock")) {
                cboStockType.setValue(null);
                alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
            } else {
                ReturnValue rv = new ReturnValue();
                Formatter formatter = new Formatter();
                // The product is found by both name and barcode, the same key batchNoAutoFill
                // uses.
                int productId = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(txtProductName) + " AND barcode = " + sql.getPString(txtBarcode) + "");
                boolean compareStock = false;
                // Only stock out is checked against what is on hand; the other types always go
                // ahead.
                if (cboStockType.getSelectionModel().getSelectedItem() == hTrans.trans("stock_out")) {
                    double availQty = 0.00;
                    try (java.sql.Connection conAvail = dbCon.getConnection()) {
                        // Net on hand for this product and batch, since stock out rows are
                        // negative; for example +10 and -4 give 6 available.
                        ResultSet rsAvail = dbCon.csExecuteQuery(conAvail, "SELECT sum(quantity) as qty FROM tbl_stock where product_id = '"
                                + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                        if (rsAvail.next()) {
                            availQty = rsAvail.getDouble("qty");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Asking for more than is on hand, for example 7 when 6 remain, shows "Only 6
                    // quantity available", clears the quantity and saves nothing.
                    if (rv.getValuDouble(txtQuantity) > availQty) {
                        // Only English gets the English message; every other language gets the
                        // Urdu text shown through showErrorAlertUrdu.
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(availQty).toPlainString() + " quantity available");
                            txtQuantity.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(availQty).toPlainString() + " مقدار موجود ہے");
                            txtQuantity.clear();
                        }
                        compareStock = false;
                    } else {
                        compareStock = true;
                    }
                } else {
                    compareStock = true;
                }
                // Order matters: insertStock must succeed before the product quantity is changed,
                // because its exception stops the sequence.
                if (compareStock) {
                    insertStock(productId);
                    updateProductQty(productId);
                    // The expiry alert row is left unchanged for stock out, whose expiry picker is
                    // disabled and empty.
                    if (cboStockType.getValue() != hTrans.trans("stock_out")) {
                        updateExpiryAlert(productId);
                    }
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // The product popup is rebuilt so its "[Qty ...]" labels show the quantity
                    // just saved, and the batch popup so the batch sums include the new row.
                    productAutoFill();
                    barcodeAutoFill();
                    batchNoAutoFill();
                    // Date, product, barcode and stock type are kept so several movements for the
                    // same product can be entered in a row.
                    txtBatchNo.clear();
                    txtPurchasePrice.clear();
                    txtQuantity.clear();
                    txtTotalPurchase.clear();
                    txtDiscription.clear();
                    dpkExpiryDate.setValue(null);
                    txtProductName.requestFocus();
                    // Fires the refresh button held by the model so other views reload their data
                    // after the save.
                    model.getBtnRefresh().fire();//refresh data
                    batchNoAutoFill();
                }
            }
        } catch (SQLException | IllegalStateException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when all fields that the current product and stock type need are filled;
     * otherwise lists the missing prompts, numbered, in one error alert.
     */
    private boolean isNotFieldsEmpty() {
        // This fast path also requires batch, price and total, so products without batches or
        // stock outs always fall through to the detailed checks below.
        if (dpxDate.getValue() != null
                && !txtProductName.getText().isEmpty()
                && !txtBarcode.getText().isEmpty()
                && cboStockType.getValue() != null
                && !txtBatchNo.getText().isEmpty()
                && !txtPurchasePrice.getText().isEmpty()
                && !txtQuantity.getText().isEmpty()
                && !txtTotalPurchase.getText().isEmpty()) {
            return true;
        }
        // The list keeps the on-screen order, for example "1. <date prompt>" then "2. <quantity
        // prompt>", with num counting only the fields that are missing.
        String message = "";
        int num = 0;
        if (dpxDate.getValue() == null) {
            num++;
            message += num + ". " + dpxDate.getPromptText() + "\n";
        }
        if (txtProductName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtProductName.getPromptText() + "\n";
        }
        if (txtBarcode.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBarcode.getPromptText() + "\n";
        }
        if (cboStockType.getValue() == null) {
            num++;
            message += num + ". " + cboStockType.getPromptText() + "\n";
        }
        // A disabled batch field, meaning a product without batches, is not required.
        if (!txtBatchNo.isDisable() && txtBatchNo.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBatchNo.getPromptText() + "\n";
        }
        // Price and total are required for opening stock, stock in or no type; stock out has them
        // disabled and cleared, so it skips them.
        if (cboStockType.getValue() == hTrans.trans("opening_stock")
                || cboStockType.getValue() == hTrans.trans("stock_in")
                || cboStockType.getValue() == null) {
            if (txtPurchasePrice.getText().isEmpty()) {
                num++;
                message += num + ". " + txtPurchasePrice.getPromptText() + "\n";
            }
        }
        if (txtQuantity.getText().isEmpty()) {
            num++;
            message += num + ". " + txtQuantity.getPromptText() + "\n";
        }
        if (cboStockType.getValue() == hTrans.trans("opening_stock")
                || cboStockType.getValue() == hTrans.trans("stock_in")
                || cboStockType.getValue() == null) {
            if (txtTotalPurchase.getText().isEmpty()) {
                num++;
                message += num + ". " + txtTotalPurchase.getPromptText() + "\n";
            }
        }
        // An empty message means the fast path failed only on fields that are optional here, for
        // example stock out with no price, so the form is valid.
        if (message.isEmpty()) {
            return true;
        }
        // Asterisks are stripped from the prompts before they are shown in the alert.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }
}
