/*
 * Builds a landscape PDF profit/loss report from the stock, invoice and return tables. It lists
 * either the products inside one named sub category or every sub category, over a duration chosen
 * in a combo box. The constructor keeps the form controls, and generateReport reads them on each
 * call to build a SQL date filter and a heading. It then runs one grouped stock query plus three
 * amount queries per result row and fills an eight-column table with a grand total. After the
 * document is closed, a footer pass rewrites the bytes, and the result is opened from a file or
 * from an in-memory stream depending on the Setting flags.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Holds only references to the form controls, so every call to generateReport reflects whatever
 * the controls show at that moment, including picker values that an earlier monthly or yearly run
 * wrote back.
 */
public class SubCategoryWiseProfitLossReport {

    private JFXComboBox cbxType;
    private JFXTextField txtSubCategory;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    /**
     * Written only on the web path and the final else path. The desktop path neither sets it nor
     * reads it, so on desktop it may still point at a file from an earlier call.
     */
    private File file = null;
    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private PlatformSpecific platformSpecific;

    /**
     * Builds the translation, connection and platform helpers from the same model, so labels,
     * database access and language checks all follow that model.
     */
    public SubCategoryWiseProfitLossReport(Model model, JFXComboBox cbxType, JFXTextField txtSubCategory, JFXComboBox cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.dbCon = new Connection(model);
        this.platformSpecific = new PlatformSpecific();
        this.cbxType = cbxType;
        this.txtSubCategory = txtSubCategory;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * A SQLException in the data step is logged and the report still comes out, holding only the
     * rows read before the failure and totals for those rows. A DocumentException or IOException
     * stops the method, and nothing is opened.
     */
    public void generateReport() {
        // Receives the PDF only when Setting.IS_DESKTOP is the chosen branch. Later it is reused
        // for the footer pass.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The heading text uses day/month/year, while the SQL filter for custom dates uses the
            // ISO form that LocalDate.toString produces.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            String statement = "";
            // The monthly filter relies on the database clock through CURRENT_TIMESTAMP, while the
            // heading and picker values come from this machine's LocalDate.now().
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                statement = "and MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                // The "MM" pattern always yields two digits, so the month string parses as ISO.
                // For example, month 3 gives year + "-03-01".
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                // The yearly filter keeps rows from the database's current year, and the pickers
                // are set to January 1st through today.
                statement = "and YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                // Both pickers must be filled. If either is null, statement and date stay empty,
                // so the query covers all dates under a blank duration heading.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // The LocalDate values are inlined in ISO yyyy-MM-dd form, and BETWEEN
                    // includes both end days.
                    statement = "and date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                // Overall applies no date filter. If no listed duration matches, statement and
                // date also stay empty, which gives the same unfiltered result with a blank
                // heading.
                statement = "";
                date = hTrans.trans("overall");
            }
            // This flag is true when the type combo shows the translated "serch_by_sub_category"
            // entry; the report then lists products within txtSubCategory, otherwise it lists sub
            // categories. cbxType must hold a value, because a null value throws a
            // NullPointerException that the catch below does not handle.
            boolean isCategoryWiseReport = cbxType.getValue().equals(hTrans.trans("serch_by_sub_category"));
            String type = (isCategoryWiseReport) ? "" : cbxType.getSelectionModel().getSelectedItem().toString();
            // A rotated A4 page is landscape, with 50-point margins on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer = null;
            // WEB_RUN is tested first, so it wins if both flags are set. The file paths reuse the
            // same file name, so each run overwrites the previous report.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CategoryWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/CategoryWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The document must be open before reportHeader or any other content is added.
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            // The font is loaded from a bundled TrueType file with IDENTITY_H and embedding so
            // that the Urdu glyphs in the headings can render.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(BaseColor.BLACK);
            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(BaseColor.WHITE);
            // The three-cell heading row holds the duration on the left, the profit/loss title,
            // and the report type, which is blank in the product case.
            PdfPTable tblReportType = new PdfPTable(3);
            // The Urdu and English branches differ only in font and in setting right-to-left run
            // direction on each cell.
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));
                reportDuration.setBackgroundColor(BaseColor.WHITE); // Set the background color
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان", font));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE); // Set the background color
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);
                PdfPCell reportType = new PdfPCell(new Phrase(type, font));
                reportType.setBackgroundColor(BaseColor.WHITE); // Set the background color
                reportType.setFixedHeight(30);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportDuration.setBackgroundColor(BaseColor.WHITE); // Set the background color
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);
                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss", FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE); // Set the background color
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);
                PdfPCell reportType = new PdfPCell(new Phrase(type, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportType.setBackgroundColor(BaseColor.WHITE); // Set the background color
                reportType.setFixedHeight(30);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }
            // Eight columns: serial, name, sale qty, return qty, net qty, purchase price, sale
            // price and profit/loss. The name column has the widest entry, 15, in the width array.
            PdfPTable my_report_table = new PdfPTable(8);
            float[] columnWidths1 = new float[]{3f, 15f, 5f, 5f, 5f, 5f, 5f, 5f};
            my_report_table.setTotalWidth(columnWidths1);
            my_report_table.setSpacingBefore(10);
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                if (isCategoryWiseReport) {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("ذیلی قسم کا نام"));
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
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Sub Category Name"));
                }
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
            }
            // A width of 110 percent makes the table wider than the space between the margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            // These accumulators run over every result row and feed the grand total row.
            int srNo = 0;
            double totalSalesQty = 0;
            double totalReturnQty = 0;
            double totalNetSales = 0;
            double totalSalesPrice = 0;
            double totalPurchasePrice = 0;
            double totalProfitPrice = 0;
            Formatter formatter1 = new Formatter();
            String qry = "";
            String colName;
            String statement1 = " ";
            SQL sql = new SQL(model);
            
            if (isCategoryWiseReport) { // for product wise report
                colName = "p.p_name";

                // Whichever branch runs, the clause binds the sub category name at the query's
                // only placeholder and groups rows per product.
                if (statement.equals("")) {
                    statement1 = " and pc.name = ? GROUP BY s.product_id, p.p_name";
                } else {
                    statement1 = " and pc.name = ? GROUP BY s.product_id, p.p_name";
                }
            } else {
                colName = "pc.name";
                // Rows are grouped by sub category, so each one appears once with its totals.
                statement1 = " GROUP BY p.sub_category, pc.name";
            }
            // One row per group: in stock rows a negative quantity is a sale and a positive
            // one a return, so saleQty flips the sign of the negatives and balance is negated so
            // that cost reads as a positive amount. Example: rows -5, -3 and +2 give saleQty 8 and
            // returnQty 2.
            qry = "SELECT MIN(s.product_id) AS product_id, MIN(p.sub_category) AS sub_category, "
                    + "sum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, "
                    + "sum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, "
                    + colName + " as name, "
                    + "SUM(balance) * -1 as balance "
                    + "FROM tbl_stock AS s "
                    + "LEFT JOIN tbl_product AS p ON p.id = s.product_id "
                    + "LEFT JOIN tbl_sub_category AS pc ON pc.id = p.sub_category "
                    + "WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') "
                    + statement
                    + statement1;

            System.out.println(qry);

            // Try-with-resources closes the connection and the main statement. The three follow-up
            // statements are prepared on the same connection inside the loop.
            try ( java.sql.Connection con = dbCon.getConnection(); PreparedStatement pst = con.prepareStatement(qry)) {
                // Only the product-wise query has a placeholder; the sub-category query has none.
                if (isCategoryWiseReport) {
                    pst.setString(1, txtSubCategory.getText());
                }
                ResultSet rs = pst.executeQuery();

                // Each group yields one row, and srNo numbers rows from 1.
                while (rs.next()) {
                    srNo++;
                    String name = rs.getString("name");
                    // balance is already negated in SQL, so it reads as a positive purchase cost.
                    // A NULL sum reads as 0.
                    double purPrice = rs.getDouble("balance");
                    // saleQty is NULL for a group without negative stock rows, which getDouble
                    // returns as 0. For example, a group with only a +2 row gives sales 0, returns
                    // 2 and net -2.
                    double salesQty = rs.getDouble("saleQty");
                    double returnQty = rs.getDouble("returnQty");
                    // For example, 8 sold and 2 returned gives a net of 6.
                    double netsales = salesQty - returnQty;
                    double salesPrice = 0;
                    double invPrice = 0;
                    double invReturnPrice = 0;
                    double saleItemReturnPrice = 0;

                    // Sales value per row comes from three follow-up queries that reuse the
                    // same duration filter as the main query, so the date condition must stay
                    // valid against the invoice, invoice return and item return tables as well as
                    // tbl_stock.
                    String productFilter = isCategoryWiseReport ? "product_id = ?"
                            : "product_id IN (SELECT id FROM tbl_product WHERE sub_category = ?)";
                    // The key is the product id in the product case and the sub category id
                    // otherwise. Because the query groups by that column, the MIN aggregate simply
                    // returns the group's single value.
                    Object key = rs.getObject(isCategoryWiseReport ? "product_id" : "sub_category");
                    // Invoice amounts are read first. statement starts with "and", so it extends
                    // the WHERE clause, and when it is empty only the product filter applies.
                    PreparedStatement ps1 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id WHERE " + productFilter + " " + statement);
                    ps1.setObject(1, key);
                    ResultSet rs1 = ps1.executeQuery();
                    // SUM over no rows still returns one row holding NULL, and getDouble turns
                    // that into 0.
                    if (rs1.next()) {
                        invPrice = rs1.getDouble("amt");
                    }
                    // Invoice returns are joined to their header through invoice_id rather than
                    // id.
                    PreparedStatement ps2 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id WHERE " + productFilter + " " + statement);
                    ps2.setObject(1, key);
                    ResultSet rs2 = ps2.executeQuery();
                    if (rs2.next()) {
                        invReturnPrice = rs2.getDouble("amt");
                    }
                    // Item-wise returns are joined to their header through return_id.
                    PreparedStatement ps3 = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id WHERE " + productFilter + " " + statement);
                    ps3.setObject(1, key);
                    ResultSet rs3 = ps3.executeQuery();
                    if (rs3.next()) {
                        saleItemReturnPrice = rs3.getDouble("amt");
                    }
                    // Worked example: invoices 1000, invoice returns 100 and item returns 50 give
                    // salesPrice 850. With a purchase cost of 600, profit is 250.
                    salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);
                    double profit = salesPrice - purPrice;

                    // Both branches emit exactly eight cells, matching the table's column count.
                    // Quantities use getQtyVal and amounts use getAmtVal.
                    if ("Urdu".equals(model.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + name));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getQtyVal(netsales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getAmtVal(profit).toPlainString()));
                    } else {
                        my_report_table.addCell(reportsFun.tDataCellEng("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + name));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getQtyVal(netsales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getAmtVal(profit).toPlainString()));
                    }
                    // The totals add each row's values as shown, so the grand profit equals total
                    // sales price minus total purchase cost.
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netsales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }

            } catch (SQLException ex) {
                // After logging, execution continues to the totals row, so a failed query still
                // produces a report.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The totals row spans the label across 2 columns and then adds six cells, filling all
            // eight columns. It uses the English cell builder in both languages and formats
            // quantity totals with getAmtVal as well.
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(reportsFun.tCellSpanEng((formatter1.getAmtVal(totalSalesQty).toPlainString()), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng((formatter1.getAmtVal(totalReturnQty).toPlainString()), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng((formatter1.getAmtVal(totalNetSales).toPlainString()), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng((formatter1.getAmtVal(totalPurchasePrice).toPlainString()), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng((formatter1.getAmtVal(totalSalesPrice).toPlainString()), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng((formatter1.getAmtVal(totalProfitPrice).toPlainString()), 0));

            reportsFun.reportFooterForLandscape(writer, document);
            // Tables appear in the PDF in the order they are added: heading row, then the sub
            // category title in the product case, then the data table.
            document.add(tblReportType);
            if (isCategoryWiseReport) {

                //Create a table for report title
                PdfPTable table_For_Title = new PdfPTable(1);
                //Now create a cell for table for title and add this cell to the table table_For_Title we created above
                if ("Urdu".equals(model.getLanguageName())) {
                    // The title repeats the sub category name that was bound into the query, so
                    // the header matches the filtered rows.
                    table_For_Title.addCell(reportsFun.headerTextUrdu("ذیلی زمرہ کا نام: " + txtSubCategory.getText()));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Sub Category Name: " + txtSubCategory.getText()));
                }

                // The title spans the full width between the margins, unlike the 110 percent data
                // table.
                table_For_Title.setWidthPercentage(100);
                //Add the table_For_Title table to the document
                document.add(table_For_Title);
            }

            //Add the main report table to the document
            document.add(my_report_table);

            // Closing completes the PDF bytes, which the footer pass below needs as its input.
            document.close();
            if (Setting.WEB_RUN) {
                // The bytes are read before the FileOutputStream is opened, because opening it
                // truncates the same file. The footer x position is the page width minus 35; a
                // landscape A4 page is 842 points wide, giving 807.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publish the file and open it after the next web update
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
                // The finished bytes are copied out and the stream reset before the footer pass
                // writes back into it, so the stream holds only the footer pass output.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                // The same read-then-truncate rewrite is used here. The file is opened only if a
                // PdfViewerService is available; otherwise nothing is shown.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | IOException ex) {
            // Document and I/O failures end the method with only a log entry.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
