/*
 * Builds a PDF listing of every staff row currently in a JavaFX table and opens it. One call does
 * all the work. The run-mode settings pick the output target: a report file for web runs, an
 * in-memory stream on desktop, and a file under the app's report folder otherwise. The method then
 * writes the shared header, a title, a date line and a seven-column table through ReportsFun, and
 * closes the document. The finished bytes go through reportFooterPage before the result is handed
 * to the matching viewer. Labels switch between Urdu and English by the model's language name, and
 * iText or I/O exceptions are only logged.
 */
package com.briverio.esalesanalyst.module.staff;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class StaffReport {

    /**
     * Set only in the web and file branches and read again after close, including from the
     * deferred web task. The desktop branch leaves it untouched.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    public StaffReport(Model model) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
    }

    /**
     * Rows are printed in the table's current item order, numbered from 1. An empty table still
     * yields a report with a header row and no data rows.
     */
    public void reportGenerate(TableView<StaffModel> table) {
        // Only the desktop branch writes here, so that PDF never touches disk. The other branches
        // leave it empty.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            LocalDate localDate = LocalDate.now();
            // Two-digit day, two-digit month and four-digit year separated by slashes. It is used
            // only for the date line below.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String formattedString = localDate.format(formatter);

            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);

            String name = "";
            String designation = "";
            String Contact = "";
            String cnic = "";
            String DOJ = "";
            String address = "";
            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);

            // Exactly one branch binds the writer to a target, and this must happen before
            // document.open().
            PdfWriter writer = null;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/StaffReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/StaffReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(7);
            // Seven widths for seven columns; iText throws a DocumentException if the array length
            // differs from the column count. The values sum to 50 and act as proportions of the
            // 110% width set next. For example, the # column gets 3/50 = 6% and the CNIC column
            // 10/50 = 20%.
            my_report_table.setTotalWidth(new float[]{3, 8, 8, 8, 10, 7, 6});
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("عملہ کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Staff Details"));
            }

            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);

            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // This test is against "English" while the others check "Urdu". A language name that
            // is neither therefore gets an English title but the Urdu date line.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("Date:" + formattedString + "  "));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("تاریخ :" + formattedString + "  "));
            }
            document.add(tableForDate);
            // Cells fill the table row by row, so these seven calls form exactly the header row.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("عہدہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فون نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شناختی کارڈ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("پتہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شمولیت کی تاریخ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Designation"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Phone No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("CNIC"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Address"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("D-O-J"));
            }
            SQL sql = new SQL(model);
            int serialno = 0;
            // The item count is read once, before the loop starts.
            int as = table.getItems().size();
            for (int i = 0; i < as; i++) {
                StaffModel staffModel = (StaffModel) table.getItems().get(i);
                name = staffModel.getClmname();
                designation = staffModel.getClmDesignation();
                Contact = staffModel.getClmphone();
                cnic = staffModel.getClmcnic();
                address = staffModel.getClmAddress();
                // The joining date is turned into text by the SQL helper, not by the dd/MM/yyyy
                // formatter above.
                DOJ = sql.getDateFormate(staffModel.getClmDateJoing());
                // The serial is incremented before it is printed, so the row at i = 0 shows 1. It
                // is independent of the record's id.
                serialno = serialno + 1;
                // Each branch adds exactly seven cells. One missing or extra cell would shift
                // every later value into the wrong column.
                if ("Urdu".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(name));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(designation));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(Contact));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(cnic));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(address));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(DOJ));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(name));
                    my_report_table.addCell(reportsFun.tDataCellEng(designation));
                    my_report_table.addCell(reportsFun.tDataCellEng(Contact));
                    my_report_table.addCell(reportsFun.tDataCellEng(cnic));
                    my_report_table.addCell(reportsFun.tDataCellEng(address));
                    my_report_table.addCell(reportsFun.tDataCellEng(DOJ));
                }
            }
            // This receives the writer as well as the document. It runs after the title and date
            // lines but before the data table is added and before close.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);

            // Closing completes the PDF, and the file or stream bytes are read only after this
            // point.
            document.close();
            if (Setting.WEB_RUN) {
                // The whole file is read into memory before the next line reopens the same path. A
                // new FileOutputStream truncates the file, so reversing these two steps would lose
                // the PDF.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // With A4's width of 595 points this passes x = 595 - 35 = 560 and y = 15.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // This task runs later. If the URL conversion throws, path stays null and
                // openReport receives null.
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
                // The stream's current contents are copied by toByteArray and the stream is reset
                // before it is passed back as the output, so the stamped result alone goes to the
                // same stream that openReport then reads.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Services.get returns an Optional, so when no PDF viewer service exists the file
                // is still written but nothing is opened.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (BadElementException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(StaffReport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
