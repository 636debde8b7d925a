/*
 * Builds a PDF report for the task row that was selected in a JavaFX table. The constructor
 * captures the selected TaskModel. reportGenerate then writes a common header, a title and date
 * block, a grid of assigner, assignee, finish date and task number, and a table of the task's
 * name, status and description read from tbl_task by id. The exact language name "Urdu" selects a
 * right-to-left layout with mirrored column order; any other value gives the English layout. The
 * PDF is always rendered into an in-memory buffer first. Setting flags then decide whether it is
 * published for the web, opened on the desktop or written to a stream chosen through
 * PdfViewerService.
 */
package com.briverio.esalesanalyst.module.task;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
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

import javafx.scene.control.TableView;

/**
 * This class is used for Task to generate o/p in pdf  form.<br>
 */
public class TaskReport {

    private final Model model;
    /**
     * Set only on the web path. It is read again later inside the runAfterUpdate callback to
     * publish the written report, so it must stay assigned until that callback runs.
     */
    private File file = null;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    /**
     * Captured once when the report is built. A row must be selected at that point, because
     * reportGenerate reads the id and dates from this object.
     */
    private TaskModel taskModel;


    /**
     * Snapshots the current selection, so changing the table selection afterwards does not change
     * which task the report shows.
     */
    public TaskReport(Model model, TableView<TaskModel> tblTask) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(this.model);
        this.taskModel = tblTask.getSelectionModel().getSelectedItem();
    }
