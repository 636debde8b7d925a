/*
 * Converts a memorized invoice into a saved invoice. Validation helpers check the form and every
 * product row and build one numbered error message. Search helpers look for a product in the table
 * by barcode or by product and batch, or check in the database whether it is batch-wise. Save
 * helpers write the invoice header, its detail rows and a customer ledger, cash register or bank
 * statement entry. saveInvoice also sets invoiceId to the new invoice's id and marks the memorized
 * invoice whose id is memorizeInvId as Converted.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

/**
 * Reads its input from the form controls and table rows held in the fields below, and writes
 * through dbCon, with Model passed to each SQL helper it creates.
 */
public class MemorizedInvoiceInsert {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    /**
     * Data Members Of Invoice
     */
    private JFXDatePicker date;
    /**
     * Its selected item is compared with the translated "cash" and "bank" labels. That choice
     * decides whether the bank field is reported as missing and which description and ids prefix
     * the customer ledger row gets.
     */
    public JFXComboBox cboInvoiceOn;
    /**
     * Saved as the invoice_type column through ReturnValue.getValInString.
     */
    public JFXComboBox cboInvoiceType;
    private JFXTextArea txtDescription;
    /**
     * A name that matches a tbl_staff row is saved as sales_man_id; other non-empty text is saved
     * as free text in sales_man.
     */
    private JFXTextField txtSalesMan;
    /**
     * Looked up by bank_name in tbl_bank. A match supplies bank_id and makes the slip number get
     * saved with the invoice.
     */
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    /**
     * The barcode that productWithoutBatchExists and productExistsInTable compare against each
     * row's barcode cell.
     */
    private JFXTextField txtBarcode;
    /**
     * Resolved to a tbl_customer id by name before the invoice and customer ledger rows are
     * written.
     */
    private JFXTextField txtCustomerName;
    //</editor-fold>

    private TableView<MemorizedInvoiceModel> tblInvoice;
    /**
     * The header texts of these three columns are used as labels in the row validation message.
     */
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmPrice;

    /**
     * These amount fields are read as doubles through ReturnValue and stored in the matching
     * tbl_invoice columns.
     */
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    /**
     * Also used as the amount of the customer ledger row, where it is parsed with Float.valueOf.
     */
    private JFXTextField txtTotalBalance;

    /**
     * When ticked, the invoice stores the note from tbl_setting and the status "Show"; otherwise
     * both columns are stored empty.
     */
    private JFXCheckBox cbxPrintNote;
    /**
     * Set by saveInvoice to the largest id in tbl_invoice right after the insert.
     */
    private int invoiceId;

    //<editor-fold defaultstate="collapsed" desc="Variables">
    /**
     * Id of the memorized invoice that is being converted
     */
    public int memorizeInvId;

    private Model model;
    private Trans hTrans;
    /**
     * Shows the error dialog listing the missing fields.
     */
    private Alerts alerts;
    private Connection dbCon;
    //</editor-fold>

