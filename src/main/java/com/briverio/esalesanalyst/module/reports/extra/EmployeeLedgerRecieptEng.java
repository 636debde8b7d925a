/*
 * Produces a small PDF receipt for an employee ledger entry and delivers it in a way that depends
 * on the platform. Values taken from a map in the constructor are placed into header, detail and
 * balance tables built by ReceiptsFun. generateReport renders them once on a very tall page just
 * to measure their height, then again on a page sized to fit. The output goes to a published web
 * file, straight to the viewer service, or to a user-selected stream, depending on Setting.WEB_RUN
 * and Setting.IS_DESKTOP.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReceiptsFun;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmployeeLedgerRecieptEng {

    /**
     * Values are held as the strings produced by the map's toString and printed unchanged on the
     * receipt.
     */
    private final String date;
    private final String type;
    private final String employeeName;
    private final String previousBal;
    private final String amount;
    private final String remainingBal;

    /**
     * Only the web branch sets this. The deferred WebAPI callback reads it later to build a public
     * URL.
     */
    private File file = null;
    private final Model hModel;
    private final Trans hTrans;
    private final PlatformSpecific platformSpecific;
    private final ReceiptsFun receiptsFun;

    /**
     * All six keys, including employeeName, previousAmt, paidAmt and remainingAmt, must map to
     * non-null values, or the toString call throws NullPointerException.
     */
    public EmployeeLedgerRecieptEng(Model hModel, Map m) {
        this.hModel = hModel;
        hTrans = new Trans(hModel);
        platformSpecific = new PlatformSpecific();
        receiptsFun = new ReceiptsFun(hModel);

        date = m.get("date").toString();
        type = m.get("type").toString();
        employeeName = m.get("employeeName").toString();
        previousBal = m.get("previousAmt").toString();
        amount = m.get("paidAmt").toString();
        remainingBal = m.get("remainingAmt").toString();
    }

    public void generateReport() {
        try {
            ReportsFun reportsFun = new ReportsFun(hModel);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            OutputStream file1 = null;

            XMLSettingManager xmlSettingManager = new XMLSettingManager();
            XMLSettingModel xmlSettingModel = new XMLSettingModel();
            // Settings missing from the model fall back below to width 210 and margins 5, 6, 2 and
            // 0 for left, right, top and bottom.
            xmlSettingManager.readWidthAndMargin(xmlSettingModel);

            Float width1 = xmlSettingModel.getWidth();
            Float ml1 = xmlSettingModel.getMarginLeft();
            Float mr1 = xmlSettingModel.getMarginRight();
            Float mt1 = xmlSettingModel.getMarginTop();
            Float mb1 = xmlSettingModel.getMarginBottom();
            float width = width1 != null ? width1 : 210;

            // First pass on a very tall page, only to measure the content height
            Document docTemp = new Document(new Rectangle(width, 12000),
                    ml1 != null ? ml1 : 5,
                    mr1 != null ? mr1 : 6,
                    mt1 != null ? mt1 : 2,
                    mb1 != null ? mb1 : 0);
            // The throwaway measuring document shares the buffer with the final one. The buffer is
            // reset before reuse.
            PdfWriter.getInstance(docTemp, byteArrayOutputStream);
            docTemp.open();

            PdfPTable header = receiptsFun.getReceiptHeader();

            PdfPTable table = new PdfPTable(2);
            receiptsFun.setTotalWidthsOrReverse(table, new float[]{115, 85});
            table.setWidthPercentage(100);
            table.setSpacingAfter(2);

            // Date and type fill one row, and the employee name cell follows as a separate
            // addition under them.
            receiptsFun.addTableRow(table,
                    receiptsFun.tHeadingCell(hTrans.trans("date"), date, 1),
                    receiptsFun.tHeadingCell(hTrans.trans("type"), type, 1, 2));

            table.addCell(receiptsFun.tHeadingCell(hTrans.trans("employee_name"), employeeName, 2));

            PdfPTable table2 = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(table2, new float[]{30, 30, 40});
            table2.setWidthPercentage(100);
            table2.setSpacingAfter(2);
            // Column order of the header row matches the data row added next: previous balance,
            // amount, remaining balance.
            receiptsFun.addTableRow(table2,
                    receiptsFun.tHeaderCellEng(hTrans.trans("previous_balance")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("amount")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("remaining_balance")));

            receiptsFun.addTableRow(table2,
                    receiptsFun.tDataCellEng(previousBal),
                    receiptsFun.tDataCellEng(amount),
                    receiptsFun.tDataCellEng(remainingBal));

            PdfPTable fbrORThanks = receiptsFun.getFbrOrThanks(false, null);
            PdfPTable footer = receiptsFun.getReceiptFooter();

            // The same table objects are added here and again to doc1. Laying them out here fixes
            // their width so calculateHeights can report a height.
            docTemp.add(header);
            docTemp.add(table);
            docTemp.add(table2);
            docTemp.add(fbrORThanks);
            docTemp.add(footer);

            // Holds a height, not a width. For example, parts summing to 240 with top margin 2 and
            // no bottom margin give 240 + 2 + 0 + 20 = 262.
            float totalWidth1 = header.calculateHeights(false) + table.calculateHeights(false) + table2.calculateHeights(false)
                    + fbrORThanks.calculateHeights(false) + footer.calculateHeights(false)
                    + (mt1 != null ? mt1.floatValue() : 0) + (mb1 != null ? mb1.floatValue() : 0) + 20;

            docTemp.close();
            // Discards the measuring output so only the final PDF remains in the buffer.
            byteArrayOutputStream.reset();
            // Final document sized to the measured content height
            Document doc1 = new Document(new Rectangle(width, Math.max(totalWidth1, width)),
                    ml1 != null ? ml1 : 5,
                    mr1 != null ? mr1 : 6,
                    mt1 != null ? mt1 : 2,
                    mb1 != null ? mb1 : 0);

            // The PDF is always rendered into the buffer first. File output, when used, is filled
            // from the buffer after doc1 closes.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                file1 = new FileOutputStream(file);
                PdfWriter.getInstance(doc1, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                PdfWriter.getInstance(doc1, byteArrayOutputStream);
            } else {
                // An absent viewer service or an empty directory choice throws a RuntimeException,
                // which the catch below does not handle.
                file1 = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                PdfWriter.getInstance(doc1, byteArrayOutputStream);
            }

            doc1.open();
            doc1.add(header);
            doc1.add(table);
            doc1.add(table2);
            doc1.add(fbrORThanks);
            doc1.add(footer);
            doc1.close();

            if (Setting.WEB_RUN) {
                // The file is written and closed before the callback publishes it. A
                // MalformedURLException leaves path null for openReport.
                byteArrayOutputStream.writeTo(file1);
                file1.close();
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The desktop path hands the buffer straight to the viewer service and writes no
                // file.
                Services.get(PdfViewerService.class).ifPresent(pdfViewerService -> {
                    pdfViewerService.openPdf(byteArrayOutputStream);
                });
            } else {
                // The chosen stream is written and then closed here.
                byteArrayOutputStream.writeTo(file1);
                file1.close();
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // DocumentException and IOException end the method after logging, and no viewer is
            // opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
