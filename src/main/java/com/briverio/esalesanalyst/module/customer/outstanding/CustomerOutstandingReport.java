/*
 * Builds a landscape A4 PDF of customer outstanding balances from the rows currently held by a
 * table view, then hands it to the viewer for the current platform. The constructor stores the
 * table and the date, search and area controls, and reportGenerate reads their values each time it
 * is called, so the PDF reflects whatever the user has loaded at that moment. For each row it
 * writes figures from the row model plus a phone number looked up in tbl_customer, and it sums
 * three amounts into a spanning totals row. Output follows one of three paths (web, desktop or
 * mobile), chosen by Setting flags, and a ReportsFun footer step runs after the document is
 * closed.
 */
package com.briverio.esalesanalyst.module.customer.outstanding;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.DocumentException;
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
import javafx.scene.control.TextField;

/**
 * Between calls the only report state kept is file, which the web path sets before writing and
 * reads again later inside the deferred open callback.
 */
public class CustomerOutstandingReport {

    /**
     * The UI controls are held by reference and read afresh on every reportGenerate call.
     */
    private final TableView<CustomerOutstandingModel> tblCustomerOutstanding;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    private final TextField txtArea;

    // global class object
    private File file = null;
    /**
     * Supplies the language name and the stage used for web publishing, and is passed on to every
     * helper built in the constructor.
     */
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Builds its own PlatformSpecific, DbConnection and Trans helpers from the model. The table,
     * both date pickers and the area field are dereferenced on every report run, so none of them
     * may be null.
     */
    public CustomerOutstandingReport(Model model, TableView<CustomerOutstandingModel> table,
            ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, TextField txtArea) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.hTrans = new Trans(model);

