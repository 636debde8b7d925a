/*
 * Builds a PDF listing of the medical test rows held by the table and hands it to the platform's
 * viewer. reportGenerate first renders the whole document into an in-memory buffer, then,
 * depending on Setting.WEB_RUN and Setting.IS_DESKTOP, passes the bytes through
 * ReportsFun.pagePortraitFooter to a file, back into memory, or to a stream obtained from the
 * mobile PDF viewer service. The title, column order and cell styles switch when the model's
 * language name is Urdu. The table, the search combo box and the date pickers are only read, at
 * the moment reportGenerate runs.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.SQL;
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

public class MedicalTestDetailReport {

    /**
     * Set only on the web path, where it is the report's file on disk; the deferred web callback
     * later turns it into a public URL.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final TableView<MedicalTestDetailModel> tblMedicalTest;
    private final Trans hTrans;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;

    public MedicalTestDetailReport(Model model, TableView<MedicalTestDetailModel> table, ComboBox<String> cbx, DatePicker dpkS, DatePicker dpkE) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.tblMedicalTest = table;
        this.cbxSearchRecord = cbx;
        this.dpkStartDate = dpkS;
        this.dpkEndDate = dpkE;
    }

    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        SQL sql = new SQL(model);
        // Every branch has PdfWriter write into this buffer, so the body is always built in
        // memory; os, when set, is only the destination for the final pass after the document is
        // closed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream os = null;
        try {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            // Web run: the final bytes are later written to a file under Resources/Reports named
            // by getPdfName1.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                os = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, baos);
            } else if (Setting.IS_DESKTOP) {
                // Desktop keeps everything in memory, so os stays null here.
                writer = PdfWriter.getInstance(document, baos);
            } else { // Mobile
                // Mobile asks the PDF viewer service for an output stream in a chosen directory;
                // if the service is missing or yields none, a RuntimeException propagates out of
                // reportGenerate.
                os = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, baos);
            }
            document.open();
            // The shared report header is added first, so it sits above the title and the period
            // line.
            reportsFun.reportHeader(document);

            PdfPTable tableTitle = new PdfPTable(1);
            tableTitle.setWidthPercentage(100);
            tableTitle.addCell(reportsFun.headerTextEng(hTrans.trans("medical_test_detail_reports")));
            document.add(tableTitle);

            //Date range or search period title
            PdfPTable tableTextForMonth = new PdfPTable(1);
            tableTextForMonth.setWidthPercentage(200);
            tableTextForMonth.setHorizontalAlignment(Element.ALIGN_CENTER);
            // With both pickers set, the period line is the start and end dates in dd/MM/yyyy
            // joined by " - "; if either is empty it falls back to the selected search option
            // followed by the translated report_of text.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                DatePicker dpkStart = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString())),
                        dpkEnd = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                tableTextForMonth.addCell(reportsFun.headerTextEng(dtf.format(dpkStart.getValue()) + " - " + dtf.format(dpkEnd.getValue())));
            } else {
                tableTextForMonth.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " " + hTrans.trans("report_of")));
            }
            document.add(tableTextForMonth);

            PdfPTable myReportTable = new PdfPTable(6);
            // Relative widths for the six columns in English order; Urdu reverses both the widths
            // and the headers, so the row reads right to left with the serial number in the last
            // column.
            myReportTable.setTotalWidth(new float[]{3, 6, 7, 20, 20, 8});
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.setTotalWidth(new float[]{8, 20, 20, 7, 6, 3});
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کل رقم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مریض کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈاکٹر کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پرچی #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Report #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Doctor Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Patient Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Net Amount"));
            }

            // Rows come from the table's items list in list order; an empty list yields only the
            // header row and a total of zero.
            int tableRows = tblMedicalTest.getItems().size();
            // Running sum of getPaid over all rows, matching the amount column, which also shows
            // getPaid. For two rows paid 150.0 and 250.0 the footer shows getAmtVal(400.0) as
            // plain text.
            double payableSalaryTotal = 0;
            for (int i = 0; i < tableRows; i++) {
                MedicalTestDetailModel detailModel = tblMedicalTest.getItems().get(i);
                // The language is checked per row so each data row uses the same column order as
                // the headers chosen above.
                if ("Urdu".equals(model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(detailModel.getPaid())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(detailModel.getPatientName()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(detailModel.getDoctorName()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(sql.getDateFormat(detailModel.getDate())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(detailModel.getId())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(i + 1)));
                } else {
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(i + 1)));
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(detailModel.getId())));
                    myReportTable.addCell(reportsFun.tDataCellEng(sql.getDateFormat(detailModel.getDate())));
                    myReportTable.addCell(reportsFun.tDataCellEng(detailModel.getDoctorName()));
                    myReportTable.addCell(reportsFun.tDataCellEng(detailModel.getPatientName()));
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(detailModel.getPaid())));
                }
                payableSalaryTotal = payableSalaryTotal + detailModel.getPaid();
            }

            //Table Calculation Section
            if ("Urdu".equals(model.getLanguageName())) {
                // Footer row: a label cell given span argument 5 and the total given 0, placed
                // after the label in English and before it in Urdu to mirror the reversed columns.
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(payableSalaryTotal).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 5));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 5));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(payableSalaryTotal).toPlainString(), 0));
            }
            document.add(myReportTable);

            // The document must be closed before baos.toByteArray() is read below, so the buffer
            // holds the complete PDF.
            document.close();
            if (Setting.WEB_RUN) {
                // Web: the bytes go through pagePortraitFooter into the file stream; after the
                // next web update the file is published and its public path opened. If the URL
                // conversion fails, path stays null and openReport receives null.
                reportsFun.pagePortraitFooter(baos.toByteArray(), os, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi())
                                .createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop: pagePortraitFooter gets null bytes and the buffer itself, and the
                // buffer it returns is what gets opened.
                baos = reportsFun.pagePortraitFooter(null, baos, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(baos);
            } else { // Mobile                        
                // Mobile: the bytes go to the chosen stream, then the viewer service opens the PDF
                // only if the service is present.
                reportsFun.pagePortraitFooter(baos.toByteArray(), os, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Document and I/O failures are only logged; nothing is opened and no error reaches
            // the caller.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
