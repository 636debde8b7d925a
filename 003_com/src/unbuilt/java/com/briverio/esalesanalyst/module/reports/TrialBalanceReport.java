/*
 * Builds a trial balance as a PDF and opens it for viewing. generateReport first picks where the
 * PDF goes: a file on the web run, memory on the desktop, or a file otherwise. It then writes the
 * shared header and runs twenty separate SUM queries, one per connection. Each total becomes a
 * three-column row, and the debit and credit totals accumulate as the rows are added. After the
 * document closes, the finished bytes are passed once more through ReportsFun.reportFooterPage.
 * The result is then shown by the viewer for that mode.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Holds the report's model, its database helper and, in the file-backed modes, the output file.
 * One instance can run generateReport more than once; each run overwrites the same target file.
 */
public class TrialBalanceReport {

    /**
     * Set only in the WEB_RUN and mobile branches and left null on the desktop. It is a field
     * rather than a local, so the web callback lambda can read it after generateReport has moved
     * on.
     */
    private File file = null;
    private Model model;
    /**
     * Built from the same model in the constructor; every query below asks it for a fresh
     * java.sql.Connection.
     */
    private Connection dbCon;
    /**
     * Resolves the relative report paths to File objects for the two file-backed modes.
     */
    private PlatformSpecific platformSpecific;

    public TrialBalanceReport(Model model) {
        this.model = model;
        this.dbCon = new com.briverio.esalesanalyst.db.Connection(model);
        platformSpecific = new PlatformSpecific();
    }

