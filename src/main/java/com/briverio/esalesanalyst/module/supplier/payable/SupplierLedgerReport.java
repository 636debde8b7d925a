/*
 * Builds an Accounts Payable PDF for one supplier from the rows already loaded in the ledger
 * table, and then opens it. It picks an output target for the platform, writes a report header, a
 * title and a period line, and queries the database for the supplier's balance before the chosen
 * period. It then lists each ledger row with payable, adjustment and running-balance columns,
 * followed by a totals row. The document is always written into an in-memory buffer first, because
 * the footer pass needs the finished bytes before they reach the final stream.
 */
package com.briverio.esalesanalyst.module.supplier.payable;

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

public class SupplierLedgerReport {

    //<editor-fold defaultstate="collapsed" desc="global class">
    private TableView<SupplierLedgerModel> tblSupplierLedger;
    /**
     * Only its selection is read, to get the name of the supplier whose balance is queried and
     * printed.
     */
    private TableView<SupplierLedgerModel> tblSupplier;
    /**
     * Holds the period chosen for the report, such as daily, monthly, custom or overall; it drives
     * both the period line and the opening-balance cutoff.
     */
    private final ComboBox<String> cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;

    /**
     * Set only on a web run; the deferred web callback reads it after the footer pass has filled
     * the file.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private DbConnection dbCon;
    private Trans hTrans;
    //</editor-fold>

    public SupplierLedgerReport(Model model, TableView<SupplierLedgerModel> tblSupplierLedger,
            TableView<SupplierLedgerModel> tblSupplier, ComboBox cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.hTrans = new Trans(model);
        this.tblSupplierLedger = tblSupplierLedger;
        this.tblSupplier = tblSupplier;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Reads the five controls passed in at construction, so the table rows, selection and period
     * must already be set when this is called.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter amountFormatter = new Formatter();

            PdfPTable titleTable = new PdfPTable(1);
            PdfWriter writer;
            String date = "";
            String description = "";
            int totalAmount = 0;
            // A4 page with margins in points, in the order left, right, top, bottom: 50, 50, 30,
            // 30.
            Document document = new Document(PageSize.A4, 50f, 50f, 30f, 30f);
            // Every branch points the writer at the byte buffer. A web run also opens a file
            // stream for the footer pass. The desktop path keeps everything in memory. Other
            // platforms ask the PDF viewer service for a stream to a chosen location.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                outputStream = Services.get(PdfViewerService.class).flatMap(pdfViewerService -> {
                    return pdfViewerService.choosePdfDir(reportsFun.getPdfName1());
                }).orElseThrow(() -> {
                    // A RuntimeException is not caught by this method's catch clause, so a missing
                    // viewer service or stream ends the call with this error and no report.
                    return new RuntimeException("OutputStream not available");
                });
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();
            reportsFun.reportHeader(document);
            PdfPTable reportTable = new PdfPTable(7);
            // These are relative widths, 63 units in all, so the description column gets 15/63,
            // about 24% of the table width.
            reportTable.setTotalWidth(new float[]{5, 8, 15, 8, 8, 8, 11});
            if ("Urdu".equals(model.getLanguageName())) {
                titleTable.addCell(reportsFun.headerTextUrdu("قابل ادائیگی کی تفصیلات"));
            } else {
                titleTable.addCell(reportsFun.headerTextEng("Accounts Payable Report"));
            }
            titleTable.setWidthPercentage(100.0f);

            document.add(titleTable);
            PdfPTable tableForDate;
            tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200f);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // If either date picker is empty, the period line shows the combo selection plus a
            // "Report" suffix. Otherwise it shows both picker dates as dd/MM/yyyy, joined by a
            // dash.
            if ((dpkStartDate.getValue() == null || dpkEndDate.getValue() == null)) {
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            } else {
                DatePicker dpkSD = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkED = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(dateFormatter.format(dpkSD.getValue()) + " -  " + dateFormatter.format(dpkED.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(dateFormatter.format(dpkSD.getValue()) + " - " + dateFormatter.format(dpkED.getValue())));
                }
            }
            document.add(tableForDate);

            String supplierName = "";
            // Every selected supplier row is visited, but the last one overwrites the name; with
            // no selection the name stays empty.
            ObservableList<SupplierLedgerModel> selectedSuppliers = tblSupplier.getSelectionModel().getSelectedItems();
            for (SupplierLedgerModel aLog : selectedSuppliers) {
                supplierName = aLog.getClmName();
            }

            double openingBalance = 0d;
            String statement = "";

            LocalDate localDateForOpeningBalance = null;
            LocalDate localDate1 = LocalDate.now();
            String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();
            // Each period sets a SQL date cutoff and the date printed beside the opening balance.
            // Daily uses today, monthly the first of this month, and yearly 1 January of this
            // year. Custom uses the start date, but only when both pickers are set. Overall, and
            // any unmatched option, leave the cutoff empty.
            if (selectedItem.equals(hTrans.trans("daily"))) {
                statement = " AND date < '" + localDate1 + "' ";
                localDateForOpeningBalance = localDate1;
            } else if (selectedItem.equals(hTrans.trans("monthly"))) {
                // The month is zero-padded to two digits, so month 3 becomes "-03-01" and the text
                // compares as an ISO date.
                statement = " AND date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01");
            } else if (selectedItem.equals(hTrans.trans("previous_month"))) {
                // first day of the previous month, rolling back into the previous year in January
                LocalDate previousMonthStart = localDate1.minusMonths(1).withDayOfMonth(1);
                statement = " AND date < '" + previousMonthStart + "' ";
                localDateForOpeningBalance = previousMonthStart;
            } else if (selectedItem.equals(hTrans.trans("yearly"))) {
                statement = " AND date < '" + localDate1.getYear() + "-01-01' ";
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-01-01");
            } else if (selectedItem.equals(hTrans.trans("custom"))) {
                if (!(dpkStartDate.getValue() == null || dpkEndDate.getValue() == null)) {
                    localDateForOpeningBalance = dpkStartDate.getValue();
                    statement = " AND date < '" + dpkStartDate.getValue() + "'";
                }
            } else if (selectedItem.equals(hTrans.trans("overall"))) {
                statement = "";
                localDateForOpeningBalance = null;
            }

            SQL sql = new SQL(model);
            // The opening balance is queried only when a cutoff exists; otherwise it stays 0 and
            // no date is shown in its header.
            if (!statement.isEmpty()) {
                try (Connection con = dbCon.getConnection()) {
                    // The supplier id is looked up by the selected name, and the opening balance
                    // is the sum of all signed ledger amounts dated before the cutoff.
                    int supplierId = sql.getEntityId("tbl_supplier", "name = " + sql.getPString(supplierName));
                    ResultSet rs =dbCon.csExecuteQuery(con,"SELECT SUM(amount) as amt FROM tbl_supplier_ledger WHERE supplier_id = '"
                            + supplierId + "' " + statement);
                    if (rs.next()) {
                        // JDBC getDouble returns 0 for a SQL NULL, so a supplier with no earlier
                        // entries gets an opening balance of 0.
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    // On a database error the failure is logged and the report goes on with an
                    // opening balance of 0.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // The opening-balance date is shown in brackets, or left out when there is no cutoff
            // date.
            String openingBalanceTitle = localDateForOpeningBalance == null ? "" : " (" + sql.getDateFormat(localDateForOpeningBalance) + ") ";
            if ("Urdu".equals(model.getLanguageName())) {
                // The first two header rows span all 7 columns; the column headings follow one
                // cell each.
                reportTable.addCell(reportsFun.tHeaderCellSpanUrdu("فروخت کار کا نام : " + supplierName, 7));
                reportTable.addCell(reportsFun.tHeaderCellSpanUrdu("سپلائر کی تاریخ پر بیلنس " + openingBalanceTitle + ": " + amountFormatter.getAmtVal(openingBalance).toPlainString(), 7));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("قابل ادائیگی"));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("ایڈجسٹمنٹ"));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("بقیہ"));
                reportTable.addCell(reportsFun.tHeaderCellUrdu("تبصرہ"));
            } else {
                reportTable.addCell(reportsFun.tHeaderCellSpanEng("Supplier Name : " + supplierName, 7));
                reportTable.addCell(reportsFun.tHeaderCellSpanEng("Supplier Balance On Date " + openingBalanceTitle + ": " + amountFormatter.getAmtVal(openingBalance).toPlainString(), 7));
                reportTable.addCell(reportsFun.tHeaderCellEng("#"));
                reportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                reportTable.addCell(reportsFun.tHeaderCellEng("Description"));
                reportTable.addCell(reportsFun.tHeaderCellEng("Payable"));
                reportTable.addCell(reportsFun.tHeaderCellEng("Adjustment"));
                reportTable.addCell(reportsFun.tHeaderCellEng("Balance"));
                reportTable.addCell(reportsFun.tHeaderCellEng("Comment"));
            }
            reportTable.setWidthPercentage(110.0f);
            reportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            int serialno = 0;
            // perbalance carries the running balance from row to row, and balance is the value
            // printed in the current row.
            double payableAmout = 0, adjAmout = 0, perbalance = 0, balance = 0;
            double totalPayable = 0, totalAdjustment = 0, totalBalance = 0;
            int rowCount = tblSupplierLedger.getItems().size();
            for (int i = 0; i < rowCount; i++) {
                SupplierLedgerModel aLog = tblSupplierLedger.getItems().get(i);
                date = sql.getDateFormat(aLog.getClmDate());
                description = aLog.getClmDescription();
                double amount = aLog.getClmAmount();
                totalAmount += amount;
                serialno++;
                // The signed amount is split into two columns: 500 prints as payable 500 with
                // adjustment 0, and -250 prints as payable 0 with adjustment 250.
                if (aLog.getClmAmount() >= 0) {
                    adjAmout = 0;
                    payableAmout = aLog.getClmAmount();
                } else {
                    payableAmout = 0;
                    adjAmout = aLog.getClmAmount() * -1;
                }
                // The opening balance is folded in on the first row only, because it is zeroed
                // after each row. With an opening balance of 1000, rows of +500 and -200 give 1500
                // and then 1300.
                balance = perbalance + payableAmout - adjAmout + openingBalance;
                perbalance = perbalance + payableAmout - adjAmout + openingBalance;
                totalPayable += payableAmout;
                totalAdjustment += adjAmout;
                // The totals row shows the last row's balance; with no ledger rows it stays 0 even
                // when the opening balance is not.
                totalBalance = balance;
                // Data rows check for "English", so every other language gets Urdu cells. The
                // headers check for "Urdu", so every other language gets English cells there.
                if ("English".equals(model.getLanguageName())) {
                    reportTable.addCell(reportsFun.tDataCellEng(serialno + ""));
                    reportTable.addCell(reportsFun.tDataCellEng(date));
                    reportTable.addCell(reportsFun.tDataCellEng(description));
                    reportTable.addCell(reportsFun.tDataCellEng(amountFormatter.getAmtVal(payableAmout).toPlainString()));
                    reportTable.addCell(reportsFun.tDataCellEng(amountFormatter.getAmtVal(adjAmout).toPlainString()));
                    reportTable.addCell(reportsFun.tDataCellEng(amountFormatter.getAmtVal(balance).toPlainString()));
                    reportTable.addCell(reportsFun.tDataCellEng(aLog.getClmComment()));
                } else {
                    reportTable.addCell(reportsFun.tDataCellUrdu(serialno + ""));
                    reportTable.addCell(reportsFun.tDataCellUrdu(date));
                    reportTable.addCell(reportsFun.tDataCellUrdu(description));
                    reportTable.addCell(reportsFun.tDataCellUrdu(amountFormatter.getAmtVal(payableAmout).toPlainString()));
                    reportTable.addCell(reportsFun.tDataCellUrdu(amountFormatter.getAmtVal(adjAmout).toPlainString()));
                    reportTable.addCell(reportsFun.tDataCellUrdu(amountFormatter.getAmtVal(balance).toPlainString()));
                    reportTable.addCell(reportsFun.tDataCellUrdu(aLog.getClmComment()));
                }
                openingBalance = 0.00; // openingBalance will show only from first record, nullified it from second record onwards.
            }
            if ("Urdu".equals(model.getLanguageName())) {
                // The label spans the first three columns (#, date, description), and the next
                // four cells line up under payable, adjustment, balance and comment.
                reportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 3));
                reportTable.addCell(reportsFun.tCellSpanUrduCenter(amountFormatter.getAmtVal(totalPayable).toPlainString(), 0));
                reportTable.addCell(reportsFun.tCellSpanUrduCenter(amountFormatter.getAmtVal(totalAdjustment).toPlainString(), 0));
                reportTable.addCell(reportsFun.tCellSpanUrduCenter(amountFormatter.getAmtVal(totalBalance).toPlainString(), 0));
                reportTable.addCell(reportsFun.tCellSpanUrduCenter("", 0));
            } else {
                reportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));
                reportTable.addCell(reportsFun.tCellSpanEngCenter(amountFormatter.getAmtVal(totalPayable).toPlainString(), 0));
                reportTable.addCell(reportsFun.tCellSpanEngCenter(amountFormatter.getAmtVal(totalAdjustment).toPlainString(), 0));
                reportTable.addCell(reportsFun.tCellSpanEngCenter(amountFormatter.getAmtVal(totalBalance).toPlainString(), 0));
                reportTable.addCell(reportsFun.tCellSpanEngCenter("", 0));
            }
            document.add(reportTable);
            // The document must be closed first so that the buffer holds a complete PDF before the
            // footer pass reads it.
            document.close();

            /*Start Add Footer*/
            if (Setting.WEB_RUN) {
                // The footer pass gets both the bytes and the stream, and writes the bytes there.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The public file is created and opened after the web view updates. If the file
                // URL is malformed, the error is logged and openReport receives a null path.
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
                // On desktop the footer pass returns a new buffer that replaces the old one, and
                // that buffer is what gets opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // On other platforms the footer pass writes into the stream chosen earlier, and
                // the viewer service then opens the PDF.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // PDF or I/O failures are only logged; in that case no report is opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
