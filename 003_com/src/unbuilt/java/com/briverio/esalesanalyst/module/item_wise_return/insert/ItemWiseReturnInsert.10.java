/*
 * Edits the stored records of an item-wise sale return so they match the return form on screen,
 * and prints the return. Each linked record carries an ids tag built from the return number: "SIR"
 * on stock rows, "SIRC" for cash and "SIRB" for bank. The get*Id helpers use these tags to find
 * existing rows, returning 0 when none is found. The *Update methods treat 0 as "create", update
 * when the form amount is non-zero, and delete when it is zero. All of them share the form
 * controls, the Model, the translator and the Connection held in the fields.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.item_wise_return.ItemWiseReturnDetailModel;
import com.briverio.esalesanalyst.module.item_wise_return.ItemWiseReturnDetailReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Every writer reads its values straight from the form fields, so the form must be filled in
 * before any of these methods run.
 */
public class ItemWiseReturnInsert {

    /**
     * Its value is written, via toString, as the date of every stock, ledger, bank-statement and
     * cash-register row this class updates.
     */
    private JFXDatePicker date;
    /**
     * The selected item decides whether the customer ledger row is tagged and described as cash
     * (SIRC) or bank (SIRB).
     */
    public JFXComboBox cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtCustomerName;
    /**
     * Rows are read by position, and that position is paired with the same position in the stock
     * id list.
     */
    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;

    private Model model;
    private Trans hTrans;
    /**
     * Each statement helper closes the connection behind its statement after one use, so every
     * method takes a new connection from here.
     */
    private Connection dbCon;

