/*
 * Builds a one-page A4 salary slip PDF for the salary row selected in a JavaFX table and hands it
 * to the platform's viewer. The constructor captures the selected row once. reportGenerate then
 * lays out a title, employee details, an earnings-and-deductions table and a payable/paid/balance
 * table. Midway it calls getData, which loads the pay components from tbl_salary into instance
 * fields that the earnings table reads. The document is first written into an in-memory buffer,
 * passed through the report helper's portrait footer step, and routed by run mode: a public web
 * file, a desktop viewer, or a stream chosen through the mobile PDF viewer service.
 */
package com.briverio.esalesanalyst.module.expense.salary;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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

public class SalarySlipReport {

    /**
     * The row selected when the report object was built. Later selection changes do not affect
     * this report, and if nothing was selected it is null, so reportGenerate fails with a
     * NullPointerException on first use.
     */
    private final SalaryDetailModel salaryModel;
    private final TableView<SalaryDetailModel> tblSalary;
    /**
     * Set only in web mode. It is read later inside the deferred runAfterUpdate callback, so it
     * must keep pointing at the written report.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    /**
     * Formatted amounts set by getData. They stay null if the query finds no row, and the table
     * cells then receive null.
     */
    String basicPay, incentive, deduction, tax;
    /**
     * Totals set by getData. They keep 0, or the values from an earlier call on this object, if no
     * row is found or the query fails.
     */
    double deductionTotal = 0, grossTotal = 0, netPay = 0;

