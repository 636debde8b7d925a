/*
 * Builds a PDF listing stock batches whose expiry date falls within a window counted in days from
 * today, then opens it for viewing. reportGenerate picks the PDF target from the Setting flags and
 * writes a title, a scope line and a seven-column table. It fills the table by walking every
 * product batch in expiry order, with separate queries for each batch's window and total quantity.
 * After the document is closed, its bytes are read back and stamped by reportFooterPage before
 * being opened, so the stamping must follow close. increseDate supplies the end date of the
 * window.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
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

public class ProductWiseStockExpiryReports {

    /**
     * Set only on the web and mobile paths, where the PdfWriter writes it, it is read back for
     * stamping, overwritten, and then published or opened.
     */
    private File file = null;
    /**
     * Supplies the fallback window in days for products that carry no positive expiry_days of
     * their own.
     */
    private TextField txtExpiryLimit;
    private PlatformSpecific platformSpecific = new PlatformSpecific();

    private Model model;
    private Connection dbCon;

    public ProductWiseStockExpiryReports(Model model, TextField txtExpiryLimit) {
        this.model = model;
        dbCon = new Connection(model);
        this.txtExpiryLimit = txtExpiryLimit;
    }

    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ReturnValue rv = new ReturnValue();
        try {
            PdfPTable table_For_Title = new PdfPTable(1);
            String productName = "", location = "", batchNo = "";
            String expiryDate = "";
            String status = "";
            double qty = 0.0;
            // A4 portrait with 50-point side margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            // WEB_RUN is checked first, so it wins over IS_DESKTOP when both are set; every other
            // case writes to the mobile reports path.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/ProductWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            document.open();

            Formatter formatter = new Formatter();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(7);
            // Seven widths for seven columns; with the width percentage set below they act as
            // shares, giving the item name the most room and the serial number the least.
            my_report_table.setTotalWidth(new float[]{3f, 20f, 10f, 7f, 10f, 10f, 10f});
            // The title falls back to English for any language other than Urdu, while the scope
            // line below falls back to Urdu for any language other than English.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Stock Expiry Detail"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }
            document.add(tableForDate);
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
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Counts printed rows only, so skipped batches leave no gaps in the numbering.
            int serialno = 0;
            int expiryDays = 0;

            SQL sql = new SQL(model);
            try (java.sql.Connection conn = dbCon.getConnection()) {
                // One row per distinct product, batch, location and expiry date; rows without an
                // expiry date or with an empty batch number never appear, and ascending order puts
                // the most urgent batches first.
                ResultSet rs = dbCon.csExecuteQuery(conn, "SELECT p_name, batch_no, location, expiry_date, barcode FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE expiry_date IS NOT NULL AND batch_no != '' GROUP BY p_name, batch_no, location, expiry_date, barcode ORDER BY expiry_date ASC");
                while (rs.next()) {
                    productName = rs.getString("p_name");
                    location = rs.getString("location");
                    batchNo = rs.getString("batch_no");
                    String barcode = rs.getString("barcode");

                    // product-specific expiry window, falling back to the limit entered by the user
                    try (java.sql.Connection conn1 = dbCon.getConnection()) {
                        ResultSet rs3 = dbCon.csExecuteQuery(conn1, "SELECT expiry_days FROM tbl_product WHERE barcode = " + sql.getPString(barcode) + " AND expiry_days > 0");
                        if (rs3.next()) {
                            expiryDays = rs3.getInt("expiry_days");
                        } else {
                            // An empty field gives a window of zero days, so only batches expiring
                            // today or earlier get listed.
                            expiryDays = txtExpiryLimit.getText().isEmpty() ? 0 : rv.getValuInt(txtExpiryLimit);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    System.out.println(expiryDays);
                    expiryDate = rs.getString("expiry_date");

                    // only batches expiring within the window are listed
                    LocalDate plusDate = LocalDate.parse(increseDate(String.valueOf(LocalDate.now()), expiryDays));
                    // Expiry on the last day of the window still counts, hence the isEqual check.
                    if (LocalDate.parse(expiryDate).isBefore(plusDate) || LocalDate.parse(expiryDate).isEqual(plusDate)) {
                        // A batch expiring today is reported as Expired rather than 0 Days Left.
                        if (LocalDate.parse(expiryDate).isBefore(LocalDate.now()) || LocalDate.parse(expiryDate).isEqual(LocalDate.now())) {
                            status = "Expired";
                        } else {
                            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiryDate));
                            status = daysBetween + " Days Left";
                        }
                    } else {
                        // Skipping here comes before the quantity query, so batches outside the
                        // window cost no second lookup.
                        continue;
                    }

                    try (java.sql.Connection conn1 = dbCon.getConnection()) {
                        // Quantity is summed over every stock row with this barcode and batch,
                        // whatever the location, so a batch held in two locations shows the
                        // combined total on each of its two rows.
                        ResultSet rs4 = dbCon.csExecuteQuery(conn1, "SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id  WHERE barcode = " + sql.getPString(barcode) + " AND batch_no = " + sql.getPString(batchNo) + "");
                        while (rs4.next()) {
                            // SUM yields a single row; with no matching stock the sum is SQL NULL,
                            // which getDouble reads as 0.
                            qty = rs4.getDouble("quantity");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Batches with zero or negative stock are left out and take no serial number.
                    if(qty>0){
                    serialno++;
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(productName));
                    my_report_table.addCell(reportsFun.tDataCellEng(location));
                    my_report_table.addCell(reportsFun.tDataCellEng(batchNo));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(qty).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(expiryDate));
                    my_report_table.addCell(reportsFun.tDataCellEng(status));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            document.close();
            // Each branch reads the finished PDF back and writes a stamped copy through
            // reportFooterPage before anything is opened.
            if (Setting.WEB_RUN) {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                // Opening this stream truncates the file, which is why its bytes were read into
                // memory on the line above.
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publishing and opening are deferred through runAfterUpdate; if the file URI
                // cannot become a URL, path stays null and that null is passed to openReport.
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
                // The unstamped PDF is copied out and the stream reset, so the stamped bytes
                // replace it in the same in-memory stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // When the platform offers no PdfViewerService, the stamped file is still written
                // but nothing opens.
                Services.get(PdfViewerService.class).ifPresent(viewer -> viewer.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductWiseStockExpiryReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds numberOfDays to a yyyy-MM-dd date string through Calendar and returns the result in the
     * same format, rolling over month and year ends. The caller passes LocalDate.now() as text,
     * whose ISO form matches the pattern; if parsing ever failed, the Calendar would keep the
     * current instant and the days would be added to that.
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
        String newDate = sdf.format(c.getTime());
        return newDate;
    }
}
