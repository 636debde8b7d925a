/*
 * Builds a landscape PDF sales report from the rows currently in the invoice detail table, with
 * one line per invoice and a closing totals line. For each row it looks up the paid and balance
 * amounts of that invoice in tbl_invoice and shows them as cash and credit sales next to the row's
 * total bill. The title shows the picked date range when both date pickers hold a value, or the
 * combo box selection otherwise. Setting.WEB_RUN and Setting.IS_DESKTOP choose whether the PDF
 * goes to a file or to memory. Once the document is closed, the bytes are passed through
 * reportFooterPage before the report is opened.
 */
package com.briverio.esalesanalyst.module.invoice;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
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

import org.apache.commons.io.FileUtils;

/**
 * The UI controls passed in are read only when reportGenrate runs, so the report reflects their
 * values at that moment.
 */
public class SalesReport {

    private Model model;
    private PlatformSpecific platformSpecific;
    private final TableView<InvoiceDetailModel> tblInvoiceDetail;
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;

    /**
     * Created once per report object; each table row later gets its own java.sql.Connection from
     * it, closed by try-with-resources.
     */
    private Connection dbCon;
    /**
     * Set only on the web and mobile paths and left null on desktop; the footer step and the
     * runAfterUpdate lambda later reuse this same file.
     */
    private File file = null;

    public SalesReport(Model model, TableView<InvoiceDetailModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(this.model);

        this.tblInvoiceDetail = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * IOException and DocumentException are logged and not rethrown, so the caller gets no signal
     * that the report failed.
     */
    public void reportGenrate() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            String customer = "";
            String area = "";
            // The total* sums grow across all rows, while the other four are overwritten for each
            // row.
            double balance = 0, totalBalance = 0, cashSales = 0, totalCashSales = 0, creditSales = 0, totalCreditSales = 0;

            // A rotated A4 page gives landscape orientation, with a 50-point margin on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer = null;
            // Web runs and non-desktop runs write to a named file, while desktop runs write to
            // outputStream in memory.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/SalesReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {

                    file = platformSpecific.getFile("eSales Analyst/Reports/SalesReport.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            //-------------Report Header--------------            
            reportsFun.reportHeader(document);

            //-----------table header-----------------------
            PdfPTable my_report_table = new PdfPTable(8);
            // Relative widths whose 8 entries must match the 8 columns; they sum to 64, so the
            // customer column takes 17/64, about 27% of the page width that
            // setWidthPercentage(100) sets below.
            my_report_table.setTotalWidth(new float[]{4, 4, 7, 17, 8, 8, 8, 8});
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0628\u0644 #"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u062a\u0627\u0631\u06cc\u062e"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u06af\u0627\u06c1\u06a9 \u06a9\u0627 \u0646\u0627\u0645"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0639\u0644\u0627\u0642\u06c1"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u06a9\u06cc\u0634 \u0633\u06cc\u0644"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u06a9\u0631\u06cc\u0688\u0679 \u0641\u0631\u0648\u062e\u062a"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u06a9\u0644 \u0641\u0631\u0648\u062e\u062a"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Bill #"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Area"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Cash Sales"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Credit Sale"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Total Sale"));
            }
            my_report_table.setWidthPercentage(100);

//------------Second Header------------------------------
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A date range title needs both pickers set; otherwise the combo box must have a
            // selected item, or toString on null throws a NullPointerException that the catch
            // clause at the end does not handle.
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                // Both dates are printed with the dd/MM/yyyy pattern above, which gives two-digit
                // day and month and a four-digit year.
                DatePicker dpkStartDate1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkEndDate1 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("\u0633\u06cc\u0644\u0632 \u0631\u067e\u0648\u0631\u0679"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(dateFormatter.format(dpkStartDate1.getValue()) + " -  " + dateFormatter.format(dpkEndDate1.getValue())));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Sales Report"));
                    table_For_Title.addCell(reportsFun.headerTextEng(dateFormatter.format(dpkStartDate1.getValue()) + " - " + dateFormatter.format(dpkEndDate1.getValue())));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("\u0633\u06cc\u0644\u0632 \u0631\u067e\u0648\u0631\u0679"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " \u06a9\u06cc \u0631\u067e\u0648\u0631\u0679"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Sales Report"));
                    table_For_Title.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }
            }
            table_For_Title.setWidthPercentage(100);
            // The title table is added before the data table so that it prints above it.
            document.add(table_For_Title);

