/*
 * Builds a landscape A4 PDF of profit or loss per product over a chosen period, then opens it in
 * the viewer that suits the running platform. reportGenerate picks an output target from the
 * Setting flags and writes a title and a period heading in the model's language. It then reads
 * stock movements grouped by product and runs three more amount sums per product, turning each
 * product into one table row plus running totals. A single SQL date fragment, taken from the combo
 * box choice, is appended to all four queries. After the document closes, a second pass over the
 * finished bytes stamps a footer before the report is opened.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;

import org.apache.commons.io.FileUtils;

public class ProductWiseProfitReport {

    /**
     * The selected item does two jobs: it labels the period heading when no full date range is
     * set, and it chooses the SQL date filter.
     */
    private final ComboBox cbxSearchRecord;
    /**
     * When both pickers hold a value, the heading shows the range; for the custom choice, they
     * also bound every query.
     */
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Set in the web branch and in the final fallback branch; stays null in the desktop branch,
     * which writes to memory instead.
     */
    private File file = null;
    private Model model;
    private Trans hTrans ;
    private Connection dbCon;

    private PlatformSpecific platformSpecific;

    /**
     * Only stores the controls and builds helpers from the model, so the control values at the
     * moment reportGenerate runs decide the report.
     */
    public ProductWiseProfitReport(Model model,ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        hTrans = new Trans(model);
        dbCon =new Connection(model);
        platformSpecific = new PlatformSpecific();
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }
    /**
     * Checked exceptions are logged and never rethrown, so the caller gets no signal when the
     * report fails.
     */
    public void reportGenerate() {
        // Used only by the desktop branch, which keeps the whole PDF in memory rather than on
        // disk.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            PdfPTable table_For_Title = new PdfPTable(1);
            // A4 is rotated to landscape, with 50-point left and right margins and 30-point top
            // and bottom margins.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 30, 30);
            PdfWriter writer = null;
            // WEB_RUN is tested first, so the web path wins if both flags are true. The last
            // branch takes every other case, so writer is always assigned before its page size is
            // read.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductWiseProfit.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if(Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            }else
            {
                file = platformSpecific.getFile("eSales Analyst/Reports/ProductWiseProfit.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The document must be open before any content is added, including the header written
            // by reportsFun.
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            // The eight widths must match the eight columns. They act as relative units: 48 in
            // total, with the product name getting 15 of them, about 31 percent of the table.
            PdfPTable my_report_table = new PdfPTable(8);
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5});
            // Only the exact name "Urdu" selects Urdu text; every other language name gets
            // English.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("مصنوعات کے حساب سے نفع / نقصان"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Product Wise Profit/Loss"));
            }
            table_For_Title.setWidthPercentage(100.0f);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200.0f);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A heading needs both dates. With either one missing, the combo item's text is used
            // instead. That path needs an item to be selected, because a null selection throws a
            // NullPointerException that none of the catch clauses handle.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // The values are round-tripped through their ISO text into fresh pickers, so each
                // picker holds the same date as its source.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(datePicker1.getValue() + " -  " + formatter.format(datePicker2.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format(datePicker1.getValue()) + " - " + formatter.format(datePicker2.getValue())));
                }
            } else {
                // This check tests for "English" rather than "Urdu", so any other language name
                // gets the Urdu suffix here.
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            }
            document.add(tableForDate);

            // The header order must match the order of the eight data cells added for each row
            // below.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("واپسی کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نیٹ سیلز"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
            }
            my_report_table.setWidthPercentage(110.0f);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // srNo becomes the row number, starting at 1. The totals accumulate across every row
            // and feed the grand total line.
            int srNo = 0;
            double totalSalesQty = 0.0;
            double totalReturnQty = 0.0;
            double totalNetSales = 0.0;
            double totalSalesPrice = 0.0;
            double totalPurchasePrice = 0.0;
            double totalProfitPrice = 0.0;

            // The fragment starts with AND so it can follow the WHERE clause of each query. If no
            // branch matches, it stays empty and the queries cover all dates.
            String statement1 = "";
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                // The same fragment goes into four different queries, so in each of them the
                // unqualified column date must resolve to exactly one column.
                statement1 = "AND MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";

            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                statement1 = "AND YEAR(date) = YEAR(CURRENT_TIMESTAMP) ";

            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // LocalDate text is in yyyy-MM-dd form, and BETWEEN includes both end dates.
                    // With either date missing, the custom choice falls back to no date filter.
                    statement1 = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
                }
            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                statement1 = "";
            }

            Formatter formatter1 = new Formatter();
            // Try-with-resources closes the connection once the loop ends or the SQL fails. All
            // four queries share this one connection.
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Per product, negative stock quantities count as sales and positive ones as
                // returns. For example, rows of -5, -3 and +2 give saleQty 8 and returnQty 2. The
                // summed balance, negated, becomes the purchase cost. If a product has no negative
                // rows, saleQty is SQL NULL, which getDouble reads as 0.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT s.product_id, "
                        + "sum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, "
                        + "sum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, "
                        + "p.p_name, SUM(balance) * -1 as balance "
                        + "FROM tbl_stock AS s LEFT JOIN tbl_product AS p ON p.id = s.product_id "
                        + "WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') "
                        + statement1 + " GROUP BY s.product_id, p.p_name");
                while (rs.next()) {
                    srNo++;
                    String pName = rs.getString("p_name");
                    double purPrice = rs.getDouble("balance");
                    double salesQty = rs.getDouble("saleQty");
                    double returnQty = rs.getDouble("returnQty");
                    // With the example above, net sales are 8 - 2 = 6.
                    double netsales = salesQty - returnQty;
                    double salesPrice = 0.0;
                    double invPrice = 0.0;
                    double invReturnPrice = 0.0;
                    double saleItemReturnPrice = 0.0;

                    // An aggregate query without GROUP BY always returns one row. If nothing
                    // matches, SUM is NULL and getDouble yields 0, so invPrice stays 0.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail "
                            + "LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id "
                            + "WHERE product_id = " + rs.getInt("product_id") + " " + statement1);
                    if (rs1.next()) {
                        invPrice = rs1.getDouble("amt");
                    }
                    // Invoice returns are joined on invoice_id, whereas invoices and item-wise
                    // returns are joined on their own id columns.
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail "
                            + "LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id "
                            + "WHERE product_id = " + rs.getInt("product_id") + " " + statement1);
                    if (rs2.next()) {
                        invReturnPrice = rs2.getDouble("amt");
                    }
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail "
                            + "LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id "
                            + "WHERE product_id = " + rs.getInt("product_id") + " " + statement1);
                    if (rs3.next()) {
                        saleItemReturnPrice = rs3.getDouble("amt");
                    }
                    // Both kinds of return reduce the sale value. For example, invoices of 1000,
                    // invoice returns of 150 and item returns of 50 give 800. With a purchase cost
                    // of 600, the profit is 200, and a negative result is a loss.
                    salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);
                    double profit = salesPrice - purPrice;

                    // The cell order follows the header order: number, name, three quantities,
                    // then three amounts.
                    if ("Urdu".equals(model.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + pName));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getQtyVal(netsales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter1.getAmtVal(profit).toPlainString()));
                    } else {
                        my_report_table.addCell(reportsFun.tDataCellEng("" + (srNo)));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + pName));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getQtyVal(netsales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter1.getAmtVal(profit).toPlainString()));
                    }
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netsales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The label spans two columns, so it and the six total cells fill the eight columns of
            // the last row. This row always uses the English cell style.
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalProfitPrice).toPlainString(), 0));
            reportsFun.reportFooterForLandscape(writer, document);
            document.add(my_report_table);
            // The PDF bytes are complete only after close, which is why the footer pass runs
            // afterwards on the finished output.
            document.close();

            if (Setting.WEB_RUN) {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The finished file is read fully into memory before the same file is reopened for
                // writing, because opening it truncates it. On landscape A4, 842 points wide, the
                // footer x position is 842 - 35 = 807.
                reportsFun.reportFooterPage(bytes, fout, (float) writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred through runAfterUpdate. If the file URL is malformed,
                // path stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if(Setting.IS_DESKTOP){
            // The stamped result is written back into the same outputStream that supplied the
            // bytes. The byte array is taken and the stream emptied before the call.
            byte[] bytes = outputStream.toByteArray();
            outputStream.reset();
            reportsFun.reportFooterPage(bytes, outputStream, (float) writer.getPageSize().getWidth() - 35, 15);
            // The viewer is given the stream that now holds the stamped copy.
            reportsFun.openReport(outputStream);
            }
            else{
                // This uses the same read-then-overwrite order as the web branch, because opening
                // the stream truncates the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, (float) writer.getPageSize().getWidth() - 35, 15);
                // If no PdfViewerService is available, nothing is shown and the stamped file
                // simply remains on disk.
                Services.get(PdfViewerService.class).ifPresent(t -> {
                t.openPdf(file);
                });

            }
        } catch (BadElementException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductWiseProfitReport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
