/*
 * Builds a customer-list PDF from the rows currently in a JavaFX table and opens it. The report
 * method picks an output target from the run-mode flags. It writes a header, a title, a date and
 * an optional area line, then a four-column table of serial number, name, contact and address, and
 * closes the document. It then rereads the finished bytes, has the footer helper stamp them into
 * the same target, and hands the result to the web, desktop or mobile viewer. Labels switch
 * between Urdu and English according to the model's language name.
 */
package com.briverio.esalesanalyst.module.customer;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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

import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.apache.commons.io.FileUtils;

public class CustomerDetailReport {

    /**
     * Target PDF on disk; it is assigned only in the web and mobile branches, so it stays null
     * when the report is built in memory on desktop.
     */
    private File file = null;
    private Model model;
    /**
     * Source rows; the report reads its items in their current order at the moment reportGenrate
     * runs.
     */
    private TableView<CustomerModel> tblCustomer;
    /**
     * Its text, when not empty, is printed as an area line above the table.
     */
    private TextField txtArea;
    private PlatformSpecific platformSpecific;

    /**
     * Keeps references to the caller's table and text field, so the report reflects whatever they
     * hold when reportGenrate is called, not at construction.
     */
    public CustomerDetailReport(Model model, TableView<CustomerModel> table, TextField txtArea) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblCustomer = table;
        this.txtArea = txtArea;
    }

    /**
     * Writes and opens the report in one pass; a DocumentException or IOException is logged and
     * swallowed, so on failure nothing is opened and the caller is not told.
     */
    public void reportGenrate() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {

            LocalDate now = LocalDate.now();
            // Two-digit day and month with a four-digit year, separated by slashes.
            DateTimeFormatter formatters = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String formattedString = now.format(formatters);

            String customer = "";
            String contact = "";
            String address = "";

            // A4 portrait with 50-point left and right margins and 30-point top and bottom
            // margins.
            Document my_pdf_report = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter pw = null;
            // WEB_RUN is tested before IS_DESKTOP, so the web branch wins if both flags are set;
            // the same order is repeated after closing, which keeps the writer target and the
            // post-processing branch matched.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CustomerDetail.pdf");
                pw = PdfWriter.getInstance(my_pdf_report, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                pw = PdfWriter.getInstance(my_pdf_report, byteArrayOutputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/CustomerDetail.pdf");
                pw = PdfWriter.getInstance(my_pdf_report, new FileOutputStream(file));
            }
            // The document must be open before the header or any element is added.
            my_pdf_report.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(my_pdf_report);
            PdfPTable my_report_table = new PdfPTable(4);
            // Relative column widths: of 33 parts, the serial column takes 3 and the address
            // column 12; setWidthPercentage below stretches the table to the full text width.
            my_report_table.setTotalWidth(new float[]{3, 10, 8, 12});

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("خریدار کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("رابطہ نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("پتہ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Contact No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Address"));
            }

            my_report_table.setWidthPercentage(100);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Incremented before each row is written, so numbering starts at 1 and row i is
            // printed as i + 1.
            int serialno = 0;
            int as = tblCustomer.getItems().size();

            // With an empty table, only the header row is produced.
            for (int i = 0; i < as; i++) {
                CustomerModel model1 = tblCustomer.getItems().get(i);
                customer = model1.getName();
                contact = model1.getPhone();
                address = model1.getAddress();

                serialno = (serialno + 1);
                if ("Urdu".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(customer));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(contact));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(address));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(customer));
                    my_report_table.addCell(reportsFun.tDataCellEng(contact));
                    my_report_table.addCell(reportsFun.tDataCellEng(address));
                }

            }
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("خریدار کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Customer Details"));
            }
            my_pdf_report.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(100);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // This test is for English, while the column labels test for Urdu, so a language name
            // that is neither gets English columns but Urdu date and area labels.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("Date:" + formattedString + "  "));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("تاریخ :" + formattedString + "  "));
            }
            my_pdf_report.add(tableForDate);

            // When the field is empty, the whole area line is skipped and the table follows the
            // date directly.
            if (!txtArea.getText().isEmpty()) {
                PdfPTable tableForArea = new PdfPTable(1);
                tableForArea.setWidthPercentage(100);
                tableForArea.setHorizontalAlignment(Element.ALIGN_LEFT);
                if ("English".equals(model.getLanguageName())) {
                    tableForArea.addCell(reportsFun.headerTextEng("Area: " + txtArea.getText() + ""));
                } else {
                    tableForArea.addCell(reportsFun.headerTextUrdu("علاقہ : " + txtArea.getText() + ""));
                }
                my_pdf_report.add(tableForArea);
            }
            // Called with the writer after the title lines and before the table is added, while
            // the document is still open.
            reportsFun.reportFooterForPortrait(pw, my_pdf_report);
            my_pdf_report.add(my_report_table);
            // Closing writes the complete PDF to the file or buffer; the stamping step below reads
            // that finished output.
            my_pdf_report.close();

            if (Setting.WEB_RUN) {
                // The whole file is read into memory before the FileOutputStream below reopens it,
                // because opening that stream truncates the file.
                byte[] pdfData = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The position arguments come from the page width: on A4, which is 595 points
                // wide, the first is 560 and the second is 15.
                reportsFun.reportFooterPage(pdfData, fout, pw.getPageSize().getWidth() - 35, 15);

                // Opening is deferred to the web API's after-update callback; if building the URL
                // fails, path stays null and openReport is still called with it.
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
                // The bytes are copied out and the in-memory stream is emptied, so the stamped
                // output alone is written into that buffer.
                byte[] bytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.reset();
                reportsFun.reportFooterPage(bytes, byteArrayOutputStream, pw.getPageSize().getWidth() - 35, 15);
                // Opens the stamped bytes, which are now the only content of the reset buffer.
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Uses the same read-before-truncate order as the web branch; the stamped file
                // then goes to the platform PDF viewer, and nothing is shown if no viewer service
                // is present.
                byte[] pdfData = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(pdfData, fout, pw.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CustomerDetailReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
