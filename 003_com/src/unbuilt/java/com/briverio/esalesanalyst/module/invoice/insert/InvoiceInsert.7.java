/*
 * Checks an invoice entry form and writes a sale to the database. The writes are a header row,
 * detail rows for the table lines, stock changes, and customer-ledger, cash-register or
 * bank-statement entries. The two validation methods build one numbered list of missing inputs and
 * show it in a single error alert. They pass a running counter into the table-row check so the
 * numbering carries on across rows. saveInvoice stores the new header's id in invoiceId, which
 * callers can pass as the invoice number to the detail and ledger writers.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalTime;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class InvoiceInsert {

    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmPrice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    /**
     * Set by saveInvoice to the highest id in tbl_invoice right after the header insert; it keeps
     * its previous value when that insert fails.
     */
    private int invoiceId;
    /**
     * Parallel to productQtyArray: updateOverallStock reads both arrays with the same index, so
     * the quantity array must be at least as long as this one.
     */
    int productIdArray[] = null;
    double productQtyArray[] = null;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Does the same checks as isNotFieldsEmpty, except that the paid amount is not required. The
     * fast path returns true only when the bank text is also filled in. Otherwise the full check
     * runs, and it asks for the bank text only when the selected payment type is the translated
     * "bank" item.
     */
    private boolean isNotFieldsEmptyMemorized() {
        if (date.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty() && !tblInvoice.getItems().isEmpty()
                && isTableViewNotFieldsEmpty(0).getValue().isEmpty()) {
            return true;
        }
        String message = "";
        // The counter numbers each missing item. For example, a missing date and payment type give
        // "1. <date prompt>" and "2. <combo prompt>", each on its own line.
        int num = 0;
        if (date.getValue() == null) {
            message += ++num + ". " + date.getPromptText() + "\n";
        }
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }

        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            if (txtBank.getText().isEmpty()) {
                message += ++num + ". " + txtBank.getPromptText() + "\n";
            }
        }

        if (tblInvoice.getItems().isEmpty()) {
            message += ++num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            // The current counter is passed in so row problems carry on the numbering. With two
            // items already listed, the first missing column becomes item 3.
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }

        // The message can be empty even though the fast path failed. This happens when only the
        // bank text was blank and the payment type is not bank, so the form is accepted without an
        // alert.
        if (message.isEmpty()) {
            return true;
        } else {
            // Every '*' is stripped from the assembled list before it is shown.
            this.alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    private boolean isNotFieldsEmpty() {
        if (date.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty() && !tblInvoice.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty()
                && isTableViewNotFieldsEmpty(0).getValue().isEmpty()) {
            return true;
        }
        String message = "";
        int num = 0;
        if (date.getValue() == null) {
            message += ++num + ". " + date.getPromptText() + "\n";
        }
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }

        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            if (txtBank.getText().isEmpty()) {
                message += ++num + ". " + txtBank.getPromptText() + "\n";
            }
        }

        if (tblInvoice.getItems().isEmpty()) {
            message += ++num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }
        if (txtPaidAmount.getText().isEmpty()) {
            message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        } else {
            this.alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    /**
     * Walks the table rows in order and reports only the first incomplete row. A row whose batch
     * field is enabled needs batch, quantity and price. A row with a disabled batch field needs
     * only quantity and price. The result is the updated counter plus the message, and an empty
     * message means every row is complete. The labels come from the column headers, so the alert
     * names the missing column but not the row.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<InvoiceModel> sel;
        // The table's selection model returns its own table, so this is the full item list, not
        // only the selected rows.
        sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int a = sel.size();
        String message = "";

        for (int j = 0; j < a; j++) {
            InvoiceModel model = sel.get(j);
            if (!model.getClmBatchNo().isDisable()) {
                if (model.getClmBatchNo().getText().isEmpty() || model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
                    if (model.getClmBatchNo().getText().isEmpty()) {
                        message += ++num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getClmQty().getText().isEmpty()) {
                        message += ++num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        message += ++num + ". " + clmPrice.getText() + "\n";
                    }
                    // Stops at the first faulty row, so later incomplete rows are reported only
                    // after this one is filled.
                    break;
                }
            } else {
                if (model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
                    if (model.getClmQty().getText().isEmpty()) {
                        message += ++num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        message += ++num + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * Returns true when a row with the same barcode as the barcode field has a disabled batch
     * field. In other words, that product is already listed without a batch. Matching is exact
     * string equality, so an empty barcode field matches rows whose barcode text is also empty.
     */
    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatchNo = model.getClmBatchNo();
            if (barcode.equals(barcode1) && txtBatchNo.isDisable()) {
                return true;
            }
        }
        return false;

    }

    /**
     * Returns true if any row has the same barcode as the barcode field, whether or not a batch
     * was given.
     */
    private boolean productExistsInTable() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            if (barcode.equals(barcode1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when another row has the same product text and the same non-empty batch as the
     * given batch field. An empty batch is never counted as a duplicate.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();
            // Compares field instances, so the row that owns the given batch field is skipped and
            // never matches itself.
            if (txtBatch != txtBatch1) {
                if (!txtBatch.getText().isEmpty()) {
                    if (product.equals(product1)) {
                        if (txtBatch.getText().equals(batch)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looks up the customer id by name and inserts one ledger row dated from the picker. The
     * amount is the total-balance text parsed as a float. Only SQLException is caught, so an empty
     * or non-numeric balance stops the method with a NumberFormatException.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(model);
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            // Any selection other than the translated "cash" item, including no selection, takes
            // the bank branch with the "IB" prefix.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                // The "IC"/"IB" prefix plus the invoice number is the key shared with the
                // cash-register and bank-statement rows for the same invoice.
                ps.setString(5, "IC" + invoiceNo);
                ps.executeUpdate();
                // Closes the connection the statement was prepared on, once the single insert is
                // done.
                ps.getConnection().close();
            } else {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Bank)");
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "IB" + invoiceNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount as money received for the invoice, with payment_out fixed at 0. The
     * "IC" key matches the cash entry that customerLedger writes.
     */
    private void cashRegister(int invoiceNo) {
        ReturnValue val = new ReturnValue();
        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice # " + invoiceNo);
            ps.setDouble(2, val.getValuDouble(txtPaidAmount));
            ps.setInt(3, 0);
            ps.setString(4, date.getValue().toString());
            ps.setString(5, "IC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the paid amount as an incoming bank payment with the slip number. The bank id is
     * found by bank name and stored as text in the bank_name column. The "IB" key matches the bank
     * entry in customerLedger.
     */
    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            // (date, ids, bank_name, slip, payment_in, payment_out, description)
            ps.setString(1, date.getValue().toString());
            ps.setString(2, "IB" + invoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the invoice header; the caller reads invoiceId afterwards. If the insert fails, the
     * error is logged, invoiceId keeps its previous value and false is returned.
     */
    private boolean saveInvoice() {
        try {
            SQL sql = new SQL(model);
            // These stay null when not found, and null is what gets bound into the insert. A name
            // found in tbl_staff gives only salesManID. An unknown non-empty name is kept as free
            // text in salesMan. If the lookup fails, both stay null.
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                psStaff.setString(1, txtSalesMan.getText());
                ResultSet rs1 = psStaff.executeQuery();
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else {
                    if (!txtSalesMan.getText().isEmpty()) {
                        salesMan = txtSalesMan.getText();
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // bankId and slipNo are set together, so a slip number is saved only when the bank
            // name matches a tbl_bank row.
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement psBank = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?");
                psBank.setString(1, txtBank.getText());
                ResultSet rs2 = psBank.executeQuery();
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The customer is matched by name text, and the resulting id is bound as a string.
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue ret_Val = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice(date, customer, sales_man,sales_man_id, paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on,inv_note,inv_note_status,inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                ObservableList<InvoiceModel> sel;
                sel = tblInvoice.getSelectionModel().getTableView().getItems();
                // The items column holds the number of table rows; three rows store "3".
                int row_Count = sel.size();
                ps.setString(1, date.getValue().toString());
                ps.setString(2, String.valueOf(cutomerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                // When the note is wanted but the settings query returns no row, an empty note is
                // stored.
                if (this.cbxPrintNote.isSelected()) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        } else {
                            ps.setString(15, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // "Show" marks that a note was requested. Both note columns are empty strings
                    // when the checkbox is off.
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                // The receipt note is read from settings whether or not the checkbox is ticked,
                // and it stays empty when no settings row exists.
                String invReceiptNote = "";
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(17, invReceiptNote);
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                // The clock time of saving is stored, while the date column comes from the picker,
                // so the two can fall on different days.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                // The new id is read back as the table's maximum id, not from the statement's
                // generated keys.
                invoiceId = sql.getModuleMaxId("tbl_invoice");
                return true;
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Saves a detail row for each table row from startRow to the end, all sent as one batch. With
     * five rows and startRow 3, only rows 3 and 4 are inserted, and startRow 0 saves every row.
     * Quantity is stored as the raw cell text, while price, amount, tax, purchase price and
     * discount are parsed to doubles.
     */
    private void saveInvoiceDetails(int invoice_Id, int startRow) {
        ReturnValue ret_Val = new ReturnValue();
        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_detail(invoice_id, qty, price, amt,batch_no,tax,comment,product_id, pur_price, discount) VALUES (?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceModel> sel;
            sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = startRow; i < a; i++) {
                InvoiceModel model = sel.get(i);
                ps.setInt(1, invoice_Id);
                ps.setString(2, model.getClmQty().getText());
                ps.setDouble(3, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(5, model.getClmBatchNo().getText());
                ps.setDouble(6, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(7, model.getClmComment().getText());
                ps.setInt(8, model.getProductId());
                // pur_price takes the average purchase price shown in the row, so the cost is
                // recorded at the moment of sale.
                ps.setDouble(9, ret_Val.getValuDouble(model.getClmAvgPurchasePrice().getText()));
                ps.setDouble(10, ret_Val.getValuDouble(model.getClmDiscount().getText()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lowers stock for each table row by reading the product's current qty and writing back qty
     * minus the row quantity. For example, stock 10 with a row quantity of 4 becomes 6. Repeated
     * rows for one product are each subtracted in turn, because every row re-reads the stored qty.
     */
    private void updateStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            ObservableList<InvoiceModel> sel;
            sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = 0; i < a; i++) {
                InvoiceModel model = sel.get(i);
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                // When no product row is found, productQty keeps the value read for the previous
                // table row, or 0 for the first.
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                ps.setDouble(1, productQty - rv.getValuDouble(model.getClmQty()));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does the reverse of updateStock for the ids and quantities held in the two parallel arrays.
     * It adds productQtyArray[i] to the stored qty of productIdArray[i], so stock 6 with a
     * quantity of 4 becomes 10. It throws NullPointerException if productIdArray has not been
     * assigned.
     */
    private void updateOverallStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                // Runs one update for each matching product row; with a unique id that is at most
                // one update per array entry.
                while (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
                    double total_Quantity = 0.0;
                    double product_Wise_quantity = rs.getDouble("qty");
                    total_Quantity = product_Wise_quantity + productQtyArray[i];
                    ps.setDouble(1, total_Quantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
