/*
 * Builds a single-page receipt PDF for a medical test order and displays it on the current
 * platform. The constructor copies preformatted strings from a parameter map. generateReport first
 * lays the tables out on a very tall temporary page to measure their height. It then resets the
 * shared byte buffer and renders the same tables onto a page exactly tall enough. Finally it sends
 * the bytes to a public web file, the desktop PDF viewer, or a stream chosen through the mobile
 * PDF service, depending on the Setting flags.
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
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReceiptsFun;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.hospital.medical_test.overall.MedicalTestOverAllModel;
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
 * Holds one receipt's data between construction and generateReport; each call to generateReport
 * builds and shows a fresh PDF.
 */
public class MedicalTestDetailEngReport {
    /**
     * One item row is printed per element, in list order; an empty list gives a table with only
     * the header and footer rows.
     */
    private final List<MedicalTestOverAllModel> model;
    /**
     * Stored exactly as the map's toString values and printed without further formatting.
     */
    private final String reportNo,testDate,patientName,doctorName,noOfItem,totalPrice,discountInPer,discountInRs,payable,paid,balance;
    /**
     * Assigned only in the web branch and read later inside the runAfterUpdate callback, so it
     * must be a field rather than a local.
     */
    private File file = null;
    private final Model hModel;
    private final Trans hTrans;
    private final PlatformSpecific platformSpecific;
    private final ReceiptsFun receiptsFun;
    
    /**
     * Every listed key must be present in the map, since a missing key makes get return null and
     * the toString call then throws a NullPointerException.
     */
    public MedicalTestDetailEngReport(Model hModel, Map parameters, List<MedicalTestOverAllModel> model, String reportNo){
        this.hModel = hModel;
        hTrans = new Trans(hModel);
        platformSpecific = new PlatformSpecific();
        receiptsFun = new ReceiptsFun(hModel);
        this.model = model;
        // the report number is taken from the parameters, not from the argument
        this.reportNo = parameters.get("reportNo").toString();
        patientName = parameters.get("patientName").toString();
        doctorName = parameters.get("doctorName").toString();
        testDate = parameters.get("testDate").toString();
        noOfItem = parameters.get("noOfItem").toString();
        totalPrice = parameters.get("totalPrice").toString();
        discountInPer = parameters.get("discountInPer").toString();
        discountInRs = parameters.get("discountInRs").toString();
        payable = parameters.get("payable").toString();
        paid = parameters.get("paid").toString();
        balance = parameters.get("balance").toString();
    }

    /**
     * All tables are built once and added to two documents in turn, the temporary measuring one
     * and then the final one. Both documents write into the same byte buffer.
     */
    public void generateReport() {
        OutputStream outputStream = null;
        try {
            // Create Reports
            ReportsFun reportsFun = new ReportsFun(hModel);
            // Generate pdf, outputStream takes output data and file
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            
            //------ Width and Margin
            XMLSettingManager xmlSettingManager = new XMLSettingManager();
            XMLSettingModel xmlSettingModel = new XMLSettingModel();
            xmlSettingManager.readWidthAndMargin(xmlSettingModel);

            // Any of these may be null when the setting is absent, so each use below supplies its
            // own fallback.
            Float pageWidth = xmlSettingModel.getWidth();
            Float marginLeft = xmlSettingModel.getMarginLeft();
            Float marginRight = xmlSettingModel.getMarginRight();
            Float marginTop = xmlSettingModel.getMarginTop();
            Float marginBottom = xmlSettingModel.getMarginBottom();

            // The page width falls back to 210 points unless a width is configured.
            float width = 210;
            if (pageWidth != null) {
                width = pageWidth;
            }

            // temporary tall document, used only to measure the content height
            Document docTemp = new Document(new Rectangle(width, 12000),
                    (marginLeft != null ? marginLeft : 5),
                    (marginRight != null ? marginRight : 6),
                    (marginTop != null ? marginTop : 2),
                    (marginBottom != null ? marginBottom : 0));
            // step 2
            PdfWriter.getInstance(docTemp, byteArrayOutputStream);
            // step 3
            docTemp.open();
            
            //------ Report Header
            PdfPTable headerTable = receiptsFun.getReceiptHeader();
            
            //------ Report Detail
            PdfPTable detailTable = new PdfPTable(2);
            // Sets the two detail columns to a 65:115 proportion through the helper.
            receiptsFun.setTotalWidthsOrReverse(detailTable, new float[]{65, 115});
            detailTable.setWidthPercentage(100);
            detailTable.setSpacingAfter(2f);
            
            receiptsFun.addTableRow(detailTable,
                receiptsFun.tHeadingCell(hTrans.trans("report_no"),reportNo,1),
                receiptsFun.tHeadingCell(hTrans.trans("date"), testDate, 1, 2)
            );
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("patient_name"),patientName, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("doctor_name"),doctorName, 2));
            
