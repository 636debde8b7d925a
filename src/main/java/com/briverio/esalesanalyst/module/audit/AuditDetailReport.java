/*
 * Builds an A4 PDF of the line items of the audit currently selected in the table, and shows it in
 * the way the current platform needs. The report gets a header, a title, and a date line taken
 * from the search combo and the two date pickers. It then gets an eight-column table filled from a
 * query that joins the audit detail rows with product and unit-of-measure rows. The PDF is always
 * written to an in-memory buffer first and stamped with the footer afterwards. Setting.WEB_RUN and
 * Setting.IS_DESKTOP decide where the bytes end up: a report file with a public link, a desktop
 * viewer, or a stream chosen through PdfViewerService. Errors are logged rather than thrown to the
 * caller.
 */
package com.briverio.esalesanalyst.module.audit;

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
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

/**
 * Keeps the UI controls passed in by the caller, so each report reads the selection and dates as
 * they are at the moment reportGenerate runs.
 */
public class AuditDetailReport {

    private final TableView<AuditDetailModel> tblAuditDetail;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only on the web route; it is a field because the deferred callback that publishes the
     * file reads it later.
     */
    private File file = null;

    private final DbConnection dbCon;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public AuditDetailReport(Model model, 
            TableView<AuditDetailModel> tblAuditDetail, 
            ComboBox<String> cbxSearchRecord, 
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.tblAuditDetail = tblAuditDetail;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Expects a row to be selected in tblAuditDetail, since its id and description are read
     * directly from the selection.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        // The writer always targets this buffer, not os, because the footer can only be stamped
        // once the document is closed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream os = null;
        try {
            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document doc = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter pdfWriter;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                os = new FileOutputStream(file);
                pdfWriter = PdfWriter.getInstance(doc, baos);
            } else if (Setting.IS_DESKTOP) {
                pdfWriter = PdfWriter.getInstance(doc, baos);
            } else {
                // choosePdfDir yields an optional stream; if none is available the
                // RuntimeException is not caught by the catch below and leaves this method.
                os = Services.get(PdfViewerService.class)
                        .flatMap(services -> services.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                pdfWriter = PdfWriter.getInstance(doc, baos);
            }
            doc.open();
            reportsFun.reportHeader(doc);
            doc.add(reportsFun.getHeaderTitle("audit_report_details"));
            doc.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));
            int id = tblAuditDetail.getSelectionModel().getSelectedItem().getId();
            int serial = 0;
            // The relative widths sum to 50, so the serial column takes 3/50 = 6% of the table,
            // and the 110% width makes the table wider than the text area.
            PdfPTable dataTable = new PdfPTable(8);
            reportsFun.setTotalWidthsOrReverse(dataTable, new float[]{3f, 5f, 10f, 8f, 6f, 6f, 6f, 6f});
            dataTable.setWidthPercentage(110);
            dataTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            
            // The spans 3 + 5 = 8 fill exactly one row of the eight-column table above the column
            // headings.
            dataTable.addCell(reportsFun.tHeaderCellSpanEng("Audit Id: " + id, 3));
            dataTable.addCell(reportsFun.tHeaderCellSpanEng("Description: " + tblAuditDetail.getSelectionModel().getSelectedItem().getDescription(), 5));
            // The heading order must match the data cells below; the "uom" column is filled with
            // category_name from tbl_uom.
            reportsFun.addTableRow(dataTable,
                    reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("barcode")),
                    reportsFun.tHeaderCellEng(hTrans.trans("product_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("packing")),
                    reportsFun.tHeaderCellEng(hTrans.trans("uom")),
                    reportsFun.tHeaderCellEng(hTrans.trans("stock_in_system")),
                    reportsFun.tHeaderCellEng(hTrans.trans("physical_stock")),
                    reportsFun.tHeaderCellEng(hTrans.trans("deference")));
            Formatter formatter = new Formatter();
            try ( Connection connection = dbCon.getConnection()) {
                ResultSet resultset = dbCon.csExecuteQuery(connection, "SELECT p_name, barcode, u.category_name, "
                        + "ad.packing, ad.stock_in_system, ad.physical_stock "
                        + "FROM tbl_audit_detail AS ad "
                        + "INNER JOIN tbl_product AS p ON p.id = ad.product_id "
                        + "INNER JOIN tbl_uom AS u ON u.id = ad.uom "
                        + "WHERE audit_id = " + id);
                while (resultset.next()) {
                    // Serial numbers start at 1 for the first fetched row and follow the query's
                    // row order.
                    ++serial;
                    String barcode = resultset.getString("barcode");
                    String product_name = resultset.getString("p_name");
                    String category_name = resultset.getString("category_name");
                    int packing = resultset.getInt("packing");
                    double stock_in_system = resultset.getDouble("stock_in_system");
                    double physical_stock = resultset.getDouble("physical_stock");
                    // System stock minus counted stock: for example, 12 in the system and 10
                    // counted gives 2, and a surplus on the shelf gives a negative value.
                    double deference = stock_in_system - physical_stock;
                    reportsFun.addTableRow(dataTable,
                            reportsFun.tDataCellEng(String.valueOf(serial)),
                            reportsFun.tDataCellEng(barcode),
                            reportsFun.tDataCellEng(product_name),
                            reportsFun.tDataCellEng(String.valueOf(packing)),
                            reportsFun.tDataCellEng(category_name),
                            reportsFun.tDataCellEng(formatter.getAmtVal(stock_in_system).toPlainString()),
                            reportsFun.tDataCellEng(formatter.getAmtVal(physical_stock).toPlainString()),
                            reportsFun.tDataCellEng(formatter.getQtyVal(deference).toPlainString()));
                }
            } catch (SQLException ex) {
                // A database failure is only logged; the table is still added with its heading
                // rows, and the report is still produced.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            doc.add(dataTable);
            doc.close();
            if (Setting.WEB_RUN) {
                // pagePortraitFooter writes the finished bytes to the stream, with the footer when
                // footers are on. The footer sits at page width minus 35 points and 15 points from
                // the bottom, which is 560.28 on A4.
                reportsFun.pagePortraitFooter(baos.toByteArray(), os, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                // Publishing waits for runAfterUpdate; if the URL conversion fails, the error is
                // logged and openReport receives null.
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
                // On desktop, the footer helper is given the buffer itself and returns a new
                // stream, which replaces baos before it is opened.
                baos = reportsFun.pagePortraitFooter(null, baos, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                reportsFun.openReport(baos);
            } else {
                // On other platforms, the stamped bytes go to the stream chosen earlier, and then
                // the platform PDF viewer is asked to open it.
                reportsFun.pagePortraitFooter(baos.toByteArray(), os, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // PDF and I/O errors end the report quietly with a log entry; the caller gets no
            // signal.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
