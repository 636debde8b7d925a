/*
 * Writes the rows currently in a bank table view into an A4 PDF and opens it. The document is
 * always written first into an in-memory buffer. A footer step then delivers the bytes by
 * platform: to a server-side file that is published and opened in web runs, to a fresh in-memory
 * stream on desktop, or to a stream from the PDF viewer service elsewhere. The search combo and
 * the date pickers only feed the date header line.
 */
package com.briverio.esalesanalyst.module.bank.detail;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class BankDetailReport {

    private final TableView<BankModel> tblBank;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only in the web branch; the publish callback later turns it into a public URL.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public BankDetailReport(Model model, TableView<BankModel> table, ComboBox<String> cbxSearchRecord,
                            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        hTrans = new Trans(model);
        this.tblBank = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop, where the footer step returns its own buffer instead.
        OutputStream outputStream = null;

        try {
            Document document = new Document(PageSize.A4, 50, 50, 30, 30); // page margin(left, rt, top, bottom)
            PdfWriter writer;

            if (Setting.WEB_RUN) {
                // Handle web report
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // Web: the target file under Resources/Reports is named by getPdfName1 and opened
                // for writing now, but the PDF itself still goes into the buffer.
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                // Handle desktop report
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Handle other types of reports
                outputStream = Services.get(PdfViewerService.class).flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                // Reached only when the viewer service supplied a stream. Otherwise the
                // RuntimeException is not one of the caught types and propagates out of
                // reportGenerate.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be open before anything is added; reportHeader writes the common
            // page header first.
            document.open();
            reportsFun.reportHeader(document);

            // Table For Title
            PdfPTable tableForTitle = new PdfPTable(1);
            // A single-column table at 100% width carries the report title.
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("bank_details")));
            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);

            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            // create a table for the report
            PdfPTable myReportTable = new PdfPTable(7);
            // The widths are relative: the seven values sum to 44, so the serial column gets 3/44
            // of the table width and each of the three 8-wide columns gets 8/44.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 5, 8, 8, 8, 7, 5});
            // A percentage above 100 makes the table wider than the space between the page
            // margins.
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The header cell order must match both the width array and the data cells added per
            // row.
            reportsFun.addTableRow(myReportTable,
                    reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("date")),
                    reportsFun.tHeaderCellEng(hTrans.trans("bank_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("account_no")),
                    reportsFun.tHeaderCellEng(hTrans.trans("account_title")),
                    reportsFun.tHeaderCellEng(hTrans.trans("address")),
                    reportsFun.tHeaderCellEng(hTrans.trans("opening_balance"))
            );

            Formatter formatter = new Formatter();

            // Incremented before each row, so numbering starts at 1 and does not depend on the
            // bank ids.
            int serial = 0;

            SQL sql = new SQL(model);
            // get latest row data.
            int size = tblBank.getItems().size();
            // create the table cells and add data from the table view.
            for (int i = 0; i < size; i++) {
                // Rows are read from the view's item list, not re-queried, so the report shows
                // exactly what the table holds, in that list's order.
                BankModel bank = tblBank.getItems().get(i);

                String date = sql.getDateFormat(bank.getDate());
                String bankName = bank.getName();
                String accountNo = bank.getAccount();
                String accountTitle = bank.getAccountTitle();
                String address = bank.getAddress();
                double openingBalance = bank.getOpeningBal();

                serial++;
                reportsFun.addTableRow(myReportTable,
                        reportsFun.tDataCellEng(String.valueOf(serial)),
                        reportsFun.tDataCellEng(date),
                        reportsFun.tDataCellEng(bankName),
                        reportsFun.tDataCellEng(accountNo),
                        reportsFun.tDataCellEng(accountTitle),
                        reportsFun.tDataCellEng(address),
                        reportsFun.tDataCellEng(formatter.getAmtVal(openingBalance).toPlainString())
                );
            }

            document.add(myReportTable);
            // Closing writes the final page into the buffer; the footer step below reads these
            // finished bytes, so it must come after close.
            document.close();

            if (Setting.WEB_RUN) {
                // The footer step writes the finished bytes to the stream, with the footer when
                // footers are on.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                // Publishing the file and opening its public path are deferred until the web
                // runtime's next update.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop passes no bytes and gets back a new buffer holding the footed document,
                // which is opened in memory.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                // openPdf is called on the service after the footed bytes have gone to the stream
                // it supplied.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Document and I/O errors are only logged.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