            //----- Items Detail
            PdfPTable itemsDetailTable = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(itemsDetailTable, new float[]{25, 50, 32});
            itemsDetailTable.setWidthPercentage(100);
            itemsDetailTable.setSpacingAfter(2f);
            
            //------ Table header
            receiptsFun.addTableRow(itemsDetailTable,
                    receiptsFun.tHeaderCellEng(hTrans.trans("serial")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("test_name")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("price"))
            );

            //------ Table data
            String clmSerial, clmTest, clmPrice;
            Formatter formatter = new Formatter();
            // Each row gets three cells, matching the three columns declared for this table, so
            // the rows stay aligned.
            for(MedicalTestOverAllModel overallModel:model){
                // The serial column shows each model's getReportNo value, converted with
                // String.valueOf.
                clmSerial = String.valueOf(overallModel.getReportNo());
                clmTest = overallModel.getTestName();
                // The price goes through Formatter.getAmtVal and is printed in its plain string
                // form.
                clmPrice = formatter.getAmtVal(overallModel.getPrice()).toPlainString();

                receiptsFun.addTableRow(itemsDetailTable,
                        receiptsFun.tDataCellEng(clmSerial),
                        receiptsFun.tDataCellEng(clmTest),
                        receiptsFun.tDataCellEng(clmPrice)
                );
            }

            // The item count and subtotal share one cell. A fixed run of spaces follows the count
            // so the two phrases are separated inside that cell.
            PdfPCell itemsDetailFooterTable = receiptsFun.tCellEng(
                receiptsFun.tHeadingPhrase(hTrans.trans("no_of_items"), noOfItem+"                                   "),
                receiptsFun.tHeadingPhrase(hTrans.trans("subtotal"), totalPrice)
            );
            // Spanning all three columns makes this cell fill a complete row by itself.
            itemsDetailFooterTable.setColspan(3);
            itemsDetailTable.addCell(itemsDetailFooterTable);
            
            //-------- Overall Detail
            PdfPTable overallDetailTable = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(overallDetailTable, new float[]{150, 90, 70});
            overallDetailTable.setWidthPercentage(100);
            overallDetailTable.setSpacingAfter(2f);
            
