/*
 * Builds an A4 PDF of every order in the order table, with a translated heading, the period from
 * the search controls, one row per order and a totals row, then hands it to the platform's viewer.
 * The constructor only stores the model and the UI controls, and reportGenerate does all the work
 * on each call. The PDF is first rendered into an in-memory buffer in every case. The footer
 * helper then passes it on to a file on web, to a stream from the PDF viewer service on mobile, or
 * to a returned buffer on desktop, and that result is opened.
 */
package com.briverio.esalesanalyst.module.order;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

/**
 * OrderDetailReport class to generate the order detail report as a pdf
 * from the rows of the order table, then open it for the current platform
 * (web, desktop or mobile).
 */
public class OrderDetailReport {

    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final TableView<OrderDetailModel> tblOrder;
    private final Trans hTrans;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;

    /**
     * Set only on web runs and read later inside the deferred callback that publishes the file, so
     * it must still hold the target file when that callback runs.
     */
    private File file = null;
   
    //-----------------User defined constructor
    /**
     * constructor
     * 
     * @param model: refrence of model
     * @param table: TableView<OrderDetailModel>
     * @param cbxSearchRecord: ComboBox<String>
     * @param dpkStartDate: DatePicker
     * @param dpkEndDate: DatePicker
     */
    public OrderDetailReport(Model model, TableView<OrderDetailModel> table, ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;

        platformSpecific = new PlatformSpecific();

        hTrans = new Trans(model);

        this.tblOrder = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;

    }

