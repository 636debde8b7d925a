/*
 * Builds a balance-sheet PDF as of a chosen date. generateReport first picks an output target for
 * the platform (a web file, the desktop viewer or a mobile stream), and in every case renders the
 * PDF into an in-memory buffer. It then runs a series of SUM queries that each take the cutoff
 * date as their only parameter. It combines those sums with the caller's profit/loss into asset,
 * liability and equity totals, and lays each figure out as a one-row table with Urdu or English
 * labels. After closing the document it passes the bytes to ReportsFun for a page footer and
 * display, in the same platform branch chosen at the start, because that branch consumes the
 * stream it opened.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one balance-sheet request. The session model, the profit/loss figure and the cutoff date
 * are fixed at construction, and each generateReport call re-runs every query and builds a new PDF
 * from them.
 */
public class BalanceSheet {

    /**
     * Session model passed in. It supplies the language name that selects Urdu or English labels
     * and the stage used by the web API, and it is handed to DbConnection and ReportsFun.
     */
    private final Model model;
    /**
     * Web output file. It is assigned only in the web branch of generateReport and read later
     * inside the runAfterUpdate callback, which is why it is a field rather than a local; on
     * desktop and mobile it stays null.
     */
    private File file = null;
    private final PlatformSpecific platformSpecific;
    /**
     * Database access built once from the model. Every query block gets its PreparedStatement here
     * and then closes that statement's connection, so each later block relies on prepareStatement
     * still working after the earlier connection was closed.
     */
    private final DbConnection dbCon;
    /**
     * Profit or loss computed by the caller. It is not queried here; it appears unchanged as
     * Retained Earning and is the first term of total shareholders' equity.
     */
    private final double profitLoss;
    /**
     * Inclusive cutoff date: each query keeps rows with date <= this value, so entries dated on
     * the day itself are counted. It must be non-null, because Date.valueOf throws
     * NullPointerException on null and generateReport does not catch that exception.
     */
    private final LocalDate asDateOf;

