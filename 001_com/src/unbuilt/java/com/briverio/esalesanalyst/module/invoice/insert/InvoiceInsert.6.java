/*
 * Validates and saves a sales invoice held in form controls and a table of InvoiceModel rows. The
 * validation methods build one numbered list of missing fields, add the column headers of the
 * first incomplete table row, and show the list in a single error alert. The save methods insert
 * through prepared statements from the Connection wrapper: the invoice header, its detail rows in
 * one batch, and rows in the customer ledger, cash register and bank statement tables. New ids
 * come from SQL.getIncId unless a non-zero id is passed in. Cash and bank entries carry an ids
 * value of IC or IB followed by the invoice number.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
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

public class InvoiceInsert {

    /**
     * True when a product row with this id also has the product_type text hTrans.trans returns for
     * batch_wise. SELECT null is enough because only the row's existence is checked. No row or a
     * logged error gives false.
     */
    private boolean productIsBatchwise(int productId) {
        final String qry = "SELECT null FROM tbl_product WHERE id ='" + productId + "' AND product_type = '" + hTrans.trans("batch_wise") + "'";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Differs from isNotFieldsEmpty only in not requiring a paid amount. It returns true without
     * any alert when the date, invoice-on choice, bank text and product list are all present, so
     * table cells are checked only when one of those is missing. Messages are numbered in order:
     * no date and no rows give 1. the date prompt, then 2. the at_least_one_product text.
     */
    private boolean isNotFieldsEmptyMemorized() {
        if (date.getValue() == null || cboInvoiceOn.getSelectionModel().getSelectedItem() == null || txtBank.getText().isEmpty() || tblInvoice.getItems().isEmpty()) {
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
            // The bank prompt is added only when the selected item is the same object hTrans.trans
            // returns for bank and the bank field is empty; an empty bank field by itself still
            // opens the outer block.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBank.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtBank.getPromptText() + "\n";
            }
            if (tblInvoice.getItems().isEmpty()) {
                num++;
                message = message + num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {

                // Numbering continues from num, so gaps in the rows follow the form gaps in the
                // same list.
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message = message + pair.getValue();
            }

            if (!message.isEmpty()) {
                // Asterisks are removed from the collected prompt and header texts before the
                // alert shows them.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as isNotFieldsEmptyMemorized plus a required paid amount, which is also part of
     * the outer condition.
     */
    private boolean isNotFieldsEmpty() {
        if (date.getValue() == null || cboInvoiceOn.getSelectionModel().getSelectedItem() == null || txtBank.getText().isEmpty() || tblInvoice.getItems().isEmpty() || txtPaidAmount.getText().isEmpty()) {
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
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBank.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtBank.getPromptText() + "\n";
            }
            if (tblInvoice.getItems().isEmpty()) {
                num++;
                message = message + num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {

                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message = message + pair.getValue();
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (!message.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {

        // The selection model's table is tblInvoice itself, so this is the same list as
        // tblInvoice.getItems().
        final ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        final int rows = sel.size();
        String message = "";

        for (int j = 0; j < rows; j++) {
            InvoiceModel model = sel.get(j);
            if (!model.getClmBatchNo().isDisable()) {

                if (model.getClmBatchNo().getText().isEmpty() || model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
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
                    break;
                }

            } else {
                if (model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {

                    if (model.getClmQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (model.getClmPrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<Integer, String>(num, message);
    }

    /**
     * True when a row with the barcode field's text has its batch field disabled.
     */
    private boolean productWithoutBatchExists() {

        final int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();

        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            TextField txtbatchNo = model.getClmBatchNo();

            if (barcode.equals(barcode1) && txtbatchNo.isDisable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any row's barcode text equals the barcode field, whatever that row's batch state;
     * an empty barcode field matches rows whose barcode text is empty.
     */
    private boolean productExistsInTable() {

        final int rows = tblInvoice.getItems().size();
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
     * txtBatch is compared by identity so the row that owns it is skipped, and any other row with
     * the same product text and the same batch text gives true. An empty batch text gives false
     * without comparing.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {

        final int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {

            InvoiceModel model = tblInvoice.getItems().get(i);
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
     * Writes one customer ledger row for the invoice. An id of 0 takes the next id from
     * tbl_customer_ledger, and any other value is used as given. The customer id is looked up by
     * name and is 0 when no customer matches. Cash invoices get the (Cash) description with ids IC
     * plus the number, and any other choice gets (Bank) with IB, so invoice 12 on cash gets IC12,
     * the same ids value cashRegister writes.
     */
    private void customerLedger(int invoiceNo, int id) {
        try {
            SQL sql = new SQL(model);
            int cutomerLedgerId = (id == 0) ? sql.getIncId("tbl_customer_ledger") : id;
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids, id) VALUES (?,?,?,?,?,?)");

            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {

                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                // The amount is the balance text parsed with Float.valueOf; text that is not a
                // number throws NumberFormatException, which the SQLException handler does not
                // catch.
                ps.setFloat(4, Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "IC" + invoiceNo);
                ps.setInt(6, cutomerLedgerId);
                ps.executeUpdate();
                // Closes the connection behind the statement once the row is written.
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
     * Adds a cash register row with the paid amount as payment in, 0 as payment out and ids IC
     * plus the invoice number; an id of 0 takes the next free id.
     */
    private void cashRegister(int invoiceNo, int id) {
        final ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        final int cashId = (id == 0) ? sql.getIncId("tbl_cash_register") : id;
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            ps.setString(2, "Invoice # " + invoiceNo);
            ps.setDouble(3, val.getValuDouble(txtPaidAmount));
            ps.setInt(4, 0);
            ps.setString(5, date.getValue().toString());
            ps.setString(6, "IC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a bank statement row with ids IB plus the invoice number, the paid amount as payment in
     * and the slip number as typed. The bank id is looked up by the bank field's name and stored
     * as text, so no match stores 0.
     */
    private void bankLedger(int invoiceNo, int id) {
        final SQL sql = new SQL(model);
        final ReturnValue ret_Val = new ReturnValue();
        final int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        final int bankListId = (id == 0) ? sql.getIncId("tbl_bank_statement") : id;

        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, date.getValue().toString());
            ps.setString(3, "IB" + invoiceNo);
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
     * Inserts the invoice header and returns true only after executeUpdate succeeds; any
     * SQLException is logged and gives false. A staff match stores the salesman's id with a null
     * name. Otherwise non-empty typed text is stored as the name with a null id, and an empty
     * field leaves both null. The bank id and slip number are stored only when the bank field
     * names an existing bank.
     */
    private boolean saveInvoice() {
        try {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;
            String qry;

            try (java.sql.Connection con = dbCon.getConnection()) {
                qry = "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan);
                ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (java.sql.Connection con = dbCon.getConnection()) {
                qry = "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank);

                ResultSet rs2 = dbCon.csExecuteQuery(con, qry);
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // This local id is the table's highest id plus one, and it hides the invoiceId field
            // of the same name.
            int invoiceId = sql.getIncId("tbl_invoice");
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue ret_Val = new ReturnValue();

            String str = "INSERT INTO tbl_invoice(id, date, customer, sales_man,sales_man_id, paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on,inv_note,inv_note_status,inv_receipt_note, bank_id, slip_no, inv_time, tax) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement is = dbCon.prepareStatement(str);

            try {
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                final int row_Count = sel.size();
                is.setInt(1, invoiceId);
                is.setString(2, date.getValue().toString());
                is.setString(3, String.valueOf(cutomerId));
                is.setString(4, salesMan);
                is.setString(5, salesManID);
                is.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                is.setDouble(7, ret_Val.getValuDouble(txtTotalBalance));
                is.setDouble(8, ret_Val.getValuDouble(txtTotalAmount));
                // The items column stores the row count as text.
                is.setString(9, String.valueOf(row_Count));
                is.setDouble(10, ret_Val.getValuDouble(txtCharges));
                is.setDouble(11, ret_Val.getValuDouble(txtDiscount));
                is.setDouble(12, ret_Val.getValuDouble(txtDiscountInPercentage));
                is.setDouble(13, ret_Val.getValuDouble(txtPayable));
                is.setString(14, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                is.setString(15, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));

                // With the print-note box checked, the note from the first tbl_setting row is
                // stored with the status Show; otherwise both values are empty strings. The
                // receipt note below is read in either case.
                if (cbxPrintNote.isSelected()) {
                    String invNote = "";
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        qry = "SELECT inv_note FROM tbl_setting";
                        ResultSet rs = dbCon.csExecuteQuery(con, qry);
                        if (rs.next()) {
                            invNote = rs.getString("inv_note");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    is.setString(16, invNote);
                    is.setString(17, "Show");
                } else {
                    is.setString(16, "");
                    is.setString(17, "");
                }
                String invReceiptNote = "";
                try (java.sql.Connection con = dbCon.getConnection()) {
                    qry = "SELECT inv_receipt_note FROM tbl_setting";
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                is.setString(18, invReceiptNote);
                is.setString(19, bankId);
                is.setString(20, slipNo);
                // inv_time is the local clock time at the moment of saving, not a value from the
                // form.
                is.setTime(21, Time.valueOf(LocalTime.now()));
                is.setDouble(22, ret_Val.getValuDouble(txtTax));
                is.executeUpdate();
                is.getConnection().close();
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
     * Adds one detail row per table row in a single batch, with ids running on from the starting
     * id: oldId 40 and three rows give 40, 41 and 42, and oldId 0 takes the next free id instead.
     * Quantity is stored as the raw cell text, while price, amount, tax and purchase price go
     * through ReturnValue.getValuDouble.
     */
    private void saveInvoiceDetails(int invoice_Id, int oldId) {
        final ReturnValue ret_Val = new ReturnValue();
        final SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_detail(id, invoice_id, qty, price, amt,batch_no,tax,comment,product_id, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?)");
            int id = (oldId == 0) ? sql.getIncId("tbl_invoice_detail") : oldId;

            final ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            final int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                InvoiceModel model = sel.get(i);
                ps.setInt(1, id++);
                ps.setInt(2, invoice_Id);
                ps.setString(3, model.getClmQty().getText());
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(8, model.getClmComment().getText());
                ps.setInt(9, model.getProductId());
                ps.setDouble(10, ret_Val.getValuDouble(model.getClmPurchasePrice().getText()));
                ps.addBatch();
            }
            // The batch runs once after every row has been added, and the connection behind the
            // statement is closed afterwards.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private JFXDatePicker date;
    public JFXComboBox cboInvoiceType;
    private JFXTextField txtSalesMan;
    public JFXComboBox cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    /**
     * Rows that the validators check and saveInvoiceDetails writes; each InvoiceModel holds that
     * row's editable cells and product id.
     */
    private TableView<InvoiceModel> tblInvoice;
    /**
     * The header texts of these three columns name the missing batch, quantity and price cells in
     * validation messages.
     */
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
    /**
     * When checked, saveInvoice copies the invoice note from tbl_setting and marks it Show.
     */
    private JFXCheckBox cbxPrintNote;
    private int invoiceId = 0;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
}
