/*
 * Builds a PDF that lists every customer row currently shown in the table, and adds a title, the
 * date range from the search controls, an optional area line and a four-column serial, name,
 * contact and address table. In every mode the document is first written into an in-memory byte
 * buffer. The run-mode flags then decide where the finished bytes go: web runs write a report file
 * and publish it through WebAPI, desktop runs hand the buffer itself to the footer and open steps,
 * and other platforms write to a stream chosen through PdfViewerService and then open the viewer.
 * The constructor only stores the controls, and reportGenerate reads their values at the moment it
 * is called.
 */
package com.briverio.esalesanalyst.module.customer.detail;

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
import javafx.scene.control.TextField;

/**
 * Keeps references to the on-screen controls so one instance can regenerate the report with
 * whatever they hold at each call.
 */
public class CustomerDetailReport {

    private final TableView<CustomerModel> tblCustomer;
    private final TextField txtArea;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Assigned only on the web path, and read later inside the deferred publish callback, so it
     * has to stay a field rather than a local.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final Trans hTrans;

    public CustomerDetailReport(Model model,
                                TableView<CustomerModel> tblCustomer,
                                TextField txtArea,
                                ComboBox cbxSearchRecord,
                                DatePicker dpkStartDate,
                                DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.hTrans = new Trans(model);
        this.tblCustomer = tblCustomer;
        this.txtArea = txtArea;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Document and I/O failures are logged and swallowed, so callers get no signal that no report
     * was produced. The RuntimeException raised when no PDF output stream is available is not
     * caught here.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        OutputStream out = null;
        PdfWriter writer;
        // The writer is bound to this buffer on every path, and the chosen destination only
        // receives bytes after the footer step.
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {

            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // This stream is not the writer's target; it receives the footered bytes after the
                // document is closed.
                out = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, output);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, output);
            } else {
                // An empty Optional, whether the service is missing or no directory was chosen,
                // ends generation with a RuntimeException before anything is rendered.
                out = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, output);
            }

            // The document must be open before the header or any table can be added.
            document.open();

            reportsFun.reportHeader(document);

            document.add(reportsFun.getHeaderTitle("customer_details"));
            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            int i,j;
            PdfPTable myReportTable;

            // The area row appears only when the area field holds text, and it repeats that text
            // after the translated label.
            if (!txtArea.getText().isEmpty()) {
                myReportTable = new PdfPTable(1);
                myReportTable.setWidthPercentage(100);
                myReportTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                myReportTable.addCell(reportsFun.headerTextEng(hTrans.trans("area_c") + " " + txtArea.getText()));
                document.add(myReportTable);
            }

            int colWidth = 4;
            myReportTable = new PdfPTable(colWidth);
            // Relative widths 3:10:8:12 sum to 33, so the serial column gets about 9% of the row
            // and the address column about 36%.
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 10, 8, 12});
            myReportTable.setWidthPercentage(100);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            //Design Table header section
            reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")), reportsFun.tHeaderCellEng(hTrans.trans("customer_name")), reportsFun.tHeaderCellEng(hTrans.trans("contact_no")), reportsFun.tHeaderCellEng(hTrans.trans("address")));


            // The serial shown is a 1-based running count, so three table rows print as 1, 2 and
            // 3. The row count j is taken once before the loop.
            int count = 0;
            i = 0;
            j = tblCustomer.getItems().size();
            while (i < j) {
                CustomerModel customerModel = tblCustomer.getItems().get(i);
                String name = customerModel.getName();
                String phone = customerModel.getPhone();
                String address = customerModel.getAddress();
                count++;
                reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(count)), reportsFun.tDataCellEng(name), reportsFun.tDataCellEng(phone), reportsFun.tDataCellEng(address));
                i++;
            }

            document.add(myReportTable);
            // Closing flushes the remaining content into the buffer, so toByteArray below sees the
            // complete PDF.
            document.close();

            if (Setting.WEB_RUN) {
                // The footer call writes the finished bytes to the stream, with the footer when
                // footers are on; the footer sits 35 points in from the right page edge and 15 up
                // from the bottom.
                reportsFun.pagePortraitFooter(output.toByteArray(), out, writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred until WebAPI's next update. If the file URL is malformed,
                // the error is logged and openReport receives a null path.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String myPath = null;
                    try {
                        myPath = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException x) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, x);
                    }
                    reportsFun.openReport(myPath);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer step gets no byte array and the buffer itself, and its
                // returned stream replaces output as what gets opened.
                output = reportsFun.pagePortraitFooter(null, output, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(output);
            } else {
                reportsFun.pagePortraitFooter(output.toByteArray(), out, writer.getPageSize().getWidth() - 35, 15);
                // The viewer is opened only after the footered bytes have been written to the
                // chosen stream. If the service is absent, nothing is opened.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException i) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, i);
        }
    }

}
