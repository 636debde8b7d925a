/*
 * A JavaFX form for recording a stock entry (opening stock, stock in or stock out) against a
 * product that already exists in tbl_product. The constructor builds the layout, and initUI then
 * calls load, which wires the buttons, validation and listeners and fills the product and barcode
 * autocomplete popups. Choosing a product or barcode fills in its partner field, enables or
 * disables the batch field, and rebuilds the batch popup. Every query method reads the form fields
 * directly, so they act as state shared by all methods. Saving inserts a tbl_stock row, then
 * adjusts the product's running quantity and expiry date and the product's tbl_expiry_alert row.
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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

/**
 * One instance owns one form. The caller must set the public pane and root fields before the close
 * button is used.
 */
public class StockInsert {

    /**
     * Root node handed out by getView; the close handler removes this same node from root.
     */
    private final StackPane view;
    private VBox vbxMain;
    private HBox hbxHader;
    private Label lblhader;
    private Label lbl_Avaialable_quantity;
    //All textfield variable
    private VBox content;
    private HBox hboxDate;
    private JFXDatePicker dpxDate;
    private HBox hboxBarcodeProduct;
    /**
     * Public so outside code can reach the field; the lookup queries in this class match products
     * by its text.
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

    /**
     * Its graphic is the hbxImage box that initUI builds, so it shows no text.
     */
    public JFXButton btnClose;
    private HBox hbxRight;
    private HBox hbxFutter;
    private HBox hbxRights;
    public JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Hidden by the close handler; it is never assigned here, so the caller must set it.
     */
    public Pane pane;
    /**
     * Container from which the close handler removes view; the caller must set it.
     */
    public StackPane root;
    public boolean isEdit;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The product and batch popups are final and must exist before initUI runs, because initUI
     * ends in load, which calls productAutoFill and so uses productAutoList. The barcode popup is
     * not created here; barcodeAutoFill assigns it.
     */
    public StockInsert(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        productAutoList = new JFXAutoCompletePopup();
        batchNoAutoList = new JFXAutoCompletePopup();

        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Stacks the rows inside content in this order: header, date, product and barcode, stock type
     * and batch, price/quantity/total, expiry and description, then the Save/Reset footer. It ends
     * by calling load, so every control must be built before that call.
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
        hbxRight = new HBox(10);
        hbxFutter = new HBox(10);
        hbxRights = new HBox(10);
        hboxDate = new HBox(10);
        hboxBarcodeProduct = new HBox(10);
        hboxStockTypeBarch = new HBox(10);
        hboxPriceQty = new HBox(10);
        hboxCommentExpiry = new HBox(10);

        // All visible text comes from hTrans.trans keys, so the labels follow the model's
        // language.
        lblhader = new Label(hTrans.trans("mc_add_stock_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        //Set Placeholder
        dpxDate.setPromptText(hTrans.trans("a_date"));
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        cboStockType.setPromptText(hTrans.trans("a_stock_type"));
        // The combo holds translated strings. The listeners, checkStockType, isNotFieldsEmpty and
        // the save methods test the selection against hTrans.trans of these same three keys, so
        // any key changed here must also be changed in those checks.
        cboStockType.getItems().addAll(hTrans.trans("opening_stock"), hTrans.trans("stock_in"), hTrans.trans("stock_out"));
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        txtPurchasePrice.setPromptText(hTrans.trans("a_purchase_price_item"));
        txtQuantity.setPromptText(hTrans.trans("a_quantity"));
        txtTotalPurchase.setPromptText(hTrans.trans("a_total_purchase"));
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        txtDiscription.setPromptText(hTrans.trans("description"));

        // In Urdu the header and close button area get their own style classes. Every other
        // language right-aligns the close button in code instead.
        if ("Urdu".equals(model.getLanguageName())) {
            lblhader.getStyleClass().add("label_urdhader");
            hbxRight.getStyleClass().add("hbxRight-Button");
        } else {
            lblhader.getStyleClass().add("label_hader");
            hbxRight.setAlignment(Pos.CENTER_RIGHT);
        }
        btnClose.getStyleClass().add("btnCancel");

        // The 100px padding and centring float the 650px-wide form card in the middle of the stack
        // pane.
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

        // A 35x35 box styled by the ImgClose class acts as the close button's icon.
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");

        // A minimum and preferred width of 150 with an unbounded maximum keeps the combo at least
        // 150 wide while letting it share spare row width through Hgrow.
        cboStockType.setPrefWidth(150);
        cboStockType.setMaxWidth(Double.POSITIVE_INFINITY);
        cboStockType.setMinWidth(150);

        dpkExpiryDate.setPrefWidth(150);
        dpkExpiryDate.setMaxWidth(Double.POSITIVE_INFINITY);
        dpkExpiryDate.setMinWidth(150);

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        // hbxRight sits inside hbxRights, and both grow. This pushes the close button to the far
        // side of the header, away from the title label.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRights.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRights, Priority.ALWAYS);
        hbxFutter.setAlignment(Pos.CENTER_RIGHT);
        hbxRights.getChildren().addAll(hbxRight);
        hbxHader.getChildren().addAll(lblhader, hbxRights);
        hbxFutter.getChildren().addAll(btnSave, btnDiscard);
        content.getStyleClass().add("component-spacing");
        hboxDate.getChildren().addAll(dpxDate);
        // The product name comes before the barcode, so the name is the first field the user
        // meets.
        hboxBarcodeProduct.getChildren().addAll(txtProductName, txtBarcode);
        hboxStockTypeBarch.getChildren().addAll(cboStockType, txtBatchNo);
        hboxPriceQty.getChildren().addAll(txtPurchasePrice, txtQuantity, txtTotalPurchase);
        hboxCommentExpiry.getChildren().addAll(dpkExpiryDate, txtDiscription);
        content.getChildren().addAll(hbxHader, hboxDate, hboxBarcodeProduct, hboxStockTypeBarch, hboxPriceQty, hboxCommentExpiry, hbxFutter);

        vbxMain.getChildren().add(content);

        view.getChildren().add(vbxMain);

        load();
    }

    /**
     * Null until barcodeAutoFill runs, and reassigned from setAutoList's return value each time
     * that method runs. getBarcodeAginstProduct hides whichever popup it holds at that moment.
     */
    private JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup batchNoAutoList;

    /*
        Other variable default action
     */
    private void otherVariableAction(){

        SQL sql = new SQL(model);
        sql.configDatePicker(dpxDate);
        sql.configDatePicker(dpkExpiryDate);

        Func functions = new Func(model);
        functions.showDateOnClicked(dpxDate);
        functions.showDateOnClicked(dpkExpiryDate);

        // The entry date defaults to today. The Reset button sets it back to today, and a save
        // leaves it as it is.
        dpxDate.setValue(LocalDate.now());

        InputRestrict input = new InputRestrict();
        // Only the three numeric fields get floating point validation. rv.getValuDouble later
        // reads them as doubles.
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtTotalPurchase);

        // Ties quantity, purchase price and total together through applyPriceListener, so editing
        // one field can update another.
        CalcPriceOrTotal calcPTotal = new CalcPriceOrTotal(txtQuantity, txtPurchasePrice, txtTotalPurchase);
        calcPTotal.applyPriceListener();

        // Each change of selection, including a reset to null, runs checkStockType. That method
        // ignores null.
        cboStockType.valueProperty().addListener((Observable observable) -> {
            checkStockType();
        });

        // focusedProperty fires both when the combo gains focus and when it loses focus. The
        // duplicate check therefore runs on entering and on leaving it. A batch field that is
        // disabled marks a product without batches, so the first branch rejects a second opening
        // stock for the product as a whole. The second branch also matches batch_no, so a
        // batch-wise product may hold one opening stock per batch: an existing opening row for
        // batch B1 blocks B1 but still allows B2.
        cboStockType.focusedProperty().addListener((Observable observable) -> {
            if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("opening_stock")
                    && txtBatchNo.isDisable()) {

                //Check whether opening stock already exists for this product
                try (java.sql.Connection con = dbCon.getConnection()) {
                    String query = "Select * From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = ? and p_name = ? and barcode = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, hTrans.trans("opening_stock"));
                    ps.setString(2, txtProductName.getText());
                    ps.setString(3, txtBarcode.getText());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        // Clearing the selection fires the value listener. checkStockType returns
                        // at once for null, so the other fields keep their state.
                        cboStockType.setValue(null);
                        alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("opening_stock")) {

                //Check whether opening stock already exists for this product and batch
                try (java.sql.Connection con = dbCon.getConnection()) {
                    String query = "Select * From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = ? and p_name = ?"
                            + " and barcode = ?"
                            + " AND batch_no = ?";

                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, hTrans.trans("opening_stock"));
                    ps.setString(2, txtProductName.getText());
                    ps.setString(3, txtBarcode.getText());
                    ps.setString(4, txtBatchNo.getText());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        cboStockType.setValue(null);
                        alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /*
        Product autofill method
     */
    private void productAutoFill() {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // Connection-scoped query through dbCon.csExecuteQuery; the result set is read before
            // the try block closes con.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty, p_name FROM tbl_product");
            while (rs.next()) {
                HBox hbx = new HBox();

                Label lblProduct = new Label(rs.getString("p_name"));
                // The quantity text goes through formatter.getQtyVal, so it uses the same number
                // format as the other quantity labels in this class.
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");

                // An unbounded max width plus Hgrow lets the name label take all spare width,
                // which pushes the quantity tag to the right edge of the row.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

            sql.setAutoList1(txtProductName, list, productAutoList, () -> {
                // A name that matches no tbl_product row is cleared and reported. A valid name
                // moves focus to the stock type and pulls in its barcode, batch state and batch
                // list.
                if (isProductIsExit()) {
                    // runLater defers the hide until the current event handling finishes.
                    Platform.runLater(() -> {
                        productAutoList.hide();
                    });

                    cboStockType.requestFocus();
                    getBarcodeAginstProduct();
                } else {
                    txtProductName.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /*
        Barcode autofill method
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");

            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }

            barcodeAutoList = sql.setAutoList(txtBarcode, list, null, () -> {
                // The mirror of the product callback: a known barcode fills in the product name
                // and batch state, and an unknown one is cleared and reported.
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

    /*
        batch No autoFill method
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();

            // getProductId returns 0 when name and barcode match no row. The batch query then runs
            // with product_id 0.
            int productId = getProductId(con);
            // Stock out rows are stored with a negative quantity, so the per-batch SUM is the net
            // amount on hand. For example, batch B1 with +10 opening, +5 in and -3 out shows "[Qty
            // 12]". Rows with an empty batch_no, which is how products without batches are saved,
            // are left out.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
            while (rs.next()) {
                HBox hbx = new HBox();

                Label lblBatchNo = new Label(rs.getString("batch_no"));
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");

                lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblBatchNo, Priority.ALWAYS);

                hbx.getChildren().addAll(lblBatchNo, lblQty);
                list.add(hbx);
            }

            // Runs when the user confirms a batch. Opening stock gets a duplicate check, and
            // opening stock and stock in may get the last purchase price filled in.
            sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {

                //Opening stock: check duplicate batch and fill last purchase price
                if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("opening_stock")) {
                    // A disabled batch field has been cleared, so this check matches the opening
                    // row saved with an empty batch_no. In that case the user is warned and focus
                    // returns to the batch field, but nothing is cleared.
                    if (txtBatchNo.isDisable()) {
                        try (java.sql.Connection lambdaCon = dbCon.getConnection()) {
                            String query = "Select null From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = ? and p_name = ?"
                                    + " and barcode = ? and batch_no = ?";

                            PreparedStatement psDup = lambdaCon.prepareStatement(query);
                            psDup.setString(1, hTrans.trans("opening_stock"));
                            psDup.setString(2, txtProductName.getText());
                            psDup.setString(3, txtBarcode.getText());
                            psDup.setString(4, txtBatchNo.getText());
                            ResultSet rsDup = psDup.executeQuery();
                            if (rsDup.next()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                                txtBatchNo.requestFocus();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {
                        // For a batch-wise product, a batch that already has opening stock is
                        // cleared and refocused. Any other batch is offered the last known
                        // purchase price.
                        if (!txtBatchNo.getText().isEmpty()) {
                            try (java.sql.Connection lambdaCon = dbCon.getConnection()) {
                                String query = "Select null From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = ? and p_name = ?"
                                        + " and barcode = ? and batch_no = ?";

                                PreparedStatement psDup = lambdaCon.prepareStatement(query);
                                psDup.setString(1, hTrans.trans("opening_stock"));
                                psDup.setString(2, txtProductName.getText());
                                psDup.setString(3, txtBarcode.getText());
                                psDup.setString(4, txtBatchNo.getText());
                                ResultSet rsDup = psDup.executeQuery();
                                if (rsDup.next()) {
                                    txtBatchNo.clear();
                                    txtBatchNo.requestFocus();
                                    alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
                                } else {
                                    try (java.sql.Connection priceCon = dbCon.getConnection()) {
                                        // LIMIT 1 after ORDER BY Date DESC, ID DESC picks the
                                        // newest matching row. When two rows share a date, the
                                        // higher id wins.
                                        PreparedStatement psPrice = priceCon.prepareStatement("SELECT pur_price FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = ? AND barcode = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY Date DESC , ID DESC LIMIT 1");
                                        psPrice.setString(1, txtProductName.getText());
                                        psPrice.setString(2, txtBarcode.getText());
                                        ResultSet rsPrice = psPrice.executeQuery();
                                        // The price is only filled when the price field is still
                                        // empty, so a price the user has already typed is never
                                        // overwritten.
                                        if (rsPrice.next() && !txtBatchNo.getText().isEmpty() && txtPurchasePrice.getText().isEmpty()) {
                                            txtPurchasePrice.setText(formatter.getAmtVal(rsPrice.getDouble("pur_price")).toPlainString());
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }

                //Stock In: autofill last purchase price
                if (cboStockType.getValue() != null && cboStockType.getValue() == hTrans.trans("stock_in") && !txtBatchNo.getText().isEmpty()) {
                    try (java.sql.Connection lambdaCon = dbCon.getConnection()) {
                        PreparedStatement psPrice = lambdaCon.prepareStatement("SELECT pur_price FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = ? AND barcode = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase') ORDER BY Date DESC , ID DESC LIMIT 1");
                        psPrice.setString(1, txtProductName.getText());
                        psPrice.setString(2, txtBarcode.getText());
                        ResultSet rsPrice = psPrice.executeQuery();
                        if (rsPrice.next() && !txtBatchNo.getText().isEmpty() && txtPurchasePrice.getText().isEmpty()) {
                            txtPurchasePrice.setText(formatter.getAmtVal(rsPrice.getDouble("pur_price")).toPlainString());
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(StockInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /*
        //Get barcode aginst product if barcode exist in database 
     */
    private void getBarcodeAginstProduct() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT barcode FROM tbl_product WHERE p_name = ?");
            ps.setString(1, txtProductName.getText());
            ResultSet rs = ps.executeQuery();
            // When several products share the name, the first row returned supplies the barcode.
            if (rs.next()) {
                txtBarcode.setText(rs.getString("barcode"));
                Platform.runLater(() -> {
                    barcodeAutoList.hide();
                });
                cboStockType.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        //Check Product is without Batch wise or not if without Batch Wise disable textfield
        try (java.sql.Connection con = dbCon.getConnection()) {
            // product_type is compared with the translated without_batch_wise text. A match
            // disables and empties the batch field, and that disabled state changes the duplicate
            // checks, validation and stored batch_no elsewhere.
            PreparedStatement ps = con.prepareStatement("SELECT * From tbl_product where product_type = ? AND p_name = ?");
            ps.setString(1, hTrans.trans("without_batch_wise"));
            ps.setString(2, txtProductName.getText());
            ResultSet rsWithoutBatch = ps.executeQuery();
            if (rsWithoutBatch.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
            } else {
                // Any other product type re-enables the batch field, undoing an earlier product's
                // disable.
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        //Call batchNo method
        batchNoAutoFill();
    }

    /*
        //Get product aginst barcode if product exist in database 
     */
    private void getProductAginstBarcode() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT p_name FROM tbl_product WHERE barcode = ?");
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Hides the product popup, which typing into the name field may have opened.
                txtProductName.setText(rs.getString("p_name"));
                Platform.runLater(() -> {
                    productAutoList.hide();
                });
                cboStockType.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT * From tbl_product where product_type = ? AND barcode = ?");
            ps.setString(1, hTrans.trans("without_batch_wise"));
            ps.setString(2, txtBarcode.getText());
            ResultSet rsWithoutBatch = ps.executeQuery();
            if (rsWithoutBatch.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
            } else {
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        //Call batchNo method
        batchNoAutoFill();
    }

    /*
        Check Stock Types
     */
    private void checkStockType() {
        if (cboStockType.getValue() != null) {
            // Opening stock and stock in record a purchase, so price, total and expiry stay
            // editable.
            if (cboStockType.getValue().equals(hTrans.trans("opening_stock")) || cboStockType.getValue().equals(hTrans.trans("stock_in"))) {
                txtPurchasePrice.setDisable(false);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(false);
                dpkExpiryDate.setDisable(false);

                //Call batchNo method
                batchNoAutoFill();
            } else {
                // Every other choice (stock out) keeps only the quantity editable. It also clears
                // the quantity, so switching from stock in with quantity 5 to stock out leaves the
                // quantity empty.
                txtPurchasePrice.setDisable(true);
                txtQuantity.setDisable(false);
                txtTotalPurchase.setDisable(true);
                dpkExpiryDate.setDisable(true);

                txtPurchasePrice.clear();
                txtQuantity.clear();
                txtTotalPurchase.clear();
                dpkExpiryDate.setValue(null);

                //Call batchNo method
                batchNoAutoFill();
            }

        }
    }

    /*
        Check Product Is Exit or Not
     */
    private boolean isProductIsExit() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_product WHERE p_name = ?");
            ps.setString(1, txtProductName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /*
        Check Barcode available is not in database
     */
    private boolean isBarcodeIsExit() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_product WHERE barcode = ?");
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns the id of the first product matching both the name and barcode text, or 0 when none
     * matches. It uses the caller's connection and leaves closing it to the caller.
     */
    private int getProductId(java.sql.Connection con) throws SQLException {
        PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_product WHERE p_name = ? AND barcode = ?");
        ps.setString(1, txtProductName.getText());
        ps.setString(2, txtBarcode.getText());
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getInt("id") : 0;
    }

    /**
     * Wires every handler and listener, then fills the product and barcode popups last. Save runs
     * validation first, then the product existence check, then saveRecord.
     */
    private void load() {
        btnSave.setOnAction((ActionEvent event) -> {
            if (isNotFieldsEmpty()) {

                SQL sql = new SQL(model);

                if (isProductIsExit()) {
                    saveRecord();
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            }
        });

        // Hides the host pane, detaches this form from root, and clears the keyboard shortcuts by
        // passing nulls to buttonShortcut.
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Empties every field, including product and barcode, and resets the date to today. It
        // re-enables the fields that checkStockType or the batch-type check may have disabled, so
        // the next entry starts from a fully editable form.
        btnDiscard.setOnAction((ActionEvent event) -> {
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

        // Registers Save, Reset and Close with hView.buttonShortcut; the close handler undoes this
        // with nulls.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        //Other variable actions
        otherVariableAction();

        // Runs on every focus change of the quantity field when the selection is the stock_out
        // string and a quantity is present. The net quantity for this name, barcode and batch is
        // the sum of all signed rows; a product without batches matches on an empty batch_no. For
        // example, 12 on hand and 15 entered shows the error and clears the field.
        txtQuantity.focusedProperty().addListener((Observable observable) -> {
            if (cboStockType.getValue() == hTrans.trans("stock_out") && !txtQuantity.getText().isEmpty()) {
                Formatter formatter = new Formatter();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    double productQty = 0;
                    SQL sql = new SQL(model);
                    ReturnValue rv = new ReturnValue();

                    PreparedStatement ps = con.prepareStatement("SELECT SUM(s.quantity) as qty FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id where p_name = ? and barcode = ? and batch_no = ?");
                    ps.setString(1, txtProductName.getText());
                    ps.setString(2, txtBarcode.getText());
                    ps.setString(3, txtBatchNo.getText());
                    ResultSet rs = ps.executeQuery();
                    // An aggregate with no matching rows still returns one row whose SUM is NULL.
                    // getDouble reads that as 0, so any positive quantity is rejected.
                    if (rs.next()) {
                        productQty = rs.getDouble("qty");
                    }

                    if (rv.getValuDouble(txtQuantity) > productQty) {
                        // The English message is built here from the formatted quantity. Every
                        // other language shows the Urdu message through showErrorAlertUrdu.
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(productQty).toPlainString() + " quantity available");
                            txtQuantity.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(productQty).toPlainString() + " مقدار موجود ہے");
                            txtQuantity.clear();
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        //Call product autofill
        productAutoFill();

        //Call barcode autofill
        barcodeAutoFill();

    }

    //Save data into Datbase function defined start here
    private void saveRecord() {

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {

            String query = "Select * From tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where stock_type = ? and p_name = ? and barcode = ? AND batch_no = ?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, hTrans.trans("opening_stock"));
            ps.setString(2, txtProductName.getText());
            ps.setString(3, txtBarcode.getText());
            ps.setString(4, txtBatchNo.getText());
            ResultSet rs = ps.executeQuery();
            // The duplicate lookup runs for every stock type, but it only blocks the save when the
            // selected item is the opening_stock string.
            if (rs.next() && cboStockType.getSelectionModel().getSelectedItem() == hTrans.trans("opening_stock")) {
                cboStockType.setValue(null);
                alerts.showErrorAlert(hTrans.trans("a_title_info"), hTrans.trans("product_exit_openingstock"));
            } else {
                int productId = getProductId(con);

                //Insert in Stock table
                insertStock(productId);

                //Update Product Table
                updateProductQty(productId);

                //Update Expiry table
                if (cboStockType.getValue() != hTrans.trans("stock_out")) {
                    updateExpiryAlert(productId);
                }

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                productAutoFill();
                barcodeAutoFill();
                batchNoAutoFill();

                //Clear all fields after save record
                txtBatchNo.clear();
                txtPurchasePrice.clear();
                txtQuantity.clear();
                txtTotalPurchase.clear();
                txtDiscription.clear();
                dpkExpiryDate.setValue(null);

                txtProductName.requestFocus();

                // Fires the refresh button held by the model, so that button's own handler runs
                // after the save.
                model.getBtnRefresh().fire();
                batchNoAutoFill();
            }
        } catch (SQLException | IllegalStateException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Applies this entry to the product's running quantity. For example, a qty of 20 with stock
     * out of 5 becomes 15, and with stock in of 5 becomes 25. The product's expiry date is
     * replaced by this entry's date, or set to null when none is given. A stock out keeps the
     * stored expiry date.
     */
    private void updateProductQty(int productId) {
        // If no product has this id, the quantity starts from 0 and the stored expiry date is
        // taken as absent.
        try (java.sql.Connection con = dbCon.getConnection()) {

            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);

            double productQty = 0;
            Object productExpiry = null;
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty, expiry_date FROM tbl_product where id = '" + productId + "'");
            if (rs.next()) {
                productQty = rs.getDouble("qty");
                productExpiry = rs.getObject("expiry_date");
            }

            String query3 = "UPDATE tbl_product SET expiry_date=?,qty=? WHERE id='" + productId + "'";
            // The update is prepared through dbCon rather than con, so its connection is closed
            // separately through ps.getConnection().
            PreparedStatement ps = dbCon.prepareStatement(query3);

            //Expiry Date
            if (cboStockType.getValue() == hTrans.trans("stock_out") && productExpiry != null) {
                ps.setObject(1, productExpiry);
            } else if (dpkExpiryDate.getValue() == null) {
                ps.setNull(1, java.sql.Types.DATE);
            } else {
                // LocalDate.toString writes the ISO yyyy-MM-dd form.
                ps.setString(1, dpkExpiryDate.getValue().toString());
            }

            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                //Quantity
                ps.setDouble(2, productQty - rv.getValuDouble(txtQuantity));
            } else {
                //Quantity
                ps.setDouble(2, productQty + rv.getValuDouble(txtQuantity));
            }

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one tbl_stock row from the form. The id comes from sql.getIncId. The row's own
     * prepared statement connection is closed after executing. Any SQL error is logged and
     * rethrown as IllegalStateException so saveRecord aborts the remaining steps.
     */
    private void insertStock(int productId) {
        try {
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);

            //Insert into tbl_stock
            int stockId = sql.getIncId("tbl_stock");
            PreparedStatement psStock = dbCon.prepareStatement("INSERT INTO tbl_stock(id,date, batch_no, quantity,pur_price, expiry_date,expiry_status,stock_type,description,product_id) VALUES (?,?,?,?,?,?,?,?,?,?)");
            psStock.setInt(1, stockId);
            psStock.setString(2, dpxDate.getValue().toString());
            psStock.setString(3, txtBatchNo.getText());

            // Stock out quantities are stored negated as text: "5" becomes "-5". This lets every
            // SUM(quantity) in this class yield the net quantity on hand.
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                //Quantity
                psStock.setString(4, "-" + txtQuantity.getText());
            } else {
                //Quantity
                psStock.setString(4, txtQuantity.getText());
            }

            // Only opening stock and stock in carry a purchase price. Other types store SQL NULL,
            // since java.sql.Types.NULL is 0.
            if (cboStockType.getValue() == hTrans.trans("opening_stock") || cboStockType.getValue() == hTrans.trans("stock_in")) {
                //Purchase Price
                psStock.setDouble(5, rv.getValuDouble(txtPurchasePrice));
            } else {
                psStock.setNull(5, 0);
            }

            //Expiry Date
            if (dpkExpiryDate.getValue() == null) {
                psStock.setNull(6, java.sql.Types.DATE);
            } else {
                psStock.setString(6, dpkExpiryDate.getValue().toString());
            }

            // New rows always start with expiry_status "OFF".
            psStock.setString(7, "OFF");
            // stock_type is stored as a fixed English label whatever the UI language. Any
            // selection that is neither the stock_out nor the stock_in string is saved as "Opening
            // Stock".
            if (cboStockType.getValue() == hTrans.trans("stock_out")) {
                psStock.setString(8, "Stock Out");
            } else if (cboStockType.getValue() == hTrans.trans("stock_in")) {
                psStock.setString(8, "Stock In");
            } else {
                psStock.setString(8, "Opening Stock");
            }
            psStock.setString(9, txtDiscription.getText());
            psStock.setInt(10, productId);
            psStock.executeUpdate();
            psStock.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Updates the first tbl_expiry_alert row for the product with the form's expiry date and batch
     * number. It inserts nothing; with no existing row the id stays 0 and the update targets id 0.
     */
    private void updateExpiryAlert(int productId) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);

            int expiryAlertId = 0;
            // Only the first alert row is used, even if the product has several.
            ResultSet rsExpiry = dbCon.csExecuteQuery(con, "SELECT * From tbl_expiry_alert WHERE product_id ='" + productId + "'");
            if (rsExpiry.next()) {
                expiryAlertId = rsExpiry.getInt("id");
            }

            String query2 = "UPDATE tbl_expiry_alert SET expiry_date =?,batch_no =? WHERE id='" + expiryAlertId + "'";
            PreparedStatement psAlert = dbCon.prepareStatement(query2);

            //Expiry Date
            if (dpkExpiryDate.getValue() == null) {
                psAlert.setNull(1, java.sql.Types.DATE);
            } else {
                psAlert.setString(1, dpkExpiryDate.getValue().toString());
            }
            //Batch No
            psAlert.setString(2, txtBatchNo.getText());

            psAlert.executeUpdate();
            psAlert.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Set all fields is not empty before save
    private boolean isNotFieldsEmpty() { // Function to check empty fields.

        if (dpxDate.getValue() != null && !txtProductName.getText().isEmpty() && !txtBarcode.getText().isEmpty() && cboStockType.getValue() != null && !txtBatchNo.getText().isEmpty() && !txtPurchasePrice.getText().isEmpty() && !txtQuantity.getText().isEmpty() && !txtTotalPurchase.getText().isEmpty()) {
            return true;
        }

        String msg = "";
        int num = 0;

        if (dpxDate.getValue() == null) {
            num++;
            msg += num + ". " + dpxDate.getPromptText() + "\n";
        }

        if (txtProductName.getText().isEmpty()) {
            num++;
            msg += num + ". " + txtProductName.getPromptText() + "\n";
        }

        if (txtBarcode.getText().isEmpty()) {
            num++;
            msg += num + ". " + txtBarcode.getPromptText() + "\n";
        }

        if (cboStockType.getValue() == null) {
            num++;
            msg += num + ". " + cboStockType.getPromptText() + "\n";
        }

        // The batch number is only required while the field is enabled. A product without batches,
        // whose batch field is disabled and empty, still passes.
        if (txtBatchNo.isDisable() == false) {
            if (txtBatchNo.getText().isEmpty()) {
                num++;
                msg += num + ". " + txtBatchNo.getPromptText() + "\n";
            }
        }

        // Price and total are required only for opening stock, stock in or no selection. For a
        // stock out entry, an empty price and total leave msg empty, so the method returns true
        // below even though the fast path failed.
        if ((cboStockType.getValue() == hTrans.trans("opening_stock") || cboStockType.getValue() == hTrans.trans("stock_in") || cboStockType.getValue() == null) && txtPurchasePrice.getText().isEmpty()) {
            num++;
            msg += num + ". " + txtPurchasePrice.getPromptText() + "\n";
        }

        if (txtQuantity.getText().isEmpty()) {
            num++;
            msg += num + ". " + txtQuantity.getPromptText() + "\n";
        }

        if ((cboStockType.getValue() == hTrans.trans("opening_stock") || cboStockType.getValue() == hTrans.trans("stock_in") || cboStockType.getValue() == null) && txtTotalPurchase.getText().isEmpty()) {
            num++;
            msg += num + ". " + txtTotalPurchase.getPromptText() + "\n";
        }

        if (msg.isEmpty()) {
            return true;
        }
        // Any asterisks in the prompt texts are removed before the list is shown.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), msg.replaceAll("\\*", ""));
        return false;
    }

}
