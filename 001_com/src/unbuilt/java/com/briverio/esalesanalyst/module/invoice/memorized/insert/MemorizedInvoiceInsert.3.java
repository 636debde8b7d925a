/*
 * Builds rows for a memorized invoice table from a scanned barcode and keeps the invoice totals in
 * step with them. textFieldInsideTable either appends a new row or raises the quantity of rows
 * that already hold the barcode, depending on productWithoutBatchExists. A new row's controls are
 * filled from tbl_product, tbl_stock and tbl_price_list, then wired with listeners that recompute
 * the line total and the shared total, charges and discount fields. productWithBatchExistsInDb
 * answers whether any stock row exists for a product and batch pair.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * None of the fields below has an initializer, so each one must be assigned before
 * textFieldInsideTable runs, or the first dereference throws a NullPointerException.
 */
public class MemorizedInvoiceInsert {

    //<editor-fold defaultstate="collapsed" desc="initialize variables">
    public JFXComboBox cboInvoiceType;

    private JFXTextField txtBarcode;

    /**
     * Its items list is the single store of rows: new rows are appended to it, totals are summed
     * over it, and the duplicate-barcode branch scans it.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;

    /**
     * Each column is bound in textFieldInsideTable by a PropertyValueFactory name that must match
     * a getter on MemorizedInvoiceModel, except clmNo, which shows a running line number.
     */
    private TableColumn clmNo;
    private TableColumn clmItemName;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmQuantityAvailable;
    private TableColumn clmPurchasePrice;
    private TableColumn clmPrice;
    private TableColumn clmTax;
    private TableColumn clmTotal;
    private TableColumn clmComment;
    private TableColumn clmLocation;
    private TableColumn clmSelectRecord;

    /**
     * txtTotalAmount receives the sum of all row totals and txtAfterCharges receives that sum plus
     * the value in txtCharges.
     */
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;

    private JFXTextField txtDiscountInPercentage;

    private JFXTextField txtTax;
    private JFXTextField txtPaidAmount;

    /**
     * Passed to the SQL and Func helpers that textFieldInsideTable creates on each call.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Each query opens its own connection from this object and closes it through
     * try-with-resources, so no connection outlives a single lookup.
     */
    private Connection dbCon;
    //</editor-fold>

