/*
 * Builds a balance-sheet PDF as of one date and hands it to a viewer. generateReport runs SUM
 * queries over cash, bank, ledger, stock, order, purchase and invoice tables up to asDateOf, then
 * lays each figure out as a three-column table under Assets, Liabilities and Shareholders Equity,
 * and adds up the totals in Java. Seven private helpers run grouped queries for per-bank,
 * per-customer, per-supplier and per-employee rows, which are placed under their summary rows. The
 * document is rendered into a memory buffer, and a footer pass then sends it to a file, the buffer
 * or a mobile stream, chosen by Setting flags.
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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the inputs for one balance sheet. generateReport writes to the file and detailDataArray
 * fields as it runs, so concurrent calls on one instance would share that state.
 */
public class BalanceSheetDetailwiseReport
{
    /**
     * Destination file for the web path only. It is assigned before rendering and read later
     * inside the runAfterUpdate callback to build the public URL, so it stays null on desktop and
     * mobile.
     */
    private File file = null;
    
    /**
     * Supplies the language name and the stage used for WebAPI, and is passed on to DbConnection
     * and ReportsFun.
     */
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * Created once per report instance. Every summary query and every detail helper prepares its
     * statement through it, then closes that statement's connection once the result has been read.
     */
    private final DbConnection dbCon;
    /**
     * Profit or loss worked out by the caller. It is shown unchanged as Retained Earning and is
     * the first term of the shareholders' equity total.
     */
    private final double profitLoss;
    /**
     * Cut-off date bound as the single parameter of every query, always as an inclusive upper
     * bound (date <= ?). It must not be null: Date.valueOf would throw NullPointerException, which
     * none of the SQLException handlers catch, so generateReport would fail before any table is
     * built.
     */
    private final LocalDate asDateOf;
    /**
     * One formatter is shared by every amount cell in the summary rows and the detail rows, so all
     * figures are rounded the same way.
     */
    private final Formatter formatter = new Formatter();
    /**
     * Collects [name, amount] pairs from every detail helper, in the order generateReport calls
     * them: banks, customers, suppliers payable, employees payable, supplier liabilities, employee
     * liabilities, bank charges. It is not cleared here, so a second generateReport call on the
     * same instance appends after the first call's entries.
     */
    private final List<Object[]> detailDataArray = new ArrayList<>();
    
    /**
     * Stores the inputs and creates its own PlatformSpecific and DbConnection. No query runs until
     * generateReport is called.
     */
    public BalanceSheetDetailwiseReport(Model model, double profitLoss, LocalDate asDateOf)
    {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.profitLoss = profitLoss;
        this.asDateOf = asDateOf;
    }
    