            //------- Note
            PdfPCell emptyCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL));
            emptyCell.setBorder(Rectangle.NO_BORDER);
            emptyCell.setPadding(0f);

            PdfPCell receiptNoteHeadingCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_BOLD));
            receiptNoteHeadingCell.setBorder(Rectangle.NO_BORDER);
            receiptNoteHeadingCell.setPadding(0f);
            receiptNoteHeadingCell.setUseAscender(false);
            if("Urdu".equals(hModel.getLanguageName())){
                receiptNoteHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

            // Empty text here; the row span of 6 reserves the first column beside the later total
            // rows.
            PdfPCell receiptNoteCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL));
            receiptNoteCell.setBorder(Rectangle.NO_BORDER);
            receiptNoteCell.setPadding(0f);
            receiptNoteCell.setRowspan(6);
            if("Urdu".equals(hModel.getLanguageName())){
                receiptNoteCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
                    
            // The first three rows supply a cell for column one. The rows after them supply only
            // two cells, because receiptNoteCell's row span already covers the first column.
            receiptsFun.addTableRow(overallDetailTable, emptyCell,
                    receiptsFun.tHeadingCell(hTrans.trans("discount_in_per"), 0),
                    receiptsFun.tHeadingDataCell(discountInPer, 0)
            );
            receiptsFun.addTableRow(overallDetailTable, receiptNoteHeadingCell,
                    receiptsFun.tHeadingCell(hTrans.trans("disc_in_amount"), 0),
                    receiptsFun.tHeadingDataCell(discountInRs, 0)
            );
            receiptsFun.addTableRow(overallDetailTable, receiptNoteCell,
                    receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                    receiptsFun.tHeadingDataCell(payable, 0)
            );
            // Only label and value here; the first column is taken by the spanning note cell.
            receiptsFun.addTableRow(overallDetailTable,
                    receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                    receiptsFun.tHeadingDataCell(paid, 0)
            );
            receiptsFun.addTableRow(overallDetailTable,
                    receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                    receiptsFun.tHeadingDataCell(balance, 0)
            );
            
            PdfPTable fbrOrThanksTable = receiptsFun.getFbrOrThanks(false, null);

            //-------- Report Footer
            PdfPTable footerTable = receiptsFun.getReceiptFooter();

            // == Add All Parts in single Document
            docTemp.add(headerTable);
            docTemp.add(detailTable);
            docTemp.add(itemsDetailTable);
            docTemp.add(overallDetailTable);
            docTemp.add(fbrOrThanksTable);
            docTemp.add(footerTable);

            // Page height is the sum of the table heights plus the margins and 20 extra points.
            // For example, tables totalling 400 with marginTop 2 and marginBottom null give 400 +
            // 2 + 0 + 20 = 422. The heights are read only after all tables were added to the
            // temporary document.
            float height = headerTable.calculateHeights(false) + 
                detailTable.calculateHeights(false) +
                itemsDetailTable.calculateHeights(false) +
                overallDetailTable.calculateHeights(false) +
                fbrOrThanksTable.calculateHeights(false) +
                footerTable.calculateHeights(false) +
                    (marginTop != null ? marginTop : 0) + 
                    (marginBottom != null ? marginBottom : 0)+20;

            docTemp.close();
            // Discards the temporary PDF's bytes so the final document starts with an empty
            // buffer; otherwise both PDFs would end up in the same output.
            byteArrayOutputStream.reset();
            // Math.max keeps the page at least as tall as it is wide, so content measuring 150 on
            // a 210-wide page still gets a 210 by 210 page.
            Document document = new Document(new Rectangle(width, Math.max(height, width)),
                    (marginLeft != null ? marginLeft : 5), 
                    (marginRight != null ? marginRight : 6), 
                    (marginTop != null ? marginTop : 2), 
                    (marginBottom != null ? marginBottom : 0));
            // Every branch renders into the byte buffer. The branches differ only in where the
            // bytes are sent after document.close. On mobile, a missing viewer service or
            // directory throws a RuntimeException that the IOException catch below does not
            // handle.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // This file stream is closed when the method ends.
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
            document.add(overallDetailTable);
            document.add(fbrOrThanksTable);
            document.add(footerTable);
            document.close();
            // The bytes are complete only after close, so copying to the file or stream must
            // happen after this point.
            if (Setting.WEB_RUN) {
                byteArrayOutputStream.writeTo(outputStream);
                // The public file is created and opened inside the web API's after-update callback
                // rather than immediately.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;

                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // If URL conversion failed, path is still null when it is passed to
                    // openReport.
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the buffer goes straight to the viewer service, and nothing is
                // written to disk here.
                Services.get(PdfViewerService.class).ifPresent(s -> s.openPdf(byteArrayOutputStream));
            } else {
                // code for IOS and Android
                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (IOException e) {
            // I/O failures are only logged, so the caller gets no signal that the receipt was not
            // produced.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } finally {
            // Closes whatever stream a branch opened, logging any failure from close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }
}
