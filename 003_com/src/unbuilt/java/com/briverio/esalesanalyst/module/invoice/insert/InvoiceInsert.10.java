/*
 * Keeps the money and stock side records of a saved invoice in step with the invoice form, checks
 * stock before saving, and prints the invoice bill. Related rows are found by a text key made of a
 * prefix and the invoice id: "IC" for cash, "IB" for bank and "I" for stock. Each update method
 * receives an id from one of the lookup methods. A zero id hands the work to customerLedger,
 * bankLedger or cashRegister instead. Otherwise a nonzero amount on the form rewrites the row and
 * a zero amount deletes it, so the form fields must hold the invoice's current values first. Bill
 * printing reads the settings row and, for receipts, fills report parameters through
 * calculateBalance.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetailReport;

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

public class InvoiceInsert {
    // region private variables
    private JFXDatePicker date;
    /**
     * Its selected item decides whether the customer ledger row is written with the cash or the
     * bank tag.
     */
    public JFXComboBox cboInvoiceOn;
    /**
     * txtBank is looked up in tbl_bank by name, txtSlipNo is copied into the slip column, and
     * txtCustomerName is looked up in tbl_customer by name.
     */
    private JFXTextField txtBank, txtSlipNo, txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    /**
     * Read through ReturnValue as numbers: the paid amount drives the cash register and bank
     * statement rows, and the total balance drives the customer ledger row, where zero means
     * delete.
     */
    private JFXTextField txtPaidAmount, txtTotalBalance;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Shared database helper; after each update statement runs, the connection that statement came
     * from is closed.
     */
    private Connection dbCon;
    // endregion

    // region customerLedgerUpdate
    private void customerLedgerUpdate(int invoiceId, int customerLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // A zero id means getCustomerLedgerId found no "IC" or "IB" row for this invoice, so
        // customerLedger is called rather than an update.
        if (customerLedgerId == 0) {
            customerLedger(invoiceId);
        } else {
            // A nonzero total balance rewrites the existing ledger row; a zero balance removes it
            // in the else branch.
            if (rv.getValuDouble(txtTotalBalance) != 0D) {
                // The customer is matched by exact name, with the text quoted by getPString before
                // being added to the condition.
                int customerId = sql.getEntityId("tbl_customer",
                        "name =" + sql.getPString(txtCustomerName));
                PreparedStatement ps;
                try {
                    ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET "
                            + "customer_id=?, date=?, description=?, amount=?, ids=? WHERE id = " + customerLedgerId);
                    // The cash branch is taken when the selected item == the translated "cash"
                    // label; any other selection writes the bank variant.
                    if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        ps.setInt(1, customerId);
                        ps.setString(2, date.getValue().toString());
                        ps.setString(3, "Invoice # " + invoiceId + " (Cash)");
                        ps.setDouble(4, rv.getValuDouble(txtTotalBalance));
                        // For invoice 42 this writes ids "IC42" and description "Invoice # 42
                        // (Cash)"; the prefix must match what getCustomerLedgerId searches for, or
                        // the row is not found on the next save.
                        ps.setString(5, "IC" + invoiceId);
                        ps.executeUpdate();
                        // The statement's connection is closed only after executeUpdate, because
                        // the update needs it open.
                        ps.getConnection().close();
                    } else {
                        ps.setInt(1, customerId);
                        ps.setString(2, date.getValue().toString());
                        ps.setString(3, "Invoice # " + invoiceId + " (Bank)");
                        ps.setDouble(4, rv.getValuDouble(txtTotalBalance));
                        // Bank variant: invoice 42 gets ids "IB42", which getCustomerLedgerId also
                        // matches.
                        ps.setString(5, "IB" + invoiceId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                PreparedStatement ps;
                try {
                    // With a zero balance the ledger row carries no amount, so it is deleted
                    // outright.
                    ps = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE id = " + customerLedgerId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    // endregion

    // region bankStatementUpdate
    private void bankStatementUpdate(int invoiceId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // Zero means getBankStatementId found no "IB" row for this invoice, so bankLedger is
        // called instead.
        if (bankStatementId == 0) {
            bankLedger(invoiceId);
        } else {
            PreparedStatement ps;
            // The bank id is looked up before the amount check, so the lookup also runs when the
            // row is then deleted.
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
            if (rv.getValuDouble(txtPaidAmount) != 0D) {
                try {
                    ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET "
                            + "date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + bankStatementId);
                    ps.setString(1, date.getValue().toString());
                    ps.setString(2, "IB" + invoiceId);
                    // The bank's id, not its name, is written as text into the bank_name column.
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    // The paid amount goes to payment_in and payment_out is set to 0, so the row
                    // records only money coming in.
                    ps.setDouble(5, rv.getValuDouble(txtPaidAmount));
                    ps.setInt(6, 0);
                    ps.setString(7, "Invoice # " + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // A zero paid amount leaves nothing to record, so the statement row is
                    // deleted.
                    ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    // endregion

    // region cashRegisterUpdate
    private void cashRegisterUpdate(int invoiceId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();
        // Zero means getCashRegisterId found no "IC" row, so cashRegister is called instead.
        if (cashRegisterId == 0) {
            cashRegister(invoiceId);
        } else {
            PreparedStatement ps;
            // A nonzero paid amount rewrites the register row; zero deletes it.
            if (rv.getValuDouble(txtPaidAmount) != 0D) {
                try {
                    ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?,"
                            + " payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Invoice # " + invoiceId);
                    ps.setDouble(2, rv.getValuDouble(txtPaidAmount));
                    ps.setInt(3, 0);
                    ps.setString(4, date.getValue().toString());
                    // The "IC" prefix must stay in line with getCashRegisterId, which finds the
                    // row by this key.
                    ps.setString(5, "IC" + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    // endregion

    // region getInvoiceDetailIds
    private ArrayList<Integer> getInvoiceDetailIds(int invoiceId) {
        // Collects every detail row id for the invoice; the list is empty when there are none or
        // the query fails, with the error logged.
        ArrayList<Integer> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice_detail "
                    + "WHERE invoice_id = '" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
    // endregion

    // region getStockDetailIds
    private ArrayList<Integer> getStockDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Stock rows of an invoice carry ids "I" plus the id, so invoice 42 matches "I42"
            // exactly and not "IC42" or "IB42".
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'I" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
    // endregion

    // region getBankStatementId
    private int getBankStatementId(int invoiceId) {
        // Stays 0 when no row matches or the query fails; the update methods read 0 as "no row
        // yet".
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Only the first matching row is read.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }
    // endregion

    // region getCashRegisterId
    private int getCashRegisterId(int invoiceId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'IC" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }
    // endregion

    // region getCustomerLedgerId
    private int getCustomerLedgerId(int invoiceId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Matching either tag finds the ledger row even when the invoice moved between cash
            // and bank; only the first row is read.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE "
                    + "ids = 'IC" + invoiceId + "' OR ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }
    // endregion

    // region checkProductWiseQty
    private boolean checkProductWiseQty() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int num = 0;
        String msg = "";
        // This is the same table's item list, read by index up to the table's size.
        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            // This loop variable shadows the model field inside the loop.
            final InvoiceModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Sums stock quantity over all rows that match product name, barcode and batch;
                // with no matching rows SUM gives NULL, which getDouble reads as 0.
                PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = ? AND barcode = ? AND batch_no = ?");
                ps.setString(1, model.getClmProduct().getText());
                ps.setString(2, model.getClmBarCode().getText());
                ps.setString(3, model.getClmBatchNo().getText());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // The row's quantity minus getTotalQty is compared with stock: quantity 10,
                    // total 4 and stock 5 gives 6 > 5, so the row is flagged and numbered in the
                    // message.
                    if ((rv.getValuDouble(model.getClmQty().getText()) - (model.getTotalQty())) > rs.getDouble("qty")) {
                        num++;
                        msg = msg + num + ". Product \"" + model.getClmProduct().getText() + "\" with BatchNo \"" + model.getClmBatchNo().getText() + "\" have only avialable Qty of " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "\n";
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // All flagged rows appear in one error alert and the method returns false; it returns true
        // only when no row was flagged.
        if (!msg.equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg);
            return false;
        } else {
            return true;
        }
    }
    // endregion

    // region createInvoiceBill
    public void createInvoiceBill(int invoiceId, String customerName) {
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            // Without a settings row that has a report status, nothing is printed.
            if (rs.next()) {
                // A status equal to the translated "a4_invoice" label chooses the A4 report; any
                // other value chooses the receipt path.
                if (rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))) {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        String invoiceNo = String.valueOf(invoiceId);
                        SQL sql = new SQL(model);
                        InvoiceDetailModel detailModel = null;
                        String qry = "SELECT i.id, i.date, i.payable, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE i.id = " + invoiceNo + "";
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);
                        // If several rows came back the last would win; with none, detailModel
                        // stays null and is still passed to the report.
                        while (rs1.next()) {
                            int invNo = rs1.getInt("id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            double totalBill = rs1.getDouble("payable");
                            detailModel = new InvoiceDetailModel(
                                    invNo, date, customer, area, totalBill,
                                    null, null, null, null);
                        }
                        InvoiceDetailReport report = new InvoiceDetailReport(model, detailModel, null, null);
                        report.reportGenerate();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // If no ReceiptBillService is available, ifPresent skips the block and no
                    // receipt is printed.
                    Services.get(ReceiptBillService.class).ifPresent(t -> {
                        t.setModel(model);
                        SQL sql = new SQL(model);
                        String reportName = "";
                        String invoiceNo = String.valueOf(invoiceId);
                        Map parameters = new HashMap<>();
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        int customerId = 0;
                        // The customer id stays 0 when no customer has this exact name, and that 0
                        // is passed on to calculateBalance.
                        try (java.sql.Connection con11 = dbCon.getConnection()) {
                            PreparedStatement ps11 = con11.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?");
                            ps11.setString(1, customerName);
                            ResultSet rs11 = ps11.executeQuery();
                            if (rs11.next()) {
                                customerId = rs11.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Adds the amount, date and note entries to parameters before the report
                        // is chosen.
                        calculateBalance(parameters, customerId, invoiceNo);
                        // receipt printers get their own report layout
                        PrintService defPS = PrintServiceLookup.lookupDefaultPrintService();
                        // Four layouts: a default printer whose name contains the marker picks the
                        // "1" reports, and language picks English or Urdu, so a marked printer
                        // with language "French" gives InvoiceReceiptUrdu1.jasper.
                        if (defPS != null && defPS.getName().contains("CognitiveTPG Receipt")) {
                            if ("English".equals(model.getLanguageName())) {
                                reportName = "InvoiceReceiptEng1.jasper";
                            } else {
                                reportName = "InvoiceReceiptUrdu1.jasper";
                            }
                        } else {
                            if ("English".equals(model.getLanguageName())) {
                                reportName = "InvoiceReceiptEng.jasper";
                            } else {
                                reportName = "InvoiceReceiptUrdu.jasper";
                            }
                        }
                        // The report gets the file name, the filled parameters and the rows from
                        // getTableList for this invoice.
                        t.invoiceDetail(reportName, parameters, getTableList(invoiceNo), invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion

    // region calculateBalance
    private void calculateBalance(Map parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0D;
        double paidAmount = 0D;
        double charges = 0D;
        double discount = 0D;
        double payable = 0D;
        double balance = 0D;
        double tax = 0D;
        // The previous balance is worked out first and used in every balance below.
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "";
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT total, paid, charges, discount, discount_in_per, "
                    + "inv_receipt_note,date, inv_time, payable, tax FROM tbl_invoice "
                    + "WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            // Matched by quoted id; with no row all amounts stay 0 and the date stays empty, but
            // the keys are still added.
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares = totalAmount + charges;
                // With no fixed discount, the percentage applies to total plus charges: total
                // 1000, charges 100 and 10 percent give 1100 and a discount of 110.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per") / 100D);
                    // Balance is the same in both branches: payable 990, previous 200 and paid 500
                    // give 690.
                    balance = payable + previousBalance - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = payable + previousBalance - paidAmount;
                }
                // A null note leaves the note empty, which later hides the note heading.
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            }
            // Each amount is formatted by getAmtVal and written with toPlainString.
            parameters.put("inv_date", date);
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
            // The "Note" heading is set only when there is note text, so an empty note prints
            // nothing.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }
        } catch (SQLException ex) {
            // If the query fails, none of these keys are added and the receipt has only invoiceNo
            // and customerName.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion
}
