/*
 * Builds a PDF of one supplier's products whose supplied quantity is below their low-stock
 * threshold, then opens it for the current platform. The supplier is found by the name in
 * txtSupplier, and its tbl_supplier_product quantities are summed per product name, location,
 * barcode and company. Each group's threshold is the product's positive low_qty, or else the value
 * in txtLowQty. A group is kept only when its total is above zero and below that threshold. The
 * PDF is written to a file on web and mobile runs or to memory on desktop, then read back, stamped
 * by reportFooterPage and opened.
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
 * Every reportGenerate call starts a new document; only the file field survives between calls,
 * overwritten on web and mobile runs.
 */
public class SupplierWiseLowStockReports {

    /**
     * Set on web and mobile runs only and left null on desktop; the deferred web callback reads it
     * after reportGenerate returns.
     */
    private File file = null;
    /**
     * Read for both the supplier lookup and the title line, each time reportGenerate runs.
     */
    private TextField txtSupplier;
    /**
     * Threshold used when a product has no positive low_qty; left empty it means 0.
     */
    private TextField txtLowQty;

    private PlatformSpecific platformSpecific = new PlatformSpecific();

    private Model model;
    private Connection dbCon;

    /**
     * Stores the fields, not their text, so both values are taken at generation time.
     */
    public SupplierWiseLowStockReports(Model model, TextField txtSupplier, TextField txtLowQty) {
        this.model = model;
        this.dbCon = new Connection(model);
        this.txtSupplier = txtSupplier;
        this.txtLowQty = txtLowQty;
    }

    /**
     * One pass from sink selection through header, title and data table to closing, stamping and
     * opening. A failed query is logged and the PDF is still built with the rows gathered so far.
     * Document or file errors are logged and the report is not opened.
     */
    public void reportGenerate() {

        // Receives the PDF only in the desktop branch.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ReturnValue rv = new ReturnValue();

        try {
            PdfPTable table_For_Title = new PdfPTable(1);
            PdfPTable my_report_table;
            String productName = "";
            String location = "";
            String companyName = "";
            double qty = 0;
            // A4 portrait, 50-point side margins, 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;

            // WEB_RUN is checked before IS_DESKTOP here and again when opening, so both steps
            // always pick the same branch.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/SupplierWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/SupplierWiseStockExpiry.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // Nothing can be added before open; the header from reportHeader comes first.
            document.open();
            Formatter formatter = new Formatter();

            ReportsFun reportsFun = new ReportsFun(model);

            reportsFun.reportHeader(document);

            my_report_table = new PdfPTable(6);
            // Weights 3, 20, 10, 7, 10, 10 total 60; the item name column takes a third of the
            // width.
            my_report_table.setTotalWidth(new float[]{3, 20, 10, 7, 10, 10});
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("کم اسٹاک کی تفصیل"));
                // The Urdu line puts the typed supplier name before the label, while the English
                // line puts it after.
                table_For_Title.addCell(reportsFun.headerTextUrdu(txtSupplier.getText() + "سپلائر کے نام: "));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Low Stock Detail"));
                table_For_Title.addCell(reportsFun.headerTextEng("Supplier Name: " + txtSupplier.getText()));
            }

            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Tested against English rather than Urdu, so an unlisted language name gets the Urdu
            // caption here but the English title above.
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
            // Wider than the 495-point text area between A4's margins: 110 percent gives about 544
            // points.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Incremented only for printed rows, so the numbering runs 1, 2, 3 with no gaps.
            int serialno = 0;
            int lowQty = 0;

            SQL sql = new SQL(model);

            try (java.sql.Connection con = dbCon.getConnection()) {
                // The supplier id comes from the name typed in the field, with the text passed
                // through getPString.
                int supplierId = sql.getEntityId("tbl_supplier", " name = " + sql.getPString(txtSupplier.getText()));

                // Only this supplier's rows are summed, grouped so products differing in barcode
                // stay separate. Ascending order puts the smallest totals first, and the serial
                // numbers follow that order.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, location, company_name, sum(qty) AS qty FROM tbl_supplier_product AS sp INNER JOIN tbl_product AS p ON sp.product_id = p.id WHERE supplier_id = '" + supplierId + "' GROUP BY p_name, location, barcode, company_name ORDER BY sum(qty) asc");

                while (rs.next()) {

                    productName = rs.getString("p_name");
                    companyName = rs.getString("company_name");
                    location = rs.getString("location");
                    qty = rs.getDouble("qty");

                    // Each row gets its own connection for the threshold lookup while rs is still
                    // open on con.
                    try (java.sql.Connection conn = dbCon.getConnection()) {
                        // Looks the threshold up by product name; a low_qty of 0 or below is
                        // ignored here.
                        ResultSet lowQtyRs = dbCon.csExecuteQuery(conn, "SELECT low_qty FROM tbl_product WHERE p_name = " + sql.getPString(productName) + " AND low_qty > 0");
                        if (lowQtyRs.next()) {
                            lowQty = lowQtyRs.getInt("low_qty");
                        } else {
                            // An empty field gives 0, which no positive quantity can be below, so
                            // such rows are never printed.
                            lowQty = txtLowQty.getText().isEmpty() ? 0 : rv.getValuInt(txtLowQty);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Both bounds are strict: a threshold of 10 lists a quantity of 9 but not 10,
                    // and non-positive totals are never listed.
                    if (qty > 0 && qty < lowQty) {
                        serialno++;
                        // The English data-cell style is used for every row regardless of
                        // language.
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

            // Called with the document still open, before the data table goes in.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // The PDF is complete only after close, which the read-back below relies on.
            document.close();

            if (Setting.WEB_RUN) {
                // Read the bytes first: opening the FileOutputStream truncates the same file that
                // the stamped copy replaces.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // x = 595 − 35 = 560 points on A4 and y = 15, placing the stamp at the lower
                // right.
                reportsFun.reportFooterPage(bytes, fout, (writer.getPageSize().getWidth() - 35), 15);
                // Publishing and opening are deferred; the callback turns the file into a URL and
                // passes the published path to openReport.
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
                // The stream's bytes are copied out and the stream reset first, then the stamped
                // result is written back into the same stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                // The footer stamp goes straight into memory, and the report opens from there with
                // no file on disk.
                reportsFun.reportFooterPage(bytes, outputStream, (writer.getPageSize().getWidth() - 35), 15);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, (writer.getPageSize().getWidth() - 35), 15);
                // Without a PdfViewerService the stamped file stays on disk unopened.
                Services.get(PdfViewerService.class).ifPresent(viewer -> {
                    viewer.openPdf(file);
                });
            }


        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SupplierWiseLowStockReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shifts a yyyy-MM-dd date by numberOfDays and returns it in that format, rolling over month
     * and year ends. A date that does not parse is logged, and the current date is shifted
     * instead.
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
