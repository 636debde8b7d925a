/*
 * Loads the lines of a chosen purchase order into an editable purchase-entry table, with one row
 * of JavaFX controls for each ordered product that still has quantity left to receive. For each
 * detail row, getOrderDetailByOrderNo runs a chain of lookups, each on its own connection: the
 * product's batch type, the order's advance payment and supplier balance, whether a purchase
 * already exists for the order, how much has already been received, and the latest stock prices.
 * Each row's controls get numeric validation, amount calculation, a running table total and a
 * batch-number autocomplete before the row is added to the table's item list. The selected item of
 * cboOrderNo is the key that every order query shares, and the column cell factories are set after
 * all rows are built.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Holds the purchase-entry controls, which getOrderDetailByOrderNo reads and writes directly as
 * fields rather than taking as arguments.
 */
public class PurchaseInsert {

    /**
     * Its selected item is bound through setObject to every order_no parameter below, so the
     * driver receives whatever type the combo box holds.
     */
    private JFXComboBox cboOrderNo;

    private JFXTextField txtSupplier;

    private JFXTextField txtSupplierCurrentBal;

    private JFXTextField txtBarcode;

    /**
     * Each row is a PurchaseInsertModel holding the live editing controls of one order line; the
     * same items list is cleared, refilled and summed by the amount listener.
     */
    private TableView<PurchaseInsertModel> tblPurchase;

    private TableColumn clmSrNo;

    private TableColumn clmLocation;

    private TableColumn clmBarCode;

    private TableColumn clmProduct;

    private TableColumn clmBatchNo;

    private TableColumn clmUom;

    private TableColumn clmExpiryDate;

    private TableColumn clmPurchasePrice;

    private TableColumn clmBookedQuantity;

    private TableColumn clmReceivePiece;

    private TableColumn clmAmount;

    private TableColumn clmRetailPrice;

    private TableColumn clmWholeSalePrice;

    private TableColumn clmComment;

    private TableColumn clmAction;

    /**
     * Shows the order's advance payment only while no purchase has been recorded against that
     * order; otherwise it is emptied.
     */
    private JFXTextField txtAdvancePaid;

    /**
     * Receives the sum of all row amounts whenever any row's amount text changes.
     */
    private TextField txtTotalAmount;

    /**
     * Supplier suggestion popup; this method only hides it once the supplier has been filled from
     * the order.
     */
    private final JFXAutoCompletePopup<String> supplierAutoList;
    private Model model;
    /**
     * Translates the key "without_batch_wise" into the product_type value compared against
     * tbl_product.
     */
    private Trans hTrans;
    /**
     * Supplies a fresh JDBC connection for each query; each one is closed when its
     * try-with-resources block ends.
     */
    private Connection dbCon;


