/*
 * Looks up invoice-related records and turns an invoice into printed output: private lookups
 * return first, last or single row ids and row counts from the invoice detail, stock, bank
 * statement, cash register and customer ledger tables, each keyed by the invoice id.
 * checkProductWiseQty compares the quantities in the invoice table against stock and shows one
 * error alert listing every shortfall. createInvoiceBill reads a settings row to choose between an
 * A4 report and a receipt service; the receipt path fills a parameter map through calculateBalance
 * and a line-item list through getTableList. Every method opens its own connection from dbCon and
 * closes it through try-with-resources. A SQLException is logged and the method returns its zero
 * or empty defaults.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetailReport;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.util.Pair;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class InvoiceInsert {

    private JFXDatePicker date;

    /**
     * Passed to the SQL helper, the A4 report and the receipt service; its language name also
     * selects the receipt template.
     */
    private Model model;

    /**
     * Its rows are the invoice lines whose quantities checkProductWiseQty validates against stock.
     */
    private TableView<InvoiceModel> tblInvoice;

    /**
     * Shows the low-quantity error built by checkProductWiseQty.
     */
    private Alerts alerts;

    /**
     * Supplies translated text, both for the error title and for the value the report setting is
     * compared with.
     */
    private Trans hTrans;
    /**
     * Source of a fresh connection for each query; results are read through csExecuteQuery on that
     * connection.
     */
    private Connection dbCon;

    /**
     * @return Return first InvoiceDetail entry id and the entry count of which Invoice
     */
    private Pair<Integer, Integer> getInvoiceIdAndRowCount(int invoiceId) {
        // MIN and COUNT without GROUP BY always yield one row, so with no detail rows MIN is SQL
        // NULL, getInt turns it into 0, and the pair is (0, 0).
        int id = 0, invoiceRow = 0;

        try (java.sql.Connection con = dbCon.getConnection()) {
            // The id is embedded as a quoted literal, so invoiceId 42 gives WHERE invoice_id =
            // '42'.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) AS tableRow FROM tbl_invoice_detail WHERE invoice_id = '" + invoiceId + "'");
            if (rs.next()) {
                id = rs.getInt("id");
                invoiceRow = rs.getInt("tableRow");
            }

        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(id, invoiceRow);
    }

    /**
     * @return Return first stock id and the stock entry count of which Invoice
     */
    private Pair<Integer, Integer> getStockIdAndRowCount(int invoiceId) {
        int stockId = 0, stockRow = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Stock rows are matched by "I" followed by the invoice id in the ids column, e.g. 42
            // becomes 'I42'.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) AS tableRow FROM tbl_stock WHERE ids = 'I" + invoiceId + "'");
            if (rs1.next()) {
                stockId = rs1.getInt("id");
                stockRow = rs1.getInt("tableRow");
            }

        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(stockId, stockRow);
    }

    /**
     * @return Return InvoiceDetail maximum entry id of which Invoice
     */
    private int getMaxInvoiceId(int invoiceId) {
        int pKey = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // MAX over no matching rows is NULL, which getInt reads as 0, the same value returned
            // on failure.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_invoice_detail WHERE invoice_id = '" + invoiceId + "'");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    /**
     * @return Return maximum stock id of which Invoice
     */
    private int getMaxStockId(int invoiceId) {
        int stockId = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Uses the same 'I' + id key as getStockIdAndRowCount; 0 when no stock row matches.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_stock WHERE ids = 'I" + invoiceId + "'");
            if (rs1.next()) {
                stockId = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return stockId;
    }

    /**
     * @return Return bank statement id of which Invoice
     */
    private int getBankStatementId(int invoiceId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Only the first matching row is read; with no match the result stays 0.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * @return Return Cash register id of which Invoice
     */
    private int getCashRegistId(int invoiceId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Key is 'IC' + id; the first row wins and 0 means none was found.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'IC" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * @return Return Customer ledger id of which Invoice
     */
    private int getCustomerLedgerId(int invoiceId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Matches either the 'IC' or the 'IB' key; if both exist only the first row the
            // database returns is used, and with no ORDER BY that order is not fixed.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'IC" + invoiceId + "' OR ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Checks each table row against the summed stock for the same product name, barcode and batch
     * number, and collects numbered messages for rows that ask for more than is available. It
     * returns false after showing one alert if any row is short, otherwise true.
     */
    private boolean checkProductWiseQty() {

        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        SQL sql = new SQL(model);
        int num = 0;
        String msg = "";

        // This is the same items list as tblInvoice.getItems(), so rows and sel index the same
        // entries.
        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();

        for (int j = 0; j < rows; j++) {
            // This local shadows the model field; sql was already built from the field before the
            // loop.
            InvoiceModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // SUM over no matching stock rows still returns one row with NULL, read as 0, so
                // any product not in stock is reported as short whenever its net quantity is
                // positive.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty "
                        + "FROM tbl_stock as s "
                        + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                        + "WHERE p_name = " + sql.getPString(model.getClmProduct().getText()) + " AND barcode = " + sql.getPString(model.getClmBarCode().getText()) + " AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");

                while (rs.next()) {
                    // The row's parsed quantity minus its getTotalQty() must not exceed stock;
                    // e.g. quantity 10, getTotalQty 4 and stock 5 give 6 > 5, so the row is
                    // flagged.
                    if (rv.getValuDouble(model.getClmQty().getText()) - model.getTotalQty() > rs.getDouble("qty")) {
                        num++;
                        // The counter numbers messages from 1 in table order, one line per short
                        // row.
                        msg += num + ". Product \"" + model.getClmProduct().getText()
                                + "\" with BatchNo \"" + model.getClmBatchNo().getText() + "\" have only avialable Qty of " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "\n";
                    }
                }
            } catch (SQLException ex) {
                // A failure here skips only this row, so it is neither reported nor blocks saving.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

        // An empty message means no row was short.
        if (!msg.equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Create Invoice bill
     * @param invoiceId
     * @param customerName
     */
    public void createInvoiceBill(int invoiceId, String customerName) {

        // Output is produced only if some settings row has a non-null invoice_report_status;
        // otherwise the method does nothing.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status "
                    + "FROM tbl_setting WHERE invoice_report_status IS NOT NULL");

            if (rs.next()) {

                // The stored value is compared with the current translation of "a4_invoice", so
                // the A4 path depends on the active language's text.
                if (rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))) {

                    // Create the A4 Size Invoice Report
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        String invoiceNo = String.valueOf(invoiceId);

                        SQL sql = new SQL(model);

                        InvoiceDetailModel detailModel = null;

                        // Create the query
                        String qry = "SELECT i.id, i.date, i.payable, "
                                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                                + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                                + "c.id AS c_id "
                                + "FROM tbl_invoice AS i "
                                + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                                + "WHERE i.id = " + invoiceNo + "";

                        // Runs on a second connection while the outer one is still open.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);

                        // The WHERE clause is on the primary id, so at most one row is expected;
                        // if none is found detailModel stays null and is still passed to the
                        // report.
                        while (rs1.next()) {
                            int invNo = rs1.getInt("id");

                            LocalDate date = sql.getDateFormat(rs1, "date");

                            String customer = rs1.getString("name");

                            String area = rs1.getString("area");

                            double totalBill = rs1.getDouble("payable");

                            // The LEFT JOIN with CASE gives an invoice with no customer empty name
                            // and area strings.
                            detailModel = new InvoiceDetailModel(invNo, date, customer, area, totalBill, null, null, null);
                        }

                        InvoiceDetailReport report = new InvoiceDetailReport(model, detailModel, null, null);
                        report.reportGenerate();
                    } catch (SQLException ex) {
                        Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }

                } else {
                    // The receipt is built only when a ReceiptBillService is available; otherwise
                    // nothing is printed and no error is shown.
                    Services.get(ReceiptBillService.class).ifPresent(service -> {
                        service.setModel(model);
                        String reportName = "";

                        String invoiceNo = String.valueOf(invoiceId);

                        // Keys put here and in calculateBalance are the parameter names the
                        // receipt report reads.
                        Map parameters = new HashMap();
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        calculateBalance(parameters, invoiceNo);

                        // Null when no default printer exists, which falls through to the standard
                        // templates.
                        PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();

                        // Four templates: a default printer whose name contains the given
                        // receipt-printer text selects the "1" variants, and within each pair
                        // English selects Eng while any other language selects Urdu.
                        if (printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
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

                        // Line items come from getTableList, which queries the detail table again
                        // by invoice number.
                        service.invoiceDetail(reportName, parameters, getTableList(invoiceNo), invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the invoice header, derives discount and balance, and writes formatted amount strings
     * into parameters. If no row matches, the zero and blank defaults are still written; on
     * SQLException none of the keys are added.
     */
    private void calculateBalance(Map parameters, String invoiceNo) {
        Formatter formatter = new Formatter();

        SQL sql = new SQL(model);

        String date = "";
        double totalAmount = 0.0;
        double paidAmount = 0.0;
        double charges = 0.0;

        double discount = 0.0;
        double payable = 0.0;
        double balance = 0.0;
        double tax = 0.0;

        String invReceiptNote = "";

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury
                    = "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,date, inv_time, payable, tax FROM tbl_invoice WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");

                // Total plus charges is the base only for a percentage discount.
                double afterChares = totalAmount + charges;

                // A positive stored discount amount takes precedence; otherwise the discount is a
                // percentage of total plus charges, e.g. total 1000, charges 50 and 10 percent
                // give 105. Balance is payable minus paid in both branches, e.g. 945 − 900 = 45.
                if (rs.getDouble("discount") <= 0) {
                    discount = afterChares * rs.getDouble("discount_in_per") / 100;
                    balance = payable - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = payable - paidAmount;
                }

                // A NULL note keeps the empty default so the isEmpty test below never sees null.
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            }

            // Written after the loop, so the last row read supplies the values.
            parameters.put("inv_date", date);
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());

            // An empty note also blanks the heading so the receipt shows no "Note" label.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one entry per invoice detail row joined to its product; the inner join drops details
     * whose product is missing, and on SQLException the rows read so far are returned.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo) {

        List<InvoiceOverallModel> list = new ArrayList();

        Formatter formatter = new Formatter();

        String qury = "SELECT i.qty, i.price, p.p_name "
                + "FROM tbl_invoice_detail AS i "
                + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                + "WHERE i.invoice_id ='" + invoiceNo + "' ";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {

                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");

                String productName = rs.getString("p_name");

                // Quantity, price and line total are all formatted with getQtyVal; the total is
                // computed here, e.g. 3 × 12.5 = 37.5.
                InvoiceOverallModel product_Wise_invoice = new InvoiceOverallModel(productName, formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(price).toPlainString(), formatter.getQtyVal(qty * price).toPlainString());
                list.add(product_Wise_invoice);

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

}
