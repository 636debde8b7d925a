/*
 * Builds an X-ray test receipt as a PDF whose page height fits its content, then shows it the same
 * way as the other reports. The constructor copies the summary values out of a parameter map as
 * strings. generateReport builds the header, two detail tables, a totals table, the thanks table
 * and the footer, and lays them out once in a very tall temporary document. It then sums the
 * measured table heights to size the final page and adds the same tables again to a fresh document
 * written into the cleared buffer. Delivery depends on the Setting flags: a published web file, a
 * direct viewer call on desktop, or a user-chosen stream elsewhere.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReceiptsFun;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllModel;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds one receipt's values, fixed at construction.
 */
public class XrayDetailEngReport {

    /**
     * One entry per test line; each entry supplies the serial, test name and price for one row of
     * the detail table.
     */
    private final List<XrayOverAllModel> model;

    private final String reportNo;
    private final String testDate;
    private final String patientName;
    private final String doctorName;

    private final String noOfItem;
    private final String totalPrice;
    private final String discountInPer;
    private final String discountInRs;
    private final String payable;
    private final String paid;
    private final String balance;

    private File file = null;
    private final Model hModel;
    private final Trans hTrans;
    private final PlatformSpecific platformSpecific;
    private final ReceiptsFun receiptsFun;

    /**
     * Each listed key must be present in the map, because toString on a missing entry throws
     * NullPointerException before any PDF work begins.
     */
    public XrayDetailEngReport(Model hModel, Map parameters, List<XrayOverAllModel> model, String reportNo) {

        this.hModel = hModel;
        this.hTrans = new Trans(hModel);
        this.platformSpecific = new PlatformSpecific();
        this.receiptsFun = new ReceiptsFun(hModel);

        this.model = model;

        // The field comes from the map's "reportNo" entry; the reportNo argument is not read here.
        this.reportNo = parameters.get("reportNo").toString();
        this.testDate = parameters.get("testDate").toString();
        this.patientName = parameters.get("patientName").toString();
        this.doctorName = parameters.get("doctorName").toString();

        this.noOfItem = parameters.get("noOfItem").toString();
        this.totalPrice = parameters.get("totalPrice").toString();
        this.discountInPer = parameters.get("discountInPer").toString();
        this.discountInRs = parameters.get("discountInRs").toString();
        this.payable = parameters.get("payable").toString();
        this.paid = parameters.get("paid").toString();
        this.balance = parameters.get("balance").toString();

    }