    // <editor-fold defaultstate="collapsed" desc="Get order detail by orderNo">
    /**
     * This method will get order detail by orderNo.
     *
     */
    private void getOrderDetailByOrderNo() {
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Func fn = new Func(model);
        Formatter formatter = new Formatter();
        // sel is the table's own items list, not a copy, so the clear on the next line empties it
        // too, and rows added to it later appear directly in the table.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        tblPurchase.getItems().clear();
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Each result is one ordered product with its ordered quantity and purchase price,
            // joined to its product fields and its unit-of-measure name; the loop builds one table
            // row per result.
            PreparedStatement ps = con.prepareStatement("SELECT o.product_id,o.qty, p.barcode, p.p_name, p.location, u.category_name, o.pur_price, o.qty FROM tbl_order_detail AS o "
                    + "INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = p.uom WHERE order_no = ?");
            ps.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A new SQL helper and batch popup are created for each row, so each row's date
                // picker and batch autocomplete are configured on their own.
                SQL sql = new SQL(model);
                JFXAutoCompletePopup<String> batchNoAutoList = new JFXAutoCompletePopup<>();

                int productId = rs.getInt("product_id");
                // Locks the supplier field as soon as the order yields a detail row, because the
                // supplier is filled from the order further down.
                txtSupplier.setEditable(false);
                Label lblLocation = new Label();

                Label lblBarcode = new Label();

                Label lblProduct = new Label();

                // Batch-number field: disabled for products of the without-batch type, and fed by
                // the batch autocomplete for the others.
                TextField txtBarch = new TextField();

                Label lblUom = new Label();

                DatePicker dpkExpiryDate = new DatePicker();
                sql.configDatePicker(dpkExpiryDate);
                fn.showDateOnClicked(dpkExpiryDate);

                TextField txtPurPrice = new TextField();

                Label lblBkdQty = new Label();

                TextField txtRecQty = new TextField();

                TextField txtAmount = new TextField();

                TextField txtRetail = new TextField();

                TextField txtWholeSale = new TextField();

                TextField txtComment = new TextField();
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                lblLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                lblUom.setText(rs.getString("category_name"));
                // Starts as the ordered quantity; the already received quantity is subtracted
                // further down, so the label ends up showing what is still to be received.
                lblBkdQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());
                //getting product of without batch type
                try (java.sql.Connection conProduct = dbCon.getConnection()) {
                    // Matches on barcode and name rather than productId, so any product row of the
                    // without-batch type with the same barcode and name selects this branch.
                    PreparedStatement psWithoutBatch = conProduct.prepareStatement("SELECT * From tbl_product where product_type = ? AND barcode = ? AND p_name = ?");
                    psWithoutBatch.setString(1, hTrans.trans("without_batch_wise"));
                    psWithoutBatch.setString(2, lblBarcode.getText());
                    psWithoutBatch.setString(3, lblProduct.getText());
                    ResultSet rsWithoutBatch = psWithoutBatch.executeQuery();
                    if (rsWithoutBatch.next()) {
                        txtBarch.setDisable(true);
                        // Differs from the batch-wise call only in its third argument, which is
                        // txtRecQty here instead of txtBarch, matching the batch field being
                        // disabled.
                        fn.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBarch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale,
                                txtComment);
                        try (java.sql.Connection conStock = dbCon.getConnection()) {
                            // Takes the most recent stock entry of type Opening Stock, Purchase or
                            // Stock In for this product and batch, ordered by date and then by id,
                            // and reads its price-list prices, comment and expiry. With the LEFT
                            // JOIN, a batch that has no price-list entry gives SQL NULL prices,
                            // which getDouble returns as 0.
                            PreparedStatement psStock = conStock.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                                    + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                                    + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            // Nothing in this method has set the batch field yet, so this matches
                            // stock entries whose batch_no equals the field's current text.
                            psStock.setString(1, txtBarch.getText());
                            ResultSet rsStock = psStock.executeQuery();
                            if (rsStock.next()) {
                                txtRetail.setText(formatter.getAmtVal(rsStock.getDouble("sales_price")).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rsStock.getDouble("whole_sale_price")).toPlainString());
                                txtComment.setText(rsStock.getString("comment"));
                                // The null check comes before parsing, and LocalDate.parse needs
                                // the string in ISO yyyy-MM-dd form, otherwise it throws
                                // DateTimeParseException, which the SQLException catch does not
                                // handle.
                                dpkExpiryDate.setValue(rsStock.getDate("expiry_date") == null ? null : LocalDate.parse(rsStock.getString("expiry_date")));
                            } else {
                                // When no stock entry matches, price and comment are emptied, but
                                // the expiry picker keeps whatever value it had.
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {
                        fn.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBarch, txtBarch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale,
                                txtComment);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //get advance paid amount of particular order
                try (java.sql.Connection conOrder = dbCon.getConnection()) {
                    // Runs once per detail row, so the advance payment and supplier are reloaded
                    // for every line of the same order; the last order row read sets the fields.
                    PreparedStatement psOrder = conOrder.prepareStatement("SELECT * FROM tbl_order where order_no = ?");
                    psOrder.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                    ResultSet rsOrder = psOrder.executeQuery();
                    while (rsOrder.next()) {
                        //set advance paid
                        txtAdvancePaid.setText(formatter.getAmtVal(rsOrder.getDouble("adv_payment")).toPlainString());
                        try (java.sql.Connection conSupplier = dbCon.getConnection()) {
                            // Sums every ledger amount of the order's supplier to get the current
                            // balance. A supplier with no ledger rows yields no group, which
                            // leaves the name and balance fields unchanged.
                            PreparedStatement psSupplier = conSupplier.prepareStatement("SELECT SUM(amount) AS amt, s.name FROM tbl_supplier AS s INNER JOIN "
                                    + "tbl_supplier_ledger AS sl ON sl.supplier_id = s.id where s.id = ? GROUP BY s.name");
                            psSupplier.setString(1, rsOrder.getString("supplier_id"));
                            ResultSet rsSupplier = psSupplier.executeQuery();
                            while (rsSupplier.next()) {
                                txtSupplier.setText(rsSupplier.getString("name"));
                                txtSupplierCurrentBal.setText(formatter.getAmtVal(rsSupplier.getDouble("amt")).toPlainString());
                                // Deferred with Platform.runLater, so the hide runs on the FX
                                // thread after the text changes above.
                                Platform.runLater(() -> supplierAutoList.hide());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // <editor-fold defaultstate="collapsed" desc="check if already created">
                try (java.sql.Connection conPurchase = dbCon.getConnection()) {
                    // A purchase already saved against this order clears the advance, so the
                    // advance appears only on the first purchase made from an order.
                    PreparedStatement psPurchase = conPurchase.prepareStatement("SELECT null FROM tbl_purchase, tbl_order WHERE tbl_order.order_no = tbl_purchase.order_no AND "
                            + "tbl_purchase.order_no = ?");
                    psPurchase.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                    ResultSet rsPurchase = psPurchase.executeQuery();
                    if (rsPurchase.next()) {
                        txtAdvancePaid.setText("");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
                double qty = 0;
                try (java.sql.Connection conProductList = dbCon.getConnection()) {
                    // Every product id sharing this name and barcode is included, so receipts
                    // recorded under any of them count against this line.
                    PreparedStatement psProductList = conProductList.prepareStatement("SELECT * FROM tbl_product where p_name = ? and barcode = ?");
                    psProductList.setString(1, lblProduct.getText());
                    psProductList.setString(2, lblBarcode.getText());
                    ResultSet rsProductList = psProductList.executeQuery();
                    while (rsProductList.next()) {
                        // This inner try has no catch of its own; an SQLException here goes to the
                        // outer catch, which logs it and leaves qty at whatever had been summed so
                        // far.
                        try (java.sql.Connection conDetail = dbCon.getConnection()) {
                            PreparedStatement psDetail = conDetail.prepareStatement("SELECT * FROM tbl_purchase_detail where order_no = ? AND product_id = ?");
                            psDetail.setObject(1, cboOrderNo.getSelectionModel().getSelectedItem());
                            psDetail.setString(2, rsProductList.getString("id"));
                            ResultSet rsDetail = psDetail.executeQuery();
                            while (rsDetail.next()) {
                                // Example: two earlier purchase details for this order and product
                                // with rec_qty 4 and 3 give qty 7.
                                qty += rsDetail.getDouble("rec_qty");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Repeats the stock price lookup for every product, batch-wise or not, still
                // matching on the batch field's unset text, so these values replace those filled
                // in the without-batch branch.
                try (java.sql.Connection conPrice = dbCon.getConnection()) {
                    PreparedStatement psPrice = conPrice.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                            + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    psPrice.setString(1, txtBarch.getText());
                    ResultSet rsPrice = psPrice.executeQuery();
                    if (rsPrice.next()) {
                        txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price")).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price")).toPlainString());
                        txtComment.setText(rsPrice.getString("comment"));
                        dpkExpiryDate.setValue(rsPrice.getDate("expiry_date") == null ? null : LocalDate.parse(rsPrice.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Example: booked 10 with qty 7 already received leaves 3 in the label; booked 10
                // with 10 received leaves 0.
                lblBkdQty.setText(formatter.getQtyVal(rv.getValuDouble(lblBkdQty.getText()) - qty).toPlainString());
                //field validation
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtAmount);
                // Links this row's received quantity, purchase price and amount so they stay
                // consistent as the user edits them.
                CalcPriceOrTotal calc = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                calc.applyPriceListener();
                //calculate total amount
                txtAmount.textProperty().addListener((InvalidationListener) observable -> {
                    double totalAmount = 0;
                    ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseInsertModel model : sel1) {
                        totalAmount += rv.getValuDouble(model.getAmount().getText());
                        txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
                    }
                });
                // The delete icon hands the shared ReturnValue and Formatter on to
                // _lambda$getOrderDetailByOrderNo$24 together with the mouse event.
                btnDelete.setOnMouseClicked(event -> _lambda$getOrderDetailByOrderNo$24(rv, formatter, event));
                // Only lines with quantity left to receive are added; a fully received line still
                // gets its controls and listeners built but never appears in the table.
                if (rv.getValuDouble(lblBkdQty.getText()) > 0) {
                    sel.add(new PurchaseInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBarch, lblUom, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, 0.0, btnDelete));
                    // Passes the list the table already holds, so the table keeps the same items
                    // list.
                    tblPurchase.setItems(sel);
                }

                // <editor-fold defaultstate="collapsed" desc="set auto list">
                //set autolist for batch no
                ArrayList<String> list = new ArrayList<>();
                try (java.sql.Connection conBatch = dbCon.getConnection()) {
                    // Batch suggestions are every distinct non-empty batch number ever recorded in
                    // stock for this product.
                    ResultSet rsBatch = dbCon.csExecuteQuery(conBatch, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rsBatch.next()) {
                        list.add(rsBatch.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The first callback hides this row's batch popup on the FX thread. The second
                // clears the table selection, moves focus to the barcode field and reruns the
                // stock lookup with whatever batch the field holds at that point, so retail,
                // wholesale, comment and expiry then reflect that batch.
                sql.setAutoList(txtBarch, list, batchNoAutoList, () -> {
                    Platform.runLater(() -> {
                        batchNoAutoList.hide();
                    });
                }, () -> {
                    tblPurchase.getSelectionModel().clearSelection();
                    txtBarcode.requestFocus();
                    try (java.sql.Connection conSelect = dbCon.getConnection()) {
                        PreparedStatement psSelect = conSelect.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                                + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                                + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        psSelect.setString(1, txtBarch.getText());
                        ResultSet rsSelect = psSelect.executeQuery();
                        if (rsSelect.next()) {
                            txtRetail.setText(formatter.getAmtVal(rsSelect.getDouble("sales_price")).toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(rsSelect.getDouble("whole_sale_price")).toPlainString());
                            txtComment.setText(rsSelect.getString("comment"));
                            dpkExpiryDate.setValue(rsSelect.getDate("expiry_date") == null ? null : LocalDate.parse(rsSelect.getString("expiry_date")));
                        } else {
                            txtRetail.clear();
                            txtWholeSale.clear();
                            txtComment.clear();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });
                // </editor-fold>

            }
            // Runs even when the order has no lines. The serial-number column shows row positions
            // from a line-number factory rather than a model property.
            TableViewSerialNo views = new TableViewSerialNo();
            this.clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());
            // PropertyValueFactory resolves each name to a matching property or getter method on
            // PurchaseInsertModel, such as locationProperty() or getLocation(), so these strings
            // must match the model's accessors exactly.
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceivePiece.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        } catch (SQLException ex) {
            // A failure in the order detail query also skips the column setup, because both sit
            // inside this try; rows added before the failure stay in the table.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // </editor-fold>
}
