/*
 * Turns a memorized invoice into a saved invoice and writes the matching ledger rows.
 * isNotFieldsEmpty checks the header controls and, through isTableViewNotFieldsEmpty, every table
 * row, then reports all missing fields in one numbered error alert. The product* helpers compare
 * the typed barcode, product name and batch text with the rows in tblInvoice, while
 * productIsBatchwise asks tbl_product for the type of one product. saveInvoice resolves the
 * salesman and bank, inserts into tbl_invoice, then marks the memorized row as converted.
 * customerLedger, cashRegister and bankLedger each insert one row for an invoice number passed to
 * them, reading the same form controls.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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

public class MemorizedInvoiceInsert {

    private JFXDatePicker date;
    public JFXComboBox cboInvoiceType;
    private JFXTextField txtSalesMan;
    public JFXComboBox cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private TableView<MemorizedInvoiceModel> tblInvoice;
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

    private int invoiceId = 0;
    /**
     * Id of the tbl_memorize_invoice row that saveInvoice updates; it must be set before
     * saveInvoice runs, as it is concatenated straight into the UPDATE.
     */
    public int memorizeInvId;
    /**
     * Passed to every new SQL helper, which supplies the id generation and entity lookups used
     * below.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * True when a tbl_product row with this id has product_type equal to the translated batch_wise
     * label; an SQL error is logged and gives false.
     */
    private boolean productIsBatchwise(int productId) {
        String qry = "SELECT null FROM tbl_product WHERE id ='" + productId + "' AND product_type = '" + hTrans.trans("batch_wise") + "'";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // Only the existence of a row matters, which is why the query selects null.
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Same test as the id overload, but matches on barcode with bound parameters.
     */
    private boolean productIsBatchwise(String barcode) {
        String qry = "SELECT null FROM tbl_product WHERE barcode = ? AND product_type = ?";

        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(qry)) {
            ps.setString(1, barcode);
            ps.setString(2, hTrans.trans("batch_wise"));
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
     * Returns true at once when all five fast checks pass; otherwise it rebuilds the full list of
     * missing fields and decides from that list.
     */
    private boolean isNotFieldsEmpty() {
        if (date.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty()) {
            return true;
        }
        // The list can still end up empty: for a non-bank invoice with a blank bank field and all
        // else filled, the fast path fails only on txtBank, no item is added, and the method
        // returns true.
        String message = "";
        int num = 0;
        if (date.getValue() == null) {
            num++;
            message = message + num + ". " + date.getPromptText() + "\n";
        }
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            num++;
            message = message + num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }
        // The bank name only counts as missing when the selection is the translated bank label,
        // compared with ==.
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            if (txtBank.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtBank.getPromptText() + "\n";
            }
        }
        if (tblInvoice.getItems().isEmpty()) {
            num++;
            message = message + num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            // The running count goes in and comes back out, so row errors keep numbering on from
            // the header errors. Example: date and paid amount missing, plus one row with no
            // price, gives items 1, 2 and 3 in that order.
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = (int) pair.getKey();
            message += pair.getValue();
        }
        if (txtPaidAmount.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
        }

        if (message.isEmpty()) {
            return true;
        }
        // Every asterisk is removed from the list before it is shown.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    /**
     * Checks every row of the table and returns the updated count with the text it added. A row
     * whose batch field is enabled needs batch, quantity and price; a row with a disabled batch
     * field needs only quantity and price. Each empty cell adds the header text of its column.
     * Example: num 2 and one enabled row with empty batch and price gives "3. batch\n4. price\n"
     * and key 4.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        // getTableView().getItems() is the table's own item list, so all rows are checked, not
        // only the selected ones.
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        final int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            MemorizedInvoiceModel model = sel.get(j);
            if (!model.getClmBatchNo().isDisable()) {
                if (model.getClmBatchNo().getText().isEmpty()
                        || model.getClmQty().getText().isEmpty()
                        || model.getClmPrice().getText().isEmpty()) {
                    if (model.getClmBatchNo().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getClmQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPrice.getText() + "\n";
                    }
                }
            } else {
                if (model.getClmQty().getText().isEmpty()
                        || model.getClmPrice().getText().isEmpty()) {
                    if (model.getClmQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPrice.getText() + "\n";
                    }
                }
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * True when some row has the barcode typed in txtBarcode and a disabled batch field, meaning
     * that product already sits in the table as a line without a batch.
     */
    private boolean productWithoutBatchExists() {
        final int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = (MemorizedInvoiceModel) tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatch = model.getClmBatchNo();
            if (barcode.equals(barcode1) && txtBatch.isDisable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any row carries the barcode now typed in txtBarcode, whatever its batch state.
     */
    private boolean productExistsInTable() {
        final int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = (MemorizedInvoiceModel) tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a different row already has the same product name and batch text. Rows are told
     * apart by the identity of their batch TextField, so the row that owns txtBatch never matches
     * itself. An empty txtBatch never matches anything.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        final int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = (MemorizedInvoiceModel) tblInvoice.getItems().get(i);
            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();
            if (txtBatch != txtBatch1 && !txtBatch.getText().isEmpty()) {
                if (product.equals(product1) && txtBatch.getText().equals(batch)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts one tbl_customer_ledger row for the customer named in txtCustomerName, with a new id
     * from getIncId and the balance as the amount.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(model);
            int cutomerLedgerId = sql.getIncId("tbl_customer_ledger");
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids, id) VALUES (?,?,?,?,?,?)");
            // A cash selection (compared with ==) gets the "(Cash)" text and an "IC" prefix; any
            // other selection is written as bank with "IB". Example: invoice 15 paid in cash gives
            // "Invoice # 15 (Cash)" and ids "IC15".
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                // Float.valueOf throws NumberFormatException on blank or non-numeric text, which
                // the SQLException handler does not catch.
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "IC" + invoiceNo);
                ps.setInt(6, cutomerLedgerId);
                ps.executeUpdate();
                // Closes the connection behind the statement once the insert has run.
                ps.getConnection().close();
            } else {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Bank)");
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "IB" + invoiceNo);
                ps.setInt(6, cutomerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount as money in (payment_in), with payment_out 0, in tbl_cash_register.
     */
    private void cashRegister(int invoiceNo) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int cashId = sql.getIncId("tbl_cash_register");
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            ps.setString(2, "Invoice # " + invoiceNo);
            ps.setDouble(3, val.getValuDouble(txtPaidAmount));
            ps.setInt(4, 0);
            ps.setString(5, date.getValue().toString());
            // Uses the same "IC" + invoice number key as the cash row in customerLedger.
            ps.setString(6, "IC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount in tbl_bank_statement for the bank named in txtBank, with the slip
     * number typed by the user.
     */
    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        int bankListId = sql.getIncId("tbl_bank_statement");
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, date.getValue().toString());
            // The ids column gets the bare invoice number here, without a prefix.
            ps.setInt(3, invoiceNo);
            // The bank's numeric id, not its name, is stored as text in bank_name.
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, txtSlipNo.getText());
            ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
            ps.setInt(7, 0);
            ps.setString(8, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only when both the invoice insert and the memorized-invoice update succeed. A
     * failed salesman or bank lookup is only logged and leaves the related values null.
     */
    private boolean saveInvoice() {
        try {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                psStaff.setString(1, txtSalesMan.getText());
                ResultSet rs1 = psStaff.executeQuery();
                // A known staff name gives sales_man_id. An unknown, non-empty name is kept as
                // free text in sales_man. An empty name leaves both null.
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
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement psBank = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?")) {
                psBank.setString(1, txtBank.getText());
                ResultSet rs2 = psBank.executeQuery();
                // The bank id and slip number are set only when the bank name matches a row, so a
                // cash invoice stores null for both.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // New invoice id from the helper; it is also written back to the memorized invoice
            // below.
            int invoiceId = sql.getIncId("tbl_invoice");
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue ret_Val = new ReturnValue();

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice(id, date, customer, sales_man,sales_man_id, paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on,inv_note,inv_note_status,inv_receipt_note, bank_id, slip_no, inv_time, tax) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setInt(1, invoiceId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, String.valueOf(cutomerId));
                ps.setString(4, salesMan);
                ps.setString(5, salesManID);
                ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                ps.setDouble(7, ret_Val.getValuDouble(txtTotalBalance));
                ps.setDouble(8, ret_Val.getValuDouble(txtTotalAmount));
                // The number of table rows is stored as the item count, as text.
                ps.setString(9, String.valueOf(row_Count));
                ps.setDouble(10, ret_Val.getValuDouble(txtCharges));
                ps.setDouble(11, ret_Val.getValuDouble(txtDiscount));
                ps.setDouble(12, ret_Val.getValuDouble(txtDiscountInPercentage));
                ps.setDouble(13, ret_Val.getValuDouble(txtPayable));
                ps.setString(14, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                ps.setString(15, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                // With the print note ticked, the note text comes from tbl_setting and the status
                // is "Show"; otherwise both are empty strings.
                if (cbxPrintNote.isSelected()) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(16, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(17, "Show");
                } else {
                    ps.setString(16, "");
                    ps.setString(17, "");
                }
                // The receipt note is always read, falling back to an empty string when
                // tbl_setting has no row.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(18, rs.getString("inv_receipt_note"));
                    } else {
                        ps.setString(18, "");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(19, bankId);
                ps.setString(20, slipNo);
                // The invoice time is the current local time of this machine, stored apart from
                // the chosen date.
                ps.setTime(21, Time.valueOf(LocalTime.now()));
                ps.setDouble(22, ret_Val.getValuDouble(txtTax));
                ps.executeUpdate();
                ps.getConnection().close();

                // Links the memorized invoice to the new invoice, sets its status to "Converted"
                // and copies the salesman values resolved above.
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET invoice_id=?, m_status=?, sales_man=?,sales_man_id=? WHERE id = " + memorizeInvId);
                ps1.setInt(1, invoiceId);
                ps1.setString(2, "Converted");
                ps1.setString(3, salesMan);
                ps1.setString(4, salesManID);
                ps1.executeUpdate();
                ps1.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                // A failure of the insert or the update ends the method with false; the lookups
                // above do not reach this handler.
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

}
