/*
 * Builds a PDF of the product-wise stock rows currently in a JavaFX table and hands it to the
 * platform's viewer. reportGenerate first writes the whole document into an in-memory buffer. It
 * then passes those bytes to ReportsFun.pagePortraitFooter, which writes to a report file on a web
 * run, returns the buffer that is opened on desktop, or writes to a stream chosen through the
 * mobile PDF viewer service. The caption comes from the date pickers when both hold a value, and
 * from the search-record combo box otherwise. model.getLanguageName() picks Urdu or English cells
 * throughout.
 */
package com.briverio.esalesanalyst.module.stock.overall;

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
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class StockProductWiseReport {

    /**
     * Source of the report rows; reportGenerate reads its items list at call time, in list order.
     */
    private final TableView<StockOverAllModel> tblStock;

    private final String productName;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only on a web run, where it is both the footer output target and the file later
     * published through the web API.
     */
    private File file = null;

    private final Model model;
    private final PlatformSpecific platformSpecific;

    /**
     * Keeps references to the live controls rather than their values, so the pickers and combo box
     * are read when reportGenerate runs, not when this object is built.
     */
    public StockProductWiseReport(Model model, TableView<StockOverAllModel> tblStock, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, String productName) {

        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblStock = tblStock;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.productName = productName;
    }

    /**
     * DocumentException and IOException are logged and the report is dropped. The RuntimeException
     * thrown when no PDF output stream is available is not caught here and reaches the caller.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream outputstream = null;

        try {

            PdfPTable table_For_Title = new PdfPTable(1);
            // Running sum of every row's quantity, printed in the closing total row.
            double totalQty = 0.0;
            Formatter formatter = new Formatter();
            DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A4 with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;

            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());

                outputstream = new FileOutputStream(file);
                // On every branch the writer targets the in-memory buffer, because the footer step
                // needs the finished bytes; the file stream opened above only receives output
                // after the document is closed.
                writer = PdfWriter.getInstance(document, baos);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, baos);
            } else {

                // When the run is neither web nor desktop, the output stream comes from the PDF
                // viewer service's directory chooser under the same generated name; a missing
                // service or stream throws.
                outputstream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                writer = PdfWriter.getInstance(document, baos);
            }

            // The document has to be open before reportHeader and the add calls below write into
            // it.
            document.open();

            reportsFun.reportHeader(document);

            PdfPTable my_report_table = new PdfPTable(9);
            // The nine widths act as relative widths summing to 70, so the # column gets 3/70 of
            // the table width and each 8-unit column gets 8/70.
            my_report_table.setTotalWidth(new float[]{3f, 8f, 8f, 5f, 6f, 8f, 8f, 8f, 8f});

            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("Product Name: " + productName));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Product Name: " + productName));
            }

            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable table1 = new PdfPTable(1);
            table1.setWidthPercentage(200);
            table1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A date-range caption needs both pickers set; with only one set, the search-record
            // caption below is used instead.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {

                DatePicker dpkStartDate1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkEndDate1 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                if ("Urdu".equals(model.getLanguageName())) {

                    // Both dates print in the dd/MM/yyyy pattern, joined by a dash.
                    table1.addCell(reportsFun.headerTextUrdu(formatter1.format(dpkStartDate1.getValue()) + " -  " + formatter1.format(dpkEndDate1.getValue())));
                } else {
                    table1.addCell(reportsFun.headerTextEng(formatter1.format(dpkStartDate1.getValue()) + " - " + formatter1.format(dpkEndDate1.getValue())));
                }

            } else {   //caption for search record

                // This test checks for English rather than Urdu, so any language name other than
                // English gets the Urdu caption, while the header and row cells treat every
                // non-Urdu name as English.
                if ("English".equals(model.getLanguageName())) {
                    table1.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                } else {
                    table1.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " \u06a9\u06cc \u0631\u067e\u0648\u0631\u0679"));
                }

            }

            document.add(table1);

            // Nine header cells fill exactly one row of the nine-column table, so the nine data
            // cells added per item below each start a fresh row.
            if ("Urdu".equals(model.getLanguageName())) {

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u062a\u0627\u0631\u06cc\u062e"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0628\u06cc\u0686 \u0646\u0645\u0628\u0631"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0642\u06cc\u0645\u062a"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0645\u0642\u062f\u0627\u0631"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u06a9\u0644 \u0642\u06cc\u0645\u062a"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u062e\u0627\u062a\u0645\u06d2 \u06a9\u06cc \u062a\u0627\u0631\u06cc\u062e"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0627\u0633\u0679\u0627\u06a9 \u06a9\u06cc \u0642\u0633\u0645"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u062a\u0641\u0635\u06cc\u0644"));

            } else {

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Batch No"));

                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("QTY"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("T.Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Expiry Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Stock Type"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
            }

            SQL sql = new SQL(model);

            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Row numbers start at 1 because count is incremented before its cell is written.
            int count = 0;
            for (int i = 0; i < tblStock.getItems().size(); i++) {

                StockOverAllModel sb = tblStock.getItems().get(i);

                LocalDate date = sb.getDate();
                String batchNo = sb.getBatchNo();
                double purPrice = sb.getPurchasePrice();
                double qty = sb.getQty();
                double totalPrice = sb.getTotalPurchase();
                LocalDate expDate = sb.getExpiryDate();
                String stockTy = sb.getStockType();
                String desc = sb.getDescription();

                // Only quantity is summed; prices and totals appear per row only. For example,
                // rows with quantities 5 and 2.5 give 7.5 in the total row.
                totalQty = totalQty + sb.getQty();

                count++;

                if ("Urdu".equals(model.getLanguageName())) {  //if language Urdu

                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(count)));
                    // Dates and numbers are formatted by the SQL helper, and quantity uses the
                    // same amount formatter as the prices.
                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getDateFormat(date)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(batchNo));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getAmountFormat(purPrice)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getAmountFormat(qty)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getAmountFormat(totalPrice)));

                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getDateFormat(expDate)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(stockTy));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(desc));

                } else {

                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(count)));
                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getDateFormat(date)));
                    my_report_table.addCell(reportsFun.tDataCellEng(batchNo));
                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getAmountFormat(purPrice)));
                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getAmountFormat(qty)));
                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getAmountFormat(totalPrice)));

                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getDateFormat(expDate)));
                    my_report_table.addCell(reportsFun.tDataCellEng(stockTy));
                    my_report_table.addCell(reportsFun.tDataCellEng(desc));
                }

            }

            if ("Urdu".equals(model.getLanguageName())) {  //if language Urdu
                // A span of 9 makes the available-quantity total a single cell across the full row
                // after the last item.
                my_report_table.addCell(reportsFun.tCellSpanUrdu("\u062f\u0633\u062a\u06cc\u0627\u0628 \u0645\u0642\u062f\u0627\u0631: " + formatter.getQtyVal(totalQty).toPlainString(), 9));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEng("Avail Qty: " + formatter.getQtyVal(totalQty).toPlainString(), 9));
            }

            document.add(my_report_table);

            // Closing flushes the complete PDF into baos, and each footer call below reads baos,
            // so they have to run after this.
            document.close();

            // The footer's x argument is page width minus 35, which on 595-point-wide A4 gives
            // 560; the y argument is 15 on every branch.
            if (Setting.WEB_RUN) {

                // pagePortraitFooter writes the PDF, footer-stamped when footers are on, to the
                // stream.

                reportsFun.pagePortraitFooter(baos.toByteArray(), outputstream, writer.getPageSize().getWidth() - 35, 15);

                // Publishing and opening run in a callback handed to the web API's runAfterUpdate,
                // not inline.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {

                    // Turns the saved report file into a public path; if the URL conversion fails,
                    // the error is logged and openReport receives null.
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                    }
                    reportsFun.openReport(path);

                });
            } else if (Setting.IS_DESKTOP) {

                // On desktop nothing is written to a file here: null bytes and the buffer are
                // passed in, and the returned buffer replaces baos before it is opened.
                baos = reportsFun.pagePortraitFooter(null, baos, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(baos);

            } else {


                // Writes the footer-stamped PDF to the chooser's stream, and only then asks the
                // viewer service to open it.
                reportsFun.pagePortraitFooter(baos.toByteArray(), outputstream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {

            // Logged with no message; nothing else is done, so no report appears.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
