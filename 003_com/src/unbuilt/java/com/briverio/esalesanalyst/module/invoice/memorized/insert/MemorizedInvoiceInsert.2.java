/*
 * Builds the data-entry side of a memorized invoice screen. Four methods query the database and
 * hand rows, each shown as a name with a balance or quantity label, to SQL's setAutoList or
 * setAutoList1 for autocomplete on the bank, product/barcode, salesman and customer fields.
 * textFieldInsideTableMemorize turns one saved invoice line into a table row of live controls and
 * fills in stock, batch and purchase price. It then wires listeners that keep line totals and the
 * shared totals fields in step. Every method builds its helpers from model and opens connections
 * through dbCon, so both must be set before any of them runs.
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

public class MemorizedInvoiceInsert {

    private JFXTextField txtSalesMan;

    private JFXTextField txtBank;

    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;

    /**
     * Each row holds the actual Label and TextField controls shown in its cells, so editing a cell
     * changes the row object itself; textFieldInsideTableMemorize appends rows to this table's
     * item list.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;

    private TableColumn clmNo;

    private TableColumn clmItemName;

    private TableColumn clmBatchNo;

    private TableColumn clmQuantity;

    private TableColumn clmQuantityAvailable;

    private TableColumn clmPurchasePrice;

    private TableColumn clmPrice;

    private TableColumn clmTax;

    private TableColumn clmDiscount;

    private TableColumn clmTotal;

    private TableColumn clmComment;

    private TableColumn clmLocation;

    private TableColumn clmSelectRecord;

    /**
     * Rewritten from the sum of every row's total each time a row is added.
     */
    private JFXTextField txtTotalAmount;

    /**
     * Charges are added to the row sum to give txtAfterCharges, e.g. rows 100 and 250 with charges
     * 20 give 350 and 370.
     */
    private JFXTextField txtCharges;

    private JFXTextField txtAfterCharges;

    private JFXTextField txtDiscount;

    private JFXTextField txtTax;

    private JFXTextField txtPayable;

    /**
     * Filled or cleared by the customer autocomplete callback, depending on whether a customer
     * name is present.
     */
    private JFXTextField txtPaidAmount;

    //Autocomplete
    private final JFXAutoCompletePopup salesManAutoList = new JFXAutoCompletePopup();
    private final JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();

    private Model model;
    private Connection dbCon;

    /**
     * Popup passed to setAutoList1 for the bank field; it is public, unlike the other popups.
     */
    public JFXAutoCompletePopup bankAutoList;

    /**
     * Lists each bank with its balance, computed as all payment_in minus all payment_out over its
     * statement rows, e.g. 500 in and 200 out shows "[Bal 300]" as formatted by getQtyVal. The
     * inner join leaves out banks with no statement rows.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The result set is fully read inside the try, before the connection is closed at the end
        // of the block.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // Both callbacks are empty, so choosing a bank only fills txtBank and nothing else on
            // the form reacts.
            sql.setAutoList1(txtBank, list, bankAutoList, () -> {
            }, () -> {
            });
        } catch (SQLException ex) {
            // Because setAutoList1 sits inside the try, a query failure leaves the bank field
            // without a refreshed popup.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unlike the other fill methods, setAutoList1 runs after the try, so a failed query still
     * installs the popup with whatever rows were read, possibly none.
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
                // The "ˑ" marker ends the product name before the line break and barcode, giving a
                // fixed point where the item text can be split.
                Label lblProduct = new Label(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // No popup object is passed here, and picking an entry runs checkProductAvailQty.
        sql.setAutoList1(txtBarcode, list, null, this::checkProductAvailQty, () -> {
        });
    }

    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION merges staff names with salesman names from the view and drops duplicates; the
            // result column takes the first query's name, so reading "name" covers both sources.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The left join keeps customers with no ledger rows; their SUM is SQL NULL, which getDouble
     * returns as 0, so they show "[Bal 0]". Grouping by name merges customers who share a name
     * into one entry.
     */
    private void customerRecord() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // When the customer field is empty after selection, the paid amount is set to the
            // payable amount, e.g. payable 1500 gives paid 1500; when a name is present, paid is
            // cleared for manual entry.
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
     * Reads the current row of rs, which must expose p_id, batch_no, qty, price, tax and discount,
     * and does not move the cursor, so the caller positions it. The method builds one editable
     * table line, fills stock data, appends the line and attaches the calculation listeners.
     */
    private void textFieldInsideTableMemorize(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        try {
            JFXAutoCompletePopup batchNoAutoList = new JFXAutoCompletePopup();
            int productId = rs.getInt("p_id");
            int finalProductId = productId;
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            Label lblAvailable = new Label();
            Label lblPurPrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtDiscount = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            //Get Item Name, Barcode and Location
            try (java.sql.Connection con = dbCon.getConnection()) {
                // If no product has this id, the barcode, location and name labels stay empty, and
                // the batch checks below run against that empty barcode.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, location FROM tbl_product WHERE id = " + productId);
                if (rs1.next()) {
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblLocation.setText(rs1.getString("location"));
                    lblItemName.setText(rs1.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The saved batch and quantity are loaded first so that the stock lookups below can
            // overwrite them.
            txtBatchNo.setText(rs.getString("batch_no"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            // A disabled batch field later acts as the signal that this is a non-batch product and
            // needs the plain stock lookup.
            if (!productIsBatchwise(lblBarcode.getText())) {
                txtBatchNo.setDisable(true);
            } else if (productIsBatchwise(lblBarcode.getText())) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Batches are scanned in grouped order; at the first with positive stock, the
                    // saved batch number is set and calcBatchWiseProduct runs once before the loop
                    // stops. If no batch has stock, nothing is calculated here.
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' GROUP BY BATCH_NO");
                    while (rs3.next()) {
                        if (rs3.getDouble("qty") > 0) {
                            txtBatchNo.setText(rs.getString("batch_no"));
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice, txtTax, lblTotal, lblPurPrice, lblComment);
                            break;
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            //If Product is not Batch Wise.
            if (txtBatchNo.isDisable()) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Weighted average purchase price over incoming stock types only, e.g. 10
                    // units at 5 and 30 at 7 give (50 + 210) / 40 = 6.5. The CASE returns 0 when
                    // the summed quantity is not positive, which avoids dividing by zero.
                    ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SUM(s.quantity) > 0 THEN (SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', 'Invoice Return', 'Stock Out', 'Purchase Return')");
                    if (rs5.next()) {
                        lblPurPrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount);
            // This is the table's own item list, so adding to it shows the row at once; setItems
            // then assigns that same list back.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new MemorizedInvoiceModel(
                    productId,
                    lblBarcode,
                    lblItemName,
                    txtBatchNo,
                    txtQuantity,
                    lblAvailable,
                    lblPurPrice,
                    txtPrice,
                    txtTax,
                    txtDiscount,
                    lblTotal,
                    lblLocation,
                    lblComment,
                    btnDelete));
            tblInvoice.setItems(sel);
            // Restricts the editable numeric cells to floating-point text before the listeners
            // below parse them.
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            // The quantity text was set before this listener was attached, so the loaded quantity
            // does not trigger it; price, tax and discount are set after their listeners, so
            // loading them does.
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$7(retVal, formatter, observable, oldValue, newValue);
            });
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$8(productId, txtBatchNo, sql, retVal, txtQuantity, lblAvailable, txtPrice, txtTax, txtDiscount, lblTotal, formatter, observable, oldValue, newValue);
            });
            // Sums every row's total label, including rows added earlier, and writes the total and
            // the after-charges value on each pass, so the last pass leaves the full sums.
            double TotalAmount = 0;
            ObservableList<MemorizedInvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (MemorizedInvoiceModel model : sel1) {
                TotalAmount = TotalAmount + retVal.getValuDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
            }
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$9(retVal, txtQuantity, txtPrice, txtTax, txtDiscount, lblTotal, formatter, observable, oldValue, newValue);
            });
            txtQuantity.setOnKeyPressed((event) -> {
                _lambda$textFieldInsideTableMemorize$10(event);
            });
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$11(retVal, txtTax, txtQuantity, txtPrice, txtDiscount, lblTotal, formatter, observable, oldValue, newValue);
            });
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$12(retVal, txtDiscount, txtQuantity, txtPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue);
            });
            // Setting these values after their listeners exist makes the row's total be worked out
            // from the saved price, tax and discount.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            txtDiscount.setOnKeyPressed((event) -> {
                _lambda$textFieldInsideTableMemorize$13(btnDelete, event);
            });
            // Each call attaches one more listener to the shared charges field, so the number of
            // listeners grows with the number of rows inserted.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$textFieldInsideTableMemorize$14(formatter, retVal, observable, oldValue, newValue);
            });
            btnDelete.setOnMouseClicked((event) -> {
                _lambda$textFieldInsideTableMemorize$15(retVal, formatter, event);
            });
            // Column bindings are reset on every call. PropertyValueFactory looks up matching
            // getters on MemorizedInvoiceModel, e.g. "clmTotal" resolves to getClmTotal, which is
            // also used in the total loop above.
            TableViewSerialNo views = new TableViewSerialNo();
            clmNo.setCellFactory(views.new LineNumbersCellFactory());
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
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            // The batch popup offers only batches with a non-empty number and positive summed
            // stock, each shown with its quantity.
            if (productIsBatchwise(productId)) {
                ArrayList<HBox> list = new ArrayList<>();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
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
                sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
                    // Keeps the text before the first "ˑ" as the batch number. When that text is
                    // empty, the row's stock, quantity, price, purchase price, total and comment
                    // are cleared instead of recalculated.
                    String text = txtBatchNo.getText();
                    String[] textParts = text.split("ˑ");
                    txtBatchNo.setText(textParts[0]);
                    batchNoAutoList.hide();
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
            btnDelete.setOnKeyPressed((event) -> {
                _lambda$textFieldInsideTableMemorize$17(event);
            });
        } catch (SQLException ex) {
            // Covers failures reading the outer result set; if reading p_id fails, no row is
            // added.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
