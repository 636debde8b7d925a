/*
 * Builds an A4 PDF listing the products with positive stock that appear in none of the audits
 * ticked in the table. The ids of the ticked rows are joined into a comma list. That list is shown
 * in the table header and placed in a NOT IN subquery over tbl_audit_detail. The document is
 * written to an in-memory buffer, then stamped with a footer and sent to a web file, a desktop
 * viewer or a platform-chosen stream, depending on Setting.WEB_RUN and Setting.IS_DESKTOP.
 * Failures are logged, not thrown.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

public class ProductsNotInAuditReport {

    private final TableView<AuditDetailModel> tblAuditDetail;
    private final Model model;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;
    /**
     * Assigned only on the web route and read later by the deferred publishing callback.
     */
    private File file = null;

    public ProductsNotInAuditReport(Model model, TableView<AuditDetailModel> tblAuditDetail) {
        this.model = model;
        this.tblAuditDetail = tblAuditDetail;
        platformSpecific = new PlatformSpecific();
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
    }

    /**
     * Reads the tick state of every row in tblAuditDetail at call time, not the single table
     * selection.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream os = null;
        try {
            Document doc = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter pdfWriter;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                os = new FileOutputStream(file);
                pdfWriter = PdfWriter.getInstance(doc, baos);
            } else if (Setting.IS_DESKTOP) {
                pdfWriter = PdfWriter.getInstance(doc, baos);
            } else {
                // If no PdfViewerService stream is available, the RuntimeException escapes this
                // method, because the catch below only covers DocumentException and IOException.
                os = Services.get(PdfViewerService.class)
                        .flatMap(services -> services.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                pdfWriter = PdfWriter.getInstance(doc, baos);
            }
            doc.open();
            reportsFun.reportHeader(doc);
            doc.add(reportsFun.getHeaderTitle("products_not_in_audit"));
            // The comma goes in only before the second and later ids: ticking rows with ids 4 and
            // 7 gives "4,7".
            StringBuilder auditIds = new StringBuilder();
            tblAuditDetail.getItems().forEach(audit -> {
                if (audit.isSelected()) {
                    if (auditIds.length() > 0) {
                        auditIds.append(",");
                    }
                    auditIds.append(audit.getId());
                }
            });
            int serial = 0;
            Formatter formatter = new Formatter();
            PdfPTable dataTable = new PdfPTable(4);
            // The widths 3, 10, 3 and 10 out of 26 give the product name and company columns about
            // 38% each.
            reportsFun.setTotalWidthsOrReverse(dataTable, new float[]{3f, 10f, 3f, 10f});
            dataTable.setWidthPercentage(110);
            dataTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // A single cell spanning all four columns shows the id list, which is empty when
            // nothing is ticked.
            dataTable.addCell(reportsFun.tHeaderCellSpanEng("Audit Id: "
                    + auditIds, 4));
            reportsFun.addTableRow(dataTable,
                    reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("product_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("qty")),
                    reportsFun.tHeaderCellEng(hTrans.trans("company")));
            // With no ticked audits the query is skipped, because the list would leave IN ()
            // empty, and the table keeps only its header rows.
            if (auditIds.length() != 0) {
                try ( Connection connection = dbCon.getConnection()) {
                    // DISTINCT collapses a product counted in several of the chosen audits, and
                    // qty > 0 drops products with no stock.
                    String query = "SELECT p.id, p.p_name, p.qty, p.company_name "
                            + "FROM tbl_product p "
                            + "WHERE p.id NOT IN ("
                            + "SELECT DISTINCT product_id FROM tbl_audit_detail WHERE audit_id IN (" + auditIds + ")"
                            + ") AND p.qty > 0";
                    ResultSet resultset = connection.createStatement().executeQuery(query);
                    while (resultset.next()) {
                        ++serial;
                        // Four cells are added one at a time, and with four columns each result
                        // row fills exactly one table row.
                        dataTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                        dataTable.addCell(reportsFun.tDataCellEng(resultset.getString("p_name")));
                        dataTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(resultset.getDouble("qty")).toPlainString()));
                        dataTable.addCell(reportsFun.tDataCellEng(resultset.getString("company_name")));
                    }
                } catch (Exception ex) {
                    // Any failure in the query or in reading rows is logged, and the report is
                    // still built with the rows added so far.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
            doc.add(dataTable);
            doc.close();
            if (Setting.WEB_RUN) {
                reportsFun.pagePortraitFooter(baos.toByteArray(), os, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                // Here openReport runs only when the public file link was created, since it sits
                // inside the try.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    try {
                        String path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                        reportsFun.openReport(path);
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the returned stream replaces baos and is opened directly, with no
                // file written.
                baos = reportsFun.pagePortraitFooter(null, baos, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                reportsFun.openReport(baos);
            } else {
                // On mobile the stamped bytes go to the chosen stream before the viewer service is
                // asked to open the PDF.
                reportsFun.pagePortraitFooter(baos.toByteArray(), os, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