    /**
     * Only stores the inputs and creates the helpers; no database or file work happens until
     * generateReport is called.
     */
    public BalanceSheet(Model model, double profitLoss, LocalDate asDateOf) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        this.profitLoss = profitLoss;
        this.asDateOf = asDateOf;
    }

    /**
     * Runs the whole report in one pass: choose the output target, open the document, query every
     * figure, build all row tables, add them in order, close the document, then apply the footer
     * and open the result. A DocumentException or IOException anywhere is logged and ends the run
     * without a report. A SQL failure is logged for that query alone and leaves its figure at the
     * prior value.
     */
    public void generateReport() {
        // One ReportsFun instance serves the whole run: it names the PDF, writes the header, adds
        // the footer and opens the result. The web file and the mobile stream therefore both take
        // their name from this same object.
        ReportsFun reportsFun = new ReportsFun(model);
        Formatter formatter = new Formatter();
        // Every platform renders into this in-memory buffer. The finished bytes move to their real
        // destination only after document.close, when the footer is applied.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Destination stream for the web file or the mobile picker. It stays null on desktop,
        // where the footer step gets the buffer instead.
        OutputStream stream = null;
        try {
            // A4 page with 50-point margins on all four sides. The footer later takes the writer's
            // page width to place its text.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;
            //**************************** For Web **********************************************//
            if (Setting.WEB_RUN) {
                // The file is resolved under Resources/Reports using the ReportsFun PDF name. The
                // same file is later turned into a public URL for the browser.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // Opening the FileOutputStream creates or truncates the file now. If it cannot be
                // opened, the FileNotFoundException is an IOException caught at the end, and
                // nothing further runs.
                stream = new FileOutputStream(file);
                // The writer still targets the buffer, not the file stream. The file gets its
                // bytes only from the footer step after the document is closed.
                writer = PdfWriter.getInstance(document, baos);
            } //****************************For Desktop **********************************************//
            else if (Setting.IS_DESKTOP) {
                // Desktop needs no external stream here; the buffer alone goes to the footer and
                // the viewer at the end.
                writer = PdfWriter.getInstance(document, baos);
            } else //***************************** For Mobile **********************************************//
            {
                // Asks the platform PDF service for an output stream under the report name. If the
                // service is missing or returns no stream, a RuntimeException is thrown; it is not
                // among the caught types, so it leaves generateReport before anything is written.
                stream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, baos);
            }
            // The writer must be attached before open, and open must come before any content.
            // reportHeader and every later add depend on this state.
            document.open();
            // The header is added before the title row, so it comes first on the page.
            reportsFun.reportHeader(document);
            // Loads the bundled font with Identity-H encoding and embedding turned on, so the Urdu
            // glyphs are available in the PDF. A missing font file raises an IOException that ends
            // the run through the outer catch.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font, font3;
            // Bold 12-point black font used for every Urdu label; the English labels use the fixed
            // fonts defined on ReportsFun instead.
            font = new Font(bf, 12, Font.BOLD);
            font.setColor(Color.BLACK);
            font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(Color.WHITE);

            // Every figure starts at 0, so a failed or empty query leaves a zero amount in its row
            // rather than stopping the report.
            double cashInHandAmt = 0;
            double cashInBankAmt = 0;
            double accountReceivableAmt = 0;
            double closingStockAmt = 0;
            double advanceORderPaymentAmt = 0;
            double taxReceivableAmt = 0;
            double purchaseAdvancePaymentAmt = 0;
            double totalAssetsAmt = 0;
            double accountPayableAmt = 0;
            double employeePayableAmt = 0;
            double taxPayableAmt = 0;
            double totalLiabilitiesAmt = 0;
            // Retained earnings are not queried; the caller's profit/loss is used as it is. For
            // example, 12000 passed in prints 12000 and adds 12000 to equity.
            double retainedEarningAmt = profitLoss;
            double ownerCashAmt = 0;
            double openingStockAmt = 0;
            double customerOpeningBalance = 0;
            double supplierOpeningBalance = 0;
            double empolyeeOpeningBalanceAmt = 0;
            double incInSupplierLiabilitiesAmt = 0;
            double incInEmployeeLiabilitiesAmt = 0;
            double bankOpeningCashAmt = 0;
            double bankZakatTaxAmt = 0;
            double totalShareholdersAmt = 0;

            // Cash in hand is everything received minus everything paid out in the cash register
            // up to the cutoff. For example, 50000 in and 32000 out gives 18000.
            String sql = "SELECT SUM(payment_in) - SUM(payment_out) AS amt FROM tbl_cash_register WHERE date <= ?";
            // try-with-resources closes the statement even when the query throws. The same pattern
            // repeats for every query below.
            try (PreparedStatement ps = dbCon.prepareStatement(sql)) {
                // The cutoff date is the single parameter in every query, bound as a java.sql.Date
                // built from the LocalDate.
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                // An aggregate without GROUP BY returns exactly one row, so this loop body runs
                // once. When no rows match the filter, SUM yields NULL, which getDouble reads as
                // 0.
                while (rs.next()) {
                    cashInHandAmt = rs.getDouble("amt");
                }
                // Closes the connection that produced this statement before moving on, so this
                // query's connection is released before the next one is prepared.
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Bank cash uses the same received-minus-paid sum over the bank statement, with the
            // same cutoff.
            String sql1 = "SELECT SUM(payment_in) - SUM(payment_out) AS amt FROM tbl_bank_statement WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql1)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    cashInBankAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Receivables are the plain sum of customer ledger amounts. The query adds stored
            // amounts as they are, so each entry's sign decides whether it raises or lowers the
            // figure.
            String sql2 = "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql2)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    accountReceivableAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Closing stock sums the balance of every stock row up to the cutoff. It has no
            // stock_type filter, unlike the opening-stock query further down.
            String sql3 = "SELECT SUM(balance) AS balance FROM tbl_stock WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql3)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    closingStockAmt = rs.getDouble("balance");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Supplier payable is the plain sum of supplier ledger amounts up to the cutoff. It is
            // shown under Liabilities and feeds total liabilities.
            String sql4 = "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql4)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    accountPayableAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Employee payable sums employee ledger amounts the same way and is the second term of
            // total liabilities.
            String sql5 = "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql5)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    employeePayableAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Owner cash takes cash-register rows whose description starts with Cash In ( or Cash
            // Out (. The parentheses are literal characters and % matches whatever follows them.
            String sql6 = "SELECT SUM(payment_in) AS payin, SUM(payment_out) AS payout FROM tbl_cash_register "
                    + "WHERE (description LIKE 'Cash In (%' OR description LIKE 'Cash Out (%') "
                    + "AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql6)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // The difference is taken in Java rather than in SQL. If only one side has
                    // matching rows, the NULL sum on the other side reads as 0; for example, 20000
                    // in with no outs gives 20000.
                    ownerCashAmt = rs.getDouble("payin") - rs.getDouble("payout");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Opening stock sums balance only for the three listed stock types up to the cutoff.
            // Rows of any other type count toward closing stock but not here.
            String sql7 = "SELECT SUM(balance) AS balance FROM tbl_stock WHERE stock_type IN ('Opening Stock', 'Stock In', 'Stock Out') AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql7)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    openingStockAmt = rs.getDouble("balance");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Customer opening balance picks ledger rows whose description starts with Opening
            // Balance. It is shown under equity and added to total equity.
            String sql8 = "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Opening Balance%' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql8)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    customerOpeningBalance = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Supplier opening balances use the same prefix match on the supplier ledger; the
            // result is subtracted in total equity.
            String sql9 = "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Opening Balance%' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql9)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    supplierOpeningBalance = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Employee opening balances use the same prefix match on the employee ledger and are
            // also subtracted in total equity.
            String sql10 = "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE description LIKE 'Opening Balance%' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql10)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    empolyeeOpeningBalanceAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Advances received on orders up to the cutoff. This becomes the Advance Order Payment
            // asset once the purchase advances are taken off below.
            String sql11 = "SELECT SUM(adv_payment) AS amt FROM tbl_order WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql11)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    advanceORderPaymentAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Advances paid on purchases. This figure only reduces the order-advance figure and
            // never gets a row of its own.
            String sql12 = "SELECT SUM(adv_payment) AS amt FROM tbl_purchase WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql12)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    purchaseAdvancePaymentAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Net advance = order advances − purchase advances. For example, 5000 received on
            // orders and 2000 paid on purchases give 3000 in the asset row. Both queries must run
            // before this subtraction.
            advanceORderPaymentAmt = advanceORderPaymentAmt - purchaseAdvancePaymentAmt;

            // With no wildcard, LIKE 'Payable' matches only descriptions equal to Payable (subject
            // to the database's case rules), not ones that merely start with it. The sum is
            // subtracted in total equity.
            String sql13 = "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Payable' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql13)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    incInSupplierLiabilitiesAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Same exact Payable match on the employee ledger; the sum is subtracted in total
            // equity as the increase in employee liabilities.
            String sql14 = "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE description LIKE 'Payable' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql14)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    incInEmployeeLiabilitiesAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Bank opening balance takes only payment_in from rows whose description is exactly
            // Opening Balance. It is added to total equity.
            String sql15 = "SELECT SUM(payment_in) AS amt FROM tbl_bank_statement WHERE description = 'Opening Balance' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql15)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    bankOpeningCashAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Bank charges, tax and zakat sum payment_out of rows whose description starts with
            // that prefix, slashes and spaces included. The result is subtracted in total equity.
            String sql16 = "SELECT SUM(payment_out) AS amt FROM tbl_bank_statement WHERE description LIKE 'Charges/ Tax/ Zakat%' AND date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql16)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    bankZakatTaxAmt = rs.getDouble("amt");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Tax receivable starts from the tax on purchases. The next two queries subtract from
            // this value, so this query must run first.
            String sql17 = "SELECT SUM(tax) AS tax FROM tbl_purchase WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql17)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs1 = ps.executeQuery();
                while (rs1.next()) {
                    taxReceivableAmt = rs1.getDouble("tax");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Subtracts the tax of whole purchase returns from the running figure rather than
            // assigning it.
            String sql18 = "SELECT SUM(tax) AS tax FROM tbl_purchase_return WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql18)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs1 = ps.executeQuery();
                while (rs1.next()) {
                    taxReceivableAmt = taxReceivableAmt - rs1.getDouble("tax");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Subtracts the tax of item-level purchase returns; for example, 900 purchase tax −
            // 100 − 50 gives 750. If the first query failed, these subtractions start from 0 and
            // the figure goes negative.
            String sql19 = "SELECT SUM(tax) AS tax FROM tbl_purchase_item_return WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql19)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs1 = ps.executeQuery();
                while (rs1.next()) {
                    taxReceivableAmt = taxReceivableAmt - rs1.getDouble("tax");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Each invoice's payable is treated as tax-inclusive, with tax as a percentage, so its
            // tax share is payable / (100 + tax) * tax. For example, payable 1150 at tax 15 gives
            // 1150 / 115 * 15 = 150. The sum over all invoices starts tax payable.
            String sql20 = "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_invoice WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql20)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs1 = ps.executeQuery();
                while (rs1.next()) {
                    taxPayableAmt = rs1.getDouble("tax");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Same tax-share formula applied to invoice returns, subtracted from the running tax
            // payable.
            String sql21 = "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_invoice_return WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql21)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs1 = ps.executeQuery();
                while (rs1.next()) {
                    taxPayableAmt = taxPayableAmt - rs1.getDouble("tax");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Same formula on item-wise returns, also subtracted. For example, 150 on invoices
            // less 30 and 15 on returns leaves 105.
            String sql22 = "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_item_wise_return WHERE date <= ?";
            try (PreparedStatement ps = dbCon.prepareStatement(sql22)) {
                ps.setDate(1, Date.valueOf(asDateOf));
                ResultSet rs1 = ps.executeQuery();
                while (rs1.next()) {
                    taxPayableAmt = taxPayableAmt - rs1.getDouble("tax");
                }
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //***************************** Report Title Row ************************//
            PdfPTable tblReportType = new PdfPTable(3);
            // Only the exact value Urdu selects the Urdu layout; any other language name, or null,
            // takes the English branch. The same test repeats before every label below.
            if ("Urdu".equals(model.getLanguageName())) {
                // The title row has three columns: blank, title, blank. The heading therefore sits
                // in the middle third.
                PdfPCell reportDuration = new PdfPCell(new Phrase("", font));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(Color.WHITE);
                // The right-to-left run direction lets iText lay out and join the Urdu script.
                // Every Urdu cell sets it and no English cell does.
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);
                // Urdu title cell, centered in the middle column, with the same fixed 30-point
                // height as every cell in the report.
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("بیلنس شیٹ", font));
                profitLossTitle.setBackgroundColor(Color.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(Color.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_CENTER);
                tblReportType.addCell(profitLossTitle);
                PdfPCell reportType = new PdfPCell(new Phrase("", font));
                reportType.setBackgroundColor(Color.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(Color.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            } else {
                // English title row with the same three-cell layout, using the large header font
                // from ReportsFun.
                PdfPCell reportDuration = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Balance Sheet", ReportsFun.FONT_HEADER_BLACK_LARGE));
                profitLossTitle.setBackgroundColor(Color.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(Color.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_CENTER);
                tblReportType.addCell(profitLossTitle);
                PdfPCell reportType = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportType.setBackgroundColor(Color.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(Color.WHITE);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }

            // One-column heading table; it spans the full table width and carries no amount.
            PdfPTable table_for_Assets_Title = new PdfPTable(1);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell assetsTitle = new PdfPCell(new Phrase("اثاثہ جات", font));
                assetsTitle.setBackgroundColor(Color.WHITE);
                assetsTitle.setFixedHeight(30);
                assetsTitle.setBorderColor(Color.WHITE);
                assetsTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                assetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                assetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table_for_Assets_Title.addCell(assetsTitle);
            } else {
                PdfPCell assetsTitle = new PdfPCell(new Phrase("Assets", ReportsFun.FONT_HEADER_BLACK_LARGE));
                assetsTitle.setBackgroundColor(Color.WHITE);
                assetsTitle.setFixedHeight(30);
                assetsTitle.setBorderColor(Color.WHITE);
                assetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                assetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table_for_Assets_Title.addCell(assetsTitle);
            }

            // Each figure row is its own three-column table: a blank indent cell, the label and
            // the amount.
            PdfPTable tblCashInHandAmount = new PdfPTable(3);
            // These relative widths split the row into indent, label and amount columns in the
            // proportion 10:60:30.
            tblCashInHandAmount.setTotalWidth(new float[]{10, 60, 30});
            // Blank spacer cell with white background and white border, so the row shows no
            // visible grid. Every row repeats this styling.
            PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty.setBackgroundColor(Color.WHITE);
            empty.setFixedHeight(30);
            empty.setBorderColor(Color.WHITE);
            empty.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCashInHandAmount.addCell(empty);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell cashInHandTitle = new PdfPCell(new Phrase("کیش ان ہینڈ", font));
                cashInHandTitle.setBackgroundColor(Color.WHITE);
                cashInHandTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                cashInHandTitle.setFixedHeight(30);
                cashInHandTitle.setBorderColor(Color.WHITE);
                cashInHandTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                cashInHandTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCashInHandAmount.addCell(cashInHandTitle);
            } else {
                PdfPCell cashInHandTitle = new PdfPCell(new Phrase("Cash In Hand", ReportsFun.FONT_TEXT_NORMAL1));
                cashInHandTitle.setBackgroundColor(Color.WHITE);
                cashInHandTitle.setFixedHeight(30);
                cashInHandTitle.setBorderColor(Color.WHITE);
                cashInHandTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                cashInHandTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCashInHandAmount.addCell(cashInHandTitle);
            }
            // The amount goes through Formatter.getValWithoutDecimal and toPlainString. Every
            // amount except closing stock uses this same formatting.
            PdfPCell cashInHand = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(cashInHandAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            cashInHand.setBackgroundColor(Color.WHITE);
            cashInHand.setFixedHeight(30);
            cashInHand.setBorderColor(Color.WHITE);
            cashInHand.setHorizontalAlignment(Element.ALIGN_LEFT);
            cashInHand.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCashInHandAmount.addCell(cashInHand);

            PdfPTable tblCashInBankAmount = new PdfPTable(3);
            tblCashInBankAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell emptyPlace = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            emptyPlace.setBackgroundColor(Color.WHITE);
            emptyPlace.setFixedHeight(30);
            emptyPlace.setBorderColor(Color.WHITE);
            emptyPlace.setHorizontalAlignment(Element.ALIGN_LEFT);
            emptyPlace.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCashInBankAmount.addCell(emptyPlace);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell cashInBankTitle = new PdfPCell(new Phrase("بینک میں کیش", font));
                cashInBankTitle.setBackgroundColor(Color.WHITE);
                cashInBankTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                cashInBankTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                cashInBankTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cashInBankTitle.setFixedHeight(30);
                cashInBankTitle.setBorderColor(Color.WHITE);
                tblCashInBankAmount.addCell(cashInBankTitle);
            } else {
                PdfPCell cashInBankTitle = new PdfPCell(new Phrase("Cash In Bank", ReportsFun.FONT_TEXT_NORMAL1));
                cashInBankTitle.setBackgroundColor(Color.WHITE);
                cashInBankTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                cashInBankTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cashInBankTitle.setFixedHeight(30);
                cashInBankTitle.setBorderColor(Color.WHITE);
                tblCashInBankAmount.addCell(cashInBankTitle);
            }
            PdfPCell cashInBank = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(cashInBankAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            cashInBank.setBackgroundColor(Color.WHITE);
            cashInBank.setFixedHeight(30);
            cashInBank.setBorderColor(Color.WHITE);
            cashInBank.setHorizontalAlignment(Element.ALIGN_LEFT);
            cashInBank.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCashInBankAmount.addCell(cashInBank);

            PdfPTable tblAccountReceivable = new PdfPTable(3);
            tblAccountReceivable.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell emptyPlaceCell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            emptyPlaceCell.setBackgroundColor(Color.WHITE);
            emptyPlaceCell.setFixedHeight(30);
            emptyPlaceCell.setBorderColor(Color.WHITE);
            emptyPlaceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            emptyPlaceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblAccountReceivable.addCell(emptyPlaceCell);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell accountReceivableTitle = new PdfPCell(new Phrase("اکاؤنٹ قابل وصولی", font));
                accountReceivableTitle.setBackgroundColor(Color.WHITE);
                accountReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                accountReceivableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                accountReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                accountReceivableTitle.setFixedHeight(30);
                accountReceivableTitle.setBorderColor(Color.WHITE);
                tblAccountReceivable.addCell(accountReceivableTitle);
            } else {
                PdfPCell accountReceivableTitle = new PdfPCell(new Phrase("Account Receivable", ReportsFun.FONT_TEXT_NORMAL1));
                accountReceivableTitle.setBackgroundColor(Color.WHITE);
                accountReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                accountReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                accountReceivableTitle.setFixedHeight(30);
                accountReceivableTitle.setBorderColor(Color.WHITE);
                tblAccountReceivable.addCell(accountReceivableTitle);
            }
            PdfPCell accountReceivable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(accountReceivableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            accountReceivable.setBackgroundColor(Color.WHITE);
            accountReceivable.setFixedHeight(30);
            accountReceivable.setBorderColor(Color.WHITE);
            accountReceivable.setHorizontalAlignment(Element.ALIGN_LEFT);
            accountReceivable.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblAccountReceivable.addCell(accountReceivable);

            PdfPTable tblClosingStock = new PdfPTable(3);
            tblClosingStock.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell emptyPlaceCell1 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            emptyPlaceCell1.setBackgroundColor(Color.WHITE);
            emptyPlaceCell1.setFixedHeight(30);
            emptyPlaceCell1.setBorderColor(Color.WHITE);
            emptyPlaceCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
            emptyPlaceCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblClosingStock.addCell(emptyPlaceCell1);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell closingStockTitle = new PdfPCell(new Phrase("بند ہونے والا اسٹاک", font));
                closingStockTitle.setBackgroundColor(Color.WHITE);
                closingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                closingStockTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                closingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                closingStockTitle.setFixedHeight(30);
                closingStockTitle.setBorderColor(Color.WHITE);
                tblClosingStock.addCell(closingStockTitle);
            } else {
                PdfPCell closingStockTitle = new PdfPCell(new Phrase("Closing Stock", ReportsFun.FONT_TEXT_NORMAL1));
                closingStockTitle.setBackgroundColor(Color.WHITE);
                closingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                closingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                closingStockTitle.setFixedHeight(30);
                closingStockTitle.setBorderColor(Color.WHITE);
                tblClosingStock.addCell(closingStockTitle);
            }
            // Closing stock is formatted through getAmtVal and toBigInteger instead of the shared
            // getValWithoutDecimal path.
            PdfPCell closingStock = new PdfPCell(new Phrase("" + formatter.getAmtVal(closingStockAmt).toBigInteger(), ReportsFun.FONT_TEXT_NORMAL1));
            closingStock.setBackgroundColor(Color.WHITE);
            closingStock.setFixedHeight(30);
            closingStock.setBorderColor(Color.WHITE);
            closingStock.setHorizontalAlignment(Element.ALIGN_LEFT);
            closingStock.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblClosingStock.addCell(closingStock);

            PdfPTable tblAdvanceOrderPayment = new PdfPTable(3);
            tblAdvanceOrderPayment.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell emptyPlaceCell2 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            emptyPlaceCell2.setBackgroundColor(Color.WHITE);
            emptyPlaceCell2.setFixedHeight(30);
            emptyPlaceCell2.setBorderColor(Color.WHITE);
            emptyPlaceCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            emptyPlaceCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblAdvanceOrderPayment.addCell(emptyPlaceCell2);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell advanceOrderPaymentTitle = new PdfPCell(new Phrase("پیشگی آرڈر کی ادائیگی", font));
                advanceOrderPaymentTitle.setBackgroundColor(Color.WHITE);
                advanceOrderPaymentTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                advanceOrderPaymentTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                advanceOrderPaymentTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                advanceOrderPaymentTitle.setFixedHeight(30);
                advanceOrderPaymentTitle.setBorderColor(Color.WHITE);
                tblAdvanceOrderPayment.addCell(advanceOrderPaymentTitle);
            } else {
                PdfPCell advanceOrderPaymentTitle = new PdfPCell(new Phrase("Advance Order Payment", ReportsFun.FONT_TEXT_NORMAL1));
                advanceOrderPaymentTitle.setBackgroundColor(Color.WHITE);
                advanceOrderPaymentTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                advanceOrderPaymentTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                advanceOrderPaymentTitle.setFixedHeight(30);
                advanceOrderPaymentTitle.setBorderColor(Color.WHITE);
                tblAdvanceOrderPayment.addCell(advanceOrderPaymentTitle);
            }
            // This row shows the net advance from the subtraction above, not the raw order
            // advances.
            PdfPCell advanceOrderPayment = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(advanceORderPaymentAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            advanceOrderPayment.setBackgroundColor(Color.WHITE);
            advanceOrderPayment.setFixedHeight(30);
            advanceOrderPayment.setBorderColor(Color.WHITE);
            advanceOrderPayment.setHorizontalAlignment(Element.ALIGN_LEFT);
            advanceOrderPayment.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblAdvanceOrderPayment.addCell(advanceOrderPayment);

            PdfPTable tblTaxReceivable = new PdfPTable(3);
            tblTaxReceivable.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell emptyPlaceCell3 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            emptyPlaceCell3.setBackgroundColor(Color.WHITE);
            emptyPlaceCell3.setFixedHeight(30);
            emptyPlaceCell3.setBorderColor(Color.WHITE);
            emptyPlaceCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
            emptyPlaceCell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblTaxReceivable.addCell(emptyPlaceCell3);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell taxReceivableTitle = new PdfPCell(new Phrase("ٹیکس قابل وصول", font));
                taxReceivableTitle.setBackgroundColor(Color.WHITE);
                taxReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                taxReceivableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                taxReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxReceivableTitle.setFixedHeight(30);
                taxReceivableTitle.setBorderColor(Color.WHITE);
                tblTaxReceivable.addCell(taxReceivableTitle);
            } else {
                PdfPCell taxReceivableTitle = new PdfPCell(new Phrase("Tax Receivable", ReportsFun.FONT_TEXT_NORMAL1));
                taxReceivableTitle.setBackgroundColor(Color.WHITE);
                taxReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                taxReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                taxReceivableTitle.setFixedHeight(30);
                taxReceivableTitle.setBorderColor(Color.WHITE);
                tblTaxReceivable.addCell(taxReceivableTitle);
            }
            // Shows tax receivable after both return taxes were subtracted.
            PdfPCell taxReceivable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(taxReceivableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            taxReceivable.setBackgroundColor(Color.WHITE);
            taxReceivable.setFixedHeight(30);
            taxReceivable.setBorderColor(Color.WHITE);
            taxReceivable.setHorizontalAlignment(Element.ALIGN_LEFT);
            taxReceivable.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblTaxReceivable.addCell(taxReceivable);

            // Total assets add the six asset figures; for example, 18000 + 40000 + 15000 + 30000 +
            // 3000 + 750 = 106750. Purchase advances count only through the net advance.
            totalAssetsAmt = cashInHandAmt + cashInBankAmt + accountReceivableAmt + closingStockAmt + advanceORderPaymentAmt + taxReceivableAmt;

            PdfPTable tblTotalAssetsAmount = new PdfPTable(3);
            tblTotalAssetsAmount.setTotalWidth(new float[]{10, 60, 30});
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell totalAssetsTitle = new PdfPCell(new Phrase("کل اثاثہ جات  ", font));
                totalAssetsTitle.setBackgroundColor(Color.WHITE);
                totalAssetsTitle.setBorderColor(Color.WHITE);
                totalAssetsTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAssetsTitle.setFixedHeight(30);
                totalAssetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalAssetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Colspan 2 lets the total label fill the indent and label columns, so the figure
                // lands in the amount column.
                totalAssetsTitle.setColspan(2);
                tblTotalAssetsAmount.addCell(totalAssetsTitle);
            } else {
                PdfPCell totalAssetsTitle = new PdfPCell(new Phrase("Total Assets  ", ReportsFun.FONT_HEADER_BLACK_LARGE));
                totalAssetsTitle.setBackgroundColor(Color.WHITE);
                totalAssetsTitle.setFixedHeight(30);
                totalAssetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalAssetsTitle.setBorderColor(Color.WHITE);
                totalAssetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                totalAssetsTitle.setColspan(2);
                tblTotalAssetsAmount.addCell(totalAssetsTitle);
            }
            // The cell keeps the default alignment, so the run of leading spaces in the text is
            // what indents the total within its column. The other two totals do the same.
            PdfPCell totalAssets = new PdfPCell(new Phrase("           " + formatter.getValWithoutDecimal(totalAssetsAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK_LARGE));
            totalAssets.setBackgroundColor(Color.WHITE);
            totalAssets.setFixedHeight(30);
            totalAssets.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAssets.setBorderColor(Color.WHITE);
            tblTotalAssetsAmount.addCell(totalAssets);

            // Liabilities heading, built like the assets heading.
            PdfPTable table_for_Liabilities_Title = new PdfPTable(1);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell liabilitiesTitle = new PdfPCell(new Phrase("واجبات", font));
                liabilitiesTitle.setBackgroundColor(Color.WHITE);
                liabilitiesTitle.setFixedHeight(30);
                liabilitiesTitle.setBorderColor(Color.WHITE);
                liabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                liabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                liabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table_for_Liabilities_Title.addCell(liabilitiesTitle);
            } else {
                PdfPCell liabilitiesTitle = new PdfPCell(new Phrase("Liabilities", ReportsFun.FONT_HEADER_BLACK_LARGE));
                liabilitiesTitle.setBackgroundColor(Color.WHITE);
                liabilitiesTitle.setFixedHeight(30);
                liabilitiesTitle.setBorderColor(Color.WHITE);
                liabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                liabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table_for_Liabilities_Title.addCell(liabilitiesTitle);
            }

            PdfPTable tblAccountPayableAmount = new PdfPTable(3);
            tblAccountPayableAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty1 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty1.setBackgroundColor(Color.WHITE);
            empty1.setFixedHeight(30);
            empty1.setBorderColor(Color.WHITE);
            empty1.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblAccountPayableAmount.addCell(empty1);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell accountPayableTitle = new PdfPCell(new Phrase("سپلائر قابل ادائیگی", font));
                accountPayableTitle.setBackgroundColor(Color.WHITE);
                accountPayableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                accountPayableTitle.setFixedHeight(30);
                accountPayableTitle.setBorderColor(Color.WHITE);
                accountPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                accountPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblAccountPayableAmount.addCell(accountPayableTitle);
            } else {
                PdfPCell accountPayableTitle = new PdfPCell(new Phrase("Supplier Payable", ReportsFun.FONT_TEXT_NORMAL1));
                accountPayableTitle.setBackgroundColor(Color.WHITE);
                accountPayableTitle.setFixedHeight(30);
                accountPayableTitle.setBorderColor(Color.WHITE);
                accountPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                accountPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblAccountPayableAmount.addCell(accountPayableTitle);
            }
            // Supplier Payable shows accountPayableAmt, the full supplier ledger sum up to the
            // cutoff.
            PdfPCell accountPayable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(accountPayableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            accountPayable.setBackgroundColor(Color.WHITE);
            accountPayable.setFixedHeight(30);
            accountPayable.setBorderColor(Color.WHITE);
            accountPayable.setHorizontalAlignment(Element.ALIGN_LEFT);
            accountPayable.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblAccountPayableAmount.addCell(accountPayable);

            PdfPTable tblEmployeePayableAmount = new PdfPTable(3);
            tblEmployeePayableAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty11 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty11.setBackgroundColor(Color.WHITE);
            empty11.setFixedHeight(30);
            empty11.setBorderColor(Color.WHITE);
            empty11.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty11.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblEmployeePayableAmount.addCell(empty11);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell employeePayableTitle = new PdfPCell(new Phrase("ملازم قابل ادائیگی", font));
                employeePayableTitle.setBackgroundColor(Color.WHITE);
                employeePayableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                employeePayableTitle.setFixedHeight(30);
                employeePayableTitle.setBorderColor(Color.WHITE);
                employeePayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                employeePayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblEmployeePayableAmount.addCell(employeePayableTitle);
            } else {
                PdfPCell employeePayableTitle = new PdfPCell(new Phrase("Employee Payable", ReportsFun.FONT_TEXT_NORMAL1));
                employeePayableTitle.setBackgroundColor(Color.WHITE);
                employeePayableTitle.setFixedHeight(30);
                employeePayableTitle.setBorderColor(Color.WHITE);
                employeePayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                employeePayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblEmployeePayableAmount.addCell(employeePayableTitle);
            }
            PdfPCell employeePayable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(employeePayableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            employeePayable.setBackgroundColor(Color.WHITE);
            employeePayable.setFixedHeight(30);
            employeePayable.setBorderColor(Color.WHITE);
            employeePayable.setHorizontalAlignment(Element.ALIGN_LEFT);
            employeePayable.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblEmployeePayableAmount.addCell(employeePayable);

            PdfPTable tblTaxPayableAmount = new PdfPTable(3);
            tblTaxPayableAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty111 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty111.setBackgroundColor(Color.WHITE);
            empty111.setFixedHeight(30);
            empty111.setBorderColor(Color.WHITE);
            empty111.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty111.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblTaxPayableAmount.addCell(empty111);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell taxPayableTitle = new PdfPCell(new Phrase("ٹیکس قابل ادائیگی", font));
                taxPayableTitle.setBackgroundColor(Color.WHITE);
                taxPayableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                taxPayableTitle.setFixedHeight(30);
                taxPayableTitle.setBorderColor(Color.WHITE);
                taxPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                taxPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblTaxPayableAmount.addCell(taxPayableTitle);
            } else {
                PdfPCell taxPayableTitle = new PdfPCell(new Phrase("Tax Payable", ReportsFun.FONT_TEXT_NORMAL1));
                taxPayableTitle.setBackgroundColor(Color.WHITE);
                taxPayableTitle.setFixedHeight(30);
                taxPayableTitle.setBorderColor(Color.WHITE);
                taxPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                taxPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblTaxPayableAmount.addCell(taxPayableTitle);
            }
            // Shows tax payable after both return deductions.
            PdfPCell taxPayable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(taxPayableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            taxPayable.setBackgroundColor(Color.WHITE);
            taxPayable.setFixedHeight(30);
            taxPayable.setBorderColor(Color.WHITE);
            taxPayable.setHorizontalAlignment(Element.ALIGN_LEFT);
            taxPayable.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblTaxPayableAmount.addCell(taxPayable);

            // Total liabilities = supplier + employee + tax payable; for example, 25000 + 8000 +
            // 105 = 33105. Tax receivable stays on the asset side.
            totalLiabilitiesAmt = accountPayableAmt + employeePayableAmt + taxPayableAmt;

            PdfPTable tblTotalLiabilitiesAmount = new PdfPTable(3);
            tblTotalLiabilitiesAmount.setTotalWidth(new float[]{10, 60, 30});
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell totalLiabilitiesTitle = new PdfPCell(new Phrase("کل واجبات  ", font));
                totalLiabilitiesTitle.setBackgroundColor(Color.WHITE);
                totalLiabilitiesTitle.setBorderColor(Color.WHITE);
                totalLiabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalLiabilitiesTitle.setFixedHeight(30);
                totalLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                totalLiabilitiesTitle.setColspan(2);
                tblTotalLiabilitiesAmount.addCell(totalLiabilitiesTitle);
            } else {
                PdfPCell totalLiabilitiesTitle = new PdfPCell(new Phrase("Total Liabilities  ", ReportsFun.FONT_HEADER_BLACK_LARGE));
                totalLiabilitiesTitle.setBackgroundColor(Color.WHITE);
                totalLiabilitiesTitle.setFixedHeight(30);
                totalLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalLiabilitiesTitle.setBorderColor(Color.WHITE);
                totalLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                totalLiabilitiesTitle.setColspan(2);
                tblTotalLiabilitiesAmount.addCell(totalLiabilitiesTitle);
            }
            PdfPCell totalLiabilities = new PdfPCell(new Phrase("           " + formatter.getValWithoutDecimal(totalLiabilitiesAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK_LARGE));
            totalLiabilities.setBackgroundColor(Color.WHITE);
            totalLiabilities.setFixedHeight(30);
            totalLiabilities.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalLiabilities.setBorderColor(Color.WHITE);
            tblTotalLiabilitiesAmount.addCell(totalLiabilities);

            // Equity heading, built like the two headings above.
            PdfPTable tableForShareholdersTitle = new PdfPTable(1);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell shareholdersTitle = new PdfPCell(new Phrase("حصص یافتگان کی ایکوئٹی", font));
                shareholdersTitle.setBackgroundColor(Color.WHITE);
                shareholdersTitle.setFixedHeight(30);
                shareholdersTitle.setBorderColor(Color.WHITE);
                shareholdersTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                shareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                shareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tableForShareholdersTitle.addCell(shareholdersTitle);
            } else {
                PdfPCell shareholdersTitle = new PdfPCell(new Phrase("Shareholders Equity", ReportsFun.FONT_HEADER_BLACK_LARGE));
                shareholdersTitle.setBackgroundColor(Color.WHITE);
                shareholdersTitle.setFixedHeight(30);
                shareholdersTitle.setBorderColor(Color.WHITE);
                shareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                shareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tableForShareholdersTitle.addCell(shareholdersTitle);
            }

            PdfPTable tblRetainedEarningAmount = new PdfPTable(3);
            tblRetainedEarningAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty2 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty2.setBackgroundColor(Color.WHITE);
            empty2.setFixedHeight(30);
            empty2.setBorderColor(Color.WHITE);
            empty2.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblRetainedEarningAmount.addCell(empty2);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell retainedEarningTitle = new PdfPCell(new Phrase("جمع پونجی", font));
                retainedEarningTitle.setBackgroundColor(Color.WHITE);
                retainedEarningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                retainedEarningTitle.setFixedHeight(30);
                retainedEarningTitle.setBorderColor(Color.WHITE);
                retainedEarningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                retainedEarningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblRetainedEarningAmount.addCell(retainedEarningTitle);
            } else {
                PdfPCell retainedEarningTitle = new PdfPCell(new Phrase("Retained Earning", ReportsFun.FONT_TEXT_NORMAL1));
                retainedEarningTitle.setBackgroundColor(Color.WHITE);
                retainedEarningTitle.setFixedHeight(30);
                retainedEarningTitle.setBorderColor(Color.WHITE);
                retainedEarningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                retainedEarningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblRetainedEarningAmount.addCell(retainedEarningTitle);
            }
            // Prints the caller's profit/loss unchanged.
            PdfPCell retainedEarning = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(retainedEarningAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            retainedEarning.setBackgroundColor(Color.WHITE);
            retainedEarning.setFixedHeight(30);
            retainedEarning.setBorderColor(Color.WHITE);
            retainedEarning.setHorizontalAlignment(Element.ALIGN_LEFT);
            retainedEarning.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblRetainedEarningAmount.addCell(retainedEarning);

            PdfPTable tblOwnerCashAmount = new PdfPTable(3);
            tblOwnerCashAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty3 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty3.setBackgroundColor(Color.WHITE);
            empty3.setFixedHeight(30);
            empty3.setBorderColor(Color.WHITE);
            empty3.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblOwnerCashAmount.addCell(empty3);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell ownerCashTitle = new PdfPCell(new Phrase("مالک کیش", font));
                ownerCashTitle.setBackgroundColor(Color.WHITE);
                ownerCashTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                ownerCashTitle.setFixedHeight(30);
                ownerCashTitle.setBorderColor(Color.WHITE);
                ownerCashTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                ownerCashTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblOwnerCashAmount.addCell(ownerCashTitle);
            } else {
                PdfPCell ownerCashTitle = new PdfPCell(new Phrase("Owner Cash", ReportsFun.FONT_TEXT_NORMAL1));
                ownerCashTitle.setBackgroundColor(Color.WHITE);
                ownerCashTitle.setFixedHeight(30);
                ownerCashTitle.setBorderColor(Color.WHITE);
                ownerCashTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                ownerCashTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblOwnerCashAmount.addCell(ownerCashTitle);
            }
            // The owner cash row shows the difference computed in Java from the Cash In and Cash
            // Out prefix sums.
            PdfPCell ownerCash = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(ownerCashAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            ownerCash.setBackgroundColor(Color.WHITE);
            ownerCash.setFixedHeight(30);
            ownerCash.setBorderColor(Color.WHITE);
            ownerCash.setHorizontalAlignment(Element.ALIGN_LEFT);
            ownerCash.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblOwnerCashAmount.addCell(ownerCash);

            PdfPTable tblOpeningStockAmount = new PdfPTable(3);
            tblOpeningStockAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty4 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty4.setBackgroundColor(Color.WHITE);
            empty4.setFixedHeight(30);
            empty4.setBorderColor(Color.WHITE);
            empty4.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblOpeningStockAmount.addCell(empty4);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell openingStockTitle = new PdfPCell(new Phrase("اوپننگ اسٹاک", font));
                openingStockTitle.setBackgroundColor(Color.WHITE);
                openingStockTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                openingStockTitle.setFixedHeight(30);
                openingStockTitle.setBorderColor(Color.WHITE);
                openingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                openingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblOpeningStockAmount.addCell(openingStockTitle);
            } else {
                PdfPCell openingStockTitle = new PdfPCell(new Phrase("Opening Stock", ReportsFun.FONT_TEXT_NORMAL1));
                openingStockTitle.setBackgroundColor(Color.WHITE);
                openingStockTitle.setFixedHeight(30);
                openingStockTitle.setBorderColor(Color.WHITE);
                openingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                openingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblOpeningStockAmount.addCell(openingStockTitle);
            }
            // Opening stock is shown under equity and added to total equity.
            PdfPCell openingStock = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(openingStockAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            openingStock.setBackgroundColor(Color.WHITE);
            openingStock.setFixedHeight(30);
            openingStock.setBorderColor(Color.WHITE);
            openingStock.setHorizontalAlignment(Element.ALIGN_LEFT);
            openingStock.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblOpeningStockAmount.addCell(openingStock);

            PdfPTable tblCustomerOpeningAmount = new PdfPTable(3);
            tblCustomerOpeningAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty5 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty5.setBackgroundColor(Color.WHITE);
            empty5.setFixedHeight(30);
            empty5.setBorderColor(Color.WHITE);
            empty5.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCustomerOpeningAmount.addCell(empty5);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell customerOpeningTitle = new PdfPCell(new Phrase("کسٹمر اوپننگ بیلنس", font));
                customerOpeningTitle.setBackgroundColor(Color.WHITE);
                customerOpeningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                customerOpeningTitle.setFixedHeight(30);
                customerOpeningTitle.setBorderColor(Color.WHITE);
                customerOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                customerOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCustomerOpeningAmount.addCell(customerOpeningTitle);
            } else {
                PdfPCell customerOpeningTitle = new PdfPCell(new Phrase("Customer Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
                customerOpeningTitle.setBackgroundColor(Color.WHITE);
                customerOpeningTitle.setFixedHeight(30);
                customerOpeningTitle.setBorderColor(Color.WHITE);
                customerOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                customerOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCustomerOpeningAmount.addCell(customerOpeningTitle);
            }
            // Customer opening balances appear under equity and are added to its total.
            PdfPCell customerOpening = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(customerOpeningBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            customerOpening.setBackgroundColor(Color.WHITE);
            customerOpening.setFixedHeight(30);
            customerOpening.setBorderColor(Color.WHITE);
            customerOpening.setHorizontalAlignment(Element.ALIGN_LEFT);
            customerOpening.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblCustomerOpeningAmount.addCell(customerOpening);

            PdfPTable tblSupplierOpeningAmount = new PdfPTable(3);
            tblSupplierOpeningAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty6 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty6.setBackgroundColor(Color.WHITE);
            empty6.setFixedHeight(30);
            empty6.setBorderColor(Color.WHITE);
            empty6.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty6.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSupplierOpeningAmount.addCell(empty6);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell supplierOpeningTitle = new PdfPCell(new Phrase("سپلائر اوپننگ بیلنس", font));
                supplierOpeningTitle.setBackgroundColor(Color.WHITE);
                supplierOpeningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                supplierOpeningTitle.setFixedHeight(30);
                supplierOpeningTitle.setBorderColor(Color.WHITE);
                supplierOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblSupplierOpeningAmount.addCell(supplierOpeningTitle);
            } else {
                PdfPCell supplierOpeningTitle = new PdfPCell(new Phrase("Supplier Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
                supplierOpeningTitle.setBackgroundColor(Color.WHITE);
                supplierOpeningTitle.setFixedHeight(30);
                supplierOpeningTitle.setBorderColor(Color.WHITE);
                supplierOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblSupplierOpeningAmount.addCell(supplierOpeningTitle);
            }
            // Supplier opening balances are shown here as they are summed but are subtracted in
            // the equity total.
            PdfPCell supplierOpening = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(supplierOpeningBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            supplierOpening.setBackgroundColor(Color.WHITE);
            supplierOpening.setFixedHeight(30);
            supplierOpening.setBorderColor(Color.WHITE);
            supplierOpening.setHorizontalAlignment(Element.ALIGN_LEFT);
            supplierOpening.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblSupplierOpeningAmount.addCell(supplierOpening);

            PdfPTable tblEmployeeOpeningAmount = new PdfPTable(3);
            tblEmployeeOpeningAmount.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty90 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty90.setBackgroundColor(Color.WHITE);
            empty90.setFixedHeight(30);
            empty90.setBorderColor(Color.WHITE);
            empty90.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty90.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblEmployeeOpeningAmount.addCell(empty90);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell employeeOpeningTitle = new PdfPCell(new Phrase("ملازم اوپننگ بیلنس", font));
                employeeOpeningTitle.setBackgroundColor(Color.WHITE);
                employeeOpeningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                employeeOpeningTitle.setFixedHeight(30);
                employeeOpeningTitle.setBorderColor(Color.WHITE);
                employeeOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                employeeOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblEmployeeOpeningAmount.addCell(employeeOpeningTitle);
            } else {
                PdfPCell employeeOpeningTitle = new PdfPCell(new Phrase("Employee Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
                employeeOpeningTitle.setBackgroundColor(Color.WHITE);
                employeeOpeningTitle.setFixedHeight(30);
                employeeOpeningTitle.setBorderColor(Color.WHITE);
                employeeOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                employeeOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblEmployeeOpeningAmount.addCell(employeeOpeningTitle);
            }
            // Employee opening balances are shown as summed and subtracted in the equity total.
            PdfPCell employeeOpening = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(empolyeeOpeningBalanceAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            employeeOpening.setBackgroundColor(Color.WHITE);
            employeeOpening.setFixedHeight(30);
            employeeOpening.setBorderColor(Color.WHITE);
            employeeOpening.setHorizontalAlignment(Element.ALIGN_LEFT);
            employeeOpening.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblEmployeeOpeningAmount.addCell(employeeOpening);

            PdfPTable tblIncInSuppleirLiabilities = new PdfPTable(3);
            tblIncInSuppleirLiabilities.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty7 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty7.setBackgroundColor(Color.WHITE);
            empty7.setFixedHeight(30);
            empty7.setBorderColor(Color.WHITE);
            empty7.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty7.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblIncInSuppleirLiabilities.addCell(empty7);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell incInSuppleirLiabilitiesTitle = new PdfPCell(new Phrase("سپلائر کی ذمہ داریوں میں اضافہ", font));
                incInSuppleirLiabilitiesTitle.setBackgroundColor(Color.WHITE);
                incInSuppleirLiabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                incInSuppleirLiabilitiesTitle.setFixedHeight(30);
                incInSuppleirLiabilitiesTitle.setBorderColor(Color.WHITE);
                incInSuppleirLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                incInSuppleirLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblIncInSuppleirLiabilities.addCell(incInSuppleirLiabilitiesTitle);
            } else {
                PdfPCell incInSuppleirLiabilitiesTitle = new PdfPCell(new Phrase("Increase In Supplier Liabilities", ReportsFun.FONT_TEXT_NORMAL1));
                incInSuppleirLiabilitiesTitle.setBackgroundColor(Color.WHITE);
                incInSuppleirLiabilitiesTitle.setFixedHeight(30);
                incInSuppleirLiabilitiesTitle.setBorderColor(Color.WHITE);
                incInSuppleirLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                incInSuppleirLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblIncInSuppleirLiabilities.addCell(incInSuppleirLiabilitiesTitle);
            }
            // Shows the sum of supplier ledger rows described exactly as Payable; it is subtracted
            // in the equity total.
            PdfPCell incInSuppleirLiabilities = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(incInSupplierLiabilitiesAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            incInSuppleirLiabilities.setBackgroundColor(Color.WHITE);
            incInSuppleirLiabilities.setFixedHeight(30);
            incInSuppleirLiabilities.setBorderColor(Color.WHITE);
            incInSuppleirLiabilities.setHorizontalAlignment(Element.ALIGN_LEFT);
            incInSuppleirLiabilities.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblIncInSuppleirLiabilities.addCell(incInSuppleirLiabilities);

            PdfPTable tblIncInEmployeeLiabilities = new PdfPTable(3);
            tblIncInEmployeeLiabilities.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty77 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty77.setBackgroundColor(Color.WHITE);
            empty77.setFixedHeight(30);
            empty77.setBorderColor(Color.WHITE);
            empty77.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty77.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblIncInEmployeeLiabilities.addCell(empty77);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell incInEmployeeLiabilitiesTitle = new PdfPCell(new Phrase("ملازم کی ذمہ داریوں میں اضافہ", font));
                incInEmployeeLiabilitiesTitle.setBackgroundColor(Color.WHITE);
                incInEmployeeLiabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                incInEmployeeLiabilitiesTitle.setFixedHeight(30);
                incInEmployeeLiabilitiesTitle.setBorderColor(Color.WHITE);
                incInEmployeeLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                incInEmployeeLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblIncInEmployeeLiabilities.addCell(incInEmployeeLiabilitiesTitle);
            } else {
                PdfPCell incInEmployeeLiabilitiesTitle = new PdfPCell(new Phrase("Increase In Employee Liabilities", ReportsFun.FONT_TEXT_NORMAL1));
                incInEmployeeLiabilitiesTitle.setBackgroundColor(Color.WHITE);
                incInEmployeeLiabilitiesTitle.setFixedHeight(30);
                incInEmployeeLiabilitiesTitle.setBorderColor(Color.WHITE);
                incInEmployeeLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                incInEmployeeLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblIncInEmployeeLiabilities.addCell(incInEmployeeLiabilitiesTitle);
            }
            // Shows the employee ledger rows described exactly as Payable; subtracted in the
            // equity total.
            PdfPCell incInEmployeeLiabilities = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(incInEmployeeLiabilitiesAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            incInEmployeeLiabilities.setBackgroundColor(Color.WHITE);
            incInEmployeeLiabilities.setFixedHeight(30);
            incInEmployeeLiabilities.setBorderColor(Color.WHITE);
            incInEmployeeLiabilities.setHorizontalAlignment(Element.ALIGN_LEFT);
            incInEmployeeLiabilities.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblIncInEmployeeLiabilities.addCell(incInEmployeeLiabilities);

            PdfPTable tblBankOpeningBalance = new PdfPTable(3);
            tblBankOpeningBalance.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty8 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty8.setBackgroundColor(Color.WHITE);
            empty8.setFixedHeight(30);
            empty8.setBorderColor(Color.WHITE);
            empty8.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty8.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBankOpeningBalance.addCell(empty8);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell bankOpeningBalanceTitle = new PdfPCell(new Phrase("بینک اوپننگ بیلنس", font));
                bankOpeningBalanceTitle.setBackgroundColor(Color.WHITE);
                bankOpeningBalanceTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                bankOpeningBalanceTitle.setFixedHeight(30);
                bankOpeningBalanceTitle.setBorderColor(Color.WHITE);
                bankOpeningBalanceTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankOpeningBalanceTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblBankOpeningBalance.addCell(bankOpeningBalanceTitle);
            } else {
                PdfPCell bankOpeningBalanceTitle = new PdfPCell(new Phrase("Bank Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
                bankOpeningBalanceTitle.setBackgroundColor(Color.WHITE);
                bankOpeningBalanceTitle.setFixedHeight(30);
                bankOpeningBalanceTitle.setBorderColor(Color.WHITE);
                bankOpeningBalanceTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankOpeningBalanceTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblBankOpeningBalance.addCell(bankOpeningBalanceTitle);
            }
            // Bank opening balance row; the figure is added to equity.
            PdfPCell bankOpeningBalance = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(bankOpeningCashAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            bankOpeningBalance.setBackgroundColor(Color.WHITE);
            bankOpeningBalance.setFixedHeight(30);
            bankOpeningBalance.setBorderColor(Color.WHITE);
            bankOpeningBalance.setHorizontalAlignment(Element.ALIGN_LEFT);
            bankOpeningBalance.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBankOpeningBalance.addCell(bankOpeningBalance);

            PdfPTable tblBankTaxZakat = new PdfPTable(3);
            tblBankTaxZakat.setTotalWidth(new float[]{10, 60, 30});
            PdfPCell empty9 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
            empty9.setBackgroundColor(Color.WHITE);
            empty9.setFixedHeight(30);
            empty9.setBorderColor(Color.WHITE);
            empty9.setHorizontalAlignment(Element.ALIGN_LEFT);
            empty9.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBankTaxZakat.addCell(empty9);
            if ("Urdu".equals(model.getLanguageName())) {
                // This Urdu label is written as Unicode escapes rather than literal text. Like the
                // other Urdu labels, it relies on the embedded Identity-H font and the RTL run
                // direction.
                PdfPCell bankTaxZakatTitle = new PdfPCell(new Phrase("\u0628\u06cc\u0646\u06a9 \u0686\u0627\u0631\u062c\u0632/\u0632\u06a9\u0648\u06c3/\u0679\u06cc\u06a9\u0633", font));
                bankTaxZakatTitle.setBackgroundColor(Color.WHITE);
                bankTaxZakatTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                bankTaxZakatTitle.setFixedHeight(30);
                bankTaxZakatTitle.setBorderColor(Color.WHITE);
                bankTaxZakatTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankTaxZakatTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblBankTaxZakat.addCell(bankTaxZakatTitle);
            } else {
                PdfPCell bankTaxZakatTitle = new PdfPCell(new Phrase("Bank Charges/Zakat/Tax", ReportsFun.FONT_TEXT_NORMAL1));
                bankTaxZakatTitle.setBackgroundColor(Color.WHITE);
                bankTaxZakatTitle.setFixedHeight(30);
                bankTaxZakatTitle.setBorderColor(Color.WHITE);
                bankTaxZakatTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankTaxZakatTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblBankTaxZakat.addCell(bankTaxZakatTitle);
            }
            // Bank charges, tax and zakat row; the figure is subtracted in the equity total.
            PdfPCell bankTaxZakat = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(bankZakatTaxAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
            bankTaxZakat.setBackgroundColor(Color.WHITE);
            bankTaxZakat.setFixedHeight(30);
            bankTaxZakat.setBorderColor(Color.WHITE);
            bankTaxZakat.setHorizontalAlignment(Element.ALIGN_LEFT);
            bankTaxZakat.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBankTaxZakat.addCell(bankTaxZakat);

            // Equity = retained earnings + owner cash + opening stock + customer opening + bank
            // opening, minus (supplier opening + supplier Payable + bank charges + employee
            // opening + employee Payable). For example, 12000 + 20000 + 30000 + 5000 + 10000 −
            // (4000 + 3000 + 500 + 1000 + 2000) = 66500.
            totalShareholdersAmt = retainedEarningAmt + ownerCashAmt + openingStockAmt + customerOpeningBalance + bankOpeningCashAmt
                    - (supplierOpeningBalance + incInSupplierLiabilitiesAmt + bankZakatTaxAmt + empolyeeOpeningBalanceAmt + incInEmployeeLiabilitiesAmt);

            // No relative widths are set on this table, so its three columns are equal and the
            // equity label spans the first two thirds.
            PdfPTable tblTotalShareholdersAmount = new PdfPTable(3);
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell totalShareholdersTitle = new PdfPCell(new Phrase("کل شیئر ہولڈرز ایکویٹی  ", font));
                totalShareholdersTitle.setBackgroundColor(Color.WHITE);
                totalShareholdersTitle.setBorderColor(Color.WHITE);
                totalShareholdersTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalShareholdersTitle.setFixedHeight(30);
                totalShareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalShareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                totalShareholdersTitle.setColspan(2);
                tblTotalShareholdersAmount.addCell(totalShareholdersTitle);
            } else {
                PdfPCell totalShareholdersTitle = new PdfPCell(new Phrase("Total Shareholders Equity  ", ReportsFun.FONT_HEADER_BLACK_LARGE));
                totalShareholdersTitle.setBackgroundColor(Color.WHITE);
                totalShareholdersTitle.setFixedHeight(30);
                totalShareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalShareholdersTitle.setBorderColor(Color.WHITE);
                totalShareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
                totalShareholdersTitle.setColspan(2);
                tblTotalShareholdersAmount.addCell(totalShareholdersTitle);
            }
            // Uses the same leading-space indent as the other two totals.
            PdfPCell totalShareholders = new PdfPCell(new Phrase("           " + formatter.getValWithoutDecimal(totalShareholdersAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK_LARGE));
            totalShareholders.setBackgroundColor(Color.WHITE);
            totalShareholders.setFixedHeight(30);
            totalShareholders.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalShareholders.setBorderColor(Color.WHITE);
            tblTotalShareholdersAmount.addCell(totalShareholders);

            // The add calls below fix the printed order. Every table was built and every total
            // computed before the first add, so reordering these calls changes only the layout.
            document.add(tblReportType);

            //**************************Assets Title *****************//
            document.add(table_for_Assets_Title);

            //****************** Cash In Hand ******************************//
            document.add(tblCashInHandAmount);

            //*********************** Cash In Bank ***************************//
            document.add(tblCashInBankAmount);

            //*********************** Account Receivable ***************************//
            document.add(tblAccountReceivable);

            //********************** Closing Stock *****************************//
            document.add(tblClosingStock);

            //******************* Advance Order Payment ************************//
            document.add(tblAdvanceOrderPayment);

            //****************** Tax Receivable **********************************//
            document.add(tblTaxReceivable);

            //******************* Total Assets Amount **************************//
            document.add(tblTotalAssetsAmount);

            //*********************** Liabilities Title ***********************//
            document.add(table_for_Liabilities_Title);

            //********************** Account Payable *****************************//
            document.add(tblAccountPayableAmount);

            //********************** Employee Payable *****************************//
            document.add(tblEmployeePayableAmount);

            //********************* Tax Payable ***********************************//
            document.add(tblTaxPayableAmount);

            //********************* Total Liabilities Amount **********************//
            document.add(tblTotalLiabilitiesAmount);

            //********************* Shareholders Title ***************************//
            document.add(tableForShareholdersTitle);

            //******************* Retained Earning *******************************//
            document.add(tblRetainedEarningAmount);

            //**************** Owner Cash **************************************//
            document.add(tblOwnerCashAmount);

            //**************** Opening Stock **************************************//
            document.add(tblOpeningStockAmount);

            //************** Customer Opening Balance ****************************//
            document.add(tblCustomerOpeningAmount);

            //********************** Supplier Opening Balance *********************//
            document.add(tblSupplierOpeningAmount);

            //********************** Employee Opening Balance ********************//
            document.add(tblEmployeeOpeningAmount);

            //************* Increase In Supplier Liabilities *********************//
            document.add(tblIncInSuppleirLiabilities);

            //*********** Increase In Employee Liabilities ***********************//
            document.add(tblIncInEmployeeLiabilities);

            //*************** Bank Opening Balance **********************************//
            document.add(tblBankOpeningBalance);

            //**************** Bank Tax Zakat ******************************************//
            document.add(tblBankTaxZakat);

            //**************** Total Shareholders Amount *******************************//
            document.add(tblTotalShareholdersAmount);

            document.add(empty);

            // Closing finishes the PDF into the buffer; the bytes read from baos below are
            // complete only after this call.
            document.close();

            //******************************** For Web **********************************//
            if (Setting.WEB_RUN) {
                // The finished bytes and the web file stream are handed to the footer step, which
                // writes them with its x,y position (page width − 35, 15).
                reportsFun.pagePortraitFooter(baos.toByteArray(), stream, writer.getPageSize().getWidth() - 35, 15);
                // The footer call runs first. Creating the public URL and opening the report are
                // then passed to runAfterUpdate on the web API for the model's stage.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // The local file is converted to a URL and registered as a public file;
                        // the returned path is what openReport opens.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        // If the URL conversion fails, the error is logged and path stays null,
                        // and that null is then passed to openReport.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } //******************************** For Desktop **********************************//
            else if (Setting.IS_DESKTOP) {
                // Desktop passes the buffer itself, with no byte array or stream, and gets a
                // buffer back that replaces baos before opening.
                baos = reportsFun.pagePortraitFooter(null, baos, writer.getPageSize().getWidth() - 35, 15);
                // Opens the buffer returned by the footer step, not the bytes from before the
                // footer.
                reportsFun.openReport(baos);
            } //******************************** For Mobile **********************************//
            else {
                // On mobile the footer step writes the bytes to the stream chosen earlier at 74,
                // and the viewer
                reportsFun.pagePortraitFooter(baos.toByteArray(), stream, writer.getPageSize().getWidth() - 35, 15);
                // Opening happens only if the PDF viewer service is present; otherwise no viewer
                // is shown.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            // Document and I/O errors are logged here and the method returns normally.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
