/*
 * Builds a PDF listing one company's stock batches whose expiry date falls within a window of days
 * from today, marking each as expired or with the days left. It queries the distinct batches of
 * the company named in the text field, oldest expiry first. For each batch it finds the window:
 * the product's own expiry days, or else the expiry-limit field. It then totals the batch's
 * quantity and adds a row only when that total is positive. Setting flags pick the output: a file
 * on web runs, a memory buffer on desktop, or a stream from the PDF viewer service otherwise. Each
 * path gets a footer pass after the document closes and then opens the report.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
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

import org.apache.commons.io.FileUtils;

/**
 * Holds the two input fields and reads them afresh on every call to reportGenerate, so the report
 * reflects their text at generation time.
 */
public class CompanyWiseStockExpiryReports {

    /**
     * Set only on web runs, where it is both the PDF's first destination and the file the footer
     * pass overwrites.
     */
    private File file = null;
    private TextField txtCompany, txtExpiryLimit;
    private PlatformSpecific platformSpecific = new PlatformSpecific();
    private Model model;
    private DbConnection dbCon;

    public CompanyWiseStockExpiryReports(Model model, TextField txtCompany, TextField txtExpiryLimit) {
        this.model = model;
        // Each query below opens its own connection from this helper, including nested ones while
        // the outer result set is still being read.
        dbCon = new DbConnection(model);
        this.txtCompany = txtCompany;
        this.txtExpiryLimit = txtExpiryLimit;
    }

