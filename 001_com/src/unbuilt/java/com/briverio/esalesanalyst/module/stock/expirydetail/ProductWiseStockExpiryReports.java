/*
 * Builds a PDF of stock batches whose expiry date falls within a day window, with each batch's
 * quantity and an expired or days-left status, and then opens it. reportGenerate reads every batch
 * and takes the window from the product's own positive expiry_days, or else from the text field
 * passed to the constructor. It sums the quantity for each batch and adds a table row only when
 * that sum is positive. On web runs and on non-desktop platforms the PDF goes to a file, and on
 * desktop it goes to memory; after closing, it is reread and rewritten with page footers before
 * being shown. increseDate computes the date at the end of the window.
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
     * Set only in the web and non-desktop branches and stays null on desktop, where the in-memory
     * stream holds the PDF instead.
     */
    private File file = null;
    /**
     * Read once for each batch whose product has no positive expiry_days of its own; an empty
     * field gives a window of zero days.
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
        // On desktop the PDF is written here, and after closing its bytes are copied out so that
        // this same stream can be reset and reused for the footered version.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ReturnValue rv = new ReturnValue();
        try {
            PdfPTable table_For_Title = new PdfPTable(1);
            String productName = "", barcode = "", batchNo = "", expiryDate = "", status = "";
            double qty = 0.0;
            // A4 page with margins of 50 points left and right and 30 points top and bottom.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;            // Creating a PdfWriter
            // Only the output target differs between the three run modes; the web and other
            // non-desktop branches write to different relative file paths.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductWiseStockExpiry.pdf");

                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/ProductWiseStockExpiry.pdf");

                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The document must be open before reportHeader and any add call write to it.
            document.open();
            Formatter formatter = new Formatter();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            // Seven columns, matching the seven header cells below; cells fill rows left to right,
            // so every data row must add exactly seven cells or later rows shift.
            PdfPTable my_report_table = new PdfPTable(7);
            // These act as relative proportions, so the serial column gets 3 of 46 parts and the
            // name column 5.
            my_report_table.setTotalWidth(new float[]{3, 5, 8, 8, 6, 8, 8});

            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Stock Expiry Detail"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            PdfPTable tableForDate = new PdfPTable(1);
            // A percentage above 100 lets this table run past the page margins; the data table
            // does the same with 110.
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));

            }
            document.add(tableForDate);
            //TABLE HEADER

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بارکوڈ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("دستیاب مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("خاتمے کی تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("حیثیت"));

            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Item Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Barcode"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Batch No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("QTY"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Expiry Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Status"));

            }

            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            //TABLE DATA

            int serialno = 0, expiryDays = 0;
            SQL sql = new SQL(model);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // One row for each distinct product, batch, barcode and expiry date combination,
                // ordered by earliest expiry, so the report lists the soonest-expiring batches
                // first; rows with no expiry date or an empty batch number are left out.
                String query = "SELECT p_name, batch_no, barcode, expiry_date "
                        + "FROM tbl_stock as s "
                        + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                        + "WHERE expiry_date IS NOT NULL AND batch_no != '' GROUP BY p_name, batch_no, barcode, expiry_date ORDER BY expiry_date ASC";
                ResultSet stockRs = dbCon.csExecuteQuery(con, query);
                while (stockRs.next()) {
                    productName = stockRs.getString("p_name");
                    barcode = stockRs.getString("barcode");
                    batchNo = stockRs.getString("batch_no");
                    // A separate connection is opened for each lookup, while the outer result set
                    // stays open on con.
                    try (java.sql.Connection subConnection = dbCon.getConnection()) {
                        // A product with a positive expiry_days of its own overrides the window
                        // typed by the user.
                        String productExpiry = "SELECT expiry_days FROM tbl_product WHERE barcode = " + sql.getPString(barcode) + " AND expiry_days > 0";
                        ResultSet expiryRs = dbCon.csExecuteQuery(subConnection, productExpiry);
                        if (expiryRs.next()) {
                            expiryDays = expiryRs.getInt("expiry_days");
                        } else {
                            expiryDays = (txtExpiryLimit.getText().isEmpty()) ? 0 : rv.getValuInt(txtExpiryLimit);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    System.out.println(expiryDays);
                    expiryDate = stockRs.getString("expiry_date");
                    // plusDate is today plus expiryDays; for example, with a window of 30, a batch
                    // expiring in 12 days is listed as "12 Days Left", and one expiring in 31 days
                    // is skipped.
                    LocalDate plusDate = LocalDate.parse(increseDate(String.valueOf(LocalDate.now()), expiryDays));
                    // The window is inclusive, so a batch expiring exactly on plusDate is still
                    // listed; with a window of 0 only batches expiring today or earlier pass.
                    if (LocalDate.parse(expiryDate).isBefore(plusDate) || LocalDate.parse(expiryDate).isEqual(plusDate)) {
                        // A batch expiring today counts as expired, not as "0 Days Left".
                        if (LocalDate.parse(expiryDate).isBefore(LocalDate.now()) || LocalDate.parse(expiryDate).isEqual(LocalDate.now())) {
                            status = "Expired";
                        } else {
                            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiryDate));
                            status = daysBetween + " Days Left";
                        }
                        try (java.sql.Connection subConnection = dbCon.getConnection()) {
                            // The sum is filtered by barcode and batch only, not by expiry date,
                            // so it covers every stock row of that batch.
                            String stockQty = "SELECT SUM(quantity) as quantity "
                                    + "FROM tbl_stock as s "
                                    + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                                    + " WHERE barcode = " + sql.getPString(barcode) + " AND batch_no = " + sql.getPString(batchNo) + "";
                            ResultSet qtyRs = dbCon.csExecuteQuery(subConnection, stockQty);
                            // SUM yields a single row, and getDouble returns 0 when the sum is SQL
                            // NULL.
                            while (qtyRs.next()) {
                                qty = qtyRs.getDouble("quantity");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // The serial number advances only for printed rows, so numbering stays
                        // consecutive even when batches are skipped.
                        if (qty > 0) {
                            ++serialno;
                            my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                            my_report_table.addCell(reportsFun.tDataCellEng(productName));
                            my_report_table.addCell(reportsFun.tDataCellEng(barcode));
                            my_report_table.addCell(reportsFun.tDataCellEng(batchNo));
                            my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(qty).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(expiryDate));
                            my_report_table.addCell(reportsFun.tDataCellEng(status));
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The footer helper gets the writer while the document is still open; the data table
            // is added afterwards as one block.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // Closing flushes the PDF; the bytes must be complete before they are reread below for
            // the footer pass.
            document.close();
            if (Setting.WEB_RUN) {
                // The closed file is read into memory and then overwritten, with reportFooterPage
                // stamping footers at x = page width minus 35 (560 for A4's 595 points) and y =
                // 15.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // After the page updates, the file is published under a public path and that path
                // is opened; if the URL cannot be built, openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException malformedEx) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, malformedEx);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The finished bytes are copied out before reset, so the footered PDF can be
                // written back into the same stream and opened from memory.
                byte[] desktopBytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(desktopBytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);

            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The PDF opens only when a viewer service is available on the platform; otherwise
                // the file is written but not shown.
                Services.get(PdfViewerService.class).ifPresent(viewer -> viewer.openPdf(file));

            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductWiseStockExpiryReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Parses a yyyy-MM-dd string, which is the format LocalDate.toString produces, and adds days
     * through Calendar, which rolls over months and years; for example, adding 5 days to the 28th
     * of a 30-day month gives the 3rd of the next month. On a parse error the Calendar keeps the
     * current time, so the result is counted from now.
     */
    private String increseDate(String oldDate, int numberOfDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            //Setting the date to the given date
            c.setTime(sdf.parse(oldDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Number of Days to add
        c.add(Calendar.DAY_OF_MONTH, numberOfDays);
        //Date after adding the days to the given date
        String newDate = sdf.format(c.getTime());
        return newDate;
    }
}
