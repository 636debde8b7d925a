/*
 * Builds a bank ledger PDF from the current contents of the UI tables and controls, then hands it
 * to the platform's viewer. The constructor only stores references to the controls, so
 * reportGenerate reads the selection, rows, dates and opening balance at the moment it is called.
 * The whole PDF is first rendered into an in-memory buffer, and afterwards a footer step copies
 * the finished bytes to the target for the platform. On the web that target is a file published
 * through the web API, on desktop it is a returned stream that is opened directly, and on mobile
 * it is a stream the user chooses.
 */
package com.briverio.esalesanalyst.module.bank.statement;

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
import com.briverio.esalesanalyst.helper.ReturnValue;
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

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class BankLedgerReports {
    /**
     * tblBankLedger supplies the printed ledger rows, and tblBankLedger1 supplies only the bank
     * name through its selection.
     */
    private final TableView<BankLedgerModel> tblBankLedger, tblBankLedger1;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    private final Label lblOpeningCashVal;
    /**
     * Set only in web mode, and read later inside the deferred publish callback, so it must still
     * point at the written file then.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public BankLedgerReports(Model model, TableView<BankLedgerModel> tblBankLedger, TableView<BankLedgerModel> tblBankLedger1, ComboBox<String> 
            cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, Label lblOpeningCashVal) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        hTrans = new Trans(model);
        this.tblBankLedger = tblBankLedger;
        this.tblBankLedger1 = tblBankLedger1;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.lblOpeningCashVal = lblOpeningCashVal;
    }
    
    /**
     * Prints one row per ledger entry with a running balance, followed by a totals row, and then
     * sends the PDF out through the branch for the platform.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Every branch writes the PDF into this buffer, so the footer step can reread the complete
        // bytes before they reach their final destination.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        OutputStream os = null;
        try {
            String bankName = "";
            int serial = 0;
            Formatter formatter = new Formatter();
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                // In web mode os is opened on the report file, which becomes the published output.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                os = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, outputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {//for mobile
                // On mobile the user picks where the PDF goes; a missing service or stream throws
                // a RuntimeException, which the catch below does not handle.
                os = Services.get(PdfViewerService.class)
                        .flatMap(pvs -> pvs.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, outputStream);
            }
            document.open();
            reportsFun.reportHeader(document);
            PdfPTable myTitle = new PdfPTable(1);
            myTitle.addCell(reportsFun.headerTextEng(hTrans.trans("bank_ledger_report")));
            document.add(myTitle);
            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));
            // With several rows selected, the last one's bank name wins; with none selected the
            // name stays empty.
            ObservableList<BankLedgerModel> selectedItems = tblBankLedger1.getSelectionModel().getSelectedItems();
            for (BankLedgerModel bankModel : selectedItems) {
                bankName = bankModel.getBankName();
            }
            ReturnValue returnValue = new ReturnValue();
            PdfPTable myReportTable = new PdfPTable(6);
            // Relative widths for serial, date, description, deposit, withdraw and balance, for
            // example 10 of the 42 units for the description.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 5, 10, 8, 8, 8});
            // At 110 percent the table is wider than the space between the margins and overhangs
            // them.
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The language picks the header cell style and label text; the opening balance figure
            // is parsed from the same label either way.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("بینک کا نام : " + bankName, 6));
                myReportTable.addCell(reportsFun.tHeaderCellSpanUrdu("اوپننگ بیلنس: " + formatter.getAmtVal(returnValue.getValueDouble(lblOpeningCashVal.getText())).toPlainString(), 6));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Bank Name : " + bankName, 6));
                myReportTable.addCell(reportsFun.tHeaderCellSpanEng("Opening Balance : " + formatter.getAmtVal(returnValue.getValueDouble(lblOpeningCashVal.getText())).toPlainString(), 6));
            }
            //adding headers to table
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")), reportsFun.tHeaderCellEng(hTrans.trans("date")), 
                    reportsFun.tHeaderCellEng(hTrans.trans("description")), reportsFun.tHeaderCellEng(hTrans.trans("deposit")), 
                    reportsFun.tHeaderCellEng(hTrans.trans("withdraw")), reportsFun.tHeaderCellEng(hTrans.trans("balance")));
            SQL sql = new SQL(model);
            String date, description;
            double deposit, perBalance, totalCashIn = 0.0, totalCashOut = 0.0, totalBalance = 0.0, withdraw, balance;
            int itemCount = tblBankLedger.getItems().size();
            // The running balance starts from the opening balance shown in the label, not from
            // zero.
            perBalance = returnValue.getValueDouble(lblOpeningCashVal.getText());
            // Trace: opening 1000, then deposit 500 and withdraw 200 gives 1300, and then withdraw
            // 300 gives 1000. totalBalance ends as the last row's balance, or 0 when the table is
            // empty.
            for (int i = 0; i < itemCount; i++) {
                BankLedgerModel bankLedgerModel = tblBankLedger.getItems().get(i);
                date = sql.getDateFormat(bankLedgerModel.getDate());
                description = bankLedgerModel.getDescription();
                deposit = bankLedgerModel.getPaymentIn();
                withdraw = bankLedgerModel.getPaymentOut();
                serial += 1;
                balance = perBalance + deposit - withdraw;
                perBalance = balance;
                totalCashIn += deposit;
                totalCashOut += withdraw;
                totalBalance = balance;
                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serial)), reportsFun.tDataCellEng(date), reportsFun.tDataCellEng(description),
                        reportsFun.tDataCellEng(formatter.getAmtVal(deposit).toPlainString()), reportsFun.tDataCellEng(formatter.getAmtVal(withdraw).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()));
            }
            // The Urdu totals are added in reverse (balance, withdraw, deposit, then the
            // three-column label), the mirror image of the English row.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashOut).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashIn).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 3));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashIn).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashOut).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 0));
            }
            // The document must be closed before the buffer is read, or the trailing content would
            // be missing from the bytes.
            document.add(myReportTable);document.close(); //document close
            if (Setting.WEB_RUN) {
                // The footer step writes the finished bytes to the stream, with the footer when
                // footers are on.
                reportsFun.pagePortraitFooter(outputStream.toByteArray(), os, writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred until after the web update runs, and the public URL is
                // built from the file URI at that point.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String url = null;
                    try {
                        url = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(url);
                });
            } else if (Setting.IS_DESKTOP) {
                // The returned stream replaces outputStream and is the one that gets opened.
                outputStream = reportsFun.pagePortraitFooter(null, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {//for mobile
                reportsFun.pagePortraitFooter(outputStream.toByteArray(), os, writer.getPageSize().getWidth() - 35, 15);
                // Opens the PDF through the viewer service, and does nothing if the service is
                // absent.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Only document and I/O failures are logged here, and no PDF is shown when they occur.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
