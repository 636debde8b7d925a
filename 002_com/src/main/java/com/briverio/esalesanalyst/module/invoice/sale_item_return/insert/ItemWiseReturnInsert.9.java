package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.ItemWiseReturnDetailModel;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.ItemWiseReturnDetailReport;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ItemWiseReturnInsert {
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDescription;
    private JFXTextField txtCustomerName;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;

    private void customerLedgerUpdate(int invoiceId, int customerLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // An id of 0 means no ledger row exists yet for this return, so one is inserted instead of
        // updated.
        if (customerLedgerId == 0) {
            customerLedger(invoiceId);
        } else {
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?, ids=?, comment=? WHERE id = " + customerLedgerId);
                // The payment mode chosen in the combo decides both the description suffix and the
                // ids key (SIRC for cash, SIRB for bank), which getCustomerLedgerId and
                // calcPreviousBalance later match on.
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Sale Item Return # " + invoiceId + " (Cash)");
                    // The ledger amount is stored negated, so a return lowers the customer's
                    // running balance.
                    ps.setDouble(4, -rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "SIRC" + invoiceId);
                    ps.setString(6, txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Sale Item Return # " + invoiceId + " (Bank)");
                    ps.setDouble(4, -rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "SIRB" + invoiceId);
                    ps.setString(6, txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void bankStatementUpdate(int invoiceId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // With no existing bank row, a row is only created when something was actually paid.
        if (bankStatementId == 0) {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                bankLedger(invoiceId);
            }
        } else {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
            // A zero paid amount on an existing bank row removes that row rather than leaving a
            // zero entry.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "SIRB" + invoiceId);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setInt(5, 0);
                    // Money goes out of the bank on a return, so the paid amount is recorded as
                    // payment_out with payment_in set to 0.
                    ps.setDouble(6, rv.getValueDouble(txtPaidAmount));
                    ps.setString(7, "Sale Item Return # " + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cashRegisterUpdate(int invoiceId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                cashRegister(invoiceId);
            }
        } else {
            // A zero paid amount on an existing cash row removes that row rather than keeping a
            // zero entry.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                // The customer name is appended in brackets only when one was entered; otherwise
                // the description ends at the invoice number.
                String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Sale Item Return # " + invoiceId + customerName);
                    ps.setInt(2, 0);
                    // A return pays cash out, so the paid amount goes to payment_out and
                    // payment_in stays 0.
                    ps.setDouble(3, rv.getValueDouble(txtPaidAmount));
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "SIRC" + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private ArrayList<Integer> getInvoiceDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_item_wise_return_detail WHERE return_id = '" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private ArrayList<Integer> getStockDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            // Stock rows of this return are keyed by the SIR prefix followed by the invoice id.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'SIR" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private int getBankStatementId(int invoiceId) {
        // Each of these lookups returns 0 when no row matches or the query fails, and callers
        // treat 0 as "not yet recorded".
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'SIRB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    private int getCashRegisterId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'SIRC" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    private int getCustomerLedgerId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            // A return's ledger row carries SIRC or SIRB depending on whether it was cash or bank,
            // so both keys are tried; the first match wins.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'SIRC" + invoiceId + "' OR ids = 'SIRB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    //For creating or generating invoice bill
    public void createInvoiceBill(int invoiceId, String customerName, String salesman) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            // Nothing is printed when no setting row has a report status.
            if (rs.next()) {
                // The A4 layout builds a full report; any other status prints a receipt through
                // the receipt service, and nothing happens if that service is unavailable.
                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    try (Connection con1 = dbCon.getConnection()) {
                        String invoiceNo = String.valueOf(invoiceId);
                        SQL sql = new SQL(model);
                        ItemWiseReturnDetailModel detailModel = null;
                        String qry = "SELECT i.id, i.date, i.payable, "
                                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                                + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                                + "c.id AS c_id, i.inv_description, "
                                + "(SELECT SALES_MAN FROM vew_salesman_item_return WHERE id = i.id) AS salesman "
                                + "FROM tbl_item_wise_return AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                                + "WHERE i.id = " + invoiceNo;
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);
                        // The query selects by primary key, so at most one row is read; if none is
                        // found the report receives a null model.
                        while (rs1.next()) {
                            int invNo = rs1.getInt("id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            String description = rs1.getString("inv_description");
                            double totalBill = rs1.getDouble("payable");
                            String salesMan = rs1.getString("salesman");
                            detailModel = new ItemWiseReturnDetailModel(invNo, date, salesMan, customer, area, description, totalBill, null, null);
                        }
                        ItemWiseReturnDetailReport report = new ItemWiseReturnDetailReport(model, detailModel);
                        report.reportGenerate();
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    Services.get(ReceiptBillService.class).ifPresent(receiptBillService -> {
                        // With integration on, the FBR variant of the receipt template is chosen.
                        String fileName = fbrIntegrationStatus ? "FBR" : "";

                        receiptBillService.setModel(model);
                        SQL sql = new SQL(model);
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();
                        String invoiceNo = String.valueOf(invoiceId);
                        Map<String, Object> parameters = new HashMap<>();
                        // The customer id stays 0 when the name matches no customer, and the
                        // previous balance is then summed for customer id 0.
                        int customerId = 0;
                        try (Connection con11 = dbCon.getConnection()) {
                            ResultSet rs11 = dbCon.csExecuteQuery(con11, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                            if (rs11.next()) {
                                customerId = rs11.getInt("id");
                            }
                        } catch (SQLException ex1) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                        }
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        parameters.put("customerMrNo", customerId);
                        parameters.put("salesman", salesman);
                        calculateBalance(parameters, customerId, invoiceNo);
                        List<ItemWiseReturnOverallModel> list = getTableList(invoiceNo);
                        // Item count, quantity and discount totals are only filled for the non-FBR
                        // receipt.
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0D;
                            double totalDiscount = 0D;
                            for (ItemWiseReturnOverallModel model : list) {
                                totalQty += rv.getValueDouble(model.getClmQty());
                                if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                                    // A percent discount is rebuilt from the discounted line
                                    // total: total / (100 - pct) * pct; e.g. total 900 at 10%
                                    // gives 900 / 90 * 10 = 100. A discount of 100% would divide
                                    // by zero.
                                    totalDiscount += (rv.getValueDouble(model.getClmTotal())
                                            / (100 - rv.getValueDouble(model.getClmDiscount()))) * rv.getValueDouble(model.getClmDiscount());
                                } else {
                                    // Lines without a positive percentage fall back to the stored
                                    // discount amount, so the two kinds are never added twice for
                                    // one line.
                                    totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                                }
                            }
                            parameters.put("noOfItem", list.size());
                            parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
                        }
                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("ItemWiseReturn", fileName);
                        receiptBillService.itemWiseReturnDetail(reportName, parameters, list, invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the receipt parameters with the return's amounts, the customer's balance before and
     * after it, the optional note and the FBR logo data.
     */
    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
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
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,"
                    + "date, inv_time, payable, tax, inv_description, fbr_invoice_no "
                    + "FROM tbl_item_wise_return WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                // A stored discount of zero or less means the percentage applies, taken on total
                // plus charges; e.g. total 1000, charges 50, 10% gives a discount of 105.
                discount = (rs.getDouble("discount") <= 0) ? afterCharges * rs.getDouble("discount_in_per") / 100 : rs.getDouble("discount");
                // The balance subtracts this return's net amount from what the customer owed
                // before it; e.g. previous 5000, payable 800, paid 300 leaves 4500.
                balance = previousBalance - (payable - paidAmount);
                // A null note is kept as an empty string so the isEmpty check below can hide the
                // note heading.
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }
            parameters.put("inv_date", date);
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description", invDescription);
            // An empty note leaves both heading and text blank, so the receipt shows no "Note"
            // label.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus, parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the customer's ledger amounts recorded before this return's own ledger row; returns 0
     * when the query finds nothing or fails.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0D;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            // The ledger row for this return is found by its description text, so these strings
            // must stay identical to the ones written in customerLedgerUpdate.
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Sale Item Return # "
                    + invoiceId + " (Cash)'  OR description = 'Sale Item Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // Only rows older than this return's ledger row count toward the previous balance;
            // without a match the sum covers every row of the customer, including this return's.
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger"
                    + " WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    /**
     * Builds the receipt line items from the return detail joined with product and unit; lines
     * whose product or unit has no match are left out by the inner joins.
     */
    private List<ItemWiseReturnOverallModel> getTableList(String invoiceNo) {
        List<ItemWiseReturnOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        String query = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, "
                + "i.discount_in_amt, i.amt, u.category_name FROM tbl_item_wise_return_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id INNER JOIN tbl_uom as u on i.uom = u.id WHERE i.return_id ='" + invoiceNo + "' ";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");
                ItemWiseReturnOverallModel itemWiseReturnOverallModel = new ItemWiseReturnOverallModel(
                        productName,
                        categoryName,
                        null,
                        formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString()
                );
                list.add(itemWiseReturnOverallModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
}
