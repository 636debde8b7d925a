/*
 * Saves a purchase entry into several tables: the purchase header, a cash register or bank
 * statement line, a supplier ledger line, product quantities, the price list and stock rows. The
 * values come from form controls and from a table of PurchaseInsertModel rows. isNotFieldsEmpty,
 * using isTableViewNotFieldsEmpty for the rows, builds a numbered list of missing inputs and shows
 * it in an error alert. savePurchase inserts the header and stores the highest tbl_purchase id in
 * purchaseId. The register, bank, ledger and stock writers take a purchase number as an argument
 * and stamp it into descriptions and into ids with a PC, PB or P prefix. The price-list and stock
 * writers share one discount rule that lowers each row's purchase price.
 */
package com.briverio.esalesanalyst.module.purchase;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

/**
 * Every saved value is read from the controls at call time, so all writers must run while the form
 * still shows the same purchase.
 */
public class PurchaseInsert {

    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtInvoiceNo;
    /**
     * Each row carries its own editable controls (batch, quantity, price, amount, comment, retail,
     * wholesale, expiry), which validation and the writers read directly.
     */
    private TableView<PurchaseInsertModel> tblPurchase;
    /**
     * The texts of these column headers name the missing cell in the validation message.
     */
    private TableColumn clmBatchNo;
    private TableColumn clmPurchasePrice;
    private TableColumn clmReceivePiece;
    private JFXTextField txtAdvancePaid;
    /**
     * Discount given as a sum; it is used for price-list and stock pricing only when the
     * percentage discount is not above zero.
     */
    private JFXTextField txtDiscountInAmount;
    /**
     * Percentage discount; when it is above zero it is applied to each row's purchase price and
     * the amount discount is ignored for pricing.
     */
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;

    /**
     * Set by savePurchase to the highest id in tbl_purchase after its insert; it is zero until
     * then.
     */
    private int purchaseId;
    /**
     * Passed to every SQL helper created here.
     */
    private Model model;
    /**
     * Translates keys; the payment-method selection is compared with its "cash" and "bank" texts.
     */
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies the statements and connections for every read and write here.
     */
    private Connection dbCon;

