/*
 * Builds a salary details PDF from the rows currently in the salary table and hands it to the
 * platform's viewer. reportGenerate first renders the whole A4 document into an in-memory buffer.
 * The buffer holds a shared header, a title showing either the chosen date range or the selected
 * search option, a seven-column table of rows, and a total row. The buffer then goes through a
 * footer pass whose destination depends on the run mode: a report file published as a public web
 * file, a byte stream opened on the desktop, or a stream obtained from the PDF viewer service.
 * Every label switches between English and Urdu by the model's language name.
 */
package com.briverio.esalesanalyst.module.expense.salary;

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

public class SalaryReport {

    /**
     * Rows and filter values are read from these controls when the report is generated, so the PDF
     * prints the table's items in their current order rather than running a fresh query.
     */
    private final TableView<SalaryDetailModel> tblSalary;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only in web run mode, where it is first the footer pass's destination and later turned
     * into a URL for the public file.
     */
    private File file = null;

    private final Model model;
    private final PlatformSpecific platformSpecific;

    public SalaryReport(Model model, TableView<SalaryDetailModel> tblSalary, ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate,
            DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblSalary = tblSalary;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Only DocumentException and IOException are caught and logged. The RuntimeException thrown
     * when no viewer output stream is available propagates to the caller.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Every mode writes the document into this buffer first, because the footer pass needs the
        // finished bytes. outputStream is the final destination only in web and mobile modes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            // For example, two rows with payable 1000 and 1500 give a payable total of 2500 in the
            // last row.
            double payableSalaryTotal = 0.0, paidSalaryTotal = 0.0,
                    balanceSalaryTotal = 0.0;
            DateTimeFormatter formatDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();

            // A4 with 50-point margins on all four sides.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter pdfWriter;
            // Web run writes the finished PDF to a file under Resources/Reports, named by the
            // report helper, so it can be published afterwards.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                pdfWriter = PdfWriter.getInstance(document, baos);
            } else if (Setting.IS_DESKTOP) {
                // Desktop mode needs no destination stream here, because the footer pass returns a
                // new buffer that is opened directly.
                pdfWriter = PdfWriter.getInstance(document, baos);
            } else {
                // Other platforms get a stream from the PDF viewer service's directory choice. If
                // the service or the stream is absent, a RuntimeException ends the method before
                // the document is opened.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                pdfWriter = PdfWriter.getInstance(document, baos);
            }

            // The document must be open before the header or any table is added.
            document.open();
            reportsFun.reportHeader(document);

