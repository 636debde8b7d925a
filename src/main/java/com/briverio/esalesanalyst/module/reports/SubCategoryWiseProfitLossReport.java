/*
 * Builds a landscape A4 profit and loss PDF from sales stock movements, either one row per
 * sub-category or one row per product inside a typed sub-category, and then hands the PDF to the
 * web, desktop or mobile viewer. The constructor only stores the caller's input controls and
 * creates helpers, and generateReport reads those controls fresh on each call. generateReport
 * turns the chosen duration into an SQL date filter and a label, runs one grouped stock query, and
 * then runs three amount queries per row on the same connection. It then lays out the header
 * table, column headings, data rows and a grand total row, and finally adds the footer and opens
 * the result.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no report data between calls; the only state kept after generateReport is the output file
 * used by the web path.
 */
public class SubCategoryWiseProfitLossReport {

    /**
     * Its selected text decides the grouping: the translated "search_by_sub_category" entry groups
     * by product within one sub-category, and any other entry groups by sub-category and is
     * printed in the header.
     */
    private final JFXComboBox<String> cbxType;
    /**
     * Read only in product mode, both as the SQL filter on the sub-category name and as the title
     * line above the table.
     */
    private final JFXTextField txtSubCategory;
    /**
     * Compared against translated keys, so the selected item must equal the text hTrans returns
     * for "daily", "monthly", "yearly", "custom" or "overall" for a filter to apply.
     */
    private final JFXComboBox<String> cbxDuration;
    /**
     * For every duration except custom and overall, generateReport overwrites both pickers, so the
     * UI shows the range that was used.
     */
    private final JFXDatePicker dpkStartDate, dpkEndDate;
    /**
     * Selecting the translated "base_unit" makes quantities be divided by packing size, and the
     * value is also printed in the English title.
     */
    private final JFXComboBox<String> cbxProductUom;
    
    /**
     * Assigned only on the web path; the callback run after the web update reads it again to
     * publish the PDF.
     */
    private File file = null;

    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;

    /**
     * Keeps references to the caller's controls, so later changes in the UI are seen by the next
     * generateReport call.
     */
    public SubCategoryWiseProfitLossReport(Model model, JFXComboBox<String> cbxType,
            JFXTextField txtSubCategory, JFXComboBox<String> cbxDuration,
            JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate, JFXComboBox<String> cbxProductUom) {
        this.model = model;

        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        platformSpecific = new PlatformSpecific();

        this.cbxType = cbxType;
        this.txtSubCategory = txtSubCategory;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxProductUom = cbxProductUom;
    }

    /**
     * Errors are only logged: DocumentException and IOException are caught at the end and
     * SQLException around the queries, so a failed query still yields a PDF with the rows read
     * before the failure.
     */
    public void generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;