    private void textFieldInsideTable(String barcode) {
        //<editor-fold defaultstate="collapsed" desc="Initialize">
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // retVal turns field text into numbers; the row listeners capture it, so it stays in use
        // for as long as the row exists.
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        //</editor-fold>
        if (!productWithoutBatchExists()) {
            //<editor-fold defaultstate="collapsed" desc="Declare and create variables">
            JFXAutoCompletePopup<String> batchNoAutoList = new JFXAutoCompletePopup<>();

            // Stays 0 when the barcode has no row in tbl_product, and every later stock and price
            // query then runs with product id 0.
            int productId = 0;
            //Create Controls for row
            //Product Barcode
            Label lblBarcode = new Label(barcode);
            //Product Item Name
            Label lblItemName = new Label();
            //Batch No
            TextField txtBatchNo = new TextField();
            //Quantity
            TextField txtQuantity = new TextField();
            //Available Quantity
            Label lblAvailable = new Label();
            //Purchase Price
            Label lblPurPrice = new Label();
            //Price
            TextField txtPrice = new TextField();
            //Tax
            TextField txtTax = new TextField();
            //Total
            Label lblTotal = new Label();
            //Comment
            Label lblComment = new Label();
            //Location
            Label lblLocation = new Label();
            //Close Button
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="get product details from db One time on control creation">
            //get product id, name, tax and location from db
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The barcode is bound as a parameter, and only the first matching product is
                // read; with no match the name, location and tax controls stay empty.
                PreparedStatement ps = con.prepareStatement("SELECT id, p_name,tax, location FROM tbl_product WHERE barcode = ?");
                ps.setString(1, barcode);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    lblLocation.setText(rs.getString("location"));
                    txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                }
            } catch (SQLException ex) {
                // SQL errors are only logged, so the row is still built from whatever was filled
                // before the failure.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //</editor-fold>
            final int finalProductId = productId;

            // The disabled state of txtBatchNo doubles as the flag for the non-batchwise path that
            // follows, so the stock and price lookups below run only for products that are not
            // batchwise. For a batchwise product the first batch is prefilled only when
            // productExistsInTable is false.
            if (!productIsBatchwise(productId)) {//check is productBatchwise not then disable batchNo
                txtBatchNo.setDisable(true);
            } else if (!productExistsInTable()) {
                //<editor-fold defaultstate="collapsed" desc="get first batch of product that qty is avilable and then autofill batchNo,tax,purchaseprice,price">
                //get first batch of product that qty is avilable and then autofill batchNo,tax,purchaseprice,price
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Groups stock by batch and picks the first batch, in whatever order the
                    // database returns the groups, whose summed quantity is positive. For example,
                    // batch A at 0 and batch B at 5 gives B, then break stops the loop.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' GROUP BY BATCH_NO");
                    while (rs.next()) {
                        if (rs.getDouble("qty") > 0) {
                            txtBatchNo.setText(rs.getString("batch_no"));
                            //call calculation function
                            calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblPurPrice, lblComment);
                            break;
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                //</editor-fold>
            }
            //<editor-fold defaultstate="collapsed" desc="if product is not batchwise">
            //if product is not batchwise
            if (txtBatchNo.isDisable()) {
                // The aggregate has no GROUP BY, so the loop body runs once. If there is no stock
                // at all, SUM is SQL NULL, getDouble reads it as 0, and the error branch is taken.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    //get available quantity of the product from db
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id  = '" + productId + "'");
                    while (rs.next()) {
                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                            //get comment and sales price
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                // Only the first price-list row for the product is used, and it
                                // supplies both the comment and the price.
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = '" + productId + "'");
                                if (rs1.next()) {
                                    lblComment.setText(rs1.getString("comment"));
                                    // The invoice type picks the price column: retail uses the
                                    // sales price, anything else uses the wholesale price. The
                                    // test compares the selected text with the translated word.
                                    if (hTrans.trans("retail").equals(cboInvoiceType.getSelectionModel().getSelectedItem())) {
                                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                                    } else {
                                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            //get average purchase price
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                // A weighted average cost over incoming stock only, leaving out
                                // invoice, return and stock-out movements. For example, 10 units
                                // at 5 and 30 units at 7 give (50 + 210) / 40 = 6.5. The CASE
                                // returns 0 instead of dividing by zero.
                                ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                                if (rs2.next()) {
                                    lblPurPrice.setText(formatter.getAmtVal(rs2.getDouble("pur_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            // Reached when the summed quantity is 0 or negative. After the alert
                            // and the cleared fields, the row is still appended below.
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            //<editor-fold defaultstate="collapsed" desc="Clear Form">
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtPrice.clear();
                            lblPurPrice.setText("");
                            lblTotal.setText("");
                            lblComment.setText("");
                            //</editor-fold>
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
            //</editor-fold>

            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax);

            //<editor-fold defaultstate="collapsed" desc="Add controls to the row">
            ObservableList<MemorizedInvoiceModel> items = tblInvoice.getSelectionModel().getTableView().getItems();
            // The row wraps the live controls themselves, so later edits to those controls are
            // what the table shows.
            items.add(new MemorizedInvoiceModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity, lblAvailable, lblPurPrice, txtPrice, txtTax, lblTotal, lblLocation, lblComment, btnDelete));
            tblInvoice.setItems(items);
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="Set_floatingPointVlidation">
            InputRestrict input = new InputRestrict();
            // Limits these cells to decimal input, so the listeners that parse them see numeric
            // text.
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="txtQuantity listeners">
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$15(finalProductId,
                    txtBatchNo, retVal, txtQuantity, lblAvailable, formatter, txtPrice, txtTax, lblTotal, observable, oldValue, newValue));

            // Quantity defaults to 1 only when an available quantity was found. Because this
            // setText runs after the quantity listener is attached, the listener also runs for
            // this first value.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }

            txtQuantity.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$16(event));

            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="foreach total calculetion">
            double TotalAmount = 0;
            // Recomputes the summary fields from every row's total. For example, rows of 10 and
            // 15.5 with charges of 2 give a total of 25.5 and an after-charges value of 27.5. The
            // fields are rewritten on each pass, so only the last pass counts.
            ObservableList<MemorizedInvoiceModel> itemsForTotal = tblInvoice.getSelectionModel().getTableView().getItems();
            for (MemorizedInvoiceModel model1 : itemsForTotal) {
                TotalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal((TotalAmount + retVal.getValuDouble(txtCharges))).toPlainString());
            }
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="txtPrice cell listener">
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$17(retVal,
                    txtQuantity, txtPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="txtTax cell listener">
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$18(retVal,
                    txtTax, txtQuantity, txtPrice, lblTotal, formatter, observable, oldValue, newValue));

            // The delete icon is handed to the tax key handler along with the event.
            txtTax.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$19(btnDelete, event));
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="txtCharges cell listener">
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$20(formatter,
                    retVal, observable, oldValue, newValue));
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="lblTotal cell listener">
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$21(retVal,
                    formatter, observable, oldValue, newValue));
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="btnDelete cell listener">
            btnDelete.setOnMouseClicked((MouseEvent event) -> _lambda$textFieldInsideTable$22(retVal, formatter, event));
            //</editor-fold>
            //Scroll to new Cell automatically
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends MemorizedInvoiceModel> c) -> {
                // A ListChangeListener.Change must be advanced with next() before it is read.
                c.next();
                int size = tblInvoice.getItems().size();
                // Guards scrollTo against an empty list, which happens when the last row is
                // removed.
                if (size > 0) {
                    tblInvoice.scrollTo(size - 1);
                }
            });