    /**
     * Brings the stock rows of a return in line with the table rows: matching
     * rows are updated, surplus stock rows are deleted and missing ones are
     * inserted.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int invoiceId) {
        // Example: with three stock rows and three table rows, stock id i is updated from table
        // row i for i = 0, 1 and 2.
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow < stockRow) {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        } else if (tableRow > stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= stockRow) {
                    // The identity counter is moved past the current maximum id before the insert,
                    // so the new row gets the next free id.
                    updateStockAutoIncrementId();
                    insertCompleteStock(invoiceId, i);
                    return;
                }
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        }
    }

    /**
     * Resets the tbl_stock id column so the next generated id is max id + 1. Example: if the
     * highest id is 41, the column restarts with 42.
     */
    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteStockDetailRow(int id) {
        try {
            // The id is an int, so only a number can be joined into this statement.
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites stock row id with table row number row, tagging it with the return number
     * invoiceId. Quantity comes from the row's quantity cell, and the price is the batch's current
     * average.
     */
    private void updateStockDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(this.model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, quantity=?, expiry_date=?,expiry_status=?,stock_type=?,product_id=?,description=?, ids=?, balance=?, price=? WHERE id=?");
            // The rows come from the table behind the selection model, not from the selected rows,
            // so row is an index into all rows.
            ObservableList<ItemWiseReturnModel> items = tblInvoice.getSelectionModel().getTableView().getItems();
            ItemWiseReturnModel model = items.get(row);
            // average price per unit of the product's batch
            double perPrice = 0.0;
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The average is total balance over total quantity when both sums are positive;
                // otherwise it is just the summed balance. Example: balance 500 over quantity 50
                // gives 10 per unit. The sums cover every stock row with this product and batch,
                // which can include this return's own rows as they stand before this update.
                PreparedStatement pst = con.prepareStatement("SELECT CASE WHEN SUM(balance) > 0 and SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock WHERE product_id = ? AND batch_no = ?");
                pst.setString(1, String.valueOf(model.getProductId()));
                pst.setString(2, model.getClmBatchNo().getText());
                ResultSet rs = pst.executeQuery();
                // An aggregate query always returns one row. When no stock row matches, SUM gives
                // NULL, which getDouble reads as 0.
                if (rs.next()) {
                    perPrice = rs.getDouble("total");
                }
            }
            ps.setString(1, date.getValue().toString());
            ps.setString(2, model.getClmBatchNo().getText());
            ps.setDouble(3, rv.getValuDouble(model.getClmQty()));
            // 91 is java.sql.Types.DATE, so the expiry date column is cleared.
            ps.setNull(4, 91);
            ps.setString(5, "OFF");
            ps.setString(6, "Sale Item Return");
            ps.setInt(7, model.getProductId());
            ps.setString(8, "#" + invoiceId);
            // This tag is the key getStockDetailIds searches on, so it must keep the "SIR" prefix
            // plus the return number.
            ps.setString(9, "SIR" + invoiceId);
            // Balance is unit price times returned quantity. Example: a price of 10 and a quantity
            // of 3 store 30.
            ps.setDouble(10, perPrice * rv.getValuDouble(model.getClmQty()));
            ps.setDouble(11, perPrice);
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * entityId is the id from getCustomerLedgerId. At 0 a new ledger entry is made through
     * customerLedger, a non-zero total balance updates the entry, and a zero total deletes it.
     */
    private void customerLedgerUpdate(int invoiceNo, int entityId) {
        ReturnValue rv = new ReturnValue();
        int customerId;

        SQL sql = new SQL(model);
        if (entityId == 0) {
            customerLedger(invoiceNo);
        } else {
            if (rv.getValuDouble(txtTotalBalance) != 0) {
                // When no customer has this exact name, findIdByValue returns 0 and that 0 is
                // stored as customer_id.
                customerId = findIdByValue("SELECT id FROM tbl_customer WHERE name = ?", txtCustomerName.getText());
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?, ids=? WHERE id = " + entityId);
                   
                    if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        ps.setInt(1, customerId);
                        ps.setString(2, date.getValue().toString());
                        ps.setString(3, "Sale Item Return # " + invoiceNo + " (Cash)");
                        // The return is booked as a negative amount against the customer. Example:
                        // a total balance of 250 is stored as -250.
                        ps.setDouble(4, -rv.getValuDouble(txtTotalBalance));
                        // The SIRC or SIRB tag must match one of the two forms getCustomerLedgerId
                        // looks for; otherwise the entry is not found on the next edit.
                        ps.setString(5, "SIRC" + invoiceNo);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    } else {
                        ps.setInt(1, customerId);
                        ps.setString(2, date.getValue().toString());
                        ps.setString(3, "Sale Item Return # " + invoiceNo + " (Bank)");
                        ps.setDouble(4, -rv.getValuDouble(txtTotalBalance));
                        ps.setString(5, "SIRB" + invoiceNo);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
                    
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE id = " + entityId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Same create/update/delete choice as the ledger, driven by the paid amount. entityId 0 calls
     * bankLedger, a non-zero paid amount rewrites the row, and a zero paid amount deletes it.
     */
    private void bankStatementUpdate(int invoiceNo, int entityId) {
        ReturnValue rv = new ReturnValue();
        int bankId;

        SQL sql = new SQL(model);
        if (entityId == 0) {
            bankLedger(invoiceNo);
        } else {
            // The bank is looked up by its displayed name. Its numeric id, or 0 when no match is
            // found, is then written as a string into the bank_name column.
            bankId = findIdByValue("SELECT id FROM tbl_bank WHERE bank_name = ?", txtBank.getText());
            if (rv.getValuDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + entityId);
                  
                    ps.setString(1, date.getValue().toString());
                    ps.setString(2, "SIRB" + invoiceNo);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    // Money paid back to the customer goes out of the bank, so payment_in is 0 and
                    // the paid amount is recorded as payment_out.
                    ps.setInt(5, 0);
                    ps.setDouble(6, rv.getValuDouble(txtPaidAmount));
                    ps.setString(7, "Sale Item Return # " + invoiceNo);
                    ps.executeUpdate();
                    ps.getConnection().close();
                   
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + entityId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Mirrors bankStatementUpdate for the cash register: entityId 0 creates through cashRegister,
     * otherwise the paid amount decides between update and delete.
     */
    private void cashRegisterUpdate(int invoiceNo, int entityId) {
        ReturnValue rv = new ReturnValue();

        if (entityId == 0) {
            cashRegister(invoiceNo);
        } else {
            if (rv.getValuDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + entityId);
                 
                    ps.setString(1, "Sale Item Return # " + invoiceNo);
                    ps.setInt(2, 0);
                    ps.setDouble(3, rv.getValuDouble(txtPaidAmount));
                    ps.setString(4, date.getValue().toString());
                    // The SIRC tag is what getCashRegisterId matches, so it links this row back to
                    // the return.
                    ps.setString(5, "SIRC" + invoiceNo);
                    ps.executeUpdate();
                    ps.getConnection().close();
                   
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + entityId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Runs a query with exactly one string parameter and a column named id. It returns the id from
     * the first result row, or 0 when nothing matches or the query fails.
     */
    private int findIdByValue(String qry, String value) {
        int tblId = 0;
        try {
            PreparedStatement ps = dbCon.prepareStatement(qry);
            ps.setString(1, value);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                tblId = rs.getInt("id");
            }
            // The connection is closed here, so the ResultSet is not used after this point.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tblId;
    }

    private ArrayList<Integer> getInvoiceDetailIds(int invoiceNo) {
        ArrayList<Integer> invoiceDetailIds = new ArrayList<>();
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Collects the ids of the detail rows of return invoiceNo, comparing return_id
                // against the number given as a quoted string. An empty list means no rows were
                // found or the query failed.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_item_wise_return_detail WHERE return_id = '" + invoiceNo + "'");
                while (rs.next()) {
                    invoiceDetailIds.add(rs.getInt("id"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return invoiceDetailIds;
    }

    private ArrayList<Integer> getStockDetailIds(int invoiceNo) {
        ArrayList<Integer> invoiceDetailIds = new ArrayList<>();
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The query has no ORDER BY, so the ids come back in whatever order the database
                // returns them. stockDetailUpdate pairs them with table rows by this position.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'SIR" + invoiceNo + "'");
                while (rs.next()) {
                    invoiceDetailIds.add(rs.getInt("id"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return invoiceDetailIds;
    }

    private int getBankStatementId(int invoiceNo) {
        int tblId = 0;
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Only the first matching row is used. A result of 0, from no match or a failed
                // query, makes bankStatementUpdate create a new entry.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'SIRB" + invoiceNo + "'");
                if (rs.next()) {
                    tblId = rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tblId;
    }

    private int getCashRegisterId(int invoiceNo) {
        int tblId = 0;
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // A result of 0 here is what sends cashRegisterUpdate to cashRegister to create a
                // new row.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'SIRC" + invoiceNo + "'");
                if (rs.next()) {
                    tblId = rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tblId;
    }

    private int getCustomerLedgerId(int invoiceNo) {
        int tblId = 0;
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Both tags are checked because the ledger entry is tagged SIRC or SIRB depending
                // on cash or bank. Only the first match is returned.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'SIRC" + invoiceNo + "' OR ids = 'SIRB" + invoiceNo + "'");
                if (rs.next()) {
                    tblId = rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tblId;
    }

    /**
     * Prints return invoiceId in the format stored in the settings table. When no setting row has
     * a non-null invoice_report_status, nothing is printed.
     */
    public void createInvoiceBill(int invoiceId, String customerName) {
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
                if (rs.next()) {
                    // A setting equal to the translated "a4_invoice" text selects the full-page
                    // report. Any other value selects the receipt service.
                    if (rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))) {
                        try {
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                String invoiceNo = String.valueOf(invoiceId);
                                SQL sql = new SQL(model);
                                ItemWiseReturnDetailModel detailModel = null;
                                // The LEFT JOIN keeps a return that has no matching customer. The
                                // CASE expressions then turn the missing name and area into empty
                                // strings instead of NULL.
                                String qry = "SELECT i.id, i.date, i.payable, "
                                        + "CASE WHEN c.name IS NULL THEN ''"
                                        + " ELSE c.name END AS name, "
                                        + "CASE WHEN c.area IS NULL THEN ''"
                                        + " ELSE c.area END AS area, "
                                        + "c.id AS c_id "
                                        + "FROM tbl_item_wise_return AS i "
                                        + "LEFT JOIN tbl_customer AS c "
                                        + "ON i.customer = c.id WHERE i.id = "
                                        + invoiceNo + "";
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);
                                // If the id matches no return, detailModel stays null and the
                                // report is still built with that null model.
                                while (rs1.next()) {
                                    int invNo = rs1.getInt("id");
                                    LocalDate date = sql.getDateFormat(rs1, "date");
                                    String customer = rs1.getString("name");
                                    String area = rs1.getString("area");
                                    double totalBill = rs1.getDouble("payable");

                                    detailModel = new ItemWiseReturnDetailModel(invNo, date, customer, area, totalBill, null, null);
                                }
                                ItemWiseReturnDetailReport report = new ItemWiseReturnDetailReport(model, detailModel, null, null);
                                report.reportGenerate();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // ifPresent means no receipt is printed, and no error is raised, when the
                        // platform has no ReceiptBillService.
                        Services.get(ReceiptBillService.class).ifPresent(t -> {
                            t.setModel(model);
                            SQL sql = new SQL(model);
                            String reportName = "";
                            String invoiceNo = String.valueOf(invoiceId);
                            Map parameters = new HashMap();
                            parameters.put("invoiceNo", invoiceNo);
                            parameters.put("customerName", customerName);
                            // The customer id stays 0 when the name matches no customer or the
                            // lookup fails, and calculateBalance is still called with that value.
                            int customerId = 0;
                            try {
                                try (java.sql.Connection con1 = dbCon.getConnection()) {
                                    PreparedStatement pst = con1.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?");
                                    pst.setString(1, customerName);
                                    ResultSet rs1 = pst.executeQuery();
                                    if (rs1.next()) {
                                        customerId = rs1.getInt("id");
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // calculateBalance receives the same parameters map that is later
                            // passed to the report, alongside invoiceNo and customerName.
                            calculateBalance(parameters, customerId, invoiceNo);

                            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
                            // The report file is chosen by two tests: whether the default
                            // printer's name contains the receipt-printer marker, which selects
                            // the "1" variants, and whether the model's language is exactly
                            // "English". Any other language gets the Urdu file.
                            if (printServices.getName().contains("CognitiveTPG Receipt")) {
                                if ("English".equals(model.getLanguageName())) {
                                    reportName = "ItemWiseReturnEng1.jasper";
                                } else {
                                    reportName = "ItemWiseReturnUrdu1.jasper";
                                }
                            } else if ("English".equals(model.getLanguageName())) {
                                reportName = "ItemWiseReturnEng.jasper";
                            } else {
                                reportName = "ItemWiseReturnUrdu.jasper";
                            }

                            // getTableList(invoiceNo) supplies the item rows of the receipt, and
                            // the chosen file name and the parameters go with them.
                            t.itemWiseReturnDetail(reportName, parameters, getTableList(invoiceNo), invoiceNo);
                        });
                    }

                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
