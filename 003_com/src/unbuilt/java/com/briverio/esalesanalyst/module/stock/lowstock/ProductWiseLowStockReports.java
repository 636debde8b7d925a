/*
 * Builds a PDF of products whose stock is running low and opens it in whatever viewer the current
 * platform offers. reportGenerate sums stock quantities per product name, location, barcode and
 * company. It takes each product's own positive low_qty as the threshold, falling back to the
 * value typed into txtLowQty, and adds a row only when the stock is above zero and below that
 * threshold. The PDF goes to a file on web and mobile runs or to an in-memory stream on desktop.
 * Once the document is closed, its bytes are read back, stamped by reportFooterPage and opened.
 */
package com.briverio.esalesanalyst.module.stock.lowstock;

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
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TextField;

import org.apache.commons.io.FileUtils;

/**
 * Each reportGenerate call builds a fresh document; the only state carried between calls is the
 * file field, which web and mobile runs overwrite.
 */
public class ProductWiseLowStockReports {

    /**
     * Target PDF on web and mobile runs, null on desktop; the web callback reads this field when
     * it runs, after reportGenerate has returned.
     */
    private File file = null;

    /**
     * Fallback threshold for products with no positive low_qty of their own; an empty field counts
     * as 0.
     */
    private TextField txtLowQty;

    private PlatformSpecific platformSpecific = new PlatformSpecific();

    private Model model;
    private Connection dbCon;

    /**
     * Keeps the text field itself rather than its text, so the threshold is whatever the field
     * holds when reportGenerate runs.
     */
    public ProductWiseLowStockReports(Model model, TextField txtLowQty) {
        this.model = model;
        this.dbCon = new Connection(model);
        this.txtLowQty = txtLowQty;
    }

    /**
     * Does everything in one pass: pick the sink, add header and title tables, fill the data
     * table, close, then stamp and open. SQL errors are logged and the report is still produced
     * with whatever rows were added. Document and file errors are logged and skip the opening
     * step.
     */
    public void reportGenerate() {

        // Only the desktop branch writes here; the other branches write to file.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ReturnValue rv = new ReturnValue();

        try {
            PdfPTable table_For_Title = new PdfPTable(1);
            PdfPTable my_report_table;

            String productName = "";
            String location = "";
            String companyName = "";
            double qty = 0;
            // A4 portrait with 50-point left and right margins and 30-point top and bottom
            // margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;

            // WEB_RUN is tested first, so it wins if IS_DESKTOP is also set; the same order
            // decides how the finished PDF is opened below.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductWiseLowStock.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/ProductWiseLowStock.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // Must be opened before any content is added; reportHeader supplies the first content.
            document.open();
            Formatter formatter = new Formatter();

            ReportsFun reportsFun = new ReportsFun(model);

            reportsFun.reportHeader(document);

            my_report_table = new PdfPTable(6);
            // Relative column weights summing to 60, so the item name gets 20/60 (a third of the
            // table width) and the serial number 3/60.
            my_report_table.setTotalWidth(new float[]{3, 20, 10, 7, 10, 10});
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("کم اسٹاک کی تفصیل"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Low Stock Detail"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // This test is on English while the title above tests Urdu, so a language name that is
            // neither gets an English title but the Urdu caption.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }
            document.add(tableForDate);

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("دستیاب مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کم مقدار"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Item Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Company Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Location"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("QTY"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Low Qty"));
            }
            // A percentage of the space between the margins: on A4 that space is 595 − 100 = 495
            // points, so the table is about 544 points wide and runs past the margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            // serialno counts only printed rows, so numbering has no gaps when rows are filtered
            // out.
            int serialno = 0;
            int lowQty = 0;

            SQL sql = new SQL(model);

            try (java.sql.Connection con = dbCon.getConnection()) {
                // Ascending order by summed quantity lists the lowest stock first, and serial
                // numbers follow that order. Grouping on barcode too means two products sharing a
                // name but not a barcode come out as separate rows.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, location, company_name, sum(quantity) as qty FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id GROUP BY p_name, location, barcode, company_name ORDER BY sum(quantity) asc");

                while (rs.next()) {

                    productName = rs.getString("p_name");
                    companyName = rs.getString("company_name");
                    location = rs.getString("location");
                    qty = rs.getDouble("qty");

                    // A second connection is opened for each row while rs is still being read on
                    // con.
                    try (java.sql.Connection conn = dbCon.getConnection()) {
                        // Only a positive low_qty counts; a product whose threshold is 0 or less
                        // falls through to the text field value.
                        ResultSet lowQtyRs = dbCon.csExecuteQuery(conn, "SELECT low_qty FROM tbl_product WHERE p_name = " + sql.getPString(productName) + " AND low_qty > 0");
                        if (lowQtyRs.next()) {
                            lowQty = lowQtyRs.getInt("low_qty");
                        } else {
                            // With an empty field the threshold is 0, and no quantity can be both
                            // above 0 and below 0, so no row is printed.
                            lowQty = txtLowQty.getText().isEmpty() ? 0 : rv.getValuInt(txtLowQty);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Strict on both sides: with a threshold of 5, a quantity of 4 is listed but 5
                    // is not, and zero or negative stock is never listed.
                    if (qty > 0 && qty < lowQty) {
                        serialno++;
                        // Data cells use the English cell style whichever language is chosen.
                        my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                        my_report_table.addCell(reportsFun.tDataCellEng(productName));
                        my_report_table.addCell(reportsFun.tDataCellEng(companyName));
                        my_report_table.addCell(reportsFun.tDataCellEng(location));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(qty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(lowQty).toPlainString()));
                    }

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Runs while the document is still open and before the data table is added.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // Closing completes the PDF in the chosen sink; the stamping below needs those
            // complete bytes.
            document.close();

            if (Setting.WEB_RUN) {
                // The file must be read in full before the FileOutputStream below truncates it,
                // because the stamped copy is written back to the same path.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // Stamp position: A4 is 595 points wide, so x is 560, near the right edge, and y
                // is 15, near the bottom.
                reportsFun.reportFooterPage(bytes, fout, (writer.getPageSize().getWidth() - 35), 15);
                // Publishing the file and opening it are deferred to runAfterUpdate rather than
                // done inline.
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
                // Reads the bytes out and resets the stream first, then writes the stamped PDF
                // into the same stream that was read from.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, (writer.getPageSize().getWidth() - 35), 15);
                // Desktop opens the report straight from memory; no file is written.
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, (writer.getPageSize().getWidth() - 35), 15);
                // If no PdfViewerService is available, the stamped file is still written but
                // nothing is opened.
                Services.get(PdfViewerService.class).ifPresent(viewer -> {
                    viewer.openPdf(file);
                });
            }


        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductWiseLowStockReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns oldDate (yyyy-MM-dd) moved by numberOfDays, negative going back, in the same format.
     * Calendar carries over months and years, so day 30 plus 3 days in a 31-day month gives day 2
     * of the next month. If parsing fails, the trace is printed and the days are added to the
     * current date.
     */
    private String increseDate(String oldDate, int numberOfDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(oldDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, numberOfDays);  // number of days to add
        String newDate = sdf.format(c.getTime());
        return newDate;
    }

}