    /**
     * 
     * reportGenerate method writes the report header and period, adds each
     * OrderDetailModel of the table row by row, appends a totals row
     * and then adds the footer and opens the report.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        // Every branch points the PdfWriter at this in-memory buffer, and the footer step reads it
        // afterwards.
        ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
        // The final destination on web and mobile; it stays null on desktop, where the footer
        // helper returns a buffer instead.
        OutputStream outputStream = null;

        try {

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A4 with 50pt left and right margins and 30pt top and bottom margins.
            Document document = new Document(PageSize.A4, 50f, 50f, 30f, 30f);

            PdfWriter writer;

            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());

                outputStream = new FileOutputStream(file);

                writer = PdfWriter.getInstance(document, outputStream2);

            } else if (Setting.IS_DESKTOP) {

                writer = PdfWriter.getInstance(document, outputStream2);

            } else {

                // If the viewer service is absent or gives no stream, the RuntimeException thrown
                // here is not caught by the handler below and reaches the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                writer = PdfWriter.getInstance(document, outputStream2);
            }

            // Content can only be added after open, and the writer has to be attached before it.
            document.open();

            reportsFun.reportHeader(document);

            PdfPTable headerTable = new PdfPTable(1);
            headerTable.setWidthPercentage(100);

            // The heading is chosen by an exact match on the language name; any other value,
            // including null, gets the English heading.
            if ("Urdu".equals(model.getLanguageName())) {

                headerTable.addCell(reportsFun.headerTextUrdu("\u0622\u0631\u0688\u0631 \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));//Order Details

            } else {

                headerTable.addCell(reportsFun.headerTextEng("Order Details"));

            }

            document.add(headerTable);

            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));

            PdfPTable j_table = new PdfPTable(7);

            // Relative widths summing to 43, so the supplier column gets 16/43, about 37%, of the
            // table width.
            float[] columnWidths = {3f, 5f, 16f, 3f, 4f, 4f, 8f};

            reportsFun.setTotalWidthsOrReverse(j_table, columnWidths);

            // At 110% the table is wider than the text area between the margins.
            j_table.setWidthPercentage(110);
            j_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            reportsFun.addTableRow(j_table, reportsFun.tHeaderCellEng(hTrans.trans("order_no")),
                    reportsFun.tHeaderCellEng(hTrans.trans("date")),
                    reportsFun.tHeaderCellEng(hTrans.trans("supplier_name")),
                    reportsFun.tHeaderCellEng(hTrans.trans("total_quantity")),
                    reportsFun.tHeaderCellEng(hTrans.trans("estimated_price")),
                    reportsFun.tHeaderCellEng(hTrans.trans("advance_paid")),
                    reportsFun.tHeaderCellEng(hTrans.trans("pay_method_without_star")));
            
            SQL sql = new SQL(model);
            Formatter formatter = new Formatter();
            
            // Totals are summed from the raw doubles and only formatted once, in the totals row.
            double totOrderQty = 0;
            double totEstimatedPrice = 0;
            double totAdvAmount = 0;

            // Reads the table's items list, so with no items only the heading row and a totals row
            // of zeros are written.
            int size = tblOrder.getItems().size();

            for (int i = 0; i < size; i++) {

                OrderDetailModel dailyOrdTabModel = tblOrder.getItems().get(i);

                // The cell order here must match the seven headings above.
                reportsFun.addTableRow(j_table,
                        reportsFun.tDataCellEng(String.valueOf(dailyOrdTabModel.getOrderNo())),
                        reportsFun.tDataCellEng(sql.getDateFormat(dailyOrdTabModel.getDate())),
                        reportsFun.tDataCellEng(dailyOrdTabModel.getSupplierName()),
                        reportsFun.tDataCellEng(formatter.getQtyVal(dailyOrdTabModel.getOrderQty()).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getQtyVal(dailyOrdTabModel.getEstimatedPrice()).toPlainString()),
                        reportsFun.tDataCellEng(formatter.getAmtVal(dailyOrdTabModel.getAdvAmount()).toPlainString()),
                        reportsFun.tDataCellEng(dailyOrdTabModel.getPaymentMethod()));

                //calculate totals
                totOrderQty += dailyOrdTabModel.getOrderQty();
                // Example: two orders with estimated prices 100 and 250 leave totEstimatedPrice at
                // 350 after the loop.
                totEstimatedPrice += dailyOrdTabModel.getEstimatedPrice();
                totAdvAmount += dailyOrdTabModel.getAdvAmount();

            }

            // The Urdu totals row lists its cells in the reverse of the English order: blank,
            // advance, estimated price, quantity, then the label spanning three columns.
            if ("Urdu".equals(model.getLanguageName())) {

                j_table.addCell(reportsFun.tCellSpanUrduCenter("", 0));
                j_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totAdvAmount).toPlainString(), 0));
                j_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totEstimatedPrice).toPlainString(), 0));
                j_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totOrderQty).toPlainString(), 0));
                j_table.addCell(reportsFun.tCellSpanUrduCenter("\u06a9\u0644 ", 3));

            } else {

                // The label spans three columns, covering order number, date and supplier, so with
                // the four single cells after it the row fills all seven columns (3 + 4 = 7).
                j_table.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));

                j_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totOrderQty).toPlainString(), 0));
                j_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totEstimatedPrice).toPlainString(), 0));
                j_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totAdvAmount).toPlainString(), 0));
                j_table.addCell(reportsFun.tCellSpanEngCenter("", 0));

            }

            document.add(j_table);

            // Closing finishes the PDF in the buffer, so its bytes are read only after this point.
            document.close();

            if (Setting.WEB_RUN) {

                // The footer helper writes the body to the file, with the footer when footers are
                // on.

                //footer add
                byte[] byteArray = outputStream2.toByteArray();
                // The footer x position is the page width less 35pt; for A4, 595pt wide, that is
                // 560pt.
                reportsFun.pagePortraitFooter(byteArray, outputStream, writer.getPageSize().getWidth() - 35f, 15f);

                // Publishing and opening are deferred until the web view has updated; the public
                // URL stays null if the file URI cannot be turned into a URL.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {

                    String publicURL = null;
                    try {
                        publicURL = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    //Open report
                    reportsFun.openReport(publicURL);

                });

            } else if (Setting.IS_DESKTOP) {

                // On desktop the helper is given no byte array and returns the stream to open,
                // which replaces the in-memory buffer.
                outputStream2 = reportsFun.pagePortraitFooter(null, outputStream2, writer.getPageSize().getWidth() - 35f, 15f);

                //Open report
                reportsFun.openReport(outputStream2);

            } else {


                //footer add
                byte[] byteArray = outputStream2.toByteArray();
                // On mobile the PDF with its footer goes to the stream from the viewer service,
                // which is then asked to show it.
                reportsFun.pagePortraitFooter(byteArray, outputStream, writer.getPageSize().getWidth() - 35f, 15f);

                //PDF view
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);

            }

        } catch (DocumentException | IOException ex) {
            // Document and I/O failures are logged and the method returns normally.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
