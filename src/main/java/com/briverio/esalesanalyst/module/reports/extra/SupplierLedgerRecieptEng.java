/*
 * Generates a one-page supplier ledger payment receipt as a PDF and opens it for the user. The
 * constructor takes date, type, supplier name and three balance strings from a parameter map.
 * generateReport measures the header, detail, single data row, thanks and footer tables on a tall
 * temporary page. It then renders them again onto a page whose height equals that measurement. The
 * bytes are buffered in memory and then saved to a public web file, given to the desktop viewer,
 * or written to a mobile stream, according to the Setting flags.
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

/**
 * All receipt values are fixed at construction; generateReport may be called repeatedly and builds
 * a new PDF each time.
 */
public class SupplierLedgerRecieptEng {
    /**
     * Copied from the map as toString values and printed unchanged.
     */
    private final String date, type, supplierName, previousBal, amount, remainingBal;
    /**
     * Set only in the web branch and read later by the deferred runAfterUpdate callback.
     */
    private File file = null;
    private final Model hModel;
    private final Trans hTrans;
    private final PlatformSpecific platformSpecific;
    private final ReceiptsFun receiptsFun;
    /**
     * Map keys differ from field names; for example, paidAmt fills amount. An absent key causes a
     * NullPointerException from toString.
     */
    public SupplierLedgerRecieptEng(Model hModel, Map parameters){
        this.hModel = hModel;
        hTrans = new Trans(hModel);
        platformSpecific = new PlatformSpecific();
        receiptsFun = new ReceiptsFun(hModel);
        date = parameters.get("date").toString();
        type = parameters.get("type").toString();
        supplierName = parameters.get("supplierName").toString();
        previousBal = parameters.get("previousAmt").toString();
        amount = parameters.get("paidAmt").toString();
        remainingBal = parameters.get("remainingAmt").toString();
    }
    /**
     * Builds each table once and adds it first to a measuring document, then to the final one,
     * both backed by the same byte buffer.
     */
    public void generateReport() {
        try {
            // Create Reports
            ReportsFun reportsFun = new ReportsFun(hModel);
            // Generate pdf, outputStream takes output data and file
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            OutputStream outputStream = null;
            
            //------ Width and Margin
            XMLSettingManager xmlSettingManager = new XMLSettingManager();
            XMLSettingModel xmlSettingModel = new XMLSettingModel();
            xmlSettingManager.readWidthAndMargin(xmlSettingModel);

            // Null settings fall back per use: width 210 and margins 5, 6, 2 and 0.
            Float pageWidth = xmlSettingModel.getWidth();
            Float marginLeft = xmlSettingModel.getMarginLeft();
            Float marginRight = xmlSettingModel.getMarginRight();
            Float marginTop = xmlSettingModel.getMarginTop();
            Float marginBottom = xmlSettingModel.getMarginBottom();

            float width = 210;
            if (pageWidth != null) {
                width = pageWidth;
            }

            // temporary tall document, used only to measure the content height
            Document docTemp = new Document(new Rectangle(width, 12000f),
                    (marginLeft != null ? marginLeft : 5),
                    (marginRight != null ? marginRight : 6),
                    (marginTop != null ? marginTop : 2),
                    (marginBottom != null ? marginBottom : 0)
            );
            // step 2
            PdfWriter.getInstance(docTemp, byteArrayOutputStream);
            // step 3
            docTemp.open();
            
            //------ Report Header
            PdfPTable headerTable = receiptsFun.getReceiptHeader();
            
            //------ Report Detail
            PdfPTable detailTable = new PdfPTable(2);
            // The date and type cells share the first row in a 115:85 column proportion.
            receiptsFun.setTotalWidthsOrReverse(detailTable, new float[]{115, 85});
            detailTable.setWidthPercentage(100);
            detailTable.setSpacingAfter(2f);
            
            receiptsFun.addTableRow(detailTable,
                    receiptsFun.tHeadingCell(hTrans.trans("date"), date, 1),
                    receiptsFun.tHeadingCell(hTrans.trans("type"), type, 1, 2)
            );
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("supplier_name"),supplierName, 2));
            
            //----- Items Detail
            PdfPTable itemsDetailTable = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(itemsDetailTable, new float[]{30, 30, 40});
            itemsDetailTable.setWidthPercentage(100);
            itemsDetailTable.setSpacingAfter(2f);
            
            //------ Table header
            receiptsFun.addTableRow(itemsDetailTable,
                receiptsFun.tHeaderCellEng(hTrans.trans("previous_balance")),
                receiptsFun.tHeaderCellEng(hTrans.trans("amount")),
                receiptsFun.tHeaderCellEng(hTrans.trans("remaining_balance"))
            );
            
            //------ Table data
            receiptsFun.addTableRow(itemsDetailTable,
                receiptsFun.tDataCellEng(previousBal),
                receiptsFun.tDataCellEng(amount),
                receiptsFun.tDataCellEng(remainingBal)
            );
            
            PdfPTable fbrOrThanksTable = receiptsFun.getFbrOrThanks(false, null);

            //-------- Report Footer
            PdfPTable footerTable = receiptsFun.getReceiptFooter();

            // == Add All Parts in single Document
            docTemp.add(headerTable);
            docTemp.add(detailTable);
            docTemp.add(itemsDetailTable);
            docTemp.add(fbrOrThanksTable);
            docTemp.add(footerTable);

            // Sum of the measured table heights, plus the top and bottom margins (0 if unset),
            // plus 20. For example, 300 + 2 + 0 + 20 = 322, which exceeds a 210 width and so
            // becomes the page height.
            float height = headerTable.calculateHeights(false) + 
                detailTable.calculateHeights(false) +
                itemsDetailTable.calculateHeights(false) +
                fbrOrThanksTable.calculateHeights(false) +
                footerTable.calculateHeights(false) +
                    (marginTop != null ? marginTop : 0) + 
                    (marginBottom != null ? marginBottom : 0)+20;

            docTemp.close();
            // Clearing the buffer drops the measuring PDF so only the final document's bytes
            // remain.
            byteArrayOutputStream.reset();
            // Math.max keeps the page no shorter than its width when there is little content.
            Document document = new Document(new Rectangle(width, Math.max(height, width)), (marginLeft != null ? marginLeft : 5), (marginRight != null ? marginRight : 6), (marginTop != null ? marginTop : 2), (marginBottom != null ? marginBottom : 0));

            // All three branches render into the byte buffer; only the destination differs. On
            // mobile, orElseThrow raises a RuntimeException if the viewer service or directory is
            // unavailable.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // This stream is filled from the buffer after close and then closed.
                outputStream = new FileOutputStream(file);
                PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // code for IOS and Android
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();

            document.add(headerTable);
            document.add(detailTable);
            document.add(itemsDetailTable);
            document.add(fbrOrThanksTable);
            document.add(footerTable);

            document.close();
            if (Setting.WEB_RUN) {
                // The file is filled and closed before the deferred callback turns it into a
                // public URL and opens it.
                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;

                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // When URL conversion fails, path remains null and is passed on as null.
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                Services.get(PdfViewerService.class).ifPresent(s -> s.openPdf(byteArrayOutputStream));
            } else {
                // code for IOS and Android
                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
