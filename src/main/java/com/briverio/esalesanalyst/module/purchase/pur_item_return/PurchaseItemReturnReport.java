/*
 * Builds a landscape A4 PDF from the purchase item return rows currently held by the table, then
 * adds a page footer and opens the result in a way that depends on the run mode. reportGenerate
 * writes the document into an in-memory buffer. It adds a title taken from the date pickers or the
 * combo box, one nine-cell row per table item, and a totals row, and it looks up each row's CNIC
 * and payable amount in the database. Labels are in Urdu or English, chosen from the model's
 * language name. The controls passed to the constructor are read only when reportGenerate runs, so
 * the report reflects their state at that moment.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return;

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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class PurchaseItemReturnReport {

    private final TableView<PurchaseItemReturnDetailModel> tblPurchase;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only in web mode; the deferred web callback later turns it into a public URL, so it must
     * stay assigned until that callback runs.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;

    /**
     * Keeps references to the live table and filter controls rather than copies of their values.
     */
    public PurchaseItemReturnReport(Model model, TableView<PurchaseItemReturnDetailModel> table,
            ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        tblPurchase = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * The order of steps is fixed: open the document, add the title table, add the data table,
     * close the document, then run the footer pass on the finished bytes and open the report.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        // All three modes render into this buffer first, because the footer pass needs the
        // complete PDF bytes and can run only after document.close.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null in desktop mode; in web mode it points at the report file, and on other
        // platforms it is the stream returned by PdfViewerService.
        OutputStream outputStream = null;

        try {

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // These four values accumulate across rows; the three totals feed the final row.
            // balance is reassigned from each row's payable lookup.
            double balance = 0, totalBalance = 0, totalCashPurchase = 0, totalCreditPurchase = 0;

            // A4 rotated to landscape, with 50-point margins on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            // In web mode the footer pass writes into a file under Resources/Reports, and the
            // file's URL is published afterwards.
            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());

                outputStream = new FileOutputStream(file);

                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If PdfViewerService is missing or gives no stream, a RuntimeException is thrown;
                // the catch at the end handles only IOException and DocumentException, so this
                // exception reaches the caller.
                outputStream = Services.get(PdfViewerService.class).flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader or any table can add content to it.
            document.open();
            reportsFun.reportHeader(document);

            // Nine columns. The widths 4, 4, 7, 17, 8, 8, 8, 8, 8 add up to 72, so with the table
            // at 100 percent width, the supplier-name column gets 17/72 of the row.
            PdfPTable my_report_table = new PdfPTable(9);
            my_report_table.setTotalWidth(new float[]{4, 4, 7, 17, 8, 8, 8, 8, 8});

            // The header cells fill the nine columns in order. The data and totals cells further
            // down must keep the same order and count in both languages, or the columns shift.
            if ("Urdu".equals(model.getLanguageName())) {

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بل #"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کار کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("سی این آئی سی/ این ٹی این"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کیش خریداری"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کریڈٹ خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کل خریداری"));

            } else {

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Bill #"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Supplier Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("CNIC/NTN"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Cash Purchase"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Credit Purchase"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Total Purchase"));
            }

            my_report_table.setWidthPercentage(100);

            // A single-column table that stacks the report title over the period line.
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The date range is used only when both pickers have a value; otherwise the selected
            // combo box text names the period.
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {

                // Both values are parsed back from their own toString, so each picker holds the
                // same LocalDate as the original picker. The dates are then printed with the
                // dd/MM/yyyy pattern defined above.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("آئٹم کی واپسی کی رپورٹ خریدیں۔"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter.format(datePicker2.getValue())));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Purchase Item Return Report"));
                    table_For_Title.addCell(reportsFun.headerTextEng(dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter.format(datePicker2.getValue())));
                }

            } else {

                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("آئٹم کی واپسی کی رپورٹ خریدیں۔"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Purchase Item Return Report"));
                    table_For_Title.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                }
            }

            table_For_Title.setWidthPercentage(100);
            // Added before the data table so the title appears above it.
            document.add(table_For_Title);
            Formatter formatter = new Formatter();

            int serial = 0;
            // Rows come from the table's current item list, not from a new query, so whatever
            // filter filled the table also limits the report.
            int totalrows = tblPurchase.getItems().size();
            SQL sql = new SQL(model);
            for (int i = 0; i < totalrows; i++) {

                // Reset for every row, so a row whose lookup fails or returns nothing prints an
                // empty CNIC cell.
                String cnic = "";

                PurchaseItemReturnDetailModel detailModel = tblPurchase.getItems().get(i);

                String date = sql.getDateFormat(detailModel.getDate());
                String supplier_Name = detailModel.getSupplierName();
                // The row's paid amount fills the Cash Purchase column, and its balance fills the
                // Credit Purchase column.
                double cashPurchase = detailModel.getPaid();
                double creditPurchase = detailModel.getBalance();
                String description = detailModel.getDescription();
                serial++;

                // Each lookup opens its own connection, which try-with-resources closes, so every
                // row costs two connections. If several rows match, the loop keeps the last value.
                // An SQLException is logged, and the row is still written.
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic FROM tbl_supplier AS s INNER JOIN tbl_purchase AS p ON p.supplier_id = s.id WHERE p.id = '"
                            + detailModel.getId() + "'");
                    while (rs.next()) {
                        cnic = rs.getString("cnic");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con = dbCon.getConnection()) {
                    // The payable amount from the return table, matched on the same id, fills the
                    // Total Purchase column for this row.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT payable FROM tbl_purchase_item_return WHERE id = '" + detailModel.getId() + "'");
                    while (rs1.next()) {
                        balance = rs1.getDouble("payable");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                if ("Urdu".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(detailModel.getId())));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(date));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(supplier_Name));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(cnic));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(description));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(cashPurchase).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(creditPurchase).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(balance).toPlainString()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(detailModel.getId())));
                    my_report_table.addCell(reportsFun.tDataCellEng(date));
                    my_report_table.addCell(reportsFun.tDataCellEng(supplier_Name));
                    my_report_table.addCell(reportsFun.tDataCellEng(cnic));
                    my_report_table.addCell(reportsFun.tDataCellEng(description));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(cashPurchase).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(creditPurchase).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()));
                }
                // The running totals add the same doubles that were printed, so the totals row
                // matches the sum of the printed values.
                totalCashPurchase += cashPurchase;
                totalCreditPurchase += creditPurchase;
                totalBalance += balance;
            }

            if ("Urdu".equals(model.getLanguageName())) {
                // The label spans the first six columns, and the three one-column amounts complete
                // the nine, 6 + 1 + 1 + 1, so each total sits under its own column.
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter("کل", 6));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashPurchase).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCreditPurchase).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEngCenter("Total", 6));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashPurchase).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCreditPurchase).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
            }

            document.add(my_report_table);
            // close flushes the PDF into the buffer; reading the bytes before this point would
            // give an incomplete file.
            document.close();

            if (Setting.WEB_RUN) {

                // pageLandscapeFooter writes the bytes to the stream, with the footer placed 35
                // points in from the right edge and 15 points up.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Open the report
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

                // In desktop mode no input bytes are given; the helper works on the buffer and
                // returns a new stream, which replaces byteArrayOutputStream before the report is
                // opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {

                // Here the footer is written into the stream chosen through PdfViewerService, and
                // the service then opens the PDF.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (IOException | DocumentException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
