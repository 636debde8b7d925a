/*
 * Validates and saves a sale item-return form whose returned products sit in a JavaFX table, then
 * posts the return to stock and the money ledgers. Two validation methods build one numbered list
 * of missing required inputs and show it in a single error alert. They pass the running counter to
 * the row scanner so that table messages continue the same numbering. saveInvoice inserts the
 * return header and sets invoiceId, saveInvoiceDetails writes the table rows for a given return
 * id, and updateStock adds returned quantities back to products. customerLedger, cashRegister and
 * bankLedger post the money side under a shared reference of "SIRC" or "SIRB" plus the return
 * number. All database methods go through the dbCon field and log SQLExceptions instead of
 * throwing them.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;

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

/**
 * Holds the form controls read by the validation and save methods, plus the shared dbCon wrapper
 * used for every query and insert.
 */
public class ItemWiseReturnInsert {

    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn, cboInvoiceType;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan, txtBank, txtSlipNo, txtBarcode, txtCustomerName;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private TableColumn clmBatchNo, clmQuantity, clmPrice;
    private JFXTextField txtTotalAmount, txtCharges, txtDiscount, txtDiscountInPercentage, txtTax, txtPayable, txtPaidAmount, txtTotalBalance;
    private JFXCheckBox cbxPrintNote;

    /**
     * Taken as the highest id in tbl_item_wise_return right after saveInvoice inserts the header,
     * so it holds a usable return id only after saveInvoice has run.
     */
    private int invoiceId;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;

    private Connection dbCon;
   /**
    * Returns true when the required inputs are present; otherwise it shows one alert listing every
    * missing item numbered from 1 and returns false. Unlike isNotFieldsEmpty, it does not require
    * a paid amount.
    */
   private boolean isNotFieldsEmptyMemorized() {

        // This outer test decides whether any detailed check runs at all, so row cells are
        // inspected only when one of these four conditions holds. An empty bank field with a cash
        // mode still enters the block, but then nothing is added for the bank, and true is
        // returned if the other checks also find nothing.
        if (date.getValue() == null || cboInvoiceOn.getSelectionModel().getSelectedItem() == null
                || txtBank.getText().isEmpty() || tblInvoice.getItems().isEmpty()) {

            // value collects lines of the form "n. label\n" and num numbers them; for example, a
            // missing date and an empty table give "1. <date prompt>\n2. <at_least_one_product
            // text>\n".
            String value = "";
            int num = 0;

            if (date.getValue() == null) {
                num++;
                value += num + ". " + date.getPromptText() + "\n";
            }

            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num++;
                value += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            // The bank name is required only when the selected invoice mode is the translated
            // "bank" entry.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                if (txtBank.getText().isEmpty()) {
                    num++;
                    value += num + ". " + txtBank.getPromptText() + "\n";
                }
            }

            if (tblInvoice.getItems().isEmpty()) {
                num++;
                value += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                //get pair data for value if tableview fields are click to edit and don't have data
                Pair<Integer, String> pairData = isTableViewNotFieldsEmpty(num);
                // The counter goes into the row scan and comes back so that row messages keep
                // counting; with num at 1, a row missing quantity and price adds items 2 and 3.
                num = pairData.getKey();
                value += pairData.getValue();
            }

