/*
 * Builds a one-page PDF token slip for a patient visit and hands it to the platform's viewer. The
 * page size and margins come from the XML width-and-margin settings, with fixed fallbacks for any
 * value that is unset. The business name, the patient details from the prescription model, the
 * token number and the doctor's name and fee are written as centred paragraphs into an in-memory
 * buffer. Once the document is closed, that buffer is delivered in one of three ways chosen by the
 * Setting flags: a published web file, a direct viewer call, or a user-chosen output stream.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.hospital.prescription.PrescriptionDetailModel;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the business model and one prescription record, so each instance prints the token for a
 * single visit.
 */
public class TokenReport {

    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    private final PrescriptionDetailModel prescriptionModel;
    /**
     * Assigned only in the web branch of reportGenerate, and read again later inside the deferred
     * web callback to build the public URL.
     */
    private File file = null;

    public TokenReport(Model hModel, PrescriptionDetailModel prescriptionDetailModel) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.prescriptionModel = prescriptionDetailModel;
    }

    /**
     * Every branch points the PdfWriter at the same ByteArrayOutputStream; the branches differ
     * only in where those bytes go after close.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(hModel);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        OutputStream pdfDir = null;
        SQL sql = new SQL(hModel);

        try {
            XMLSettingManager xMLSettingManager = new XMLSettingManager();
            XMLSettingModel xMLSettingModel = new XMLSettingModel();
            xMLSettingManager.readWidthAndMargin(xMLSettingModel);
            Float width = xMLSettingModel.getWidth();
            Float marginLeft = xMLSettingModel.getMarginLeft();
            Float marginRight = xMLSettingModel.getMarginRight();
            Float marginTop = xMLSettingModel.getMarginTop();
            Float marginBottom = xMLSettingModel.getMarginBottom();

            // When no width is configured, a page 210 points wide is used.
            float pageWidth = width != null ? width : 210f;

            // The height is 280 plus the top and bottom margins, each defaulting to 5; with no
            // settings this gives 280 + 5 + 5 = 290 points.
            Rectangle pageSize = new Rectangle(pageWidth, 280f
                    + (marginTop != null ? marginTop : 5) + (marginBottom != null ? marginBottom : 5));

            // The document's own margin defaults (left 5, right 6, top 2, bottom 0) are separate
            // from the margin defaults of 5 used in the page height above, so an unset setting
            // affects the two differently.
            Document document = new Document(pageSize, marginLeft != null ? marginLeft : 5, marginRight != null ? marginRight : 6,
                    marginTop != null ? marginTop : 2, marginBottom != null ? marginBottom : 0);

            if (Setting.WEB_RUN) {

                // The file is created under Resources/Reports with the name from ReportsFun; the
                // stream stays open until the buffer is copied into it after close.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                pdfDir = new FileOutputStream(file);

                PdfWriter.getInstance(document, outputStream);

            } else if (Setting.IS_DESKTOP) {

                PdfWriter.getInstance(document, outputStream);

            } else {

                // A missing viewer service or an unchosen directory throws a RuntimeException; the
                // IOException handler below does not catch it, so it reaches the caller.
                pdfDir = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                PdfWriter.getInstance(document, outputStream);

            }

            // ---------- Fonts ----------
            document.open();
            // The fonts are shared static instances from ReportsFun and are reused without
            // modification.
            Font fontTitle = ReportsFun.FONT_HEADER_BLACK_XLARGE;
            Font fontToken = ReportsFun.FONT_HEADER_BLACK_XLARGE2;
            Font fontDr = ReportsFun.FONT_HEADER_BLACK_LARGE;
            Font fontInfo = ReportsFun.FONT_TEXT_SMALL2;
            Font fontSmall = ReportsFun.FONT_TEXT_SMALL1;

            // This empty paragraph is added several times as a vertical gap of 5 between the
            // sections.
            Paragraph space = new Paragraph("");
            space.setSpacingBefore(5);

            // ---------- Clinic Title ----------
            Paragraph clinic = new Paragraph(hModel.getFullBusinessName(), fontTitle);
            clinic.setAlignment(Paragraph.ALIGN_CENTER);
            clinic.setSpacingAfter(3f);
            document.add(clinic);
            document.add(space);

            // ---------- Patient Details ----------
            Paragraph name = new Paragraph("NAME: " + prescriptionModel.getName(), fontInfo);
            name.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(name);

            Paragraph age = new Paragraph("AGE: " + prescriptionModel.getAge(), fontInfo);
            age.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(age);

            Paragraph gender = new Paragraph("GENDER: " + prescriptionModel.getGender(), fontInfo);
            gender.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(gender);

            Paragraph mrNo = new Paragraph("MR # " + prescriptionModel.getMrNo(), fontInfo);
            mrNo.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(mrNo);

            Paragraph contactNumber = new Paragraph("PHONE # " + prescriptionModel.getContactNumber(), fontInfo);
            contactNumber.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(contactNumber);

            // The date and time are formatted through the SQL helper's own formatters and joined
            // with a single space.
            Paragraph date = new Paragraph("DATE: " + sql.getDateFormat(prescriptionModel.getDate())
                    + " " + sql.getTimeFormat(prescriptionModel.getTime()), fontInfo);
            date.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(date);

            document.add(space);

            // ---------- Token ----------
            Paragraph tokenLabel = new Paragraph("TOKEN # " + prescriptionModel.getTokenNumber(), fontToken);
            // The token line uses the second extra-large header font so that it stands out most on
            // the slip.
            tokenLabel.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(tokenLabel);

            document.add(space);

            // ---------- Doctor Info ----------
            Paragraph doctorName = new Paragraph("DR. NAME: " + prescriptionModel.getDoctorName(), fontDr);
            doctorName.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(doctorName);

            Paragraph doctorFeeStuff = new Paragraph("FEE: " + prescriptionModel.getDoctorFee(), fontInfo);
            doctorFeeStuff.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(doctorFeeStuff);

            document.add(space);

            // ---------- Footer ----------
            Paragraph separator = new Paragraph("-------------------------------", fontSmall);
            separator.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(separator);

            Paragraph thanks = new Paragraph("Thank you for visiting!", fontSmall);
            thanks.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(thanks);

            // Closing the document finishes writing the PDF into the buffer; nothing is delivered
            // before this point.
            document.close();

            System.out.println("Receipt generated successfully!");

            if (Setting.WEB_RUN) {

                // The buffer is copied to the file only after document.close(), because the PDF is
                // incomplete until the writer finishes.
                outputStream.writeTo(pdfDir);
                pdfDir.close();

                // The public-file creation and opening are deferred through runAfterUpdate; if the
                // URL cannot be formed, the error is logged and openReport receives null.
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

                // On desktop the buffer is handed straight to the viewer and no file is written;
                // if no viewer service is registered, nothing is shown.
                Services.get(PdfViewerService.class)
                        .ifPresent(service -> {
                            service.openPdf(outputStream);
                        });

            } else {

                // The bytes are copied to the stream chosen earlier, which is closed before the
                // viewer opens.
                outputStream.writeTo(pdfDir);
                pdfDir.close();
                Services.get(PdfViewerService.class)
                        .ifPresent(PdfViewerService::openPdf);

            }

        } catch (IOException ex) {
            // Only IOException is caught and logged here, so a failed report produces no output
            // and the caller is not told.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
