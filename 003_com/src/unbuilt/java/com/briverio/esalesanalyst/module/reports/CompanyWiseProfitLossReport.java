/*
 * Builds a landscape A4 PDF profit and loss report from the stock, invoice and return tables, then
 * opens it on the running platform. The constructor stores the filter controls, and generateReport
 * reads them. The duration choice becomes an SQL date filter plus a heading, and the type choice
 * decides whether rows are the products of one company or whole companies. One grouped stock query
 * gives quantities and purchase value per row, and three sum queries per row give sales amounts,
 * from which profit and running totals are derived. The document is written to a file or a memory
 * buffer, passed through a footer stamping step, then shown.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

@SuppressWarnings({"ConvertToStringSwitch","ToArrayCallWithZeroLengthArrayArgument"})
public class CompanyWiseProfitLossReport {

    // The five filter controls are shared with the caller's screen; generateReport reads them and,
    // for the monthly and yearly durations, also writes new values into both date pickers.
    private JFXComboBox cbxType;
    private JFXTextField txtCompany;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;

    // Output file, set only on the web and non-desktop paths; on the desktop path it keeps
    // whatever value it already had, because that path writes to memory instead.
    private File file = null;
    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private PlatformSpecific platformSpecific;

  

    // Stores the model and controls and creates the translation, database and platform helpers
    // from the same model, so every later lookup uses the model's language and connection
    // settings.
    public CompanyWiseProfitLossReport(Model model, JFXComboBox cbxType, JFXTextField txtCompany, JFXComboBox cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        hTrans = new Trans(this.model);
        dbCon = new Connection(this.model);
        platformSpecific = new PlatformSpecific();
        this.cbxType = cbxType;
        this.txtCompany = txtCompany;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    // Runs the whole report in one pass: date filter, PDF setup, header table, data rows from the
    // database, grand total, footer stamping and display. Document and I/O errors are logged and
    // end the method without showing a report.
    public void generateReport() {       
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Display format for the heading text only; the SQL filter uses the pickers' own ISO
            // form, as in the custom branch.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            String statement = "";
            // The selected duration is compared with the translated labels, so the choice is
            // checked in the current language. If no branch matches, statement and date stay
            // empty, which gives an unfiltered query and a blank duration cell.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {

                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // The filter begins with AND because it is appended after the stock_type condition
                // in the main query and after productFilter in the three amount queries.
                statement = "AND MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                // The pickers are moved to match the period actually queried. For month 03 of year
                // Y, the string parsed is "Y-03-01" and the heading starts "From 01/03/Y".
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                statement = "AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                // The yearly period runs from the first of January of the current year up to
                // today, both in the heading and in the pickers.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                // When either date is missing, statement and date remain empty, so the report
                // covers all dates and shows no period.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // The dates are embedded as literals with no placeholders, so each later query
                    // still has its company or key as parameter 1.
                    statement = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format((TemporalAccessor) dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format((TemporalAccessor) dpkEndDate.getValue());
                }
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                statement = "";
                // Overall adds no date filter, and the translated word itself is used as the
                // period heading.
                date = hTrans.trans("overall");
            }
            // Company-wise mode lists the products of the company typed in txtCompany. Any other
            // type lists one row per company and prints the selected type in the header instead.
            boolean isCompanyWiseReport = cbxType.getValue().equals(hTrans.trans("serch_by_company"));
            String type = isCompanyWiseReport ? "" : cbxType.getSelectionModel().getSelectedItem().toString();

            //1. Create Document 
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            // The writer is kept after the document is closed because its page size places the
            // page footer.
            PdfWriter writer = null;

//2. Create Instance of PdfWriter class
            if (Setting.WEB_RUN) {
                // The web run check comes first, so it wins even when the desktop flag is also
                // set. The web and mobile paths write straight to a file that is read back after
                // closing.
                file = platformSpecific.getFile("Resources/Reports/CompanyWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                // On desktop the PDF stays in memory until the footer pass rewrites it into the
                // same buffer.
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/CompanyWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
//3. Open the document
            document.open();

            //4. Add Items to the document here
            ReportsFun reportsFun = new ReportsFun(model);

            //Report Header
            reportsFun.reportHeader(document);

            //Report Body.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(BaseColor.BLACK);
            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(BaseColor.WHITE);

            // Three-cell title strip: period on the left, report title and type on the right. It
            // is added to the document before the data table.
            PdfPTable tblReportType = new PdfPTable(3);
            if ("Urdu".equals(model.getLanguageName())) {
                //Report Duration Information Begin               
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(BaseColor.WHITE);
                // Right-to-left run direction is set on each Urdu cell, so alignment is applied
                // within RTL text.
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                //Report Title
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان", font));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                //Report Type
                PdfPCell reportType = new PdfPCell(new Phrase(type, font));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            } else {
                //Report Duration Information Begin               
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                //Report Title
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss", FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                //Report Type
                PdfPCell reportType = new PdfPCell(new Phrase(type, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }

            //Creat PdfTable class object
            PdfPTable my_report_table = new PdfPTable(8);
            // The array sets the column proportions out of a total of 48, so the name column gets
            // 15/48 of the width. The 110 percent set below decides the overall width.
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5});
            my_report_table.setSpacingBefore(10);

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                if (isCompanyWiseReport) {
                    // In company-wise mode the second column holds product names; otherwise it
                    // holds company names, matching colName below.
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
                }
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("واپسی کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نیٹ سیلز"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                if (isCompanyWiseReport) {
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Company Name"));
                }
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
            }
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // srNo numbers the rows from 1. The six totals feed the grand total row and stay zero
            // when no rows come back.
            int srNo = 0;
            double totalSalesQty = 0;
            double totalReturnQty = 0;
            double totalNetSales = 0;
            double totalSalesPrice = 0;
            double totalPurchasePrice = 0;
            double totalProfitPrice = 0;

            Formatter formatter = new Formatter();
            String qry = "";
            String statement1 = " ";
            String colName;
            if (isCompanyWiseReport) {
                colName = "p_name";
                // Both branches build the same clause: the company placeholder and grouping by
                // product id and name, with the date filter placed before it.
                if (statement.equals("")) {
                    statement1 = " and company_name = ? GROUP BY s.product_id, p."+colName;
                } else {
                    statement1 = " and company_name = ? GROUP BY s.product_id, p."+colName;
                }
            } else {
                colName = "company_name";
                // Rows are grouped by company, so each one appears once with its totals.
                statement1 = " GROUP BY p."+colName;
            }                   
            // Per group, positive stock quantities add up to returnQty and negative ones, sign
            // flipped, to saleQty. For example, rows of -10, -5 and +3 give saleQty 15 and
            // returnQty 3. Balance is summed and negated to give the purchase value.
            qry = "SELECT MIN(s.product_id) AS product_id, sum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, sum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, p." + colName + ", SUM(balance) * -1 as balance FROM tbl_stock AS s LEFT JOIN tbl_product AS p ON p.id = s.product_id WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') " + statement + statement1;           
            // Connection and main statement close when the block ends; SQL errors are logged, and
            // the table keeps any rows added before the failure.
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement(qry)) {
                if (isCompanyWiseReport) {
                    // Only the company-wise clause has a placeholder, so the parameter is bound
                    // only in that mode.
                    ps.setString(1, txtCompany.getText());
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    srNo++;
                    String name = rs.getString(colName);
                    double purPrice = rs.getDouble("balance");
                    // A group with no sale rows makes the SUM NULL, and getDouble then returns 0.
                    double salesQty = rs.getDouble("saleQty");
                    double returnQty = rs.getDouble("returnQty");
                    // Net sale quantity is sales minus returns: 15 - 3 gives 12.
                    double netsales = salesQty - returnQty;
                    double salesPrice = 0;

                    double invPrice = 0;
                    double invReturnPrice = 0;
                    double saleItemReturnPrice = 0;
                    // Each amount query is restricted to the row's key: a single product id in
                    // company-wise mode, or every product of the row's company otherwise.
                    String productFilter = isCompanyWiseReport ? "product_id = ?"
                            : "product_id IN (SELECT id FROM tbl_product WHERE company_name = ?)";
                    // The key is read with the same column the filter expects, so one bind call
                    // serves both modes.
                    Object key = rs.getObject(isCompanyWiseReport ? "product_id" : colName);
                    // Three sums over detail lines in the same period: invoices, invoice returns
                    // and item-wise returns. A missing or NULL sum leaves the amount at 0.
                    PreparedStatement ps1 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id WHERE " + productFilter + " " + statement);
                    ps1.setObject(1, key);
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        invPrice = rs1.getDouble("amt");
                    }
                    PreparedStatement ps2 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id WHERE " + productFilter + " " + statement);
                    ps2.setObject(1, key);
                    ResultSet rs2 = ps2.executeQuery();
                    if (rs2.next()) {
                        invReturnPrice = rs2.getDouble("amt");
                    }
                    PreparedStatement ps3 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id WHERE " + productFilter + " " + statement);
                    ps3.setObject(1, key);
                    ResultSet rs3 = ps3.executeQuery();
                    if (rs3.next()) {
                        saleItemReturnPrice = rs3.getDouble("amt");
                    }

                    // Net sales amount is the invoiced amount minus both kinds of return. For
                    // example, 1500 - (200 + 100) gives 1200, and with a purchase value of 800 the
                    // profit is 400; a negative result is a loss.
                    salesPrice = (invPrice - (invReturnPrice + saleItemReturnPrice));
                    double profit = salesPrice - purPrice;

                    // Urdu and English rows fill the same eight columns in the same order and
                    // differ only in cell styling.
                    if ("Urdu".equals(model.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + name));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(netsales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(profit).toPlainString()));
                    } else {
                        my_report_table.addCell(reportsFun.tDataCellEng("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + name));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(netsales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(profit).toPlainString()));
                    }

                    //Addup Total Value
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netsales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //Footer - Grand Total
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalProfitPrice).toPlainString(), 0));

            //Report Footer
            reportsFun.reportFooterForLandscape(writer, document);
            //Adding tables to the document
            document.add(tblReportType);

            // Only the company-wise report shows which company its product rows belong to, between
            // the title strip and the data table.
            if (isCompanyWiseReport) {
//            PDF Table for Title Company Name
                PdfPTable table_For_Title = new PdfPTable(1);
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("کمپنی کا نام: " + txtCompany.getText()));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Company Name: " + txtCompany.getText()));
                }
                table_For_Title.setWidthPercentage(100);
                //Adding PDF Table to the document
                document.add(table_For_Title);
            }

            // The data table goes last, after the title strip and the optional company line.
            document.add(my_report_table);

            //5. Close the document and PdfWriter instances
            document.close();
            if (Setting.WEB_RUN) {
                // The whole file is read into memory before the output stream reopens and
                // truncates it, then the stamped version is written back. On a landscape A4 page
                // 842 points wide, the position given is 807, 15.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publishing and opening are deferred to the web layer's update callback. If the
                // URL cannot be formed, path stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());                    
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The finished bytes are copied out and the stream is emptied before it is handed
                // to reportFooterPage as its output target.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The buffer now holds the stamped PDF written by reportFooterPage.
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The file is opened only if a PDF viewer service is present; otherwise nothing is
                // shown.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
