package com.briverio.esalesanalyst.module.invoice.detail.insert;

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
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetailReport;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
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
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

public class InvoiceInsert {
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDescription;
    private JFXTextField txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;

    /**
     * Update Stock Detail
     */
    private void updateStockDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, quantity=?, " +
                    "expiry_date=?, expiry_status=?, stock_type=?, product_id=?, description=?, ids=?, balance=?, pur_price=? WHERE id=?");
            // The row index refers to the table's full item list, not to the current selection.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            InvoiceModel model = sel.get(row);
            double perPrice = 0;
            try (Connection con = dbCon.getConnection()) {
                int productId = model.getProductId();
                String batchNo = model.getClmBatchNo().getText();
                // Stock rows written for an invoice are tagged "I" plus the invoice id;
                // getStockDetailIds and the price queries look them up by this tag.
                String stockIds = "I" + invoiceId;
                boolean stockExists;
                try (PreparedStatement ps1 = con.prepareStatement("SELECT NULL FROM tbl_stock WHERE product_id = ? AND batch_no = ? and ids = ?")) {
                    ps1.setInt(1, productId);
                    ps1.setString(2, batchNo);
                    ps1.setString(3, stockIds);
                    try (ResultSet rs1 = ps1.executeQuery()) {
                        stockExists = rs1.next();
                    }
                }
                if (stockExists) {
                    // When this invoice already owns a stock row for the product and batch, only
                    // rows with a smaller id are averaged, so the invoice's own outgoing row is
                    // excluded from its cost price. The unit price is total balance divided by
                    // total quantity when both sums are positive; with a positive balance but no
                    // positive quantity it is the balance itself; otherwise it falls back to the
                    // latest positive purchase price recorded before this invoice's row.
                    try (PreparedStatement ps2 = con.prepareStatement("SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)" +
                            " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock" +
                            " WHERE product_id = ? AND batch_no = ?" +
                            " AND pur_price > 0 AND id < (SELECT id FROM tbl_stock WHERE ids = ? and product_id = ?" +
                            " AND batch_no = ?" +
                            ") ORDER BY id DESC, date DESC LIMIT 1) END AS total FROM tbl_stock WHERE product_id = ? AND batch_no = ?"
                            + " AND id < (SELECT id FROM tbl_stock WHERE ids = ? and product_id = ?"
                            + " AND batch_no = ?)"
                    )) {
                        // Parameters 1-5 feed the fallback subquery and 6-10 the outer query; the
                        // order follows the placeholders in the SQL text, so any edit to the query
                        // must renumber these binds.
                        ps2.setInt(1, productId);
                        ps2.setString(2, batchNo);
                        ps2.setString(3, stockIds);
                        ps2.setInt(4, productId);
                        ps2.setString(5, batchNo);
                        ps2.setInt(6, productId);
                        ps2.setString(7, batchNo);
                        ps2.setString(8, stockIds);
                        ps2.setInt(9, productId);
                        ps2.setString(10, batchNo);
                        try (ResultSet rs = ps2.executeQuery()) {
                            if (rs.next()) {
                                // If the CASE yields SQL NULL, getDouble returns 0, so the stock
                                // row is stored with a zero price and zero balance.
                                perPrice = rs.getDouble("total");
                            }
                        }
                    }
                } else {
                    // With no existing row for this invoice, every row of the product and batch is
                    // averaged. For example, a balance of 500 over a quantity of 50 gives a unit
                    // price of 10.
                    try (PreparedStatement ps2 = con.prepareStatement("SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)" +
                            " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock" +
                            " WHERE product_id = ? AND batch_no = ?" +
                            " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS total FROM tbl_stock WHERE product_id = ?"
                            + " AND batch_no = ?"
                    )) {
                        ps2.setInt(1, productId);
                        ps2.setString(2, batchNo);
                        ps2.setInt(3, productId);
                        ps2.setString(4, batchNo);
                        try (ResultSet rs = ps2.executeQuery()) {
                            if (rs.next()) {
                                perPrice = rs.getDouble("total");
                            }
                        }
                    }
                }
            }

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getClmBatchNo().getText());
            // Stock leaving on an invoice is stored as a negative quantity in base units: (qty +
            // bonus) * size. For example, qty 3, bonus 1 and size 12 give -48.
            ps.setDouble(3, -(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
            ps.setNull(4, java.sql.Types.DATE);
            ps.setString(5, "OFF");
            ps.setString(6, "Invoice");
            ps.setInt(7, model.getProductId());
            ps.setString(8, "#" + invoiceId);
            ps.setString(9, "I" + invoiceId);
            // Balance is the unit price times the same negative quantity, so a price of 10 with
            // -48 units gives -480. Bonus units are valued at cost like sold units.
            ps.setDouble(10, perPrice * (-(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
            ps.setDouble(11, perPrice);
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Update Customer Ledger
     */
    private void customerLedgerUpdate(int invoiceId, int customerLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);

        //If Customer Ledger is not available
        if (customerLedgerId == 0) {
            customerLedger(invoiceId);
        } else {
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET " +
                        "customer_id=?, date=?, description=?, amount=?, ids=?,comment=? WHERE id = " + customerLedgerId);
                // Cash and bank invoices differ only in their description and tag, "IC" or "IB";
                // getCustomerLedgerId searches for both tags, so switching the payment type still
                // finds the row.
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Invoice # " + invoiceId + " (Cash)");
                    // The ledger amount is the total balance field, not the paid amount.
                    ps.setDouble(4, rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "IC" + invoiceId);
                    ps.setString(6,txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Invoice # " + invoiceId + " (Bank)");
                    ps.setDouble(4, rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "IB" + invoiceId);
                    ps.setString(6,txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Update Bank Statement
     */
    private void bankStatementUpdate(int invoiceId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);

        //If Bank Statement is not available
        if (bankStatementId == 0) {
            bankLedger(invoiceId);
        } else {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
            // A paid amount of zero removes the existing bank entry instead of keeping a
            // zero-valued row.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET " +
                            "date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "IB" + invoiceId);
                    // The bank column receives the bank's id as text, not its name.
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
                    ps.setInt(6, 0);
                    ps.setString(7, "Invoice # " + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    /**
     * Delete Bank Statement
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Update Cash Register
     */
    private void cashRegisterUpdate(int invoiceId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();

        if (cashRegisterId == 0) {
            cashRegister(invoiceId);
        } else {
            // As with the bank statement, a zero paid amount deletes the cash register entry.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                // The customer name is appended in brackets only when it is not empty.
                String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement
                            ("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Invoice # " + invoiceId + customerName);
                    ps.setDouble(2, rv.getValueDouble(txtPaidAmount));
                    ps.setInt(3, 0);
                    ps.setString(4, dpkDate.getValue().toString());
                    // Cash register rows use the "IC" tag, the same tag as cash customer ledger
                    // rows.
                    ps.setString(5, "IC" + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Delete Customer Ledger Entry
     */
    private void deleteCustomerLedgerEntry(int customerLedgerId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE id = " + customerLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Delete Cash Register Entry
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the ids of this invoice's detail rows, or an empty list when there are none or the
     * query fails.
     */
    private ArrayList<Integer> getInvoiceDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice_detail WHERE invoice_id = '" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private ArrayList<Integer> getStockDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'I" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Returns 0 when there is no "IB" bank row; callers treat 0 as "create new".
     */
    private int getBankStatementId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns 0 when there is no "IC" cash row; callers treat 0 as "create new".
     */
    private int getCashRegisterId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'IC" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Only the first matching row is used, whether it carries the cash or the bank tag.
     */
    private int getCustomerLedgerId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'IC" + invoiceId + "' OR ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns false and shows a single alert listing every table row whose extra requested
     * quantity is more than the available stock. Rows whose query fails are logged and skipped, so
     * they never block a save.
     */
    private boolean checkProductWiseQty() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        int num = 0;
        StringBuilder msg = new StringBuilder();

        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel model = sel.get(j);
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id " +
                        "WHERE p_name = ?" +
                        " AND barcode = ?" +
                        " AND batch_no = ?")) {
                ps.setString(1, model.getClmProduct().getText());
                ps.setString(2, model.getClmBarCode().getText());
                ps.setString(3, model.getClmBatchNo().getText());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Only the increase over the row's earlier quantity, given by getTotalQty, is
                    // checked. Stock is summed in base units and divided by size; for example, 48
                    // units with size 12 means 4 available. A size of zero makes this division
                    // produce infinity or NaN instead of throwing.
                    if (rv.getValueDouble(model.getClmQty()) - model.getTotalQty().get() > (rs.getDouble("qty") / rv.getValueDouble(model.getClmSize()))) {
                        ++num;
                        msg.append(num).append(". Product \"").append(model.getClmProduct().getText()).append("\" with BatchNo \"").append(model.getClmBatchNo().getText()).append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(model.getClmSize())).toPlainString()).append("\n");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Nothing is reported until every row has been checked, so the user sees all shortages at
        // once.
        if (!msg.toString().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints an invoice. The first non-null report setting picks an A4 report; any other value
     * sends the receipt to the receipt service, if one is present. When no setting row exists,
     * nothing is printed.
     */
    public void createInvoiceBill(int invoiceId, String customerName, String salesman) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");

            if (rs.next()) {
                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    try (Connection con1 = dbCon.getConnection()) {
                        String invoiceNo = String.valueOf(invoiceId);
                        SQL sql = new SQL(model);
                        InvoiceDetailModel detailModel = null;
                        String qry = "SELECT i.id, i.date, i.payable, " +
                                "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, " +
                                "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, " +
                                "i.inv_description, (SELECT SALES_MAN FROM vew_salesman WHERE id = i.id) AS salesman " +
                                "FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id " +
                                "WHERE i.id = " + invoiceNo;
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);
                        // If the invoice id has no row, detailModel stays null and is still passed
                        // to the report.
                        while (rs1.next()) {
                            int invNo = rs1.getInt("id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            String description = rs1.getString("inv_description");
                            String salesMan = rs1.getString("salesman");
                            double totalBill = rs1.getDouble("payable");
                            detailModel = new InvoiceDetailModel(invNo, date, salesMan, customer, area, description, totalBill, null, null, null, null);
                        }
                        InvoiceDetailReport report = new InvoiceDetailReport(model, detailModel);
                        report.reportGenerate();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // The receipt template name gets "FBR" when integration is on, and an empty
                    // suffix otherwise.
                    String fileName = fbrIntegrationStatus ? "FBR" : "";
                    Services.get(ReceiptBillService.class).ifPresent(receiptService -> {
                        receiptService.setModel(model);
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();
                        String invoiceNo = String.valueOf(invoiceId);
                        Map<String, Object> parameters = new HashMap<>();

                        // The customer number stays 0 when the name matches no customer or the
                        // lookup fails.
                        int customerId = 0;
                        try (Connection con1 = dbCon.getConnection();
                             PreparedStatement ps1 = con1.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
                            ps1.setString(1, customerName);
                            ResultSet rs1 = ps1.executeQuery();
                            if (rs1.next()) {
                                customerId = rs1.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        parameters.put("customerMrNo", customerId);
                        parameters.put("salesman", salesman);

                        calculateBalance(parameters, customerId, invoiceNo);

                        List<InvoiceOverallModel> list = getTableList(invoiceNo);
                        // Item count, total quantity and total discount are added to the
                        // parameters only for receipts without integration.
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0;
                            double totalDiscount = 0;
                            for (InvoiceOverallModel model : list) {
                                totalQty = totalQty + rv.getValueDouble(model.getClmQty());
                                if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                                    // A percentage discount is recovered from the discounted
                                    // total: total / (100 - d) * d. For example, a total of 90 at
                                    // 10% gives 90 / 90 * 10 = 10. A 100% discount divides by
                                    // zero. Rows without a percentage add their fixed discount
                                    // amount instead.
                                    totalDiscount = totalDiscount + ((rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount()))) * rv.getValueDouble(model.getClmDiscount()));
                                } else {
                                    totalDiscount = totalDiscount + rv.getValueDouble(model.getClmDiscountInAmt());
                                }
                            }
                            parameters.put("noOfItem", list.size());
                            parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
                        }

                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("InvoiceReceipt", fileName);

                        receiptService.invoiceDetail(reportName, parameters, list, invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
