/*
 * Builds a PDF report from the rows currently in the lab test table: a title, a subtitle showing
 * either the date range or the search choice, and a five-column table whose column order is
 * reversed for Urdu. The PDF is always written into an in-memory buffer first. The platform flags
 * then decide where it goes: web mode sends it through the footer step into a server file that is
 * published and opened, desktop opens it from memory, and any other platform writes it to a stream
 * chosen by PdfViewerService. PDF and I/O errors are logged, not thrown.
 */
package com.briverio.esalesanalyst.module.hospital.lab_test;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class LabTestDetailReport {

    private final Model model;
    private final TableView<LabTestModel> tblLabTest;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only in web mode. The deferred publish callback reads it after the method has returned;
     * on other platforms it stays null.
     */
    private File file = null;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public LabTestDetailReport(Model model,
            TableView<LabTestModel> table,
            ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate,
            DatePicker dpkEndDate) {

        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.tblLabTest = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Reads the table items, both pickers and the combo box when it is called, so the report
     * matches what is shown at that moment. An empty table yields a header row only.
     */
    public void reportGenerate() {
        ReportsFun rptFun = new ReportsFun(model);

        PdfPTable reportTable1;
        OutputStream pdfout = null;
        // Collects the whole PDF on every platform. pdfout, when set, is never given to PdfWriter;
        // it is only the destination handed to the footer step.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            DateTimeFormatter dtfDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = this.platformSpecific.getFile("Resources/Reports/" + rptFun.getPdfName1());
                // FileOutputStream creates the file or truncates an existing one before any
                // content is written.
                pdfout = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, out);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, out);
            } else {
                // If the service is missing or returns an empty result, a RuntimeException is
                // thrown. The catch below does not handle it, so it propagates to the caller.
                pdfout = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(rptFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, out);

            }

            // The document must be open before the shared header or any table is added.
            document.open();

            rptFun.reportHeader(document);

            PdfPTable headerTable1 = new PdfPTable(1);
            headerTable1.setWidthPercentage(100f);
            headerTable1.addCell(rptFun.headerTextEng(hTrans.trans("medical_test_rates_report")));

            document.add(headerTable1);

            PdfPTable headerTable2 = new PdfPTable(1);
            headerTable2.setWidthPercentage(200f);
            headerTable2.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The date range is used only when both pickers hold a value; otherwise the subtitle
            // is the combo box's selected item followed by the translated "report_of" text.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                DatePicker tmpStartDate;
                DatePicker tmpEndDate;

                tmpStartDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                tmpEndDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                // Both dates are formatted as dd/MM/yyyy and joined with " - ".
                headerTable2.addCell(rptFun.headerTextEng(dtfDate.format(tmpStartDate.getValue()) + " - " + dtfDate.format(tmpEndDate.getValue())));

            } else {
                headerTable2.addCell(rptFun.tHeaderCellEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " " + hTrans.trans("report_of")));

            }
            document.add(headerTable2);

            reportTable1 = new PdfPTable(5);
            // Relative column widths 3:5:10:4:15 sum to 37, so Description gets 15/37 of the table
            // width.
            reportTable1.setTotalWidth(new float[]{3, 5, 10, 4, 15});
            reportTable1.setWidthPercentage(110);
            reportTable1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // For Urdu, both the widths and the cell order are reversed. PdfPTable fills cells
            // left to right and wraps after five, so the header and every data row must use the
            // same order to stay aligned.
            if ("Urdu".equals(model.getLanguageName())) {
                reportTable1.setTotalWidth(new float[]{15, 4, 10, 5, 3});
                reportTable1.addCell(rptFun.tHeaderCellUrdu("تفصیل"));
                reportTable1.addCell(rptFun.tHeaderCellUrdu("قیمت"));
                reportTable1.addCell(rptFun.tHeaderCellUrdu("نام"));
                reportTable1.addCell(rptFun.tHeaderCellUrdu("تاریخ"));
                reportTable1.addCell(rptFun.tHeaderCellUrdu("#"));

            } else {
                reportTable1.addCell(rptFun.tHeaderCellEng("#"));
                reportTable1.addCell(rptFun.tHeaderCellEng("Date"));
                reportTable1.addCell(rptFun.tHeaderCellEng("Name"));
                reportTable1.addCell(rptFun.tHeaderCellEng("Amount"));
                reportTable1.addCell(rptFun.tHeaderCellEng("Description"));

            }

            Formatter formatter = new Formatter();
            // The "#" column is the 1-based position in the table's current item order, so the
            // third visible row prints 3.
            int tableRows = tblLabTest.getItems().size();
            for (int i = 0; i < tableRows; i++) {
                LabTestModel labTestModel = tblLabTest.getItems().get(i);

                if ("Urdu".equals(model.getLanguageName())) {
                    reportTable1.addCell(rptFun.tDataCellUrdu(labTestModel.getDescription()));
                    // Urdu rows format the amount through Formatter.getAmtVal. English rows use
                    // String.valueOf on the double, so 1500 prints as "1500.0".
                    reportTable1.addCell(rptFun.tDataCellUrdu(formatter.getAmtVal(labTestModel.getAmount()).toPlainString()));
                    reportTable1.addCell(rptFun.tDataCellUrdu(labTestModel.getName()));
                    reportTable1.addCell(rptFun.tDataCellUrdu(dtfDate.format(labTestModel.getDate())));
                    reportTable1.addCell(rptFun.tDataCellUrdu(String.valueOf(i + 1)));

                } else {
                    reportTable1.addCell(rptFun.tDataCellEng(String.valueOf(i + 1)));
                    reportTable1.addCell(rptFun.tDataCellEng(dtfDate.format(labTestModel.getDate())));
                    reportTable1.addCell(rptFun.tDataCellEng(labTestModel.getName()));
                    reportTable1.addCell(rptFun.tDataCellEng(String.valueOf(labTestModel.getAmount())));
                    reportTable1.addCell(rptFun.tDataCellEng(labTestModel.getDescription()));

                }

            }
            document.add(reportTable1);

            // Closing finishes the PDF inside the buffer, so the footer step below receives
            // complete bytes.
            document.close();

            /*
            * Web mode: the PDF is written to a file on the server, which is
            * then published to the browser as a public file.
             */
            if (Setting.WEB_RUN) {
                // In web mode the finished bytes are written by the footer step to the server
                // file's stream, and out is replaced by whatever that step returns.
                out = rptFun.pagePortraitFooter(out.toByteArray(), pdfout, writer.getPageSize().getWidth() - 35, 15);

                // Publishing is deferred until after the web UI update. If URL conversion fails,
                // the error is logged and openReport receives a null path.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    rptFun.openReport(path);
                });

            } else {
                /*
                * Desktop mode: the report is opened from memory.
                 */
                if (Setting.IS_DESKTOP) {
                    // On desktop no file stream exists, so the footer step gets null bytes and the
                    // buffer itself, and the returned stream is opened directly.
                    out = rptFun.pagePortraitFooter(null, out, writer.getPageSize().getWidth() - 35, 15);
                    rptFun.openReport(out);

                    /*
                    * Mobile: the PDF is written to the stream chosen by the
                    * PdfViewerService and opened in the platform viewer.
                     */
                } else {
                    // On mobile the footer step writes the bytes to the stream picked through
                    // PdfViewerService.
                    out = rptFun.pagePortraitFooter(out.toByteArray(), pdfout, writer.getPageSize().getWidth() - 35, 15);

                    // Does nothing if the service is unavailable.
                    Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                }
            }

        } catch (DocumentException | IOException ex) {
            // Only PDF and I/O failures land here. They are logged, and no report is opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
