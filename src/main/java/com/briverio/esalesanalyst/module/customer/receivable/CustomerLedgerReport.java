/*
 * Builds the accounts-receivable PDF for the customer selected in tblCustomerLedger, using the
 * ledger rows already loaded into tblCustomerLedger1. reportGenrate reads the customer's address
 * from tbl_customer and works out an opening balance by summing the ledger amounts dated before
 * the start of the period chosen in cbxSearchRecord. It then writes a header, one row per ledger
 * entry with a running balance, and a totals row. The PDF is first written to an in-memory buffer,
 * and the shared footer step then sends it to a file, a byte stream or a mobile output stream,
 * depending on the platform flags in Setting.
 */
package com.briverio.esalesanalyst.module.customer.receivable;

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
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class CustomerLedgerReport {

    /**
     * Only its selected row is read; that row supplies the customer id, name and phone for the
     * header.
     */
    private final TableView<CustomerLedgerModel> tblCustomerLedger;
    /**
     * Supplies the ledger entries printed as table rows, in the table's current order; the report
     * does not query them itself.
     */
    private final TableView<CustomerLedgerModel> tblCustomerLedger1;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Assigned only on the web path and read later inside the deferred callback that publishes the
     * file, so it has to outlive the method's locals.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private DbConnection dbCon;
    private Trans hTrans;

    public CustomerLedgerReport(Model model, TableView<CustomerLedgerModel> tblLedger, TableView<CustomerLedgerModel> tblCustomerLedger1,
            ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {

        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
        tblCustomerLedger = tblLedger;
        this.tblCustomerLedger1 = tblCustomerLedger1;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }


    /**
     * Runs the whole report synchronously; the caller shown runs it inside a loading-bar task.
     * Document and IO failures are logged and end the method. SQL failures are logged and leave
     * the address empty or the opening balance at 0, so the PDF is still produced.
     */
    public void reportGenrate() {

        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter df = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // This local shadows the model field, so from here bare model means the selected
            // ledger row and this.model means the application model used for language and stage.
            CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;
            // Every branch gives PdfWriter the same in-memory buffer; the branches differ only in
            // where the finished bytes go. The web path uses a file under Resources/Reports, the
            // desktop path uses nothing yet, and the mobile path uses a stream chosen through the
            // PDF viewer service, which throws if the service or a stream is missing.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(d -> d.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();
            reportsFun.reportHeader(document); //Load Header

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("accounts_receivable_details")));
            document.add(tableForTitle);

            //Report Header Table
            Element dateHeader = reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate);
            document.add(dateHeader);

            PdfPTable myReportTable = new PdfPTable(7);
            // Seven relative widths, in the order of the seven column headers added below.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{4, 8, 15, 8, 9, 8, 11});
            myReportTable.setWidthPercentage(100);
            myReportTable.setSpacingBefore(10f); // Space before table
            myReportTable.setSpacingAfter(10f); // Space after table

            // Only the exact name English takes the English cell here; any other language name
            // takes the Urdu one.
            if ("English".equals(this.model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Customer Name : " + model.getName(), 7));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("گاہک کا نام : " + model.getName(), 7));
            }

            String cnic = "";
            String address = "";
            Formatter formatter = new Formatter();
            SQL sql = new SQL(this.model);
            try (Connection con = dbCon.getConnection()) {
                String qury1 = "SELECT cnic, address FROM tbl_customer WHERE id='" + model.getId() + "'";
                ResultSet rs1 = dbCon.csExecuteQuery(con, qury1);
                // If several rows match, the last one wins; with none, cnic and address stay empty
                // strings.
                while (rs1.next()) {
                    cnic = rs1.getString("cnic");
                    address = rs1.getString("address");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            double openingBalance = 0;
            String statement = "";
            LocalDate localDateForOpeningBalance = null;
            LocalDate localDate1 = LocalDate.now();
            String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();

            // Each option sets both an SQL date filter and the date shown in the balance title,
            // using the first day of the displayed period, so the opening balance covers entries
            // strictly before it. A selection that matches no branch leaves the filter empty and
            // gives no opening balance.
            if (selectedItem.equals(hTrans.trans("daily"))) {
                statement = " AND date < '" + localDate1 + "' ";
                localDateForOpeningBalance = localDate1;
            } else if (selectedItem.equals(hTrans.trans("monthly"))) {
                // The month is zero-padded so that month 3 reads -03-01, the ISO form that both
                // the SQL comparison and LocalDate.parse expect.
                statement = " AND date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01");
            } else if (selectedItem.equals(hTrans.trans("previous_month"))) {
                // First day of the previous month, rolling back into the previous year in January
                LocalDate previousMonthStart = localDate1.minusMonths(1).withDayOfMonth(1);
                statement = " AND date < '" + previousMonthStart + "' ";
                localDateForOpeningBalance = previousMonthStart;

            } else if (selectedItem.equals(hTrans.trans("yearly"))) {
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-01-01");
                statement = " AND date < '" + localDate1.getYear() + "-01-01' ";

            } else if (selectedItem.equals(hTrans.trans("custom"))) {
                // With either picker empty, the filter stays empty, so a half-filled custom range
                // gets no opening balance and no date in the title.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    localDateForOpeningBalance = dpkStartDate.getValue();
                    statement = " AND date < '" + dpkStartDate.getValue() + "'";
                }

            } else if (selectedItem.equals(hTrans.trans("overall"))) {
                statement = "";
                localDateForOpeningBalance = null;
            }

            // An empty filter, as for overall, skips the query and leaves the opening balance at
            // 0.
            if (!statement.isEmpty()) {
                try (Connection con = dbCon.getConnection()) {
                    // The opening balance query uses the selected row's id, like the cnic and
                    // address query.
                    String customerId = String.valueOf(model.getId());
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE customer_id = '"
                            + customerId + "'" + statement);
                    // SUM over no rows gives SQL NULL, which getDouble reads as 0, so a customer
                    // with no earlier entries starts from 0.
                    if (rs.next()) {
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // The date is null only for overall, an incomplete custom range or an unmatched
            // option; in those cases the title carries no date.
            String openingBalanceTitle = localDateForOpeningBalance == null ? ""
                    : " (" + sql.getDateFormat(localDateForOpeningBalance) + ") ";

            // The Urdu header puts phone (span 3) before address (span 4) and the English one
            // reverses them; both rows fill the 7 columns.
            if ("Urdu".equals(this.model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("فون نمبر : " + model.getPhone(), 3));
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("پتہ : " + address, 4));
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("تاریخ پر صارف کا بیلنس " + openingBalanceTitle + ": " + formatter.getAmtVal(openingBalance).toPlainString(), 7));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Address : " + address, 4));
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Phone No : " + model.getPhone(), 3));
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Customer Balance On Date " + openingBalanceTitle + ": " + formatter.getAmtVal(openingBalance).toPlainString(), 7));
            }

            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("date")),
                    reportsFun.tHeaderCellEng(hTrans.trans("description")),
                    reportsFun.tHeaderCellEng(hTrans.trans("receivable")),
                    reportsFun.tHeaderCellEng(hTrans.trans("adjustment")),
                    reportsFun.tHeaderCellEng(hTrans.trans("balance")),
                    reportsFun.tHeaderCellEng(hTrans.trans("comment")));

            int srNo = 0;
            ObservableList<CustomerLedgerModel> ledgerItems = tblCustomerLedger1.getItems();
            double recAmout = 0;
            double adjAmout = 0;
            double perbalance = 0, balance = 0, totalReceivable = 0, totalAdjustment = 0, totalBalance = 0;
            // Zero or positive amounts print as receivable, and negative ones print sign-flipped
            // as adjustment. The opening balance enters the first row only, because it is reset to
            // 0 after each row. For example, opening 100 followed by amounts 50 and -20 gives
            // balances 150 and 130, totals 50 and 20, and a final balance of 130.
            for (CustomerLedgerModel ledger : ledgerItems) {
                srNo = srNo + 1;
                if (ledger.getAmount() >= 0) {
                    adjAmout = 0;
                    recAmout = ledger.getAmount();
                } else {
                    recAmout = 0;
                    adjAmout = ledger.getAmount() * (-1);
                }

                totalReceivable += recAmout;
                totalAdjustment += adjAmout;
                balance = perbalance + recAmout - adjAmout + openingBalance;
                // Keeps the last row's balance for the totals row; with no rows it stays 0, even
                // when the opening balance is not 0.
                totalBalance = balance;

                perbalance += recAmout - adjAmout + openingBalance;

                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(srNo)),
                        reportsFun.tDataCellEng(sql.getDateFormat(ledger.getDate())),
                        reportsFun.tDataCellEng(ledger.getDescription()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(recAmout).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(adjAmout).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()),
                        reportsFun.tDataCellEng(ledger.getComment()));
                openingBalance = 0;
            }

            // The Urdu totals row adds the same cells as the English one in reverse order, with
            // the blank comment cell first and the three-column label last.
            if ("Urdu".equals(this.model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAdjustment).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalReceivable).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 3));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalReceivable).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAdjustment).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 0));
            }
            document.add(myReportTable);

            // The document must be closed before the buffer is read, so that the footer step
            // receives the complete PDF.
            document.close();
            if (Setting.WEB_RUN) {
                // The shared helper stamps footers while copying the buffer into the report file.
                // The file is then published as a public URL and opened once the web layer
                // finishes its current update. If the URL cannot be built, path stays null and is
                // passed on as it is.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(this.model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(this.model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // On desktop the helper returns a new stream holding the PDF with footers,
                    // which replaces the buffer and is opened directly.
                    byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(byteArrayOutputStream);
                } else {
                    reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                    // On mobile the PDF with footers goes to the stream picked earlier, and the
                    // viewer service, if present, opens it.
                    Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                }
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the date that lies the given number of days before today, as yyyy-MM-dd; day 0 gives
     * today and a negative value gives a future date.
     */
    private String getRemainingDays(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }

}
