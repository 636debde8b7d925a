/*
 * Builds a PDF expense report from the rows currently in the expense table and opens it in a way
 * chosen by the platform settings. reportGenerate writes the body into an in-memory buffer. The
 * body is a title taken from the two date pickers or, failing that, from the selected
 * search-record option, then one six-column row per expense and a total row. After the document
 * closes, the buffer passes through the shared footer routine, which writes to a report file on
 * web runs, to a new in-memory buffer on desktop, or to a user-chosen stream on mobile. The result
 * is then opened.
 */
package com.briverio.esalesanalyst.module.expense.detail;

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

public class ExpenseReport {

    private final TableView<ExpenseModel> tblExpense;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only on web runs and read later inside the runAfterUpdate callback to publish the
     * finished report.
     */
    private File file = null;

    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public ExpenseReport(Model model, TableView<ExpenseModel> table, ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.tblExpense = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Receives the PDF body in every mode; the footer pass later reads it to produce the final
        // output.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            double expenseTotalAmount = 0;

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();

            Document document = new Document(PageSize.A4, 50, 50, 50, 50);

            PdfWriter writer;

            // WEB_RUN is tested before IS_DESKTOP, so a web run takes the file branch even when
            // both flags are set.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the user picks where to save. If the viewer service or a stream is
                // unavailable, a RuntimeException is thrown, and the catch at the end does not
                // handle it.
                outputStream = com.gluonhq.attach.util.Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(()
                        -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be open before the header and tables are added, and closed before
            // its buffer is read for the footer.
            document.open();
            reportsFun.reportHeader(document);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The date range is used only when both pickers hold a value; if either is empty, the
            // title uses the selected combo option followed by the report_of text.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {

                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("expense_details")));
                // Dates print as two-digit day, two-digit month and four-digit year, joined by a
                // spaced dash.
                tableForTitle.addCell(reportsFun.headerTextEng(dateFormatter.format(datePicker1.getValue()) + " -  " + dateFormatter.format(datePicker2.getValue())));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("expense_details")));
                tableForTitle.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " " + hTrans.trans("report_of")));
            }
            document.add(tableForTitle);

            PdfPTable myReportTable = new PdfPTable(6);
            myReportTable.setWidthPercentage(100);
            // The six relative weights sum to 52, giving description the widest share and serial
            // the narrowest.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{4, 7, 10, 10, 15, 6});

            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("date")),
                    reportsFun.tHeaderCellEng(hTrans.trans("expense_by")),
                    reportsFun.tHeaderCellEng(hTrans.trans("category")),
                    reportsFun.tHeaderCellEng(hTrans.trans("description")),
                    reportsFun.tHeaderCellEng(hTrans.trans("amount")));
            SQL sql = new SQL(model);
            int serial = 0;

            // Rows come from the table's items list in its current order, not from a fresh query;
            // serial starts again at 1 for each report.
            for (int i = 0, count = tblExpense.getItems().size(); i < count; i++) {
                ExpenseModel expense = tblExpense.getItems().get(i);

                String expenseDate = sql.getDateFormat(expense.getDate());
                String expenseBy = expense.getMoney();

                String expenseCategory = expense.getCategory();
                String expenseDescription = expense.getDescription();
                double expenseAmount = expense.getAmount();

                // The running total adds raw doubles and is formatted through getAmtVal only when
                // printed.
                expenseTotalAmount += expenseAmount;
                serial += 1;

                reportsFun.addTableRow(myReportTable,
                        reportsFun.tDataCellEng(String.valueOf(serial)),
                        reportsFun.tDataCellEng(expenseDate),
                        reportsFun.tDataCellEng(expenseBy),
                        reportsFun.tDataCellEng(expenseCategory),
                        reportsFun.tDataCellEng(expenseDescription),
                        reportsFun.tDataCellEng(formatter.getAmtVal(expenseAmount).toPlainString())
                );

            }
            // Only the exact language name Urdu picks the Urdu label; any other name gets the
            // English label.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrdu("کل اخراجات  " + formatter.getAmtVal(expenseTotalAmount).toPlainString(), 8));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEng("Total Expenses: " + formatter.getAmtVal(expenseTotalAmount).toPlainString(), 8));
            }

            document.add(myReportTable);

            document.close();

            if (Setting.WEB_RUN) {
                // The footer's x position is the page width minus 35; an A4 page is 595 points
                // wide, giving 560, with y fixed at 15.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing and opening wait until the web page update finishes, and they use the
                // file just written by the footer pass.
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
                // On desktop the footer pass returns a new buffer, which replaces the old one
                // before the report is opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Opens through the viewer service only when the service is present; otherwise
                // nothing is opened.
                com.gluonhq.attach.util.Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Document and IO errors are only logged, so the report is not opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
