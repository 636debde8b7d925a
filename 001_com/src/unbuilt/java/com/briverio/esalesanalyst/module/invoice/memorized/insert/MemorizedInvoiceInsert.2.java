/*
 * Builds the entry screen for a memorized invoice. It loads autocomplete lists for banks, products
 * and barcodes, salesmen and customers from the database, and turns one saved invoice line into an
 * editable table row. textFieldInsideTableMemorize reads product id, batch, quantity, price and
 * tax from a result-set row and looks up product details and stock. It wraps the new label and
 * text-field editors in a MemorizedInvoiceModel, appends that to tblInvoice and attaches listeners
 * that keep row and invoice totals current. Every query gets its own connection from dbCon through
 * try-with-resources, and the invoice-level total fields are shared by all rows.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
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

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class MemorizedInvoiceInsert {

    /**
     * Root node handed out by getView; it is final, so it is assigned once per instance.
     */
    private final StackPane view;
    private JFXTextField txtSalesMan, txtBank, txtBarcode, txtCustomerName;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    /**
     * Raw-typed table columns; their cell factories are set again each time a memorized row is
     * added.
     */
    private TableColumn clmNo,
            clmItemName,
            clmBatchNo,
            clmQuantity,
            clmQuantityAvailable,
            clmPurchasePrice,
            clmPrice,
            clmTax,
            clmTotal,
            clmComment,
            clmLocation,
            clmSelectRecord;
    /**
     * Invoice-level figures shared by every row: the row totals summed, charges, the sum after
     * charges, tax, payable and paid amounts.
     */
    private JFXTextField txtTotalAmount,
            txtCharges,
            txtAfterCharges,
            txtTax,
            txtPayable,
            txtPaidAmount;
    /**
     * Popups kept for the salesman and customer autocomplete; the bank and barcode lists pass null
     * instead.
     */
    private final JFXAutoCompletePopup salesManAutoList, customerAutoList;
    /**
     * Passed to every SQL and Func helper built here, while dbCon supplies the JDBC connections.
     */
    private Model model;
    private Connection dbCon;
    public StackPane getView() {
        return view;
    }

    /**
     * Reads every bank name into a list and attaches it to txtBank with no popup. An empty table
     * still attaches an empty list. On SQLException the error is logged and setAutoList is
     * skipped, because the call sits inside the try.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        String qry = "SELECT bank_name FROM tbl_bank";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBank, list, null);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one suggestion row per product, with the name and barcode on the left and the
     * formatted stock quantity on the right.
     */
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<HBox> list = new ArrayList<>();
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                HBox hbx = new HBox();
                // Name and barcode are joined by the separator character and a line break; the
                // batch-number handler below splits on the same character and keeps the part
                // before it.
                Label lblProduct = new Label(rs.getString("p_name") + "\u02d1\n" + rs.getString("barcode"));
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");

                // Unbounded max width with ALWAYS grow lets the product label take the free space,
                // so the quantity label sits at the right edge.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // This call sits outside the try, so the list is attached even after an SQLException,
        // holding whatever rows were read before it, possibly none. checkProductAvailQty is passed
        // as the first callback and an empty action as the second.
        sql.setAutoList1(txtBarcode, list, null, this::checkProductAvailQty, () -> {
        });
    }

    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        // UNION merges staff names with names from the salesman view and drops duplicates. The
        // result column takes its label from the first SELECT, so reading "name" works for rows
        // from both parts.
        String qry = "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the customer suggestions with each customer's ledger balance and sets how the paid
     * amount reacts when a customer is picked.
     */
    private void customerRecord() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // LEFT JOIN keeps customers with no ledger rows; their SUM is NULL, which getDouble reads
        // as 0, so they show a balance of zero. Grouping by name merges customers who share a name
        // into one entry.
        String qry = "SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c "
                + "LEFT JOIN tbl_customer_ledger AS cl "
                + "ON c.id = cl.customer_id "
                + "GROUP BY c.name";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                HBox hbx = new HBox();

                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount"))
                        .toPlainString() + "]");

                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // With an empty customer name the paid amount is set to the whole payable, e.g.
            // payable 1500 gives paid 1500.00. With a customer chosen it is cleared so an amount
            // can be typed.
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                ReturnValue rv = new ReturnValue();
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
                } else {
                    txtPaidAmount.clear();
                }
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Precondition: rs is positioned on a row with the columns p_id, batch_no, qty, price and tax.
     * Builds that row's editors, fills stock and price data, adds the row to tblInvoice and
     * attaches its listeners.
     */
    private void textFieldInsideTableMemorize(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        try {
            JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
            int productId = rs.getInt("p_id");// Product id
            int finalProductId = productId;
            Label lblBarcode = new Label(), lblItemName = new Label();
            TextField txtBatchNo = new TextField(), txtQuantity = new TextField();
            Label lblAvailable = new Label(),
                    lblPurPrice = new Label();
            TextField txtPrice = new TextField(), txtTax = new TextField();
            Label lblTotal = new Label(),
                    lblComment = new Label(),
                    lblLocation = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            // If no product has this id, the barcode, location and name labels stay empty, and the
            // batch-wise check below runs on an empty barcode.
            String qy = "SELECT p_name, barcode, location FROM tbl_product WHERE id = " + productId;
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, qy);
                if (rs1.next()) {
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblLocation.setText(rs1.getString("location"));
                    lblItemName.setText(rs1.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            txtBatchNo.setText(rs.getString("batch_no"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            // Non-batch products get a disabled batch field. That disabled state is the flag the
            // stock lookup below tests.
            if (!productIsBatchwise(lblBarcode.getText())) {
                txtBatchNo.setDisable(true);
            } else if (productIsBatchwise(lblBarcode.getText())) {
                // Batch-wise products sum stock per batch. The loop stops at the first batch whose
                // total is positive and calls calcBatchWiseProduct with the batch field holding
                // the saved batch number. If no batch has positive stock, none of those fields are
                // computed.
                String qry = "SELECT batch_no, SUM(quantity) AS qty "
                        + "FROM tbl_stock as s WHERE product_id = '" + productId + "' "
                        + "GROUP BY BATCH_NO";

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con, qry);
                    while (rs3.next()) {
                        if (rs3.getDouble("qty") > 0) {
                            txtBatchNo.setText(rs.getString("batch_no"));
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable,
                                    txtQuantity, txtPrice, txtTax, lblTotal, lblPurPrice, lblComment);
                            break;
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Non-batch path: available quantity is the product's total stock, written only when
            // the saved row's quantity is positive.
            if (txtBatchNo.isDisable()) {
                String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'";

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con, qry);
                    while (rs3.next()) {
                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Average purchase price, weighted by quantity, over stock rows other than sales,
                // returns and stock-out. The CASE returns 0 rather than dividing by a zero total,
                // e.g. 10 units at 5.00 and 30 at 7.00 give (50 + 210) / 40 = 6.50.
                String qry1 = "SELECT CASE WHEN SUM(s.quantity) > 0 "
                        + "THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) "
                        + "ELSE 0 END AS pur_price "
                        + "FROM tbl_stock AS s WHERE s.product_id = " + productId
                        + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')";
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs5 = dbCon.csExecuteQuery(con, qry1);
                    if (rs5.next()) {
                        lblPurPrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Passes the barcode field and this row's editors, in this order, to Func.swichFocues
            // for focus movement between them.
            fn.swichFocues(txtBarcode,
                    null,
                    txtQuantity, txtBatchNo,
                    txtPrice,
                    txtQuantity,
                    txtTax);

            // Going through the selection model's table view gives the table's own item list, so
            // the add puts the row straight into the live list; setItems then sets that same list
            // back.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel()
                    .getTableView()
                    .getItems();
            sel.add(new MemorizedInvoiceModel(productId, lblBarcode, lblItemName,
                    txtBatchNo,
                    txtQuantity, lblAvailable,
                    lblPurPrice, txtPrice, txtTax,
                    lblTotal, lblLocation, lblComment,
                    btnDelete));
            tblInvoice.setItems(sel);

            // Limits the three editable number fields to floating-point input before any listener
            // is attached.
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$5(retVal, formatter, observable, oldValue, newValue);
            });
            // The quantity listener also gets the product id and batch field, along with the row's
            // other editors.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$6(productId, txtBatchNo, retVal,
                        txtQuantity, lblAvailable, txtPrice,
                        txtTax, lblTotal, formatter,
                        observable, oldValue, newValue);
            });
            // Adds up the total label of every row and writes the invoice total and the total plus
            // charges. Both fields are rewritten on each pass, so the final pass holds the full
            // sums, e.g. rows of 100.00 and 250.50 with charges 20 give 350.50 and 370.50.
            double TotalAmount = 0;
            ObservableList<MemorizedInvoiceModel> sel1 = tblInvoice.getSelectionModel()
                    .getTableView()
                    .getItems();
            for (MemorizedInvoiceModel model1 : sel1) {
                TotalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges))
                        .toPlainString());
            }

            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$7(retVal, txtQuantity, txtPrice, txtTax, lblTotal, formatter,
                        observable, oldValue, newValue);
            });
            txtQuantity.setOnKeyPressed(event -> {
                _lambda$textFieldInsideTableMemorize$8(event);
            });
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$9(retVal, txtTax, txtQuantity,
                        txtPrice, lblTotal,
                        formatter,
                        observable, oldValue,
                        newValue);
            });
            // Price and tax are set only after the text listeners exist, so setting them fires
            // those listeners, as typing would.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            txtTax.setOnKeyPressed(event -> {
                _lambda$textFieldInsideTableMemorize$10(btnDelete, event);
            });
            // A listener is added to the shared charges field for every row added, so after n rows
            // it holds n listeners.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$11(formatter, retVal, observable, oldValue, newValue);
            });
            btnDelete.setOnMouseClicked(event -> {
                _lambda$textFieldInsideTableMemorize$12(retVal, formatter, event);
            });
            // Line numbers come from a cell factory, not a model property. Each
            // PropertyValueFactory name must match a property or getter on MemorizedInvoiceModel,
            // as getClmTotal does above, or the column shows empty cells.
            TableViewSerialNo views = new TableViewSerialNo();
            clmNo.setCellFactory(views.new LineNumbersCellFactory<>());
            clmItemName.setCellValueFactory(new PropertyValueFactory("clmProduct"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory("clmQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory("clmSelectRecord"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmPurchasePrice"));
            clmComment.setCellValueFactory(new PropertyValueFactory("clmComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            // Autofill Batch No
            if (productIsBatchwise(productId)) {
                ArrayList<HBox> list = new ArrayList<>();
                // Suggests only non-empty batch numbers whose summed stock is above zero, each
                // shown with its quantity.
                String qry = "SELECT DISTINCT(batch_no), SUM(quantity) as qty "
                        + "FROM tbl_stock as s WHERE product_id = '" + productId + "' "
                        + "AND batch_no != '' "
                        + "GROUP BY batch_no "
                        + "HAVING SUM(quantity) > 0";
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, qry);
                    while (rs2.next()) {
                        HBox hbx = new HBox();
                        Label lblBatchNo = new Label(rs2.getString("batch_no"));
                        Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs2.getDouble("qty")).toPlainString() + "]");

                        lblBatchNo.setMaxWidth(Double.MAX_VALUE);
                        HBox.setHgrow(lblBatchNo, Priority.ALWAYS);

                        hbx.getChildren().addAll(lblBatchNo, lblQty);
                        list.add(hbx);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // When a batch is picked, the field keeps only the text before the separator and
                // the popup closes. A non-empty batch recomputes the row through
                // calcBatchWiseProduct.
                sql.setAutoList1(txtBatchNo,
                        list,
                        batchNoAutoList, () -> {
                            String text = txtBatchNo.getText();
                            String[] textParts = text.split("\u02d1");
                            txtBatchNo.setText(textParts[0]);

                            batchNoAutoList.hide();
                            if (!txtBatchNo.getText().isEmpty()) {
                                calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo,
                                        lblAvailable, txtQuantity, txtPrice, txtTax,
                                        lblTotal, lblPurPrice, lblComment);
                            } else {
                                // An empty batch clears available quantity, quantity, price,
                                // purchase price, total and comment, so no figures from the
                                // previous batch stay on the row.
                                lblAvailable.setText("");
                                txtQuantity.clear();
                                txtPrice.clear();
                                lblPurPrice.setText("");
                                lblTotal.setText("");
                                lblComment.setText("");
                            }
                        });
            }

            btnDelete.setOnKeyPressed(event -> {
                _lambda$textFieldInsideTableMemorize$14(event);
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
