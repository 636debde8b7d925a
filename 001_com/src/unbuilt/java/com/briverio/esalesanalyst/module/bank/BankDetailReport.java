/*
 * Builds a PDF report of the bank rows currently held by a JavaFX table and then opens it.
 * reportGenerate writes a title, a caption taken from the date pickers or the search combo, a
 * seven-column header and one row per table item. It then reads the finished PDF back and runs a
 * second ReportsFun footer pass over those bytes. Setting flags decide the target: a file under
 * Resources for web runs, an in-memory buffer on desktop, or a file under the app folder
 * otherwise. Each target has its own way of opening the result: WebAPI, ReportsFun, or the
 * PdfViewerService. Labels switch between Urdu and English according to the model's language name.
 */
package com.briverio.esalesanalyst.module.bank;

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

/**
 * Keeps references to the live controls rather than copies of their values, so each call to
 * reportGenerate reads whatever the table, combo and pickers hold at that moment.
 */
public class BankDetailReport {

    private final TableView<BankModel> tblBank;
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Assigned only in the web and mobile branches and read again after the document closes. On
     * desktop it keeps whatever value it last had, which is null on a fresh instance.
     */
    private File file = null;
    private Model model;

    private PlatformSpecific platformSpecific;

    public BankDetailReport(Model model, TableView<BankModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        tblBank = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /*============
    PRINT THE TABLE 
    FOR REPORT 
    ==============*/
    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            String date = "";
            String bankName = "";
            String accountNo = "";
            String accountTitle = "";
            double openingBalance = 0;
            String address = "";

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            PdfPTable tableForTitle = new PdfPTable(1);
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;  //will use this for giving pagination to the pdf
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/BankDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/BankDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            PdfPTable myReportTable = new PdfPTable(7);
            // Relative widths, one per column of the seven-column table. The bank name, account
            // number and account title columns get the largest share (8 each) and the serial
            // column the smallest (3).
            myReportTable.setTotalWidth(new float[]{3f, 5, 8, 8, 8, 7, 5});

            // < -------------------- TITLE TABLE ------------------------- >
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("بینک کی تفصیلات"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Bank Details"));
            }
            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);
            // < -------------------- TITLE TABLE ------------------------- >

            // < --------------------- DATE / COMBOBOX TABLE ----------------- >
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The date-range caption needs both pickers set. If either is empty, the caption comes
            // from the combo's selected item, which is dereferenced directly, so a selection must
            // exist in that case.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // Both dates are printed through the dd/MM/yyyy formatter and joined with " - ",
                // giving a caption such as 05/03/yyyy - 20/03/yyyy.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format(datePicker1.getValue()) + " - " + formatter.format(datePicker2.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format(datePicker1.getValue()) + " - " + formatter.format(datePicker2.getValue())));
                }
            } else {
                // This check tests for English, unlike the Urdu checks around it. Any other
                // language name therefore gets the Urdu caption here but the English title and
                // headers elsewhere.
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            }

            document.add(tableForDate);
            // < --------------------- DATE / COMBOBOX TABLE ----------------- >

            // < -------------------- HEADER TABLE ------------------------- >
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بینک کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("اکاؤنٹ #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("اکاؤنٹ کا عنوان"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پتہ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ابتدائی رقم"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bank Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Account #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Account Title"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Address"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Opening Balance"));
            }
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            //******Header Row*********

            int serialno = 0;
            // The count is read once, and rows are written in the order the table's item list
            // holds them.
            int itemCount = tblBank.getItems().size();

            SQL sql = new SQL(model);
            for (int i = 0; i < itemCount; i++) {
                BankModel bankModel = tblBank.getItems().get(i);
                // The date text shown in the report comes from the SQL helper's formatting of the
                // stored value, not from the formatter used in the caption.
                date = sql.getDateFormate(bankModel.getDate());
                bankName = bankModel.getName();
                accountNo = bankModel.getAccount();
                accountTitle = bankModel.getAccountTitle();
                address = bankModel.getAddress();
                openingBalance = bankModel.getOpeningBal();

                // The serial number counts written rows starting at 1, so the third item in the
                // list is numbered 3.
                serialno += 1;
                myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                myReportTable.addCell(reportsFun.tDataCellEng(date));
                myReportTable.addCell(reportsFun.tDataCellEng(bankName));
                myReportTable.addCell(reportsFun.tDataCellEng(accountNo));
                myReportTable.addCell(reportsFun.tDataCellEng(accountTitle));
                myReportTable.addCell(reportsFun.tDataCellEng(address));
                // String concatenation uses Double's default text form, so an opening balance of
                // 1500 prints as "1500.0".
                myReportTable.addCell(reportsFun.tDataCellEng("" + openingBalance));
            }

            // The footer setup is called with the writer before the table is added and before the
            // document is closed.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(myReportTable);
            // Closing completes the PDF, so the bytes read back in the branches below form a whole
            // document for the footer pass.
            document.close();

            if (Setting.WEB_RUN) {
                // The file is read fully into memory before it is reopened for writing. Opening
                // the FileOutputStream truncates the file, so reading it afterwards would yield
                // nothing. The footer is placed at x = page width − 35 and y = 15, which on A4
                // (595 points wide) puts it at x = 560.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fileOut = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fileOut, writer.getPageSize().getWidth() - 35, 15);

                // Publishing and opening are deferred to runAfterUpdate. If building the URL
                // throws, the path stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the PDF only exists in the in-memory buffer; its bytes are copied out,
                // the buffer is emptied, and the same stream is the target of the footer pass.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                // Page width comes from the writer, which still holds the A4 size after close, so
                // the footer x is 560 here too.
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fileOut = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fileOut, writer.getPageSize().getWidth() - 35, 15);
                // When no PdfViewerService is available, the PDF is still written to the file but
                // nothing is opened.
                Services.get(PdfViewerService.class)
                        .ifPresent(service -> service.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(BankDetailReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
