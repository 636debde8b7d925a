/*
 * Builds a landscape A4 PDF profit and loss report for a period chosen in a duration combo box. It
 * lists either each product in the one category typed into a text field, or every category.
 * generateReport turns the duration choice into an SQL filter fragment, optional date parameters
 * and header text; for monthly and yearly choices it also moves both date pickers to the range it
 * used. It runs one grouped query over stock movements for quantities and cost, then three amount
 * queries per result row, adding a table row and running totals each time. The closed document
 * then goes through a footer pass and is shown by the web API, the desktop viewer or the mobile
 * PDF viewer service.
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

/**
 * One instance is tied to the screen controls it reads, so a report can be regenerated with new
 * selections by calling generateReport again.
 */
public class CategoryWiseProfitLossReport {

    /**
     * Input controls passed in by the caller; generateReport reads them and, for monthly and
     * yearly durations, also writes the two date pickers.
     */
    private JFXComboBox cbxType;
    private JFXTextField txtCategory;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    /**
     * Output file for the web and mobile paths; it stays null on the desktop path, which writes to
     * memory instead.
     */
    private File file = null;

    /**
     * Helpers built once from the same model: translation for comparing combo labels, database
     * connections, and platform file paths.
     */
    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private PlatformSpecific platformSpecific;

    /**
     * Only stores references and builds helpers; no query or UI work happens until generateReport
     * is called.
     */
    public CategoryWiseProfitLossReport(Model model, JFXComboBox cbxType, JFXTextField txtCategory, JFXComboBox cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.hTrans = new Trans(this.model);
        this.dbCon = new Connection(this.model);
        this.platformSpecific = new PlatformSpecific();

        this.cbxType = cbxType;
        this.txtCategory = txtCategory;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Any DocumentException or IOException is logged and no report is opened, while SQL errors are
     * logged inside and still yield a PDF with whatever rows were read.
     */
    public void generateReport() {

        // In-memory PDF target, used only when Setting.IS_DESKTOP is set and Setting.WEB_RUN is
        // not.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Day-first format used only for the visible "From ... To ..." header text, not for
            // SQL parameters.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // statement is appended raw to every query's WHERE clause, so it must start with AND
            // or be empty; startParam and endParam stay null unless the filter holds placeholders.
            String date = "";
            String statement = "";
            String startParam = null;
            String endParam = null;

            // The selected item is compared with the translated label, so the check follows the
            // current UI language.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // Filters on the database server's clock, while the header text and pickers use
                // the client's date, so both sides must agree on today.
                statement = "AND MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                
                // Builds the first day of the current month as dd/MM/yyyy from the two-digit
                // month, matching dateFormatter's layout for the header.
                String startDate = "01/"+localMonth+"/"+LocalDate.now().getYear();
                
                date = "From "+startDate+" To "+dateFormatter.format(LocalDate.now());
                
                // The same first-of-month date in ISO form, which LocalDate.parse accepts because
                // localMonth is always two digits.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear()+"-"+localMonth+"-"+"01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                statement = "AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                
                String startDate = "01/"+"01"+"/"+LocalDate.now().getYear();
                
                date = "From "+startDate+" To "+dateFormatter.format(LocalDate.now());
                
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear()+"-"+"01"+"-"+"01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                // If either picker is empty, statement and date stay empty, so no date filter
                // applies and the duration cell prints blank.
                if ((dpkStartDate.getValue() != null) && dpkEndDate.getValue() != null) {
                    statement = "AND date BETWEEN ? AND ?";
                    // String.valueOf on a LocalDate gives the ISO yyyy-MM-dd form, which is what
                    // gets bound against the date column.
                    startParam = String.valueOf(dpkStartDate.getValue());
                    endParam = String.valueOf(dpkEndDate.getValue());

                    String startDate = dateFormatter.format((TemporalAccessor) dpkStartDate.getValue());
                    
                    date = "From "+startDate+" To "+dateFormatter.format((TemporalAccessor) dpkEndDate.getValue());
                }
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                statement = "";
                date = hTrans.trans("overall");
            }
            
            // True means one category's products are listed and txtCategory's text is bound as a
            // parameter; false means all categories, with the selected type text shown in the
            // header.
            boolean isCategoryWiseReport = cbxType.getValue().equals(hTrans.trans("serch_by_category"));
            String type = isCategoryWiseReport ? ""
                    : cbxType.getSelectionModel().getSelectedItem().toString();

            //New Document A4
            Document document = new Document(PageSize.A4.rotate(),
                    50, 50, 50, 50);

            // Which writer target is chosen decides where the footer pass later reads the bytes
            // back from, so these branches must match the ones after close.
            PdfWriter writer = null;

            // Setting.WEB_RUN is checked before Setting.IS_DESKTOP, so if both are set the file
            // path is used.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CategoryWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/CategoryWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // The document must be open before reportHeader and any later content are written.
            document.open();
            
            ReportsFun reportsFun = new ReportsFun(model);

            //pdf header
            reportsFun.reportHeader(document);

            // An embedded TrueType font with IDENTITY_H encoding, so Urdu glyphs render in the
            // header cells.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(BaseColor.BLACK);
            
            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(BaseColor.WHITE);
                    
            // Three-cell heading row: duration text, report title and report type.
            PdfPTable tblReportType = new PdfPTable(3);
            

            // Urdu cells get right-to-left run direction and the embedded font; the English branch
            // builds the same three cells with Helvetica.
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date,font));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);
                
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان",font));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);
                
                PdfPCell reportType = new PdfPCell(new Phrase(type,font));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
                
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date,FontFactory.getFont("Helvetica", 12, Font.BOLD, BaseColor.BLACK)));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);
                
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss",FontFactory.getFont("Helvetica", 12, Font.BOLD, BaseColor.BLACK)));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);
                
                PdfPCell reportType = new PdfPCell(new Phrase(type,FontFactory.getFont("Helvetica", 12, Font.BOLD, BaseColor.BLACK)));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }

            //////////////////////my table
            PdfPTable my_report_table = new PdfPTable(8);

            // Relative column widths total 48, so the name column gets 15 of 48 parts, about 31
            // percent, and the other columns 5 parts each except the 3-part serial column.
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5});
            my_report_table.setSpacingBefore(10);

            // Header texts must stay in the same order as the eight data cells added per row
            // below.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                if (isCategoryWiseReport) {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("قسم کا نام"));
                }

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("واپسی کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نیٹ سیلز"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                if (isCategoryWiseReport) {
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Category Name"));
                }

                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
            }

            // 110 percent makes the table wider than the space between the 50-point margins, so it
            // reaches into them.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Running sums for the grand total row; they only grow inside the row loop.
            int srNo = 0;
            double totalSalesQty = 0.0;
            double totalReturnQty = 0.0;
            double totalNetSales = 0.0;
            double totalSalesPrice = 0.0;
            double totalPurchasePrice = 0.0;
            double totalProfitPrice = 0.0;

            Formatter formatter = new Formatter();

            String qry = "";

            String statement1 = " ";

            String colName;

            // Category-wise rows are grouped per product and limited to the category name bound
            // later; the other choice groups by category instead.
            if (isCategoryWiseReport) {
                colName = "p.p_name";
                if (statement.equals("")) {
                    statement1 = " and pc.category_name = ? GROUP BY s.product_id, p.p_name";
                } else {
                    statement1 = " and pc.category_name = ? GROUP BY s.product_id, p.p_name";
                }
            } else {
                colName = "pc.category_name";
                // Rows are grouped by category, so each one appears once with its totals.
                statement1 = " GROUP BY p.category, pc.category_name";
            }

            // Sales are stored as negative stock quantities and returns as positive ones, so stock
            // rows of -5, -3 and +2 give saleQty 8 and returnQty 2. Balance is summed and negated
            // to give the cost used as purchase price. MIN picks the grouping key so the per-row
            // queries can filter on it.
            qry = "SELECT MIN(s.product_id) AS product_id, MIN(p.category) AS category, "
                    + "sum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, "
                    + "sum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, "
                    + ""+colName+" as name, "
                    + "SUM(balance) * -1 as balance "
                    + "FROM tbl_stock AS s "
                    + "LEFT JOIN tbl_product AS p ON p.id = s.product_id "
                    + "LEFT JOIN tbl_category AS pc ON pc.id = p.category "
                    + "WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') " + statement + statement1;

            // Try-with-resources closes the connection after the loop; the inner statements run on
            // this same connection while it is open.
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement ps = con.prepareStatement(qry);
                // Placeholder order follows the query text: date bounds come first, then the
                // category name. For a custom range the dates take slots 1 and 2 and the category
                // slot 3; otherwise the category takes slot 1.
                int paramIndex = setDateRange(ps, 1, startParam, endParam);
                if (isCategoryWiseReport) {
                    ps.setString(paramIndex, txtCategory.getText());
                }
                ResultSet rs = ps.executeQuery();

                // Each group becomes one table row; srNo counts rows from 1.
                while (rs.next()) {

                    srNo++;

                    String name = rs.getString("name");

                    double salesQty;
                    double returnQty;
                    double netsales;
                    double salesPrice;
                    double invPrice;
                    double invReturnPrice;
                    double saleItemReturnPrice;

                    // getDouble returns 0 for SQL NULL, so a group with no sale rows, where the
                    // CASE without ELSE sums to NULL, shows 0.
                    double purPrice = rs.getDouble("balance");

                    salesQty = rs.getDouble("saleQty");
                    returnQty = rs.getDouble("returnQty");

                    // Net quantity is sold minus returned; with 8 sold and 2 returned it is 6.
                    netsales = salesQty - returnQty;

                    salesPrice = 0.0;
                    invPrice = 0.0; 
                    invReturnPrice = 0.0;
                    saleItemReturnPrice = 0.0;

                    // The product key filters one product directly, while the category key matches
                    // every product in that category through a subquery.
                    String productFilter = isCategoryWiseReport ? "product_id = ?"
                            : "product_id IN (SELECT id FROM tbl_product WHERE category = ?)";
                    // Reads whichever MIN column matches the grouping, so the key identifies the
                    // current row's product or category.
                    Object key = rs.getObject(isCategoryWiseReport ? "product_id" : "category");
                    PreparedStatement ps1 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail "
                            + "LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id "
                            + "WHERE " + productFilter + " " + statement);
                    ps1.setObject(1, key);
                    // The key takes slot 1, so any date bounds start at 2. The same
                    // duration filter text is appended here, so sales amounts cover the same
                    // period as the stock quantities.
                    setDateRange(ps1, 2, startParam, endParam);
                    ResultSet rs1 = ps1.executeQuery();

                    if (rs1.next()) {
                        invPrice = rs1.getDouble("amt");
                    }
                    
                    // Sums invoice-return amounts for the same key and period; the join here is on
                    // invoice_id, not on the header's own id.
                    PreparedStatement ps2 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail "
                            + "LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id "
                            + "WHERE " + productFilter + " " + statement);
                    ps2.setObject(1, key);
                    setDateRange(ps2, 2, startParam, endParam);
                    ResultSet rs2 = ps2.executeQuery();

                    if (rs2.next()) {
                        invReturnPrice = rs2.getDouble("amt");
                    }
                    
                    // Item-wise return amounts, the third part subtracted from invoice sales.
                    PreparedStatement ps3 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail "
                            + "LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id "
                            + "WHERE " + productFilter + " " + statement);
                    ps3.setObject(1, key);
                    setDateRange(ps3, 2, startParam, endParam);
                    ResultSet rs3 = ps3.executeQuery();

                    if (rs3.next()) {
                        saleItemReturnPrice = rs3.getDouble("amt");
                    }
                    
                    // Net sales value: invoices minus both kinds of returns. For example 1000
                    // invoiced, 100 and 50 returned gives 850.
                    salesPrice = invPrice - (invReturnPrice+saleItemReturnPrice);

                    // With 850 net sales and a cost of 600, profit is 250; a negative result is a
                    // loss.
                    double profit = salesPrice - purPrice;

                    // The eight cells must match the header order: serial, name, three quantities,
                    // then purchase, sale and profit amounts.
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

                    // Totals add each row's values as shown, including negative profits, so losses
                    // reduce the grand profit total.
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netsales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }
            } catch (SQLException ex) {
                // A failed query ends the loop early, but the table, totals and PDF are still
                // produced from the rows already added.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Grand total
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            // The label spans the serial and name columns, and the six total cells follow in
            // header order: three quantities, purchase, sale and profit.
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalProfitPrice).toPlainString(), 0));

            // Receives the writer and document before any tables are added to the document.
            reportsFun.reportFooterForLandscape(writer, document);

            // Content order in the PDF: report header, heading row, the optional category line,
            // then the data table.
            document.add(tblReportType);

            // The category line appears only for the product-within-category report, showing the
            // typed category name.
            if (isCategoryWiseReport) {
                PdfPTable table_For_Title = new PdfPTable(1);

                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("قسم کا نام: " + txtCategory.getText()));

                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Category Name: " + txtCategory.getText()));
                }

                table_For_Title.setWidthPercentage(100);

                document.add(table_For_Title);
            }

            //my set table
            document.add(my_report_table);

            // Closing finishes the PDF, so the bytes read below are the complete first-pass
            // document.
            document.close();

            // Second pass: the finished bytes are rewritten through reportFooterPage at x equal to
            // page width minus 35 and y equal to 15. On rotated A4, 842 points wide, that gives x
            // 807.
            if (Setting.WEB_RUN) {
                // The bytes must be read before the FileOutputStream opens, because opening it
                // truncates the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);

                FileOutputStream fout = new FileOutputStream(file);

                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                // Publishing waits until the web view has updated; if the URL conversion fails,
                // path stays null and is still passed to openReport.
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
                // The same stream is used as the source snapshot and as the target, reset in
                // between, so the footer output replaces the original bytes in that stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);

                // Opens the stream holding the footer-pass output.
                reportsFun.openReport(outputStream);
            } else {
                // Same read-then-truncate order as the web branch; the rewritten file is then
                // handed to the mobile PDF viewer service.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);

                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                // If no PdfViewerService is available the file is written but nothing is opened.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Binds start and end at consecutive slots from index only when start is non-null, and returns
     * the next free slot. From index 1 it binds slots 1 and 2 and returns 3; with no dates it
     * returns 1 unchanged. This matches statement, which holds placeholders only when startParam
     * is set.
     */
    private static int setDateRange(PreparedStatement ps, int index, String start, String end) throws SQLException {
        if (start != null) {
            ps.setString(index++, start);
            ps.setString(index++, end);
        }
        return index;
    }
}
