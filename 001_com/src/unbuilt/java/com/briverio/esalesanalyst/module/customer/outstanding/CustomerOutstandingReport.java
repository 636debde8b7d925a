/*
 * Builds a landscape A4 PDF of customer outstanding balances from the rows currently held in a
 * JavaFX table. It writes a header and title, an optional area line, one row per customer with a
 * phone number looked up in the database, and a spanning totals row. Setting flags choose the
 * output: a resource file that is then published as a public URL, an in-memory stream on desktop,
 * or a local file opened through PdfViewerService elsewhere. After the document closes, its bytes
 * are passed through ReportsFun.reportFooterPage and written again. The constructor only stores
 * the controls, and each call to reportGenrate reads their current state.
 */
package com.briverio.esalesanalyst.module.customer.outstanding;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.apache.commons.io.FileUtils;

public class CustomerOutstandingReport {

    private Model model;
    private PlatformSpecific platformSpecific;
    /**
     * Built from the model and used once per table row to look up that customer's phone number.
     */
    private Connection dbCon;
    
    private final TableView<CustomerOutstandingModel> tblCustomerOutstanding;
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    private final TextField txtArea;
    /**
     * Assigned only on the web and non-desktop paths; the desktop path never touches it.
     */
    private File file = null;
    
    public CustomerOutstandingReport(Model model, TableView<CustomerOutstandingModel> table
            , ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, TextField txtArea) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(model);
        this.tblCustomerOutstanding = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.txtArea = txtArea;
    }

    /**
     * Requires a selected item in cbxSearchRecord whenever either date picker is empty, because
     * its toString() is used for the subtitle. DocumentException and IOException are logged and
     * swallowed, so the caller gets no sign that the report failed.
     */
    public void reportGenrate() {

        // Used as the PDF target only on desktop; later it is reset and reused to hold the
        // footered copy.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            // These placeholders are overwritten for every table row before use.
            String customerName = "";
            int totalInvoices = 0;
            double invoiceAmountPay = 0.0;
            double invoiceAmountRem = 0.0;
            double receivableamount = 0.0;
            String lastInvoiceDate = "";
            String phoneNo="";
            String lastAdjustDate = "";

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A4 rotated to landscape with 50-point margins on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer = null;

            //Define Document
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CustomerOutstanding.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/CustomerOutstanding.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // The document must be open before reportHeader or any table can add content to it.
            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            // For Main Body
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100.0f);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100.0f);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);

            //Heading
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {

                // LocalDate.toString() gives ISO text, so parsing it back yields the same date,
                // which is then printed through the dd/MM/yyyy formatter.
                DatePicker dpkFrom = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkTo = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                // Only the exact string "Urdu" picks Urdu text; any other language name falls back
                // to English here.
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("\u062e\u0631\u06cc\u062f\u0627\u0631 \u06a9\u06cc \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
                    table_For_Title1.addCell(reportsFun.headerTextUrdu(dateFormatter.format(dpkFrom.getValue()) + " - " + dateFormatter.format(dpkTo.getValue()) + ""));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Outstanding Details"));
                    table_For_Title1.addCell(reportsFun.headerTextEng(dateFormatter.format(dpkFrom.getValue()) + " - " + dateFormatter.format(dpkTo.getValue()) + ""));
                }

            } else {

                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("\u062e\u0631\u06cc\u062f\u0627\u0631 \u06a9\u06cc \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
                    table_For_Title1.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " \u06a9\u06cc \u0631\u067e\u0648\u0631\u0679"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Outstanding Details"));
                    table_For_Title1.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }

            }
            table_For_Title.setWidthPercentage(100.0f);
            document.add(table_For_Title);
            table_For_Title1.setWidthPercentage(100.0f);
            document.add(table_For_Title1);

            // The area line is added only for non-empty text. This branch tests for "English", so
            // any language other than English gets the Urdu label, unlike the title and column
            // checks.
            if (!txtArea.getText().isEmpty()) {
                PdfPTable tableForArea = new PdfPTable(1);
                tableForArea.setWidthPercentage(100.0f);
                tableForArea.setHorizontalAlignment(Element.ALIGN_LEFT);
                if ("English".equals(model.getLanguageName())) {
                    tableForArea.addCell(reportsFun.headerTextEng("Area: " + txtArea.getText() + ""));
                } else {
                    tableForArea.addCell(reportsFun.headerTextUrdu("\u0639\u0644\u0627\u0642\u06c1 : " + txtArea.getText() + ""));
                }
                document.add(tableForArea);
            }

            // Nine columns whose widths follow the order of the header cells below; each data row
            // must add exactly nine cells to keep the grid aligned.
            PdfPTable my_report_table = new PdfPTable(9);
            my_report_table.setTotalWidth(new float[]{4, 14, 8, 5, 10, 10, 10, 8,8});

            if ("Urdu".equals(model.getLanguageName())) {

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u062e\u0631\u06cc\u062f\u0627\u0631 \u06a9\u0627 \u0646\u0627\u0645"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0631\u0627\u0628\u0637\u06c1 \u0646\u0645\u0628\u0631"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0627\u0646\u0648\u0627\u0633 \u06a9\u06cc \u062a\u0639\u062f\u0627\u062f"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0642\u06cc\u0645\u062a \u0641\u0631\u0648\u062e\u062a"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0642\u0627\u0628\u0644 \u0648\u0635\u0648\u0644\u06cc \u0631\u0642\u0645"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u0631\u0642\u0645"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0622\u062e\u0631\u06cc \u0627\u0646\u0648\u0627\u0633"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0622\u062e\u0631\u06cc \u0627\u06cc\u0688\u062c\u0633\u0679"));

            } else {

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Contact No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("No Of Inv"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sale Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Payable Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Receivable Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Last Inv Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Last Adjust Date"));
            }

            my_report_table.setWidthPercentage(100.0f);

            // For get Values from tables
            int serialno = 0;
            double totalSalesAmount = 0;
            double totalPayableAmount = 0;
            double totalReceivableAmount = 0;

            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);
            
            // Rows are taken in the order of the table's current items list, so the PDF matches
            // what the table holds at call time.
            int itemCount = tblCustomerOutstanding.getItems().size();
            for (int i = 0; i < itemCount; i++) {
                        CustomerOutstandingModel customerOutstanding = tblCustomerOutstanding.getItems().get(i);												
                    customerName = customerOutstanding.getCustomerName(); 
                        totalInvoices = customerOutstanding.getTotalInvoices(); 
                        invoiceAmountPay = customerOutstanding.getInvoiceAmountPay();
                        invoiceAmountRem = customerOutstanding.getInvoiceAmountRem(); 
                        
                        // Both dates are turned into display text by SQL.getDateFormate before
                        // being placed in cells.
                        lastInvoiceDate = sql.getDateFormate(customerOutstanding.getLastInvoiceDate());   
                        lastAdjustDate = sql.getDateFormate(customerOutstanding.getLastAdjustmentDate());        
                        receivableamount = customerOutstanding.getReceivableAmount();                          
                    
                    // Sale and payable totals sum invoiceAmountPay and invoiceAmountRem. For
                    // example, two rows paying 100 and 250 give a sale total of 350.
                    totalSalesAmount += invoiceAmountPay;
                    totalPayableAmount += invoiceAmountRem;
                    totalReceivableAmount += receivableamount;
                    
                    serialno++;
                    
                    //get phone no against customer name
                    phoneNo = "";
                    // Opens one connection per row and closes it through try-with-resources. A SQL
                    // failure is logged and the row is still printed with a blank phone.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con,"SELECT phone FROM tbl_customer WHERE name = "+sql.getPString(customerName));
                        // Only the first matching row is read, so customers sharing a name get
                        // that first phone number.
                        if(rs.next()){
                          phoneNo = rs.getString("phone");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Data cells use the English cell style in both languages, in the same
                    // nine-column order as the headers.
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(customerName));
                    my_report_table.addCell(reportsFun.tDataCellEng(phoneNo));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + totalInvoices));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(invoiceAmountPay).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(invoiceAmountRem).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(receivableamount).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + lastInvoiceDate));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + lastAdjustDate));
            }            

            // The totals row is one cell spanning all nine columns, so it completes the last grid
            // row.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tCellSpanUrdu("\u06a9\u0644 \u0642\u06cc\u0645\u062a \u062e\u0631\u06cc\u062f:    " + formatter.getAmtVal(totalSalesAmount).toPlainString() + "              \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u0631\u0642\u0645: " + formatter.getAmtVal(totalPayableAmount).toPlainString() + "                 \u0642\u0627\u0628\u0644 \u0648\u0635\u0648\u0644\u06cc \u0631\u0642\u0645: " + formatter.getAmtVal(totalReceivableAmount).toPlainString() + "", 9));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEng("Total Sales Amount: " + formatter.getAmtVal(totalSalesAmount).toPlainString() + "               Total Payable: " + formatter.getAmtVal(totalPayableAmount).toPlainString() + "               Total Receivable: " + formatter.getAmtVal(totalReceivableAmount).toPlainString() + "", 9));
            }

            // report footer...
            reportsFun.reportFooterForLandscape(writer, document);
            document.add(my_report_table);
            // Closing finishes the PDF; the read-back steps below depend on the complete bytes
            // existing only after this call.
            document.close();

            if (Setting.WEB_RUN) {
                // The finished file is read into memory, then the same file is reopened for
                // writing so reportFooterPage replaces its content with the footered version.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35f, 15f);
                // Publishing is deferred until after the web view updates. If the URL cannot be
                // built, path stays null and is still passed to openReport.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException malformedUrlException) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, malformedUrlException);
                    }
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // A copy of the bytes is taken before reset() so the stream can be reused as
                    // the footer output without losing the document.
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                    reportsFun.openReport(outputStream);
                } else {
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35f, 15f);
                    // The PDF opens only if a PdfViewerService is available; otherwise the file is
                    // written but nothing is shown.
                    Services.get(PdfViewerService.class).ifPresent(pdfViewerService -> pdfViewerService.openPdf(file));
                }
            }

        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CustomerOutstandingReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
