/*
 * Renders the rows currently held by the supplier table into an A4 portrait PDF and delivers it to
 * whatever output the running platform uses. The constructor only stores the table, the
 * date-filter controls and helper objects, and reportGenerate builds the whole report in one call.
 * In every platform branch the PdfWriter writes into an in-memory buffer. Only after
 * document.close does the ReportsFun footer step copy those bytes, with page footers added, to the
 * real destination: a report file on web runs, a fresh buffer on desktop, or a stream from the PDF
 * viewer service otherwise.
 */
package com.briverio.esalesanalyst.module.supplier.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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

public class SupplierDetailReports {

    private final TableView<SupplierModel> tblSupplier;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;

    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    /**
     * Assigned only in the web branch of reportGenerate. It is kept as a field so the callback
     * queued with runAfterUpdate can still read it after the method has returned.
     */
    private File file = null;

    public SupplierDetailReports(Model model, TableView<SupplierModel> tblSupplier, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        hTrans = new Trans(model);
        this.tblSupplier = tblSupplier;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * DocumentException and IOException are logged and swallowed. The RuntimeException thrown when
     * no mobile PDF stream is available is not caught here and reaches the caller.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            String name = "", company = "", email = "", phoneNo = "", address = "", cnic = "";
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);//Floats-left,right,top,bottom
            PdfWriter writer;
            // The web branch opens the target file now, but the writer still goes to the buffer,
            // because the footer step later writes the finished bytes into this file.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // The destination stream comes from the PDF viewer service's directory chooser,
                // using the name from getPdfName1. An empty result throws before any page is
                // written.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(pdfService -> pdfService.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();
            reportsFun.reportHeader(document);
            document.add(reportsFun.getHeaderTitle("supplier_details"));
            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            //For Report Table 6 columns
            PdfPTable myReportTable = new PdfPTable(6);
            // These relative widths sum to 46, so the supplier column gets 13/46 (about 28
            // percent) and the serial column about 5 percent. The 110 percent width makes the
            // table wider than the space between the side margins.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{2.5f, 13, 10.5f, 6, 7.2f, 6.8f});
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            //Main body headers
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")), reportsFun.tHeaderCellEng(hTrans.trans("supplier")), reportsFun.tHeaderCellEng(hTrans.trans("company_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("phone_no")), reportsFun.tHeaderCellEng(hTrans.trans("cnic")), reportsFun.tHeaderCellEng(hTrans.trans("address")));

            // The printed serial counts from 1 in the order of the table's item list and does not
            // use the model's clmSrNo. With an empty table only the header row is emitted.
            int serialNo = 0;
            for (SupplierModel item : tblSupplier.getItems()) {
                name = item.getClmName();
                company = item.getClmCompany();
                email = item.getClmEmail();
                phoneNo = item.getClmPhone();
                cnic = item.getClmCNIC();
                address = item.getClmAddress();
                serialNo++;

                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serialNo)),
                        reportsFun.tDataCellEng(name), reportsFun.tDataCellEng(company),
                        reportsFun.tDataCellEng(phoneNo), reportsFun.tDataCellEng(cnic),
                        reportsFun.tDataCellEng(address));
            }

            document.add(myReportTable);
            document.close();
            // The footer x position is page width minus 35, so on the 595-point-wide portrait A4
            // page footers sit at x 560, y 15.
            if (Setting.WEB_RUN) {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // This runs after the web view updates: the written file is published through the
                // web API and its path is opened. If the URL cannot be built, the error is logged
                // and openReport receives a null path.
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
                // On desktop the helper gets no byte array plus the buffer itself, and the buffer
                // it returns replaces the original before being opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
