/*
 * Builds a landscape A4 Excel workbook that lists invoices with their tax split, then saves it and
 * opens it either through a web bridge or on the desktop. generateReport drives everything. It
 * builds the styles through createStyle and setAllBorders, reads the business header from one
 * query, and turns the duration label into an optional WHERE condition. It then writes one row per
 * invoice with Excel formulas and appends a grand total row. The database helper, translator and
 * platform helper are built once in the constructor and reused by each call, and Setting.WEB_RUN
 * picks the output path.
 */
package com.briverio.esalesanalyst.module.reports;

import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * All fields are final helpers built from one Model, and no other state survives between calls, so
 * one instance can produce several reports in turn.
 */
public class CustomerWiseTaxCertificateReportExcel 
{
    private final Model model;
    private final DbConnection dbCon;
    /**
     * The duration argument is matched against labels translated by this helper, not against the
     * raw keys daily, monthly, yearly, custom or overall.
     */
    private final Trans hTrans;
    /**
     * Only the web path uses this, to resolve the Resources/Reports location for the output file.
     */
    private final PlatformSpecific platformSpecific;   

    public CustomerWiseTaxCertificateReportExcel(Model model) 
    {
        this.model = model;
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.platformSpecific = new PlatformSpecific();
    }

    /**
     * startDate and endDate are read only in the custom branch; the other branches replace them
     * with dates derived from today. On the web path only the file name part of filePath is used.
     * A SQL failure while reading invoices ends the method before anything is written.
     */
    public void generateReport(String filePath, String type, String duration, 
                       LocalDate startDate, LocalDate endDate) throws FileNotFoundException 
    {
    
        ReportsFun reportsFun = new ReportsFun(model);

        // ==================== Workbook & Sheet Setup ====================
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("Customer Wise Report");
        
        sheet.setMargin((short) 3, 0.5); // bottom
        sheet.setMargin((short) 2, 0.5); // top
        sheet.setMargin((short) 0, 0.5); // left
        sheet.setMargin((short) 1, 0.5); // right
        sheet.setMargin((short) 5, 0.08); // footer

        // Gridlines show on screen but not on paper, so the printed grid comes only from the
        // bordered cell styles.
        sheet.setHorizontallyCenter(true);
        sheet.setPrintGridlines(false);
        sheet.setDisplayGridlines(true);

        PrintSetup printSetup = sheet.getPrintSetup();
        printSetup.setPaperSize(PrintSetup.A4_PAPERSIZE);
        printSetup.setLandscape(true);
        // Width 1 with height 0 scales the sheet to one page wide and lets it run over as many
        // pages tall as needed; setFitToPage must be on for these values to take effect.
        printSetup.setFitWidth((short) 1);
        printSetup.setFitHeight((short) 0);
        sheet.setFitToPage(true);
        sheet.setAutobreaks(true);

        // ==================== Fonts ====================
        Font boldFont = wb.createFont();
        boldFont.setBold(true);

        Font businessBoldFont = wb.createFont();
        businessBoldFont.setBold(true);
        businessBoldFont.setFontHeightInPoints((short) 36);

        Font normalBoldFont = wb.createFont();
        normalBoldFont.setBold(true);
        normalBoldFont.setFontHeightInPoints((short) 14);

        Font whiteBoldFont = wb.createFont();
        whiteBoldFont.setBold(true);
        whiteBoldFont.setColor(IndexedColors.WHITE.getIndex());

        // ==================== Data Formats ====================
        short DECIMAL_FORMAT = wb.createDataFormat().getFormat("#,##0.00");
        // In an Excel format, mm placed between dd and yyyy means month, so date cells show day,
        // month and a four-digit year.
        short dateFormat = wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy");

        // ==================== CellStyles ====================
        CellStyle boldBorderStyle = createStyle(wb, boldFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BorderStyle.MEDIUM, IndexedColors.BLACK, null, null, null);

        CellStyle normalBorderStyle = createStyle(wb, null, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BorderStyle.MEDIUM, IndexedColors.BLACK, null, null, null);

        CellStyle allBorderStyle = createStyle(wb, whiteBoldFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BorderStyle.MEDIUM, IndexedColors.BLACK, null, IndexedColors.BLACK, FillPatternType.SOLID_FOREGROUND);

        CellStyle decimalBorderStyle = createStyle(wb, null, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BorderStyle.MEDIUM, IndexedColors.BLACK, DECIMAL_FORMAT, null, null);

        CellStyle taxGrandTotalDecimal = createStyle(wb, boldFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BorderStyle.MEDIUM, IndexedColors.BLACK, DECIMAL_FORMAT, null, null);

        CellStyle taxDateStyle = createStyle(wb, null, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BorderStyle.MEDIUM, IndexedColors.BLACK, dateFormat, null, null);

        // These three styles pass null for the border, so createStyle leaves the title, address
        // and date-label cells unframed.
        CellStyle businessNameStyle = createStyle(wb, businessBoldFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, null, null, null, null, null);
        CellStyle boldCenterStyle = createStyle(wb, normalBoldFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, null, null, null, null, null);
        CellStyle boldLeftStyle = createStyle(wb, normalBoldFont, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, null, null, null, null, null);

        // ==================== Fetch Project Data ====================
        String businessName = "", address = "", phoneNo = "";
        try(Connection con = this.dbCon.getConnection()) {
            // Only the first row is read, through LIMIT 1 and a single next call.
            ResultSet rsHeader = this.dbCon.csExecuteQuery(con, "SELECT phone_no, address, business_name FROM tbl_expire_project LIMIT 1");
            if (rsHeader.next()) {
                phoneNo = rsHeader.getString("phone_no");
                address = rsHeader.getString("address");
                businessName = rsHeader.getString("business_name");
            }
        } catch (SQLException ex) {
            // A failure here is only logged, and the report continues with blank header text.
            java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // ==================== Header Rows ====================
        Row businessRow = sheet.createRow(0);
        businessRow.setHeightInPoints(50);
        Cell businessCell = businessRow.createCell(0);
        // getString returns null for a NULL column, which is replaced with an empty string before
        // it is written.
        businessCell.setCellValue(businessName != null ? businessName : "");
        businessCell.setCellStyle(businessNameStyle);
        // The merge spans columns 0 to 9, the same ten columns the table uses, so the name centres
        // over the whole table.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 9));

        Row addressRow = sheet.createRow(1);
        addressRow.setHeightInPoints(20);
        Cell addrCell = addressRow.createCell(0);
        addrCell.setCellValue(address != null ? address : "");
        addrCell.setCellStyle(boldCenterStyle);
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 9));

