/*
 * Builds a PDF of one supplier's stock batches that are already expired or expire within a day
 * window, then hands the PDF to the platform's viewer. reportGenerate writes a title, a subtitle
 * and a seven-column header into an iText document buffered in memory. It then walks the
 * supplier's batches in order of expiry date. For each batch it finds an expiry window and a
 * summed quantity, and adds a row only when both pass. After the document closes, the bytes go
 * through pagePortraitFooter to a file (web), a chosen stream (mobile) or a returned buffer
 * (desktop). increaseDate supplies the window's end date as text.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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

public class SupplierWiseStockExpiryReports {
    
    /**
     * Set only in the web branch of reportGenerate; the deferred web callback later turns it into
     * a public URL.
     */
    private File file = null;
    private final TextField txtSupplier;
    private final TextField txtExpiryLimit;
    private final PlatformSpecific platformSpecific = new PlatformSpecific();
    private final Model model;
    private final DbConnection dbCon;

    /**
     * The text fields are kept by reference, so their contents are read when reportGenerate runs,
     * not when the object is built.
     */
    public SupplierWiseStockExpiryReports(Model model, TextField txtSupplier, TextField txtExpiryLimit) {
        this.model = model;
        this.dbCon = new DbConnection(model);
        this.txtSupplier = txtSupplier;
        this.txtExpiryLimit = txtExpiryLimit;
    }

    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ReturnValue rv = new ReturnValue();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            PdfPTable tableForTitle = new PdfPTable(1);
            // Declared once for the whole report and reassigned only inside the quantity lookup,
            // so a batch whose lookup fails keeps the previous batch's value.
            double qty = 0;

            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            // In all three branches the writer targets the in-memory buffer; outputStream is set
            // for web (a file) and mobile (a user-chosen location) and stays null on desktop.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // The RuntimeException is not caught by the DocumentException/IOException handler
                // below, so a missing viewer service ends the call with an exception.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(()
                                -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be opened before any table is added.
            document.open();
            // Document Settings Start from Here
            Formatter formatter = new Formatter();

            reportsFun.reportHeader(document);
            ///---Title Start Here---///
            PdfPTable my_report_table = new PdfPTable(7); //create the table for data

            //set the data table column widths
            float[] columnWidths = new float[] {3f, 20f, 10f, 7f, 10f, 10f, 10f};

            // The array needs seven entries to match the seven columns; the values act as
            // proportions, so Item Name gets 20 of 70 parts, about 29% of the row.
            my_report_table.setTotalWidth(columnWidths);

            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
                tableForTitle.addCell(reportsFun.headerTextUrdu(txtSupplier.getText() + "سپلائر کے نام: "));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Stock Expiry Detail"));
                tableForTitle.addCell(reportsFun.headerTextEng("Supplier Name: " + txtSupplier.getText()));
            }
            //Set the title header table width
            tableForTitle.setWidthPercentage(100f);
            //assign the title table to the pdf document
            document.add(tableForTitle);
            ///---Title End Here---///

            ///---Date Start Here---////
            PdfPTable tableForDate = new PdfPTable(1);
            //Set the Date table Settings in Middle
            tableForDate.setWidthPercentage(200f);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Unlike the title, this tests for English, so a language name other than English or
            // Urdu gets an English title but an Urdu subtitle.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }

            document.add(tableForDate);
            ///---Date End Here---///

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("دستیاب مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("خاتمے کی تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("حیثیت"));
            } else {

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Item Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Location"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Batch No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("QTY"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Expiry Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Status"));

            }
            //Set the data table Settings in Middle
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Counts only printed rows, so the numbering has no gaps where batches are skipped.
            int serial = 0;
            // Reassigned per batch; if the lookup throws, the previous batch's window is reused.
            int expriyDays = 0;
            SQL sql = new SQL(model);
            try (Connection con = dbCon.getConnection()) {
                // The supplier is matched by the exact text in txtSupplier, quoted through
                // getPString.
                int supplierId = sql.getEntityId("tbl_supplier", " name = " + sql.getPString(txtSupplier.getText()));
                // GROUP BY collapses duplicate stock rows that share product, batch, location,
                // expiry date and barcode; ascending order puts the soonest expiry first.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, batch_no, location, s.expiry_date, barcode FROM tbl_stock AS s "
                        + "INNER JOIN tbl_supplier_product AS sp ON s.product_id = sp.product_id "
                        + "INNER JOIN tbl_product AS p ON p.id = sp.product_id WHERE s.expiry_date IS NOT NULL AND batch_no != '' AND sp.supplier_id = '" + supplierId + "' GROUP BY p_name, batch_no, location, s.expiry_date, barcode ORDER BY s.expiry_date ASC");
                while (rs.next()) {

                    String productName = rs.getString("p_name");
                    String location = rs.getString("location");
                    String batchNo = rs.getString("batch_no");
                    String barcode = rs.getString("barcode");

                    // A second connection is used because the outer result set is still open on
                    // con.
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT expiry_days FROM tbl_product WHERE barcode = " + sql.getPString(barcode) + " AND expiry_days > 0");
                        if (rs3.next()) {
                            expriyDays = rs3.getInt("expiry_days");
                        } else {
                            // With an empty limit the window is 0 days, so only batches expiring
                            // today or earlier are listed; a product's own positive expiry_days
                            // always takes precedence.
                            expriyDays = txtExpiryLimit.getText().isEmpty() ? 0 : rv.getValueInt(txtExpiryLimit);
                        }

                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    String expiryDate = rs.getString("expiry_date");

                    // Window end is today plus expriyDays; with 30 days, a batch expiring exactly
                    // 30 days from now is included and one at 31 days is not.
                    LocalDate plusDate = LocalDate.parse(increaseDate(String.valueOf(LocalDate.now()), expriyDays));

                    // LocalDate.parse needs expiry_date in yyyy-MM-dd form; any other form throws
                    // an unchecked DateTimeParseException that no handler here catches.
                    if (LocalDate.parse(expiryDate).isBefore(plusDate) || LocalDate.parse(expiryDate).isEqual(plusDate)) {

                        String status;

                        // A batch expiring today counts as expired; one expiring 5 days from today
                        // shows "5 Days Left".
                        if (LocalDate.parse(expiryDate).isBefore(LocalDate.now()) || LocalDate.parse(expiryDate).isEqual(LocalDate.now())) {
                            status = "Expired";
                        } else {
                            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiryDate));

                            status = daysBetween + " Days Left";

                        }

                        try (Connection con1 = dbCon.getConnection()) {
                            // Sums quantity over all locations for this barcode and batch, not
                            // only the row's location; SUM yields one row, and a NULL sum reads as
                            // 0.
                            ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                                    + " WHERE barcode = " + sql.getPString(barcode) + " AND batch_no = " + sql.getPString(batchNo));
                            while (rs4.next()) {
                                qty = rs4.getDouble("quantity");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Batches whose total is zero or negative are left out and take no serial
                        // number.
                        if (qty > 0) {
                            serial += 1;
                            ///---Data Fetch from DB and Write Here---///
                            my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                            my_report_table.addCell(reportsFun.tDataCellEng(productName));
                            my_report_table.addCell(reportsFun.tDataCellEng(location));
                            my_report_table.addCell(reportsFun.tDataCellEng(batchNo));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(expiryDate));
                            my_report_table.addCell(reportsFun.tDataCellEng(status));
                            ///-------- DB Data Write End Here-------///
                        }

                    }

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //Asigned the data table to the pdf document
            document.add(my_report_table);

            // Closing completes the PDF bytes in the buffer, which each footer call below needs.
            document.close();
            if (Setting.WEB_RUN) {
                // The footer helper writes the PDF to the file.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);

                // Opening is deferred until the web API's update runs; if URL conversion fails,
                // path stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    //Open report in browser after file process is done...
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The desktop call passes no bytes and the buffer itself as the stream, and the
                // stream it returns replaces the buffer before it is opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // On mobile the bytes go to the chosen stream, then the viewer service opens the
                // PDF if it is available.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Parses oldDate as yyyy-MM-dd, adds the days through Calendar and formats the result in the
     * same pattern; String.valueOf(LocalDate.now()) already has this form. If parsing fails, the
     * error is logged and the calendar keeps the current time, so the result is the current date
     * plus the days. A negative count moves backward.
     */
    private String increaseDate(String oldDate, int numberOfDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        try {
            //Setting the date to the given date
            c.setTime(sdf.parse(oldDate));
        } catch (ParseException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }

        //Number of Days to add
        c.add(Calendar.DAY_OF_MONTH, numberOfDays);
        //Date after adding the days to the given date
        return sdf.format(c.getTime());
    }

}
