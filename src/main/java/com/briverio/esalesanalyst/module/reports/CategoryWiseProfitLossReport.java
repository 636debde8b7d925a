/*
 * Builds a landscape A4 profit/loss PDF from stock, invoice and return tables, either per category
 * or per product within one category, and hands it to the web, desktop or mobile viewer.
 * generateReport reads the duration, type, category and unit controls passed to the constructor,
 * turns the duration into an SQL date filter and a printed label, and writes the computed range
 * back into the date pickers. One grouped stock query gives quantities and cost per row, and three
 * more queries per row give sale and return amounts. The whole document is rendered into an
 * in-memory buffer first. ReportsFun then stamps a footer onto it and delivers it according to the
 * platform flags in Setting.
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
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryWiseProfitLossReport {

    /**
     * These controls are only read when generateReport runs, so the report reflects their values
     * at that moment; cbxType decides the grouping and cbxProductUom decides whether quantities
     * are shown per pack.
     */
    private final JFXComboBox<String> cbxType;
    private final JFXTextField txtCategory;
    private final JFXComboBox<String> cbxDuration;
    private final JFXDatePicker dpkStartDate, dpkEndDate;
    private final JFXComboBox<String> cbxProductUom;

    /**
     * Only assigned on a web run, where it is the target the footer pass writes into and the file
     * later published as a public URL; on other platforms it stays null.
     */
    private File file = null;
    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;

    /**
     * The constructor only stores the controls and creates its helpers. No query runs until
     * generateReport is called.
     */
    public CategoryWiseProfitLossReport(Model model, JFXComboBox<String> cbxType, JFXTextField txtCategory,
                                        JFXComboBox<String> cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate,
                                        JFXComboBox<String> cbxProductUom) {
        this.model = model;
        this.hTrans = new Trans(this.model);
        this.dbCon = new DbConnection(this.model);
        this.platformSpecific = new PlatformSpecific();

        this.cbxType = cbxType;
        this.txtCategory = txtCategory;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxProductUom = cbxProductUom;
    }

    /**
     * Every failure of PDF building or file access is logged, and then the method returns without
     * showing a report. An SQLException inside the row loop is only logged, and the document is
     * still finished with whatever rows were added before it.
     */
    public void generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            String statement = "";
            // Each branch sets statement, a WHERE fragment whose %s placeholders are later filled
            // with a table alias, and date, the range label printed in the header. If no branch
            // matches, both stay empty, so no date filter is applied and the label is blank.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                // Daily overwrites both pickers with today before reading them back, so the null
                // check below always passes here and the BETWEEN covers a single day.
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(monthFormatter);
                // Two placeholders here, while the BETWEEN forms have one. Every caller passes the
                // alias twice, and String.format ignores the surplus argument for the
                // one-placeholder forms.
                statement = " AND MONTH(%s.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                // Rebuilds the first day of the month as an ISO yyyy-MM-dd string from the
                // two-digit month, so the picker shows the same range that the label prints in
                // dd/MM/yyyy.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                statement = " AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // Custom keeps the pickers as the user set them. If either one is empty, statement
                // and date stay empty and the report covers all dates under a blank label.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                // Overall applies no date filter, and the translated word itself becomes the
                // header label.
                statement = "";
                date = hTrans.trans("overall");
            }

            // True means one category is broken down by product (grouped by p_name). Otherwise
            // every category is listed and the selected type text is printed in the header cell.
            boolean isCategoryWiseReport = cbxType.getValue().equals(hTrans.trans("search_by_category"));
            String type = isCategoryWiseReport ? "" : cbxType.getSelectionModel().getSelectedItem();

            // Rotating A4 gives a page 842 points wide, which the footer position later uses. The
            // 50-point margins are the first thing the 110 percent table width is measured
            // against.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            // All three branches render into byteArrayOutputStream. outputStream is only the final
            // destination that the footer pass writes into later; on desktop there is none and the
            // buffer itself is returned.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());

                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If the viewer service is missing or no directory is chosen, the RuntimeException
                // is not caught by this method's catch, so it propagates to the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader and the later add calls can write
            // content.
            document.open();

            reportsFun.reportHeader(document);

            // Identity-H encoding with embedding enabled lets the Times New Roman glyphs for the
            // Urdu title and the date label render in the PDF.
            BaseFont baseFont = BaseFont.createFont("assets/font/TimesNewRoman.ttf", "Identity-H", true);
            Font font = new Font(baseFont, 12, Font.BOLD);
            font.setColor(Color.BLACK);
            Font whiteFont = new Font(baseFont, 12, Font.BOLD);
            whiteFont.setColor(Color.WHITE);

            PdfPCell reportType;
            // Three borderless cells form the header line: the date range on the left, the
            // profit/loss title, and the type on the right.
            PdfPTable tblReportType = new PdfPTable(3);
            // The Urdu branch uses the embedded font with right-to-left run direction. The English
            // branch uses ReportsFun's large header font, and its title includes the selected
            // unit.
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان", font));
                profitLossTitle.setBackgroundColor(Color.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(Color.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                reportType = new PdfPCell(new Phrase(type, font));
                reportType.setBackgroundColor(Color.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(Color.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss (" + cbxProductUom.getValue() + ")", ReportsFun.FONT_HEADER_BLACK_LARGE));
                profitLossTitle.setBackgroundColor(Color.WHITE);
                profitLossTitle.setFixedHeight(30);
                profitLossTitle.setBorderColor(Color.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                reportType = new PdfPCell(new Phrase(type, ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportType.setBackgroundColor(Color.WHITE);
                reportType.setFixedHeight(30);
                reportType.setBorderColor(Color.WHITE);
            }
            // These alignments are set after the branch because they apply to the type cell in
            // both languages.
            reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
            reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblReportType.addCell(reportType);

            // The nine columns are serial number, name, three quantities, cost, sale amount,
            // profit and percentage. Because a width percentage is also set, these values act as
            // proportions, so the name column gets 15 of 53 parts.
            PdfPTable my_report_table = new PdfPTable(9);
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5, 5});
            my_report_table.setSpacingBefore(10f);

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
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان (٪)"));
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
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss (%)"));
            }

            // 110 percent lets the table extend past the 50-point side margins, giving the nine
            // columns more room on the page.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(PdfPTable.ALIGN_CENTER);

            int srNo = 0;
            // These totals feed the Grand Total row. They are summed from the per-row values after
            // unit conversion.
            double totalSalesQty = 0, totalReturnQty = 0, totalNetSales = 0, totalSalesPrice = 0, totalPurchasePrice = 0, totalProfitPrice = 0;

            Formatter formatter = new Formatter();
            String name;
            double purPrice, salesPrice, saleQty, returnQty, netSales, profit, profitInPer;
            int packing;
            String colName;
            String categoryStatement = " ";
            SQL sql = new SQL(model);

            // In product mode the rows are restricted to the category typed in txtCategory, using
            // the fragment that sql.getPString builds from that field.
            if (isCategoryWiseReport) {
                colName = "p_name";
                categoryStatement = " and category_name = " + sql.getPString(txtCategory) + " ";
            } else {
                colName = "category_name";
            }

            // Sales are negative stock movements, returns positive ones
            String qry = "SELECT sum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, sum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, " + colName + ", ROUND(SUM(balance) * -1, 6) AS balance, avg(CAST(p.SIZE AS integer)) AS packing FROM tbl_stock AS s LEFT JOIN tbl_product AS p ON p.id = s.product_id LEFT JOIN tbl_category AS c ON c.id = p.category WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return')" + String.format(statement, "s", "s")  + categoryStatement + " GROUP BY " + colName;
            // The grouped query counts negative stock quantities as sales and positive ones as
            // returns. For quantities -10, -5 and +3 it gives saleQty 15 and returnQty 3, and its
            // negated balance sum serves as the purchase cost. The connection is closed when the
            // block ends, after all per-row queries have used it.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);

                // Each result row is one product or one category, depending on colName, and srNo
                // numbers the rows from 1.
                while (rs.next()) {
                    srNo++;
                    // In base unit mode quantities are divided by the pack size
                    if (cbxProductUom.getValue().equals(hTrans.trans("base_unit"))) {
                        // A pack size of zero, including a NULL average that getInt reads as 0,
                        // becomes 1 so the divisions below cannot divide by zero. With packing 12,
                        // a saleQty of 24 is shown as 2.
                        packing = rs.getInt("packing") == 0 ? 1 : rs.getInt("packing");
                    } else {
                        packing = 1;
                    }

                    name = rs.getString(colName);
                    purPrice = rs.getDouble("balance");
                    saleQty = rs.getDouble("saleQty") / packing;
                    returnQty = rs.getDouble("returnQty") / packing;
                    // Net sales are computed after the division, so with 15 sold and 3 returned at
                    // packing 1 the column shows 12.
                    netSales = saleQty - returnQty;

                    double invPrice = 0;
                    double invReturnPrice = 0;
                    double saleItemReturnPrice = 0;

                    // Each of the three per-row queries binds the row's name as a parameter and
                    // repeats the same date filter, aliased to the header table. A missing row or
                    // NULL sum leaves its amount at 0.
                    PreparedStatement invoicePs = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id INNER JOIN tbl_category AS c ON c.id = p.category WHERE " + colName + " = ? " + String.format(statement, "inv", "inv"));
                    invoicePs.setString(1, name);
                    ResultSet invoiceRs = invoicePs.executeQuery();
                    if (invoiceRs.next()) {
                        invPrice = invoiceRs.getDouble("amt");
                    }

                    // Invoice returns are joined to their header by invoice_id, so the date filter
                    // here tests the date stored on the return header.
                    PreparedStatement invoiceReturnPs = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id INNER JOIN tbl_category AS c ON c.id = p.category WHERE " + colName + " = ? " + String.format(statement, "inv", "inv"));
                    invoiceReturnPs.setString(1, name);
                    ResultSet invoiceReturnRs = invoiceReturnPs.executeQuery();
                    if (invoiceReturnRs.next()) {
                        invReturnPrice = invoiceReturnRs.getDouble("amt");
                    }

                    // Item-wise returns are joined through return_id. Their amount is subtracted
                    // from sales in the same way as invoice returns.
                    PreparedStatement itemReturnPs = con.prepareStatement("SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id INNER JOIN tbl_category AS c ON c.id = p.category WHERE " + colName + " = ? " + String.format(statement, "inv", "inv"));
                    itemReturnPs.setString(1, name);
                    ResultSet itemReturnRs = itemReturnPs.executeQuery();
                    if (itemReturnRs.next()) {
                        saleItemReturnPrice = itemReturnRs.getDouble("amt");
                    }

                    // The invoiced amount less both kinds of return: 1000 invoiced with 100 and 50
                    // returned gives 850, and with a cost of 600, profit is 250.
                    salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);
                    profit = salesPrice - purPrice;
                    // The percentage is relative to cost. Continuing the example, 250 / 600 * 100
                    // is about 41.67. If both amounts are 0 it is 0, and a zero cost with nonzero
                    // sales is shown as 100.
                    profitInPer = ((salesPrice == 0 && purPrice == 0) ? 0 : ((purPrice == 0) ? 100 : ((profit / purPrice) * 100)));

                    if ("Urdu".equals(model.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(name));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(saleQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(netSales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(profit).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(profitInPer).toPlainString()));
                    } else {
                        my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        my_report_table.addCell(reportsFun.tDataCellEng(name));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(saleQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(netSales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(profit).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(profitInPer).toPlainString()));
                    }

                    // Running totals add the converted quantities and the amounts exactly as they
                    // were displayed.
                    totalSalesQty += saleQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netSales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }

            } catch (SQLException ex) {
                // Logging here lets the method fall through, so the totals row and the PDF are
                // still produced from the rows read so far.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The grand percentage uses the same zero rules, applied to the summed profit and
            // cost, so it is not an average of the row percentages.
            profitInPer = ((totalSalesPrice == 0 && totalPurchasePrice == 0) ? 0 : ((totalPurchasePrice == 0) ? 100 : ((totalProfitPrice / totalPurchasePrice) * 100)));

            // The label is given a span of 2 so it can sit under the serial and name columns,
            // followed by one total for each of the seven value columns.
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalProfitPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(profitInPer).toPlainString(), 0));

            // Content is added in reading order: the header line, then the category title in
            // product mode, then the data table. The tables are built earlier but only placed
            // here.
            document.add(tblReportType);
            if (isCategoryWiseReport) {
                PdfPTable table_For_Title = new PdfPTable(1);
                // The title line combines the translated caption with the category text the rows
                // were filtered on.
                table_For_Title.addCell(reportsFun.headerTextEng(hTrans.trans("category_name_c") + " " + txtCategory.getText()));
                table_For_Title.setWidthPercentage(100f);
                document.add(table_For_Title);
            }
            document.add(my_report_table);
            // Closing finishes the PDF bytes in the buffer, which the footer pass below needs
            // complete.
            document.close();

            // Web runs write the buffer into the report file with the footer, then publish the file
            // as a public URL once the UI has updated. If the URL conversion fails, path stays null
            // and null is passed to openReport.
            if (Setting.WEB_RUN) {
                // The footer is drawn 35 points left of the page's right edge and 15 points above
                // the bottom, so for landscape A4 at x 807.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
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
                // On desktop the stamped PDF comes back as a new buffer, which replaces the old
                // one and is handed to openReport.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // On mobile the stamped bytes go to the stream chosen earlier, and the viewer
                // service, if present, then opens the PDF.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Font loading, file creation and document errors end up here, so the user gets no
            // report and the cause is only visible in the log.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
