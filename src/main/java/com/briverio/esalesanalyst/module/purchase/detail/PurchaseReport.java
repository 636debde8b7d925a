/*
 * Builds a landscape A4 PDF purchase report from the rows currently held in the purchase table and
 * opens it. `reportGenerate` writes a title from the date pickers or the search combo box, then a
 * nine-column table with one line per row. For each row it queries the database for the supplier's
 * cnic and the purchase's payable. It ends with a totals line, then runs a footer pass that writes
 * the final bytes to a web, desktop or mobile target. The table and filter controls are held by
 * reference, so their state at call time decides the content.
 */
package com.briverio.esalesanalyst.module.purchase.detail;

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

    public class PurchaseReport {

    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final TableView<PurchaseDetailModel> tblPurchase;
    private final DbConnection dbCon;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    
    /**
     * Assigned only in the `WEB_RUN` branch; the deferred web callback later turns it into a
     * public URL, and it stays null on other platforms.
     */
    private File file = null;

    public PurchaseReport(Model model, TableView<PurchaseDetailModel> table, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        // One `DbConnection` serves every lookup, but each lookup opens and closes its own
        // `Connection`.
        this.dbCon = new DbConnection(model);
        this.tblPurchase = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * `document.open()` must come before any content is added and `document.close()` before the
     * footer pass, because the footer reads the finished buffer. `IOException` and
     * `DocumentException` are only logged, while a `RuntimeException` from the mobile branch
     * reaches the caller.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        // Every branch points the `PdfWriter` at this in-memory buffer; only the footer pass at
        // the end writes to `outputStream` or returns a new buffer.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            //formatters for the date's patterns
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // `balance` is reassigned from each row's payable query; when that query yields no row
            // it keeps the previous value.
            double balance = 0.0, totalBalance = 0.0, totalCashPurchase = 0.0, totalCreditPurchase = 0.0;

            //create the output pdf doc object
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50); //rotate of A4 is used bcz we need horizontal page for our report.
            PdfWriter writer;

            // Web opens a file under `Resources/Reports` as the final target. Desktop needs no
            // stream here. Otherwise the platform viewer must supply a directory stream, or a
            // `RuntimeException` is thrown before any PDF work.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap((svc) -> svc.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();//open the doc
            reportsFun.reportHeader(document);

            //create table for the title
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A date range is shown only when both pickers hold values; if either is empty, the
            // subtitle uses the combo box's selected text instead.
            if ((dpkEndDate.getValue() != null) && (dpkStartDate.getValue() != null)) {
                // Round-trips the picker values through `toString` and `LocalDate.parse`, which
                // yields equal dates; each is printed as `dd/MM/yyyy` with two-digit day and
                // month.
                DatePicker dpkStartingDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkEndingDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportsFun.headerTextUrdu("خریداری کی رپورٹ"));
                    tableForTitle.addCell(reportsFun.headerTextUrdu(dateFormatter.format(dpkStartingDate.getValue()) + " - " + dateFormatter.format(dpkEndingDate.getValue())));

                } else {
                    tableForTitle.addCell(reportsFun.headerTextEng("Purchase Report"));
                    tableForTitle.addCell(reportsFun.headerTextEng(dateFormatter.format(dpkStartingDate.getValue()) + " - " + dateFormatter.format(dpkEndingDate.getValue())));
                }

            } else {
                if ("Urdu".equals(model.getLanguageName())) {

                    tableForTitle.addCell(reportsFun.headerTextUrdu("خریداری کی رپورٹ"));
                    tableForTitle.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                } else {
                    tableForTitle.addCell(reportsFun.headerTextEng("Purchase Report"));
                    tableForTitle.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                }
            }

            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);

            //create report
            PdfPTable myReportTable = new PdfPTable(9); //9 is the number of columns in the table
            // Nine widths, one per column; with the width not locked and set to 100% below, they
            // act as proportions, e.g. supplier name gets 17 of 72 units, about 24% of the row.
            myReportTable.setTotalWidth(new float[]{4, 4, 7, 17, 8, 8, 8, 8, 8});

            // Cells fill rows left to right, so the header, every data row and the totals line
            // must each add exactly nine cells in the same column order.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بل #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("فروخت کار کا نام"));//Supplier Name
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("CNIC/NTN"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کیش خریداری"));//Cash Purchase
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کریڈٹ خرید"));//Credit Purchase
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کل خریداری"));//Total Purchase
            } else {
                //Table Headers
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bill #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Supplier Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("CNIC/NTN"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Description"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Cash Purchase"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Credit Purchase"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Total Purchase"));
            }
            myReportTable.setWidthPercentage(100);

            Formatter formatter = new Formatter();
            int serial = 0;
            String cnic, date, supplier;
            double cashPurchase, creditPurchase;
            SQL sql = new SQL(model);
            //one data row per purchase shown in the table
            int itemSize = tblPurchase.getItems().size();
            // Iterates the table's current items in display order, so only rows present in the
            // table at call time are reported.
            for (int i = 0; i < itemSize; i++) {
                // Reset per row so a purchase whose supplier query returns nothing prints an empty
                // cnic rather than the previous row's value.
                cnic = "";
                date = (sql.getDateFormat(tblPurchase.getItems().get(i).getDate()));
                supplier = (tblPurchase.getItems().get(i).getSupplierName());
                cashPurchase = (tblPurchase.getItems().get(i).getPaid());
                creditPurchase = (tblPurchase.getItems().get(i).getBalance());
                String description = (tblPurchase.getItems().get(i).getDescription());
                
                // Serial numbers start at 1 and are separate from the purchase id printed in the
                // Bill # column.
                serial += 1;

                // Try-with-resources closes each connection after its query; an `SQLException` is
                // logged and the row is still written with whatever values it has.
                try ( Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic FROM tbl_supplier AS s INNER JOIN tbl_purchase AS p ON p.supplier_id = s.id WHERE p.id = '" + tblPurchase.getItems().get(i).getId() + "'");
                    while (rs.next()) {
                        cnic = rs.getString("cnic");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try ( Connection con = dbCon.getConnection()) {
                    // The stored payable fills the last column and the grand total, separately
                    // from the table row's paid and balance values.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT payable FROM tbl_purchase WHERE id = '" + tblPurchase.getItems().get(i).getId() + "'");
                    while (rs1.next()) {
                        balance = rs1.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                if ("Urdu".equals(model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(tblPurchase.getItems().get(i).getId())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(date));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(supplier));//Supplier Name
                    myReportTable.addCell(reportsFun.tDataCellUrdu(cnic));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(description));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(cashPurchase).toPlainString()));//Cash Purchase
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(creditPurchase).toPlainString()));//Credit Purchase
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(balance).toPlainString()));
                } else {
                    //data row
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(tblPurchase.getItems().get(i).getId())));
                    myReportTable.addCell(reportsFun.tDataCellEng(date));
                    myReportTable.addCell(reportsFun.tDataCellEng(supplier));
                    myReportTable.addCell(reportsFun.tDataCellEng(cnic));
                    myReportTable.addCell(reportsFun.tDataCellEng(description));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(cashPurchase).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(creditPurchase).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()));
                }

                // Running sums feed the totals line; e.g. rows with paid 100 and 250 give a cash
                // total of 350.
                totalCashPurchase += cashPurchase;
                totalCreditPurchase += creditPurchase;
                totalBalance += balance;
            }

            if ("Urdu".equals(model.getLanguageName())) {
                // A label spanning 6 columns plus three single totals cells fills 6+1+1+1 = 9
                // columns, exactly one table row.
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 6));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashPurchase).toPlainString(), 1));//Total Cash Purchase
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCreditPurchase).toPlainString(), 1));//Total Credit Purchase
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));//Grand Total
            } else {

                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 6));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashPurchase).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCreditPurchase).toPlainString(), 1));//Total Credit Purchase
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
            }
            document.add(myReportTable);

            // Closing finalises the PDF in `byteArrayOutputStream`; the footer pass below depends
            // on those complete bytes.
            document.close();

            if (Setting.WEB_RUN) {

                // Footer x is page width minus 35: rotated A4 is 842 points wide, so x = 807, with
                // y = 15 near the bottom edge.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);

                // Opening is deferred until the web UI finishes updating; if the file URL is
                // malformed, `path` stays null and `openReport` receives null.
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
                // Desktop passes null bytes and the buffer itself, then opens the buffer returned
                // by the footer pass.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null,byteArrayOutputStream,writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);//desktop
            } else {
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The PDF was written to the viewer-chosen stream, so it is opened only if the
                // viewer service is present; otherwise nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);//mobile
            }
        } catch (IOException | DocumentException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
