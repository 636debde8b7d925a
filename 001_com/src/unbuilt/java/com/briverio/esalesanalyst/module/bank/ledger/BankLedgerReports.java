/*
 * Builds a PDF bank ledger from the rows currently in the ledger table and the summary labels on
 * screen, then opens it. The constructor only stores the controls, so reportGenerate reads their
 * values at the moment it is called. reportGenerate writes a title, a period heading, the bank
 * name, a six-column table with a running balance and a totals row, and then closes the document.
 * It then stamps page footers in a second pass over the finished bytes and hands the result to a
 * viewer chosen by the Setting flags: a public web file, an in-memory stream on desktop, or a file
 * opened through the Gluon PDF viewer service.
 */
package com.briverio.esalesanalyst.module.bank.ledger;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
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

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class BankLedgerReports {

    /**
     * Supplies the data rows of the report, in the order the table currently holds them.
     */
    private final TableView<BankLedgerModel> tblBankLedger;
    /**
     * Only its selected items are read, and they are read only for the bank name printed above the
     * column headings.
     */
    private final TableView<BankLedgerModel> tblBankLedger1;
    /**
     * Its selected item names the period in the heading when either date picker is empty. That
     * case needs a selection, because toString is called on the selected item directly.
     */
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;

    /**
     * The texts of these four labels are read back as numbers: the opening value seeds the running
     * balance, and all four fill the closing summary row.
     */
    private final Label lblOpeningCashVal;
    private final Label lblDepositAmount;
    private final Label lblWithdrawVal;
    private final Label lblClosingCashVal;
    /**
     * Set only in the web and non-desktop branches, and read back after closing to stamp footers;
     * on desktop it stays null.
     */
    private File file = null;
    private Model model;

    private PlatformSpecific platformSpecific;

    public BankLedgerReports(Model model, TableView<BankLedgerModel> tableBankLedger, TableView<BankLedgerModel> tableBank,
            ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, Label lblOpeningCashVal,
            Label lblDepositAmount, Label lblWithdrawVal, Label lblClosingCashVal) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.tblBankLedger = tableBankLedger;
        this.tblBankLedger1 = tableBank;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.lblOpeningCashVal = lblOpeningCashVal;
        this.lblDepositAmount = lblDepositAmount;
        this.lblWithdrawVal = lblWithdrawVal;
        this.lblClosingCashVal = lblClosingCashVal;
    }

    public void reportGenerate() {

        // Receives the PDF only on desktop; in the other branches it stays empty.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            String date = "";
            String description = "";
            String bankName = "";

            int serialno = 0;
            double totalDeposit = 0;
            double totalWithdraw = 0;
            double totalAmount = 0;

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter amountFormatter = new Formatter();

            PdfPTable table_For_Title = new PdfPTable(1);
            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);

            PdfWriter writer = null;
            // WEB_RUN is checked first, so it wins over IS_DESKTOP; a non-web, non-desktop run
            // writes to a local file instead.
            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/BankLedger.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/BankLedger.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            // The document must be open before anything is added to it.
            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            PdfPTable my_report_table = new PdfPTable(6);
            // The six columns are, in order, serial number, date, description, deposit, withdraw
            // and balance, sized in the ratio 3:5:10:8:8:8.
            my_report_table.setTotalWidth(new float[]{3, 5, 10, 8, 8, 8});

            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("بینک گوشوار کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Bank Ledger Report"));
            }
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200f);
            tableForDate.setHorizontalAlignment(1);
            // A range heading is printed only when both pickers hold a date; otherwise the heading
            // comes from the search combo box.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {

                // Each picked date is printed as two-digit day, two-digit month and four-digit
                // year joined by slashes.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format(datePicker1.getValue()) + " -  " + formatter.format(datePicker2.getValue())));

                } else {

                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format(datePicker1.getValue()) + " - " + formatter.format(datePicker2.getValue())));
                }
            } else {
                // This branch tests for English, unlike the one above, so any language other than
                // English gets the Urdu period text here.
                if ("English".equals(model.getLanguageName())) {

                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            }
            document.add(tableForDate);

            ObservableList<BankLedgerModel> selected = tblBankLedger1.getSelectionModel().getSelectedItems();
            // When several banks are selected, the name of the last one wins; with no selection
            // the name stays an empty string.
            for (BankLedgerModel model2 : selected) {
                bankName = model2.getBankName();
            }

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("بینک کا نام : " + bankName, 6));

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("جمع کرائے"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نکالے"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بقیہ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Bank Name : " + bankName, 6));

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Deposit"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Withdraw"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Balance"));
            }

            // The table is 110% of the page's usable width and centred.
            my_report_table.setWidthPercentage(110f);
            my_report_table.setHorizontalAlignment(1);

            SQL sql = new SQL(model);
            int itemCount = tblBankLedger.getItems().size();
            // The opening-cash label seeds the running balance, so the first printed balance is
            // opening cash plus that row's net amount.
            double perbalance = new ReturnValue().getValuInt(lblOpeningCashVal.getText()), balance = 0;
            for (int i = 0; i < itemCount; i++) {

                BankLedgerModel model1 = tblBankLedger.getItems().get(i);

                date = sql.getDateFormate(model1.getDate());
                description = model1.getDescription();
                double deposit = model1.getPaymentIn();
                double withdraw = model1.getPaymentOut();

                totalDeposit = totalDeposit + deposit;
                totalWithdraw = totalWithdraw + withdraw;
                totalAmount = totalDeposit - totalWithdraw;

                // Serial numbers start at 1 and follow the table order.
                serialno++;
                // The running balance starts at the opening cash. For example, with an opening
                // cash of 50, deposits of 100 and then 40 with a withdrawal of 30 in the second
                // row print balances of 150 and 160.
                balance = perbalance + deposit - withdraw;
                perbalance += deposit - withdraw;

                // Data cells use English styling only for English and Urdu styling for every other
                // language.
                if ("English".equals(model.getLanguageName())) {

                    my_report_table.addCell(reportsFun.tDataCellEng("" + serialno));
                    my_report_table.addCell(reportsFun.tDataCellEng(date));
                    my_report_table.addCell(reportsFun.tDataCellEng(description));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + amountFormatter.getAmtVal(deposit).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + amountFormatter.getAmtVal(withdraw).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + amountFormatter.getAmtVal(balance).toPlainString()));
                } else {

                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + serialno));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(date));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(description));
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + amountFormatter.getAmtVal(deposit).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + amountFormatter.getAmtVal(withdraw).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + amountFormatter.getAmtVal(balance).toPlainString()));
                }
            }

            // The summary row repeats the on-screen label values rather than the totals summed in
            // the loop, so it matches what the user saw.
            ReturnValue rv = new ReturnValue();
            long openingCash = rv.getValuInt(lblOpeningCashVal.getText());
            long paymentIn = rv.getValuInt(lblDepositAmount.getText());
            long paymentOut = rv.getValuInt(lblWithdrawVal.getText());
            long toalCash = rv.getValuInt(lblClosingCashVal.getText());

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tCellSpanUrdu("ابتدائی کیش : " + amountFormatter.getAmtVal(openingCash).toPlainString() + "          "
                        + "جمع کراے: " + amountFormatter.getAmtVal(paymentIn).toPlainString() + "          "
                        + "نکالے: " + amountFormatter.getAmtVal(paymentOut).toPlainString() + "          "
                        + "اختتامی رقم: " + amountFormatter.getAmtVal(toalCash).toPlainString() + "", 6));

            } else {

                my_report_table.addCell(reportsFun.tCellSpanEng("Opening Cash : " + amountFormatter.getAmtVal(openingCash).toPlainString() + "          "
                        + "Deposit: " + amountFormatter.getAmtVal(paymentIn).toPlainString() + "          "
                        + "Withdraw: " + amountFormatter.getAmtVal(paymentOut).toPlainString() + "          "
                        + "Closing Cash: " + amountFormatter.getAmtVal(toalCash).toPlainString() + "", 6));
            }

            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);

            // Closing flushes the finished PDF to the file or stream; the footer pass below needs
            // these complete bytes.
            document.close();

            if (Setting.WEB_RUN) {
                // The whole file is read into memory first, because opening a FileOutputStream on
                // the same file truncates it.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The footer is drawn 35 points in from the right edge and 15 points up from the
                // bottom; for an A4 width of 595 points, x is 560.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                // The public file is created and opened in a deferred callback. If the URL cannot
                // be built, path stays null and openReport is still called with it.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // The buffer contents are copied out and the stream is reset, so the stream
                    // ends up holding only the stamped copy.
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    // The same footer position is used as in the web branch, but the bytes are
                    // written back into the reset in-memory stream.
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(outputStream);
                } else {
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    // As in the web branch, the bytes are read before this stream truncates the
                    // file they came from.
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);

                    // If no PDF viewer service is available, nothing opens, but the stamped file
                    // stays on disk.
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }
            }

        } catch (DocumentException | FileNotFoundException ex) {
            // Any failure is only logged, so the caller gets no sign of it and no report is
            // opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(BankLedgerReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