            if (!value.isEmpty()) {
                // Every '*' is stripped from the assembled message before it is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), value.replaceAll("\\*", ""));
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
   /**
    * Same checks and message format as isNotFieldsEmptyMemorized, with the paid amount also
    * required.
    */
   private boolean isNotFieldsEmpty() {

        if (date.getValue() == null || cboInvoiceOn.getSelectionModel().getSelectedItem() == null
                || txtBank.getText().isEmpty() || tblInvoice.getItems().isEmpty()
                || txtPaidAmount.getText().isEmpty()) {

            String value = "";
            int num = 0;

            if (date.getValue() == null) {
                num++;
                value += num + ". " + date.getPromptText() + "\n";
            }

            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num++;
                value += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                if (txtBank.getText().isEmpty()) {
                    num++;
                    value += num + ". " + txtBank.getPromptText() + "\n";
                }
            }

            if (tblInvoice.getItems().isEmpty()) {
                num++;
                value += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                //get pair data for value if tableview fields are click to edit and don't have data
                Pair<Integer, String> pairData = isTableViewNotFieldsEmpty(num);
                num = pairData.getKey();
                value += pairData.getValue();
            }

            // The paid amount is checked last, so its number follows any row messages; for
            // example, after a date and one row cell it is item 3.
            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                value += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (!value.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), value.replaceAll("\\*", ""));
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
   /**
    * Walks the rows in table order and stops at the first row that lacks a required cell, so only
    * that row's gaps are reported. A row whose batch field is disabled needs only quantity and
    * price; any other row also needs a batch number. Message labels are the column header texts.
    * If no row lacks data, num comes back unchanged with an empty string.
    */
   private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<ItemWiseReturnModel> sel, allItems;  // declaring the observablelist
        // The table view's selection model returns tblInvoice itself, so this is tblInvoice's live
        // item list; sel and allItems name the same list.
        allItems = tblInvoice.getSelectionModel().getTableView().getItems();  // getting all items in the table
        sel = allItems;         // putting all items in the list
        int rows = sel.size();    // counting number of rows of list

        String value = "";
        // stops at the first row that has an empty required cell
        for (int j = 0; j < rows; j++) {
            ItemWiseReturnModel tableItem = sel.get(j);

            // A disabled batch field marks a row that takes no batch number, so the batch cell is
            // ignored for it.
            if (!tableItem.getClmBatchNo().isDisable()) {
                if (tableItem.getClmBatchNo().getText().isEmpty() || tableItem.getClmQty().getText().isEmpty()
                        || tableItem.getClmPrice().getText().isEmpty()) {
                    if (tableItem.getClmBatchNo().getText().isEmpty()) {
                        num++;
                        value += num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (tableItem.getClmQty().getText().isEmpty()) {
                        num++;
                        value += num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (tableItem.getClmPrice().getText().isEmpty()) {
                        num++;
                        value += num + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            } else {
                if (tableItem.getClmQty().getText().isEmpty() || tableItem.getClmPrice().getText().isEmpty()) {
                    if (tableItem.getClmQty().getText().isEmpty()) {
                        num++;
                        value += num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (tableItem.getClmPrice().getText().isEmpty()) {
                        num++;
                        value += num + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, value);
    }
   /**
    * True when some row has exactly the barcode typed in txtBarcode and its batch field is
    * disabled, meaning that product is already in the table as a non-batch line.
    */
   private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int co = 0; co < rows; co++) {
            ItemWiseReturnModel tableItem = tblInvoice.getItems().get(co);
            String barcode1 = tableItem.getClmBarCode().getText();
            TextField txtBatchNo = tableItem.getClmBatchNo();
            // String.equals makes this an exact, case-sensitive barcode match.
            if (barcode.equals(barcode1) && txtBatchNo.isDisable())
            {
                return true;
            }
        }
        return false;
    }
   /**
    * True when any row has exactly the barcode in txtBarcode, whether or not that row uses a
    * batch.
    */
   private boolean productExistsInTable() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int co = 0; co < rows; co++) {
            ItemWiseReturnModel tableItem = tblInvoice.getItems().get(co);
            String barcode1 = tableItem.getClmBarCode().getText();
            if (barcode.equals(barcode1))
            {
                return true;
            }
        }
        return false;
    }
   /**
    * Checks whether another row already holds the same product name and batch number as the given
    * batch field. The field's own row is skipped by comparing the field objects themselves, so a
    * row never counts as its own duplicate. An empty batch never matches. Example: rows (Soap, B1)
    * and (Soap, B1) give true when called for either row's field.
    */
   private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();
        for (int co = 0; co < rows; co++) {
            ItemWiseReturnModel tableItem = tblInvoice.getItems().get(co);
            TextField txtBatch1 = tableItem.getClmBatchNo();
            String product1 = tableItem.getClmProduct().getText();
            String batch = tableItem.getClmBatchNo().getText();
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
    * Posts the negated total balance to the customer's ledger. The description suffix and the ids
    * prefix depend on the payment mode. For return 12 with a balance of 150 in cash, it writes
    * -150.0, "Sale Item Return # 12 (Cash)" and "SIRC12".
    */
   private void customerLedger(int InvoiceNo) {
        try {
            SQL sql = new SQL(model);

            // The customer id is found by an exact match on the name in txtCustomerName.
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            Connection dbCon = this.dbCon;
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            // Any mode other than the translated cash entry is posted as Bank, with the "SIRB"
            // prefix.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {

                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Sale Item Return # " + InvoiceNo + " (Cash)");
                // Float.valueOf throws NumberFormatException for empty or non-numeric text; that
                // exception is not a SQLException and is not caught here.
                ps.setFloat(4, -Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "SIRC" + InvoiceNo);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {

                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Sale Item Return # " + InvoiceNo + " (Bank)");
                ps.setFloat(4, -Float.valueOf(txtTotalBalance.getText()));
                ps.setString(5, "SIRB" + InvoiceNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
   /**
    * Records the paid amount as money paid out of the cash register, with payment_in set to 0. The
    * ids value "SIRC" plus the number is the same one customerLedger uses for cash, which links
    * the two entries. For example, paying 100 on return 7 writes payment_out 100.0 and ids
    * "SIRC7".
    */
   private void cashRegister(int InvoiceNo) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        try {

            Connection q = dbCon;
            PreparedStatement ps = q.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Sale Item Return # " + InvoiceNo);
            ps.setInt(2, 0);
            ps.setDouble(3, ret_Val.getValuDouble(txtPaidAmount));
            ps.setString(4, date.getValue().toString());
            ps.setString(5, "SIRC" + InvoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
   /**
    * Records the paid amount as a payment out of the bank selected in txtBank, with the slip
    * number from txtSlipNo. It uses the same "SIRB" reference as the bank branch of
    * customerLedger.
    */
   private void bankLedger(int InvoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        // This lookup runs before the try block. The bank's id, not its name, is later written as
        // text into the bank_name column.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));

        try {
            Connection q = dbCon;
            PreparedStatement ps = q.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, date.getValue().toString());
            ps.setString(2, "SIRB" + InvoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
            ps.setString(7, "Sale Item Return # " + InvoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
   /**
    * Resolves the salesman, bank and customer, reads the note settings, and inserts one header row
    * with 22 parameters. It then records the new return's id in invoiceId. Each lookup uses its
    * own short-lived connection in try-with-resources; if a lookup fails, the error is logged and
    * that value stays null.
    */
   private void saveInvoice() {
        try {
            SQL sql = new SQL(model);

            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;
            
            try (java.sql.Connection con = dbCon.getConnection()) {
                // If the typed salesman name matches a staff row, only its id is stored. Otherwise
                // the typed text goes into sales_man with a null id. An empty name leaves both
                // null.
                ResultSet rs1 = dbCon.csExecuteQuery(con,"SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con,"SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                // The bank id and slip number are stored only when the bank name matches a row;
                // otherwise both stay null, as they do for a cash return.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue ret_Val = new ReturnValue();
            Connection dbCon = this.dbCon;
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_item_wise_return(date, customer, sales_man,sales_man_id, paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on,inv_note,inv_note_status,inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // declaring the observablelist
            ObservableList<ItemWiseReturnModel> sel,allItems;
            // getting all items in the table
            allItems = tblInvoice.getSelectionModel().getTableView().getItems();

            sel = allItems;         // putting all items in the list
            // The items column receives this row count as text; for example, three table rows are
            // stored as "3".
            int row_Count = sel.size();    // counting number of rows of list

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
            
            // When the print-note box is ticked, the current inv_note from tbl_setting is copied
            // into the return and marked "Show". Otherwise both columns get empty strings.
            if (cbxPrintNote.isSelected()) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,"SELECT inv_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(15, rs.getString("inv_note"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(16, "Show");
            } else {
                ps.setString(15, "");
                ps.setString(16, "");
            }
            
            // The receipt note is copied whether or not the box is ticked. It stays an empty
            // string when tbl_setting returns no row or the query fails.
            String invReceiptNote = "";
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con,"SELECT inv_receipt_note FROM tbl_setting");
                if (rs.next()) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            ps.setString(17, invReceiptNote);
            ps.setString(18, bankId);
            ps.setString(19, slipNo);
            // The clock time at saving is stored separately from the date chosen in the picker.
            ps.setTime(20, Time.valueOf(LocalTime.now()));
            ps.setDouble(21, ret_Val.getValuDouble(txtTax));
            ps.setString(22, txtDescription.getText());
             
            ps.executeUpdate();
            ps.getConnection().close();
            // This reads the maximum id after the insert, so invoiceId is only as current as the
            // last row in tbl_item_wise_return.
            invoiceId = sql.getModuleMaxId("tbl_item_wise_return");

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
   /**
    * Adds one detail row for each table row from startRow to the end, all linked to invoice_Id,
    * and runs them as one batch. A startRow of 0 saves every row; a startRow at or beyond the row
    * count saves none. Quantity is stored as raw text, while price, total, tax, purchase price and
    * discount are parsed to double through ReturnValue.
    */
   private void saveInvoiceDetails(int invoice_Id, int startRow) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        try {

            Connection dbCon = this.dbCon;
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_item_wise_return_detail(return_id, qty, price, amt,batch_no,tax,comment,product_id, pur_price, discount) VALUES (?,?,?,?,?,?,?,?,?,?)");
            // declaring the observablelist
            ObservableList<ItemWiseReturnModel> sel,allItems;  
            // getting all items in the table
            allItems = tblInvoice.getSelectionModel().getTableView().getItems();

            sel = allItems;         // putting all items in the list
            int rowCount = sel.size();    // counting number of rows of list
            // Example: with 5 rows and startRow 2, rows 2, 3 and 4 are added, giving 3 detail
            // rows.
            for (int i = startRow; i < rowCount; i++) {
                ItemWiseReturnModel tableModel = sel.get(i);
                ps.setInt(1, invoice_Id);
                ps.setString(2, tableModel.getClmQty().getText());
                ps.setDouble(3, ret_Val.getValuDouble(tableModel.getClmPrice()));
                ps.setDouble(4, ret_Val.getValuDouble(tableModel.getClmTotal().getText()));
                ps.setString(5, tableModel.getClmBatchNo().getText());
                ps.setDouble(6, ret_Val.getValuDouble(tableModel.getClmTax().getText()));
                ps.setString(7, tableModel.getClmComment().getText());
                ps.setInt(8, tableModel.getProductId());
                ps.setDouble(9, ret_Val.getValuDouble(tableModel.getClmAvgPurchasePrice().getText()));
                ps.setDouble(10, ret_Val.getValuDouble(tableModel.getClmDiscount().getText()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
   /**
    * Adds each row's returned quantity back to its product's stock by reading the current qty and
    * writing the sum. For example, stock 10 and a returned quantity of 3 become 13. One update is
    * issued per row, so two rows for the same product add both quantities in turn.
    */
   private void updateStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            // productQty is declared outside the loop and is overwritten only when the select
            // finds the product; otherwise the previous row's value remains.
            double productQty = 0.0;

            // declaring the observablelist
            ObservableList<ItemWiseReturnModel> sel, allItems;
            // getting all items in the table
            allItems = tblInvoice.getSelectionModel().getTableView().getItems();

            sel = allItems;         // putting all items in the list
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                ItemWiseReturnModel tableModel = sel.get(i);
                // The select runs on the connection opened by try-with-resources, which stays open
                // for the whole loop. Each update instead gets its statement from
                // dbCon.prepareStatement.
                ResultSet rs = dbCon.csExecuteQuery(con,"SELECT qty FROM tbl_product where id = '" + tableModel.getProductId() + "'");
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + tableModel.getProductId() + "'");
                ps.setDouble(1, productQty + rv.getValuDouble(tableModel.getClmQty()));
                ps.executeUpdate();
                ps.getConnection().close();
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
