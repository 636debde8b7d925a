/*
 * Builds a landscape A4 PDF that lists profit or loss per product for a chosen period, then hands
 * it to the web, desktop or mobile viewer. The constructor keeps the screen's period combo, date
 * pickers and unit combo, and reportGenerate reads their current values on each call. It turns the
 * period into a SQL date filter and queries stock movements grouped by product, then runs three
 * amount queries per product for invoices, invoice returns and item-wise returns. Each row's
 * profit and the grand totals come from those figures. The PDF is always written to an in-memory
 * buffer first, and the footer step then sends the bytes where the platform flags decide.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.db.DbConnection;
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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;

public class ProductWiseProfitReport {

    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only in the web branch, and read again later inside the runAfterUpdate callback to
     * publish the written report.
     */
    private File file = null;
    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    private final JFXComboBox<String> cbxProductUom;

    /**
     * Trans, DbConnection and PlatformSpecific are all built from the same model. The unit combo
     * must hold a value before a report has rows, because the row loop calls equals on it.
     */
    public ProductWiseProfitReport(Model model, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, JFXComboBox<String> cbxProductUom) {
        this.model = model;
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        platformSpecific = new PlatformSpecific();
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxProductUom = cbxProductUom;

    }

    /**
     * Nothing is returned and checked exceptions are only logged. The RuntimeException thrown on
     * mobile when no output stream is available is not caught here, so it reaches the caller.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop. On web it is a file stream and on mobile a stream from the PDF
        // viewer service, and it is filled only by the footer step.
        OutputStream outputStream = null;
        try {

            // Used only for the daily date-range subtitle. The SQL filter uses LocalDate's ISO
            // text instead.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            PdfPTable table_For_Title = new PdfPTable(1);

            // The rotated A4 gives landscape pages, with 50-point left and right margins and
            // 30-point top and bottom margins.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 30, 30);

            PdfWriter writer;

            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                // The writer targets the buffer even on web. The file stream receives bytes only
                // after document.close, through pageLandscapeFooter.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {

                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                } else {

                    // On mobile the viewer service supplies the destination stream. If the service
                    // or the chosen directory is absent, orElseThrow raises the RuntimeException.
                    outputStream
                            = Services.get(PdfViewerService.class)
                                    .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                                    .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                }
            }

            // Must come before reportHeader and every add call.
            document.open();

            reportsFun.reportHeader(document);

            // Nine columns match the nine header cells, the nine data cells per row, and the total
            // row (one span of 2 plus seven cells). All four must change together.
            PdfPTable my_report_table = new PdfPTable(9);

            // Relative widths totalling 53 units: the serial column gets 3, the product name 15,
            // and each of the seven numeric columns 5.
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5, 5});

            // A language name of exactly "Urdu" selects the Urdu helpers, and any other name gets
            // English text.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("مصنوعات کے حساب سے نفع / نقصان"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Product Wise Profit/Loss (" + cbxProductUom.getValue() + ") "));
            }
            table_For_Title.setWidthPercentage(100);

            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The date range is shown only when both pickers hold values and the period is the
            // translated "daily". cbxSearchRecord.getValue is reached only after both date checks
            // pass. The subtitle reflects the pickers before the daily branch below resets them to
            // today.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null && cbxSearchRecord.getValue().equals(hTrans.trans("daily"))) {

                // LocalDate.toString gives ISO text, and parse reads it back as an equal date.
                DatePicker fromDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker toDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format(fromDate.getValue()) + " -  " + formatter.format(toDate.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format(fromDate.getValue()) + " - " + formatter.format(toDate.getValue())));
                }
            } else {
                // This test is for "English", not "Urdu". A language that is neither gets an
                // English title and columns here but an Urdu subtitle.
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                }
            }

            document.add(tableForDate);

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("واپسی کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نیٹ سیلز"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان (\u066a)"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss (%)"));
            }

            my_report_table.setWidthPercentage(110);

            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // srNo gives each row a 1-based serial number, and the totals feed the Grand Total
            // row.
            int srNo = 0;
            double totalSalesQty = 0;
            double totalReturnQty = 0;
            double totalNetSales = 0;
            double totalSalesPrice = 0;
            double totalPurchasePrice = 0;
            double totalProfitPrice = 0;

            // %s is filled with the table alias of each query below
            String statement1 = "";

            // The selected item is compared with translated labels. Choosing "daily" also
            // overwrites both pickers with today, so the query covers only today and the screen
            // shows today afterwards. A custom period with a missing date, or no matching label,
            // leaves the filter empty, which means all dates, just like "overall".
            if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());

                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // For example, today to today becomes BETWEEN 'd' AND 'd' with the same ISO
                    // date, which matches that single day inclusively.
                    statement1 = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
                }
            } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                // The filter has two %s placeholders and compares against the database's current
                // month and year.
                statement1 = " AND MONTH(%s.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
            } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                // Has one %s. String.format ignores the extra alias argument, and an empty filter
                // formats to an empty string.
                statement1 = " AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP) ";
            } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement1 = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
                }
            } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                statement1 = "";
            }

            Formatter formatter1 = new Formatter();

            try (Connection con = dbCon.getConnection()) {
                // Positive stock quantities count as returns and negative ones as sales, negated
                // back to positive. For example, rows of -5, -3 and +2 give saleQty 8 and
                // returnQty 2. saleQty has no ELSE, so a product with only returns gets NULL,
                // which getDouble reads as 0. The negated balance sum is used as the purchase
                // cost, and packing is the average product size. The LEFT JOIN means a product
                // missing from tbl_product shows a null name.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT s.product_id, SUM(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, "
                        + "SUM(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, "
                        + "p.p_name, SUM(balance) * -1 AS balance, AVG(CAST(p.size AS integer)) AS packing FROM "
                        + "tbl_stock AS s "
                        + "LEFT JOIN tbl_product AS p ON p.id = s.product_id "
                        + "WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') "
                        + String.format(statement1, "s", "s")
                        + " GROUP BY s.product_id, p.p_name");
                while (rs.next()) {
                    srNo++;
                    int packing;
                    // For the base unit, quantities are divided by packing, so saleQty 24 with
                    // packing 12 shows 2. getInt returns 0 for NULL, and 0 is replaced by 1 to
                    // avoid dividing by zero.
                    if (cbxProductUom.getValue().equals(hTrans.trans("base_unit"))) {
                        packing = rs.getInt("packing") == 0 ? 1 : rs.getInt("packing");
                    } else {
                        packing = 1;
                    }                    

                    String pName = rs.getString("p_name");
                    // Amounts are not divided by packing, so only the quantity columns depend on
                    // the unit choice.
                    double purPrice = rs.getDouble("balance");
                    double salesQty = rs.getDouble("saleQty") / packing;
                    double returnQty = rs.getDouble("returnQty") / packing;                    
                    double netSales = salesQty - returnQty;                   
                    double salesPrice;
                    
                    double invPrice = 0.00;
                    double invReturnPrice = 0.00;
                    double saleItemReturnPrice = 0.00;

                    // Each of the three amount queries uses the same connection and the same
                    // period filter, with the alias inv. SUM over no rows still returns one row
                    // with NULL, which getDouble reads as 0.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail "
                            + "LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id "
                            + "WHERE product_id = " + rs.getInt("product_id")
                            + String.format(statement1, "inv", "inv"));
                    if (rs1.next()) {
                        invPrice = rs1.getDouble("amt");
                    }
                    
                    // Invoice returns are joined through invoice_id on both sides, unlike the
                    // invoice query, which joins on the invoice's id.
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail "
                            + "LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id "
                            + "WHERE product_id = " + rs.getInt("product_id")
                            + String.format(statement1, "inv", "inv"));
                    if (rs2.next()) {
                        invReturnPrice = rs2.getDouble("amt");
                    }
                    
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail "
                            + "LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id "
                            + "WHERE product_id = " + rs.getInt("product_id")
                            + String.format(statement1, "inv", "inv"));
                    if (rs3.next()) {
                        saleItemReturnPrice = rs3.getDouble("amt");
                    }
                    
                    // For example, invoices of 1000 less returns of 100 and 50 give a net sale
                    // amount of 850.
                    salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);
                    
                    // With a cost of 600, that example gives a profit of 250.
                    double profit = salesPrice - purPrice;

                    // The percentage is profit over purchase cost: 250 / 600 * 100 is about 41.67.
                    // If both values are zero the result is 0, and a zero cost with any nonzero
                    // sale amount gives a fixed 100.
                    double profitInPer;
                    if (salesPrice == 0 && purPrice == 0) {
                        profitInPer = 0;
                    } else if (purPrice == 0) {
                        profitInPer = 100;
                    } else {
                        profitInPer = ((profit / purPrice) * 100);
                    }
                    // The cell order must follow the header order above, column for column.
                    if ("Urdu".equals(model.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(pName));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(netSales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(profit).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(profitInPer).toPlainString()));
                    } else {

                        my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        my_report_table.addCell(reportsFun.tDataCellEng(pName));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(returnQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(netSales).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(profit).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(profitInPer).toPlainString()));
                    }

                    // The totals add the per-row values as displayed, so the grand quantities are
                    // in the same unit as the rows.
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netSales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }

            } catch (SQLException ex) {
                // After an SQL error the report still closes, with any rows already added plus the
                // total row.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The grand percentage comes from the totals, not from an average of row percentages.
            // Rows of 250/600 and -50/400 give 200/1000, which is 20%.
            double profitInPer;
            if (totalSalesPrice == 0 && totalPurchasePrice == 0) {
                profitInPer = 0;
            } else if (totalPurchasePrice == 0) {
                profitInPer = 100;
            } else {
                profitInPer = ((totalProfitPrice / totalPurchasePrice) * 100);
            }

            // The total row always uses the English span helper and formats quantities with
            // getAmtVal. "Grand Total:" spans two columns and each following cell passes a span of
            // 0.
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalProfitPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(profitInPer).toPlainString(), 0));
            document.add(my_report_table);
            // Closing completes the PDF bytes in the buffer. The footer step below must receive
            // the finished bytes, so close has to happen first.
            document.close();

            // Web and mobile pass the buffer's bytes and the output stream on for the footer, and
            // the footer step writes them there. Desktop instead gets a new buffer back from the
            // footer step and opens it directly.
            if (Setting.WEB_RUN) {
                // The footer is drawn 35 points in from the right page edge and 15 points up. The
                // result is written to the file stream opened earlier.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred through runAfterUpdate. If the URL conversion fails, path
                // stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }

                    reportsFun.openReport(path);

                });

            } else {

                if (Setting.IS_DESKTOP) {
                    // On desktop no stream was opened, so the footer step returns a new buffer,
                    // and that buffer replaces the old one before it is opened.
                    byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(byteArrayOutputStream);
                } else {
                    reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                    // The mobile viewer opens the PDF only when the service is present; otherwise
                    // nothing is shown.
                    Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                }
            }

        } catch (DocumentException | IOException ex) {
            // Document and I/O errors, including a failure to open the web file, are only logged.
            // No report is opened in that case.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
