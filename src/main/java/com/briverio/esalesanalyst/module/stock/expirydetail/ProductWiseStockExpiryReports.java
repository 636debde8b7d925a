/*
 * Builds a PDF listing stock batches that fall within an expiry window, then hands it to the
 * platform's viewer. reportGenerate writes a title and a seven-column table into an in-memory
 * buffer. It walks each distinct product, batch, location and expiry row, oldest expiry first, and
 * finds the day limit for each row: the product's own positive limit, or else the typed fallback.
 * It keeps a batch when its expiry is on or before today plus that limit and its summed quantity
 * is positive. After the document closes, the footer routine moves the buffer to a file, the
 * desktop viewer or a chosen PDF directory, depending on the Setting flags.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TextField;

public class ProductWiseStockExpiryReports {

    /**
     * Assigned only on a web run, and read again inside the deferred callback that publishes the
     * finished file.
     */
    private File file = null;
    /**
     * Its text at generation time is the fallback day limit for every row whose product has no
     * positive expiry_days; the expiryLimit string is only printed in the heading.
     */
    private final TextField txtExpiryLimit;
    private final PlatformSpecific platformSpecific = new PlatformSpecific();
    private final Model model;
    private final DbConnection dbCon;
    /**
     * Printed inside square brackets in the report title.
     */
    private final String reportType;
    private final String expiryLimit;

    public ProductWiseStockExpiryReports(Model model, TextField txtExpiryLimit, String reportType, String expiryLimit) {
        this.model = model;
        dbCon = new DbConnection(model);
        this.txtExpiryLimit = txtExpiryLimit;
        this.reportType = reportType;
        this.expiryLimit = expiryLimit;
    }

    /**
     * SQL failures are logged per query and generation carries on with whatever rows were added.
     * Document and IO failures are logged and end the method without opening anything.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ReturnValue rv = new ReturnValue();
        // Every branch writes the PDF into this buffer first; the final destination receives the
        // bytes only in the footer step after the document is closed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            // Holds the summed quantity read for the current batch and is tested before a row is
            // added.
            double qty = 0.0;
            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            // Web run: the target file under Resources/Reports is opened here and later receives
            // the footer routine's output.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Mobile path: the stream comes from the chosen PDF directory. If the service or
                // the stream is absent, a RuntimeException is thrown, which the
                // DocumentException/IOException catch below does not handle.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();
            Formatter formatter = new Formatter();
            reportsFun.reportHeader(document);
            PdfPTable tableForTitle = new PdfPTable(1);
            // Only the exact language name "Urdu" selects the Urdu helpers; any other language
            // gets English text.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات [" + reportType + "]"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Stock Expiry Detail [" + reportType + "]"));
            }
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("اسٹاک ختم ہونے کی حد (دنوں کی تعداد) : " + expiryLimit));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Stock Expiry Limit (No. of Days) : " + expiryLimit));
            }
            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);
            // Columns are serial, item, location, batch, quantity, expiry and status, with
            // relative widths of 3:20:10:7:10:10:10.
            PdfPTable myReportTable = new PdfPTable(7);
            myReportTable.setTotalWidth(new float[]{3, 20f, 10f, 7f, 10f, 10f, 10f});
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("دستیاب مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("خاتمے کی تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("حیثیت"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Item Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Location"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Batch No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("QTY"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Expiry Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Status"));
            }
            // At 110 percent the table is wider than the usable width between the margins.
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Image.MIDDLE);
            // Counts only rows actually added, so numbering stays consecutive when batches are
            // filtered out.
            int serial = 0;
            int expiryDays = 0;
            SQL sql = new SQL(model);
            try (Connection con = dbCon.getConnection()) {
                // Grouping lists each product, batch, location, expiry date and barcode
                // combination once. Rows without an expiry date or with an empty batch number are
                // excluded, and ordering by expiry puts the soonest-expiring batches at the top.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, batch_no, location, s.expiry_date, barcode FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE s.expiry_date IS NOT NULL AND batch_no != ''"
                        + " GROUP BY p_name, batch_no, location, s.expiry_date, barcode ORDER BY s.expiry_date ASC");
                while (rs.next()) {
                    String productName = rs.getString("p_name");
                    String location = rs.getString("location");
                    String batchNo = rs.getString("batch_no");
                    String barcode = rs.getString("barcode");
                    try (Connection con1 = dbCon.getConnection()) {
                        // Only a positive per-product limit counts. Otherwise the typed value is
                        // used, and an empty field gives 0, which admits only batches expiring
                        // today or earlier.
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT expiry_days FROM tbl_product WHERE barcode = " + sql.getPString(barcode) + " AND expiry_days > 0");
                        if (rs3.next()) {
                            expiryDays = rs3.getInt("expiry_days");
                        } else {
                            expiryDays = txtExpiryLimit.getText().isEmpty() ? 0 : rv.getValueInt(txtExpiryLimit);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    String expiryDate = rs.getString("expiry_date");
                    // The cutoff is today plus the limit. Example: with a limit of 30, a batch
                    // expiring in 12 days is listed and one expiring in 31 days is skipped.
                    LocalDate plusDate = LocalDate.parse(increaseDate(String.valueOf(LocalDate.now()), expiryDays));
                    // The comparison is inclusive, so a batch expiring exactly on the cutoff day
                    // is still listed.
                    if (LocalDate.parse(expiryDate).isBefore(plusDate) || LocalDate.parse(expiryDate).isEqual(plusDate)) {
                        String status;
                        // Expiry today or earlier is "Expired"; the status text is English in both
                        // languages.
                        if (LocalDate.parse(expiryDate).isBefore(LocalDate.now()) || LocalDate.parse(expiryDate).isEqual(LocalDate.now())) {
                            status = "Expired";
                        } else {
                            // Here the expiry is after today, so the count is at least 1. Example:
                            // expiry 12 days ahead gives "12 Days Left".
                            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiryDate));
                            status = daysBetween + " Days Left";
                        }
                        try (Connection con1 = dbCon.getConnection()) {
                            // Sums every stock row for this barcode and batch across all locations
                            // and expiry dates. A batch held at two locations therefore shows the
                            // combined total on each of its rows.
                            ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                                    + " WHERE barcode = " + sql.getPString(barcode) + " AND batch_no = " + sql.getPString(batchNo));
                            // SUM yields one row; if it is NULL, getDouble returns 0 and the row
                            // is hidden.
                            while (rs4.next()) {
                                qty = rs4.getDouble("quantity");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // A zero or negative total keeps the batch out of the report, and the
                        // serial number does not advance.
                        if (qty > 0) {
                            serial++;
                            if ("Urdu".equals(model.getLanguageName())) {
                                myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(productName));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(location));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(batchNo));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(expiryDate));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(status));
                            } else {
                                myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                                myReportTable.addCell(reportsFun.tDataCellEng(productName));
                                myReportTable.addCell(reportsFun.tDataCellEng(location));
                                myReportTable.addCell(reportsFun.tDataCellEng(batchNo));
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellEng(expiryDate));
                                myReportTable.addCell(reportsFun.tDataCellEng(status));
                            }
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Added only after the loop; when no batch qualifies, the table has just its header
            // row.
            document.add(myReportTable);
            // The document is closed before the footer step because that step works from the
            // finished bytes in the buffer.
            document.close();
            if (Setting.WEB_RUN) {
                // The footer routine writes the buffer's bytes to the file. The x position of page
                // width minus 35 places the footer near the right edge.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing runs after the web UI update. The written file becomes a public URL
                // that openReport then opens.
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
                // Desktop: the footer routine gets no byte array and returns a new buffer, which
                // replaces the local one and is opened directly.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Mobile: the footered bytes go to the stream from the chosen directory, then the
                // PDF viewer service opens it.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Parses a yyyy-MM-dd string, adds the days with Calendar and formats the result back, so
     * month and year rollover are handled. For example, the 28th of a 31-day month plus 5 becomes
     * the 2nd of the next month. LocalDate.toString gives this same pattern. If parsing fails, the
     * error is logged and the Calendar keeps the current time, so the result is today plus the
     * days.
     */
    private String increaseDate(String oldDate, int numberOfDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(oldDate));
        } catch (ParseException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        c.add(Calendar.DATE, numberOfDays);
        return sdf.format(c.getTime());
    }
}