            // Seven columns: serial, date, salary month, employee name and the three amounts.
            // Designation is not printed, and every row below must add exactly seven cells so that
            // the cells stay aligned under their headings.
            PdfPTable pdfTable = new PdfPTable(7);
            pdfTable.setWidthPercentage(100);
            // The employee name column gets the widest share, and the serial column the narrowest.
            pdfTable.setTotalWidth(new float[]{3, 7, 9, 13, 7, 7, 7});

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable tableForTitle1 = new PdfPTable(1);
            tableForTitle1.setWidthPercentage(100);
            tableForTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A date range is shown only when both pickers hold a value. Otherwise the title names
            // the option selected in the search combo box.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                DatePicker dtpStart = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dtpEnd = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportsFun.headerTextUrdu("تنخواہ کی تفصیلات"));
                    tableForTitle.addCell(reportsFun
                            .headerTextUrdu(formatDate.format(dtpStart.getValue()) + " -  "
                                    + formatDate.format(dtpEnd.getValue())));
                } else {
                    tableForTitle.addCell(reportsFun.headerTextEng("Salary Details"));
                    tableForTitle.addCell(formatDate.format(dtpStart.getValue()) + " - "
                            + formatDate.format(dtpEnd.getValue()));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportsFun.headerTextUrdu("تنخواہ کی تفصیلات"));
                    tableForTitle.addCell(reportsFun
                            .headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                } else {
                    tableForTitle.addCell(reportsFun.headerTextEng("Salary Details"));
                    tableForTitle.addCell(
                            reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                }
            }
            document.add(tableForTitle);
            document.add(tableForTitle1);

            // Header labels follow the same column order in both languages, matching the data
            // cells added below.
            if ("Urdu".equals(model.getLanguageName())) {
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("تنخواہ کا مہینہ"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("ملازم کا نام"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("قابل ادائیگی تنخواہ"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("ادا شدہ تنخواہ"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("بقایا"));
            } else {
                pdfTable.addCell(reportsFun.tHeaderCellEng("#"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("Date"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("Salary Month"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("Employee Name"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("Payable Salary"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("Paid Salary"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("Balance"));
            }

            // The SQL helper is used here only to turn each row's date into its printed form.
            SQL sql = new SQL(model);
            int serial = 0;
            int tblSize = tblSalary.getItems().size();
            // Serial restarts at 1 for every report and follows the table's row order, so the row
            // at index i prints as i + 1.
            for (int i = 0; i < tblSize; i++) {
                SalaryDetailModel details = tblSalary.getItems().get(i);
                serial++;
                String date = sql.getDateFormat(details.getDate());
                String employeeName = details.getEmployeeName();
                String monthName = details.getSalaryMonth();
                double payableSalary = details.getPayableSalary();
                double paidSalary = details.getPaidSalary();
                double balanceSalary = details.getBalanceSalary();

                // Totals add the raw double amounts. Only the printed values go through the amount
                // formatter.
                payableSalaryTotal = payableSalaryTotal + payableSalary;
                paidSalaryTotal = paidSalaryTotal + paidSalary;
                balanceSalaryTotal = balanceSalaryTotal + balanceSalary;

                if ("Urdu".equals(model.getLanguageName())) {
                    pdfTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    pdfTable.addCell(reportsFun.tDataCellUrdu(date));
                    pdfTable.addCell(reportsFun.tDataCellUrdu(monthName));
                    pdfTable.addCell(reportsFun.tDataCellUrdu(employeeName));
                    pdfTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(payableSalary).toPlainString()));
                    pdfTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(paidSalary).toPlainString()));
                    pdfTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(balanceSalary).toPlainString()));
                } else {
                    pdfTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    pdfTable.addCell(reportsFun.tDataCellEng(date));
                    pdfTable.addCell(reportsFun.tDataCellEng(monthName));
                    pdfTable.addCell(reportsFun.tDataCellEng(employeeName));
                    pdfTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(payableSalary).toPlainString()));
                    pdfTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(paidSalary).toPlainString()));
                    pdfTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(balanceSalary).toPlainString()));
                }
            }

            // The label cell is given a span of 4 so that, together with the three total cells,
            // the row fills all seven columns and each total sits under its own amount column.
            if ("Urdu".equals(model.getLanguageName())) {
                pdfTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 4));
                pdfTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(payableSalaryTotal).toPlainString(),
                        0));
                pdfTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(paidSalaryTotal).toPlainString(),
                        0));
                pdfTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(balanceSalaryTotal).toPlainString(),
                        0));
            } else {
                pdfTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 4));
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(payableSalaryTotal).toPlainString(),
                        0));
                pdfTable
                        .addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(paidSalaryTotal).toPlainString(), 0));
                pdfTable.addCell(
                        reportsFun.tCellSpanEngCenter(formatter.getAmtVal(balanceSalaryTotal).toPlainString(), 0));
            }

            // Closing the document finishes writing into baos, so the footer pass below sees
            // complete PDF bytes only if it runs after this.
            document.add(pdfTable);
            document.close();

            if (Setting.WEB_RUN) {
                // The footer pass writes the finished PDF to the stream, with the footer when
                // footers are on. The footer x position is 35 points in from the right edge of the
                // page, about 560 for A4, and 15 points up from the bottom.
                reportsFun.pagePortraitFooter(baos.toByteArray(), outputStream, pdfWriter.getPageSize().getWidth() - 35f,
                        15f);
                // Publishing waits until the web page update has run. The report file is then
                // exposed as a public file, and its path is passed to openReport.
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
                // Desktop mode passes no byte array and hands over the buffer itself. The returned
                // stream replaces baos and is what openReport receives.
                baos = reportsFun.pagePortraitFooter(null, baos,
                        pdfWriter.getPageSize().getWidth() - 35f,
                        15f);
                reportsFun.openReport(baos);
            } else {
                // The footer pass writes into the stream obtained from the viewer service, and the
                // service then opens the PDF.
                reportsFun.pagePortraitFooter(baos.toByteArray(), outputStream, pdfWriter.getPageSize().getWidth() - 35f,
                        15f);
                Services.get(PdfViewerService.class)
                        .ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Write and document errors are only logged, so the caller gets no report and no
            // signal of failure.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