    public SalarySlipReport(Model model, TableView<SalaryDetailModel> table) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        this.tblSalary = table;
        // Precondition: a row must already be selected in the table when this constructor runs.
        salaryModel = tblSalary.getSelectionModel().getSelectedItem();
    }

    /**
     * Only DocumentException and IOException are caught and logged. Runtime failures propagate to
     * the caller: no selected row, a missing mobile output stream, or a salary month without a
     * hyphen.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        SQL sql = new SQL(model);

        // Every mode writes the PDF into this buffer rather than straight to its destination, so
        // the completed bytes can be handed to pagePortraitFooter after document.close().
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            Formatter formatter = new Formatter();
            PdfWriter writer;
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            if (Setting.WEB_RUN) {
                // The web target file lives under Resources/Reports, named by the report helper.
                // Nothing is written to it until the footer step runs.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the viewer service supplies the destination stream. If the service is
                // absent or returns no stream, a RuntimeException is thrown, which the catch below
                // does not handle.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();
            reportsFun.reportHeader(document);

            PdfPTable pdfTable = new PdfPTable(4);
            pdfTable.setWidthPercentage(100);
            // Because the width percentage is 100 and the width is not locked, these act as
            // proportions. For example, 10:6:10:6 out of 32 gives each label column 31.25% and
            // each amount column 18.75%.
            pdfTable.setTotalWidth(new float[]{10f, 6f, 10f, 6f});
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Only the exact name "Urdu" selects the Urdu title; every other language name gets
            // the English one.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("تنخواہ کی رسید"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Salary Slip"));
            }
            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);

            PdfPTable tableForReportDetails = new PdfPTable(3);
            tableForReportDetails.setTotalWidth(new float[]{30, 30, 30});
            tableForReportDetails.setWidthPercentage(100);

            PdfPTable tableDataDetail = new PdfPTable(9);
            tableDataDetail.setTotalWidth(new float[]{8, 15, 20, 10, 10, 10, 10, 10, 14});
            // IDENTITY_H encoding with embedding lets Unicode text such as Urdu render. If the
            // asset font is missing, the IOException is logged and no report is produced.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font = new Font(bf, 11, Font.BOLD);

            // This test is for "English", unlike the other sections, which test for "Urdu". Any
            // language name other than English takes the right-to-left branch below.
            if ("English".equals(model.getLanguageName())) {
                PdfPCell employeeNameCell = reportsFun.tHeadingCell("Employee Name", salaryModel.getEmployeeName(), 2);
                // salaryMonth must contain a hyphen. The text before the first hyphen is shown as
                // the month and the text after it (index 1) as the year. Without a hyphen, index 1
                // throws ArrayIndexOutOfBoundsException.
                PdfPCell monthCell = reportsFun.tHeadingCell("Month", salaryModel.getSalaryMonth().split("-")[0], 0);
                tableForReportDetails.addCell(employeeNameCell);
                tableForReportDetails.addCell(monthCell);
                PdfPCell designationCell = reportsFun.tHeadingCell("Designation", salaryModel.getEmployeeDesignation(), 2);
                PdfPCell yearCell = reportsFun.tHeadingCell("Year", salaryModel.getSalaryMonth().split("-")[1], 0);
                tableForReportDetails.addCell(designationCell);
                tableForReportDetails.addCell(yearCell);
            } else {
                // Each detail cell gets a white background and white border, so it reads as plain
                // text. Cells have a fixed 15-point height and a right-to-left run direction for
                // Urdu text.
                PdfPCell salaryIdCell = new PdfPCell(new Phrase("خریداری کی آئی ڈی : " + salaryModel.getId(), font));
                salaryIdCell.setBackgroundColor(Color.WHITE);
                salaryIdCell.setFixedHeight(15);
                salaryIdCell.setBorderColor(Color.WHITE);
                salaryIdCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                salaryIdCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForReportDetails.addCell(salaryIdCell);

                PdfPCell employeeNameCell = new PdfPCell(new Phrase("فروخت کار کا نام : " + salaryModel.getEmployeeName(), font));
                employeeNameCell.setBackgroundColor(Color.WHITE);
                employeeNameCell.setFixedHeight(15);
                employeeNameCell.setBorderColor(Color.WHITE);
                employeeNameCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                employeeNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                employeeNameCell.setColspan(2);
                tableForReportDetails.addCell(employeeNameCell);

                // The date is formatted through the SQL helper, not taken from the raw model
                // string.
                PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(salaryModel.getDate()), font));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(15);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForReportDetails.addCell(dateCell);

                // The blank cell spanning two columns completes the second row of the three-column
                // table. Id (1) plus name (2) fills row one, and date (1) plus blank (2) fills row
                // two.
                PdfPCell emplyCell = new PdfPCell(new Phrase("", font));
                emplyCell.setBackgroundColor(Color.WHITE);
                emplyCell.setFixedHeight(15);
                emplyCell.setBorderColor(Color.WHITE);
                emplyCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                emplyCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                emplyCell.setColspan(2);
                tableForReportDetails.addCell(emplyCell);
            }
            document.add(tableForReportDetails);

            if ("Urdu".equals(model.getLanguageName())) {
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("معاوضے"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("رقم"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("کٹوتیاں"));
                pdfTable.addCell(reportsFun.tHeaderCellUrdu("رقم"));
            } else {
                pdfTable.addCell(reportsFun.tHeaderCellEng("EARNINGS"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("AMOUNT"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("DEDUCTIONS"));
                pdfTable.addCell(reportsFun.tHeaderCellEng("AMOUNT"));
            }

            pdfTable.setSpacingBefore(10f);
            pdfTable.setSpacingAfter(10f);
            pdfTable.setWidthPercentage(100);

            // getData must run before the rows below are added, because they read the fields it
            // sets.
            getData();

            // The label text is English in both branches; only the cell styling helper differs.
            if ("Urdu".equals(model.getLanguageName())) {
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("Basic Pay", 0));
                pdfTable.addCell(reportsFun.tCellHeadingDataUrdu(basicPay, 0));
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("Deduction", 0));
                pdfTable.addCell(reportsFun.tCellHeadingDataUrdu(deduction, 0));
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("Incentive", 0));
                pdfTable.addCell(reportsFun.tCellHeadingDataUrdu(incentive, 0));
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("Tax", 0));
                pdfTable.addCell(reportsFun.tCellHeadingDataUrdu(tax, 0));
                // An empty label/value pair leaves a blank spacer between the component rows and
                // the totals.
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("", 0));
                pdfTable.addCell(reportsFun.tCellHeadingDataUrdu("", 0));
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("TOTAL DEDUCTION", 0));
                // Totals go through the same getAmtVal formatting that getData applies to the
                // individual amounts.
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(deductionTotal).toPlainString(), 0));
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("GROSS SALARY", 0));
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(grossTotal).toPlainString(), 0));
                pdfTable.addCell(reportsFun.tCellHeadingUrdu("NET SALARY", 0));
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(netPay).toPlainString(), 0));
            } else {
                pdfTable.addCell(reportsFun.tCellHeading("Basic Pay", 0));
                pdfTable.addCell(reportsFun.tCellHeadingData(basicPay, 0));
                pdfTable.addCell(reportsFun.tCellHeading("Deduction", 0));
                pdfTable.addCell(reportsFun.tCellHeadingData(deduction, 0));
                pdfTable.addCell(reportsFun.tCellHeading("Incentive", 0));
                pdfTable.addCell(reportsFun.tCellHeadingData(incentive, 0));
                pdfTable.addCell(reportsFun.tCellHeading("Tax", 0));
                pdfTable.addCell(reportsFun.tCellHeadingData(tax, 0));
                pdfTable.addCell(reportsFun.tCellHeading("", 0));
                pdfTable.addCell(reportsFun.tCellHeadingData("", 0));
                pdfTable.addCell(reportsFun.tCellHeading("TOTAL DEDUCTION", 0));
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(deductionTotal).toPlainString(), 0));
                pdfTable.addCell(reportsFun.tCellHeading("GROSS SALARY", 0));
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(grossTotal).toPlainString(), 0));
                pdfTable.addCell(reportsFun.tCellHeading("NET SALARY", 0));
                pdfTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(netPay).toPlainString(), 0));
            }

            document.add(pdfTable);

            PdfPTable pdfTable1 = new PdfPTable(3);
            pdfTable1.setWidthPercentage(100);
            pdfTable1.setTotalWidth(new float[]{3, 3, 3});

            if ("Urdu".equals(model.getLanguageName())) {
                pdfTable1.addCell(reportsFun.tHeaderCellUrdu("قابل ادائیگی تنخواہ"));
                pdfTable1.addCell(reportsFun.tHeaderCellUrdu("ادا شدہ تنخواہ"));
                pdfTable1.addCell(reportsFun.tHeaderCellUrdu("بقایا"));
            } else {
                pdfTable1.addCell(reportsFun.tHeaderCellEng("Payable Salary"));
                pdfTable1.addCell(reportsFun.tHeaderCellEng("Paid Salary"));
                pdfTable1.addCell(reportsFun.tHeaderCellEng("Balance"));
            }

            // Payable, paid and balance come from the selected table row as it stands. They are
            // not recomputed from getData's totals.
            double payableSalary = salaryModel.getPayableSalary();
            double paidSalary = salaryModel.getPaidSalary();
            double balanceSalary = salaryModel.getBalanceSalary();

            if ("Urdu".equals(model.getLanguageName())) {
                pdfTable1.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(payableSalary).toPlainString(), 0));
                pdfTable1.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(paidSalary).toPlainString(), 0));
                pdfTable1.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(balanceSalary).toPlainString(), 0));
            } else {
                pdfTable1.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(payableSalary).toPlainString(), 0));
                pdfTable1.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(paidSalary).toPlainString(), 0));
                pdfTable1.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(balanceSalary).toPlainString(), 0));
            }
            document.add(pdfTable1);
            document.close();

            if (Setting.WEB_RUN) {
                // pagePortraitFooter writes the finished PDF to outputStream, with the footer when
                // footers are on.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        (writer.getPageSize().getWidth() - 35), 15);

                // Publishing is deferred to runAfterUpdate. The written file's URL becomes a
                // public path that is then opened. If the URL is malformed, the error is logged
                // and openReport receives a null path.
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
                // Desktop passes null bytes together with the buffer and opens the stream that the
                // helper returns. The x value comes from the page size, so for A4 it is 595 minus
                // 35, giving 560 points.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream,
                        (writer.getPageSize().getWidth() - 35), 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        (writer.getPageSize().getWidth() - 35), 15);
                // After the footer step has written to the chosen stream, the viewer service opens
                // the PDF if the service is available.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // A failure here leaves the report unopened. For web mode, the file may already have
            // been created and left partly written.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads basic pay, incentive, deduction and tax for the selected salary id and derives the
     * totals. For example, 50000 basic, 5000 incentive, 2000 deduction and 3000 tax give gross
     * 55000, deduction total 5000 and net 50000.
     */
    private void getData() {
        Formatter formatter = new Formatter();
        // try-with-resources closes the connection even when the query throws.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT basic_pay, incentive, deduction, tax "
                    + "FROM tbl_salary WHERE id = " + salaryModel.getId());
            // Only the first matching row is read. If there is no row, the fields keep their
            // earlier values.
            if (rs.next()) {
                basicPay = formatter.getAmtVal(rs.getDouble("basic_pay")).toPlainString();
                incentive = formatter.getAmtVal(rs.getDouble("incentive")).toPlainString();
                deduction = formatter.getAmtVal(rs.getDouble("deduction")).toPlainString();
                tax = formatter.getAmtVal(rs.getDouble("tax")).toPlainString();
                // The deduction total counts tax as a deduction. Net pay is gross minus that
                // total, so it is negative when deductions and tax exceed basic pay and incentive.
                deductionTotal = (rs.getDouble("deduction") + rs.getDouble("tax"));
                grossTotal = (rs.getDouble("basic_pay") + rs.getDouble("incentive"));
                netPay = grossTotal - deductionTotal;
            }

        } catch (SQLException ex) {
            // A query failure is only logged. The report still renders, using whatever values the
            // fields already hold.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
