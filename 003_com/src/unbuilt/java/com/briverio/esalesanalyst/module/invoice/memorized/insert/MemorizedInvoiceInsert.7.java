/*
 * Checks the rows of a memorized-invoice table against stock and prints an invoice either as an A4
 * report or as a receipt. compareExpiryDate and checkProductWiseQty each walk every table row,
 * query tbl_stock, and collect numbered messages into one alert; their boolean result says whether
 * saving may go on. createInvoiceBill reads the report setting and then either fills a
 * MemorizedInvoiceDetailModel for MemorizedInvoiceDetailReport or feeds ReceiptBillService. The
 * receipt path uses calculateBalance (which calls calcPreviousBalance) and getTableList. Every
 * method reads the shared fields dbCon, model, hTrans, alerts and tblInvoice, and each query opens
 * its own connection.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailReport;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import java.sql.PreparedStatement;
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
import javafx.event.Event;
import javafx.scene.control.TableView;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Handles logic for inserting a Memorized Invoice.
 */
public class MemorizedInvoiceInsert {

    private JFXDatePicker date;
    private Alerts alerts;

    /**
     * Source of the rows both checks walk; each row supplies the product id, batch number, entered
     * quantity and product name.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;

    /*
     * Database connection reference.
     */
    private Connection dbCon;

    /*
     * Helper classes.
     */
    private Model model;
    /**
     * Translates keys; used both for alert titles and for the setting values matched in queries,
     * such as "on" and "a4_invoice".
     */
    private Trans hTrans;

