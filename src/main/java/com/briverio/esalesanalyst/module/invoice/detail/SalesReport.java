/*
 * Builds a landscape PDF sales report from the rows currently shown in an invoice-detail TableView
 * and opens it on the current platform. reportGenerate writes a title (the chosen date range, or
 * the combo box selection), one row per invoice, and a totals row. Each row's paid and balance
 * amounts are looked up in tbl_invoice by bill number. In every branch the PdfWriter fills an
 * in-memory buffer first, and the finished bytes go to the footer step together with a file stream
 * on web, the buffer itself on desktop, or a viewer-supplied stream on mobile. Labels switch
 * between Urdu and English by the model's language name.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class SalesReport {
    
    //GET TABLEVIEW FOR INVOICEDETAILMODEL
    private final TableView<InvoiceDetailModel> tblInvoiceDetail;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only in the web branch of reportGenerate. It is kept as a field so the deferred web
     * callback can still turn it into a public URL after the method has returned.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * Built from the model once per SalesReport; every invoice row opens and closes its own
     * connection through it.
     */
    private final DbConnection dbCon;
    
    /**
     * Keeps references to the screen's controls, not copies of their values, so each call to
     * reportGenerate reads the table, dates and combo box as they are at that moment.
     */
    public SalesReport(Model model,
            TableView<InvoiceDetailModel> table,
            ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.tblInvoiceDetail = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }
    
    /**
     * Runs synchronously and queries the database once per table row, so its cost grows with the
     * row count. I/O or PDF failures are logged and end the method without opening a report.
     */
    public void reportGenerate() {
        
        ReportsFun reportsFun = new ReportsFun(model);
        
        //BytArrayOutputStream
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        
        // Stays null on desktop. On web it is the report file's stream and on mobile the stream
        // the viewer service returns; in both cases it is used only at the footer step, after the
        // document is closed.
        OutputStream outputStream = null;
        
        try {
            
            //DateFormat
            DateTimeFormatter dateFormatter = DateTimeFormatter
                    .ofPattern("dd/MM/yyyy");
            
            //Initial Balance 0.0
            double totalBalance = 0.0;
            double cashSales = 0.0;
            // The per-row values are declared outside the loop but reset at the start of each row,
            // while the totals keep accumulating across rows.
            double totalCashSales = 0.0;
            double creditSales = 0.0;
            double totalCreditSales = 0.0;
            
            // A4 turned to landscape (842 by 595 points) with 50-point margins on every side,
            // which leaves 742 points across for the tables.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                // Open file output for web export
                file = platformSpecific.getFile("Resources/"
                        + "Reports/" + reportsFun.getPdfName1());
                
                outputStream = new FileOutputStream(file);
                
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                
            } else if (Setting.IS_DESKTOP) {
                
                // Write to memory for desktop
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                
            } else {
                
                // android and ios use pdf viewer service outputstream
                outputStream = Services.get(PdfViewerService.class).flatMap(service
                        -> service.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(()
                                -> new RuntimeException("OutputStream not available"));
                
                // Even here the writer targets the memory buffer. If no PdfViewerService exists or
                // it gives no stream, the RuntimeException above is not caught by this method's
                // IOException/DocumentException handler and reaches the caller.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                
            }
            
            // open document
            document.open();
            
            //REPORT HEADER
            reportsFun.reportHeader(document);
            
            PdfPTable my_report_table = new PdfPTable(8);
            // With setWidthPercentage(100f) below and the width not locked, these act as
            // proportions. They sum to 64, so the customer column gets 17/64, about 27% of the
            // row.
            my_report_table.setTotalWidth(new float[] {4f, 4f, 7f, 17f, 8f, 8f, 8f, 8f});
            
            // The eight headers must stay in the same order as the data cells added per row and
            // the cells of the totals row.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));//Serial
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بل #"));//BillNo
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));//Date
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("گاہک کا نام"));//Customer
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("علاقہ"));//Area
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کیش سیل"));//Cash Sale
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کریڈٹ فروخت"));//Credit Sale
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کل فروخت"));//Total Sale
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));//Serial
                my_report_table.addCell(reportsFun.tHeaderCellEng("Bill #"));//BillNo
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));//Date
                my_report_table.addCell(reportsFun.tHeaderCellEng("Customer Name"));//Customer
                my_report_table.addCell(reportsFun.tHeaderCellEng("Area"));//Area
                my_report_table.addCell(reportsFun.tHeaderCellEng("Cash Sales"));//Cash Sale
                my_report_table.addCell(reportsFun.tHeaderCellEng("Credit Sale"));//Credit Sale
                my_report_table.addCell(reportsFun.tHeaderCellEng("Total Sale"));//Total Sale
            }
            
            my_report_table.setWidthPercentage(100f);
            
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100f);
            table_For_Title.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            
            // A date-range subtitle is used only when both pickers have a value; if either is
            // empty, the combo box text is used instead.
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                
                // Create new DatePickers with the selected dates
                DatePicker datePicker1 = new DatePicker(LocalDate
                        .parse(dpkStartDate.getValue().toString()));
                
                // Both pickers are rebuilt from the text of the chosen dates. LocalDate.toString
                // gives ISO form, which LocalDate.parse reads back as the same day, and the title
                // shows each date as dd/MM/yyyy joined by a dash.
                DatePicker datePicker2 = new DatePicker(LocalDate
                        .parse(dpkEndDate.getValue().toString()));
                
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("سیلز رپورٹ"));
                    table_For_Title.addCell(reportsFun
                            .headerTextUrdu(
                                    (dateFormatter.format(datePicker1.getValue()) + " -  " + dateFormatter
                                            .format(datePicker2.getValue()))
                            ));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Sales Report"));
                    table_For_Title.addCell(reportsFun
                            .headerTextEng((dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter
                            .format(datePicker2.getValue()))));
                }
                
            } else if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("سیلز رپورٹ"));
                table_For_Title.addCell(reportsFun.headerTextUrdu((cbxSearchRecord
                        .getSelectionModel().getSelectedItem() + " کی رپورٹ")));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Sales Report"));
                table_For_Title.addCell(reportsFun.headerTextEng((cbxSearchRecord
                        .getSelectionModel().getSelectedItem() + " Report")));
            }
            // The title table is added to the document before the data table, so it prints above
            // it.
            table_For_Title.setWidthPercentage(100f);
            
            //Add Title into Document
            document.add(table_For_Title);
            
            //CREATE SERIAL NO
            int serial = 0;
                   
            //GET FORMATTER
            Formatter formatter = new Formatter();
            
            //GET TABLEVIEW ROW COUNT
            int rowCount = tblInvoiceDetail.getItems().size();           
             
            // Used in this method only to format each row's date.
            SQL sql = new SQL(model);
            
            // The row count is read once before the loop, so the table's item list must not change
            // while the report is built.
            for (int i = 0; i < rowCount; i++) {
                //GET ROW MODEL
                InvoiceDetailModel model = tblInvoiceDetail.getItems().get(i);
                
                //GET DATE IN GIVEN FORMAT
                String date = sql.getDateFormat(model.getClmDate());
                
                //GET CUSTOMER
                String customer = model.getClmCustomerName();
                String area = model.getArea();
                // The Total Sale column comes from the table row, while Cash Sale and Credit Sale
                // come from the query below. The three columns are therefore not computed from one
                // another.
                double balance = model.getClmTotalBill();
                
                serial++;
                
                //GET CASH AND CREDIT SALES
                String query = "SELECT paid, balance FROM tbl_invoice "
                        + "WHERE id = ?";
                // Resetting here keeps a row whose lookup fails or finds nothing from showing the
                // previous row's amounts.
                cashSales = 0.0;
                creditSales = 0.0;
                // Try-with-resources closes the connection and statement after each row. Under
                // JDBC, closing the statement also closes its ResultSet.
                try (Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement(query)) {

                    // The bill number from the row is bound as a string to the id parameter.
                    ps.setString(1, String.valueOf(model.getClmNo1()));
                    
                    ResultSet rs = ps.executeQuery();
                    
                    // If several rows match, the last one wins. If none match or the query fails,
                    // cashSales and creditSales stay 0.
                    while (rs.next()) {
                        cashSales = rs.getDouble("paid");
                        creditSales = rs.getDouble("balance");
                    }
                    
                } catch (SQLException ex) {
                   // The error is only logged; the row is still added to the report with whatever
                   // amounts were read, and the loop goes on.
                   Logger.getLogger(getClass().getName())
                            .log(Level.SEVERE, null, ex);
                }
                
                // this.model is needed here because the loop's local named model (the row) hides
                // the field. After the loop, plain model at the totals step refers to the field
                // again.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));//Serial
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(model.getClmNo1())));//BillNo
                    my_report_table.addCell(reportsFun.tDataCellUrdu(date));//Date
                    my_report_table.addCell(reportsFun.tDataCellUrdu(customer));//Customer
                    my_report_table.addCell(reportsFun.tDataCellUrdu(area));//Area
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(cashSales)
                                    .toPlainString()));//Cash Sale
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(creditSales)
                                    .toPlainString()));//Credit Sale
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(balance)
                             .toPlainString()));//Total Sale
                        
                } else {
                    
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(model.getClmNo1())));
                    my_report_table.addCell(reportsFun.tDataCellEng(date));
                    my_report_table.addCell(reportsFun.tDataCellEng(customer));
                    my_report_table.addCell(reportsFun.tDataCellEng(area));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(cashSales)
                                .toPlainString()));//Cash Sale
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(creditSales)
                                .toPlainString()));//Credit Sale
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(balance)
                            .toPlainString()));//Total Sale
                }
                
                //ADD TO TOTALS
                totalCashSales += cashSales;
                // Example: rows with paid 100 and balance 50, then paid 200 and balance 0, give
                // totals of 300 cash and 50 credit.
                totalCreditSales += creditSales;
                totalBalance += balance;
                              
            }
            
            
            
            if ("Urdu".equals(model.getLanguageName())) {
                // The label spans the first five columns and each total fills one, so 5 + 1 + 1 +
                // 1 fills all 8 columns of the table.
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));//Total label
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashSales)
                                .toPlainString(), 1));//Total Cash Sale
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCreditSales)
                            .toPlainString(), 1));//Total Credit Sale
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance)
                                .toPlainString(), 1));//Total Sale

            } else {
                my_report_table.addCell(reportsFun.tCellSpanEngCenter("Total", 5));//Total label
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashSales)
                        .toPlainString(), 1));//Total Cash Sale
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCreditSales)
                            .toPlainString(), 1));//Total Credit Sale
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance)
                        .toPlainString(), 1));//Total Sale
            }
            
            // The data table, with its header and totals rows, goes after the title. It must be
            // added before close, because the document no longer accepts content after that.
            document.add(my_report_table);
            // Closing finishes the PDF in the buffer; the toByteArray calls below must come after
            // this, or they would get an incomplete file.
            document.close();
            
            // Write and open report
            if (Setting.WEB_RUN) {
                
                // pageLandscapeFooter gets the raw bytes plus the stream and draws the footer at
                // x = page width − 35 (842 − 35 = 807) and y = 15.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream
                        .toByteArray(), outputStream, writer.getPageSize()
                        .getWidth() - 35, 15f);
                
                // Creating the public file and opening the report run in the callback given to
                // runAfterUpdate, not right away. If the URL conversion fails, path stays null and
                // is still passed to openReport.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    // Create the public file for web export
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi())
                                .createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    reportsFun.openReport(path);
                });
                
            } else if (Setting.IS_DESKTOP) {
                // Open on desktop
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, 
                        writer.getPageSize().getWidth() - 35, 15f);
                
                // The buffer returned by the footer step replaces the local reference, and that
                // returned buffer is what gets opened.
                reportsFun.openReport(byteArrayOutputStream);
                
            } else {
                // write to outputstream and open with PdfViewerService on Android/iOS
                reportsFun.pageLandscapeFooter(byteArrayOutputStream
                        .toByteArray(), outputStream, writer.getPageSize()
                        .getWidth() - 35, 15f);
                
                // openPdf is called only if the viewer service is present; without it, nothing is
                // opened.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                
            }
            
        } catch (IOException | DocumentException ex) {
            // Only IOException and DocumentException are caught here; the FileOutputStream and the
            // mobile stream are not closed on this path.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    }
}