    /**
     * Single entry point for the report. It opens the PDF and gathers every summary amount first.
     * It then builds all row tables, calling the detail helpers as their sections come up, adds
     * them in a fixed order, closes the document and routes the bytes by platform. Only
     * DocumentException and IOException are caught at this level. SQL errors are handled query by
     * query, and runtime exceptions leave the method.
     */
    public void generateReport()
    {
        // Supplies the PDF file name, the shared header, the footer pass, the shared fonts and the
        // viewer launch used throughout this method.
        ReportsFun reportsFun = new ReportsFun(model);
        // PdfWriter always writes into this buffer, never straight to a file, because the footer
        // pass needs the finished document's bytes before anything is saved or shown.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Only the web and mobile branches set this stream. On desktop it stays null and the
        // buffer itself becomes the output.
        OutputStream outputStream = null;
        try
        {
            // A4 portrait with 50-point margins on every side, which leaves 495 of the 595 points
            // of page width for the tables.
            Document document = new Document(PageSize.A4, 50F, 50F, 50F, 50F);
            PdfWriter writer;
            // WEB_RUN is tested before IS_DESKTOP, so when both flags are set the web path wins.
            // The same test order is repeated after the document is closed. The two must stay in
            // step, because file and outputStream are only prepared here.
            if(Setting.WEB_RUN)
            {
                // The file is named by ReportsFun and opened for writing before rendering starts.
                // A FileNotFoundException here is an IOException, so it abandons the report
                // through the outer catch.
                file = platformSpecific.getFile("Resources/Reports/"+reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            else if(Setting.IS_DESKTOP)
            {
                // Desktop needs no separate stream; the footer pass later works on the buffer
                // alone.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            else
            {
                // Asks the mobile PDF service to let the user choose where to save. If the service
                // or the stream is missing, the RuntimeException thrown here is not one of the
                // caught types and propagates out of generateReport.
                outputStream = Services.get(PdfViewerService.class)
                    .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                    .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            
            // The document must be open before reportHeader or any table is added, because iText
            // does not accept content for an unopened Document.
            document.open();

            // The shared header goes in first so that it appears above the title row.
            reportsFun.reportHeader(document);
            
            // Loaded with IDENTITY_H encoding and embedded, so the Urdu labels can use glyphs
            // outside the standard single-byte encodings. A missing font file raises IOException,
            // which ends the whole report through the outer catch.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            // Bold, 12-point and black, used for every Urdu label and title. English labels use
            // ReportsFun's fonts instead.
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(Color.BLACK);

            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(Color.WHITE);
            
//Total Assests
        double cashInHandAmt = 0, cashInBankAmt = 0, accountReceivableAmt = 0,
            closingStockAmt = 0, advanceORderPaymentAmt = 0, taxReceivableAmt = 0,
            purchaseAdvancePaymentAmt = 0, totalAssetsAmt = 0;
            
        //Total Liabilities
        double accountPayableAmt = 0, employeePayableAmt = 0, taxPayableAmt = 0,
            totalLiabilitiesAmt = 0;
        
        //Total ShareHolders
        double retainedEarningAmt = profitLoss, ownerCashAmt = 0, openingStockAmt = 0, customerOpeningBalance = 0,
            supplierOpeningBalance = 0, empolyeeOpeningBalanceAmt = 0, incInSupplierLiabilitiesAmt = 0, incInEmployeeLiabilitiesAmt = 0,
            bankOpeningCashAmt = 0, bankZakatTaxAmt = 0, totalShareholdersAmt = 0;
        
//Total Assests
   //======Cash In Hand========   
        String sql = "SELECT SUM(payment_in) - SUM(payment_out) AS amt FROM tbl_cash_register WHERE date <= ?";
        // Each summary amount follows the same pattern: one aggregate query whose single result
        // row is always present, a getDouble read, and a close of the statement's connection. When
        // no rows match, SUM yields SQL NULL and getDouble returns 0, so the amount reads as zero.
        // On SQLException the error is logged, the variable keeps its initial 0 and the report
        // still renders.
        try (PreparedStatement ps = dbCon.prepareStatement(sql)) 
        {
            // The LocalDate is converted to java.sql.Date to fill the only placeholder in the
            // query.
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                cashInHandAmt = rs.getDouble("amt");
            
            // The try-with-resources closes only the statement. The connection it came from is
            // closed here explicitly, after the value has been read.
            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            // Logged with a null message, so the exception's own text is the only detail recorded.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
  //====Cash In Bank===        
        String sql1 = "SELECT SUM(payment_in) - SUM(payment_out) AS amt FROM tbl_bank_statement WHERE date <= ?";
        // Net bank balance across all banks: total deposits minus total withdrawals in the bank
        // statement up to the cut-off. For example, 80000 in and 30000 out give 50000.
        try (PreparedStatement ps = dbCon.prepareStatement(sql1)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                cashInBankAmt = rs.getDouble("amt");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
 //====Accounts Receivable===       
        String sql2 = "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE date <= ?";
        // Customer ledger amounts are summed as stored, so any negative entries reduce the
        // receivable. For example, entries of 5000 and -2000 give 3000.
        try (PreparedStatement ps = dbCon.prepareStatement(sql2)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                accountReceivableAmt = rs.getDouble("amt");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
  //======Closing Stock========       
//Closing Stock of Item.
        String sql3 = "SELECT SUM(balance) AS balance FROM tbl_stock WHERE date <= ?";
        
        // Closing stock is the sum of the balance column across every stock row up to the date,
        // with no stock_type filter. The opening stock query below uses the same table but limits
        // the types.
        try(PreparedStatement ps = dbCon.prepareStatement(sql3)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) {
                closingStockAmt = rs.getDouble("balance");
            }
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    
 //====Accounts Payable===      
        String sql4  = "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE date <= ?";
        // Supplier ledger total up to the date. It is displayed as Supplier Payable and counted in
        // total liabilities.
        try (PreparedStatement ps = dbCon.prepareStatement(sql4)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                accountPayableAmt = rs.getDouble("amt");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
  //====Employees Payable===       
        String sql5 = "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE date <= ?";
        // Employee ledger total up to the date. It feeds the Employee Payable row and total
        // liabilities.
        try (PreparedStatement ps = dbCon.prepareStatement(sql5)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                employeePayableAmt = rs.getDouble("amt");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
  //====Total Owner Cash===      
        String sql6 = "SELECT SUM(payment_in) AS payin, SUM(payment_out) AS payout FROM tbl_cash_register "
                + "WHERE (description LIKE 'Cash In (%' OR description LIKE 'Cash Out (%') AND date <= ?";
        // Counts only cash register rows whose description begins with "Cash In (" or "Cash Out
        // (". The % after the parenthesis is a wildcard, so any text may follow.
        try(PreparedStatement ps = dbCon.prepareStatement(sql6)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) {
                // The difference is taken in Java from two separate sums. Each NULL sum reads as 0
                // on its own, so 12000 in with no outflows gives 12000 rather than 0.
                ownerCashAmt = rs.getDouble("payin") - rs.getDouble("payout");
            }
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

  //======Opening Stock========  
        String sql7 = "SELECT SUM(balance) AS balance FROM tbl_stock WHERE stock_type IN ('Opening Stock', 'Stock In', 'Stock Out') AND date <= ?";
        // Same stock table as closing stock, but restricted to the three listed stock_type values.
        // It is still cumulative up to the date rather than limited to opening entries.
        try(PreparedStatement ps = dbCon.prepareStatement(sql7)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next())
                openingStockAmt = rs.getDouble("balance");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

  //====Customers Opening Balance===  
        String sql8 = "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE description LIKE 'Opening Balance%' AND date <= ?";
        // Prefix match: any customer ledger description that starts with "Opening Balance" is
        // counted. This figure is added in the equity total.
        try(PreparedStatement ps = dbCon.prepareStatement(sql8)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                customerOpeningBalance = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
 
 //====Suppliers Opening Balance===  
        String sql9 = "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Opening Balance%' AND date <= ?";
        // Supplier opening balances, matched by the same description prefix. The result is
        // subtracted in the equity total.
        try(PreparedStatement ps = dbCon.prepareStatement(sql9)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                supplierOpeningBalance = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

 //====Employees Opening Balance===  
        String sql10 = "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE description LIKE 'Opening Balance%' AND date <= ?";
        // Employee opening balances, found by the same prefix match. They are also subtracted in
        // the equity total.
        try(PreparedStatement ps = dbCon.prepareStatement(sql10)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                empolyeeOpeningBalanceAmt = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

  //====Advance Order Payment===      
        String sql11 = "SELECT SUM(adv_payment) AS amt FROM tbl_order WHERE date <= ?";
        // Sum of advance payments recorded on orders up to the date. It is netted against purchase
        // advances below before it is displayed.
        try(PreparedStatement ps = dbCon.prepareStatement(sql11)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                advanceORderPaymentAmt = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        // Advance payments on purchases up to the date. This figure is used only to reduce the
        // order advance amount.
        String sql12 = "SELECT SUM(adv_payment) AS amt FROM tbl_purchase WHERE date <= ?";
        try(PreparedStatement ps = dbCon.prepareStatement(sql12)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
            {
                purchaseAdvancePaymentAmt = rs.getDouble("amt");
            }
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        // The netted figure is what the Advance Order Payment row shows and what total assets
        // adds. For example, 5000 received on orders minus 2000 paid on purchases gives 3000. A
        // negative result is displayed and summed as it is.
        advanceORderPaymentAmt = advanceORderPaymentAmt - purchaseAdvancePaymentAmt;
        
    //===Increase In Supplier's Liabilities===  
        String sql13 = "SELECT SUM(amount) AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Payable' AND date <= ?";
        // LIKE 'Payable' has no wildcard, so it matches the description 'Payable' itself rather
        // than a prefix. The per-supplier detail query below filters with = 'Payable'.
        try(PreparedStatement ps = dbCon.prepareStatement(sql13)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                incInSupplierLiabilitiesAmt = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    //===Increase In Employees Liabilities===  
        String sql14 = "SELECT SUM(amount) AS amt FROM tbl_employee_ledger WHERE description LIKE 'Payable' AND date <= ?";
        // Employee ledger rows described as 'Payable', subtracted in the equity total. The
        // per-employee rows come from getEmployeeLiabilitiesDetails.
        try(PreparedStatement ps = dbCon.prepareStatement(sql14)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                incInEmployeeLiabilitiesAmt = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    //===Bank Opening Balance===
        String sql15 = "SELECT SUM(payment_in) AS amt FROM tbl_bank_statement WHERE description = 'Opening Balance' AND date <= ?";
        // Uses an exact description match and only deposits (payment_in), unlike the prefix
        // matches used for the ledger opening balances.
        try(PreparedStatement ps = dbCon.prepareStatement(sql15)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                bankOpeningCashAmt = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    //===Bank Zakat Tax===
        String sql16 = "SELECT SUM(payment_out) AS amt FROM tbl_bank_statement WHERE description LIKE 'Charges/ Tax/ Zakat%' AND date <= ?";
        // Withdrawals whose description starts with "Charges/ Tax/ Zakat", including the space
        // after each slash. The stored text must use that spelling to be counted. These amounts
        // are subtracted in the equity total.
        try(PreparedStatement ps = dbCon.prepareStatement(sql16)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();
            if(rs.next()) 
                bankZakatTaxAmt = rs.getDouble("amt");

            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    //===Tax Receivable===
        String sql17 = "SELECT SUM(tax) AS tax FROM tbl_purchase WHERE date <= ?";
        // Tax receivable starts from the tax on purchases. The next two queries subtract return
        // tax from it, so this query has to run first.
        try(PreparedStatement ps = dbCon.prepareStatement(sql17)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs1 = ps.executeQuery();
            if(rs1.next()) 
                taxReceivableAmt = rs1.getDouble("tax");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        String sql18 = "SELECT SUM(tax) AS tax FROM tbl_purchase_return WHERE date <= ?";
        try(PreparedStatement ps = dbCon.prepareStatement(sql18)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs1 = ps.executeQuery();
            if(rs1.next()) 
                taxReceivableAmt = taxReceivableAmt - rs1.getDouble("tax");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        String sql19 = "SELECT SUM(tax) AS tax FROM tbl_purchase_item_return WHERE date <= ?";
        try(PreparedStatement ps = dbCon.prepareStatement(sql19)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs1 = ps.executeQuery();
            if(rs1.next()) 
                taxReceivableAmt = taxReceivableAmt - rs1.getDouble("tax");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    //===Tax Payable===
        String sql20 = "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_invoice WHERE date <= ?";
        // Extracts the tax included in each invoice's payable, treating tax as a percentage rate:
        // payable / (100 + tax) * tax. For a payable of 1150 at a tax of 15, this is 1150 / 115 *
        // 15 = 150. Rows whose tax is 0 contribute 0.
        try(PreparedStatement ps = dbCon.prepareStatement(sql20)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs1 = ps.executeQuery();
            if(rs1.next()) 
                taxPayableAmt = rs1.getDouble("tax");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        String sql21 = "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_invoice_return WHERE date <= ?";
        // Tax on invoice returns, worked out with the same formula, is subtracted from the tax
        // payable.
        try(PreparedStatement ps = dbCon.prepareStatement(sql21)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs1 = ps.executeQuery();
            if(rs1.next()) 
                taxPayableAmt = taxPayableAmt - rs1.getDouble("tax");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        String sql22 = "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_item_wise_return WHERE date <= ?";
        // Item-wise returns are subtracted the same way. For example, 150 of invoice tax minus 30
        // and 12 of return tax leaves 108.
        try(PreparedStatement ps = dbCon.prepareStatement(sql22)) 
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs1 = ps.executeQuery();
            if(rs1.next()) 
                taxPayableAmt = taxPayableAmt - rs1.getDouble("tax");
            
            ps.getConnection().close();
        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        // Three-cell title row: an empty cell, the report title and another empty cell, so the
        // title sits in the middle column.
        PdfPTable tblReportType = new PdfPTable(3);
        
        // The literal comes first, so a null language name falls through to the English branch
        // instead of throwing.
        if ("Urdu".equals(model.getLanguageName())) 
        {
            PdfPCell reportDuration = new PdfPCell(new Phrase("", font));
            reportDuration.setBackgroundColor(Color.WHITE);
            reportDuration.setFixedHeight(30);
            reportDuration.setBorderColor(Color.WHITE);
            // Right-to-left run direction lets the Urdu text be shaped and ordered correctly. It
            // is set on every Urdu cell, including the empty ones in this row.
            reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
            reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblReportType.addCell(reportDuration);

            // The Urdu title is held as Unicode escapes and drawn in the embedded bold font.
            PdfPCell profitLossTitle = new PdfPCell(new Phrase("\u0628\u06cc\u0644\u0646\u0633 \u0634\u06cc\u0679", font));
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
        }
        else
        {
            // English cells use ReportsFun's shared fonts, so English sizes depend on ReportsFun,
            // while Urdu cells use the 12-point font created above.
            PdfPCell reportDuration = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_LARGE));
            reportDuration.setBackgroundColor(Color.WHITE);
            reportDuration.setFixedHeight(30);
            reportDuration.setBorderColor(Color.WHITE);
            reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
            reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblReportType.addCell(reportDuration);

            // Title cell, centred between the two blank cells.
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
        // One-column heading table spanning the full text width. Each of the three sections gets
        // one.
        PdfPTable table_for_Assets_Title = new PdfPTable(1);
        table_for_Assets_Title.setWidthPercentage(100);

        if ("Urdu".equals(model.getLanguageName())) 
        {
            // Urdu section heading in bold 12-point type with right-to-left layout. The English
            // branch uses the larger header font instead.
            PdfPCell assetsTitle = new PdfPCell(new Phrase("\u0627\u062b\u0627\u062b\u06c1 \u062c\u0627\u062a", font));
            assetsTitle.setBackgroundColor(Color.WHITE);
            assetsTitle.setFixedHeight(30);
            assetsTitle.setBorderColor(Color.WHITE);
            assetsTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            assetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
            assetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_for_Assets_Title.addCell(assetsTitle);
        }
        else{
            PdfPCell assetsTitle = new PdfPCell(new Phrase("Assets", ReportsFun.FONT_HEADER_BLACK_LARGE));
            assetsTitle.setBackgroundColor(Color.WHITE);
            assetsTitle.setFixedHeight(30);
            assetsTitle.setBorderColor(Color.WHITE);
            assetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
            assetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table_for_Assets_Title.addCell(assetsTitle);
        }
//Cash-In-Hand amount/////   
        PdfPTable tblCashInHandAmount = new PdfPTable(3);
        // Every summary row uses this layout: a blank indent cell, a label and the amount.
        tblCashInHandAmount.setWidthPercentage(100);
        // The array gives relative column widths. With the table at 100%, the 495-point text width
        // splits in the proportion 10:60:30, about 49.5, 297 and 148.5 points.
        tblCashInHandAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        // Blank indent cell. The same cell object is also added directly to the document at the
        // very end, after the shareholders total.
        PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty.setBackgroundColor(Color.WHITE);
        empty.setFixedHeight(30);
        empty.setBorderColor(Color.WHITE);
        empty.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCashInHandAmount.addCell(empty);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        // Urdu label for this row, drawn in the embedded font.
        PdfPCell cashInHandTitle = new PdfPCell(new Phrase("\u06a9\u06cc\u0634 \u0627\u0646 \u06c1\u06cc\u0646\u0688", font));
        cashInHandTitle.setBackgroundColor(Color.WHITE);
        cashInHandTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cashInHandTitle.setFixedHeight(30);
        cashInHandTitle.setBorderColor(Color.WHITE);
        cashInHandTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        cashInHandTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCashInHandAmount.addCell(cashInHandTitle);
    }
    else
    {
        PdfPCell cashInHandTitle = new PdfPCell(new Phrase("Cash In Hand", ReportsFun.FONT_TEXT_NORMAL1));
        cashInHandTitle.setBackgroundColor(Color.WHITE);
        cashInHandTitle.setFixedHeight(30);
        cashInHandTitle.setBorderColor(Color.WHITE);
        cashInHandTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        cashInHandTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCashInHandAmount.addCell(cashInHandTitle);
    }    

    // Amounts go through getValWithoutDecimal and toPlainString. toPlainString never uses exponent
    // notation, so a BigDecimal such as 1E+6 prints as 1000000.
    PdfPCell cashInHand = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(cashInHandAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    cashInHand.setBackgroundColor(Color.WHITE);
    cashInHand.setFixedHeight(30);
    cashInHand.setBorderColor(Color.WHITE);
    cashInHand.setHorizontalAlignment(Element.ALIGN_LEFT);
    cashInHand.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblCashInHandAmount.addCell(cashInHand);
//Cash In Bank amount//////
        PdfPTable tblCashInBankAmount = new PdfPTable(3);
        // Same three-column layout as the cash-in-hand row.
        tblCashInBankAmount.setWidthPercentage(100);
        tblCashInBankAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell emptyPlace = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        emptyPlace.setBackgroundColor(Color.WHITE);
        emptyPlace.setFixedHeight(30);
        emptyPlace.setBorderColor(Color.WHITE);
        emptyPlace.setHorizontalAlignment(Element.ALIGN_LEFT);
        emptyPlace.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCashInBankAmount.addCell(emptyPlace);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        // Urdu label for the bank row, drawn with right-to-left layout.
        PdfPCell cashInBankTitle = new PdfPCell(new Phrase("\u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u06a9\u06cc\u0634", font));
        cashInBankTitle.setBackgroundColor(Color.WHITE);
        cashInBankTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        cashInBankTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cashInBankTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cashInBankTitle.setFixedHeight(30);
        cashInBankTitle.setBorderColor(Color.WHITE);
        tblCashInBankAmount.addCell(cashInBankTitle);
    }
    else
    {
        PdfPCell cashInBankTitle = new PdfPCell(new Phrase("Cash In Bank", ReportsFun.FONT_TEXT_NORMAL1));
        cashInBankTitle.setBackgroundColor(Color.WHITE);
        cashInBankTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        cashInBankTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cashInBankTitle.setFixedHeight(30);
        cashInBankTitle.setBorderColor(Color.WHITE);
        tblCashInBankAmount.addCell(cashInBankTitle);
    }

    // Combined balance for all banks. The per-bank split is built next and added directly below
    // this row.
    PdfPCell cashInBank = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(cashInBankAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    cashInBank.setBackgroundColor(Color.WHITE);
    cashInBank.setFixedHeight(30);
    cashInBank.setBorderColor(Color.WHITE);
    cashInBank.setHorizontalAlignment(Element.ALIGN_LEFT);
    cashInBank.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblCashInBankAmount.addCell(cashInBank);
//Cash In Bank Details//////    
        PdfPTable tblBankDetails = getCashInBankDetails();
//Account Receivable amount/////    
        PdfPTable tblAccountReceivable = new PdfPTable(3);
        // Receivable row. Its per-customer breakdown is built right after these cells and added
        // directly below it.
        tblAccountReceivable.setWidthPercentage(100);
        tblAccountReceivable.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell emptyPlaceCell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        emptyPlaceCell.setBackgroundColor(Color.WHITE);
        emptyPlaceCell.setFixedHeight(30);
        emptyPlaceCell.setBorderColor(Color.WHITE);
        emptyPlaceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        emptyPlaceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblAccountReceivable.addCell(emptyPlaceCell);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        // Urdu label for the receivable row.
        PdfPCell accountReceivableTitle = new PdfPCell(new Phrase("\u0627\u06a9\u0627\u0624\u0646\u0679 \u0642\u0627\u0628\u0644 \u0648\u0635\u0648\u0644\u06cc", font));
        accountReceivableTitle.setBackgroundColor(Color.WHITE);
        accountReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        accountReceivableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        accountReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        accountReceivableTitle.setFixedHeight(30);
        accountReceivableTitle.setBorderColor(Color.WHITE);
        tblAccountReceivable.addCell(accountReceivableTitle);
    }
    else
    {
        PdfPCell accountReceivableTitle = new PdfPCell(new Phrase("Account Receivable", ReportsFun.FONT_TEXT_NORMAL1));
        accountReceivableTitle.setBackgroundColor(Color.WHITE);
        accountReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        accountReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        accountReceivableTitle.setFixedHeight(30);
        accountReceivableTitle.setBorderColor(Color.WHITE);
        tblAccountReceivable.addCell(accountReceivableTitle);
    }

    // Net customer ledger amount up to the date, formatted like the other amounts.
    PdfPCell accountReceivable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(accountReceivableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    accountReceivable.setBackgroundColor(Color.WHITE);
    accountReceivable.setFixedHeight(30);
    accountReceivable.setBorderColor(Color.WHITE);
    accountReceivable.setHorizontalAlignment(Element.ALIGN_LEFT);
    accountReceivable.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblAccountReceivable.addCell(accountReceivable);
//Account Receivable Details//////    
        PdfPTable tblAccountReceivableDetails = getAccountReceivableDetails();
//Closing Stock amount//////////        
        PdfPTable tblClosingStock = new PdfPTable(3);
        // Closing stock row, with the same 10:60:30 layout.
        tblClosingStock.setWidthPercentage(100);
        tblClosingStock.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell emptyPlaceCell1 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        emptyPlaceCell1.setBackgroundColor(Color.WHITE);
        emptyPlaceCell1.setFixedHeight(30);
        emptyPlaceCell1.setBorderColor(Color.WHITE);
        emptyPlaceCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
        emptyPlaceCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblClosingStock.addCell(emptyPlaceCell1);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        // Urdu label for the closing stock row.
        PdfPCell closingStockTitle = new PdfPCell(new Phrase("\u0628\u0646\u062f \u06c1\u0648\u0646\u06d2 \u0648\u0627\u0644\u0627 \u0627\u0633\u0679\u0627\u06a9", font));
        closingStockTitle.setBackgroundColor(Color.WHITE);
        closingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        closingStockTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        closingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        closingStockTitle.setFixedHeight(30);
        closingStockTitle.setBorderColor(Color.WHITE);
        tblClosingStock.addCell(closingStockTitle);
    }
    else
    {
        PdfPCell closingStockTitle = new PdfPCell(new Phrase("Closing Stock", ReportsFun.FONT_TEXT_NORMAL1));
        closingStockTitle.setBackgroundColor(Color.WHITE);
        closingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        closingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        closingStockTitle.setFixedHeight(30);
        closingStockTitle.setBorderColor(Color.WHITE);
        tblClosingStock.addCell(closingStockTitle);
    }

    // Unlike the other amounts, closing stock goes through getAmtVal and then toBigInteger.
    // toBigInteger drops whatever fractional part getAmtVal leaves, truncating toward zero.
    PdfPCell closingStock = new PdfPCell(new Phrase("" + formatter.getAmtVal(closingStockAmt).toBigInteger(), ReportsFun.FONT_TEXT_NORMAL1));
    closingStock.setBackgroundColor(Color.WHITE);
    closingStock.setFixedHeight(30);
    closingStock.setBorderColor(Color.WHITE);
    closingStock.setHorizontalAlignment(Element.ALIGN_LEFT);
    closingStock.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblClosingStock.addCell(closingStock);
//////Advance Order Payment///////
        PdfPTable tblAdvanceOrderPayment = new PdfPTable(3);
        // Advance Order Payment row, which shows the netted figure.
        tblAdvanceOrderPayment.setWidthPercentage(100);
        tblAdvanceOrderPayment.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell emptyPlaceCell2 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        emptyPlaceCell2.setBackgroundColor(Color.WHITE);
        emptyPlaceCell2.setFixedHeight(30);
        emptyPlaceCell2.setBorderColor(Color.WHITE);
        emptyPlaceCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        emptyPlaceCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblAdvanceOrderPayment.addCell(emptyPlaceCell2);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell advanceOrderPaymentTitle = new PdfPCell(new Phrase("\u067e\u06cc\u0634\u06af\u06cc \u0622\u0631\u0688\u0631 \u06a9\u06cc \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", font));
        advanceOrderPaymentTitle.setBackgroundColor(Color.WHITE);
        advanceOrderPaymentTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        advanceOrderPaymentTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        advanceOrderPaymentTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        advanceOrderPaymentTitle.setFixedHeight(30);
        advanceOrderPaymentTitle.setBorderColor(Color.WHITE);
        tblAdvanceOrderPayment.addCell(advanceOrderPaymentTitle);
    }
    else
    {
        PdfPCell advanceOrderPaymentTitle = new PdfPCell(new Phrase("Advance Order Payment", ReportsFun.FONT_TEXT_NORMAL1));
        advanceOrderPaymentTitle.setBackgroundColor(Color.WHITE);
        advanceOrderPaymentTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        advanceOrderPaymentTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        advanceOrderPaymentTitle.setFixedHeight(30);
        advanceOrderPaymentTitle.setBorderColor(Color.WHITE);
        tblAdvanceOrderPayment.addCell(advanceOrderPaymentTitle);
    }

    // Shows order advances minus purchase advances, not the raw sum of order advances.
    PdfPCell advanceOrderPayment = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(advanceORderPaymentAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    advanceOrderPayment.setBackgroundColor(Color.WHITE);
    advanceOrderPayment.setFixedHeight(30);
    advanceOrderPayment.setBorderColor(Color.WHITE);
    advanceOrderPayment.setHorizontalAlignment(Element.ALIGN_LEFT);
    advanceOrderPayment.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblAdvanceOrderPayment.addCell(advanceOrderPayment);
//Tax Receivable amount/////    
        PdfPTable tblTaxReceivable = new PdfPTable(3);
        // Tax Receivable row.
        tblTaxReceivable.setWidthPercentage(100);
        tblTaxReceivable.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell emptyPlaceCell3 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        emptyPlaceCell3.setBackgroundColor(Color.WHITE);
        emptyPlaceCell3.setFixedHeight(30);
        emptyPlaceCell3.setBorderColor(Color.WHITE);
        emptyPlaceCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
        emptyPlaceCell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblTaxReceivable.addCell(emptyPlaceCell3);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell taxReceivableTitle = new PdfPCell(new Phrase("\u0679\u06cc\u06a9\u0633 \u0642\u0627\u0628\u0644 \u0648\u0635\u0648\u0644", font));
        taxReceivableTitle.setBackgroundColor(Color.WHITE);
        taxReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        taxReceivableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        taxReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        taxReceivableTitle.setFixedHeight(30);
        taxReceivableTitle.setBorderColor(Color.WHITE);
        tblTaxReceivable.addCell(taxReceivableTitle);
    }
    else
    {
        PdfPCell taxReceivableTitle = new PdfPCell(new Phrase("Tax Receivable", ReportsFun.FONT_TEXT_NORMAL1));
        taxReceivableTitle.setBackgroundColor(Color.WHITE);
        taxReceivableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        taxReceivableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        taxReceivableTitle.setFixedHeight(30);
        taxReceivableTitle.setBorderColor(Color.WHITE);
        tblTaxReceivable.addCell(taxReceivableTitle);
    }

    // Purchase tax less both kinds of purchase-return tax.
    PdfPCell taxReceivable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(taxReceivableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    taxReceivable.setBackgroundColor(Color.WHITE);
    taxReceivable.setFixedHeight(30);
    taxReceivable.setBorderColor(Color.WHITE);
    taxReceivable.setHorizontalAlignment(Element.ALIGN_LEFT);
    taxReceivable.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblTaxReceivable.addCell(taxReceivable);
//////////////////////Total Assests Amount/////////////////////
    totalAssetsAmt = cashInHandAmt + cashInBankAmt + accountReceivableAmt + closingStockAmt + advanceORderPaymentAmt + taxReceivableAmt;

    // Total Assets row. Its figure is the plain sum of six amounts. For example, 10000 cash, 50000
    // bank, 3000 receivable, 20000 stock, 3000 advances and 750 tax give 86750.
    PdfPTable tblTotalAssetsAmount = new PdfPTable(3);
    tblTotalAssetsAmount.setWidthPercentage(100);
    tblTotalAssetsAmount.setTotalWidth(new float[]
    {
        10f, 60f, 30f
    });
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell totalAssetsTitle = new PdfPCell(new Phrase("\u06a9\u0644 \u0627\u062b\u0627\u062b\u06c1 \u062c\u0627\u062a  ", font));
        totalAssetsTitle.setBackgroundColor(Color.WHITE);
        totalAssetsTitle.setBorderColor(Color.WHITE);
        totalAssetsTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        totalAssetsTitle.setFixedHeight(30);
        totalAssetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalAssetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        // The title spans two columns, so the amount falls into the third column under the amounts
        // of the rows above.
        totalAssetsTitle.setColspan(2);
        tblTotalAssetsAmount.addCell(totalAssetsTitle);
    }
    else
    {
        PdfPCell totalAssetsTitle = new PdfPCell(new Phrase("Total Assets  ", ReportsFun.FONT_HEADER_BLACK_LARGE));
        totalAssetsTitle.setBackgroundColor(Color.WHITE);
        totalAssetsTitle.setFixedHeight(30);
        totalAssetsTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalAssetsTitle.setBorderColor(Color.WHITE);
        totalAssetsTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        totalAssetsTitle.setColspan(2);
        tblTotalAssetsAmount.addCell(totalAssetsTitle);
    }
//////////////////Total Assests Amount Value//////////
    PdfPCell totalAssets = new PdfPCell(new Phrase("           " + formatter.getValWithoutDecimal(totalAssetsAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK_LARGE));
    // The value is padded with leading spaces and has no horizontal alignment set. Its position
    // comes from that padding and the cell's default left alignment.
    totalAssets.setBackgroundColor(Color.WHITE);
    totalAssets.setFixedHeight(30);
    totalAssets.setVerticalAlignment(Element.ALIGN_MIDDLE);
    totalAssets.setBorderColor(Color.WHITE);
    tblTotalAssetsAmount.addCell(totalAssets);
//Total Liabilites/////    
        PdfPTable table_for_Liabilities_Title = new PdfPTable(1);
        // Heading for the liabilities section.
        table_for_Liabilities_Title.setWidthPercentage(100);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell liabilitiesTitle = new PdfPCell(new Phrase("\u0648\u0627\u062c\u0628\u0627\u062a", font));
        liabilitiesTitle.setBackgroundColor(Color.WHITE);
        liabilitiesTitle.setFixedHeight(30);
        liabilitiesTitle.setBorderColor(Color.WHITE);
        liabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        liabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        liabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_for_Liabilities_Title.addCell(liabilitiesTitle);
    }
    else{
        PdfPCell liabilitiesTitle = new PdfPCell(new Phrase("Liabilities", ReportsFun.FONT_HEADER_BLACK_LARGE));
        liabilitiesTitle.setBackgroundColor(Color.WHITE);
        liabilitiesTitle.setFixedHeight(30);
        liabilitiesTitle.setBorderColor(Color.WHITE);
        liabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        liabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table_for_Liabilities_Title.addCell(liabilitiesTitle);
    }
/////////////Account Payable////////////    
        PdfPTable tblAccountPayableAmount = new PdfPTable(3);
        // Supplier payable row.
        tblAccountPayableAmount.setWidthPercentage(100);
        tblAccountPayableAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty1 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty1.setBackgroundColor(Color.WHITE);
        empty1.setFixedHeight(30);
        empty1.setBorderColor(Color.WHITE);
        empty1.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblAccountPayableAmount.addCell(empty1);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell accountPayableTitle = new PdfPCell(new Phrase("\u0633\u067e\u0644\u0627\u0626\u0631 \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", font));
        accountPayableTitle.setBackgroundColor(Color.WHITE);
        accountPayableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        accountPayableTitle.setFixedHeight(30);
        accountPayableTitle.setBorderColor(Color.WHITE);
        accountPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        accountPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblAccountPayableAmount.addCell(accountPayableTitle);
    }
    else
    {
        // The English label reads Supplier Payable, while the amount is the full supplier ledger
        // total held in accountPayableAmt.
        PdfPCell accountPayableTitle = new PdfPCell(new Phrase("Supplier Payable", ReportsFun.FONT_TEXT_NORMAL1));
        accountPayableTitle.setBackgroundColor(Color.WHITE);
        accountPayableTitle.setFixedHeight(30);
        accountPayableTitle.setBorderColor(Color.WHITE);
        accountPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        accountPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblAccountPayableAmount.addCell(accountPayableTitle);
    }    

    // Supplier ledger total. The per-supplier breakdown is added right below it.
    PdfPCell accountPayable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(accountPayableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    accountPayable.setBackgroundColor(Color.WHITE);
    accountPayable.setFixedHeight(30);
    accountPayable.setBorderColor(Color.WHITE);
    accountPayable.setHorizontalAlignment(Element.ALIGN_LEFT);
    accountPayable.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblAccountPayableAmount.addCell(accountPayable);
//Suppliers Payable Details//////    
        PdfPTable tblSupplierPayabelDetails = getSupplierPayableDetails();
//Employees Payable/////////////    
        PdfPTable tblEmployeePayableAmount = new PdfPTable(3);
        // Employee payable row.
        tblEmployeePayableAmount.setWidthPercentage(100);
        tblEmployeePayableAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty11 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty11.setBackgroundColor(Color.WHITE);
        empty11.setFixedHeight(30);
        empty11.setBorderColor(Color.WHITE);
        empty11.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty11.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblEmployeePayableAmount.addCell(empty11);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell employeePayableTitle = new PdfPCell(new Phrase("\u0645\u0644\u0627\u0632\u0645 \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", font));
        employeePayableTitle.setBackgroundColor(Color.WHITE);
        employeePayableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        employeePayableTitle.setFixedHeight(30);
        employeePayableTitle.setBorderColor(Color.WHITE);
        employeePayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        employeePayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblEmployeePayableAmount.addCell(employeePayableTitle);
    }
    else
    {
        PdfPCell employeePayableTitle = new PdfPCell(new Phrase("Employee Payable", ReportsFun.FONT_TEXT_NORMAL1));
        employeePayableTitle.setBackgroundColor(Color.WHITE);
        employeePayableTitle.setFixedHeight(30);
        employeePayableTitle.setBorderColor(Color.WHITE);
        employeePayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        employeePayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblEmployeePayableAmount.addCell(employeePayableTitle);
    }    

    // Employee ledger total. The per-employee breakdown follows.
    PdfPCell employeePayable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(employeePayableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    employeePayable.setBackgroundColor(Color.WHITE);
    employeePayable.setFixedHeight(30);
    employeePayable.setBorderColor(Color.WHITE);
    employeePayable.setHorizontalAlignment(Element.ALIGN_LEFT);
    employeePayable.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblEmployeePayableAmount.addCell(employeePayable);
//Employee Payable Details//////    
        PdfPTable tblEmployeePayabelDetails = getEmployeePayableDetails();
//Tax Payable/////////////    
        PdfPTable tblTaxPayableAmount = new PdfPTable(3);
        // Tax payable row.
        tblTaxPayableAmount.setWidthPercentage(100);
        tblTaxPayableAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty111 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty111.setBackgroundColor(Color.WHITE);
        empty111.setFixedHeight(30);
        empty111.setBorderColor(Color.WHITE);
        empty111.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty111.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblTaxPayableAmount.addCell(empty111);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell taxPayableTitle = new PdfPCell(new Phrase("\u0679\u06cc\u06a9\u0633 \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", font));
        taxPayableTitle.setBackgroundColor(Color.WHITE);
        taxPayableTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        taxPayableTitle.setFixedHeight(30);
        taxPayableTitle.setBorderColor(Color.WHITE);
        taxPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        taxPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblTaxPayableAmount.addCell(taxPayableTitle);
    }
    else
    {
        PdfPCell taxPayableTitle = new PdfPCell(new Phrase("Tax Payable", ReportsFun.FONT_TEXT_NORMAL1));
        taxPayableTitle.setBackgroundColor(Color.WHITE);
        taxPayableTitle.setFixedHeight(30);
        taxPayableTitle.setBorderColor(Color.WHITE);
        taxPayableTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        taxPayableTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblTaxPayableAmount.addCell(taxPayableTitle);
    }    

    // Invoice tax less the tax on invoice returns and on item-wise returns.
    PdfPCell taxPayable = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(taxPayableAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    taxPayable.setBackgroundColor(Color.WHITE);
    taxPayable.setFixedHeight(30);
    taxPayable.setBorderColor(Color.WHITE);
    taxPayable.setHorizontalAlignment(Element.ALIGN_LEFT);
    taxPayable.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblTaxPayableAmount.addCell(taxPayable);
//////////////////////Total Liabilities Amount/////////////////////
    totalLiabilitiesAmt = accountPayableAmt + employeePayableAmt + taxPayableAmt;

    // Total Liabilities row: supplier payable, employee payable and tax payable added together.
    // For example, 40000 + 6000 + 108 = 46108.
    PdfPTable tblTotalLiabilitiesAmount = new PdfPTable(3);
    tblTotalLiabilitiesAmount.setWidthPercentage(100);
    tblTotalLiabilitiesAmount.setTotalWidth(new float[]
    {
        10f, 60f, 30f
    });
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell totalLiabilitiesTitle = new PdfPCell(new Phrase("\u06a9\u0644 \u0648\u0627\u062c\u0628\u0627\u062a  ", font));
        totalLiabilitiesTitle.setBackgroundColor(Color.WHITE);
        totalLiabilitiesTitle.setBorderColor(Color.WHITE);
        totalLiabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        totalLiabilitiesTitle.setFixedHeight(30);
        totalLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        // Spans two columns so that the amount sits under the amount column.
        totalLiabilitiesTitle.setColspan(2);
        tblTotalLiabilitiesAmount.addCell(totalLiabilitiesTitle);
    }
    else
    {
        PdfPCell totalLiabilitiesTitle = new PdfPCell(new Phrase("Total Liabilities  ", ReportsFun.FONT_HEADER_BLACK_LARGE));
        totalLiabilitiesTitle.setBackgroundColor(Color.WHITE);
        totalLiabilitiesTitle.setFixedHeight(30);
        totalLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalLiabilitiesTitle.setBorderColor(Color.WHITE);
        totalLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        totalLiabilitiesTitle.setColspan(2);
        tblTotalLiabilitiesAmount.addCell(totalLiabilitiesTitle);
    }

//////////////////Total Liabilities Amount Value//////////
    PdfPCell totalLiabilities = new PdfPCell(new Phrase("           " + formatter.getValWithoutDecimal(totalLiabilitiesAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK_LARGE));
    // Same padded, default-aligned value cell as the assets total.
    totalLiabilities.setBackgroundColor(Color.WHITE);
    totalLiabilities.setFixedHeight(30);
    totalLiabilities.setVerticalAlignment(Element.ALIGN_MIDDLE);
    totalLiabilities.setBorderColor(Color.WHITE);
    tblTotalLiabilitiesAmount.addCell(totalLiabilities);
//Shareholders Equity//////////    
        PdfPTable tableForShareholdersTitle = new PdfPTable(1);
        // Heading for the equity section.
        tableForShareholdersTitle.setWidthPercentage(100);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell shareholdersTitle = new PdfPCell(new Phrase("\u062d\u0635\u0635 \u06cc\u0627\u0641\u062a\u06af\u0627\u0646 \u06a9\u06cc \u0627\u06cc\u06a9\u0648\u0626\u0679\u06cc", font));
        shareholdersTitle.setBackgroundColor(Color.WHITE);
        shareholdersTitle.setFixedHeight(30);
        shareholdersTitle.setBorderColor(Color.WHITE);
        shareholdersTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        shareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        shareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableForShareholdersTitle.addCell(shareholdersTitle);
    }
    else{
        PdfPCell shareholdersTitle = new PdfPCell(new Phrase("Shareholders Equity", ReportsFun.FONT_HEADER_BLACK_LARGE));
        shareholdersTitle.setBackgroundColor(Color.WHITE);
        shareholdersTitle.setFixedHeight(30);
        shareholdersTitle.setBorderColor(Color.WHITE);
        shareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        shareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableForShareholdersTitle.addCell(shareholdersTitle);
    }
////Retained Earning///////////     
        PdfPTable tblRetainedEarningAmount = new PdfPTable(3);
        // Retained earning row.
        tblRetainedEarningAmount.setWidthPercentage(100);
        tblRetainedEarningAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty2 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty2.setBackgroundColor(Color.WHITE);
        empty2.setFixedHeight(30);
        empty2.setBorderColor(Color.WHITE);
        empty2.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblRetainedEarningAmount.addCell(empty2);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell retainedEarningTitle = new PdfPCell(new Phrase("\u062c\u0645\u0639 \u067e\u0648\u0646\u062c\u06cc", font));
        retainedEarningTitle.setBackgroundColor(Color.WHITE);
        retainedEarningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        retainedEarningTitle.setFixedHeight(30);
        retainedEarningTitle.setBorderColor(Color.WHITE);
        retainedEarningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        retainedEarningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblRetainedEarningAmount.addCell(retainedEarningTitle);
    }
    else
    {
        PdfPCell retainedEarningTitle = new PdfPCell(new Phrase("Retained Earning", ReportsFun.FONT_TEXT_NORMAL1));
        retainedEarningTitle.setBackgroundColor(Color.WHITE);
        retainedEarningTitle.setFixedHeight(30);
        retainedEarningTitle.setBorderColor(Color.WHITE);
        retainedEarningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        retainedEarningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblRetainedEarningAmount.addCell(retainedEarningTitle);
    }    

    // Shows the profitLoss passed to the constructor, which no query changes.
    PdfPCell retainedEarning = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(retainedEarningAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    retainedEarning.setBackgroundColor(Color.WHITE);
    retainedEarning.setFixedHeight(30);
    retainedEarning.setBorderColor(Color.WHITE);
    retainedEarning.setHorizontalAlignment(Element.ALIGN_LEFT);
    retainedEarning.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblRetainedEarningAmount.addCell(retainedEarning);
    
////Owner Cash Amount/////////////
        PdfPTable tblOwnerCashAmount = new PdfPTable(3);
        // Owner cash row.
        tblOwnerCashAmount.setWidthPercentage(100);
        tblOwnerCashAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty3 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty3.setBackgroundColor(Color.WHITE);
        empty3.setFixedHeight(30);
        empty3.setBorderColor(Color.WHITE);
        empty3.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblOwnerCashAmount.addCell(empty3);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell ownerCashTitle = new PdfPCell(new Phrase("\u0645\u0627\u0644\u06a9 \u06a9\u06cc\u0634", font));
        ownerCashTitle.setBackgroundColor(Color.WHITE);
        ownerCashTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        ownerCashTitle.setFixedHeight(30);
        ownerCashTitle.setBorderColor(Color.WHITE);
        ownerCashTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        ownerCashTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblOwnerCashAmount.addCell(ownerCashTitle);
    }
    else
    {
        PdfPCell ownerCashTitle = new PdfPCell(new Phrase("Owner Cash", ReportsFun.FONT_TEXT_NORMAL1));
        ownerCashTitle.setBackgroundColor(Color.WHITE);
        ownerCashTitle.setFixedHeight(30);
        ownerCashTitle.setBorderColor(Color.WHITE);
        ownerCashTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        ownerCashTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblOwnerCashAmount.addCell(ownerCashTitle);
    }    

    // Net owner cash from the "Cash In (" and "Cash Out (" register entries.
    PdfPCell ownerCash = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(ownerCashAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    ownerCash.setBackgroundColor(Color.WHITE);
    ownerCash.setFixedHeight(30);
    ownerCash.setBorderColor(Color.WHITE);
    ownerCash.setHorizontalAlignment(Element.ALIGN_LEFT);
    ownerCash.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblOwnerCashAmount.addCell(ownerCash);

////Opening Stock Amount/////////
        PdfPTable tblOpeningStockAmount = new PdfPTable(3);
        // Opening stock row.
        tblOpeningStockAmount.setWidthPercentage(100);
        tblOpeningStockAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty4 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty4.setBackgroundColor(Color.WHITE);
        empty4.setFixedHeight(30);
        empty4.setBorderColor(Color.WHITE);
        empty4.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblOpeningStockAmount.addCell(empty4);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell openingStockTitle = new PdfPCell(new Phrase("\u0627\u0648\u067e\u0646\u0646\u06af \u0627\u0633\u0679\u0627\u06a9", font));
        openingStockTitle.setBackgroundColor(Color.WHITE);
        openingStockTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        openingStockTitle.setFixedHeight(30);
        openingStockTitle.setBorderColor(Color.WHITE);
        openingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        openingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblOpeningStockAmount.addCell(openingStockTitle);
    }
    else
    {
        PdfPCell openingStockTitle = new PdfPCell(new Phrase("Opening Stock", ReportsFun.FONT_TEXT_NORMAL1));
        openingStockTitle.setBackgroundColor(Color.WHITE);
        openingStockTitle.setFixedHeight(30);
        openingStockTitle.setBorderColor(Color.WHITE);
        openingStockTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        openingStockTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblOpeningStockAmount.addCell(openingStockTitle);
    }    

    // Cumulative balance of the three selected stock types up to the date, not only the opening
    // entries.
    PdfPCell openingStock = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(openingStockAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    openingStock.setBackgroundColor(Color.WHITE);
    openingStock.setFixedHeight(30);
    openingStock.setBorderColor(Color.WHITE);
    openingStock.setHorizontalAlignment(Element.ALIGN_LEFT);
    openingStock.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblOpeningStockAmount.addCell(openingStock);

////Customer Opening Amount//////
        PdfPTable tblCustomerOpeningAmount = new PdfPTable(3);
        // Customer opening balance row. This amount is added in the equity total.
        tblCustomerOpeningAmount.setWidthPercentage(100);
        tblCustomerOpeningAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty5 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty5.setBackgroundColor(Color.WHITE);
        empty5.setFixedHeight(30);
        empty5.setBorderColor(Color.WHITE);
        empty5.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCustomerOpeningAmount.addCell(empty5);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell customerOpeningTitle = new PdfPCell(new Phrase("\u06a9\u0633\u0679\u0645\u0631 \u0627\u0648\u067e\u0646\u0646\u06af \u0628\u06cc\u0644\u0646\u0633", font));
        customerOpeningTitle.setBackgroundColor(Color.WHITE);
        customerOpeningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        customerOpeningTitle.setFixedHeight(30);
        customerOpeningTitle.setBorderColor(Color.WHITE);
        customerOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        customerOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCustomerOpeningAmount.addCell(customerOpeningTitle);
    }
    else
    {
        PdfPCell customerOpeningTitle = new PdfPCell(new Phrase("Customer Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
        customerOpeningTitle.setBackgroundColor(Color.WHITE);
        customerOpeningTitle.setFixedHeight(30);
        customerOpeningTitle.setBorderColor(Color.WHITE);
        customerOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        customerOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblCustomerOpeningAmount.addCell(customerOpeningTitle);
    }    

    // Sum of the prefix-matched customer opening entries.
    PdfPCell customerOpening = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(customerOpeningBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    customerOpening.setBackgroundColor(Color.WHITE);
    customerOpening.setFixedHeight(30);
    customerOpening.setBorderColor(Color.WHITE);
    customerOpening.setHorizontalAlignment(Element.ALIGN_LEFT);
    customerOpening.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblCustomerOpeningAmount.addCell(customerOpening);
    
////Supplier Opening Amount//////
        PdfPTable tblSupplierOpeningAmount = new PdfPTable(3);
        // Supplier opening balance row. The figure is shown as stored here but subtracted in the
        // equity total.
        tblSupplierOpeningAmount.setWidthPercentage(100);
        tblSupplierOpeningAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty6 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty6.setBackgroundColor(Color.WHITE);
        empty6.setFixedHeight(30);
        empty6.setBorderColor(Color.WHITE);
        empty6.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty6.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblSupplierOpeningAmount.addCell(empty6);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell supplierOpeningTitle = new PdfPCell(new Phrase("\u0633\u067e\u0644\u0627\u0626\u0631 \u0627\u0648\u067e\u0646\u0646\u06af \u0628\u06cc\u0644\u0646\u0633", font));
        supplierOpeningTitle.setBackgroundColor(Color.WHITE);
        supplierOpeningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        supplierOpeningTitle.setFixedHeight(30);
        supplierOpeningTitle.setBorderColor(Color.WHITE);
        supplierOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        supplierOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblSupplierOpeningAmount.addCell(supplierOpeningTitle);
    }
    else
    {
        PdfPCell supplierOpeningTitle = new PdfPCell(new Phrase("Supplier Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
        supplierOpeningTitle.setBackgroundColor(Color.WHITE);
        supplierOpeningTitle.setFixedHeight(30);
        supplierOpeningTitle.setBorderColor(Color.WHITE);
        supplierOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        supplierOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblSupplierOpeningAmount.addCell(supplierOpeningTitle);
    }    

    // Sum of the prefix-matched supplier opening entries.
    PdfPCell supplierOpening = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(supplierOpeningBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    supplierOpening.setBackgroundColor(Color.WHITE);
    supplierOpening.setFixedHeight(30);
    supplierOpening.setBorderColor(Color.WHITE);
    supplierOpening.setHorizontalAlignment(Element.ALIGN_LEFT);
    supplierOpening.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblSupplierOpeningAmount.addCell(supplierOpening);

////Employee Opening Amount/////
        PdfPTable tblEmployeeOpeningAmount = new PdfPTable(3);
        // Employee opening balance row, also subtracted in the equity total.
        tblEmployeeOpeningAmount.setWidthPercentage(100);
        tblEmployeeOpeningAmount.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty90 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty90.setBackgroundColor(Color.WHITE);
        empty90.setFixedHeight(30);
        empty90.setBorderColor(Color.WHITE);
        empty90.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty90.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblEmployeeOpeningAmount.addCell(empty90);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell employeeOpeningTitle = new PdfPCell(new Phrase("\u0645\u0644\u0627\u0632\u0645 \u0627\u0648\u067e\u0646\u0646\u06af \u0628\u06cc\u0644\u0646\u0633", font));
        employeeOpeningTitle.setBackgroundColor(Color.WHITE);
        employeeOpeningTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        employeeOpeningTitle.setFixedHeight(30);
        employeeOpeningTitle.setBorderColor(Color.WHITE);
        employeeOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        employeeOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblEmployeeOpeningAmount.addCell(employeeOpeningTitle);
    }
    else
    {
        PdfPCell employeeOpeningTitle = new PdfPCell(new Phrase("Employee Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
        employeeOpeningTitle.setBackgroundColor(Color.WHITE);
        employeeOpeningTitle.setFixedHeight(30);
        employeeOpeningTitle.setBorderColor(Color.WHITE);
        employeeOpeningTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        employeeOpeningTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblEmployeeOpeningAmount.addCell(employeeOpeningTitle);
    }    

    // Sum of the prefix-matched employee opening entries.
    PdfPCell employeeOpening = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(empolyeeOpeningBalanceAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    employeeOpening.setBackgroundColor(Color.WHITE);
    employeeOpening.setFixedHeight(30);
    employeeOpening.setBorderColor(Color.WHITE);
    employeeOpening.setHorizontalAlignment(Element.ALIGN_LEFT);
    employeeOpening.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblEmployeeOpeningAmount.addCell(employeeOpening);

////Increase Supplier Liabilities/////
        PdfPTable tblIncInSuppleirLiabilities = new PdfPTable(3);
        // Increase in supplier liabilities row. The per-supplier 'Payable' totals follow it.
        tblIncInSuppleirLiabilities.setWidthPercentage(100);
        tblIncInSuppleirLiabilities.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty7 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty7.setBackgroundColor(Color.WHITE);
        empty7.setFixedHeight(30);
        empty7.setBorderColor(Color.WHITE);
        empty7.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty7.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblIncInSuppleirLiabilities.addCell(empty7);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell incInSuppleirLiabilitiesTitle = new PdfPCell(new Phrase("\u0633\u067e\u0644\u0627\u0626\u0631 \u06a9\u06cc \u0630\u0645\u06c1 \u062f\u0627\u0631\u06cc\u0648\u06ba \u0645\u06cc\u06ba \u0627\u0636\u0627\u0641\u06c1", font));
        incInSuppleirLiabilitiesTitle.setBackgroundColor(Color.WHITE);
        incInSuppleirLiabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        incInSuppleirLiabilitiesTitle.setFixedHeight(30);
        incInSuppleirLiabilitiesTitle.setBorderColor(Color.WHITE);
        incInSuppleirLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        incInSuppleirLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblIncInSuppleirLiabilities.addCell(incInSuppleirLiabilitiesTitle);
    }
    else
    {
        PdfPCell incInSuppleirLiabilitiesTitle = new PdfPCell(new Phrase("Increase In Supplier Liabilities", ReportsFun.FONT_TEXT_NORMAL1));
        incInSuppleirLiabilitiesTitle.setBackgroundColor(Color.WHITE);
        incInSuppleirLiabilitiesTitle.setFixedHeight(30);
        incInSuppleirLiabilitiesTitle.setBorderColor(Color.WHITE);
        incInSuppleirLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        incInSuppleirLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblIncInSuppleirLiabilities.addCell(incInSuppleirLiabilitiesTitle);
    }    

    // Total of supplier ledger rows described as 'Payable' up to the date.
    PdfPCell incInSuppleirLiabilities = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(incInSupplierLiabilitiesAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    incInSuppleirLiabilities.setBackgroundColor(Color.WHITE);
    incInSuppleirLiabilities.setFixedHeight(30);
    incInSuppleirLiabilities.setBorderColor(Color.WHITE);
    incInSuppleirLiabilities.setHorizontalAlignment(Element.ALIGN_LEFT);
    incInSuppleirLiabilities.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblIncInSuppleirLiabilities.addCell(incInSuppleirLiabilities);
      //Supplier In Liabilities Details//////    
        PdfPTable tblIncInSuppleirLiabilitiesDetails = getSupplierLiabilitiesDetails();
      //Employee In Liabilities/////      
        PdfPTable tblIncInEmployeeLiabilities = new PdfPTable(3);
        // Increase in employee liabilities row, followed by the per-employee 'Payable' totals.
        tblIncInEmployeeLiabilities.setWidthPercentage(100);
        tblIncInEmployeeLiabilities.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty77 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty77.setBackgroundColor(Color.WHITE);
        empty77.setFixedHeight(30);
        empty77.setBorderColor(Color.WHITE);
        empty77.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty77.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblIncInEmployeeLiabilities.addCell(empty77);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell incInEmployeeLiabilitiesTitle = new PdfPCell(new Phrase("\u0645\u0644\u0627\u0632\u0645 \u06a9\u06cc \u0630\u0645\u06c1 \u062f\u0627\u0631\u06cc\u0648\u06ba \u0645\u06cc\u06ba \u0627\u0636\u0627\u0641\u06c1", font));
        incInEmployeeLiabilitiesTitle.setBackgroundColor(Color.WHITE);
        incInEmployeeLiabilitiesTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        incInEmployeeLiabilitiesTitle.setFixedHeight(30);
        incInEmployeeLiabilitiesTitle.setBorderColor(Color.WHITE);
        incInEmployeeLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        incInEmployeeLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblIncInEmployeeLiabilities.addCell(incInEmployeeLiabilitiesTitle);
    }
    else
    {
        PdfPCell incInEmployeeLiabilitiesTitle = new PdfPCell(new Phrase("Increase In Employee Liabilities", ReportsFun.FONT_TEXT_NORMAL1));
        incInEmployeeLiabilitiesTitle.setBackgroundColor(Color.WHITE);
        incInEmployeeLiabilitiesTitle.setFixedHeight(30);
        incInEmployeeLiabilitiesTitle.setBorderColor(Color.WHITE);
        incInEmployeeLiabilitiesTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        incInEmployeeLiabilitiesTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblIncInEmployeeLiabilities.addCell(incInEmployeeLiabilitiesTitle);
    }    

    // Total of employee ledger rows described as 'Payable' up to the date.
    PdfPCell incInEmployeeLiabilities = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(incInEmployeeLiabilitiesAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    incInEmployeeLiabilities.setBackgroundColor(Color.WHITE);
    incInEmployeeLiabilities.setFixedHeight(30);
    incInEmployeeLiabilities.setBorderColor(Color.WHITE);
    incInEmployeeLiabilities.setHorizontalAlignment(Element.ALIGN_LEFT);
    incInEmployeeLiabilities.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblIncInEmployeeLiabilities.addCell(incInEmployeeLiabilities);
    
      //Employee In Liabilities Details//////    
        PdfPTable tblIncInEmployeeLiabilitiesDetails = getEmployeeLiabilitiesDetails();
////Bank Opening Balance/////        
        PdfPTable tblBankOpeningBalance = new PdfPTable(3);
        // Bank opening balance row. The amount is added in the equity total.
        tblBankOpeningBalance.setWidthPercentage(100);
        tblBankOpeningBalance.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty8 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty8.setBackgroundColor(Color.WHITE);
        empty8.setFixedHeight(30);
        empty8.setBorderColor(Color.WHITE);
        empty8.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty8.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblBankOpeningBalance.addCell(empty8);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell bankOpeningBalanceTitle = new PdfPCell(new Phrase("\u0628\u06cc\u0646\u06a9 \u0627\u0648\u067e\u0646\u0646\u06af \u0628\u06cc\u0644\u0646\u0633", font));
        bankOpeningBalanceTitle.setBackgroundColor(Color.WHITE);
        bankOpeningBalanceTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        bankOpeningBalanceTitle.setFixedHeight(30);
        bankOpeningBalanceTitle.setBorderColor(Color.WHITE);
        bankOpeningBalanceTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        bankOpeningBalanceTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblBankOpeningBalance.addCell(bankOpeningBalanceTitle);
    }
    else
    {
        PdfPCell bankOpeningBalanceTitle = new PdfPCell(new Phrase("Bank Opening Balance", ReportsFun.FONT_TEXT_NORMAL1));
        bankOpeningBalanceTitle.setBackgroundColor(Color.WHITE);
        bankOpeningBalanceTitle.setFixedHeight(30);
        bankOpeningBalanceTitle.setBorderColor(Color.WHITE);
        bankOpeningBalanceTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        bankOpeningBalanceTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblBankOpeningBalance.addCell(bankOpeningBalanceTitle);
    }    

    // Deposits described exactly 'Opening Balance'.
    PdfPCell bankOpeningBalance = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(bankOpeningCashAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    bankOpeningBalance.setBackgroundColor(Color.WHITE);
    bankOpeningBalance.setFixedHeight(30);
    bankOpeningBalance.setBorderColor(Color.WHITE);
    bankOpeningBalance.setHorizontalAlignment(Element.ALIGN_LEFT);
    bankOpeningBalance.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblBankOpeningBalance.addCell(bankOpeningBalance);
    
////Bank Charges Tax Zakat/////
        PdfPTable tblBankTaxZakat = new PdfPTable(3);
        // Bank charges row. The amount is subtracted in the equity total, and its per-bank
        // breakdown follows.
        tblBankTaxZakat.setWidthPercentage(100);
        tblBankTaxZakat.setTotalWidth(new float[]
        {
            10f, 60f, 30f
        });
        
        PdfPCell empty9 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
        empty9.setBackgroundColor(Color.WHITE);
        empty9.setFixedHeight(30);
        empty9.setBorderColor(Color.WHITE);
        empty9.setHorizontalAlignment(Element.ALIGN_LEFT);
        empty9.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblBankTaxZakat.addCell(empty9);

    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell bankTaxZakatTitle = new PdfPCell(new Phrase("\u0628\u06cc\u0646\u06a9 \u0686\u0627\u0631\u062c\u0632/\u0632\u06a9\u0648\u06c3/\u0679\u06cc\u06a9\u0633", font));
        bankTaxZakatTitle.setBackgroundColor(Color.WHITE);
        bankTaxZakatTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        bankTaxZakatTitle.setFixedHeight(30);
        bankTaxZakatTitle.setBorderColor(Color.WHITE);
        bankTaxZakatTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        bankTaxZakatTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblBankTaxZakat.addCell(bankTaxZakatTitle);
    }
    else
    {
        PdfPCell bankTaxZakatTitle = new PdfPCell(new Phrase("Bank Charges/Zakat/Tax", ReportsFun.FONT_TEXT_NORMAL1));
        bankTaxZakatTitle.setBackgroundColor(Color.WHITE);
        bankTaxZakatTitle.setFixedHeight(30);
        bankTaxZakatTitle.setBorderColor(Color.WHITE);
        bankTaxZakatTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        bankTaxZakatTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tblBankTaxZakat.addCell(bankTaxZakatTitle);
    }    

    // Sum of withdrawals matching the charges prefix.
    PdfPCell bankTaxZakat = new PdfPCell(new Phrase("" + formatter.getValWithoutDecimal(bankZakatTaxAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
    bankTaxZakat.setBackgroundColor(Color.WHITE);
    bankTaxZakat.setFixedHeight(30);
    bankTaxZakat.setBorderColor(Color.WHITE);
    bankTaxZakat.setHorizontalAlignment(Element.ALIGN_LEFT);
    bankTaxZakat.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tblBankTaxZakat.addCell(bankTaxZakat);
    
      //Bank Charges Tax Zakat Details//////    
        PdfPTable tblDesChargesTaxZakatDetails = getBankChargesTaxZakat();
//////////////////////Total ShareHolders Equity Amount/////////////////////
    totalShareholdersAmt = retainedEarningAmt + ownerCashAmt + openingStockAmt + customerOpeningBalance + bankOpeningCashAmt 
        - (supplierOpeningBalance + incInSupplierLiabilitiesAmt + bankZakatTaxAmt + empolyeeOpeningBalanceAmt + incInEmployeeLiabilitiesAmt);

    // Equity = retained earning + owner cash + opening stock + customer opening + bank opening −
    // (supplier opening + supplier payable entries + bank charges + employee opening + employee
    // payable entries). For example, 30000 + 12000 + 20000 + 5000 + 10000 − (4000 + 8000 + 500 +
    // 1000 + 2000) = 61500. This table sets no column widths, so its three columns are equal.
    PdfPTable tblTotalShareholdersAmount = new PdfPTable(3);
    tblTotalShareholdersAmount.setWidthPercentage(100);
    
    if ("Urdu".equals(model.getLanguageName())) 
    {
        PdfPCell totalShareholdersTitle = new PdfPCell(new Phrase("\u06a9\u0644 \u0634\u06cc\u0626\u0631 \u06c1\u0648\u0644\u0688\u0631\u0632 \u0627\u06cc\u06a9\u0648\u06cc\u0679\u06cc  ", font));
        totalShareholdersTitle.setBackgroundColor(Color.WHITE);
        totalShareholdersTitle.setBorderColor(Color.WHITE);
        totalShareholdersTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        totalShareholdersTitle.setFixedHeight(30);
        totalShareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalShareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        // Spans two of the three equal columns, so the value takes the last third of the row.
        totalShareholdersTitle.setColspan(2);
        tblTotalShareholdersAmount.addCell(totalShareholdersTitle);
    }
    else
    {
        PdfPCell totalShareholdersTitle = new PdfPCell(new Phrase("Total Shareholders Equity  ", ReportsFun.FONT_HEADER_BLACK_LARGE));
        totalShareholdersTitle.setBackgroundColor(Color.WHITE);
        totalShareholdersTitle.setFixedHeight(30);
        totalShareholdersTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalShareholdersTitle.setBorderColor(Color.WHITE);
        totalShareholdersTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        totalShareholdersTitle.setColspan(2);
        tblTotalShareholdersAmount.addCell(totalShareholdersTitle);
    }

////////////////////////////////////////////////Total ShareHolders Equity Amount value///////////////////    
    PdfPCell totalShareholders = new PdfPCell(new Phrase("           " + formatter.getValWithoutDecimal(totalShareholdersAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK_LARGE));
    // Padded value cell, like the other two totals.
    totalShareholders.setBackgroundColor(Color.WHITE);
    totalShareholders.setFixedHeight(30);
    totalShareholders.setVerticalAlignment(Element.ALIGN_MIDDLE);
    totalShareholders.setBorderColor(Color.WHITE);
    tblTotalShareholdersAmount.addCell(totalShareholders);
/////////////////////Adding Report Tables in the Document////////////////////////////////////////////////    
    document.add(tblReportType);
    document.add(table_for_Assets_Title);
    document.add(tblCashInHandAmount);
    document.add(tblCashInBankAmount);
    // Per-bank rows sit directly under Cash In Bank.
    document.add(tblBankDetails);
    document.add(tblAccountReceivable);
    // Per-customer rows sit under Account Receivable.
    document.add(tblAccountReceivableDetails);
    document.add(tblClosingStock);
    document.add(tblAdvanceOrderPayment);
    document.add(tblTaxReceivable);
    document.add(tblTotalAssetsAmount);
    document.add(table_for_Liabilities_Title);
    document.add(tblAccountPayableAmount);
    // Per-supplier rows sit under Supplier Payable.
    document.add(tblSupplierPayabelDetails);
    document.add(tblEmployeePayableAmount);
    // Per-employee rows sit under Employee Payable.
    document.add(tblEmployeePayabelDetails);
    document.add(tblTaxPayableAmount);
    document.add(tblTotalLiabilitiesAmount);
    document.add(tableForShareholdersTitle);
    document.add(tblRetainedEarningAmount);
    document.add(tblOwnerCashAmount);
    document.add(tblOpeningStockAmount);
    document.add(tblCustomerOpeningAmount);
    document.add(tblSupplierOpeningAmount);
    document.add(tblEmployeeOpeningAmount);
    document.add(tblIncInSuppleirLiabilities);
    // Per-supplier 'Payable' rows sit under their increase row.
    document.add(tblIncInSuppleirLiabilitiesDetails);
    document.add(tblIncInEmployeeLiabilities);
    // Per-employee 'Payable' rows sit under their increase row.
    document.add(tblIncInEmployeeLiabilitiesDetails);
    document.add(tblBankOpeningBalance);
    document.add(tblBankTaxZakat);
    // Per-bank charge rows sit under the bank charges row, just before the equity total.
    document.add(tblDesChargesTaxZakatDetails);
    document.add(tblTotalShareholdersAmount);
    // Adds the blank indent cell from the cash-in-hand row directly to the document, after the
    // last table.
    document.add(empty);
            
            // Closing the document flushes the finished PDF into the buffer. The footer calls
            // below read from that buffer, so they must come after this.
            document.close();
            
            if(Setting.WEB_RUN)
            {
                // The document is rendered into the in-memory buffer on every platform. On web and
                // mobile pagePortraitFooter writes its bytes to the real output stream only after
                // document.close(), so the PDF is complete before anything reaches the file. The
                // footer x position is the page width minus 35 points, and y is fixed at 15 points
                // from the bottom. On A4 portrait the width is 595, so x is 560.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth()-35, 15f);
                
                // Opening the report is deferred with runAfterUpdate. The file path is published
                // and the report is opened inside that callback.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() ->
                {
                    String path = null;
                    try 
                    {
                        // Turns the written file into a public path through WebAPI, using the file
                        // field set before rendering.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } 
                    catch (MalformedURLException ex) 
                    {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    // If the URL conversion failed, path is still null when it reaches openReport.
                    reportsFun.openReport(path);//Must
                });
            }
            else if(Setting.IS_DESKTOP)
            {
                // The desktop path passes no byte array and gives the buffer as the stream. The
                // stream returned by the footer pass replaces the buffer variable and is the one
                // openReport shows.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth()-35, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            }
            else
            {
                // The mobile path works the same way as the web path. The buffer holds the whole
                // closed document, and the footer pass writes its bytes to the stream chosen
                // through PdfViewerService.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth()-35, 15f);
                // Opens the saved PDF through the same service when it is present; nothing happens
                // when it is absent.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } 
        catch (DocumentException | IOException ex)
        {
            // Catches font, file and PDF errors from anywhere in the method. The error is logged
            // and the remaining steps, including opening the report, are skipped.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Per-bank net balances up to the cut-off, as indented rows under Cash In Bank. Banks with a
     * zero balance are left out, and each bank that is shown is also appended to detailDataArray.
     * On SQLException the table is returned with whatever rows were added before the error.
     */
    private PdfPTable getCashInBankDetails()
    {
        // Reused for each row; these hold only the current bank's values.
        String bankName = "";
        double closingCash = 0;
        
        PdfPTable tblBankDetails = new PdfPTable(3);
        // 85% of the 495-point text width, about 421 points, so detail rows are narrower than the
        // 100% summary rows.
        tblBankDetails.setWidthPercentage(85);
        // Five points of space above the first detail row separate it from the summary row.
        tblBankDetails.setSpacingBefore(5);
        // Relative widths of 14:60:26. The 14 share acts as the indent that sets detail names in
        // from the summary labels.
        tblBankDetails.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // The statement's bank_name column holds the bank's id and is joined to tbl_bank to fetch
        // the readable name. The inner JOIN drops statement rows with no matching bank, and
        // grouping by id keeps two banks that share a name as separate rows.
        String sql01 = "SELECT b.bank_name AS bankName, SUM(bs.payment_in) - SUM(bs.payment_out) AS closingCash "
            + "FROM tbl_bank_statement bs "
            + "JOIN tbl_bank b ON bs.bank_name = b.id "
            + "WHERE bs.date <= ? "
            + "GROUP BY b.id, b.bank_name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql01))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            
            ResultSet rs = ps.executeQuery();

            // Rows come back in whatever order the database groups them, since no ORDER BY is
            // given.
            while (rs.next())
            {
                closingCash = rs.getDouble("closingCash");
                bankName = rs.getString("bankName");
                
                // The comparison with 0 is exact, so a balance that nets to exactly 0 is skipped,
                // while any non-zero remainder still prints a row.
                if(closingCash == 0)
                    continue;
                // The amount is boxed to Double inside the Object[]. Index 0 holds the name and
                // index 1 the amount.
                detailDataArray.add(new Object[] {bankName, closingCash});
                
                // Three cells make one row. The skip above comes before any of them is added, so a
                // skipped bank never leaves a partial row.
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                // NO_BORDER removes every border, which indents the detail rows without lines
                // around them, unlike the summary rows, which use white borders.
                empty.setBorder(ReportsFun.NO_BORDER);
                tblBankDetails.addCell(empty);
                
                PdfPCell bankNameCell = new PdfPCell(new Phrase(bankName, ReportsFun.FONT_TEXT_NORMAL1));
                bankNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                bankNameCell.setBackgroundColor(Color.WHITE);
                bankNameCell.setBorder(ReportsFun.NO_BORDER);
                tblBankDetails.addCell(bankNameCell);
                
                // Formatted the same way as the summary amounts.
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(closingCash).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblBankDetails.addCell(balanceCell);
                
            }

            // The connection is closed after the loop, once every row has been read.
            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The table may have no rows, when every bank nets to zero or the query fails.
        return tblBankDetails;
    }
    
    /**
     * Per-customer ledger balances up to the cut-off, listed under Account Receivable. Zero
     * balances are skipped, and the rows shown are appended to detailDataArray.
     */
    private PdfPTable getAccountReceivableDetails()
    {
        String customerName = "";
        double currentBalance = 0;
        
        PdfPTable tblAccountReceivableDetails = new PdfPTable(3);
        tblAccountReceivableDetails.setWidthPercentage(85);
        tblAccountReceivableDetails.setSpacingBefore(5);
        tblAccountReceivableDetails.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // The date filter is part of the LEFT JOIN's ON clause, so every customer yields a row. A
        // customer with no entries up to the date gets NULL from SUM, which COALESCE turns into 0,
        // and the loop then skips that customer.
        String sql = "SELECT c.id, c.name AS customerName, COALESCE(SUM(cl.amount), 0) AS currentBalance "
            + "FROM tbl_customer AS c "
            + "LEFT JOIN tbl_customer_ledger AS cl "
            + "ON c.id = cl.customer_id AND cl.date <= ? "
            + "GROUP BY c.id, c.name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                currentBalance = rs.getDouble("currentBalance");
                customerName = rs.getString("customerName");
                
                // Customers whose entries cancel out, for example 5000 and -5000, are skipped just
                // like customers with no entries.
                if(currentBalance == 0)
                    continue;
                // Appended only after the zero check, so the list holds exactly the customers that
                // are printed.
                detailDataArray.add(new Object[] {customerName, currentBalance});
                
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setBorder(ReportsFun.NO_BORDER);
                tblAccountReceivableDetails.addCell(empty);
                
                PdfPCell customerNameCell = new PdfPCell(new Phrase(customerName, ReportsFun.FONT_TEXT_NORMAL1));
                customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                customerNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                customerNameCell.setBackgroundColor(Color.WHITE);
                customerNameCell.setBorder(ReportsFun.NO_BORDER);
                tblAccountReceivableDetails.addCell(customerNameCell);
                
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(currentBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblAccountReceivableDetails.addCell(balanceCell);
                
            }

            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return tblAccountReceivableDetails;
    }
    
     /**
      * Per-supplier ledger totals up to the date, listed under Supplier Payable, with the same
      * skip and append rules.
      */
     private PdfPTable getSupplierPayableDetails()
    {
        String supplierName = "";
        double currentBalance = 0;
        
        PdfPTable tblSupplierDetails = new PdfPTable(3);
        tblSupplierDetails.setWidthPercentage(85);
        tblSupplierDetails.setSpacingBefore(5);
        tblSupplierDetails.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // The date condition is in WHERE rather than ON. A supplier with no ledger row at all, or
        // none up to the date, is therefore removed from the result before grouping.
        String sql = "SELECT s.id, s.name AS supplierName, COALESCE(SUM(sl.amount), 0) AS currentBalance "
            + "FROM tbl_supplier AS s "
            + "LEFT JOIN tbl_supplier_ledger AS sl "
            + "ON s.id = sl.supplier_id "
            + "WHERE sl.date <= ? "
            + "GROUP BY s.id, s.name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                currentBalance = rs.getDouble("currentBalance");
                supplierName = rs.getString("supplierName");
                
                // Suppliers whose total is exactly 0 produce no row and no list entry.
                if(currentBalance == 0)
                    continue;
                detailDataArray.add(new Object[] {supplierName, currentBalance});
                
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setBorder(ReportsFun.NO_BORDER);
                tblSupplierDetails.addCell(empty);
                
                PdfPCell supplierNameCell = new PdfPCell(new Phrase(supplierName, ReportsFun.FONT_TEXT_NORMAL1));
                supplierNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                supplierNameCell.setBackgroundColor(Color.WHITE);
                supplierNameCell.setBorder(ReportsFun.NO_BORDER);
                tblSupplierDetails.addCell(supplierNameCell);
                
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(currentBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblSupplierDetails.addCell(balanceCell);
                
            }

            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return tblSupplierDetails;
    }
     
     /**
      * Per-employee ledger totals from tbl_staff joined with the employee ledger, listed under
      * Employee Payable.
      */
     private PdfPTable getEmployeePayableDetails()
    {
        String employeeName = "";
        double currentBalance = 0;
        
        PdfPTable tblEmployeeDetails = new PdfPTable(3);
        tblEmployeeDetails.setWidthPercentage(85);
        tblEmployeeDetails.setSpacingBefore(5);
        tblEmployeeDetails.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // As in the supplier query, the date test in WHERE drops staff with no ledger rows up to
        // the date before grouping.
        String sql = "SELECT s.id, s.name AS employeeName, COALESCE(SUM(sl.amount),0) AS currentBalance "
            + "FROM tbl_staff AS s "
            + "LEFT JOIN tbl_employee_ledger AS sl "
            + "ON s.id = sl.employee_id "
            + "WHERE sl.date <= ? "
            + "GROUP BY s.id, s.name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                currentBalance = rs.getDouble("currentBalance");
                employeeName = rs.getString("employeeName");
                
                // Employees whose total is exactly 0 produce no row and no list entry.
                if(currentBalance == 0)
                    continue;
                detailDataArray.add(new Object[] {employeeName, currentBalance});
                
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setBorder(ReportsFun.NO_BORDER);
                tblEmployeeDetails.addCell(empty);
                
                PdfPCell employeeNameCell = new PdfPCell(new Phrase(employeeName, ReportsFun.FONT_TEXT_NORMAL1));
                employeeNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                employeeNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                employeeNameCell.setBackgroundColor(Color.WHITE);
                employeeNameCell.setBorder(ReportsFun.NO_BORDER);
                tblEmployeeDetails.addCell(employeeNameCell);
                
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(currentBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblEmployeeDetails.addCell(balanceCell);
                
            }

            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return tblEmployeeDetails;
    }
     
//////SupplierLiabilitiesDetails/////////////////////////////    
    private PdfPTable getSupplierLiabilitiesDetails()
    {
        // Builds per-supplier totals of ledger rows described exactly 'Payable' up to the date,
        // listed under Increase In Supplier Liabilities. The rows use the same indent, widths,
        // zero skip and list append as the other detail tables.
        String supplierName= "";
        double totalPayable = 0;
        
        PdfPTable tblSupplierLiabilitiesDetails = new PdfPTable(3);
        tblSupplierLiabilitiesDetails.setWidthPercentage(85);
        tblSupplierLiabilitiesDetails.setSpacingBefore(5);
        tblSupplierLiabilitiesDetails.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // Both the description and the date conditions are in the ON clause, so the query returns
        // every supplier. Those with no matching rows get 0 through COALESCE and are skipped
        // below.
        String sql = "SELECT s.name AS supplierName, COALESCE(SUM(sl.amount), 0) AS total_payable "
            + "FROM tbl_supplier AS s "
            + "LEFT JOIN tbl_supplier_ledger AS sl "
            + "ON s.id = sl.supplier_id AND sl.description = 'Payable' AND sl.date <= ? "
            + "GROUP BY s.id, s.name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                supplierName = rs.getString("supplierName");
                totalPayable = rs.getDouble("total_payable");
                
                // A supplier with only non-'Payable' entries, or with 'Payable' entries summing to
                // 0, is left out.
                if(totalPayable == 0)
                    continue;
                detailDataArray.add(new Object[] {supplierName, totalPayable});
                
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setBorder(ReportsFun.NO_BORDER);
                tblSupplierLiabilitiesDetails.addCell(empty);
                
                PdfPCell supplierNameCell = new PdfPCell(new Phrase(supplierName, ReportsFun.FONT_TEXT_NORMAL1));
                supplierNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                supplierNameCell.setBackgroundColor(Color.WHITE);
                supplierNameCell.setBorder(ReportsFun.NO_BORDER);
                tblSupplierLiabilitiesDetails.addCell(supplierNameCell);
                
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalPayable).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblSupplierLiabilitiesDetails.addCell(balanceCell);
                
            }

            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tblSupplierLiabilitiesDetails;
    }
    
//////EmployeeLiabilityDetails/////////////////////////////    
    private PdfPTable getEmployeeLiabilitiesDetails()
    {
        // Builds per-employee totals of ledger rows described exactly 'Payable' up to the date,
        // listed under Increase In Employee Liabilities, with the same layout and skip rules.
        String employeeName= "";
        double totalPayable = 0;
        
        PdfPTable tblEmployeeLiabilitiesDetails = new PdfPTable(3);
        tblEmployeeLiabilitiesDetails.setWidthPercentage(85);
        tblEmployeeLiabilitiesDetails.setSpacingBefore(5);
        tblEmployeeLiabilitiesDetails.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // Filters in the ON clause as the supplier version does, so every staff member is returned
        // and those without matching rows come back as 0.
        String sql = "SELECT s.name AS employeeName, COALESCE(SUM(sl.amount), 0) AS total_payable "
            + "FROM tbl_staff AS s "
            + "LEFT JOIN tbl_employee_ledger AS sl "
            + "ON s.id = sl.employee_id AND sl.description = 'Payable' AND sl.date <= ? "
            + "GROUP BY s.id, s.name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                employeeName = rs.getString("employeeName");
                totalPayable = rs.getDouble("total_payable");
                
                // Staff whose 'Payable' total is exactly 0 are skipped.
                if(totalPayable == 0)
                    continue;
                detailDataArray.add(new Object[] {employeeName, totalPayable});
                
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setBorder(ReportsFun.NO_BORDER);
                tblEmployeeLiabilitiesDetails.addCell(empty);
                
                PdfPCell employeeNameCell = new PdfPCell(new Phrase(employeeName, ReportsFun.FONT_TEXT_NORMAL1));
                employeeNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                employeeNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                employeeNameCell.setBackgroundColor(Color.WHITE);
                employeeNameCell.setBorder(ReportsFun.NO_BORDER);
                tblEmployeeLiabilitiesDetails.addCell(employeeNameCell);
                
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalPayable).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblEmployeeLiabilitiesDetails.addCell(balanceCell);
                
            }

            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tblEmployeeLiabilitiesDetails;
    }
    
//////BankCharges/Tax/ZakatDetails////////////////////    
    private PdfPTable getBankChargesTaxZakat()
    {
        // Builds per-bank totals of charge, tax and zakat withdrawals up to the date, listed under
        // the bank charges row, with the usual skip and append rules.
        String bankName= "";
        double totalZakat = 0;
        
        PdfPTable tblBankChargesTaxZakat = new PdfPTable(3);
        tblBankChargesTaxZakat.setWidthPercentage(85);
        tblBankChargesTaxZakat.setSpacingBefore(5);
        tblBankChargesTaxZakat.setWidths(new float[]
        {
            14f, 60f, 26f
        });
        
        // The readable name comes from tbl_bank.bank_name, while the join compares tbl_bank.id
        // with the statement's bank_name column, which holds the id. The description prefix is the
        // same one used by the summary query for the bank charges figure.
        String sql = "SELECT s.bank_name AS bankName, COALESCE(SUM(sl.payment_out),0) AS totalZakat "
            + "FROM tbl_bank AS s "
            + "LEFT JOIN tbl_bank_statement AS sl "
            + "ON s.id = sl.bank_name AND sl.description LIKE 'Charges/ Tax/ Zakat%' AND sl.date <= ? "
            + "GROUP BY s.id, s.bank_name";
        
        try (PreparedStatement ps = dbCon.prepareStatement(sql))
        {
            ps.setDate(1, Date.valueOf(asDateOf));
            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
                bankName = rs.getString("bankName");
                totalZakat = rs.getDouble("totalZakat");
                
                // Banks with no matching withdrawals get 0 from COALESCE and are skipped here.
                if(totalZakat == 0)
                    continue;
                detailDataArray.add(new Object[] {bankName, totalZakat});
                
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setBorder(ReportsFun.NO_BORDER);
                tblBankChargesTaxZakat.addCell(empty);
                
                PdfPCell bankChargesTaxZakatCell = new PdfPCell(new Phrase(bankName, ReportsFun.FONT_TEXT_NORMAL1));
                bankChargesTaxZakatCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                bankChargesTaxZakatCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                bankChargesTaxZakatCell.setBackgroundColor(Color.WHITE);
                bankChargesTaxZakatCell.setBorder(ReportsFun.NO_BORDER);
                tblBankChargesTaxZakat.addCell(bankChargesTaxZakatCell);
                
                PdfPCell balanceCell = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalZakat).toPlainString(), ReportsFun.FONT_TEXT_NORMAL1));
                balanceCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                balanceCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                balanceCell.setBackgroundColor(Color.WHITE);
                balanceCell.setBorder(ReportsFun.NO_BORDER);
                tblBankChargesTaxZakat.addCell(balanceCell);
                
            }

            ps.getConnection().close();
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Returned even when it has no rows and is then added to the document after the bank
        // charges row.
        return tblBankChargesTaxZakat;
    }
    
}