    /**
     * Every failure is logged rather than thrown, so callers get no signal when a report is not
     * produced.
     */
    public void reportGenerate() {
        // Receives the raw PDF on desktop and on the viewer-service path; only the web path writes
        // straight to a file.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        OutputStream pdfOutputStream = null;

        ReturnValue rv = new ReturnValue();
        try {
            PdfPTable table_For_Title = new PdfPTable(1);
            String productName = "";
            String location = "";
            String batchNo = "";
            String expiryDate = "";
            String status = "";
            double qty = 0;
            // A4 page with margins of 50 on the left and right and 30 on the top and bottom.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            if (Setting.WEB_RUN) {
                file = this.platformSpecific.getFile("Resources/Reports/CompanyWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                // If the service or the chosen stream is absent, the IOException skips straight to
                // the outer catch before any content is written. The PDF itself still goes to the
                // memory buffer and is copied to this stream only at the end.
                pdfOutputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir("CompanyWiseStockExpiry.pdf"))
                        .orElseThrow(() -> new IOException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, outputStream);
            }
            // The document must be opened before reportHeader or any table can add content.
            document.open();
            Formatter formatter = new Formatter();
            ReportsFun reportsFun = new ReportsFun(this.model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(7);

            // Relative widths summing to 70, so the serial column gets about 4% of the table and
            // the item name about 29%.
            my_report_table.setTotalWidth(new float[]{3, 20, 10, 7, 10, 10, 10});

            // Here any language other than Urdu gets English titles; the date table below tests
            // for English instead, so any other language gets the Urdu text there.
            if ("Urdu".equals(this.model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
                table_For_Title.addCell(reportsFun.headerTextUrdu(this.txtCompany.getText() + "کمپنی کا نام: "));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Stock Expiry Detail"));
                table_For_Title.addCell(reportsFun.headerTextEng("Company Name: " + this.txtCompany.getText()));
            }
            table_For_Title.setWidthPercentage(100f);
            document.add(table_For_Title);
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200f);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("English".equals(this.model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }
            document.add(tableForDate);

            // These seven header cells must stay in the same order as the seven data cells added
            // per row further down.
            if ("Urdu".equals(this.model.getLanguageName())) {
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
            // At 110% the table is wider than the text area; centring spreads the overflow equally
            // into both margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            // serialno counts only printed rows, so numbering has no gaps where batches are
            // skipped.
            int serialno = 0, expiryDays = 0;
            SQL sql = new SQL(this.model);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Grouping yields one row per distinct product, batch, location, expiry date and
                // barcode. Rows with a null expiry or an empty batch number are excluded, and
                // ascending expiry puts expired batches first.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, batch_no, location, expiry_date, barcode FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE expiry_date IS NOT NULL AND batch_no != '' AND company_name = " + sql.getPString(this.txtCompany.getText()) + " GROUP BY p_name, batch_no, location, expiry_date, barcode ORDER BY expiry_date ASC");
                while (rs.next()) {
                    productName = rs.getString("p_name");
                    location = rs.getString("location");
                    batchNo = rs.getString("batch_no");
                    String barcode = rs.getString("barcode");
                    try (java.sql.Connection conn = dbCon.getConnection()) {
                        ResultSet resultSet = this.dbCon.csExecuteQuery(conn, "SELECT expiry_days FROM tbl_product WHERE barcode = " + sql.getPString(barcode) + " AND expiry_days > 0");
                        // A product's own positive expiry_days wins. Otherwise the limit field
                        // applies, and an empty field gives a window of 0, so only batches
                        // expiring today or earlier qualify.
                        if (resultSet.next()) {
                            expiryDays = resultSet.getInt("expiry_days");
                        } else {
                            expiryDays = (this.txtExpiryLimit.getText().isEmpty()) ? 0 : rv.getValueInt(this.txtExpiryLimit);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    expiryDate = rs.getString("expiry_date");
                    // plusDate is today plus the window. With a window of 30, a batch expiring in
                    // 10 days is kept with status "10 Days Left", while one expiring in 45 days is
                    // skipped.
                    LocalDate plusDate = LocalDate.parse(increseDate(String.valueOf(LocalDate.now()), expiryDays));
                    if (LocalDate.parse(expiryDate).isBefore(plusDate) || LocalDate.parse(expiryDate).isEqual(plusDate)) {
                        // A batch expiring today counts as Expired rather than "0 Days Left".
                        if (LocalDate.parse(expiryDate).isBefore(LocalDate.now()) || LocalDate.parse(expiryDate).isEqual(LocalDate.now())) {
                            status = "Expired";
                        } else {
                            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiryDate));
                            status = daysBetween + " Days Left";
                        }
                        try (java.sql.Connection conn = dbCon.getConnection()) {
                            // No location filter is applied, so the quantity is the batch's total
                            // across all locations, even though the row shows a single location.
                            ResultSet resultSet = this.dbCon.csExecuteQuery(conn, "SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id  WHERE barcode = " + sql.getPString(barcode) + " AND batch_no = " + sql.getPString(batchNo) + "");
                            while (resultSet.next()) {
                                qty = resultSet.getDouble("quantity");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Batches whose stock totals zero or less are left out, and so is a NULL
                        // sum, which getDouble reads as 0.
                        if (qty > 0) {
                            serialno = serialno + 1;
                            my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                            my_report_table.addCell(reportsFun.tDataCellEng(productName));
                            my_report_table.addCell(reportsFun.tDataCellEng(location));
                            my_report_table.addCell(reportsFun.tDataCellEng(batchNo));
                            my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(qty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(expiryDate));
                            my_report_table.addCell(reportsFun.tDataCellEng(status));
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The table is added even when no batch qualified, leaving only the header row.
            document.add(my_report_table);
            // Closing finishes the PDF, so the footer pass below sees complete bytes.
            document.close();
            if (Setting.WEB_RUN) {
                // The finished file is read fully into memory before it is reopened for writing,
                // because opening the FileOutputStream truncates it. The footer pass then writes
                // the stamped copy over it.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.pagePortraitFooter(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred to runAfterUpdate. If the file URL cannot be formed, path
                // stays null and openReport receives null.
                WebAPI.getWebAPI(this.model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(this.model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer pass reads the finished buffer and returns the stamped copy
                // in a new stream, which is shown.
                outputStream = reportsFun.pagePortraitFooter(null, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                // The buffered PDF is stamped and written to the stream chosen at the start; the
                // viewer is opened only after that.
                reportsFun.pagePortraitFooter(outputStream.toByteArray(), pdfOutputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CompanyWiseStockExpiryReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Parses a yyyy-MM-dd string, adds the days through Calendar, which rolls months and years,
     * and formats the result back. For example, 5 days after the 28th of a 30-day month gives the
     * 3rd of the next month. A negative count moves backwards, and on a parse failure the calendar
     * keeps the current time, so the result counts from now.
     */
    private String increseDate(String oldDate, int numberOfDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(oldDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, numberOfDays);
        return sdf.format(c.getTime());
    }
}