    /**
     * Runs start to finish on the calling thread except for the web viewer step, which is deferred
     * through runAfterUpdate. Checked failures never reach the caller; each one is logged, and the
     * report is then not shown.
     */
    public void generateReport() {
        // Created on every run but written only in the desktop branch. The other branches write to
        // a FileOutputStream instead.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // A4 portrait with 50-point left and right margins and 30-point top and bottom
            // margins. The footer step later uses this page width.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            // Three exclusive targets: WEB_RUN wins over IS_DESKTOP. When neither is set, the PDF
            // is written under the "eSales Analyst/Reports" path.
            if (Setting.WEB_RUN) {
                file = (platformSpecific.getFile("Resources/Reports/TrialBalance.pdf"));
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    file = (platformSpecific.getFile("eSales Analyst/Reports/TrialBalance.pdf"));
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            // The document must be open before reportHeader or any table is added to it.
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            // The header is written before the queries run, so it sits at the top of the first
            // page above the balance table.
            reportsFun.reportHeader(document);

            // Every figure starts at 0 and keeps that value if its query fails or returns no row.
            // A failed query therefore shows as 0 in the report instead of stopping it.
            double sale = 0;
            double saleReturn = 0;
            double purchase = 0;
            double purchaseReturn = 0;
            double expense = 0;
            double otherRevenue = 0;
            double cashInHand = 0;
            double cashInBank = 0;
            double customerAcReceivable = 0;
            double discountAllowed = 0;
            double supplierAcPayable = 0;
            double discountReceived = 0;
            double otherCashIn = 0;
            double otherCashOut = 0;
            double bankOpeningCash = 0;
            double bankChargesTaxZakat = 0;
            double customerOpeningBal = 0;
            double supplierOpeningBal = 0;
            double customerReceivablesIncrease = 0;
            double supplierLiabilitiesIncrease = 0;
            // Running totals that are built only while rows are added below, each adding the same
            // signed value that its row prints.
            double totalDebit = 0;
            double totalCredit = 0;

            // Each query opens and closes its own connection in try-with-resources. A SQLException
            // is logged and the next query still runs, so one bad table leaves only that figure at
            // 0.
            try (java.sql.Connection con = dbCon.getConnection();) {
                // SUM over an empty table gives SQL NULL, and ResultSet.getDouble returns 0 for
                // NULL. A table with no rows therefore reads as 0 here.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_invoice");
                if (rs.next()) {
                    sale = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_invoice_return");
                if (rs.next()) {
                    saleReturn = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_purchase");
                if (rs.next()) {
                    purchase = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as amt FROM tbl_purchase_return");
                if (rs.next()) {
                    purchaseReturn = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_expense");
                if (rs.next()) {
                    expense = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_revenue");
                if (rs.next()) {
                    otherRevenue = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // In SQL, subtracting one SUM from another yields NULL if either side is NULL. If
                // the register has rows, but all of them have a NULL payment_out, the whole
                // difference reads as 0, not as the total paid in.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - SUM(payment_out) as amt FROM tbl_cash_register");
                if (rs.next()) {
                    cashInHand = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // The pattern matches descriptions that begin with "Cash In (". Rows with other
                // descriptions still count in cashInHand above but not in this figure.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) as paymentIn FROM tbl_cash_register WHERE description LIKE 'Cash In (%'");
                if (rs.next()) {
                    otherCashIn = rs.getDouble("paymentIn");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_out) as paymentOut FROM tbl_cash_register WHERE description LIKE 'Cash Out (%'");
                if (rs.next()) {
                    otherCashOut = rs.getDouble("paymentOut");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - SUM(payment_out) as amt FROM tbl_bank_statement");
                if (rs.next()) {
                    cashInBank = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // A signed sum over the whole customer ledger. Its sign decides which column the
                // receivable row uses further down.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) AS amt FROM tbl_customer_ledger");
                if (rs.next()) {
                    customerAcReceivable = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) AS amt FROM tbl_supplier_ledger");
                if (rs.next()) {
                    supplierAcPayable = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // This LIKE has no wildcard, so it matches only descriptions equal to "Opening
                // Balance" under the database's comparison rules. The same holds for the
                // 'Receivable', 'Payable' and 'Discount' filters below.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) AS paymentIn FROM tbl_bank_statement WHERE description LIKE 'Opening Balance'");
                if (rs.next()) {
                    bankOpeningCash = rs.getDouble("paymentIn");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_out) AS paymentOut FROM tbl_bank_statement WHERE description LIKE 'Charges/ Tax/ Zakat (%' ");
                if (rs.next()) {
                    bankChargesTaxZakat = rs.getDouble("paymentOut");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // Matches customer ledger descriptions that begin with "Opening Balance (",
                // including the space before the bracket.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Opening Balance (%'");
                if (rs.next()) {
                    customerOpeningBal = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // This pattern has no space before the bracket, so it matches supplier
                // descriptions beginning with "Opening Balance(".
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Opening Balance(%'");
                if (rs.next()) {
                    supplierOpeningBal = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Receivable'");
                if (rs.next()) {
                    customerReceivablesIncrease = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Payable'");
                if (rs.next()) {
                    supplierLiabilitiesIncrease = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Discount'");
                if (rs.next()) {
                    discountAllowed = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Discount'");
                if (rs.next()) {
                    discountReceived = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // A single Formatter turns every amount and both totals into the value that is
            // printed.
            Formatter formatter = new Formatter();

            // Three columns: the particular, then debit, then credit. Every row below adds exactly
            // three cells, so the rows stay aligned.
            PdfPTable tblInfo = new PdfPTable(3);
            // Relative widths 60:20:20. With setWidthPercentage(100) the table spans the full text
            // width, so the label column gets three fifths of it.
            tblInfo.setTotalWidth(new float[]{60, 20, 20});
            tblInfo.setWidthPercentage(100);
            tblInfo.setSpacingBefore(30);
            // The header cells come first, so the three column titles form the table's first row.
            tblInfo.addCell(reportsFun.tHeaderCellEng("Particular"));
            tblInfo.addCell(reportsFun.tHeaderCellEng("Debit"));
            tblInfo.addCell(reportsFun.tHeaderCellEng("Credit"));
            //Sale
            tblInfo.addCell(reportsFun.tDataCellEng("Sale", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            // The printed cell is the formatted value converted with toBigInteger, while
            // totalCredit adds the raw double. The printed total is therefore computed from the
            // unconverted sums. For example, two rows of 10.6 go into the total as 21.2, while
            // each row is converted on its own.
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(sale).toBigInteger(), 20));
            totalCredit += sale;
            //Sale Return
            tblInfo.addCell(reportsFun.tDataCellEng("Sale Return", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(saleReturn).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += saleReturn;
            //Purchase
            tblInfo.addCell(reportsFun.tDataCellEng("Purchase", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(purchase).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += purchase;
            //Purchase Return
            tblInfo.addCell(reportsFun.tDataCellEng("Purchase Return", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(purchaseReturn).toBigInteger(), 20));
            totalCredit += purchaseReturn;
            //Expense
            tblInfo.addCell(reportsFun.tDataCellEng("Expenses", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(expense).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += expense;
            //Revenue
            tblInfo.addCell(reportsFun.tDataCellEng("Other Revenue", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(otherRevenue).toBigInteger(), 20));
            totalCredit += otherRevenue;
            //Cash in Hand
            tblInfo.addCell(reportsFun.tDataCellEng("Cash in Hand", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(cashInHand).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += cashInHand;
            //Cash in Bank
            tblInfo.addCell(reportsFun.tDataCellEng("Cash in Bank", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(cashInBank).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += cashInBank;
            //Customer Accounts Receivable
            tblInfo.addCell(reportsFun.tDataCellEng("Customer Accounts Receivable", 20));
            // Column depends on sign: only a strictly positive sum goes to debit. Zero or a
            // negative sum goes to credit with its sign kept. For example, -500 prints "-500"
            // under credit and lowers totalCredit by 500.
            if (customerAcReceivable > 0) {
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(customerAcReceivable).toBigInteger(), 20));
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                totalDebit += customerAcReceivable;
            } else {
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(customerAcReceivable).toBigInteger(), 20));
                totalCredit += customerAcReceivable;
            }
            //Discount Allowed
            tblInfo.addCell(reportsFun.tDataCellEng("Discount Allowed", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(discountAllowed).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += discountAllowed;
            //Supplier Accounts Payable
            tblInfo.addCell(reportsFun.tDataCellEng("Supplier Accounts Payable", 20));
            // The opposite rule to the customer receivable row: a positive sum goes to credit, and
            // zero or negative goes to debit. For example, 800 prints under credit and raises
            // totalCredit by 800. A sum of -300 prints under debit and lowers totalDebit by 300.
            if (supplierAcPayable > 0) {
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(supplierAcPayable).toBigInteger(), 20));
                totalCredit += supplierAcPayable;
            } else {
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(supplierAcPayable).toBigInteger(), 20));
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                totalDebit += supplierAcPayable;
            }
            //Discount Received
            tblInfo.addCell(reportsFun.tDataCellEng("Discount Received", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(discountReceived).toBigInteger(), 20));
            totalCredit += discountReceived;
            //Other Cash In
            tblInfo.addCell(reportsFun.tDataCellEng("Other Cash In", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(otherCashIn).toBigInteger(), 20));
            totalCredit += otherCashIn;
            //Other Cash Out
            tblInfo.addCell(reportsFun.tDataCellEng("Other Cash Out", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(otherCashOut).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += otherCashOut;
            //Bank Opening Cash
            tblInfo.addCell(reportsFun.tDataCellEng("Bank Opening Cash", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(bankOpeningCash).toBigInteger(), 20));
            totalCredit += bankOpeningCash;
            //Bank Charges/ Tax/ Zakat
            tblInfo.addCell(reportsFun.tDataCellEng("Bank Charges/Tax/Zakat", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(bankChargesTaxZakat).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += bankChargesTaxZakat;
            //Customer Opening Balance
            tblInfo.addCell(reportsFun.tDataCellEng("Customer Opening Balance", 20));
            // Positive customer opening balances go to credit, and zero or negative ones go to
            // debit, again keeping the sign in the added amount.
            if (customerOpeningBal > 0) {
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(customerOpeningBal).toBigInteger(), 20));
                totalCredit += customerOpeningBal;
            } else {
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(customerOpeningBal).toBigInteger(), 20));
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                totalDebit += customerOpeningBal;
            }
            //Supplier Opening Balance
            tblInfo.addCell(reportsFun.tDataCellEng("Supplier Opening Balance", 20));
            // Positive supplier opening balances go to debit, and zero or negative ones go to
            // credit.
            if (supplierOpeningBal > 0) {
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(supplierOpeningBal).toBigInteger(), 20));
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                totalDebit += supplierOpeningBal;
            } else {
                tblInfo.addCell(reportsFun.tDataCellEng("", 20));
                tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(supplierOpeningBal).toBigInteger(), 20));
                totalCredit += supplierOpeningBal;
            }
            //Customer Receivables Increase
            tblInfo.addCell(reportsFun.tDataCellEng("Customer Receivables Increase", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(customerReceivablesIncrease).toBigInteger(), 20));
            totalCredit += customerReceivablesIncrease;
            //Supplier Liabilities Increase
            tblInfo.addCell(reportsFun.tDataCellEng("Supplier Liabilities Increase ", 20));
            tblInfo.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(supplierLiabilitiesIncrease).toBigInteger(), 20));
            tblInfo.addCell(reportsFun.tDataCellEng("", 20));
            totalDebit += supplierLiabilitiesIncrease;

            // The totals row closes the table. With Sale 1000, Sale Return 100 and Purchase 600 as
            // the only nonzero figures, the debit total is 700 and the credit total is 1000.
            tblInfo.addCell(reportsFun.tCellSpanEngCenter("Total", 1));
            tblInfo.addCell(reportsFun.tCellSpanEngCenter("" + formatter.getAmtVal(totalDebit).toBigInteger(), 1));
            tblInfo.addCell(reportsFun.tCellSpanEngCenter("" + formatter.getAmtVal(totalCredit).toBigInteger(), 1));

            // The table is added only after all of its rows exist. Rows added to tblInfo after
            // this call would not appear in the PDF.
            document.add(tblInfo);
            // The portrait footer goes in while the document is still open, because close() below
            // finishes the PDF.
            reportsFun.reportFooterForPortrait(writer, document);
            document.close();
            // From here on the PDF is complete. Each branch reads its bytes and hands them to
            // reportFooterPage with a stream back to the same target.
            if (Setting.WEB_RUN) {
                byte[] bytes;
                FileOutputStream fout;
                // The bytes must be read before the FileOutputStream is created. Opening that
                // stream truncates the file, so reading afterwards would find it empty.
                bytes = (FileUtils.readFileToByteArray(file));
                fout = new FileOutputStream(file);
                // The x coordinate is the page width minus 35, so A4's 595-point width gives 560.
                // The y coordinate of 15 lies inside the 30-point bottom margin.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                // Opening the report is deferred to runAfterUpdate on the WebAPI for the model's
                // MDI stage. The lambda reads the file field, not a captured local.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // Turns the report file into a public path for the web client. If the URL
                        // conversion throws, the exception is logged, and path stays null and is
                        // still passed to openReport.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // The bytes are copied out and the stream reset before the stamped result is
                    // written to the same ByteArrayOutputStream, so it holds only the stamped
                    // output.
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    // The footer pass writes back into outputStream, which then holds the final
                    // PDF that openReport receives.
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(outputStream);
                } else {
                    byte[] bytes;
                    FileOutputStream fout;
                    // As in the web branch, the file is read before the stream that truncates it
                    // is opened.
                    bytes = (FileUtils.readFileToByteArray(file));
                    fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                    // The PDF opens only when a PdfViewerService is available on the platform.
                    // Otherwise the file is left on disk and nothing is shown.
                    Services.get(PdfViewerService.class).ifPresent(service -> service.openPdf(file));
                }
            }
        } catch (BadElementException ex) {
            // BadElementException is a subclass of DocumentException, so it must be caught before
            // the multi-catch below. Likewise, FileNotFoundException comes before IOException.
            // Every branch only logs, so generateReport returns normally even when no PDF was
            // produced.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            // Catches IOException raised by FileUtils.readFileToByteArray and any other
            // IOException not caught above. It logs the error under the class name instead of
            // getClass().
            Logger.getLogger(TrialBalanceReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