// generate pdf from the data and display task detail in pdf form.
    public void reportGenerate() {
        // creating object
        ReportsFun reportsFun = new ReportsFun(model);
        // Every branch points the PdfWriter at this buffer. The final bytes, with footers, are
        // produced from it by pagePortraitFooter after the document is closed.
        ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
        // Stays null on the desktop path. On the web and mobile paths it is the final destination
        // that pagePortraitFooter writes into.
        OutputStream outputStream = null;
        try {
               new Formatter();
               // A4 page with margins of 30 left, 30 right, 20 top and 30 bottom points.
               Document document = new Document(PageSize.A4, 30, 30, 20, 30);   
               PdfWriter writer;
            // WEB_RUN is tested before IS_DESKTOP, so if both flags are set the web path wins.
            if (Setting.WEB_RUN) {
                file =platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document,byteArrayOutputStream);
            } else if(Setting.IS_DESKTOP){
                writer = PdfWriter.getInstance(document,byteArrayOutputStream);
            } else {
                // choosePdfDir receives the report file name and yields the destination stream. An
                // empty result throws a RuntimeException, which the catch below does not handle,
                // so it reaches the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document,byteArrayOutputStream);
            }
            // The document must be open before reportHeader or any table can add content to it.
            document.open();
            reportsFun.reportHeader(document);
            // This will take id from table Selection and take from selected row 1st column value.

            int id = taskModel.getClmSrNo();
            String taskDate = String.valueOf(taskModel.getClmAssign());
            String assignby = taskModel.getClmAssignBy();
            String assignto = taskModel.getClmAssignTo();
            String taskFinishedDate = String.valueOf(taskModel.getClmFinished());

            // This will make header of the task details.
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(1);

            // Loads the font from the asset path with Identity-H encoding and embeds it, so
            // Unicode text such as Urdu can be drawn. A missing file raises an IOException, which
            // ends the method in the outer catch.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf",BaseFont.IDENTITY_H, true);
            Font font = new Font(bf,12f,Font.BOLD);
            font.setColor(Color.WHITE);
            Font font1 = new Font(bf,15f,Font.BOLD);
            Font font4 = new Font(bf,10f,Font.BOLD);

            PdfPTable tableForTitle1 = new PdfPTable(1);
            tableForTitle1.setWidthPercentage(100);
            tableForTitle1.setHorizontalAlignment(1);

            // The comparison is exact and null-safe: a null or differently spelled language name
            // falls through to English.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("\u0679\u0627\u0633\u06a9 \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
                tableForTitle1.addCell(reportsFun.headerTextUrdu("\u0679\u0627\u0633\u06a9 \u06a9\u06cc \u062a\u0627\u0631\u06cc\u062e : "+ taskDate));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Task Detail"));
                tableForTitle1.addCell(reportsFun.headerTextEng("Task Date : "+ taskDate));
            }
            document.add(tableForTitle);
            document.add(tableForTitle1);

             // This will make table of the header part
            PdfPTable tableForTaskDetails = new PdfPTable(3);
            tableForTaskDetails.setTotalWidth(new float[]{30,30,30});
            tableForTaskDetails.setWidthPercentage(100);

            PdfPTable myReportTable;
            // Four relative widths 4, 8, 8 and 15 for #, name, status and description. Of the 35
            // total units, the description column gets 15, about 43 percent.
            myReportTable = new PdfPTable(4);
            myReportTable.setTotalWidth(new float[]{4,8,8,15});
            myReportTable.setSpacingBefore(10f);
            myReportTable.setSpacingAfter(25f);
            myReportTable.setWidthPercentage(100);

            // This will add task details
             if ("Urdu".equals(model.getLanguageName())) {
                // Six single-column cells fill two rows of the three-column grid. Row one holds
                // assignee, blank, assigner; row two holds finish date, blank, task number. This
                // mirrors the English placement for right-to-left reading.
                PdfPCell assignToCell = new PdfPCell(new Phrase("\u0633\u0648\u0646\u067e\u06d2 \u062c\u0627\u0646\u06d2 \u0648\u0627\u0644\u06d2 \u06a9\u0627 \u0646\u0627\u0645 : " + assignto, font4));
                assignToCell.setBackgroundColor(Color.WHITE);
                assignToCell.setFixedHeight(15f);
                assignToCell.setColspan(0);
                assignToCell.setBorderColor(Color.WHITE);
                assignToCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                // Right-to-left run direction lets the Urdu label and value be shaped and ordered
                // correctly within the cell.
                assignToCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForTaskDetails.addCell(assignToCell);

                PdfPCell emptyCell4 = new PdfPCell(new Phrase("",ReportsFun.FONT_HEADER_BLACK_XLARGE));
                emptyCell4.setBackgroundColor(Color.WHITE);
                emptyCell4.setFixedHeight(15f);
                emptyCell4.setBorderColor(Color.WHITE);
                emptyCell4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                tableForTaskDetails.addCell(emptyCell4);

                PdfPCell name = new PdfPCell(new Phrase("\u0633\u0648\u0646\u067e\u0646\u06d2 \u0648\u0627\u0644\u06d2 \u06a9\u0627 \u0646\u0627\u0645 : " + assignby, font4));
                name.setBackgroundColor(Color.WHITE);
                name.setFixedHeight(15f);
                name.setBorderColor(Color.WHITE);
                name.setHorizontalAlignment(0);
                name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForTaskDetails.addCell(name);

                PdfPCell finishDateCell = new PdfPCell(new Phrase(
                        "\u0679\u0627\u0633\u06a9 \u062e\u062a\u0645 \u06c1\u0648\u0646\u06d2 \u06a9\u06cc \u062a\u0627\u0631\u06cc\u062e : " + taskFinishedDate, font4));
                finishDateCell.setBackgroundColor(Color.WHITE);
                finishDateCell.setFixedHeight(15f);
                finishDateCell.setBorderColor(Color.WHITE);
                finishDateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForTaskDetails.addCell(finishDateCell);

                PdfPCell emptyCell = new PdfPCell(new Phrase("", font4));
                emptyCell.setBackgroundColor(Color.WHITE);
                emptyCell.setFixedHeight(15f);
                emptyCell.setBorderColor(Color.WHITE);
                emptyCell.setHorizontalAlignment(0);
                tableForTaskDetails.addCell(emptyCell);

                PdfPCell taskNoCell = new PdfPCell(new Phrase("\u0679\u0627\u0633\u06a9 \u0646\u0645\u0628\u0631 : " + id, font4));
                taskNoCell.setBackgroundColor(Color.WHITE);
                taskNoCell.setFixedHeight(15f);
                taskNoCell.setBorderColor(Color.WHITE);
                taskNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                taskNoCell.setHorizontalAlignment(0);
                tableForTaskDetails.addCell(taskNoCell);

                // Reverses the English widths to 15, 6, 8, 4. The header cells that follow add
                // description first and # last, so the table reads right to left.
                myReportTable.setTotalWidth(new float[]{15, 6, 8, 4});
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u062a\u0641\u0635\u06cc\u0644"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u062d\u06cc\u062b\u06cc\u062a"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0679\u0627\u0633\u06a9 \u06a9\u0627 \u0646\u0627\u0645"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.setHorizontalAlignment(4);

                 SQL sql = new SQL(model);

                 int serial = 0;

                 // The connection closes when this block exits, so every row is read and added to
                 // the table inside it.
                 try (Connection con = dbCon.getConnection()) {

                     // Each matching row becomes one table row, and serial counts matches from 1.
                     // With one matching task the # column shows 1; with none, only the header row
                     // appears.
                     ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, status, description FROM tbl_task WHERE id = " + id);

                     while (rs.next()) {
                         serial = serial + 1;
                         String taskName = rs.getString("name");
                         String status = rs.getString("status");
                         String description = rs.getString("description");

                         myReportTable.addCell(reportsFun.tDataCellUrdu(description));
                         myReportTable.addCell(reportsFun.tDataCellUrdu(status));
                         myReportTable.addCell(reportsFun.tDataCellUrdu(taskName));
                         myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                     }

                 } catch (SQLException ex) {
                     Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                 }

            }else {

                // With a column span of 2, this cell and the assignee cell fill the first row of
                // three. The task number, a blank cell and the finish date fill the second row.
                PdfPCell name = new PdfPCell(new Phrase("Assign by :  " + assignby, ReportsFun.FONT_HEADER_BLACK3));
                name.setBackgroundColor(Color.WHITE);
                name.setFixedHeight(15f);
                name.setColspan(2);
                name.setBorderColor(Color.WHITE);
                name.setHorizontalAlignment(0);
                tableForTaskDetails.addCell(name);

                PdfPCell assignToCell = new PdfPCell(new Phrase("Assign to : " + assignto, ReportsFun.FONT_HEADER_BLACK3));
                assignToCell.setBackgroundColor(Color.WHITE);
                assignToCell.setFixedHeight(15f);
                assignToCell.setBorderColor(Color.WHITE);
                assignToCell.setHorizontalAlignment(2);
                tableForTaskDetails.addCell(assignToCell);

                PdfPCell taskNoCell = new PdfPCell(new Phrase("Task No :  " + id, ReportsFun.FONT_HEADER_BLACK3));
                taskNoCell.setBackgroundColor(Color.WHITE);
                taskNoCell.setFixedHeight(15f);
                taskNoCell.setBorderColor(Color.WHITE);
                taskNoCell.setHorizontalAlignment(0);
                tableForTaskDetails.addCell(taskNoCell);

                PdfPCell emptyCell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                emptyCell.setBackgroundColor(Color.WHITE);
                emptyCell.setFixedHeight(15f);
                emptyCell.setBorderColor(Color.WHITE);
                emptyCell.setHorizontalAlignment(0);
                tableForTaskDetails.addCell(emptyCell);

                PdfPCell finishDateCell = new PdfPCell(new Phrase(
                        "Task Finish Date : " + taskFinishedDate, ReportsFun.FONT_HEADER_BLACK3));
                finishDateCell.setBackgroundColor(Color.WHITE);
                finishDateCell.setFixedHeight(15f);
                finishDateCell.setBorderColor(Color.WHITE);
                finishDateCell.setHorizontalAlignment(2);
                tableForTaskDetails.addCell(finishDateCell);

                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Task Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Status"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Description"));
                myReportTable.setHorizontalAlignment(4);

                SQL sql = new SQL(model);

                int serial = 0;

                // Same query and row handling as the Urdu path, but cells are added in
                // left-to-right order: serial, name, status, description.
                try (Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id,name, status, description FROM tbl_task Where id = " + id);

                    while (rs.next()) {
                        serial = serial + 1;
                        String taskName = rs.getString("name");
                        String status = rs.getString("status");
                        String description = rs.getString("description");

                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                        myReportTable.addCell(reportsFun.tDataCellEng(taskName));
                        myReportTable.addCell(reportsFun.tDataCellEng(status));
                        myReportTable.addCell(reportsFun.tDataCellEng(description));
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }

            // Added after both branches, so page order is: header, title, date line, details grid,
            // task table.
            document.add(tableForTaskDetails);
            document.add(myReportTable);

            // Closing completes the PDF in the buffer. The footer step below needs these finished
            // bytes, so it must come after close.
            document.close();
            if(Setting.WEB_RUN) {
                // pagePortraitFooter writes the PDF to the stream, with page footers when footers
                // are on. The footer is placed 35 points from the right edge and 15 points from the
                // bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(),outputStream,(writer.getPageSize().getWidth() - 35), 15);
                // Publishing is deferred through runAfterUpdate. createPublicFile turns the
                // written file's URL into a path for openReport. If the URL is malformed, the
                // error is logged and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if(Setting.IS_DESKTOP) {
                // The desktop path passes no byte array, only the buffer, and then opens the
                // stream that pagePortraitFooter returns instead of writing a file.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, (writer.getPageSize().getWidth() - 35), 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(),outputStream,(writer.getPageSize().getWidth() - 35), 15);
                // Once pagePortraitFooter has written into the chosen stream, the viewer service,
                // if available, is asked to open the PDF.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Catches only DocumentException and IOException, for example from font loading or
            // file creation. They are logged, and the method returns without opening any report.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
