/*
 * Builds a trial-balance PDF from whole-table sums in the sales, purchase, expense, cash, bank and
 * ledger tables, then delivers it to the browser, a desktop viewer or a mobile PDF viewer.
 * generateReport is the only entry point. It first picks the output target from the Setting flags,
 * then runs one SQL aggregate per figure, each on its own connection. It writes a three-column
 * Particular/Debit/Credit table and adds each figure to exactly one of two running totals. After
 * the document is closed, its bytes go through a footer pass that stamps page numbers, and that
 * result is what the user finally sees.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the shared Model, a database helper built from it and a platform helper. The only per-run
 * state it keeps is the web output file, which must survive until the deferred web callback reads
 * it.
 */
public class TrialBalanceReport {

    /**
     * Shared application model, passed on to DbConnection, to ReportsFun and to WebAPI to find the
     * MDI stage when the web report is published.
     */
    private final Model model;
    /**
     * Supplies a fresh Connection for every query and runs the query text through csExecuteQuery.
     */
    private final DbConnection dbCon;
    /**
     * Used only on the web path, to resolve a File under Resources/Reports for the PDF name that
     * ReportsFun supplies.
     */
    private final PlatformSpecific platformSpecific;

    /* Web Specific */
    private File file = null;

    /**
     * The DbConnection and PlatformSpecific helpers are created once here and reused by every
     * generateReport call on this instance.
     */
    public TrialBalanceReport(Model model) {
        this.model = model;
        this.dbCon = new DbConnection(model);
        this.platformSpecific = new PlatformSpecific();
    }

