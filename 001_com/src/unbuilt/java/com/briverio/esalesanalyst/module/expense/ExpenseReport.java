/*
 * Renders the rows now in the expense TableView into an A4 PDF and opens it. reportGenrate picks
 * the output by platform flags: a file under Resources/Reports on a web run, an in-memory buffer
 * on desktop, or a file under eSales Analyst/Reports otherwise. It writes a ReportsFun header, a
 * title table, a six-column table of serial number, date, expense-by, category, description and
 * amount, and a total row. The finished bytes then pass through reportFooterPage before being
 * shown. The combo box and date pickers only decide the title line.
 */
package com.briverio.esalesanalyst.module.expense;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class ExpenseReport {

    private TableView<ExpenseModel> tblExpnese;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;

    /**
     * Set only when the report is written to disk (web run, or neither web nor desktop); the
     * desktop path leaves it null.
     */
    private File file = null;

    private Model model;
    private PlatformSpecific platformSpecific;

    public ExpenseReport(Model model, TableView<ExpenseModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblExpnese = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Any DocumentException or IOException is logged and ends the method, so no report is opened.
     * Labels switch between Urdu and English on model.getLanguageName(); each language branch adds
     * six cells per row to fill the six-column table.
     */
    public void reportGenrate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ReportsFun reportsFun = new ReportsFun(model);
        try {
            String expenseDate = "", expenseBy = "", expenseCategory = "", expenseDescription = "";

            double expenseAmount = 0;
            double expenseTotalAmount = 0;

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();
            // A4 with 50-point margins on all four sides.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer = null;

            // WEB_RUN is tested before IS_DESKTOP, so a web run writes to a file even if both
            // flags are set.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ExpenseDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/ExpenseDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            document.open();
            reportsFun.reportHeader(document);

            PdfPTable my_report_table = new PdfPTable(6);
            my_report_table.setWidthPercentage(100);
            // Column widths in the ratio 4:7:10:10:15:6, making description the widest column.
            my_report_table.setTotalWidth(new float[]{4, 7, 10, 10, 15, 6});

            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // With both dates chosen, the second title line is the range, each side formatted
            // dd/MM/yyyy; the new DatePickers only carry the parsed values.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("اخراجات کی تفصیلات"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(dateFormatter.format(datePicker1.getValue()) + " -  " + dateFormatter.format(datePicker2.getValue())));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Expenses Details"));
                    // The English date range is added as plain text, not through headerTextEng.
                    table_For_Title.addCell(dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter.format(datePicker2.getValue()));
                }
            } else {
                // Without both dates, the selected combo item's text names the report, so an item
                // must be selected here.
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("اخراجات کی تفصیلات"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Expenses Details"));
                    table_For_Title.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }
            }

            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            table_For_Title1.setWidthPercentage(100);
            document.add(table_For_Title1);

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("خرچ کنندہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قسم"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("وضاحت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("رقم"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Expense By"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Category"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Amount"));
            }

            SQL sql = new SQL(model);
            int serialno = 0;
            // Rows come from the table's items list in its current order, and the serial number
            // counts them from 1.
            int itemCount = tblExpnese.getItems().size();

            for (int i = 0; i < itemCount; i++) {
                // This local model shadows the field, hence this.model for the language check
                // inside the loop; after the loop, model means the field again.
                ExpenseModel model = tblExpnese.getItems().get(i);
                expenseDate = sql.getDateFormate(model.getDate());
                // The Expense By column is filled from getMoney.
                expenseBy = model.getMoney();
                expenseCategory = model.getCategory();
                expenseDescription = model.getDescription();
                expenseAmount = model.getAmount();
                // Example: amounts 120.5 and 79.5 give serials 1 and 2 and a running total of 200,
                // printed in the total row through getAmtVal as plain text.
                expenseTotalAmount += expenseAmount;

                serialno += 1;
                if ("Urdu".equals(this.model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseDate));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseBy));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseCategory));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseDescription));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(expenseAmount).toPlainString()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseDate));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseBy));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseCategory));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseDescription));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(expenseAmount).toPlainString()));
                }
            }

            if ("Urdu".equals(model.getLanguageName())) {
                // The total row is added after all data rows, so it comes last; with no rows it
                // shows the formatted zero.
                my_report_table.addCell(reportsFun.tCellSpanUrdu("کل اخراجات  " + formatter.getAmtVal(expenseTotalAmount).toPlainString() + "", 8));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEng("Total Expenses: " + formatter.getAmtVal(expenseTotalAmount).toPlainString(), 8));
            }

            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);

            // Closing the document completes the PDF bytes, and the footer pass below reads them,
            // so it must come after close.
            document.close();

            // Each path rereads the finished PDF and has reportFooterPage write a new copy at x =
            // page width minus 35 and y = 15; on A4, about 595 points wide, x is about 560.
            if (Setting.WEB_RUN) {
                byte[] bytes = FileUtils.readFileToByteArray(file);

                // The file is reopened for writing only after its bytes are in memory, because
                // this FileOutputStream truncates it.
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                // Publishing the file as a public URL and opening it run later through
                // runAfterUpdate; if the URL cannot be built, path stays null and that null is
                // passed to openReport.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {
                // The buffer's bytes are copied out, the buffer is emptied, and the footer output is
                // then written back to the same stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The desktop report is opened from the in-memory stream and never touches disk.
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);

                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The viewer opens only if a PdfViewerService is present; otherwise the file is
                // written but nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ExpenseReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
