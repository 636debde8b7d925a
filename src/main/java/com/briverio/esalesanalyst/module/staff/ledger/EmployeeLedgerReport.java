/*
 * Builds a PDF statement of one employee's ledger for the period picked in a JavaFX combo box,
 * then opens it. The employee name comes from the row selected in the employee table, and the
 * ledger rows come from the items already loaded in the ledger table. Only the opening balance is
 * read from the database: the sum of that employee's entries dated before the period start. Rows
 * go into a seven-column table with a running balance and a totals row, and are written to an
 * in-memory buffer. That buffer is then given a footer and delivered in one of three ways,
 * depending on whether the app runs on the web, the desktop or a mobile device.
 */
package com.briverio.esalesanalyst.module.staff.ledger;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class EmployeeLedgerReport {

    private final TableView<EmployeeLedgerModel> tblEmployeeLedger;
    private final TableView<EmployeeLedgerModel> tblEmployee;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    
    /**
     * Set only on the web path, where it names the output file under Resources/Reports; the
     * deferred web callback later turns it into a public URL.
     */
    private File file = null;
    //MyHelpers
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Only stores the caller's controls; their selections and values are read when reportGenerate
     * runs, so they must be filled by then.
     */
    public EmployeeLedgerReport(Model model, TableView<EmployeeLedgerModel> tblEmployeeLedger, TableView<EmployeeLedgerModel> tblEmployee,
            ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.hTrans = new Trans(model);

        this.tblEmployeeLedger = tblEmployeeLedger;
        this.tblEmployee = tblEmployee;

        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;

    }

    /**
     * Runs the whole report in one pass. DocumentException and IOException are logged and not
     * rethrown, and an SQLException from the opening-balance query is logged separately and leaves
     * the balance at 0.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;

        try {
            DateTimeFormatter formatters = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();
            //declare Document
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);

            PdfWriter writer;
            // Every branch points the PdfWriter at the in-memory buffer. They differ only in where
            // the finished bytes go: a file on the web, nowhere yet on the desktop, and a location
            // chosen through the Gluon PdfViewerService on mobile. That last branch throws a
            // RuntimeException, which the catch below does not handle, if the service or stream is
            // absent.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                outputStream = Services.get(PdfViewerService.class).flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be opened before any content is added, and closed before the
            // buffer is post-processed below.
            document.open();

            reportsFun.reportHeader(document);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);

            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("salaries_payable_report")));
            document.add(tableForTitle);

            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            //Table Title            
            String empName = "";
            ObservableList<EmployeeLedgerModel> selected = tblEmployee.getSelectionModel().getSelectedItems();
            // If several employees are selected, the last one wins; with no selection the name
            // stays empty and the lookup below searches for an empty name.
            for (EmployeeLedgerModel selectedEmployee : selected) {
                empName = selectedEmployee.getClmName();
            }
            double openingBal = 0;

            String statement = "";
            LocalDate localDateForOpeningBalance = null;

            LocalDate now = LocalDate.now();
            final String searchBy = cbxSearchRecord.getSelectionModel().getSelectedItem();
            // Each period choice yields a SQL filter that keeps only entries before the period
            // start, plus that start date for the heading. For monthly, a run in March gives the
            // first of March, with the month zero-padded so the string parses as an ISO date. A
            // selection must exist, since equals is called on it.
            if (searchBy.equals(hTrans.trans("daily"))) {
                statement = " AND date < '" + now + "' ";
                localDateForOpeningBalance = now;
            } else if (searchBy.equals(hTrans.trans("monthly"))) {
                statement = " AND date < '" + now.getYear() + "-" + String.format("%02d", now.getMonthValue()) + "-01' ";
                localDateForOpeningBalance = LocalDate.parse(now.getYear() + "-" + String.format("%02d", now.getMonthValue()) + "-01");
            } else if (searchBy.equals(hTrans.trans("previous_month"))) {
                // first day of the previous month, rolling back into the previous year in January
                LocalDate prevMonthStart = now.withDayOfMonth(1).minusMonths(1);

                statement = " AND date < '" + prevMonthStart + "' ";
                localDateForOpeningBalance = prevMonthStart;
            } else if (searchBy.equals(hTrans.trans("yearly"))) {
                localDateForOpeningBalance = LocalDate.parse(now.getYear() + "-01-01");
                statement = " AND date < '" + now.getYear() + "-01-01' ";
            } else if (searchBy.equals(hTrans.trans("custom"))) {
                // With either picker empty the filter stays empty, so no opening balance is
                // queried and the heading shows no date.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    localDateForOpeningBalance = dpkStartDate.getValue();
                    statement = " AND date < '" + dpkStartDate.getValue() + "'";
                }
            } else if (searchBy.equals(hTrans.trans("overall"))) {
                // Overall has no start date, so no earlier entries exist to sum and the opening
                // balance stays 0.
                statement = "";
                localDateForOpeningBalance = null;
            }

            //Opening Balance Code here
            SQL sql = new SQL(model);
            // An empty filter also results from a selection that matches none of the translated
            // labels.
            if (!statement.isEmpty()) {

                try (Connection con = dbCon.getConnection()) {
                    // The employee id is looked up by name in tbl_staff. When no entry precedes
                    // the start, SUM yields NULL, which getDouble reads as 0.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_employee_ledger WHERE employee_id = '"
                            + sql.getEntityId("tbl_staff", "name = " + sql.getPString(empName)) + "' " + statement);

                    if (rs.next()) {
                        openingBal = rs.getDouble("amt");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Produces the formatted start date in parentheses for the balance heading, or nothing
            // when there is no start date.
            String operatingAmountTitle = (localDateForOpeningBalance == null) ? "" : " (" + sql.getDateFormat(localDateForOpeningBalance) + ") ";

            PdfPTable myReportTable = new PdfPTable(7);
            // Relative widths in column order: serial, date, description, payable, adjustment,
            // balance, comment. Description gets the largest share, 15 of 63.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{5, 8, 15, 8, 8, 8, 11});
            myReportTable.setWidthPercentage(110.0f);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Urdu switches the two heading rows to Urdu label text and Urdu cell styles; the
            // column headers below use the translated labels in either language.
            if ("Urdu".equals(model.getLanguageName())) {
                //body Header
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("\u0645\u0644\u0627\u0632\u0645 \u06a9\u0627\u0631 \u06a9\u0627 \u0646\u0627\u0645 : " + empName, 7));
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("\u0645\u0644\u0627\u0632\u0645 \u06a9\u06cc \u062a\u0627\u0631\u06cc\u062e \u067e\u0631 \u0628\u06cc\u0644\u0646\u0633 " + operatingAmountTitle + ": " + (formatter.getAmtVal(openingBal)).toPlainString(), 7));

            } else {
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Employee Name : " + empName, 7));
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Employee Balance On Date " + operatingAmountTitle + ": " + (formatter.getAmtVal(openingBal)).toPlainString(), 7));
            }
            //table header         
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("date")),
                    reportsFun.tHeaderCellEng(hTrans.trans("description")),
                    reportsFun.tHeaderCellEng(hTrans.trans("payable")),
                    reportsFun.tHeaderCellEng(hTrans.trans("adjustment")),
                    reportsFun.tHeaderCellEng(hTrans.trans("balance")),
                    reportsFun.tHeaderCellEng(hTrans.trans("comment")));

            int serial = 0;
            double perBalance = 0d;
            double totalPayable = 0d;
            double totalAdjustment = 0d;
            double totalBalance = 0d;

            // Rows are taken in the order of the table's item list, so the report follows what the
            // table currently holds.
            int rowCount = tblEmployeeLedger.getItems().size();
            for (int i = 0; i < rowCount; i++) {
                EmployeeLedgerModel ledgerItem = tblEmployeeLedger.getItems().get(i);
                //add values to the table
                String date = sql.getDateFormat(ledgerItem.getClmDate());
                String description = ledgerItem.getClmDescription();

                double payable;
                double adjustment;

                serial++;
                // Splits the signed amount into two non-negative columns: 200 becomes payable 200
                // and adjustment 0, while -50 becomes payable 0 and adjustment 50.
                if (ledgerItem.getClmAmount() >= 0d) {
                    adjustment = 0d;
                    payable = ledgerItem.getClmAmount();

                } else {
                    adjustment = (ledgerItem.getClmAmount()) * -1d;
                    payable = 0d;
                }

                // The opening balance enters the running balance on the first row only, because it
                // is reset to 0 at the end of each iteration. With an opening balance of 500 and
                // rows of 200 and -50, the balances shown are 700 and then 650.
                double balance = (perBalance + payable - adjustment + openingBal);

                perBalance += (payable - adjustment + openingBal);
                totalPayable += payable;
                totalAdjustment += adjustment;
                // Keeps the last row's balance, so the totals row shows the closing balance rather
                // than a sum; with no rows it stays 0, even when an opening balance exists.
                totalBalance = balance;
                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serial)),
                        reportsFun.tDataCellEng(date),
                        reportsFun.tDataCellEng(description),
                        reportsFun.tDataCellEng(formatter.getAmtVal(payable).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(adjustment).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()),
                        reportsFun.tDataCellEng(ledgerItem.getClmComment()));
                openingBal = 0d;
            }

            //totals row
            if ("Urdu".equals(model.getLanguageName())) {

                // The label is given a span of 3 to sit under serial, date and description. It is
                // followed by cells for total payable, total adjustment, closing balance and an
                // empty comment.
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("\u06a9\u0644 ", 3));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter((formatter.getAmtVal(totalPayable)).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter((formatter.getAmtVal(totalAdjustment)).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter((formatter.getAmtVal(totalBalance)).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 0));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter((formatter.getAmtVal(totalPayable)).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter((formatter.getAmtVal(totalAdjustment)).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter((formatter.getAmtVal(totalBalance)).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 0));
            }
            document.add(myReportTable);
            document.close();

            // The footer helper gets the page width minus 35 and an offset of 15. On the web and
            // mobile paths it is handed the raw bytes and writes the footered PDF into the chosen
            // stream.
            if (Setting.WEB_RUN) {
                // The footer pass writes the PDF to the file.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);

                // The public URL is created after the web view updates; if the file URL is
                // malformed, the path stays null and openReport still receives it.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path1 = null;
                    try {
                        path1 = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path1);
                });
            } else if (Setting.IS_DESKTOP) {
                // On the desktop the helper is given the buffer itself, and the buffer it returns
                // is opened directly without touching the disk.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // Asks the viewer service to open the PDF after the footered bytes have been
                // written to the stream it supplied.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