    /**
     * Writes the PDF body into an in-memory buffer on every platform. The platform branch only
     * decides where the footer pass sends its output and how the result is opened. SQL failures
     * are logged per figure, and that row then shows 0. DocumentException and IOException end the
     * run with a log entry. The RuntimeException thrown when no mobile output stream is available
     * is not caught here, so it reaches the caller.
     */
    public void generateReport() {
        // ReportsFun supplies the PDF name, the header, the cell builders, the footer pass and the
        // viewer hand-off, all bound to the same model.
        ReportsFun reportsFun = new ReportsFun(model);
        /* write pdf to ByteArrayOutputStream */
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            // A4 portrait with left and right margins of 50 points and top and bottom margins of
            // 30 points. The footer position below is derived from this page size.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            /* Code for PDF */
            PdfWriter writer = null;
            // WEB_RUN is tested before IS_DESKTOP, so if both flags are set the web path wins.
            // Every branch points the PdfWriter at byteArrayOutputStream, and only outputStream
            // differs between them.
            if (Setting.WEB_RUN) {
                // Assigned to the field rather than a local because the runAfterUpdate lambda at
                // the end reads it after this method has moved on.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // The file stream is not written by the PdfWriter. It is the target of the later
                // footer pass, which copies the finished bytes into it.
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                // On desktop, outputStream stays null, because the footer pass works on the
                // in-memory stream and returns a new one.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else { /* Mobile */
                // The user picks where the PDF goes. If the service is missing or yields no
                // stream, a RuntimeException is thrown before any query runs, and the catch below
                // does not handle it.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                /* ByteArrayOutputStream to write PDF */
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before the header or table is added. iText rejects content
            // on an unopened Document.
            document.open();
            /* Header */
            reportsFun.reportHeader(document);
            
            // Each figure starts at 0.0, so a query that fails with SQLException, or returns no
            // row, leaves its row showing 0. The report is still produced.
            double sale = 0.0;
            double saleReturn = 0.0;
            double saleItemReturn = 0.0;
            double purchase = 0.0;
            double purchaseReturn = 0.0;
            double purchaseItemReturn = 0.0;
            double expense = 0.0;
            double salariesExpense = 0.0;
            double otherRevenue = 0.0;
            double cashInHand = 0.0;
            double cashInBank = 0.0;
            double customerAcReceivable = 0.0;
            double discountAllowed = 0.0;
            double supplierAcPayable = 0.0;
            double employeeSalariesPayable = 0.0;
            double discountReceived = 0.0;
            double otherCashIn = 0.0;
            double otherCashOut = 0.0;
            double bankOpeningCash = 0.0;
            double bankChargesTaxZakat = 0.0;
            double customerOpeningBal = 0.0;
            double supplierOpeningBal = 0.0;
            double employeeOpeningBal = 0.0;
            double advanceOrderPayment = 0.0;
            double supplierLiabilitiesIncrease = 0.0;
            double employeeLiabilitiesIncrease = 0.0;
            // Each figure below is added to exactly one of these totals, matching the column it is
            // printed in. The two totals are never compared, only printed in the last row.
            double totalDebit = 0.0;
            double totalCredit = 0.0;
            
            // Every figure uses the same pattern: a new connection per query, closed by
            // try-with-resources, and an SQLException logged and swallowed so the next query still
            // runs.
            try (Connection con = dbCon.getConnection()) {
                // SUM over an empty table yields SQL NULL, and ResultSet.getDouble returns 0 for
                // NULL, so an empty table gives sale = 0.0 rather than an error.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_invoice");

                if (rs.next()) {
                    sale = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Whole-invoice returns. They are later added to the item-wise returns below, and
                // the pair is printed as one Sale Return debit.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) AS amt FROM tbl_invoice_return");

                if (rs.next()) {
                    saleReturn = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Item-wise sale returns. They are combined with saleReturn, so 300 here plus 200
                // above shows Sale Return 500 in the Debit column.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbL_item_wise_return");

                if (rs.next()) {
                    saleItemReturn = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Advance payments recorded on orders, printed on the debit side.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(adv_payment) AS amt FROM tbl_order");

                if (rs.next()) {
                    advanceOrderPayment = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_purchase");

                if (rs.next()) {
                    purchase = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_purchase_return");

                if (rs.next()) {
                    purchaseReturn = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_purchase_item_return");

                if (rs.next()) {
                    purchaseItemReturn = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_expense");

                if (rs.next()) {
                    expense = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_salary");

                if (rs.next()) {
                    salariesExpense = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_revenue");

                if (rs.next()) {
                    otherRevenue = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Net cash as total in minus total out over the whole register. For example, in
                // 10,000 and out 6,500 gives Cash in Hand 3,500. If the table is empty, both sums
                // are NULL and the result reads as 0.0.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - SUM(payment_out) as amt FROM tbl_cash_register");

                if (rs.next()) {
                    cashInHand = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // The LIKE pattern matches only descriptions that begin with the literal text
                // "Cash In (", followed by anything. Other register rows do not count toward Other
                // Cash In.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) as paymentIn FROM tbl_cash_register WHERE description LIKE 'Cash In (%'");

                if (rs.next()) {
                    otherCashIn = rs.getDouble("paymentIn");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Same prefix rule for rows beginning with "Cash Out (". Only their payment_out
                // values are summed.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_out) as paymentOut FROM tbl_cash_register WHERE description LIKE 'Cash Out (%'");

                if (rs.next()) {
                    otherCashOut = rs.getDouble("paymentOut");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Net bank balance computed the same way as cash in hand, but over the bank
                // statement table.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - SUM(payment_out) as amt FROM tbl_bank_statement");

                if (rs.next()) {
                    cashInBank = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // The ledger amounts are summed as stored, sign included, so the printed
                // receivable is the net of all customer ledger rows.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) AS amt FROM tbl_customer_ledger");

                if (rs.next()) {
                    customerAcReceivable = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Net of all supplier ledger rows. It is printed in the Credit column whatever its
                // sign.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) AS amt FROM tbl_supplier_ledger");

                if (rs.next()) {
                    supplierAcPayable = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Net of all employee ledger rows, printed as a credit.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) AS amt FROM tbl_employee_ledger");

                if (rs.next()) {
                    employeeSalariesPayable = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // This pattern has no wildcard, so it behaves as an equality test on the whole
                // description. Only payment_in on those rows is summed.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) AS paymentIn FROM tbl_bank_statement WHERE description LIKE 'Opening Balance'");

                if (rs.next()) {
                    bankOpeningCash = rs.getDouble("paymentIn");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Prefix match on "Charges/ Tax/ Zakat (". The space after each slash is part of
                // the text that must match.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_out) AS paymentOut FROM tbl_bank_statement WHERE description LIKE 'Charges/ Tax/ Zakat (%' ");

                if (rs.next()) {
                    bankChargesTaxZakat = rs.getDouble("paymentOut");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Unlike the bank query, this pattern ends in %, so any customer ledger
                // description starting with "Opening Balance" is included.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Opening Balance%'");

                if (rs.next()) {
                    customerOpeningBal = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Same prefix rule applied to the supplier ledger. The result is printed as a
                // debit.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Opening Balance%'");

                if (rs.next()) {
                    supplierOpeningBal = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Same prefix rule applied to the employee ledger, also printed as a debit.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE description LIKE 'Opening Balance%'");

                if (rs.next()) {
                    employeeOpeningBal = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Exact match on the description "Payable". These rows are also inside the full
                // supplier ledger sum above, and here they are shown separately as a debit.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Payable'");

                if (rs.next()) {
                    supplierLiabilitiesIncrease = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Exact match on "Payable" in the employee ledger, shown separately as a debit.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE description LIKE 'Payable'");

                if (rs.next()) {
                    employeeLiabilitiesIncrease = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Discount rows are summed with their stored sign. The branch below turns a
                // negative sum into its magnitude, so -250 is printed as 250, while 0 or a
                // positive sum passes through unchanged.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Discount'");

                if (rs.next()) {
                    // getDouble is read again in each branch instead of once. It reads the same
                    // column of the same row, so both reads give the same value.
                    if (rs.getDouble("amt") < 0) {
                        discountAllowed = rs.getDouble("amt") * -1;
                    } else {
                        discountAllowed = rs.getDouble("amt");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            try (Connection con = dbCon.getConnection()) {
                // Same sign handling for supplier discounts, giving a non-negative Discount
                // Received.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Discount'");

                if (rs.next()) {
                    if (rs.getDouble("amt") < 0) {
                        discountReceived = rs.getDouble("amt") * -1;
                    } else {
                        discountReceived = rs.getDouble("amt");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            /* Table */
            Formatter formatter1 = new Formatter();
            // Three columns: the label, then Debit, then Credit. Every row below adds exactly
            // three cells in that order, so a row with a missing or extra cell would shift every
            // later value into the wrong column.
            PdfPTable tblInfo = new PdfPTable(3);
            // With widthPercentage set to 100, these numbers act as proportions 60:20:20 across
            // the page width between the margins.
            tblInfo.setTotalWidth(new float[]{60, 20, 20});
            tblInfo.setWidthPercentage(100);
            // Leaves 30 points between the header that ReportsFun wrote and the table.
            tblInfo.setSpacingBefore(30.0f);
            // Header cells use ReportsFun's header style. Data rows below use tDataCellEng with
            // the value 20 on every cell.
            tblInfo.addCell(reportsFun.tHeaderCellEng("Particular"));
            tblInfo.addCell(reportsFun.tHeaderCellEng("Debit"));
            tblInfo.addCell(reportsFun.tHeaderCellEng("Credit"));

            // Row pattern: the label, then the amount in its side's column with an empty cell on
            // the other side, then the same amount added to that side's total. Sale is the first
            // credit entry.
            tblInfo.addCell(reportsFun.tDataCellEng("Sale", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(sale).toPlainString(), 20));
            totalCredit = totalCredit + sale;

            tblInfo.addCell(reportsFun.tDataCellEng("Sale Return", 20));
            // The whole-invoice and item-wise return sums are added before formatting, so they
            // appear as one cell and one debit addition.
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(saleReturn + saleItemReturn).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + saleReturn + saleItemReturn;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Advance Order Payment", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(advanceOrderPayment).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + advanceOrderPayment;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Purchase", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(purchase).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + purchase;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Purchase Return", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            // Purchase returns combine the whole-invoice and item-wise sums in the same way, on
            // the credit side.
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(purchaseReturn + purchaseItemReturn).toPlainString(), 20));
            totalCredit = totalCredit + purchaseReturn + purchaseItemReturn;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Expenses", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(expense).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + expense;
                       
            tblInfo.addCell(reportsFun.tDataCellEng("Salaries Expense", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(salariesExpense).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + salariesExpense;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Other Revenue", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(otherRevenue).toPlainString(), 20));
            totalCredit = totalCredit + otherRevenue;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Cash in Hand", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(cashInHand).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + cashInHand;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Cash in Bank", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(cashInBank).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + cashInBank;
                        
            tblInfo.addCell(reportsFun.tDataCellEng("Customer Accounts Receivable", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(customerAcReceivable).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + customerAcReceivable;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Discount Allowed", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(discountAllowed).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            // Always non-negative because of the sign handling in the discount query.
            totalDebit = totalDebit + discountAllowed;  
            
            tblInfo.addCell(reportsFun.tDataCellEng("Supplier Accounts Payable", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(supplierAcPayable).toPlainString(), 20));
            totalCredit = totalCredit + supplierAcPayable;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Employee Salaries Payable", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(employeeSalariesPayable).toPlainString(), 20));
            totalCredit = totalCredit + employeeSalariesPayable;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Discount Received", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(discountReceived).toPlainString(), 20));
            totalCredit = totalCredit + discountReceived;
            
            // Only register rows whose description begins with "Cash In (". They are credited here
            // even though they are also part of the Cash in Hand net figure.
            tblInfo.addCell(reportsFun.tDataCellEng("Other Cash In", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(otherCashIn).toPlainString(), 20));
            totalCredit = totalCredit + otherCashIn;
            
            // Only rows whose description begins with "Cash Out (", debited here. They are also
            // inside the Cash in Hand net figure.
            tblInfo.addCell(reportsFun.tDataCellEng("Other Cash Out", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(otherCashOut).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + otherCashOut;
            
            // Bank rows described exactly as "Opening Balance", credited. They are also part of
            // the Cash in Bank net figure.
            tblInfo.addCell(reportsFun.tDataCellEng("Bank Opening Cash", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(bankOpeningCash).toPlainString(), 20));
            totalCredit = totalCredit + bankOpeningCash;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Bank Charges/Tax/Zakat", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(bankChargesTaxZakat).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + bankChargesTaxZakat;
            
            // The customer opening balance is credited, while the supplier and employee opening
            // balances below are debited.
            tblInfo.addCell(reportsFun.tDataCellEng("Customer Opening Balance", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(customerOpeningBal).toPlainString(), 20));
            totalCredit = totalCredit + customerOpeningBal;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Supplier Opening Balance", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(supplierOpeningBal).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + supplierOpeningBal;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Employee Opening Balance", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(employeeOpeningBal).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + employeeOpeningBal;
            
            // The label keeps a trailing space, and it is printed as given.
            tblInfo.addCell(reportsFun.tDataCellEng("Supplier Liabilities Increase ", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(supplierLiabilitiesIncrease).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + supplierLiabilitiesIncrease;
            
            tblInfo.addCell(reportsFun.tDataCellEng("Employee Liabilities Increase ", 20));
            tblInfo.addCell(reportsFun.tDataCellEng(formatter1.getValWithoutDecimal(employeeLiabilitiesIncrease).toPlainString(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit = totalDebit + employeeLiabilitiesIncrease;
            
            // The total row formats the accumulated doubles once, instead of adding up the
            // formatted row strings. It uses the centred span cell style with a span of 1, so it
            // still fills exactly three columns.
            tblInfo.addCell(reportsFun.tCellSpanEngCenter("Total", 1));
            tblInfo.addCell(reportsFun.tCellSpanEngCenter(formatter1.getValWithoutDecimal(totalDebit).toPlainString(), 1));
            tblInfo.addCell(reportsFun.tCellSpanEngCenter(formatter1.getValWithoutDecimal(totalCredit).toPlainString(), 1));
            
            // The table becomes part of the document only here. The close that follows finishes
            // the PDF in byteArrayOutputStream, and that must happen before toByteArray is read
            // below, or the footer pass would get an incomplete file.
            document.add(tblInfo);

            /* Close Document */
            document.close();

            // The x position for the page footer is the page width minus 35. For A4, 595 - 35
            // gives 560 points, at a height of 15 points from the bottom.
            if (Setting.WEB_RUN) {

                /* Footer and page number */
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, (writer.getPageSize().getWidth()) - 35, 15);

                // Publishing the file and opening it are deferred through runAfterUpdate on the
                // stage's WebAPI. By then the footer pass has already written the file through
                // outputStream.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // The local file is turned into a URL, and createPublicFile returns the
                        // path that is handed to openReport.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The desktop call passes null for the bytes and the buffer itself as the stream,
                // and keeps the stream that is returned. That returned stream, not the original,
                // is what gets opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, (writer.getPageSize().getWidth()) - 35, 15);
                // Opens the footer-stamped buffer directly. No file is written on this path.
                reportsFun.openReport(byteArrayOutputStream);
            } else { /* Mobile */
                // Mobile follows the same footer pass as web, to the stream the user chose, and
                // then hands off to the platform PDF viewer.

                /* Footer and page number */
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, (writer.getPageSize().getWidth()) - 35, 15);

                /* Mobile */
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException e) {
            // Covers PDF construction errors and I/O on the file or chosen stream. SQL errors
            // never get here because each query handles its own, and the mobile RuntimeException
            // passes straight through.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }
}