    /**
     * The two passes share one ByteArrayOutputStream and the same table objects; the buffer is
     * reset between the passes so that only the final document is delivered.
     */
    public void generateReport() {

        try {

            ReportsFun reportsFun = new ReportsFun(hModel);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            OutputStream pdfDir = null;

            // ---------- READ WIDTH FROM SETTING ----------
            XMLSettingManager xMLSettingManager = new XMLSettingManager();
            XMLSettingModel xMLSettingModel = new XMLSettingModel();
            xMLSettingManager.readWidthAndMargin(xMLSettingModel);
            Float width = xMLSettingModel.getWidth();
            Float marginLeft = xMLSettingModel.getMarginLeft();
            Float marginRight = xMLSettingModel.getMarginRight();
            Float marginTop = xMLSettingModel.getMarginTop();
            Float marginBottom = xMLSettingModel.getMarginBottom();

            // When no width is configured, a page 210 points wide is used for both the temporary
            // and the final document.
            float pageWidth = width != null ? width : 210f;

            // ---------- TEMP DOCUMENT (for calculating height) ----------
            Document tempdoc = new Document(
                    new Rectangle(pageWidth, 12000),
                    marginLeft != null ? marginLeft : 5, marginRight != null ? marginRight : 6,
                    marginTop != null ? marginTop : 2, marginBottom != null ? marginBottom : 0);

            // The temporary writer exists only so the tables can be laid out and measured; its
            // output is discarded by the reset below.
            PdfWriter.getInstance(tempdoc, outputStream);
            tempdoc.open();

            // ---------- HEADER ----------
            PdfPTable tbHeader = receiptsFun.getReceiptHeader();

            // ---------- DETAIL TABLE 1 ----------
            PdfPTable tbDetailForRx1 = new PdfPTable(2);
            // Two columns in a 65:115 ratio hold the report number and date on the first row; the
            // patient and doctor cells each fill a whole row.
            receiptsFun.setTotalWidthsOrReverse(tbDetailForRx1, new float[]{65, 115});
            tbDetailForRx1.setWidthPercentage(100);
            tbDetailForRx1.setSpacingAfter(2);

            PdfPCell cell11 = receiptsFun.tHeadingCell(hTrans.trans("report_no"), reportNo, 1);
            PdfPCell cell31 = receiptsFun.tHeadingCell(hTrans.trans("date"), testDate, 1, 2);
            receiptsFun.addTableRow(tbDetailForRx1, cell11, cell31);

            PdfPCell cell12 = receiptsFun.tHeadingCell(hTrans.trans("patient_name"), patientName, 2);
            tbDetailForRx1.addCell(cell12);

            PdfPCell cell13 = receiptsFun.tHeadingCell(hTrans.trans("doctor_name"), doctorName, 2);
            tbDetailForRx1.addCell(cell13);

            // ---------- DETAIL TABLE 2 ----------
            PdfPTable tbDetailForRx2 = new PdfPTable(3);
            // Three columns (serial, test name, price) in a 25:50:32 ratio, with a header row
            // first.
            receiptsFun.setTotalWidthsOrReverse(tbDetailForRx2, new float[]{25, 50, 32});
            tbDetailForRx2.setWidthPercentage(100);
            tbDetailForRx2.setSpacingAfter(2);

            PdfPCell cell21 = receiptsFun.tHeaderCellEng(hTrans.trans("serial"));
            PdfPCell cell22 = receiptsFun.tHeaderCellEng(hTrans.trans("test_name"));
            PdfPCell cell23 = receiptsFun.tHeaderCellEng(hTrans.trans("price"));
            receiptsFun.addTableRow(tbDetailForRx2, cell21, cell22, cell23);

            String clmPrimaDesc = "";
            String clmPrice = "";

            String clmSerial = "";

            // The serial column shows each item's report number rather than a running count; an
            // empty list leaves only the header row and the totals row.
            for (XrayOverAllModel xrayOverAllModel : model) {

                clmSerial = String.valueOf(xrayOverAllModel.getReportNo());
                clmPrimaDesc = xrayOverAllModel.getTestName();
                clmPrice = String.valueOf(xrayOverAllModel.getPrice());

                PdfPCell pCell21 = receiptsFun.tDataCellEng(clmSerial);
                PdfPCell pCell22 = receiptsFun.tDataCellEng(clmPrimaDesc);
                PdfPCell pCell23 = receiptsFun.tDataCellEng(clmPrice);

                receiptsFun.addTableRow(tbDetailForRx2, pCell21, pCell22, pCell23);

            }

            // The trailing spaces after the item count push the subtotal phrase further along the
            // same cell.
            PdfPCell cellRx2 = receiptsFun.tCellEng(
                    receiptsFun.tHeadingPhrase(hTrans.trans("no_of_items"), noOfItem + "                                   "),
                    receiptsFun.tHeadingPhrase(hTrans.trans("subtotal"), totalPrice)
            );

            // A column span of 3 stretches the totals cell across the whole row of the
            // three-column table.
            cellRx2.setColspan(3);

            tbDetailForRx2.addCell(cellRx2);

            // ---------- OVERALL DETAIL ----------
            PdfPTable tbOverallDetailForRx = new PdfPTable(3);
            // The first column (150 of 310) holds empty spacer cells; the other two hold the
            // labels and the values.
            receiptsFun.setTotalWidthsOrReverse(tbOverallDetailForRx, new float[]{150, 90, 70});
            tbOverallDetailForRx.setWidthPercentage(100);
            tbOverallDetailForRx.setSpacingAfter(2);

            PdfPCell batchExpiryCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL));
            batchExpiryCell.setBorder(Rectangle.NO_BORDER);
            batchExpiryCell.setPadding(0);

