/*
 * Builds a PDF listing every row currently in the task table and opens it with the platform's
 * viewer. reportGenerate writes an A4 document into an in-memory buffer. The buffer gets a shared
 * header from ReportsFun, a title in Urdu or English based on the model's language, and a date
 * line built from the search combo box and the two date pickers. An eight-column table follows,
 * with one row per TaskModel. After the document is closed, the bytes go through
 * pagePortraitFooter, and Setting flags choose the destination: a published file for web runs, the
 * buffer itself on desktop, or a stream from PdfViewerService otherwise.
 */
package com.briverio.esalesanalyst.module.task;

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
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

/**
 * Keeps references to the live table and filter controls rather than copies, so a report shows
 * their items and dates as they are when reportGenerate runs.
 */
public class TaskDetailReport {
       private final Model model;
    private final Trans hTrans;
    private final TableView<TaskModel> tblTask;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    private final PlatformSpecific platformSpecific;
    /**
     * Assigned only in the web-run branch and read later inside the deferred runAfterUpdate
     * callback to build the public URL; on other platforms it stays null.
     */
    private File file = null;

    public TaskDetailReport(Model model, TableView<TaskModel> table, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.tblTask = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Every branch hands this buffer to PdfWriter, so the document body is always built in
        // memory; the platform's outputStream is used only after close, when the footer is added.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A4 with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If PdfViewerService is missing or gives no stream, the RuntimeException thrown
                // here is not one of the caught types, so it propagates out of reportGenerate.
                outputStream = Services.get(PdfViewerService.class).flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before anything is added; reportHeader writes into it
            // right after.
            document.open();
            reportsFun.reportHeader(document); //Working Inside Document 
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            // Exact comparison against "Urdu"; any other language name, including null, gives the
            // English title.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("ٹاسک کی تفصیلات"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Task Details"));
            }
            document.add(tableForTitle);
            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            // Eight columns, matching the eight header cells and the eight data cells per row.
            PdfPTable myReportTable = new PdfPTable(8);
            // Relative widths summing to 55, so the serial column gets 3/55 of the table width and
            // the task name column gets 8/55.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 7, 8, 8, 8, 6, 7, 8});
            myReportTable.setWidthPercentage(110f);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")), reportsFun.tHeaderCellEng(hTrans.trans("assign_date")), reportsFun.tHeaderCellEng(hTrans.trans("task_Name")), reportsFun.tHeaderCellEng(hTrans.trans("assign_by")), reportsFun.tHeaderCellEng(hTrans.trans("assign_to")), reportsFun.tHeaderCellEng(hTrans.trans("status")), reportsFun.tHeaderCellEng(hTrans.trans("finished_date")), reportsFun.tHeaderCellEng(hTrans.trans("description")));
            SQL sql = new SQL(model);
            new Formatter();
            // Rows follow the order of the table's items list; with no items, only the header row
            // is written.
            int as = tblTask.getItems().size();
            for (int i = 0; i < as; i++) {
                TaskModel model1 = tblTask.getItems().get(i);
                // Both dates pass through sql.getDateFormat, and the serial number is converted
                // with String.valueOf.
                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(model1.getClmSrNo())), reportsFun.tDataCellEng(sql.getDateFormat(model1.getClmAssign())), reportsFun.tDataCellEng(model1.getClmName()), reportsFun.tDataCellEng(model1.getClmAssignBy()), reportsFun.tDataCellEng(model1.getClmAssignTo()), reportsFun.tDataCellEng(model1.getClmStatus()), reportsFun.tDataCellEng(sql.getDateFormat(model1.getClmFinished())), reportsFun.tDataCellEng(model1.getClmDescription()));
            }
            document.add(myReportTable);
            // Closing completes the PDF in the buffer, so toByteArray below gets the whole
            // document for the footer pass.
            document.close(); //Working outside Document
            if (Setting.WEB_RUN) {
                // The document is written into the in-memory buffer first. pagePortraitFooter gets
                // the finished bytes and the file stream, and writes them there. The footer sits 35
                // points in from the page's right edge and 15 points up from the bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // Publishing is deferred with runAfterUpdate; if the file URL cannot be formed,
                // the exception is logged and path stays null when passed to openReport.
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
                // The returned stream replaces the buffer before opening. On A4, which is 595
                // points wide, the footer x is 595 - 35 = 560.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35f, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // Opens the PDF only if the service is present; otherwise nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Only DocumentException and IOException are logged here; other exceptions leave the
            // method.
            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
