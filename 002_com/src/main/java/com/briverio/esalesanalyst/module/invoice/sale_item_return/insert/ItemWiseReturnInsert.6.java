package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 * Records a sale item return: the return header and detail rows, stock movements, and customer,
 * cash and bank ledger entries, with an edit mode that captures the loaded rows for later stock
 * reversal.
 */
public class ItemWiseReturnInsert {

    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtBankDescription;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    private int invoiceId;

    public boolean isEdit;

//    List of products
    int[] productIdArray = null;
    double[] productQtyArray = null;
    double[] productBonusQtyArray = null;
    String[] productSizeArray = null;
    private boolean isSaleManOptional;

    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;

    /**
     * Posts the return to the customer's ledger, keyed by the customer found by the exact name in
     * the customer field.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql=new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids,comment) VALUES (?,?,?,?,?,?)");

            // Cash and bank returns differ only in the label and the ids prefix. "SIRC" matches
            // the cash register entry and "SIRB" matches the bank statement entry, so related rows
            // share one key.
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1,customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Sale Item Return # " + invoiceNo + " (Cash)");
                // The amount is negated because a return reduces what the customer owes. For
                // example, a balance of 250 is stored as -250. Float.parseFloat throws on empty or
                // non-numeric text, and that exception is not a SQLException.
                ps.setFloat(4, -Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "SIRC" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1,customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Sale Item Return # " + invoiceNo + " (Bank)");
                ps.setFloat(4, -Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "SIRB" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
//    Cash register
    private void cashRegister(int invoiceNo) {
        ReturnValue val=new ReturnValue();
        // The customer name is appended in brackets only when one was entered. An empty field adds
        // nothing to the description.
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Sale Item Return # " + invoiceNo + customerName);
            ps.setInt(2, 0);
            // The paid amount is recorded as payment_out, not the total balance used in the
            // customer ledger.
            ps.setDouble(3, val.getValueDouble(txtPaidAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "SIRC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

//    Bank Ledger
    private void bankLedger(int invoiceNo) {
        SQL sql=new SQL(model);
        ReturnValue retVal=new ReturnValue();
        // bank_name stores the bank's id as text, not its name.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "SIRB" + invoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6,retVal.getValueDouble(txtPaidAmount));
            ps.setString(7, "Sale Item Return # " + invoiceNo);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the return header and stores its new id in invoiceId for the detail, stock and
     * ledger steps.
     */
    private boolean saveInvoice() {
        Time invTime = Time.valueOf(LocalTime.now());
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            // When FBR integration is on, the data is sent before anything is written locally. A
            // failed send returns false, so no local rows are created for a return the FBR did not
            // accept.
            if (fbrIntegrationStatus) {
                boolean success = sendFBRData(invTime, customerId);
                if (!success) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;
                }
            }

            // A salesman found in the staff table is stored by id only. An unknown but non-empty
            // name is stored as free text. An empty field leaves both columns null.
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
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

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                // Bank id and slip number are kept only when the bank name matches a row.
                // Otherwise both columns are null, and any slip text is ignored.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ReturnValue retVal = new ReturnValue();

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_item_wise_return (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_note, inv_note_status, inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            try {
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // The items column holds the count of table rows as text, not a quantity total.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                // With the print-note box ticked, the note text comes from the settings table and
                // inv_note_status is "Show". Without it, both columns hold empty strings.
                if (cbxPrintNote.isSelected()) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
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
                // The receipt note is copied from settings on every save, whatever the checkbox
                // state. It stays empty if settings has no row.
                String invReceiptNote = "";
                try (Connection con = dbCon.getConnection()) {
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
                ps.setTime(20, invTime);
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                // The header id is taken as the highest id in the table right after the insert.
                // This assumes no other insert into tbl_item_wise_return happens in between.
                invoiceId = sql.getModuleMaxId("tbl_item_wise_return");
                if (fbrIntegrationStatus) {
                    sendFBRData(invTime, customerId);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Batch-inserts detail rows from startRow to the end of the table, so a caller can add only
     * rows appended after an earlier save. Passing 0 writes every row.
     */
    private void saveInvoiceDetails(int invoice_Id, int startRow) {
        ReturnValue retVal = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            // Prepare the SQL statement for bulk insertion
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_item_wise_return_detail (return_id, qty, bonus_qty, price, amt, batch_no, tax, mrp, product_id, pur_price, discount, discount_in_amt, uom, packing) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();

            // Loop through the table rows from startRow and add them to the batch
            for (int i = startRow; i < rowCount; i++) {
                ItemWiseReturnModel model = sel.get(i);

                // The unit of measure is looked up by the category name chosen in the row's combo
                // box. The id is stored as text in the uom column.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));

                // Set the parameters for the current details
                ps.setInt(1, invoice_Id); // return_id
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty())); // qty
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty())); // bonus_qty
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice())); // price
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal())); // amt
                ps.setString(6, model.getClmBatchNo().getText()); // batch_no
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax())); // tax
                ps.setDouble(8, retVal.getValueDouble(model.getMrpPrice())); // mrp
                ps.setInt(9, model.getProductId()); // product_id
                ps.setDouble(10, retVal.getValueDouble(model.getClmAvgPurchasePrice())); // pur_price

                // Discounts that are zero or negative are stored as NULL rather than 0, for both
                // the percentage and the amount column.
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps.setNull(11, 0);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(12, retVal.getValueDouble(model.getClmDiscountInRs()));
                } else {
                    ps.setNull(12, 0);
                }

                ps.setString(13, String.valueOf(uomId)); // Set the UOM ID
                ps.setInt(14, retVal.getValueInt(model.getClmSize())); // packing

                ps.addBatch();
            }

            ps.executeBatch(); // Execute the batch
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