            PdfPCell noteCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_BOLD));
            noteCell.setBorder(Rectangle.NO_BORDER);
            noteCell.setPadding(0);
            noteCell.setUseAscender(false);

            // Right-to-left run direction is applied only when the interface language name is
            // exactly "Urdu".
            if ("Urdu".equals(hModel.getLanguageName())) {
                noteCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
            PdfPCell bnAccntNoCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL));
            bnAccntNoCell.setBorder(Rectangle.NO_BORDER);
            bnAccntNoCell.setPadding(0);
            // This cell spans several rows of the first column, so the paid and balance rows below
            // supply only their label and value cells.
            bnAccntNoCell.setRowspan(6);

            if ("Urdu".equals(hModel.getLanguageName())) {
                bnAccntNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

            receiptsFun.addTableRow(tbOverallDetailForRx,
                    batchExpiryCell,
                    receiptsFun.tHeadingCell(hTrans.trans("discount_in_per"), 0),
                    receiptsFun.tHeadingDataCell(discountInPer, 0));

            receiptsFun.addTableRow(tbOverallDetailForRx,
                    noteCell,
                    receiptsFun.tHeadingCell(hTrans.trans("disc_in_amount"), 0),
                    receiptsFun.tHeadingDataCell(discountInRs, 0));

            receiptsFun.addTableRow(tbOverallDetailForRx,
                    bnAccntNoCell,
                    receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                    receiptsFun.tHeadingDataCell(payable, 0));

            receiptsFun.addTableRow(tbOverallDetailForRx,
                    receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                    receiptsFun.tHeadingDataCell(paid, 0));
            receiptsFun.addTableRow(tbOverallDetailForRx,
                    receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                    receiptsFun.tHeadingDataCell(balance, 0));

            // The thanks table is built with false and null; its contents come entirely from
            // ReceiptsFun.
            PdfPTable tbFbrOrThank = receiptsFun.getFbrOrThanks(false, null);

            PdfPTable tbFooter = receiptsFun.getReceiptFooter();

            // ---------- ADD ELEMENTS TEMP ----------
            tempdoc.add(tbHeader);
            tempdoc.add(tbDetailForRx1);
            tempdoc.add(tbDetailForRx2);
            tempdoc.add(tbOverallDetailForRx);
            tempdoc.add(tbFbrOrThank);
            tempdoc.add(tbFooter);

            // Height is the sum of the laid-out table heights, plus the configured top and bottom
            // margins (0 if unset), plus 20. For example, tables totalling 400 with margins 2 and
            // 0 give 400 + 2 + 0 + 20 = 422.
            float height = tbHeader.calculateHeights(false)
                    + tbDetailForRx1.calculateHeights(false)
                    + tbDetailForRx2.calculateHeights(false)
                    + tbOverallDetailForRx.calculateHeights(false)
                    + tbFbrOrThank.calculateHeights(false)
                    + tbFooter.calculateHeights(false)
                    + (marginTop != null ? marginTop : 0) + (marginBottom != null ? marginBottom : 0) + 20;

            // Closing the temporary document ends its PDF; the tables have already been measured
            // above, so closing first is not required.
            tempdoc.close();

            // Without this reset the buffer would still hold the temporary PDF, and the final
            // document would be appended after it.
            outputStream.reset();

            // ---------- FINAL DOCUMENT (with correct height) ----------
            Document doc = new Document(
                    new Rectangle(pageWidth, Math.max(height, pageWidth)),
                    marginLeft != null ? marginLeft : 5, marginRight != null ? marginRight : 6,
                    marginTop != null ? marginTop : 2, marginBottom != null ? marginBottom : 0);

            // As in the temporary pass, the writer always targets the in-memory buffer, and each
            // branch only prepares the later destination.
            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                pdfDir = new FileOutputStream(file);

                PdfWriter.getInstance(doc, outputStream);

            } else if (Setting.IS_DESKTOP) {

                PdfWriter.getInstance(doc, outputStream);

            } else {

                // If the viewer service or a chosen directory is missing, a RuntimeException is
                // thrown; it is not caught by the IOException handler below.
                pdfDir = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                PdfWriter.getInstance(doc, outputStream);
            }

            doc.open();

            // The same table instances measured in the temporary pass are added again here, so
            // they should lay out to the heights measured above.
            doc.add(tbHeader);
            doc.add(tbDetailForRx1);
            doc.add(tbDetailForRx2);
            doc.add(tbOverallDetailForRx);
            doc.add(tbFbrOrThank);
            doc.add(tbFooter);

            // After close, the buffer holds the complete final PDF, ready to be copied or viewed.
            doc.close();

            if (Setting.WEB_RUN) {

                outputStream.writeTo(pdfDir);
                pdfDir.close();

                // Publishing is deferred with runAfterUpdate and reads the file field set in the
                // web branch above; a malformed URL is logged and leaves url null.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {

                    String url = null;
                    try {
                        url = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(url);

                });

            } else if (Setting.IS_DESKTOP) {

                // On desktop the in-memory bytes go straight to the viewer service, with no file
                // on disk; if the service is absent, nothing is shown.
                Services.get(PdfViewerService.class)
                        .ifPresent(service -> {
                            service.openPdf(outputStream);
                        });

            } else {

                // On mobile, the bytes are copied to the user-selected stream, which is then
                // closed, before the viewer opens.
                outputStream.writeTo(pdfDir);
                pdfDir.close();
                Services.get(PdfViewerService.class)
                        .ifPresent(PdfViewerService::openPdf);

            }

        } catch (IOException ex) {
            // Only IOException is handled; it is logged and the method returns without output or
            // any signal to the caller.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
