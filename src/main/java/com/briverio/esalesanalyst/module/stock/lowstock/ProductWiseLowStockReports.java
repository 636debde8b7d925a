/*
 * Builds a PDF listing products whose summed stock falls below a threshold, then opens it the way
 * the current platform allows. reportGenerate writes a header, a title and a six-column table into
 * an in-memory buffer. Rows come from one grouped stock query plus one threshold lookup per row.
 * It then closes the document and hands the bytes to ReportsFun, which stamps a footer and shows
 * the result. The target is chosen by Setting.WEB_RUN, then Setting.IS_DESKTOP, and otherwise the
 * mobile PdfViewerService.
 */
package com.briverio.esalesanalyst.module.stock.lowstock;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TextField;

public class ProductWiseLowStockReports {

    /**
     * Set only on the web path, and read later by the deferred web callback to publish the PDF; it
     * stays null on the other platforms.
     */
    private File file = null;
    /**
     * Fallback threshold, read for each row whose product has no positive max_quantity.
     */
    private final TextField txtLowQty;
    private final PlatformSpecific platformSpecific = new PlatformSpecific();
    private final Model model;
    private final DbConnection dbCon;
    private final Trans hTrans;
    /**
     * Shown in the title, and compared with "Base Unit" to decide whether quantities are divided
     * by the packing size.
     */
    private final String reportType;

    public ProductWiseLowStockReports(Model model, TextField txtLowQty, String reportType) {

        this.model = model;
        this.dbCon = new DbConnection(model);
        this.reportType = reportType;
        this.hTrans = new Trans(model);
        this.txtLowQty = txtLowQty;

    }

    /**
     * Runs synchronously except for the web open step, which is queued. PDF and I/O errors are
     * logged and end the report. SQL errors are logged, but the table built so far is still
     * written.
     */
    public void reportGenerate() {

        final ReportsFun reportsFun = new ReportsFun(model);
        final ReturnValue returnValue = new ReturnValue();
        // Every branch writes the PDF body here first; the footer pass later copies these bytes to
        // the real destination or wraps them for the desktop viewer.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        final PdfWriter writer;
        final Document document;

        try {

            // A4 with 50pt left and right margins and 30pt top and bottom margins.
            document = new Document(PageSize.A4, 50, 50, 30, 30);
            if (Setting.WEB_RUN) {
                // On the web the final PDF must exist as a file so it can be published later; the
                // stream opened here is filled by the footer pass.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the destination comes from the viewer service. If the service or the
                // stream is absent, a RuntimeException is thrown; the catch below does not list
                // it, so it leaves this method.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // Must follow binding the writer and precede every add call.
            document.open();

            final Formatter formatter = new Formatter();
            reportsFun.reportHeader(document);

            //Report Title Table start
            final PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);

            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("کم اسٹاک کی تفصیل (" + reportType + ")"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Low Stock Detail (" + reportType + ")"));
            }

            document.add(tableForTitle);

            final PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }
            document.add(tableForDate);

            //start table
            final PdfPTable myReportTable = new PdfPTable(6);//number of columns
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Six relative widths, one per column of the six-column table.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 20, 10, 7, 10, 10});
            //set header name to table header
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")), reportsFun.tHeaderCellEng(hTrans.trans("item_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("company_name")), reportsFun.tHeaderCellEng(hTrans.trans("location")),
                    reportsFun.tHeaderCellEng(hTrans.trans("qty")), reportsFun.tHeaderCellEng(hTrans.trans("low_qty")));

            // serial counts only printed rows, so numbering stays consecutive when rows are
            // skipped.
            int serial = 0;
            int lowQty = 0;
            final SQL sql = new SQL(model);

            try (Connection con = dbCon.getConnection()) {
                // Sums stock per name, location, barcode and company, so same-named items with
                // different barcodes stay separate rows. Rows come lowest total first. packing is
                // the average product size cast to an integer.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, location, company_name, SUM(quantity) AS qty, AVG(CAST(p.size AS INT)) AS packing FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id GROUP BY p_name, location, barcode, company_name ORDER BY SUM(quantity) ASC");
                while (rs.next()) {
                    final String productName = rs.getString("p_name");
                    final String companyName = rs.getString("company_name");
                    final String location = rs.getString("location");
                    // Packing stays 1 unless reportType is "Base Unit". A packing of 0, or NULL
                    // (which getInt reads as 0), is forced back to 1 so the division below never
                    // divides by zero.
                    int packing = 1;
                    if (reportType.equals("Base Unit")) {
                        packing = rs.getInt("packing");
                        if (packing == 0) {
                            packing = 1;
                        }
                    }
                    // Example in Base Unit mode: a summed quantity of 30 with packing 12 gives
                    // 2.5.
                    final double qty = rs.getDouble("qty") / packing;
                    try (Connection lowQtyCon = dbCon.getConnection()) {
                        // A separate connection per row looks up the product's own threshold by
                        // name; only positive max_quantity values count, and the first match is
                        // used.
                        ResultSet lowQtyRs = dbCon.csExecuteQuery(lowQtyCon, "SELECT max_quantity FROM tbl_product WHERE p_name = " + sql.getPString(productName) + " AND max_quantity > 0");
                        if (lowQtyRs.next()) {
                            // Integer division: a max_quantity of 24 or 30 with packing 12 both
                            // give 2.
                            lowQty = lowQtyRs.getInt("max_quantity") / packing;
                        } else {
                            // Without a product threshold the text field is used, or 0 when it is
                            // empty; with 0 the test below matches no row.
                            lowQty = txtLowQty.getText().isEmpty() ? 0 : returnValue.getValueInt(txtLowQty);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Negative totals are left out. With qty 2.5 and lowQty 2 the row is skipped;
                    // with lowQty 3 it is printed.
                    if (qty >= 0 && qty < lowQty) {
                        serial += 1;
                        reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serial)), reportsFun.tDataCellEng(productName),
                                reportsFun.tDataCellEng(companyName), reportsFun.tDataCellEng(location),
                                reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()), reportsFun.tDataCellEng(formatter.getQtyVal(lowQty).toPlainString()));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Added even if the query failed, so the report still shows at least its header row.
            document.add(myReportTable);
            //close pdf document
            document.close();
            // The buffer holds the full body only after document.close(), so every branch below
            // reads it afterwards. The footer x is page width minus 35, which gives 560 on A4's
            // 595pt width, and y is 15.
            if (Setting.WEB_RUN) {
                // Stamps the footer onto the buffered bytes and writes the result into the file
                // stream opened earlier.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing waits for runAfterUpdate. If the URL cannot be built, path stays null
                // and is still passed to openReport.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        //Create the file for the web first.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Passes no bytes, only the buffer itself, and gets back a new stream carrying the
                // footer, which is then opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Writes the footed PDF to the chosen stream, then asks the viewer service to open
                // it.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Covers the PDF library, the file stream and the footer pass; once an error is
            // logged, nothing is shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
