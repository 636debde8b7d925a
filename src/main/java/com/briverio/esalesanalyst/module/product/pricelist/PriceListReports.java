/*
 * Builds an A4 PDF price list from the rows currently in a price-list table and hands it to the
 * platform's viewer. reportGenerate writes a report header, the date range from the search combo
 * and date pickers, and an eight-column table with one numbered row per table item into an
 * in-memory buffer. After the document closes, ReportsFun stamps page footers onto those bytes.
 * The run-mode flags then pick where the result goes: a server-side file published through WebAPI,
 * an in-memory report opened directly on desktop, or a stream chosen through PdfViewerService
 * elsewhere. PDF and I/O errors are logged, not thrown.
 */
package com.briverio.esalesanalyst.module.product.pricelist;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class PriceListReports {

    /*Report*/
    private final TableView<PriceListModel> tblPriceList;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only in web mode and read later by the runAfterUpdate callback, so it holds the last
     * report generated by this instance.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public PriceListReports(Model model, TableView<PriceListModel> tblPriceList,
                            ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        hTrans = new Trans(model);
        this.tblPriceList = tblPriceList;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Reads tblPriceList's items at call time, so the report lists exactly the rows the table
     * currently holds, in its current order.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {

            //First Page
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            // In every branch the writer targets baos, not the final destination; the footer pass
            // needs the finished bytes and writes them out afterwards. outputStream is opened only
            // in the web and mobile branches.
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, baos);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, baos);
            } else {
                // When neither the web nor the desktop flag is set, the user picks the destination
                // through PdfViewerService; if the service is absent or returns nothing, a
                // RuntimeException is thrown, which the catch below does not handle.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, baos);
            }
            // The document must be open before reportHeader or any add call writes to it.
            document.open();

            reportsFun.reportHeader(document);
            document.add(reportsFun.getHeaderTitle("price_list"));
            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));
            //Table 1
            PdfPTable myReportTable = new PdfPTable(8);
            // Eight relative widths for the eight columns: out of 3+14+6×7 = 59 units, the product
            // name gets 14/59 (about 24%) and the serial 3/59 (about 5%).
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 14, 7, 7, 7, 7, 7, 7});
            // At 110 percent the table runs wider than the text area between the 50-point side
            // margins.
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            //Sub Header Row 1
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("product_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("batch_no")),
                    reportsFun.tHeaderCellEng(hTrans.trans("purchase_price")),
                    reportsFun.tHeaderCellEng(hTrans.trans("sales_price")),
                    reportsFun.tHeaderCellEng(hTrans.trans("whole_sale_price")),
                    reportsFun.tHeaderCellEng(hTrans.trans("comment")),
                    reportsFun.tHeaderCellEng(hTrans.trans("mrp")));
            //Data rows
            Formatter formatter = new Formatter();
            // Serial numbers count printed rows from 1 and do not come from the model; three items
            // print as 1, 2, 3.
            int serial = 0;
            int itemCount = tblPriceList.getItems().size();
            for (int i = 0; i < itemCount; i++) {
                PriceListModel list = tblPriceList.getItems().get(i);
                serial++;
                // Cell order must match the header row above; each of the five amount columns goes
                // through formatter.getAmtVal and is printed with toPlainString.
                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serial)),
                        reportsFun.tDataCellEng(list.getProductName()),
                        reportsFun.tDataCellEng(list.getBatchNo()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(list.getPurchasePrice()).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(list.getSaleItem()).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(list.getWholesalePrice()).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(list.getComment()).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(list.getMrp()).toPlainString()));
            }
            //Adding MyReport Table to Document
            document.add(myReportTable);
            // Closing completes the PDF in baos, which must happen before toByteArray is read for
            // the footer pass.
            document.close();
            if (Setting.WEB_RUN) {
                // The footer x position is page width minus 35 points, which is 560 on a
                // 595-point-wide A4 page, with y at 15 near the bottom edge. Only after the footer
                // is written is the file published and opened.
                reportsFun.pagePortraitFooter(baos.toByteArray(), outputStream, (writer.getPageSize().getWidth() - 35), 15);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // Publishing runs inside runAfterUpdate, after the current UI update.
                        // createPublicFile turns the server-side file into a path the browser can
                        // open.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop passes null bytes and baos as the target; the stream returned replaces
                // baos and is opened from memory, so nothing is written to disk.
                baos = reportsFun.pagePortraitFooter(null, baos, (writer.getPageSize().getWidth() - 35), 15);
                reportsFun.openReport(baos);
            } else {
                // The footer pass writes the stamped PDF into the stream the user chose, and only
                // then does openPdf show it.
                reportsFun.pagePortraitFooter(baos.toByteArray(), outputStream, (writer.getPageSize().getWidth() - 35), 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