            //<editor-fold defaultstate="collapsed" desc="table view data">
            TableViewSerialNo views = new TableViewSerialNo();
            // LineNumbersCellFactory is an inner class, so it is created through an instance of
            // TableViewSerialNo.
            clmNo.setCellFactory(views.new LineNumbersCellFactory<>());
            // PropertyValueFactory looks up a clmProductProperty() or getClmProduct() method by
            // this name, so renaming a model getter silently blanks the column.
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));

            btnDelete.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$24(event));
            //</editor-fold>

            if (productIsBatchwise(productId)) {
                // Builds the batch suggestions, one HBox per batch that has a non-empty batch
                // number and positive summed stock. HAVING drops batches whose stock has run out.
                ArrayList<HBox> list = new ArrayList<>();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs.next()) {
                        HBox hbx = new HBox();
                        Label lblBatchNo = new Label(rs.getString("batch_no"));
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        // Letting the batch label grow pushes the quantity label to the right edge
                        // of each suggestion.
                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
                        hbx.getChildren().addAll(lblBatchNo, lblQty);
                        list.add(hbx);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The callback runs when a suggestion is chosen and recalculates the row from the
                // batch that was picked.
                sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                    String text = txtBatchNo.getText();
                    //keep only the batch number in front of the separator
                    String[] textParts = text.split("\u02d1");
                    // Keeps only the text before the separator. Text without a separator is kept
                    // whole, and empty text splits to a single empty string, so index 0 always
                    // exists.
                    txtBatchNo.setText(textParts[0]);
                    batchNoAutoList.hide();
                    // An empty batch number clears the derived fields instead of calling
                    // calcBatchWiseProduct.
                    if (!txtBatchNo.getText().isEmpty()) {
                        calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblPurPrice, lblComment);
                    } else {
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblPurPrice.setText("");
                        lblTotal.setText("");
                        lblComment.setText("");

                    }
                });
            }

        }//<editor-fold desc="If same product exist then qty increse">
        else {
            // Every row whose barcode matches gets its quantity raised. No new row is added, and
            // the product is not looked up again.
            int as = tblInvoice.getItems().size();
            for (int i = 0; i < as; i++) {
                // This local model shadows the field of the same name inside the loop.
                MemorizedInvoiceModel model = (MemorizedInvoiceModel) tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    // String.valueOf of a double always prints a decimal part, so the quantity
                    // text becomes, for example, 3.0. Setting the text also fires the quantity
                    // listener that was attached when the row was created.
                    model.getClmQty().setText(String.valueOf(retVal.getValuDouble(model.getClmQty()) + retVal.getValuInt("1")));
                }
            }
        }
        //</editor-fold>
        //<editor-fold desc="txtCharges keyListener">
        txtCharges.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$26(event));
        //</editor-fold>
        //<editor-fold desc="txtDiscountInPercentage keyListener">
        txtDiscountInPercentage.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$27(event));
        //</editor-fold>
        //<editor-fold desc="txtDiscount keyListener">
        txtDiscount.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$28(event));
        //</editor-fold>
        //<editor-fold desc="txtPaidAmount keyListener">
        txtPaidAmount.setOnKeyPressed((KeyEvent event) -> _lambda$textFieldInsideTable$29(event));
        //</editor-fold>
    }

    /**
     * Product id is concatenated into the SQL while the batch is bound as a parameter. The result
     * is true as soon as any stock row matches the pair.
     */
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = ?");
            ps.setString(1, batch);
            ResultSet rs = ps.executeQuery();
            // The loop returns on its first pass, so it acts as a single existence check.
            while (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached when no stock row matches or when the query fails, since the exception is logged
        // rather than rethrown.
        return false;
    }
}
