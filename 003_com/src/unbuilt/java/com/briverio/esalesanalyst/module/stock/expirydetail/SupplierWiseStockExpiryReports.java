/*
 * Builds a PDF that lists stock batches of one supplier's products expiring within a look-ahead
 * window, with titles and column headers in English or Urdu, then stamps page footers and opens
 * the result. reportGenerate reads the supplier name and a default day limit from the two text
 * fields given to the constructor. It queries grouped stock rows and looks up a per-product
 * expiry_days for each row, falling back to the field. Rows dated on or before today plus that
 * many days get a status and a summed quantity, and only rows with a positive quantity are
 * printed. Web and mobile runs write to a file and desktop runs write to a memory stream; the
 * footer pass then rewrites that same target from its own bytes.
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

public class SupplierWiseStockExpiryReports {

    /**
     * PDF target for web and non-desktop runs, set in reportGenerate and read back after the
     * document closes and inside the web callback; it stays null on desktop.
     */
    private File file = null;
    private TextField txtSupplier;
    private TextField txtExpiryLimit;
    private PlatformSpecific platformSpecific = new PlatformSpecific();
    private Model model;
    private Connection dbCon;

    /**
     * Only the references are stored; the text fields are read when reportGenerate runs, so their
     * contents at that moment decide the report.
     */
    public SupplierWiseStockExpiryReports(Model model, TextField txtSupplier, TextField txtExpiryLimit) {
        this.model = model;
        this.dbCon = new Connection(model);
        this.txtSupplier = txtSupplier;
        this.txtExpiryLimit = txtExpiryLimit;

    }

    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ReturnValue rv = new ReturnValue();

        try {
            PdfPTable table_For_Title = new PdfPTable(1);

            String productName = "";
            String location = "";
            String batchNo = "";
            String expiryDate = "";
            String status = "";
            double qty = 0;

            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            // Web and mobile runs write to a file under different base folders. Desktop writes to
            // the in-memory stream, which the footer pass later reuses.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/SupplierWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/SupplierWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            document.open();

            Formatter formatter = new Formatter();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            PdfPTable my_report_table = new PdfPTable(7);
            // Relative widths sum to 70, so the item name column gets 20/70, about 29 percent of
            // the table width.
            my_report_table.setTotalWidth(new float[]{3, 20, 10, 7, 10, 10, 10});

            // Any language name other than Urdu gets English titles here. The line below tests for
            // English instead, so for a third name the two header rows use different languages.
            if ("Urdu".equals(model.getLanguageName()) == true) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
                table_For_Title.addCell(reportsFun.headerTextUrdu(txtSupplier.getText() + "سپلائر کے نام: "));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Stock Expiry Detail"));
                table_For_Title.addCell(reportsFun.headerTextEng("Supplier Name: " + txtSupplier.getText()));

            }
            table_For_Title.setWidthPercentage(100);

            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("English".equals(model.getLanguageName()) == true) {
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

            // A percentage above 100 makes the data table wider than the margins allow, centred on
            // the page.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            int serialno = 0;
            int expiryDays = 0;
            SQL sql = new SQL(model);
            try (java.sql.Connection con = this.dbCon.getConnection();) {
                // The supplier is matched by exact name, with single quotes doubled so a name such
                // as O'Neil becomes O''Neil inside the SQL literal.
                int supplierId = sql.getEntityId("tbl_supplier", " name = '" + txtSupplier.getText().replace("'", "''") + "'");
                // Keeps only rows that have an expiry date and a non-empty batch. Grouping
                // collapses duplicate product, batch, location, date and barcode combinations, and
                // ascending order lists the earliest expiry first, so serial numbers follow that
                // order.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                        + "p_name, batch_no, location, expiry_date, barcode FROM tbl_stock AS s"
                        + " INNER JOIN tbl_supplier_product AS sp ON s.product_id = sp.product_id"
                        + " INNER JOIN tbl_product AS p ON p.id = sp.product_id"
                        + " WHERE expiry_date IS NOT NULL AND batch_no != '' AND sp.supplier_id = '" + supplierId + "' GROUP "
                        + "BY p_name, batch_no, location, expiry_date, barcode ORDER BY expiry_date ASC");

                while (rs.next()) {
                    productName = rs.getString("p_name");
                    location = rs.getString("location");
                    batchNo = rs.getString("batch_no");
                    String barcode = rs.getString("barcode");
                    // A second connection is opened because the outer result set is still being
                    // read on con.
                    try (java.sql.Connection con1 = this.dbCon.getConnection();) {
                        // A positive expiry_days stored on the product overrides the text field
                        // for that product.
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT expiry_days FROM tbl_product WHERE barcode = " + sql.getPString(barcode) + " AND expiry_days > 0");
                        if (rs3.next()) {
                            expiryDays = rs3.getInt("expiry_days");
                        } else {
                            // An empty field gives a zero-day window, so only batches expiring
                            // today or earlier pass the test below.
                            expiryDays = txtExpiryLimit.getText().isEmpty() ? 0 : rv.getValuInt(txtExpiryLimit);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    expiryDate = rs.getString("expiry_date");
                    // plusDate is today plus expiryDays, passed through increseDate as a
                    // yyyy-MM-dd string, which is the format LocalDate.toString produces.
                    LocalDate plusDate = LocalDate.parse(increseDate(String.valueOf(LocalDate.now()), expiryDays));
                    // The window is inclusive. With a 30-day limit, a batch expiring 12 days from
                    // now is listed and one expiring 31 days out is skipped. expiry_date must be
                    // ISO yyyy-MM-dd; any other text throws DateTimeParseException, which none of
                    // the catch blocks here handle.
                    if (LocalDate.parse(expiryDate).isBefore(plusDate) || LocalDate.parse(expiryDate).isEqual(plusDate)) {

                        // A batch expiring today counts as Expired rather than 0 Days Left.
                        if (LocalDate.parse(expiryDate).isBefore(LocalDate.now()) || LocalDate.parse(expiryDate).isEqual(LocalDate.now())) {
                            status = "Expired";
                        } else {
                            // For the batch 12 days out this gives the status "12 Days Left".
                            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiryDate));
                            status = daysBetween + " Days Left";
                        }

                        try (java.sql.Connection con1 = this.dbCon.getConnection();) {
                            // Sums quantity over every stock row with this barcode and batch
                            // regardless of location, so each location row shows the batch total.
                            ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) as quantity FROM tbl_stock as s "
                                    + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                                    + " WHERE barcode = " + sql.getPString(barcode) + " AND batch_no = " + sql.getPString(batchNo) + "");
                            while (rs4.next()) {
                                qty = rs4.getDouble("quantity");
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Zero and negative totals are left out. serialno advances only for
                        // printed rows, so the numbering stays consecutive.
                        if (qty > 0) {
                            serialno++;
                            // Data cells use the English cell style in both languages.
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

            reportsFun.reportFooterForPortrait(writer, document);
            // The table is added only after every row is collected.
            document.add(my_report_table);
            // Closing writes out the PDF, which must be complete before its bytes are read back
            // for the footer pass.
            document.close();

            if (Setting.WEB_RUN) {
                // The whole file is read before the FileOutputStream below reopens and truncates
                // the same path; reversing these steps would lose the content.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                // Publishing is deferred to runAfterUpdate. If the URL conversion fails, path
                // stays null and null is passed to openReport.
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
                // The same stream that supplied the bytes is passed as the output. toByteArray
                // returns a copy, so the original content is captured before the stream is reset.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                // The footer x position is the page width minus 35, which for A4's 595-point width
                // is 560, with y at 15.
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The PDF opens only when a PdfViewerService is available; otherwise nothing is
                // shown.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }

        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            // Reached when reading the closed file or writing the footer pass fails.
            Logger.getLogger(SupplierWiseStockExpiryReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Parses a yyyy-MM-dd string and adds days through Calendar, which rolls over month and year
     * ends; for example, 3 days after the 30th of a 31-day month gives the 2nd of the next month.
     * A negative count moves backward.
     */
    private String increseDate(String oldDate, int numberOfDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            //Setting the date to the given date
            c.setTime(sdf.parse(oldDate));
        } catch (ParseException e) {
            // On a parse failure the calendar keeps the current date and time, so the days are
            // added to now instead of to the given date.
            e.printStackTrace();
        }
        //Number of Days to increse date by
        c.add(Calendar.DAY_OF_MONTH, numberOfDays);
        //Date after adding the days to the given date
        return sdf.format(c.getTime());
    }

}