    /**
     * Returns false only when expired items were found and the user declines the confirmation. If
     * no tbl_setting row has expiry_status equal to the translated "on", no row is checked and the
     * result is true. A failure on the outer connection is logged and also yields true, so saving
     * is not blocked.
     */
    private boolean compareExpiryDate(Event event) {
        try (java.sql.Connection con = dbCon.getConnection();) {
            String qry = "SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                SQL sql = new SQL(model);
                String msg = "";
                int num = 0;
                int index = 0;
                // getTableView().getItems() leads back to the table's full item list, so every row
                // is checked, not only selected ones; rows counts that same list.
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    MemorizedInvoiceModel model = sel.get(j);
                    try (java.sql.Connection stockCon = dbCon.getConnection();) {
                        // The product id is concatenated and the batch is bound; the batch_no !=
                        // '' test means rows with an empty batch never match and are never
                        // reported as expired. Only the first matching stock row is examined.
                        String query = "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId() + " AND batch_no = ? and batch_no != ''";
                        PreparedStatement stockPs = stockCon.prepareStatement(query);
                        stockPs.setString(1, model.getClmBatchNo().getText());
                        ResultSet resultSet = stockPs.executeQuery();
                        // A stock row with a null expiry_date is treated as not expired.
                        if (resultSet.next() && resultSet.getDate("expiry_date") != null) {
                            if (resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                num++;
                                // Messages are numbered by num, so two expired rows give "1.
                                // ...\n2. ...\n" in one alert.
                                msg += num + ". Product you entered \"" + model.getClmProduct().getText() + "\" is expired. Would you like to continue?\n";
                            }
                        }
                    } catch (SQLException ex) {
                        // A failed lookup for one row is logged and the loop moves on, so that row
                        // counts as not expired.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (!msg.isEmpty()) {
                    // One confirmation covers all expired rows; the callback passed to the alert
                    // consumes the event.
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, () -> {
                        event.consume();
                    });
                    if (status == false) {
                        return false;
                    }
                }
            }
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return true;
        }
    }

    /**
     * For each row, sums tbl_stock quantity for the row's product and batch and compares it with
     * the entered quantity. Returns false after one error alert listing every short row, otherwise
     * true. SUM without GROUP BY returns one row even when no stock matches, and getDouble reads
     * its NULL as 0, so any positive quantity for an unknown batch is reported. Example: entered 5
     * against stock rows 2 and 1 gives 5 > 3 and a message quoting 3.
     */
    private boolean checkProductWiseQty() {
        // Check if the specified quantity of invoice product exists in the stock
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();

        int num = 0;
        String msg = "";
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            MemorizedInvoiceModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection();) {
                // Unlike the expiry check, an empty batch number is matched here as an ordinary
                // value.
                String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + model.getProductId() + "' AND batch_no = ?";

                PreparedStatement ps = con.prepareStatement(qry);
                ps.setString(1, model.getClmBatchNo().getText());
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    // The entered text goes through ReturnValue.getValuDouble before the
                    // comparison; only a strictly larger quantity is reported, so an equal
                    // quantity passes.
                    if (retVal.getValuDouble(model.getClmQty().getText()) > rs.getDouble("qty")) {
                        num++;
                        msg += num + ". Product \"" + model.getClmProduct().getText() + "\" with BatchNo \"" + model.getClmBatchNo().getText() + "\" have only avialable Qty of " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "\n";
                    }
                }
            } catch (SQLException ex) {
                // A query failure for one row is logged and that row is skipped, so it cannot
                // block the save.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (!msg.equals("")) {
            // The alert title joins the translated error title with a fixed English subtitle.
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg);
            return false;
        }
        return true;
    }

    /**
     * Prints only when tbl_setting has a non-null invoice_report_status; the first such row
     * decides the output. If it equals the translated "a4_invoice", an A4 report is built from
     * tbl_memorize_invoice; any other value leads to the receipt path.
     */
    public void createInvoiceBill(int invoiceId, String customerName) {
        try (java.sql.Connection con = dbCon.getConnection();) {
            SQL sql = new SQL(model);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            if (rs.next()) {
                if (rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))) {

                    // The invoice number handed to both report paths is the invoiceId argument as
                    // text.
                    String invoiceNo = String.valueOf(invoiceId);
                    MemorizedInvoiceDetailModel detailModel = null;
                    // LEFT JOINs keep an invoice that has no customer or salesman; COALESCE and
                    // the CASE expressions turn the missing status, name and area into fixed
                    // values so the model never receives null for them.
                    String qury = "SELECT i.id, i.date, i.invoice_id, i.payable, i.invoice_on, i.invoice_type, s.sales_man AS slaesMan " +
                    ", COALESCE(i.m_status, 'Panding') AS m_status" +
                    ", CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name" +
                    ", CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area" +
                    ", c.id AS c_id FROM tbl_memorize_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id " +
                    "LEFT JOIN vew_salesman_memorize_invoice AS s ON s.id = i.id " +
                    "WHERE i.invoice_id = " + invoiceId;
                    try (java.sql.Connection detailCon = dbCon.getConnection();) {
                        ResultSet detailRs = dbCon.csExecuteQuery(detailCon, qury);
                        // The query reads only the memorized invoice for this invoiceId, and
                        // the last matching row ends up in detailModel. The invoice number passed to
                        // the model is always the invoiceId argument, not the row's invoice_id.
                        while (detailRs.next()) {
                            int invoice_No_for_Table = detailRs.getInt("id");
                            LocalDate date = sql.getDateFormat(detailRs, "date");
                            double total_Bill = detailRs.getDouble("payable");
                            String invoiceOn = detailRs.getString("invoice_on");
                            String invoiceType = detailRs.getString("invoice_type");
                            String salesMan = detailRs.getString("slaesMan");
                            String customer_Name_for_Model = detailRs.getString("name");
                            String customerArea = detailRs.getString("area");
                            String memorizedStatus = detailRs.getString("m_status");

                            detailModel = new MemorizedInvoiceDetailModel(invoice_No_for_Table, date, invoiceNo, memorizedStatus, invoiceOn, invoiceType, salesMan, customer_Name_for_Model, customerArea, total_Bill, null, null, null);

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    new MemorizedInvoiceDetailReport(model, detailModel, null, null).reportGenerate();
                } else {
                    // The receipt is built only when the platform provides a ReceiptBillService;
                    // when the Optional is empty, nothing is printed.
                    Services.get(ReceiptBillService.class).ifPresent(service -> {
                        service.setModel(model);
                        String reportName = "";

                        String invoiceNo = String.valueOf(invoiceId);
                        Map parameters = new HashMap();
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        int customerId = 0;
                        // The customer id is found by exact name match; with no match or a failure
                        // it stays 0, and with duplicate names the first row returned wins.
                        try (java.sql.Connection idCon = dbCon.getConnection();) {
                            PreparedStatement idPs = idCon.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?");
                            idPs.setString(1, customerName);
                            ResultSet idRs = idPs.executeQuery();
                            if (idRs.next()) {
                                customerId = idRs.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Fills the totals, balance and note entries of parameters before the
                        // report is chosen.
                        calculateBalance(parameters, customerId, invoiceNo);
                        // The report file depends on the default printer and the language. A
                        // printer whose name contains the fixed text selects the files ending in
                        // "1"; "English" selects Eng, any other language Urdu. Example: that
                        // printer with a non-English language gives InvoiceReceiptUrdu1.jasper.
                        PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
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
                        // The line items come from tbl_invoice_detail for the same invoiceNo.
                        service.invoiceDetail(reportName, parameters, getTableList(invoiceNo), invoiceNo);

                    });
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(MemorizedInvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Puts formatted receipt values into parameters from the tbl_invoice row whose id is
     * invoiceNo; if several rows match, the last one wins. When the stored discount is zero or
     * less, the discount is taken as a percentage of total plus charges: total 1000, charges 50
     * and 10 percent give 105. Balance is payable plus previous balance minus paid: 945 + 200 -
     * 500 = 645. The computed discount is only displayed; payable is used as stored.
     */
    private void calculateBalance(Map parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double tax = 0;
        // The previous balance is computed before the invoice is read. If no invoice row matches,
        // it is still shown while balance stays 0.
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        double payable = 0;
        double balance = 0;
        String invReceiptNote = "";
        try (java.sql.Connection con = dbCon.getConnection();) {
            String qury = "SELECT *  FROM tbl_invoice WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per")) / 100;
                    balance = payable + previousBalance - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = payable + previousBalance - paidAmount;
                }
                // A null note leaves invReceiptNote empty, which later blanks both note entries.
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            }
            parameters.put("inv_date", date);
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
            // An empty note sets both the heading and the text to empty strings, so the report
            // shows no note section.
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
     * Works in two passes. The first pass reads the whole ledger to build an id condition, and the
     * second sums this customer's amounts under it. Example: ledger ids 1 to 5 with id 4 being
     * "Invoice # 12 (Cash)" give " < 4", so only the customer's rows 1 to 3 are summed. With no
     * matching entry, the condition becomes "<=" the last id read.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        // Stays "= 0" when the ledger is empty or the first query fails before any row, so the sum
        // matches only a ledger row with id 0.
        String oprationledgerId = "= 0";
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
            while (rs2.next()) {
                // A matching "Invoice # <id> (Cash)" or "(Bank)" entry stops the scan. Only rows before
                // it count, so this invoice's own entry is left out of the previous balance.
                if (rs2.getString("description").equals("Invoice # " + invoiceId + " (Cash)") || rs2.getString("description").equals("Invoice # " + invoiceId + " (Bank)")) {
                    oprationledgerId = " < " + rs2.getInt("id");
                    break;
                } else {
                    oprationledgerId = " <= " + rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The stored condition text is appended directly after "id".
        String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId;

        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
            while (rs2.next()) {
                // Amounts are added as stored, so their signs decide whether an entry raises or
                // lowers the balance.
                totalBalance += rs2.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Returns 0 when nothing matches or the query fails.
        return totalBalance;
    }

    /**
     * Returns one formatted entry per detail row of the invoice, in the order the database returns
     * them. The INNER JOIN drops detail rows whose product no longer exists. An empty list is
     * returned on no rows or on failure.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo) {
        List<InvoiceOverallModel> list = new ArrayList();
        ReturnValue retVal = new ReturnValue();
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id ='" + invoiceNo + "' ";
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");
                // Quantity is formatted with getQtyVal and the money values with getAmtVal; the
                // constructor receives tax before discount.
                InvoiceOverallModel product_Wise_invoice = new InvoiceOverallModel(productName, formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }
            rs.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
}