    /**
     * This Method Check Product Is In Batch Wise
     ** @param productId (Product Id Which Row Which Enter)
     * @return
     */
    private boolean productIsBatchwise(int productId) {
        // Any row returned means the product has the translated batch-wise type; the selected
        // value is never read.
        String qry = "SELECT null FROM tbl_product WHERE id ='" + productId + "' AND product_type = '" + hTrans.trans("batch_wise") + "'";
        // Try-with-resources closes the connection once the check ends, whether it returns or
        // throws.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            // A query failure is logged and the method falls through to false, so errors read as
            // "not batch-wise".
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * This Method Check Product Is In Batch Wise
     ** @param barcode
     * @return
     */
    private boolean productIsBatchwise(String barcode) {
        SQL sql = new SQL(model);
        // Same check as the id version, but the barcode is wrapped by SQL.getPString instead of
        // being placed between quotes here.
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(barcode) + " AND product_type = '" + hTrans.trans("batch_wise") + "'";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * This Method Is Check It Field Is Not Empty
     *
     * @return
     */
    private boolean isNotFieldsEmpty() {
        /**
         * Check Invoice Fields Are Not Empty
         */
        if (date.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty()) {
            // The fast path needs the bank field filled even for cash invoices. A cash invoice
            // with an empty bank field falls to the detailed checks below, which only require the
            // bank for bank invoices.
            return true;
        } else {
            // Each missing item is added as "n. label" on its own line, with num counting them so
            // the numbering continues across all checks.
            String message = "";
            int num = 0;
            if (date.getValue() == null) {
                num++;
                message += num + ". " + date.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            // Example: a cash invoice with an empty bank field and everything else filled adds
            // nothing here. The message stays empty and the method returns true below.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBank.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBank.getPromptText() + "\n";
            }
            if (tblInvoice.getItems().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                // Row checks continue from the current count. With num at 1, a row missing
                // quantity adds "2. <Quantity header>" and returns num 2.
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            // An empty message means only fields that are not required here were empty, so
            // validation passes.
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks that mark required prompts are stripped from the message; the regex
                // escape is needed because * is a quantifier.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * This Method Is Check It Fields Of Table View Is Not Empty
     *
     * @param num
     * @return
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        // Reaches the same item list as tblInvoice.getItems() through the selection model's table
        // view, so every row is checked, not just the selected ones.
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            MemorizedInvoiceModel model = sel.get(j);
            // A disabled batch field marks a product without batches, so only quantity and price
            // are required for that row.
            if (model.getClmBatchNo().isDisable()) {
                if (model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
                    if (model.getClmQty().getText().isEmpty()) {
                        num++;
                        message += num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        num++;
                        message += num + ". " + clmPrice.getText() + "\n";
                    }
                }
            } else {
                // Batch-wise rows also need a batch number. Example: num 2 and a row with empty
                // batch and price gives num 4, with lines "3. <Batch No>" and "4. <Price>".
                if (model.getClmBatchNo().getText().isEmpty() || model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
                    if (model.getClmBatchNo().getText().isEmpty()) {
                        num++;
                        message += num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getClmQty().getText().isEmpty()) {
                        num++;
                        message += num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        num++;
                        message += num + ". " + clmPrice.getText() + "\n";
                    }
                }
            }
        }
        // Returns the updated count with the added lines so the caller can keep numbering from
        // there.
        return new Pair(num, message);
    }

    /**
     * This Method Check Product Which Write Is Exists it Table View But Not In
     * Batch Wise Product
     *
     * @return
     */
    private boolean productWithoutBatchExists() {
        // True only when a row has the scanned barcode and a disabled batch field, meaning the
        // product is already listed without batches.
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatchNo = model.getClmBatchNo();
            // Barcodes are compared as exact strings, so spacing or case differences count as
            // different products.
            if (barcode.equals(barcode1) && txtBatchNo.isDisable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This Method Check Product Which Write Is Exists Or Not It Table View
     *
     * @return
     */
    private boolean productExistsInTable() {
        // True when any row has the barcode in txtBarcode, whatever its batch state.
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This Method check Product Which Scan Is Exists Or Not in Table View
     *
     * @param product
     * @param txtBatch
     * @return
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        // Looks for another row with the same product text and the same batch number as the given
        // batch field.
        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();
            // The row that owns the given batch field is skipped by reference, so a row never
            // matches itself.
            if (txtBatch != txtBatch1) {
                // An empty batch number never matches, so rows without a batch are not treated as
                // duplicates.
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
     * This method is used to get and save the customer ledger
     *
     * @param invoiceNo the Invoice no id
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(this.model);
            // The customer id is looked up by name and used in the ledger row.
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            // Any selection other than the translated "cash" label, including none, takes the bank
            // branch and its "IB" ids prefix.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, cutomerId);
                ps.setString(2, ((LocalDate) date.getValue()).toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                // Float.valueOf throws NumberFormatException on empty or non-numeric text, which
                // the SQLException handler below does not catch.
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                // "IC" plus the invoice number matches the ids that cashRegister writes for the
                // same invoice.
                ps.setString(5, "IC" + invoiceNo);
                ps.executeUpdate();
                // Closes the connection behind the prepared statement, since none is held here.
                ps.getConnection().close();
            } else {
                ps.setInt(1, cutomerId);
                ps.setString(2, ((LocalDate) date.getValue()).toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Bank)");
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "IB" + invoiceNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This method is used to get and save the Cash Register
     *
     * @param invoiceNo the Invoice no id
     */
    private void cashRegister(int invoiceNo) {
        ReturnValue val = new ReturnValue();
        new SQL(this.model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice # " + invoiceNo);
            // The paid amount is recorded as money in, with payment_out fixed at 0.
            ps.setDouble(2, val.getValuDouble(txtPaidAmount));
            ps.setInt(3, 0);
            ps.setString(4, ((LocalDate) date.getValue()).toString());
            ps.setString(5, "IC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This method is used to get and save the Bank Statement
     *
     * @param invoiceNo the Invoice no id
     */
    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(this.model);
        ReturnValue ret_Val = new ReturnValue();
        // The bank name is turned into its tbl_bank id, which is then stored as text in the
        // bank_name column.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, ((LocalDate) date.getValue()).toString());
            // Unlike the ledger and cash register rows, ids here is the bare invoice number with
            // no prefix.
            ps.setInt(2, invoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This method is used to save the invoice
     */
    private boolean saveInvoice() {
        try {

            SQL sql = new SQL(this.model);
            // Values left null here are bound as SQL NULL in the insert below.
            String salesManID = null, salesMan = null, bankId = null, slipNo = null;
            try (java.sql.Connection con = dbCon.getConnection()) {
                // A staff match fills salesManID only. No match with non-empty text fills salesMan
                // only. An empty field with no match leaves both null.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else {
                    if (!txtSalesMan.getText().isEmpty()) {
                        salesMan = txtSalesMan.getText();
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                // The slip number is kept only when the bank name matches a tbl_bank row;
                // otherwise bank_id and slip_no stay null.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue ret_Val = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice(date, customer, sales_man,sales_man_id, paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on,inv_note,inv_note_status,inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                final int row_Count = sel.size();
                ps.setString(1, ((LocalDate) date.getValue()).toString());
                ps.setString(2, String.valueOf(cutomerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                // The item count is the number of table rows, stored as text.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                if (cbxPrintNote.isSelected()) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // Only the first settings row is read. If no row exists, an empty note is
                        // stored. If the query fails, parameter 15 is never bound and the insert
                        // below fails with the parameters still unset.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        } else {
                            ps.setString(15, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Status "Show" is stored whenever the box is ticked, even when no settings
                    // row supplied a note.
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Only the first settings row is read, as for the invoice note above.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(17, rs.getString("inv_receipt_note"));
                    } else {
                        ps.setString(17, "");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                // The invoice time is the current local time when the insert is prepared, not a
                // value from the form.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                ps.setString(22, txtDescription.getText());

                ps.executeUpdate();
                ps.getConnection().close();
                //Update memorize invoice m status
                // Update Converted Memorize Invoice
                invoiceId = sql.getModuleMaxId("tbl_invoice");
                // Links the memorized invoice to the new invoice, marks it Converted, and copies
                // the resolved sales man values into it.
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET invoice_id=?, m_status=?, sales_man=?,sales_man_id=? WHERE id = " + memorizeInvId);
                ps1.setInt(1, invoiceId);
                ps1.setString(2, "Converted");
                ps1.setString(3, salesMan);
                ps1.setString(4, salesManID);
                ps1.executeUpdate();
                ps1.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                // A failure in the insert or the update returns false; the invoice row may already
                // exist if only the update failed.
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            // Catches failures from preparing the invoice insert itself.
            return false;

        }
        return true;
    }

    /**
     * This Method Is Used For Save Invoice Details
     *
     * @param invoice_Id
     */
    private void saveInvoiceDetails(int invoice_Id) {
        ReturnValue ret_Val = new ReturnValue();
        new SQL(this.model);
        try {
            // One prepared statement is reused for every row and sent as a single batch.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_detail(invoice_id, qty, price, amt,batch_no,tax,comment,product_id, pur_price, discount) VALUES (?,?,?,?,?,?,?,?,?,?)");
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = 0; i < a; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                ps.setInt(1, invoice_Id);
                // Quantity is stored as the cell's raw text, while price, total, tax, purchase
                // price and discount are converted to doubles.
                ps.setString(2, model.getClmQty().getText());
                ps.setDouble(3, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(5, model.getClmBatchNo().getText());
                ps.setDouble(6, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(7, model.getClmComment().getText());
                // The product id comes from the row model rather than from a visible cell.
                ps.setInt(8, model.getProductId());
                ps.setDouble(9, ret_Val.getValuDouble(model.getClmPurchasePrice().getText()));
                ps.setDouble(10, ret_Val.getValuDouble(model.getClmDiscount().getText()));
                ps.addBatch();
            }
            // All detail rows are sent together; an empty table sends an empty batch and inserts
            // nothing.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