        try {
            // Only used for the printed label; the SQL side uses LocalDate.toString, which gives
            // ISO yyyy-MM-dd.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            // Holds a fragment with %s placeholders for a table alias, formatted later with "s"
            // for the stock query and with "inv" for the three amount queries, so one range serves
            // all four.
            String statement = "";
            // If no listed duration matches, statement and date stay empty, so no date filter is
            // used and the duration cell is blank.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), (hTrans.trans("daily")))) {
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // Both bounds are today, so BETWEEN matches only today's rows.
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), (hTrans.trans("monthly")))) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // Two %s placeholders, which is why every String.format call passes the alias
                // twice.
                statement = " AND MONTH(%s.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());

                // Padding the month with "MM" keeps the text a valid ISO date, so parse gives the
                // first of the current month.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-" + "01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), (hTrans.trans("yearly")))) {
                // Only one placeholder here; the second alias passed to String.format is ignored.
                statement = " AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());

                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + "01" + "-" + "01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), (hTrans.trans("custom")))) {
                // If either picker is empty, statement and date stay empty and the report covers
                // all dates.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), (hTrans.trans("overall")))) {
                // An empty fragment drops any date restriction, and the label shows the translated
                // word instead of a range.
                statement = "";
                date = hTrans.trans("overall");
            }

            // cbxType must have a value, since equals is called on it.
            boolean isCategoryWiseReport = cbxType.getValue().equals(hTrans.trans("search_by_sub_category"));
            // In product mode the header's third cell is blank, because the sub-category name is
            // shown on its own title line.
            String type = isCategoryWiseReport ? "" : cbxType.getSelectionModel().getSelectedItem();

            // Landscape A4 with 50 point margins on each side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);

            com.lowagie.text.pdf.PdfWriter writer;
            // Every branch points the writer at the in-memory buffer, and the finished bytes are
            // copied to the real output after the footer is added.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the PdfViewerService chooses the destination; if there is no service
                // or no stream, the RuntimeException is not matched by the final catch and leaves
                // this method.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be open before reportHeader and any add call.
            document.open();

            reportsFun.reportHeader(document);

            // An embedded Identity-H font, used by the Urdu cells here, so the Urdu glyphs in the
            // header can be drawn.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            com.lowagie.text.Font font = new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD);
            font.setColor(Color.BLACK);
            com.lowagie.text.Font font3 = new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD);
            font3.setColor(Color.WHITE);

            // Three borderless white cells: duration label on the left, report title in the
            // middle, report type on the right.
            PdfPTable tblReportType = new PdfPTable(3);
            PdfPCell reportType;
            // The Urdu branch sets right-to-left run direction on each header cell, and its title
            // omits the unit of measure.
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

                // For example, "Profit/Loss (" plus the selected unit value plus ")".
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
            // Applied after either branch, so both languages right-align the type cell.
            reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
            reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblReportType.addCell(reportType);

            // Nine columns: serial, name, three quantities, two prices, profit and percent; every
            // data and total row must fill exactly nine cells.
            PdfPTable my_report_table = new PdfPTable(9);
            PdfPCell table_cell;
            // These widths act as proportions that sum to 53, so the name column gets 15/53, about
            // 28 percent, and the serial column 3/53.
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5, 5});

            my_report_table.setSpacingBefore(10f);

            // Both branches add the same nine headings in the same order, and the second heading
            // names products in product mode and sub-categories otherwise.
            if ("Urdu".equals(model.getLanguageName())) {
                table_cell = reportsFun.tHeaderCellUrdu("#");
                my_report_table.addCell(table_cell);

                if (isCategoryWiseReport) {
                    table_cell = reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام");
                } else {
                    table_cell = reportsFun.tHeaderCellUrdu("ذیلی قسم کا نام");
                }

                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("فروخت کی مقدار");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("واپسی کی مقدار");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("نیٹ سیلز");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("قیمت خرید");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("فروخت کی قیمت");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("نفع نقصان");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellUrdu("نفع نقصان (\u066a)");
                my_report_table.addCell(table_cell);
            } else {
                table_cell = reportsFun.tHeaderCellEng("#");
                my_report_table.addCell(table_cell);

                if (isCategoryWiseReport) {
                    table_cell = reportsFun.tHeaderCellEng("Product Name");
                } else {
                    table_cell = reportsFun.tHeaderCellEng("Sub Category Name");
                }

                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Sale Qty");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Return Qty");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Net Sale Qty");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Pur Price");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Sale Price");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Profit/Loss");
                my_report_table.addCell(table_cell);

                table_cell = reportsFun.tHeaderCellEng("Profit/Loss (%)");
                my_report_table.addCell(table_cell);
            }

            // At 110 percent the table is wider than the space between the margins.
            my_report_table.setWidthPercentage(110f);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Running totals for the grand total row; the total percentage is worked out from them
            // afterwards rather than averaged over rows.
            int srNo = 0;
            double totalSalesQty = 0, totalReturnQty = 0, totalNetSales = 0, totalSalesPrice = 0, totalPurchasePrice = 0, totalProfitPrice = 0;
            Formatter formatter = new Formatter();

            String sName;

            // The single space keeps the query text valid when no sub-category filter is added.
            String statement1 = " ";
            SQL sql = new SQL(model);
            if (isCategoryWiseReport) {
                sName = "p_name";
                // Product mode groups by product name and keeps only rows whose sub-category name
                // equals the text field.
                statement1 = " and c.name = " + sql.getPString(txtSubCategory) + " ";
            } else {
                sName = "name";
            }

            // Invoice stock rows carry negative quantity and return rows positive, so saleQty
            // negates the negative sum and returnQty adds the positives. For example, quantities
            // -30, -10 and +5 give saleQty 40 and returnQty 5. The summed balance is negated and
            // rounded to 6 places as the purchase cost, and packing is the group's average product
            // size.
            String qry = "SELECT sum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, sum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, "
                    + sName + ", ROUND(SUM(balance) * -1, 6) AS balance, "
                    + " avg(CAST(p.SIZE AS integer)) AS packing"
                    + " FROM tbl_stock AS s"
                    + " LEFT JOIN tbl_product AS p ON p.id = s.product_id"
                    + " LEFT JOIN tbl_sub_category AS c ON c.id = p.sub_category"
                    + " WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return')" + String.format(statement, "s", "s") + statement1
                    + " GROUP BY " + sName;
            // The connection is shared by the stock query and the per-row amount queries and is
            // closed when the loop ends.
            try ( Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                while (rs.next()) {
                    // Counts only rows read, so serial numbers run 1, 2, 3 in the order the
                    // database returns the groups.
                    srNo += 1;
                    String name = rs.getString(sName);
                    // quotes doubled so the name can be used inside an SQL string literal
                    String sqlName = String.valueOf(name).replace("'", "''");
                    int packing;
                    // In base unit the quantities are divided by the group's average packing size,
                    // so 24 units with packing 12 show as 2. A packing of 0, as from a missing
                    // size, counts as 1.
                    if (cbxProductUom.getValue().equals(hTrans.trans("base_unit"))) {
                        packing = rs.getInt("packing") == 0 ? 1 : rs.getInt("packing");
                    } else {
                        packing = 1;
                    }
                    // Purchase cost from the grouped stock balance, which is not divided by
                    // packing.
                    double purPrice = rs.getDouble("balance");

                    // With no invoice rows the CASE yields SQL NULL, which getDouble reads as 0.
                    double salesQty = rs.getDouble("saleQty") / packing;

                    double returnQty = rs.getDouble("returnQty") / packing;
                    // For example, 24 sold and 6 returned with packing 12 in base unit give 2, 0.5
                    // and a net of 1.5.
                    double netSales = salesQty - returnQty;

                    double invPrice = 0, invReturnPrice = 0, saleItemReturnPrice = 0;

                    // Invoice line amounts for this name in the same date range, filtered through
                    // the invoice header alias; no matching line sums to NULL, read as 0.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail"
                            + " LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id"
                            + " INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id"
                            + " INNER JOIN tbl_sub_category AS c ON c.id = p.sub_category"
                            + " WHERE " + sName + " = '" + sqlName + "' " + String.format(statement, "inv", "inv"));
                    if (rs1.next()) {
                        invPrice = rs1.getDouble("amt");
                    }

                    // Invoice return amounts; the return header is joined by invoice_id, so the
                    // date filter uses the return's date.
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail"
                            + " LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id"
                            + " INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id"
                            + " INNER JOIN tbl_sub_category AS c ON c.id = p.sub_category"
                            + " WHERE " + sName + " = '" + sqlName + "' " + String.format(statement, "inv", "inv"));
                    if (rs2.next()) {
                        invReturnPrice = rs2.getDouble("amt");
                    }

                    // Item-wise return amounts, joined by return_id, with the same date filter.
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail"
                            + " LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id"
                            + " INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id"
                            + " INNER JOIN tbl_sub_category AS c ON c.id = p.sub_category"
                            + " WHERE " + sName + " = '" + sqlName + "' " + String.format(statement, "inv", "inv"));
                    if (rs3.next()) {
                        saleItemReturnPrice = rs3.getDouble("amt");
                    }

                    // Net sale value: for example, invoices 1000, invoice returns 100 and item
                    // returns 50 give 850.
                    double salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);

                    double profit = salesPrice - purPrice;
                    double profitInPer;
                    // Percentage is profit over purchase cost. With sales 850 and cost 600 the
                    // profit is 250 and 250/600*100 ≈ 41.67. A zero cost with nonzero sales shows
                    // 100, and both zero show 0, which avoids dividing by zero.
                    if (salesPrice == 0 && purPrice == 0) {
                        profitInPer = 0;
                    } else if (purPrice == 0) {
                        profitInPer = 100;
                    } else {
                        profitInPer = (profit / purPrice) * 100;
                    }

                    // Both branches add the nine values in heading order; quantities go through
                    // getQtyVal and money and percent through getAmtVal.
                    if ("Urdu".equals(model.getLanguageName())) {
                        table_cell = reportsFun.tDataCellUrdu(String.valueOf(srNo));
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(name);
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getQtyVal(salesQty).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getQtyVal(returnQty).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getQtyVal(netSales).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getAmtVal(purPrice).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getAmtVal(salesPrice).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getAmtVal(profit).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellUrdu(formatter.getAmtVal(profitInPer).toPlainString());
                        my_report_table.addCell(table_cell);
                    } else {
                        table_cell = reportsFun.tDataCellEng(String.valueOf(srNo));
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(name);
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getQtyVal(salesQty).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getQtyVal(returnQty).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getQtyVal(netSales).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getAmtVal(purPrice).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getAmtVal(salesPrice).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getAmtVal(profit).toPlainString());
                        my_report_table.addCell(table_cell);

                        table_cell = reportsFun.tDataCellEng(formatter.getAmtVal(profitInPer).toPlainString());
                        my_report_table.addCell(table_cell);
                    }

                    // Totals add the already divided quantities, so in base unit they stay in
                    // packs.
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netSales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }
            } catch (SQLException ex) {
                // Logged only; rows and totals built before the failure remain and the PDF is
                // still produced.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Same three cases as the row percentage, applied to totals. Rows of 250 on 600 and
            // -50 on 400 give 200/1000*100 = 20, not the average of the row percentages.
            double profitInPer;
            if (totalSalesPrice == 0 && totalPurchasePrice == 0) {
                profitInPer = 0;
            } else if (totalPurchasePrice == 0) {
                profitInPer = 100;
            } else {
                profitInPer = (totalProfitPrice / totalPurchasePrice) * 100;
            }

            // Spans two columns, the serial and name, so the seven values after it complete the
            // nine-column row. English cells are used in both languages.
            table_cell = reportsFun.tCellSpanEng("Grand Total:", 2);
            my_report_table.addCell(table_cell);

            // Quantity totals are formatted with getAmtVal, unlike the row quantities.
            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesQty).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(totalReturnQty).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(totalNetSales).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesPrice).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(totalProfitPrice).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            table_cell = reportsFun.tCellSpanEng(formatter.getAmtVal(profitInPer).toPlainString(), 0);
            my_report_table.addCell(table_cell);

            // Order on the page: header table, then the sub-category title in product mode, then
            // the data table.
            document.add(tblReportType);
            if (isCategoryWiseReport) {
                // A single full-width cell showing the sub-category text the rows were filtered
                // by.
                PdfPTable table_For_Title = new PdfPTable(1);

                if ("Urdu".equals(model.getLanguageName())) {
                    table_cell = reportsFun.headerTextUrdu("ذیلی زمرہ کا نام: " + txtSubCategory.getText());
                } else {
                    table_cell = reportsFun.headerTextEng("Sub Category Name: " + txtSubCategory.getText());
                }
                table_For_Title.addCell(table_cell);
                table_For_Title.setWidthPercentage(100);

                document.add(table_For_Title);
            }
            document.add(my_report_table);

            // Must come before the footer step, since the footer works on the finished PDF bytes.
            document.close();

            if (Setting.WEB_RUN) {
                // pageLandscapeFooter writes the bytes to the stream, and the footer is positioned
                // 35 points from the right edge and 15 points from the bottom.

                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(),
                        outputStream,
                        writer.getPageSize().getWidth() - 35f,
                        15f);

                // Publishing the file is deferred until the web layer has updated;
                // createPublicFile turns the file's URL into a path for openReport, and a
                // malformed URL leaves path null.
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
                // Passing null bytes with the buffer makes pageLandscapeFooter return the stamped
                // PDF as a new buffer, which replaces the old one before opening.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null,
                        byteArrayOutputStream,
                        writer.getPageSize().getWidth() - 35f,
                        15f);

                reportsFun.openReport(byteArrayOutputStream);
            } else {

                // Same footer placement as the other paths, written into the stream chosen by the
                // PDF viewer service.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(),
                        outputStream,
                        writer.getPageSize().getWidth() - 35f,
                        15f);

                // Opens the PDF only when the service is present; otherwise nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Covers font loading, stream creation and PDF writing errors, which end the report
            // without output.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
