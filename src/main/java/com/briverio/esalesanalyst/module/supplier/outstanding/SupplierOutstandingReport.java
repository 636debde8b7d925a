/*
 * Renders the supplier outstanding table into a landscape A4 PDF with one row per supplier,
 * followed by a totals row. reportGenerate walks the table items, adding purchase, payable and
 * receivable amounts to running sums as it adds rows. For each row it also queries tbl_supplier
 * for the phone number through the DbConnection built in the constructor. All pages first go to an
 * in-memory buffer. After document.close, the ReportsFun landscape footer step copies them, with
 * footers, to a web file, a new desktop buffer or a stream from the PDF viewer service.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class SupplierOutstandingReport {

    private final TableView<SupplierOutstandingModel> tblSupplierOutstanding;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;

    /**
     * Set only on web runs, and kept as a field so the callback queued with runAfterUpdate can
     * read it after reportGenerate returns.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * Created once and reused. Each table row asks it for its own connection, which the
     * try-with-resources closes after the lookup.
     */
    private final DbConnection dbCon;
    private final Trans hTrans;

    public SupplierOutstandingReport(Model model, TableView<SupplierOutstandingModel> tblSupplierOutstanding, ComboBox<String> cbxSearchRecord
            , DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
        this.tblSupplierOutstanding = tblSupplierOutstanding;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * DocumentException and IOException are logged and swallowed. The RuntimeException raised when
     * no mobile PDF stream is available is not caught and propagates to the caller.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            String supplierName, phoneNo = "";
            int totalPurchase;
            double purchaseAmountPay, purchaseAmountRem, receivableAmount;

            // Rotating A4 gives an 842 by 595 point landscape page, wide enough for nine columns.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);//Floats-left,right,top,bottom
            PdfWriter writer;
            // The writer targets the buffer in all three branches; only the web and mobile
            // branches also open the final stream here, which the footer step fills later.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(pdfService -> pdfService.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();
            reportsFun.reportHeader(document);
            document.add(reportsFun.getHeaderTitle("supplier_outstanding_details"));
            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            //For Report Table 9 columns
            PdfPTable myReportTable = new PdfPTable(9);
            // These relative widths sum to 77: the supplier name gets 14/77 (about 18 percent) and
            // the purchase count 5/77 (about 6 percent) of the full text width set below.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{4, 14, 8, 5, 10, 10, 10, 8, 8});
            myReportTable.setWidthPercentage(100);
            // main table headers
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")), reportsFun.tHeaderCellEng(hTrans.trans("supplier_name")), reportsFun.tHeaderCellEng(hTrans.trans("contact_no")),
                    reportsFun.tHeaderCellEng(hTrans.trans("no_of_pur")), reportsFun.tHeaderCellEng(hTrans.trans("purchase_amount")), reportsFun.tHeaderCellEng(hTrans.trans("payable_amount")),
                    reportsFun.tHeaderCellEng(hTrans.trans("receivable_amount")), reportsFun.tHeaderCellEng(hTrans.trans("last_pur_date")), reportsFun.tHeaderCellEng(hTrans.trans("last_adjust_date")));
            int serial = 0;
            double totalPurchaserAmount = 0, totalPayableAmount = 0, totalReceivableAmount = 0;
            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);
            int itemCount = tblSupplierOutstanding.getItems().size();
            // Rows are read by index in list order, so the serial column follows whatever order
            // the table's item list holds.
            for (int i = 0; i < itemCount; i++) {
                SupplierOutstandingModel outstandingModel = tblSupplierOutstanding.getItems().get(i);
                supplierName = outstandingModel.getSupplierName();
                totalPurchase = outstandingModel.getTotalPurchase();
                purchaseAmountPay = outstandingModel.getPurchaseAmountPay();
                purchaseAmountRem = outstandingModel.getPurchaseAmountRem();
                String lastPurchaseDate = sql.getDateFormat(outstandingModel.getLastPurchaseDate());
                String lastAdjustDate = sql.getDateFormat(outstandingModel.getLastAdjustmentDate());
                receivableAmount = outstandingModel.getReceivableAmount();

                // The running totals feed the spanning totals row. For two rows paying 1000 and
                // 250.5, the purchase total becomes 1250.5; payable and receivable sum the same
                // way from their own fields.
                totalPurchaserAmount = totalPurchaserAmount + purchaseAmountPay;
                totalPayableAmount = totalPayableAmount + purchaseAmountRem;
                totalReceivableAmount = totalReceivableAmount + receivableAmount;

                serial++;

                //look up the supplier's phone number
                phoneNo = "";
                // phoneNo is cleared before each lookup, so a supplier with no matching row, or a
                // query that fails with a logged SQLException, prints an empty phone cell rather
                // than the previous row's number. The match is on the exact name, and only the
                // first returned row is used.
                try (Connection con = dbCon.getConnection();
                     PreparedStatement ps = con.prepareStatement("SELECT phone_no FROM tbl_supplier WHERE name = ?")) {
                    ps.setString(1, supplierName);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            phoneNo = rs.getString("phone_no");
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serial)),
                        reportsFun.tDataCellEng(supplierName), reportsFun.tDataCellEng(phoneNo),
                        reportsFun.tDataCellEng(String.valueOf(totalPurchase)), reportsFun.tDataCellEng(formatter.getAmtVal(purchaseAmountPay).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(purchaseAmountRem).toPlainString()), reportsFun.tDataCellEng(formatter.getAmtVal(receivableAmount).toPlainString()),
                        reportsFun.tDataCellEng(lastPurchaseDate), reportsFun.tDataCellEng(lastAdjustDate));
            }
            //For Urdu Total
            if ("Urdu".equals(model.getLanguageName())) {
                // The language check puts the constant first, so a null language name falls to the
                // English branch. Either branch adds one cell spanning all 9 columns that holds
                // the three totals, each formatted through getAmtVal.
                myReportTable.addCell(reportsFun.tCellSpanUrdu("خریداری کی کل رقم:    " + formatter.getAmtVal(totalPurchaserAmount).toPlainString() + "              قابل ادائیگی رقم: " + formatter.getAmtVal(totalPayableAmount).toPlainString() + "                 قابل وصولی رقم: " + formatter.getAmtVal(totalReceivableAmount).toPlainString(), 9));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEng("Total Purchase Amount: " + formatter.getAmtVal(totalPurchaserAmount).toPlainString() + "               Total Payable: " + formatter.getAmtVal(totalPayableAmount).toPlainString() + "               Total Receivable: " + formatter.getAmtVal(totalReceivableAmount).toPlainString(), 9));
            }
            document.add(myReportTable);
            document.close();
            if (Setting.WEB_RUN) {
                // Footer x is page width minus 35, which is 807 on the 842-point landscape page,
                // at y 15.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // This is deferred until the web view updates: the file is published through the
                // web API and opened. A MalformedURLException is logged and leaves path null, and
                // that null is still passed to openReport.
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
                // On desktop the helper gets the buffer itself and no byte array, and the buffer
                // it returns replaces the original before opening.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // On other platforms the footered bytes go to the chosen stream, then openPdf is
                // called on the PDF viewer service when one is available.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
