/*
 * Builds an A4 price-list PDF from the rows currently in a JavaFX table and opens it. The single
 * method reads the caller's table, date pickers, search combo box and the model's language name at
 * call time. It writes a title, a date-range or search line and a seven-column table, closes the
 * document, then rereads the bytes to stamp a page footer. Setting flags decide where output goes:
 * a file published through WebAPI, an in-memory stream opened on the desktop, or a file handed to
 * the platform PDF viewer.
 */
package com.briverio.esalesanalyst.module.pricelist;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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

public class PriceListReports {

    private TableView<PriceListModel> tblPriceList;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Set only in the web and device branches of reportGenerate; the desktop branch leaves it null
     * and works entirely in memory.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    //Constructor
    public PriceListReports(Model model, TableView<PriceListModel> table, ComboBox cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        // Stores references to the caller's controls rather than their values, so each
        // reportGenerate call reflects whatever rows, dates and selection they hold at that
        // moment.
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblPriceList = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Checked exceptions from iText and file I/O are only logged, so the caller gets no signal
     * when the report fails part way.
     */
    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PdfWriter writer;
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            //Title
            PdfPTable table_For_Title = new PdfPTable(1);
            // A4 with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50f, 50f, 30f, 30f);
            writer = null;
            // The writer target must match the post-processing branch below: the web and device
            // branches write to a file that is reread after close, while the desktop branch fills
            // outputStream.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/PriceList.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.DESKTOP_RUN) {
                writer = PdfWriter.getInstance(document, outputStream);

            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/PriceList.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(7);
            // With the percentage width set below, these act as proportions that sum to 51, so the
            // serial column gets 3/51 of the table width and each of the other six columns gets
            // 8/51.
            my_report_table.setTotalWidth(new float[]{3, 8, 8, 8, 8, 8, 8});
            //language setting
            if ("Urdu".equals(model.getLanguageName())) {
                //set language to urdu
                table_For_Title.addCell(reportsFun.headerTextUrdu("قیمتوں کی فہرست"));//set title here

            } else {
                //set language to English
                table_For_Title.addCell(reportsFun.headerTextEng("Price List"));//set title here
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            //For Date
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // A range is printed only when both pickers hold a value, each formatted as
            // day/month/four-digit year with a dash between; otherwise the line falls back to the
            // search combo's selection.
            if ((dpkStartDate.getValue() != null && dpkEndDate.getValue() != null)) {
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format((datePicker1.getValue())) + " - " + formatter.format(datePicker2.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format((datePicker1.getValue())) + " - " + formatter.format(datePicker2.getValue())));
                }

            } else {
                // This test is for English, unlike the title's test for Urdu, so any other
                // language name gets the Urdu text here. A selection must exist: a null selected
                // item throws NullPointerException, which none of the catch clauses handle.
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            }
            document.add(tableForDate);

            if ("Urdu".equals(model.getLanguageName())) {
                //language setting
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تھوک قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تبصرہ"));

            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Batch No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Purchase Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sales Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Wholesale Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Comment"));
            }
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            //adding table rows and cells
            int serialno = 0;
            // Rows come from the table's items list in its current order, and the serial number
            // counts from 1, so the third row prints 3.
            int itemCount = tblPriceList.getItems().size();
            for (int i = 0; i < itemCount; i++) {
                PriceListModel priceListItem = tblPriceList.getItems().get(i);
                serialno++;
                // Data cells use the English cell style in both languages. Prices become text by
                // concatenating a double, so 120 prints as 120.0 and 12.5 as 12.5.
                my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                my_report_table.addCell(reportsFun.tDataCellEng(priceListItem.getProductName()));
                my_report_table.addCell(reportsFun.tDataCellEng(priceListItem.getBatchNo()));
                my_report_table.addCell(reportsFun.tDataCellEng("" + priceListItem.getPurchasePrice()));
                my_report_table.addCell(reportsFun.tDataCellEng("" + priceListItem.getSaleItem()));
                my_report_table.addCell(reportsFun.tDataCellEng("" + priceListItem.getWholesalePrice()));
                my_report_table.addCell(reportsFun.tDataCellEng(priceListItem.getComment()));
            }

            // Runs while the document is still open and before the table is added, passing the
            // writer for the portrait layout.
            reportsFun.reportFooterForPortrait(writer, document);

            //report table add
            document.add(my_report_table);
            // Closing finishes the PDF; the branches below read the finished bytes back to add the
            // footer stamp.
            document.close();

            if (Setting.WEB_RUN) {
                // The bytes must be read before the FileOutputStream below is opened, because
                // opening it truncates the same file. The stamp sits at the page width less 35
                // points, 15 points up; for a 595-point-wide A4 page that is x = 560.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35f, 15f);
                // Publishing waits for WebAPI's update callback; if the file's URL cannot be
                // formed, the error is logged and openReport receives a null path.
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
                // The stream is emptied after its bytes are read, so the rewritten bytes replace the
                // original content.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // Opens the report straight from the in-memory stream that now holds the stamped
                // copy.
                reportsFun.openReport(outputStream);

            } else {
                // Same read-then-truncate rewrite of the file as the web branch; the viewer opens
                // it only when a PdfViewerService is available, and nothing opens otherwise.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35f, 15f);
                Services.get(PdfViewerService.class).ifPresent(pdfViewer -> pdfViewer.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PriceListReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