            Formatter formatter = new Formatter();
            int serialno = 0;
            // Each item in the table becomes one report line, in table order, and serialno numbers
            // them from 1.
            int itemCount = tblInvoiceDetail.getItems().size();
            SQL sql = new SQL(model);
            for (int i = 0; i < itemCount; i++) {
                // This local model hides the model field inside the loop, so code here must use
                // this.model to reach the application model, as the language check below does.
                InvoiceDetailModel model = tblInvoiceDetail.getItems().get(i);

                date = sql.getDateFormate(model.getClmDate());
                customer = model.getClmCustomerName();
                area = model.getArea();
                // The row's total bill fills the last column and is summed separately from the
                // cash and credit amounts.
                balance = model.getClmTotalBill();
                serialno++;

                // Cash and credit parts of the invoice
                cashSales = 0;
                // Both amounts are reset for each row, so an invoice with no tbl_invoice match, or
                // a failed query, shows 0 instead of the previous row's figures.
                creditSales = 0;
                // One query per table row; if several rows matched the id, the loop would keep the
                // last one.
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT paid, balance FROM tbl_invoice WHERE id = ?")) {
                    // The invoice number is bound as a string parameter.
                    ps.setString(1, String.valueOf(model.getClmNo1()));
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        cashSales = rs.getDouble("paid");
                        creditSales = rs.getDouble("balance");
                    }
                } catch (SQLException ex) {
                    // A failed lookup is only logged, and the row is still written with zero cash
                    // and credit.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The Urdu and English branches add the same eight cells in the same order, so the
                // column layout is identical in both languages.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(model.getClmNo1())));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(date));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(customer));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(area));
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(cashSales).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(creditSales).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(balance).toPlainString()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(model.getClmNo1())));
                    my_report_table.addCell(reportsFun.tDataCellEng(date));
                    my_report_table.addCell(reportsFun.tDataCellEng(customer));
                    my_report_table.addCell(reportsFun.tDataCellEng(area));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(cashSales).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(creditSales).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(balance).toPlainString()));
                }

                // The totals add each row's figures: two rows paid 300 and 200 give a total cash
                // of 500.
                totalCashSales += cashSales;
                totalCreditSales += creditSales;
                totalBalance += balance;
            }

            // The label cell spans 5 columns and the three totals take 1 each, filling exactly the
            // 8 columns of the table; here model is the field again, because the loop's local
            // model is out of scope.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter("\u06a9\u0644", 5));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashSales).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCreditSales).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashSales).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCreditSales).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
            }
            reportsFun.reportFooterForLandscape(writer, document);

            // The data table, totals line included, is added only after all rows have been built.
            document.add(my_report_table);

            // Closing finishes the PDF, which must happen before its bytes are read back for the
            // footer step.
            document.close();
            if (Setting.WEB_RUN) {
                // The closed file is read into memory, then reopened for writing, which truncates
                // it, so reportFooterPage writes the footed copy over it at x equal to page width
                // minus 35 and y equal to 15; for the rotated A4 width of 842 points, x is 807.
                byte[] pdfData = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(pdfData, fout, writer.getPageSize().getWidth() - 35, 15);
                // The public file is created and opened inside runAfterUpdate; if the file URL is
                // malformed, the error is logged and path stays null.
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
                    // toByteArray takes a copy of the finished PDF, and the stream is then emptied
                    // so that it holds only what reportFooterPage writes.
                    byte[] pdfData = outputStream.toByteArray();
                    outputStream.reset();
                    reportsFun.reportFooterPage(pdfData, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    // On desktop the report is opened directly from the in-memory stream, and no
                    // file is written.
                    reportsFun.openReport(outputStream);
                } else {
                    // The mobile path uses the same read, truncate and footer rewrite as the web
                    // path, on its own file location.
                    byte[] pdfData = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(pdfData, fout, writer.getPageSize().getWidth() - 35, 15);
                    // The PDF opens only if a PdfViewerService is available; otherwise the file is
                    // still written, but nothing opens it.
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }
            }
        } catch (IOException | DocumentException ex) {
            // Also covers failures to create or read the report file, so such a failure ends the
            // method with only a log entry.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