//    Update Stock
    private void updateStock() {
        // Adds each returned row back to product stock in base units. For example, qty 2 plus
        // bonus 1 with packing size 12 adds 36.
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0.0;
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                ItemWiseReturnModel model = sel.get(i);
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                // The new quantity is the stored quantity plus (qty + bonus) × size, written back
                // as an absolute value rather than an increment.
                ps.setDouble(1, productQty + ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reverses the stock added by the invoice as it was when loaded for editing. It subtracts (qty
     * + bonus) × size for each row captured in the arrays. Those arrays exist only after
     * clearFields ran with isEdit set; otherwise productIdArray is null.
     */
    private void updateOverallStock() {
        ReturnValue rv = new ReturnValue();

        try (Connection con = dbCon.getConnection()) {
            for (int i = 0; i < productIdArray.length; i++) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");

                    double productWiseQuantity = rs.getDouble("qty");
                    // For example, stored qty 100 with a captured row of qty 3, bonus 0 and size
                    // 10 becomes 70.
                    double totalQuantity = productWiseQuantity - ((productQtyArray[i] + productBonusQtyArray[i]) * rv.getValueDouble(productSizeArray[i]));
                    ps.setDouble(1, totalQuantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one "Sale Item Return" stock movement per row from startFrom onward. Each movement
     * carries a purchase price worked out from that product's batch history.
     */
    private void insertCompleteStock(int invoice_Id, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            SQL sql = new SQL(model);
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock (date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = startFrom; i < rowCount; i++) {
                ItemWiseReturnModel model = sel.get(i);

                double perPrice = 0.0;
                try (Connection con = dbCon.getConnection()) {
                    // The per-unit price is SUM(balance) / SUM(quantity) when both sums are
                    // positive, for example 500 / 50 = 10. If only the balance sum is positive,
                    // that sum itself is used. Otherwise it falls back to the batch's most recent
                    // positive pur_price, and 0 if there is none.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '"
                            + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '"
                            + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));

                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                // The quantity is in base units, (qty + bonus) × size, matching what updateStock
                // adds to the product.
                ps.setDouble(3, (rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                // Returned stock has no expiry date, and the expiry status is stored as "OFF".
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Sale Item Return");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "#" + invoice_Id);
                // "SIR" keys the stock rows to this return, alongside the "SIRC" and "SIRB" ledger
                // keys.
                ps.setString(9, "SIR" + invoice_Id);
                // The balance is the value of the movement: for example, 36 units at a per-unit
                // price of 10 gives 360.
                ps.setDouble(10, perPrice * ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.setDouble(11, perPrice);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the form. status true also restores the default invoice type and payment mode, and
     * clears the salesman only when the salesman is optional.
     */
    private void clearFields(boolean status) {
        if (status) {
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            if (isSaleManOptional) {
                txtSalesMan.clear();
            }
        }
        dpkDate.setValue(LocalDate.now());
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtDescription.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        txtCustomerCurrentBal.clear();
        txtBarcode.requestFocus();


//        For Edit Invoice purpose only
        if (isEdit) {
            // In edit mode the saved invoice is reloaded after the table is cleared. Its rows are
            // then copied into the arrays so updateOverallStock can later subtract the quantities
            // the original save added. The copy must follow getInvoiceData, or the arrays would be
            // empty.
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int index = 0;

            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getItems();

//            Assigning size of array
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productBonusQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];

//            Getting data from tableView
            for (ItemWiseReturnModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                productSizeArray[index] = model.getClmSize().getText();
                index++;
            }
        }

    }
}
