/*
 * Builds a landscape A4 PDF of profit and loss per customer from the chosen duration, report type
 * and unit of measure, then passes it to the viewer for the current platform. generateReport first
 * turns the duration selection into a SQL date-filter template and a printable range, and sets the
 * date pickers as a side effect. It then picks an output target, writes a three-cell header table
 * and a nine-column data table, and fills rows from one grouped stock query. Each row also runs a
 * packing lookup and three amount queries on the same connection. Running totals feed the Grand
 * Total row, and the finished buffer goes through a footer pass before display.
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
 * Keeps the caller's input controls and reads them only when generateReport runs, so they must
 * hold selections by then; the two date pickers are also written back by that method.
 */
public class CustomerWiseProfitLossReport {

    private final JFXComboBox<String> cbxType;
    private final JFXTextField txtCustomerArea;
    private final JFXComboBox<String> cbxDuration;
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;
    private final JFXComboBox<String> cbxProductUom;
    /**
     * Set only in the web branch of generateReport and read again inside the deferred callback
     * that publishes the report.
     */
    private File file = null;
    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;

    /**
     * Only stores the controls and builds the Trans, DbConnection and PlatformSpecific helpers
     * from the same model; no query or PDF work happens here.
     */
    public CustomerWiseProfitLossReport(Model model, JFXComboBox<String> cbxType, JFXTextField txtCustomerArea, JFXComboBox<String> cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate, JFXComboBox<String> cbxProductUom) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.platformSpecific = new PlatformSpecific();
        this.cbxType = cbxType;
        this.txtCustomerArea = txtCustomerArea;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxProductUom = cbxProductUom;
    }

    /**
     * A DocumentException or IOException is logged and ends the method with no viewer opened,
     * while an SQLException from the row queries is logged and the report is still finished with
     * the rows and totals gathered so far.
     */
    public void generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Every platform branch points the PdfWriter at this in-memory buffer; the footer pass at
        // the end moves the bytes to their final destination.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        PdfWriter writer;
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // statement holds a date filter whose %s placeholders take the table alias
            String date = "", statement = "";
            // If the selection matches none of the five translated durations, statement and date
            // both stay empty, so the query runs with no date filter and the duration cell prints
            // blank. Daily forces both pickers to today and inlines their ISO yyyy-MM-dd text from
            // LocalDate.toString, so BETWEEN covers a single day.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                // The "MM" pattern yields a two-digit month, so the built string has the form
                // year-MM-01 that LocalDate.parse accepts; month 3 becomes "03", and the printed
                // start reads "01/03/" followed by the year.
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);

                // Compares against the database's current month and year rather than the picker
                // values, and has two %s placeholders, both filled with the same alias by
                // String.format(statement, alias, alias).
                statement = " AND MONTH(%s.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {

                // Has a single %s, so the second alias argument passed to String.format later is
                // ignored, which is how one call pattern serves every duration.
                statement = " AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {

                // If either picker is empty, statement stays empty and the report covers all dates
                // while the printed range is blank.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                // No date condition is added, and the translated word itself replaces a From/To
                // range in the header.
                statement = "";
                date = hTrans.trans("overall");
            }

            // Compared with translated labels further down; a null selection would throw a
            // NullPointerException at the first type.equals call, outside every catch clause here.
            String type = cbxType.getSelectionModel().getSelectedItem();
            // A4 rotated to landscape with 50-point margins on all sides.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            // In the web branch a file stream is opened now but receives bytes only in the footer
            // pass. In the mobile branch, a missing PdfViewerService or directory choice throws
            // RuntimeException, which the DocumentException and IOException catch does not handle,
            // so it reaches the caller.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader or any table can add content.
            document.open();
            reportsFun.reportHeader(document);
            // IDENTITY_H with an embedded font lets the Unicode Urdu phrases below render; this
            // font is used only by the Urdu header branch.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf",
                    BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(Color.BLACK);
            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(Color.WHITE);
            // Three borderless cells: printed date range on the left, title in the middle, report
            // type on the right.
            PdfPTable tblReportType = new PdfPTable(3);
            PdfPCell reportType;
            // The Urdu branch sets right-to-left run direction on each header cell and uses a
            // plain title; the English branch uses the shared large header font and adds the
            // selected unit to the title, for example "Profit/Loss (" + unit + ")".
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
            // Alignment for the third cell is set after either branch, so both languages
            // right-align the report type.
            reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
            reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblReportType.addCell(reportType);

            // Relative widths 3:15 and seven columns of 5 give the customer name three times the
            // width of each numeric column; every row added below must supply exactly nine cells.
            PdfPTable my_report_table = new PdfPTable(9);
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5, 5});

            my_report_table.setSpacingBefore(10);
            if ("Urdu".equals(model.getLanguageName())) {

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("گاہک کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("واپسی کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نیٹ سیلز"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان (٪)"));

            } else {

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss (%)"));

            }
            // At 110 percent the table is wider than the text area and extends into the page
            // margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // srNo rises for every grouped row read, including rows skipped by the area check, so
            // printed serial numbers can have gaps.
            int srNo = 0;
            double totalSalesQty = 0, totalReturnQty = 0, totalNetSales = 0, totalSalesPrice = 0, totalPurchasePrice = 0, totalProfitPrice = 0;
            Formatter formatter1 = new Formatter();
            String statement1 = "";
            SQL sql = new SQL(model);
            // The area condition sits inside each customer-name subquery, so stock rows for
            // customers outside the area get a null name and group together under it rather than
            // being removed by the query.
            if (type.equals(hTrans.trans("by_customer_area"))) {
                statement1 = "and area = " + sql.getPString(txtCustomerArea);
            }
            // Each stock row is tied to its document by stripping '#' from description, and spaces
            // too for invoice returns, then casting to an integer. Sale quantity is the negated
            // sum of Invoice quantities, return quantity the plain sum of both return types, and
            // the negated balance sum becomes the purchase price. product_id is averaged across
            // the group and used later for the packing lookup.
            String qry = "SELECT  "
                    + " avg(s.product_id) AS product_id,"
                    + " CASE "
                    + "  WHEN stock_type = 'Invoice' THEN (SELECT name FROM tbl_customer WHERE id = inv.customer " + statement1 + ") "
                    + " WHEN stock_type = 'Invoice Return' THEN (SELECT name FROM tbl_customer WHERE id = inv_return.customer " + statement1 + ") "
                    + " WHEN stock_type = 'Sale Item Return' THEN (SELECT name FROM tbl_customer WHERE id = sale_item.customer " + statement1 + ") END AS customer_name, "
                    + " SUM(CASE WHEN stock_type = 'Invoice' THEN quantity*-1 END) AS saleQty, "
                    + " SUM(CASE WHEN stock_type = 'Invoice Return' THEN quantity WHEN stock_type = 'Sale Item Return' THEN quantity END) AS returnQty, "
                    + " SUM(s.balance)*-1 AS balance "
                    + " FROM  tbl_stock as s "
                    + " LEFT JOIN tbl_invoice AS inv ON  inv.id = CAST(REPLACE(description, '#', '') AS INTEGER) "
                    + " LEFT JOIN tbl_invoice_return AS inv_return ON inv_return.invoice_id = CAST(REPLACE(REPLACE(description, ' ', ''), '#', '') AS INTEGER) "
                    + " LEFT JOIN tbl_item_wise_return AS sale_item ON sale_item.id = CAST(REPLACE(description, '#', '') AS INTEGER) "
                    + " WHERE stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return')"
                    + String.format(statement, "s", "s")
                    + " GROUP BY customer_name";
            // try-with-resources closes the connection after the loop, and every follow-up query
            // for a row runs on this same connection while rs is still open.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                while (rs.next()) {
                    srNo++;
                    // A null name, from an unmatched area subquery or missing customer, is turned
                    // into an empty string so the check below and the cell text never see null.
                    String name = rs.getString("customer_name") == null ? "" : rs.getString("customer_name");
                    // Without an area filter every grouped row is printed, including an unnamed
                    // one; with the filter only rows whose name subquery found a customer in the
                    // area are printed.
                    if (statement1.isEmpty() || !name.isEmpty()) {
                        int packing = 1;
                        // For the base unit, quantities are divided by the product's size. For
                        // example, a saleQty of 24 with size 12 shows as 2. packing stays 1 when
                        // the product row is missing or its size is 0.
                        if (cbxProductUom.getValue().equals(hTrans.trans("base_unit"))) {
                            // Uses the group's averaged product_id, so the divisor applies to the
                            // whole customer row.
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE id = " + rs.getInt("product_id"));
                            if (rs1.next()) {
                                packing = rs1.getInt("size") == 0 ? 1 : rs1.getInt("size");
                            }
                        }
                        // Worked example: saleQty 24, returnQty 6 and packing 12 give 2, 0.5 and a
                        // net of 1.5; with packing 1 the raw stock quantities show unchanged.
                        double purPrice = rs.getDouble("balance"),
                                salesPrice,
                                profit,
                                salesQty = rs.getDouble("saleQty") / packing,
                                returnQty = rs.getDouble("returnQty") / packing,
                                netSales = salesQty - returnQty,
                                profitInPer;
                        double invPrice = 0, invReturnPrice = 0, saleItemReturnPrice = 0;
                        // The customer id is found again from the printed name, and a 0 id from no
                        // match is passed straight into the three amount queries.
                        int cId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(name));
                        int customerId = (cId == 0) ? 0 : cId;
                        // Each amount query reuses the duration template with alias inv so amounts
                        // match the stock date range. An empty SUM yields SQL NULL, which
                        // getDouble reads as 0, so a customer with no invoices contributes 0.
                        ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail "
                                + "LEFT JOIN tbl_invoice AS inv "
                                + "ON inv.id = inv_detail.invoice_id "
                                + "WHERE customer = " + customerId
                                + String.format(statement, "inv", "inv"));
                        if (rs1.next()) {
                            invPrice = rs1.getDouble("amt");
                        }

                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail "
                                + "LEFT JOIN tbl_invoice_return AS inv "
                                + "ON inv.invoice_id = inv_detail.invoice_id "
                                + "WHERE customer = " + customerId
                                + String.format(statement, "inv", "inv"));

                        if (rs2.next()) {
                            invReturnPrice = rs2.getDouble("amt");
                        }

                        ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail "
                                + "LEFT JOIN tbl_item_wise_return AS inv "
                                + "ON inv.id = inv_detail.return_id "
                                + "WHERE customer = " + customerId
                                + String.format(statement, "inv", "inv"));
                        if (rs3.next()) {
                            saleItemReturnPrice = rs3.getDouble("amt");
                        }
                        
                        // Worked example: invoices 1000, invoice returns 150 and item returns 50
                        // give a sales price of 800; with a purchase price of 600 the profit is
                        // 200.
                        salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);
                        profit = salesPrice - purPrice;
                        // Avoids division by zero: both zero gives 0, a zero purchase price with
                        // any other sales value gives 100, otherwise profit over purchase; 200
                        // over 600 gives 33.33 percent after formatting.
                        if (salesPrice == 0 && purPrice == 0) {
                            profitInPer = 0;
                        } else if (purPrice == 0) {
                            profitInPer = 100;
                        } else {
                            profitInPer = (profit / purPrice) * 100;
                        }
                        // Quantities go through getQtyVal and amounts and the percentage through
                        // getAmtVal, both printed with toPlainString so no exponent notation
                        // appears.
                        if ("Urdu".equals(model.getLanguageName())) {
                            my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(name));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(salesQty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(returnQty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(netSales).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(purPrice).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(salesPrice).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(profit).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(profitInPer).toPlainString()));
                        } else {
                            my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                            my_report_table.addCell(reportsFun.tDataCellEng(name));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(salesQty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(returnQty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(netSales).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(purPrice).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(salesPrice).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(profit).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(profitInPer).toPlainString()));
                        }

                        // Totals gather only rows that were printed, so the Grand Total matches
                        // the visible rows after area filtering.
                        totalSalesQty += salesQty;
                        totalReturnQty += returnQty;
                        totalNetSales += netSales;
                        totalSalesPrice += salesPrice;
                        totalPurchasePrice += purPrice;
                        totalProfitPrice += profit;
                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Same three-way rule as each row, applied to the totals; a total profit of 500 over a
            // total purchase of 2000 gives 25.
            double profitInPer;
            if (totalSalesPrice == 0 && totalPurchasePrice == 0) {
                profitInPer = 0;
            } else if (totalPurchasePrice == 0) {
                profitInPer = 100;
            } else {
                profitInPer = (totalProfitPrice / totalPurchasePrice) * 100;
            }
            // The label spans the serial and name columns, and the seven cells after it fill the
            // remaining columns, 2 plus 7 making 9. Both languages use the English total cell
            // style, and total quantities go through getAmtVal.
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalProfitPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(profitInPer).toPlainString(), 0));
            // Order on the page: header table, then the area title only for the by-area type, then
            // the data table.
            document.add(tblReportType);
            if (type.equals(hTrans.trans("by_customer_area"))) {
                PdfPTable tableForTitle = new PdfPTable(1);
                tableForTitle.setWidthPercentage(100);
                // Prints the translated area label followed by the raw text of the area field that
                // also filtered the query.
                tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("area_c") + " " + txtCustomerArea.getText()));
                document.add(tableForTitle);
            }
            document.add(my_report_table);
            // Closing completes the PDF in the buffer; the footer pass below must come after this
            // so toByteArray sees a whole document.
            document.close();
            // For web runs, the footer pass writes the buffer to the file stream, and only after
            // the UI update is the file published as a public URL and opened. If URL creation
            // fails, path stays null and openReport receives null.
            if (Setting.WEB_RUN) {
                // The footer reads the finished bytes and writes the stamped result to the file
                // stream; the x position is page width minus 35, so on landscape A4 at 842 points
                // wide it sits at 807 points, 15 points above the bottom.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop writes no file: the footer pass returns a new buffer, which replaces the
                // local one and is passed straight to openReport.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Mobile writes the stamped PDF into the stream from the chosen directory, then
                // asks the same service to open it; nothing opens if the service is absent at this
                // point.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Covers font loading, file creation and PDF building; the web callback's
            // MalformedURLException is logged separately inside that callback.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
