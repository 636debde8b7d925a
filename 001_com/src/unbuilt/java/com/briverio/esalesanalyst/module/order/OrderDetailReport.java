/*
 * Renders the orders currently shown in a JavaFX table as an A4 PDF with iText and then opens it.
 * The output target depends on Setting flags: a web run writes to a file and publishes it through
 * WebAPI, a desktop run writes into an in-memory buffer, and any other platform writes a local
 * file opened through Gluon's PdfViewerService. The content is built first and the document
 * closed; then the finished bytes are read back and handed, with an output, to
 * ReportsFun.reportFooterPage. Language from the Model chooses Urdu or English text for every
 * cell.
 */
package com.briverio.esalesanalyst.module.order;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class OrderDetailReport {

    /**
     * Rows printed are exactly the table's current items, in table order, so any filtering done on
     * screen carries into the report.
     */
    private final TableView<OrderDetailModel> tblOrder;
    /**
     * These three controls only choose the subtitle: a date range when both pickers have values,
     * otherwise the combo's selected item.
     */
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only in the web and non-desktop branches; reused after close to read back and rewrite
     * the PDF, and stays null on desktop.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    /**
     * Only stores references; no report work happens until reportGenerate is called.
     */
    public OrderDetailReport(Model model, TableView<OrderDetailModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.tblOrder = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;

    }

    /**
     * Every checked exception below is logged at SEVERE and swallowed, so the caller returns
     * normally and no report opens.
     */
    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Day, month, four-digit year separated by slashes; used only for the subtitle's date
            // range.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            PdfPTable table_For_Title = new PdfPTable(1);
            // Margins are 50 points left and right, 30 top and bottom.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            // WEB_RUN is tested first, so if both flags are true the web path wins.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/OrderDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/OrderDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The document must be open before any header or table can be added to it.
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            // Seven columns, matching the seven header cells and seven data cells per row; widths
            // 3,4,10,3,4,4,11 sum to 39, so supplier name takes 10/39 and description 11/39 of the
            // row.
            PdfPTable my_report_table = new PdfPTable(7);
            my_report_table.setTotalWidth(new float[]{3, 4, 10, 3, 4, 4,11 });
            // Title and column headers treat every language other than Urdu as English, while the
            // combo subtitle and the data rows treat every language other than English as Urdu.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("آرڈر کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Order Details"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // The picker values are rebuilt from their ISO text, giving equal LocalDate values
                // in fresh pickers.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(datePicker1.getValue() + " -  " + formatter.format(datePicker2.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format(datePicker1.getValue()) + " - " + formatter.format(datePicker2.getValue())));
                }
            } else {
                if ("English".equals(model.getLanguageName())) {
                    // The combo item's text plus " Report" becomes the subtitle.
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            }
            document.add(tableForDate);

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("آرڈر نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("سپلائر کے نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ٹی آرڈر کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ایڈوانس ادائیگی"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ادائیگی کا طریقہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
            } else {

                my_report_table.addCell(reportsFun.tHeaderCellEng("Order No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Supplier Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("T.Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Advance Payment"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Payment Method"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
            }
            // 110 percent of the space between the margins: A4 is 595 points wide, less 100 points
            // of margin, so the table spans about 544.5 points and overhangs the margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            OrderDetailModel orderDetailModel;
            SQL sql = new SQL(model);
            Formatter formatter1 = new Formatter();
            // The item count is read once, before the loop.
            int size = tblOrder.getItems().size();
            for (int i = 0; i < size; i++) {
                orderDetailModel = tblOrder.getItems().get(i);
                if ("English".equals(model.getLanguageName())) {
                    // Concatenating with the empty string turns the int order number into cell
                    // text.
                    my_report_table.addCell(reportsFun.tDataCellEng("" + orderDetailModel.getOrderNo()));
                    // Row dates use the SQL helper's getDateFormate, not the slash formatter
                    // declared above.
                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getDateFormate(orderDetailModel.getDate())));
                    my_report_table.addCell(reportsFun.tDataCellEng(orderDetailModel.getSupplierName()));
                    // Quantity and amount go through the Formatter helper, and toPlainString
                    // renders each result as text.
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(orderDetailModel.getOrderQty()).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(orderDetailModel.getAdvAmount()).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(orderDetailModel.getPaymentMethod()));
                    my_report_table.addCell(reportsFun.tDataCellEng(orderDetailModel.getDescription()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + orderDetailModel.getOrderNo()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getDateFormate(orderDetailModel.getDate())));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(orderDetailModel.getSupplierName()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(orderDetailModel.getOrderQty()).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(orderDetailModel.getAdvAmount()).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(orderDetailModel.getPaymentMethod()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(orderDetailModel.getDescription()));
                }

            }
            // Runs while the document is still open and before the table is added; the later
            // reportFooterPage pass works on the closed file's bytes instead.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // Closing flushes the complete PDF to the file or buffer; each branch below then reads
            // those bytes back.
            document.close();
            if (Setting.WEB_RUN) {
                // The whole file is read into memory before the FileOutputStream reopens it,
                // because opening that stream truncates the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The footer position is page width minus 35 by 15; for A4 that is 595 − 35 = 560
                // points across and 15 up.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred through runAfterUpdate; if the file URL cannot be built,
                // path stays null and openReport is still called with it.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The stream's bytes are copied out and the stream is emptied before it is passed
                // back as the output, so the footer pass writes only the stamped document into the
                // buffer.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The buffer now holds only the stamped PDF, which is opened straight from memory.
                reportsFun.openReport(outputStream);
            } else {
                // Same read-before-truncate order as the web branch, since the file is both source
                // and destination.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The PDF opens only if the platform provides a PdfViewerService; otherwise the
                // file is written and nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(t -> {
                    t.openPdf(file);
                });
            }
        } catch (BadElementException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(OrderDetailReport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