        this.tblCustomerOutstanding = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.txtArea = txtArea;
    }

    /**
     * On all three paths every page is first written into an in-memory buffer, because the footer
     * step needs the finished bytes; only the destination differs afterwards. PDF and I/O
     * exceptions are logged rather than rethrown, so the caller gets no failure signal, while the
     * RuntimeException from the mobile path is not caught here.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;

        try {
            String phoneNo = "";
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // Rotating A4 gives landscape pages wide enough for nine columns, with 50-point
            // margins on every side.
            com.lowagie.text.Document document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A4.rotate(), 50, 50, 50, 50);

            // write the document content
            com.lowagie.text.pdf.PdfWriter writer;

            // On the web path the finished PDF ends up in a file under Resources/Reports that is
            // published later; the writer still targets the buffer, and outputStream only receives
            // the footer step's output.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream); // passing byteArrayOutputStream here as well
            } else if (Setting.IS_DESKTOP) {
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the target stream comes from PdfViewerService; if the service or the
                // chosen stream is absent, orElseThrow stops the report before any page is
                // written.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // Must follow PdfWriter.getInstance, since content can only be added to an open
            // document.
            document.open();

            // document header
            reportsFun.reportHeader(document);

            // The title and the subtitle each get their own full-width single-column table, so
            // they appear on separate centred rows.
            com.lowagie.text.pdf.PdfPTable tableForTitle = new com.lowagie.text.pdf.PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);

            com.lowagie.text.pdf.PdfPTable tableForTitle1 = new com.lowagie.text.pdf.PdfPTable(1);
            tableForTitle1.setWidthPercentage(100);
            tableForTitle1.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);

            // The date-range subtitle is used only when both pickers have a value. Otherwise the
            // subtitle is the search combo's selected item followed by " Report", and string
            // concatenation turns a missing selection into "null Report".
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                DatePicker tempStartDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker tempEndDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("customer_outstanding_details")));
                tableForTitle1.addCell(reportsFun.headerTextEng(dateFormatter.format(tempStartDate.getValue()) + " - " + dateFormatter.format(tempEndDate.getValue())));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("customer_outstanding_details")));
                tableForTitle1.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
            }

            document.add(tableForTitle);
            document.add(tableForTitle1);

            // area name
            if (!txtArea.getText().isEmpty()) {
                com.lowagie.text.pdf.PdfPTable tableForArea = new com.lowagie.text.pdf.PdfPTable(1);
                tableForArea.setWidthPercentage(100);
                tableForArea.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);

                if ("English".equals(model.getLanguageName())) {
                    tableForArea.addCell(reportsFun.headerTextEng("Area: " + txtArea.getText()));
                } else {
                    tableForArea.addCell(reportsFun.headerTextUrdu("\u0639\u0644\u0627\u0642\u06c1 : " + txtArea.getText()));
                }
                document.add(tableForArea);
            }

            // add table in documents
            com.lowagie.text.pdf.PdfPTable myReportTable = new com.lowagie.text.pdf.PdfPTable(9);
            // Because the width is not locked, the later setWidthPercentage(100) treats these
            // values as proportions of the full page width; for example, the customer name column
            // gets 14 of the 77 units.
            myReportTable.setTotalWidth(new float[]{4, 14, 8, 5, 10, 10, 10, 8, 8});

            // For Urdu both the width array and the cell order are reversed, so the table reads
            // right to left with the serial column at the far right. Every language name other
            // than Urdu falls into the English branch.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.setTotalWidth(new float[]{8, 8, 10, 10, 10, 5, 8, 14, 4});
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0622\u062e\u0631\u06cc \u0627\u06cc\u0688\u062c\u0633\u0679"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0622\u062e\u0631\u06cc \u0627\u0646\u0648\u0627\u0633"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0642\u0627\u0628\u0644 \u0648\u0635\u0648\u0644\u06cc \u0631\u0642\u0645"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u0631\u0642\u0645"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0642\u06cc\u0645\u062a \u0641\u0631\u0648\u062e\u062a"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0627\u0646\u0648\u0627\u0633 \u06a9\u06cc \u062a\u0639\u062f\u0627\u062f"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0631\u0627\u0628\u0637\u06c1 \u0646\u0645\u0628\u0631"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u062e\u0631\u06cc\u062f\u0627\u0631 \u06a9\u0627 \u0646\u0627\u0645"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Contact No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("No Of Inv"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Sale Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Payable Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Receivable Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Last Inv Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Last Adjust Date"));
            }

            myReportTable.setWidthPercentage(100);

            // serial numbers the rows from 1. The three totals add up the same per-row values that
            // are printed in the amount columns.
            int serial = 0;
            double totalSalesAmount = 0;
            double totalPayableAmount = 0;
            double totalReceivableAmount = 0;

            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);

            // Rows are taken in the order of the table's items list.
            int itemCount = tblCustomerOutstanding.getItems().size();

            for (int i = 0; i < itemCount; i++) {

                CustomerOutstandingModel customerModel = tblCustomerOutstanding.getItems().get(i);

                String customerName = customerModel.getCustomerName();
                int totalInvoices = customerModel.getTotalInvoices();
                double invoiceAmountPay = customerModel.getInvoiceAmountPay();
                double invoiceAmountRem = customerModel.getInvoiceAmountRem();
                String lastInvoiceDate = sql.getDateFormat(customerModel.getLastInvoiceDate());
                String lastAdjustDate = sql.getDateFormat(customerModel.getLastAdjustmentDate());
                double receivableAmount = customerModel.getReceivableAmount();

                // totals update
                totalSalesAmount += invoiceAmountPay;
                totalPayableAmount += invoiceAmountRem;
                totalReceivableAmount += receivableAmount;

                serial++;

                // Each row opens a new connection and statement, and try-with-resources closes
                // both at the end of the iteration, so n rows cost n queries. The match is on the
                // exact name, and only the first returned row is used. A SQL failure is logged and
                // the row is still added.
                try (Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT phone FROM tbl_customer WHERE name = ?")) {
                    ps.setString(1, customerName);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        phoneNo = rs.getString("phone");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The nine cells per row must follow the same order as the headers for that
                // language, or the values land under the wrong columns.
                if ("Urdu".equals(model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tDataCellUrdu(lastAdjustDate));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(lastInvoiceDate));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(receivableAmount).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(invoiceAmountRem).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(invoiceAmountPay).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(totalInvoices)));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(phoneNo));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(customerName));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                } else {
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    myReportTable.addCell(reportsFun.tDataCellEng(customerName));
                    myReportTable.addCell(reportsFun.tDataCellEng(phoneNo));
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(totalInvoices)));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(invoiceAmountPay).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(invoiceAmountRem).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(receivableAmount).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(lastInvoiceDate));
                    myReportTable.addCell(reportsFun.tDataCellEng(lastAdjustDate));
                }
            }

            // The totals go into a single cell spanning all 9 columns, which keeps the grid
            // complete. For example, rows with sale amounts 100 and 250 give a sales total of 350
            // before getAmtVal formatting.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrdu("\u06a9\u0644 \u0642\u06cc\u0645\u062a \u062e\u0631\u06cc\u062f:    " + (formatter.getAmtVal(totalSalesAmount)).toPlainString()
                        + "              \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u0631\u0642\u0645: " + (formatter.getAmtVal(totalPayableAmount)).toPlainString() + "                 \u0642\u0627\u0628\u0644 \u0648\u0635\u0648\u0644\u06cc \u0631\u0642\u0645: "
                        + (formatter.getAmtVal(totalReceivableAmount)).toPlainString(), 9));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEng("Total Sales Amount: " + (formatter.getAmtVal(totalSalesAmount)).toPlainString()
                        + "               Total Payable: " + (formatter.getAmtVal(totalPayableAmount)).toPlainString() + "               Total Receivable: "
                        + (formatter.getAmtVal(totalReceivableAmount)).toPlainString(), 9));
            }

            // The whole table is added in one step after all rows are built, and PdfPTable splits
            // it across pages as needed.
            document.add(myReportTable);
            document.close();

            // The document must be closed before the buffer is read, so that the PDF is complete.
            // On the web and mobile paths the footer step writes the bytes to outputStream. On
            // desktop the footer step returns a new buffer, which is what gets opened.
            if (Setting.WEB_RUN) {

                // The footer gets the page width minus 35 and the value 15 as coordinates. Rotated
                // A4 is 842 points wide, so the first value is 807.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15);

                // run after update
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {

                    String path = null;

                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {

                // On desktop the buffer is passed as the footer step's output, and the stream that
                // step returns replaces the local and is the one opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35f, 15);
                reportsFun.openReport(byteArrayOutputStream);

            } else {

                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15);
                // The viewer opens only if the service is present; if it is absent, nothing is
                // opened and nothing is logged.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