        Row phoneRow = sheet.createRow(2);
        phoneRow.setHeightInPoints(20);
        Cell phoneCell = phoneRow.createCell(0);
        phoneCell.setCellValue(phoneNo != null ? phoneNo : "");
        phoneCell.setCellStyle(boldCenterStyle);
        sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, 9));

        // ==================== Duration & Date Logic ====================
        DateTimeFormatter sqlFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter displayFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

        String statement = "";
        String displayDate = "";

        // Each branch sets statement, the condition placed after WHERE, and displayDate for row 3.
        // If duration matches none of the labels, both stay empty, every invoice is listed and the
        // date cell is blank.
        if (Objects.equals(duration, hTrans.trans("daily"))) 
        {
            // Daily ignores the dates passed in and uses today for both ends of the range.
            startDate = LocalDate.now();
            endDate = LocalDate.now();
            statement = " i.date BETWEEN '" + sqlFormatter.format(startDate) + "' AND '" + sqlFormatter.format(endDate) + "'";
            String sDate = displayFormatter.format(startDate);
            // English output reads From dd/MM/yyyy To dd/MM/yyyy; the Urdu branch places the same
            // two dates around Urdu connecting words.
            displayDate = model.getLanguageName().equals("Urdu") ? sDate + " سے " + displayFormatter.format(endDate) + " تک" : "From " + sDate + " To " + displayFormatter.format(endDate);

        } else if (Objects.equals(duration, hTrans.trans("monthly"))) 
        {
            String month = String.format("%02d", LocalDate.now().getMonthValue());
            // The month and year filter uses the database's CURRENT_TIMESTAMP, while the displayed
            // range comes from the JVM clock through LocalDate.now().
            statement = " MONTH(i.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
            // The month is zero-padded, so March yields 01/03/ followed by the year, matching the
            // dd/MM/yyyy layout of the end date.
            String sDate = "01/" + month + "/" + LocalDate.now().getYear();
            displayDate = model.getLanguageName().equals("Urdu") ? sDate + " سے " + displayFormatter.format(LocalDate.now()) + " تک" : "From " + sDate + " To " + displayFormatter.format(LocalDate.now());
            startDate = LocalDate.of(LocalDate.now().getYear(), LocalDate.now().getMonthValue(), 1);
            endDate = LocalDate.now();

        } else if (Objects.equals(duration, hTrans.trans("yearly"))) 
        {
            // Selects every invoice in the current year; the label runs from 1 January to today.
            statement = " YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
            String sDate = "01/01/" + LocalDate.now().getYear();
            displayDate = model.getLanguageName().equals("Urdu") ? sDate + " سے " + displayFormatter.format(LocalDate.now()) + " تک" : "From " + sDate + " To " + displayFormatter.format(LocalDate.now());
            startDate = LocalDate.of(LocalDate.now().getYear(), 1, 1);
            endDate = LocalDate.now();

        } else if (Objects.equals(duration, hTrans.trans("custom"))) 
        {
            // If either custom date is null, statement stays empty and the query lists all
            // invoices under a blank date label.
            if (startDate != null && endDate != null) 
            {
                statement = " i.date BETWEEN '" + sqlFormatter.format(startDate) + "' AND '" + sqlFormatter.format(endDate) + "'";
                String sDate = displayFormatter.format(startDate);
                displayDate = model.getLanguageName().equals("Urdu") ? sDate + " سے " + displayFormatter.format(endDate) + " تک" : "From " + sDate + " To " + displayFormatter.format(endDate);
            }

        } else if (Objects.equals(duration, hTrans.trans("overall"))) 
        {
            // No filter is added, and the translated word overall is shown in place of a date
            // range.
            statement = "";
            displayDate = hTrans.trans("overall");
        }

        // ==================== Create Date Row ====================
        Row dateRow = sheet.createRow(3);
        Cell dateCell = dateRow.createCell(0);
        dateCell.setCellValue(displayDate);
        dateCell.setCellStyle(boldCenterStyle);
        // This sizes column 0 from the cells present so far; the loop after the table sizes all
        // ten columns again once the data rows exist.
        sheet.autoSizeColumn(0);
        // Row 3 is split into three merged blocks: the range over columns 0 to 3, the title over 4
        // to 7 and the customer scope over 8 to 9.
        CellRangeAddress range0 = new CellRangeAddress(3, 3, 0, 3);
        sheet.addMergedRegion(range0);

        Cell reportTitleCell = dateRow.createCell(4);
        reportTitleCell.setCellValue("Withholding Tax Report");
        reportTitleCell.setCellStyle(boldLeftStyle);
        CellRangeAddress range1 = new CellRangeAddress(3, 3, 4, 7);
        sheet.addMergedRegion(range1);

        Cell allCustomerCell = dateRow.createCell(8);
        allCustomerCell.setCellValue("All Customers");
        allCustomerCell.setCellStyle(boldCenterStyle);
        CellRangeAddress range2 = new CellRangeAddress(3, 3, 8, 9);
        sheet.addMergedRegion(range2);
        
        // ==================== Table Header ====================
        Row headerRow = sheet.createRow(4);
        headerRow.setHeightInPoints(20);
        String invoiceHeadings[] = {"#", "Invoice No", "Date", "Customer Name", "CNIC", "No of Items", "Inclusive Of Tax", "Tax (%)", "Tax Amount", "Exclusive of Tax"};

        for (int i = 0; i < invoiceHeadings.length; i++) {
            Cell headerCell = headerRow.createCell(i);
            headerCell.setCellValue(invoiceHeadings[i]);
            headerCell.setCellStyle(allBorderStyle);
        }

        ((XSSFSheet) sheet).setRepeatingRows(new CellRangeAddress(4, 4, -1, -1));

        // ==================== Fetch & Insert Data ====================
        String qry = "SELECT "
                + "  i.id, "
                + "  i.date, "
                + "  c.name AS customer_name, "
                + "  c.cnic, "
                + "  i.items, "
                + "  i.payable AS inclusive_of_tax, "
                + "  i.tax, "
                + "  (i.payable / (100 + i.tax) * i.tax) AS taxAmt, "
                + "  (i.payable - (i.payable / (100 + i.tax) * i.tax)) AS exclusive_of_tax "
                + "FROM tbl_invoice AS i "
                + "LEFT JOIN tbl_customer AS c ON c.id = i.customer";

        // The condition is added only when a branch produced one; yearly, for example, gives WHERE
        // YEAR(i.date) = YEAR(CURRENT_TIMESTAMP).
        if (!statement.trim().isEmpty()) 
        {
            qry = qry + " WHERE" + statement;
        }

        // Initialize totals
        double totalNoOfItems = 0;
        // The running totals become the stored values of the grand total cells, which also receive
        // SUM formulas.
        double totalInclusiveOfTax = 0;
        double totalTaxAmt = 0;
        double totalExclusiveTax = 0;

        try(Connection con = this.dbCon.getConnection()){

            ResultSet rs = this.dbCon.csExecuteQuery(con, qry);

            // Data starts directly under the heading, at sheet row 5 (Excel row 6). After the loop
            // contentRowNum is one past the last data row, which is where the total row goes.
            int contentRowNum = 5;
            int srNo = 0;

            while (rs.next()) {
                // srNo numbers rows from 1 in the order the query returns them, independent of the
                // invoice id in column 1.
                srNo++;

                double items = rs.getDouble("items");
                double inclusiveOfTax = rs.getDouble("inclusive_of_tax");
                double tax = rs.getDouble("tax");
                // The query derives the tax share from a tax-inclusive payable as payable / (100 +
                // tax) * tax. With payable 118 and tax 18 that gives 18, and 100 is left as the
                // exclusive amount.
                double taxAmt = rs.getDouble("taxAmt");
                double exclusiveOfTax = rs.getDouble("exclusive_of_tax");

                Row contentRow = sheet.createRow(contentRowNum++);
                int excelRowNum = contentRow.getRowNum() + 1; // 1-based row number for Excel formulas

                // Col 0: SR #
                Cell cpc0 = contentRow.createCell(0);
                cpc0.setCellValue(srNo);
                cpc0.setCellStyle(normalBorderStyle);

                // Col 1: Invoice ID
                Cell cpc1 = contentRow.createCell(1);
                cpc1.setCellValue(rs.getInt("id"));
                cpc1.setCellStyle(normalBorderStyle);

                // Col 2: Date
                Cell cpc2 = contentRow.createCell(2);
                java.sql.Date date = rs.getDate("date");
                cpc2.setCellValue(date);
                cpc2.setCellStyle(taxDateStyle);

                // Col 3: Customer Name
                Cell cpc3 = contentRow.createCell(3);
                // Name and CNIC come through a LEFT JOIN, so an invoice with no matching customer
                // still appears, with null in both.
                cpc3.setCellValue(rs.getString("customer_name"));
                cpc3.setCellStyle(normalBorderStyle);

                // Col 4: CNIC
                Cell cpc4 = contentRow.createCell(4);
                cpc4.setCellValue(rs.getString("cnic"));
                cpc4.setCellStyle(normalBorderStyle);

                // Col 5: No of Items
                Cell cpc5 = contentRow.createCell(5);
                cpc5.setCellValue(items);
                cpc5.setCellStyle(normalBorderStyle);

                // Col 6: Inclusive of Tax
                Cell cpc6 = contentRow.createCell(6);
                cpc6.setCellValue(inclusiveOfTax);
                // The cell is then given the formula J+I, exclusive plus tax amount, which
                // rebuilds the inclusive figure: 100 + 18 shows 118.
                String incTax = "J" + excelRowNum + "+I" + excelRowNum;
                setFormulaDecimalCell(cpc6, incTax, decimalBorderStyle);

                // Col 7: Tax %
                Cell cpc7 = contentRow.createCell(7);
                cpc7.setCellValue(tax);
                cpc7.setCellStyle(normalBorderStyle);

                // Col 8: Tax Amt Formula
                Cell cpc8 = contentRow.createCell(8);
                cpc8.setCellValue(taxAmt);
                // The tax amount is recomputed as tax percent times exclusive over 100: 18 × 100 /
                // 100 = 18, matching the query's value.
                String txtAmt = "H" + excelRowNum + " * J" + excelRowNum + " / 100";
                setFormulaDecimalCell(cpc8, txtAmt, decimalBorderStyle);

                // Col 9: Exclusive of Tax
                Cell cpc9 = contentRow.createCell(9);
                cpc9.setCellValue(exclusiveOfTax);
                cpc9.setCellStyle(decimalBorderStyle);

                // Accumulate totals
                totalNoOfItems += items;
                totalInclusiveOfTax += inclusiveOfTax;
                totalTaxAmt += taxAmt;
                totalExclusiveTax += exclusiveOfTax;
            }

            // ==================== Grand Total Row ====================
            Row grandTotalRow = sheet.createRow(contentRowNum);
            Cell grandTotalCell = grandTotalRow.createCell(0);
            grandTotalCell.setCellValue("Grand Total:");
            grandTotalCell.setCellStyle(boldBorderStyle);

            CellRangeAddress grandTotalLabelRange = new CellRangeAddress(contentRowNum, contentRowNum, 0, 4);
            sheet.addMergedRegion(grandTotalLabelRange);
            // A merged region shows borders only where each covered cell carries them, so
            // RegionUtil applies them across all five cells instead of relying on cell 0's style.
            setMergedRegionBorders(grandTotalLabelRange, sheet, BorderStyle.MEDIUM);

            // This is the 1-based Excel row of the heading row, sheet index 4. SUM ignores its
            // text. It must change if rows are added above the table.
            int headerRowNum = 5;       // Heading row
            int currentRowNum = contentRowNum + 1; // Current grand total row

            // No of Items Total
            Cell gtCell6 = grandTotalRow.createCell(5);
            // The SUM formula set on this cell produces the total of column F. totalNoOfItems is
            // only the value stored before the formula is applied.
            gtCell6.setCellValue(totalNoOfItems);
            // INDEX(F:F,ROW()-1) ends the range at the row just above the total. With data in rows
            // 6–10 this is SUM(F5:F10). With no data it becomes SUM(F5:F5), which sums nothing.
            String noItemsFormula = "SUM(F" + (headerRowNum) + ":INDEX(F:F,ROW()-1))";
            setGrandTotalFormulaCell(gtCell6, noItemsFormula, taxGrandTotalDecimal);

            // Inclusive of Tax Total
            Cell gtCell7 = grandTotalRow.createCell(6);
            gtCell7.setCellValue(totalInclusiveOfTax);
            String incTaxFormula = "SUM(G" + (headerRowNum) + ":INDEX(G:G,ROW()-1))";
            setGrandTotalFormulaCell(gtCell7, incTaxFormula, taxGrandTotalDecimal);

            // Tax percentage blank
            Cell gtCell8 = grandTotalRow.createCell(7);
            // Tax percentages are not summed, so column H gets an empty bordered cell that keeps
            // the frame of the row continuous.
            gtCell8.setCellValue("");
            gtCell8.setCellStyle(boldBorderStyle);

            // Tax Amount Total
            Cell gtCell9 = grandTotalRow.createCell(8);
            gtCell9.setCellValue(totalTaxAmt);
            String taxAmtFormula = "SUM(I" + (headerRowNum) + ":INDEX(I:I,ROW()-1))";
            setGrandTotalFormulaCell(gtCell9, taxAmtFormula, taxGrandTotalDecimal);
            
            // Exclusive of Tax Total
            Cell gtCell10 = grandTotalRow.createCell(9);
            gtCell10.setCellValue(totalExclusiveTax);
            String exclusiveTaxFormula = "SUM(J" + (headerRowNum) + ":INDEX(J:J,ROW()-1))";
            setGrandTotalFormulaCell(gtCell10, exclusiveTaxFormula, taxGrandTotalDecimal);
                        
        }catch(SQLException ex)
        {
            java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            // On a query failure, nothing is written or opened and the partly built workbook is
            // dropped.
            return;
        }
        
        // ==================== Column Auto-Sizing ====================
        for (int i = 0; i < invoiceHeadings.length; i++) {
            // Sizing runs after every row exists, so each width fits the longest value in its
            // column, including the grand total figures.
            sheet.autoSizeColumn(i);
        }

        // ==================== Footer ====================
        Footer sheetFooter = sheet.getFooter();
        // &D, &P and &N are Excel footer codes for the print date, the current page and the total
        // page count.
        sheetFooter.setLeft("&D");
        sheetFooter.setCenter("Powered By : Example Software (Pvt)Ltd.\n www.vendor.example 0300-0000000, 0300-0000001, 0500-000000");
        sheetFooter.setRight("Page &P of &N");
        
        // The web path writes into the shared reports folder and opens the file through a URL,
        // then returns before the desktop code below runs.
        if(Setting.WEB_RUN)
        {
            // Determine final file name
            String fileName = new File(filePath).getName();
            // Only .xlsm and .xlsx names are kept; any other extension, or none, falls back to a
            // fixed .xlsm name.
            if (!fileName.toLowerCase().endsWith(".xlsm") && !fileName.toLowerCase().endsWith(".xlsx")) 
            {
                fileName = "Sales Tax Report.xlsm";
            }
            
            String finalName = fileName;
            // A later web report with the same name overwrites this file, because FileOutputStream
            // replaces existing content.
            File publicFile = this.platformSpecific.getFile("Resources/Reports/" + finalName);

            // Write workbook to public file
            try (FileOutputStream out = new FileOutputStream(publicFile)) 
            {
                wb.write(out);
            } catch (IOException e) 
            {
                // A write failure is only logged, and the code below still tries to publish the
                // file.
                java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, "Failed to write Excel file for web run.", e);
            }
            
            WebAPI webApi = WebAPI.getWebAPI(model.getStageMdi());
            if (webApi != null) 
            {
                // Failures inside this callback are logged there and never reach the caller of
                // generateReport.
                webApi.runAfterUpdate(() -> {
                    try {
                        String publicUrl = webApi.createPublicFile(publicFile.toURI().toURL());
                        reportsFun.openReport(publicUrl);
                    } catch (IOException e) 
                    {
                        java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, "Failed to create public URL for Excel file.", e);
                    } catch (Exception e) 
                    {
                        java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, "Unexpected error in web run.", e);
                    }
                });
            } else 
            {
                java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.WARNING, "WebAPI not available to open report in browser.");
            }
            return;
        }
        
        // ==================== File Handling ====================
        File file = new File(filePath);
        File originalFile = file;
        int copyNumber = 1;

        // With report.xlsx held open elsewhere, the names tried are report(1).xlsx, then
        // report(2).xlsx and so on. The base always comes from the original name, so suffixes
        // never stack.
        while (isFileLocked(file)) {
            String name = originalFile.getName();
            String base = name.substring(0, name.lastIndexOf("."));
            String ext = name.substring(name.lastIndexOf("."));
            file = new File(originalFile.getParent(), base + "(" + copyNumber++ + ")" + ext);
        }

        // Write Excel
        try (FileOutputStream out = new FileOutputStream(file)) {
            // After this write, the message and the auto-open below run whether or not it
            // succeeded, since the catch only logs.
            wb.write(out);
        } catch (IOException e) {
            java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, "Failed to write Excel file for desktop run.", e);
        }

        System.out.println("Report generated successfully! File: " + file.getAbsolutePath());

        // Open the Excel file automatically
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(file);
            } catch (IOException e) 
            {
                java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.WARNING, "Could not open Excel file automatically.", e);
            }
        }
    }

    // ==================== Helper: Create CellStyle ====================
    private CellStyle createStyle(Workbook wb, Font font, HorizontalAlignment hAlign, VerticalAlignment vAlign,
                                  BorderStyle border, IndexedColors borderColor, Short dataFormat,
                                  IndexedColors fillColor, FillPatternType fillPattern) {
        // Every call adds a new style to the workbook, which is why styles are built once before
        // any rows. Null arguments leave POI defaults; a border without a colour gets black, and a
        // fill without a pattern gets a solid fill.
        CellStyle style = wb.createCellStyle();
        if (font != null) {
            style.setFont(font);
        }

        if (hAlign != null) {
            style.setAlignment(hAlign);
        }

        if (vAlign != null) {
            style.setVerticalAlignment(vAlign);
        }

        if (border != null) {
            setAllBorders(style, border, borderColor != null ? borderColor : IndexedColors.BLACK);
        }

        if (dataFormat != null) {
            style.setDataFormat(dataFormat);
        }

        if (fillColor != null) {
            style.setFillForegroundColor(fillColor.getIndex());
            style.setFillPattern(fillPattern != null ? fillPattern : FillPatternType.SOLID_FOREGROUND);
        }

        return style;
    }

    /**
     * Apply border style (all 4 sides) to a CellStyle.
     */
    private static void setAllBorders(CellStyle style, BorderStyle borderStyle, IndexedColors color) {
        // Colour is set for each side separately because POI stores a border colour per side.
        style.setBorderTop(borderStyle);
        style.setBorderBottom(borderStyle);
        style.setBorderLeft(borderStyle);
        style.setBorderRight(borderStyle);
        style.setTopBorderColor(color.getIndex());
        style.setBottomBorderColor(color.getIndex());
        style.setLeftBorderColor(color.getIndex());
        style.setRightBorderColor(color.getIndex());
    }

    // ----- Formula and border helpers -----
    private void setGrandTotalFormulaCell(Cell cell, String formula, CellStyle grandTotalRowStyle)
    {
        // POI takes the formula text without a leading equals sign, as the callers build it.
        cell.setCellFormula(formula);
        cell.setCellStyle(grandTotalRowStyle);
    }

    private void setFormulaDecimalCell(Cell cell, String formula, CellStyle decimalBorderStyle)
    {
        cell.setCellFormula(formula);
        cell.setCellStyle(decimalBorderStyle);
    }

    private void setMergedRegionBorders(CellRangeAddress region, Sheet sheet, BorderStyle border)
    {
        RegionUtil.setBorderTop(border, region, sheet);
        RegionUtil.setBorderBottom(border, region, sheet);
        RegionUtil.setBorderLeft(border, region, sheet);
        RegionUtil.setBorderRight(border, region, sheet);
    }

    /**
     * A file that does not exist counts as free, since FileOutputStream will create it.
     */
    private boolean isFileLocked(File file) {
        if (!file.exists()) {
            return false;
        }

        try {
            // Opening in rw mode does not truncate an existing file. The lock, channel and file
            // are released when this block ends, so the check leaves no lock behind.
            try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw");
                 java.nio.channels.FileChannel channel = raf.getChannel();
                 java.nio.channels.FileLock lock = channel.tryLock()) {

                // If lock is null, the file is likely locked by another process
                return lock == null;
            }
        } catch (Exception e) {
            // Any exception, including a lock already held inside this JVM, counts as locked, so
            // the caller moves on to the next numbered name.
            return true;
        }
    }
}
