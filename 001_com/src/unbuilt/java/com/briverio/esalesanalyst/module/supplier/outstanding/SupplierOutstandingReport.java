/*
 * Builds a landscape A4 PDF report of supplier outstanding balances from the rows currently in a
 * JavaFX table, then opens it. reportGenrate picks an output target from the Setting flags: a file
 * for web runs and mobile, or an in-memory stream on desktop. It writes title rows chosen by
 * language and by whether both date pickers are set, then adds a nine-column table with one row
 * per supplier plus a totals row. It then passes the finished PDF back through ReportsFun before
 * handing it to a viewer, and each supplier's phone number is looked up in the database row by row
 * while the table is built.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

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

import org.apache.commons.io.FileUtils;

public class SupplierOutstandingReport {

    /**
     * Source of the report rows; reportGenrate reads this table's items list at call time, so the
     * PDF reflects whatever the table holds then.
     */
    private final TableView<SupplierOutstandingModel> tblCustomerOutstanding;
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only on the web and non-desktop paths; the desktop path works from the in-memory stream
     * instead and never assigns it.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;

    public SupplierOutstandingReport(Model model, TableView<SupplierOutstandingModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(model);
        tblCustomerOutstanding = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Builds, post-processes and opens the report in one pass; failures are logged and swallowed,
     * so the caller gets no signal, and no viewer opens when an exception escapes the main try.
     */
    public void reportGenrate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            String supplierName = "";
            int totalPurchase = 0;
            double purchaseAmountPay = 0;
            double purchaseAmountRem = 0;
            double receivableamount = 0;
            String lastPurchaseDate = "";
            String phoneNo = "";
            String lastAdjustDate = "";
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A4 rotated to landscape with 50-point margins on all four sides; rotation swaps A4's
            // 595 x 842 points, so the page is 842 points wide.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer = null;
            // WEB_RUN is checked before IS_DESKTOP, so a web run writes to a file even if the
            // desktop flag is also set.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CustomerOutstanding.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/CustomerOutstanding.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Both pickers must be set for the date-range subtitle; if either is empty, the
            // subtitle uses the combo box's selected item instead, which must then be non-null or
            // toString throws.
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                // The copies round-trip each LocalDate through its ISO text, which yields equal
                // dates; the dd/MM/yyyy formatter then prints, for example, the 5th of March as
                // 05/03 followed by the year.
                DatePicker startDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker endDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("خریدار کی گزارشات کی تفصیلات"));
                    table_For_Title1.addCell(reportsFun.headerTextUrdu("" + dateFormatter.format(startDate.getValue()) + " - " + dateFormatter.format(endDate.getValue())));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Outstanding Details"));
                    table_For_Title1.addCell(reportsFun.headerTextEng("" + dateFormatter.format(startDate.getValue()) + " - " + dateFormatter.format(endDate.getValue())));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("خریدار کی گزارشات کی تفصیلات"));
                    table_For_Title1.addCell(reportsFun.headerTextUrdu("" + cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Outstanding Details"));
                    table_For_Title1.addCell(reportsFun.headerTextEng("" + cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            table_For_Title1.setWidthPercentage(100);
            document.add(table_For_Title1);

            // Nine columns, matching the nine header cells and the nine data cells added per
            // supplier; the totals row spans all nine.
            PdfPTable my_report_table = new PdfPTable(9);
            // Relative widths summing to 77; with the 100 percent width set below, the supplier
            // name column gets 14/77 (about 18 percent) of the usable width and the serial column
            // gets 4/77 (about 5 percent).
            my_report_table.setTotalWidth(new float[]{4, 14, 8, 5, 10, 10, 10, 8, 8});
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("سپلائر کے نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("رابطہ نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("خریداری کی تعداد"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("خریداری کی رقم"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قابل ادائیگی رقم"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قابل وصولی رقم"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("آخری خریداری"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("آخری ایڈجسٹ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Supplier Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Contact No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("No Of Pur"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Purchase Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Payable Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Receivable Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Last Pur Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Last Adjust Date"));
            }
            my_report_table.setWidthPercentage(100);

            // Running totals over all rows; if the table is empty they stay zero and the totals
            // row still prints.
            int serialno = 0;
            double totalPurchaserAmount = 0;
            double totalPayableAmount = 0;
            double totalReceivableAmount = 0;
            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);
            // The size is read once before the loop, and rows are taken in the order of the
            // table's items list.
            int itemCount = tblCustomerOutstanding.getItems().size();
            for (int i = 0; i < itemCount; i++) {
                SupplierOutstandingModel supplier = tblCustomerOutstanding.getItems().get(i);
                supplierName = supplier.getSupplierName();
                totalPurchase = supplier.getTotalPurchase();
                purchaseAmountPay = supplier.getPurchaseAmountPay();
                purchaseAmountRem = supplier.getPurchaseAmountRem();
                lastPurchaseDate = sql.getDateFormate(supplier.getLastPurchaseDate());
                lastAdjustDate = sql.getDateFormate(supplier.getLastAdjustmentDate());
                receivableamount = supplier.getReceivableAmount();
                // The Purchase Amount total sums purchaseAmountPay and the Payable total sums
                // purchaseAmountRem, matching the columns they fill; for example, rows of 100 and
                // 250 give a purchase total of 350.
                totalPurchaserAmount = totalPurchaserAmount + purchaseAmountPay;
                totalPayableAmount = totalPayableAmount + purchaseAmountRem;
                totalReceivableAmount = totalReceivableAmount + receivableamount;

                serialno++;

                /*----------------------method by which we get supplier Phone no --------------------*/
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // A new connection is opened and closed around each supplier's lookup, and
                    // only the first matching row's phone_no is read; a SQLException is logged
                    // without stopping the report.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone_no FROM tbl_supplier WHERE name = " + sql.getPString(supplierName));
                    if (rs.next()) {
                        phoneNo = rs.getString("phone_no");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Data cells use the English cell style in both languages; only the headers and
                // the totals row switch to the Urdu variants.
                my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                my_report_table.addCell(reportsFun.tDataCellEng(supplierName));
                my_report_table.addCell(reportsFun.tDataCellEng(phoneNo));
                my_report_table.addCell(reportsFun.tDataCellEng("" + totalPurchase));
                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(purchaseAmountPay).toPlainString()));
                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(purchaseAmountRem).toPlainString()));
                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(receivableamount).toPlainString()));
                my_report_table.addCell(reportsFun.tDataCellEng("" + lastPurchaseDate));
                my_report_table.addCell(reportsFun.tDataCellEng("" + lastAdjustDate));
            }
            // One cell spanning all nine columns carries the three totals, each formatted through
            // getAmtVal and toPlainString like the data cells.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tCellSpanUrdu("خریداری کی کل رقم:    " + formatter.getAmtVal(totalPurchaserAmount).toPlainString() + "              قابل ادائیگی رقم: " + formatter.getAmtVal(totalPayableAmount).toPlainString() + "                 قابل وصولی رقم: " + formatter.getAmtVal(totalReceivableAmount).toPlainString() + "", 9));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEng("Total Purchase Amount: " + formatter.getAmtVal(totalPurchaserAmount).toPlainString() + "               Total Payable: " + formatter.getAmtVal(totalPayableAmount).toPlainString() + "               Total Receivable: " + formatter.getAmtVal(totalReceivableAmount).toPlainString() + "", 9));
            }
            // The writer is passed while the document is still open, before the table is added and
            // the document closed; the same writer later supplies the page width for
            // post-processing.
            reportsFun.reportFooterForLandscape(writer, document);
            document.add(my_report_table);
            document.close();
            if (Setting.WEB_RUN) {
                // The file must be read into memory before the FileOutputStream below reopens it,
                // because opening that stream truncates the file; the rewritten PDF then replaces
                // it. The x position is the page width less 35, so 842 - 35 = 807 points, with y
                // at 15.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publishing and opening are deferred through runAfterUpdate; if the file URL is
                // malformed, the error is logged and openReport receives a null path.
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
                    // The stream's current bytes are copied out and the stream is cleared, then the
                    // stamped result is written back into the same stream, so it holds only the
                    // stamped bytes.
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(outputStream);
                } else {
                    // Same read-then-truncate order as the web path; the rewritten file is opened
                    // only if a PdfViewerService is available, and otherwise nothing is shown.
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                    Services.get(PdfViewerService.class).ifPresent(viewer -> {
                        viewer.openPdf(file);
                    });
                }
            }
        } catch (DocumentException | FileNotFoundException ex) {
            // Both catches only log and return, and no viewer is opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SupplierOutstandingReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
