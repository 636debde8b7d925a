/*
 * Builds a company's low-stock PDF report and opens it on the current platform. reportGenerate
 * lays out an A4 document in memory and fills a six-column table from a stock query filtered by
 * the company text field. Depending on the Setting flags, it then passes the finished bytes
 * through the footer step to a web file, a desktop viewer or a file picked through the
 * PdfViewerService. The constructor only keeps references to the text fields, so their text is
 * read when reportGenerate runs, not when the object is built.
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

public class CompanyWiseLowStockReports {

    /**
     * Set only in the web branch, and read later by the runAfterUpdate callback to publish the
     * written PDF.
     */
    private File file = null;

    private final TextField txtCompany;
    private final TextField txtLowQty;

    private final PlatformSpecific platformSpecific = new PlatformSpecific();

    private final Model model;
    private final DbConnection dbCon;
    private final Trans hTrans;

    private final String reportType;

    /**
     * reportType is shown in the title and compared with "Base Unit" to decide whether quantities
     * are divided by packing.
     */
    public CompanyWiseLowStockReports(Model model, TextField txtCompany, TextField txtLowQty, String reportType) {
        this.model = model;
        dbCon = new DbConnection(model);
        this.reportType = reportType;
        hTrans = new Trans(model);
        this.txtCompany = txtCompany;
        this.txtLowQty = txtLowQty;
    }

    /**
     * DocumentException and IOException are logged and end the report. An SQLException from the
     * stock query is also logged, but the table is still added with only the rows read so far.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ReturnValue rv = new ReturnValue();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        OutputStream outputStream = null;

        try {

            // A4 with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);

            // In every branch the writer fills the in-memory buffer; outputStream is written only
            // after close, when the footer step copies the finished bytes into it.
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // The user picks the target through the PDF viewer service; if none is available,
                // the RuntimeException escapes, since only DocumentException and IOException are
                // caught below.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();

            //************Initial variable***********//
            Formatter formatter = new Formatter();
            //Header of report
            reportsFun.reportHeader(document);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);

            // The company name comes from the text field as typed, not from the database.
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("low_stock_detail") + " (" + reportType + ")"));
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("company_name_c") + " " + txtCompany.getText()));

            document.add(tableForTitle);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            tableForDate.addCell(reportsFun.headerTextEng(hTrans.trans("overall_report")));

            document.add(tableForDate);

            PdfPTable myReportTable = new PdfPTable(6);
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Relative widths summing to 60, so the serial column gets 3/60 = 5% of the table
            // width. The header row below and every data row must give cells in this same order.
            float[] columnWidths = new float[]{3, 20, 10, 7, 10, 10};
            reportsFun.setTotalWidthsOrReverse(myReportTable, columnWidths);

            reportsFun.addTableRow(myReportTable,
                    reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("item_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("company_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("location")),
                    reportsFun.tHeaderCellEng(hTrans.trans("qty")),
                    reportsFun.tHeaderCellEng(hTrans.trans("low_qty"))
            );
            // Counts only rows that pass the low-stock test, so numbering runs 1, 2, 3 with no
            // gaps for skipped products.
            int serial = 0;

            int lowQty = 0;
            //************ Report Data ****************//
            SQL sql = new SQL(model);
            try (Connection con = dbCon.getConnection()) {
                // Groups by name, location and barcode, so one product stored at two locations
                // yields two rows. Sorting by ascending total puts the lowest stock first, and
                // packing is the average product size cast to an integer.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name,location,company_name,SUM(quantity) AS qty,AVG(CAST(p.size AS INT)) AS"
                        + " packing FROM tbl_stock AS s INNER JOIN"
                        + " tbl_product AS p ON s.product_id=p.id WHERE company_name=" + sql.getPString(txtCompany.getText()) + " GROUP BY p_name,location,barcode,company_name ORDER BY SUM(quantity) ASC");
                while (rs.next()) {
                    String productName = rs.getString("p_name");
                    String companyName = rs.getString("company_name");
                    String location = rs.getString("location");
                    int packing = 1;
                    // Only "Base Unit" divides by packing. Any other report type, including a
                    // translated label, keeps packing at 1 and reports raw quantities. A packing
                    // of 0 counts as 1, as in the product and supplier reports.
                    if (reportType.equals("Base Unit")) {
                        packing = rs.getInt("packing");
                        if (packing == 0) {
                            packing = 1;
                        }
                    }
                    // A double division: a total of 250 with packing 12 gives 20.83.
                    double qty = rs.getDouble("qty") / packing;
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT max_quantity FROM "
                                + "tbl_product WHERE p_name=" + sql.getPString(productName) + " AND max_quantity > 0");
                        if (rs3.next()) {
                            // Integer division truncates: max_quantity 30 with packing 12 gives 2,
                            // so 20.83 is not below it and the row is skipped.
                            lowQty = rs3.getInt("max_quantity") / packing;
                        } else {
                            // Without a positive product threshold, the typed value applies. An
                            // empty field gives 0, and because the test below is strict, no such
                            // product is listed.
                            lowQty = txtLowQty.getText().isEmpty() ? 0 : rv.getValueInt(txtLowQty);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Negative totals are never listed, and a quantity equal to the threshold does
                    // not count as low.
                    if (qty >= 0 && qty < lowQty) {
                        serial += 1;
                        reportsFun.addTableRow(myReportTable,
                                reportsFun.tDataCellEng(String.valueOf(serial)),
                                reportsFun.tDataCellEng(productName),
                                reportsFun.tDataCellEng(companyName),
                                reportsFun.tDataCellEng(location),
                                reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()),
                                reportsFun.tDataCellEng(formatter.getQtyVal(lowQty).toPlainString())
                        );
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //*********Report Data End ***************//

            document.add(myReportTable);

            // Closing completes the in-memory PDF before the footer step reads its bytes.
            document.close();

            if (Setting.WEB_RUN) {
                // pagePortraitFooter writes the PDF, footed when footers are on, to the file. The
                // footer's x position is 35 points in from the right page edge, and its y position
                // is 15 points from the bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // Publishing waits for the web view's update and then opens the returned public
                // path; if the URL is malformed, path stays null and openReport receives null.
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
                // On desktop the footer step takes the buffer itself, and the stream it returns
                // replaces the local buffer before opening.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Footed bytes go to the stream the user picked, and the viewer service, if
                // present, then opens the PDF.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                Services.get(PdfViewerService.class).ifPresent(viewer -> viewer.openPdf());
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