    /**
     * -this method saves all the purchase information
     *
     */
    private void savePurchase() {
        // All header values go into one tbl_purchase insert; the supplier id is looked up from the
        // supplier name first and written as text into supplier_id.
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int suppllierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps1 = dbCon.prepareStatement(
                    "INSERT INTO tbl_purchase("
                    + " date, order_no, supplier_id, discount_in_amt, discount_in_per, payable, paid, payment_method, bank_name, "
                    + "slip_no, description, invoice_no, tax, adv_payment)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            // An empty order-number selection stores SQL NULL (type code 0, java.sql.Types.NULL)
            // instead of a number.
            if (!cboOrderNo.getSelectionModel().isEmpty() && !cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                ps1.setInt(2, rv.getValuInt(cboOrderNo));
            } else {
                ps1.setNull(2, 0);
            }
            ps1.setString(3, String.valueOf(suppllierId));
            ps1.setDouble(4, rv.getValuDouble(txtDiscountInAmount));
            ps1.setDouble(5, rv.getValuDouble(txtDiscountInPurctage));
            ps1.setDouble(6, rv.getValuDouble(txtPayableAmount));
            ps1.setDouble(7, rv.getValuDouble(txtPaidAmount));
            // A cash selection stores the translated cash label and leaves bank name and slip
            // null. Any other selection is saved as bank, together with the bank name and slip
            // texts.
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps1.setString(8, hTrans.trans("cash"));
                ps1.setString(9, null);
                ps1.setString(10, null);
            } else {
                ps1.setString(8, hTrans.trans("bank"));
                ps1.setString(9, txtBankName.getText());
                ps1.setString(10, txtSlipNo.getText());
            }
            ps1.setString(11, txtDiscription.getText());
            ps1.setString(12, txtInvoiceNo.getText());
            ps1.setDouble(13, rv.getValuDouble(txtTax));
            ps1.setDouble(14, rv.getValuDouble(txtAdvancePaid));
            ps1.executeUpdate();
            ps1.getConnection().close();
            // The id is read back as the table's highest id rather than from generated keys, so
            // this insert must be the newest purchase row when getModuleMaxId runs.
            purchaseId = sql.getModuleMaxId("tbl_purchase");
        } catch (SQLException ex) {
            // A failure is only logged, and purchaseId then keeps its previous value.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * -this method saves purchase record in cash register
     *
     */
    private void cashRegister(int purchaseId) {
        // Records the paid amount as money out of the cash register, with nothing in. For purchase
        // 12 paid 500, the row is "Purchase # 12", 0.00 in, 500 out, with ids "PC12".
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register"
                    + "(description, payment_in, payment_out, date, ids) "
                    + "VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase # " + purchaseId);
            ps.setDouble(2, 0.00);
            ps.setDouble(3, val.getValuDouble(txtPaidAmount));
            // dpkDate must hold a value here; a null date throws NullPointerException before the
            // insert.
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "PC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * -this method saves purchase record in bank ledger if the purchase is
     * paid by bank
     *
     */
    private void bankLedger(int purchaseId) {
        // Has the same shape as the cash entry, but goes into tbl_bank_statement with reference PB
        // plus the purchase number and the slip text. The bank id is looked up from the bank name
        // and stored as text in bank_name.
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement"
					+ "(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
			ps.setString(1,dpkDate.getValue().toString());
			ps.setString(2, "PB"+purchaseId);
			ps.setString(3, String.valueOf(bankId));
			ps.setString(4, txtSlipNo.getText());
			ps.setDouble(5, 0.00);
			// The paid amount goes out; payment_in is always zero for a purchase.
			ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
			ps.setString(7, "Purchase # "+purchaseId);
			 ps.executeUpdate();
			 ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * -this method checks if supplier record exits
     */
    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        // Returns true when at least one tbl_supplier row has exactly the typed name. A query
        // error is logged and reported as false, so false covers both an absent name and a
        // failure. The try-with-resources closes the connection on both return paths.
        try (java.sql.Connection con = dbCon.getConnection();) {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_supplier "
                    + "where name = ?");
            ps.setString(1, txtSupplier.getText());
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
     * -this method checks if all the required fields are not empty that needed
     * to save the record
     */
    private boolean isNotFieldsEmpty() {

        // The outer test is broader than the checks that build the message. A blank bank name
        // always enters the block, but bank name is reported only for the bank method. So a cash
        // purchase with an empty bank name leaves message empty and still returns true. The
        // isTableViewNotFieldsEmpty(0) call here only tests for an incomplete row; its numbering
        // is discarded.
        if (dpkDate.getValue() == null || txtSupplier.getText().isEmpty() || tblPurchase.getItems().isEmpty() || txtPaidAmount.getText().isEmpty()
                || cboPaymentMethod.getSelectionModel().getSelectedItem() == null || txtBankName.getText().isEmpty()
                || !isTableViewNotFieldsEmpty(0).getValue().isEmpty()) {
            String message = "";
            // num numbers the items so the list reads 1., 2., and so on across the header and row
            // checks.
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message = message + num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtSupplier.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtSupplier.getPromptText() + "\n";
            }
            if (tblPurchase.getItems().isEmpty()) {
                num++;
                message = message + num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                // Row problems continue the numbering: if two header items are missing, num 2 is
                // passed in and the first row item is numbered 3.
                Pair<Integer, String> tableIsFilled =  isTableViewNotFieldsEmpty(num);
                num = tableIsFilled.getKey();
                message = message + tableIsFilled.getValue();
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = message + num + ". " + cboPaymentMethod.getPromptText() + "\n";
            }
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            }
            // Asterisks and colons are stripped from the text before display, so a prompt
            // "Supplier *:" shows as "Supplier ".
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll("\\:", ""));
            return false;
        }
        return true;
    }
   /**
    * - this method checks if all the required fields of tableView are not empty
    */
    private Pair<Integer,String> isTableViewNotFieldsEmpty(int num) {
        // Walks the rows in order and stops at the first incomplete one, so only that row's
        // missing cells are listed; problems in later rows appear only on a later call.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        int count = num;
        String msg = "" ;
        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            // A row whose batch field is enabled needs batch, price and quantity; a row whose
            // batch field is disabled needs only price and quantity.
            if (!model.getBatchNo().isDisable()) {
                if (model.getBatchNo().getText().isEmpty() || 
                        model.getReceiveQty().getText().isEmpty()||model.getPurchasePrice().getText().isEmpty()) {
                   if (model.getBatchNo().getText().isEmpty()) {
                        count++;
                        msg = msg + count + ". " + clmBatchNo.getText() + "\n";
                    }
                   if (model.getPurchasePrice().getText().isEmpty()) {
                        count++;
                        msg = msg + count + ". " + clmPurchasePrice.getText() + "\n";
                    }
                   if (model.getReceiveQty().getText().isEmpty()) {
                        count++;
                        msg = msg + count + ". " + clmReceivePiece.getText() + "\n";
                   }
                    // Example: num 2 and a row missing price and quantity give "3. <price header>"
                    // and "4. <quantity header>", and the method returns count 4.
                    break;
                }
            } else {
                if (model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        count++;
                        msg = msg +  count + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        count++;
                        msg = msg + count + ". " + clmReceivePiece.getText() + "\n";
                    }
                    break;
                }
            }
        }
        // An empty message means every row passed; the key is the last number used.
        return new Pair<Integer, String>(count, msg);
    }

    /**
     * - This method saves data in supplier ledger
     */
    private void supplierLedger(int purchaseNo) {
        // Writes one supplier-ledger line whose amount is the remaining amount text. The cash and
        // bank branches differ only in the description suffix and in the PC or PB reference, which
        // match the ids written by cashRegister and bankLedger.
        try {
            SQL sql = new SQL(model);
            int suppllierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, ids) "
                    + "VALUES (?,?,?,?,?)");
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, suppllierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Cash)");
                // Float.valueOf throws NumberFormatException on blank or non-numeric text, and
                // only SQLException is caught here.
                ps.setFloat(4, Float.valueOf(txtRemainingAmount.getText()));
                ps.setString(5, "PC" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, suppllierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Bank)");
                ps.setFloat(4, Float.valueOf(txtRemainingAmount.getText()));
                ps.setString(5, "PB" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * -this method updates product quantity after insert purchase record
     */
    private void updateStock() {
        // For each row, reads the product's current qty on its own connection and writes back qty
        // plus the received quantity; qty 10 with 4 received becomes 14.
        try {
            ReturnValue rv = new ReturnValue();
            double productQty = 0.0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = sel.size();
            for (int i = 0; i < rows; i++) {
                PurchaseInsertModel model = sel.get(i);
                try (java.sql.Connection con = dbCon.getConnection();) {
                    ResultSet rs = dbCon.csExecuteQuery(con,"SELECT qty FROM tbl_product "
                            + "where id = '" + model.getProductId() + "'");
                    if (rs.next()) {
                        productQty = rs.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    // A failed read skips the row, so that product's quantity is left unchanged.
                    continue;
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                // The received quantity is parsed through ReturnValue, like the other numeric
                // fields here.
                ps.setDouble(1, productQty + rv.getValuDouble(model.getReceiveQty()));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This method updates the price list if all ready exit a batch number with same
     * product if not then inserting as new one.
     */
    private void saveUpdatePriceList() {
        // Keeps one price-list row per product and batch number. An existing match is updated in
        // place with the row's prices, comment and purchase date; otherwise a new row is inserted.
        try (java.sql.Connection con = dbCon.getConnection();) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = sel.size();
            double purPrice;
            for (int i = 0; i < rows; i++) {
                PurchaseInsertModel model = sel.get(i);
                PreparedStatement psFind = con.prepareStatement("SELECT id FROM tbl_price_list "
                        + "WHERE p_id = ? AND batch_no = ?");
                psFind.setInt(1, model.getProductId());
                psFind.setString(2, model.getBatchNo().getText());
                ResultSet rs = psFind.executeQuery();
                    if (rs.next()) {
                        PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_price_list "
                                + "set p_id = ?,"
                                + "batch_no =? , "
                                + "comment = ?, "
                                + "purchase_price=?, "
                                + "sales_price=?, "
                                + "whole_sale_price=?,"
                                + "date = ? WHERE id = '" + rs.getInt("id") + "'");
                        purPrice = rv.getValuDouble(model.getPurchasePrice());
                        // The percentage discount wins when it is above zero: price 200 at 10
                        // percent becomes 200 - 200*10/100 = 180.
                        if (rv.getValuDouble(txtDiscountInPurctage) > 0) {
                            purPrice = rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage)) / 100;
                        } else if (rv.getValuDouble(txtDiscountInAmount) > 0) {
                            double sumOfAllAmt = 0.0;
                            for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                                sumOfAllAmt = sumOfAllAmt + rv.getValuDouble(model1.getAmount());
                            }
                            // An amount discount is turned into a percentage of the sum of all row
                            // amounts and applied the same way. A discount of 50 over amounts
                            // totalling 1000 is 5 percent, so price 200 becomes 190.
                            double percentage = ((rv.getValuDouble(txtDiscountInAmount) / sumOfAllAmt) * 100);
                            purPrice = rv.getValuDouble(model.getPurchasePrice()) - ((rv.getValuDouble(model.getPurchasePrice()) * percentage) / 100);
                        }
                        ps1.setString(1, String.valueOf(model.getProductId()));
                        ps1.setString(2, model.getBatchNo().getText());
                        ps1.setString(3, model.getComment().getText());
                        ps1.setDouble(4, purPrice);
                        // Retail and wholesale prices are saved as entered; only the purchase
                        // price is discounted.
                        ps1.setDouble(5, rv.getValuDouble(model.getRetail()));
                        ps1.setDouble(6, rv.getValuDouble(model.getWholeSale()));
                        ps1.setString(7, dpkDate.getValue().toString());
                        ps1.executeUpdate();
                        ps1.getConnection().close();
                    } else {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_price_list"
                                + "(p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) "
                                + "VALUES (?,?,?,?,?,?,?)");
                        purPrice = rv.getValuDouble(model.getPurchasePrice());
                        // Uses the same discount rule as the update branch, so updated and newly
                        // inserted batches get equal pricing.
                        if (rv.getValuDouble(txtDiscountInPurctage) > 0) {
                            purPrice = rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage)) / 100;
                        } else if (rv.getValuDouble(txtDiscountInAmount) > 0) {
                            double sumOfAllAmt = 0.0;
                            for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                                sumOfAllAmt = sumOfAllAmt + rv.getValuDouble(model1.getAmount());
                            }
                            double percentage = ((rv.getValuDouble(txtDiscountInAmount) / sumOfAllAmt) * 100);
                            purPrice = rv.getValuDouble(model.getPurchasePrice()) - ((rv.getValuDouble(model.getPurchasePrice()) * percentage) / 100);
                        }
                        ps.setString(1, String.valueOf(model.getProductId()));
                        ps.setString(2, model.getBatchNo().getText());
                        ps.setString(3, model.getComment().getText());
                        ps.setDouble(4, purPrice);
                        ps.setDouble(5, rv.getValuDouble(model.getRetail()));
                        ps.setDouble(6, rv.getValuDouble(model.getWholeSale()));
                        ps.setString(7, dpkDate.getValue().toString());
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /*
    * - this method inserts all products in complete stock table
     */
    private void insertCompleteStock(int purchaseId, int startFrom) {
        // Adds one tbl_stock row per table row from index startFrom onward, all sent as one batch.
        // startFrom 0 covers every row, and a larger value skips the rows before it.
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock"
                    + "(date, batch_no, quantity,pur_price, expiry_date, expiry_status,"
                    + "stock_type, product_id,description, ids, balance) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            double purPrice;
            for (int i = startFrom; i < rows; i++) {
                PurchaseInsertModel model = sel.get(i);
                purPrice = rv.getValuDouble(model.getPurchasePrice());
                // The purchase price is discounted by the same rule as the price list.
                if (rv.getValuDouble(txtDiscountInPurctage) > 0) {
                    purPrice = rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage)) / 100;
                } else if (rv.getValuDouble(txtDiscountInAmount) > 0) {
                    double sumOfAllAmt = 0.0;
                    for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt = sumOfAllAmt + rv.getValuDouble(model1.getAmount());
                    }
                    double percentage = ((rv.getValuDouble(txtDiscountInAmount) / sumOfAllAmt) * 100);
                    purPrice = rv.getValuDouble(model.getPurchasePrice()) - ((rv.getValuDouble(model.getPurchasePrice()) * percentage) / 100);
                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                // Quantity is stored as the raw text, while balance uses the parsed quantity.
                ps.setString(3, model.getReceiveQty().getText());
                ps.setDouble(4, purPrice);
                // A row without an expiry date stores SQL NULL of type DATE.
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(5, java.sql.Types.DATE);
                } else {
                    ps.setString(5, model.getExpiryDate().getValue().toString());
                }
                // New stock enters with expiry status OFF and type Purchase, under reference P
                // plus the purchase number, which is separate from the PC and PB references of the
                // payment entries.
                ps.setString(6, "OFF");
                ps.setString(7, "Purchase");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + purchaseId);
                ps.setString(10, "P" + purchaseId);
                // Balance is the discounted price times the received quantity: 180 times 3 gives
                // 540.
                ps.setDouble(11, purPrice * rv.getValuDouble(model.getReceiveQty()));
                ps.addBatch();
            }
            // Nothing is written until executeBatch, so an exception inside the loop sends none of
            // the rows added before it.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
