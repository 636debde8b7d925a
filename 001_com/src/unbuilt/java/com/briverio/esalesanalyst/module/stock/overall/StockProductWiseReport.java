/*
 * Builds a PDF stock report for one product from the rows currently in a JavaFX table, using iText
 * and the ReportsFun helpers. reportGenerate picks its output target from the Setting flags: a
 * file for a web run, an in-memory stream for desktop, and a file otherwise. It then writes a
 * header, a product title, a date-range or search label and a nine-column row table ending in a
 * quantity total, and closes the document. A second pass stamps page footers onto the finished
 * bytes before the report is opened. Failures are logged and never rethrown.
 */
package com.briverio.esalesanalyst.module.stock.overall;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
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

public class StockProductWiseReport {

    /**
     * Rows are read from getItems() in list order, so the PDF follows whatever the table's item
     * list holds when reportGenerate runs.
     */
    private TableView<StockOverAllModel> tblStock;
    private String productName;
    /**
     * Its selected item is read only when a date picker is empty, and toString is called on it, so
     * it must then have a selection.
     */
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * This is assigned only on the web-run and non-desktop branches; on desktop it stays null
     * because the PDF lives in outputStream.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    /**
     * The controls are kept by reference, so their values are read when reportGenerate runs, not
     * when the object is constructed.
     */
    public StockProductWiseReport(Model model, TableView<StockOverAllModel> table, ComboBox cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate, String productName) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        tblStock = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.productName = productName;
    }

    /**
     * Each call rebuilds the whole report from the current table and control state. On the file
     * branches it overwrites the same fixed path every time.
     */
    public void reportGenerate() {
        // Only the desktop branch writes into this stream. It later holds the final PDF that is
        // handed to openReport.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            PdfPTable tableForTitle = new PdfPTable(1);
            LocalDate date = null;
            String batchNo = "";
            double purchasePrice = 0;
            double qty = 0;
            double totalPrice = 0;
            LocalDate expiryDate = null;
            String stockType = "";
            String description = "";
            double totalQty = 0;
            Formatter formatter = new Formatter();
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // The page is A4 with margins of 50 points on the left and right and 30 points on the
            // top and bottom.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;

            // WEB_RUN is tested first, so if both flags are set the report goes to a file and the
            // web branch is used.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/StockProductWiseReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/StockProductWiseReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            document.open();
            ReportsFun reportsFun = new ReportsFun(model);

            //Header Part
            reportsFun.reportHeader(document);

            //Stock table create
            PdfPTable myReportTable = new PdfPTable(9);

            //set table width for particular columns
            myReportTable.setTotalWidth(new float[]{3, 8, 8, 5, 6, 8, 8, 8, 8});

            //Print Product name on top
            if ("Urdu".equals(model.getLanguageName())) {
                // Only the exact language name "Urdu" selects the Urdu helpers here; every other
                // value falls through to English.
                tableForTitle.addCell(reportsFun.headerTextUrdu("Product Name: " + productName));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Product Name: " + productName));
            }
            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);

            //Date range add
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // If either date is missing, the combo box's selected text replaces the date range as
            // the report label.
            if (dpkStartDate.getValue() == null || dpkEndDate.getValue() == null) {
                // This block tests for "English" rather than "Urdu", so a language name other than
                // those two gets the Urdu label here.
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().
                            getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().
                            getSelectedItem().toString() + " کی رپورٹ"));
                }
            } else {
                // The dates are turned to text and parsed back into new pickers, which yields the
                // same LocalDate values for formatting.
                DatePicker dpkStart = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkEnd = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    // dtf prints day/month/year, so the fifth of March appears as 05/03 followed
                    // by the four-digit year.
                    tableForDate.addCell(reportsFun.headerTextUrdu(dtf.format(dpkStart.getValue())
                            + " -  " + dtf.format(dpkEnd.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(dtf.format(dpkStart.getValue())
                            + " - " + dtf.format(dpkEnd.getValue())));
                }
            }
            //Add date table
            document.add(tableForDate);

            //Report Table Header
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کل قیمت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("خاتمے کی تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("اسٹاک کی قسم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Batch No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("QTY"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("T.Pur Price"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Expiry Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Stock Type"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Description"));
            }
            
            // Here SQL is used only for its date and amount formatting helpers; no query is run.
            SQL sql = new SQL(model);
            
            //Table properties
            myReportTable.setWidthPercentage(110);
            // At 110 percent the table is wider than the text area. The nine widths set above act
            // as proportions summing to 62, so the '#' column gets 3/62 of it.
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            // This is a 1-based serial number for the first column, always equal to i + 1.
            int ii = 0;
            int size = tblStock.getItems().size();
            for (int i = 0; i < size; i++) {
                StockOverAllModel obj = tblStock.getItems().get(i);
                date = obj.getDate();
                batchNo = obj.getBatchNo();
                purchasePrice = obj.getPurchasePrice();
                qty = obj.getQty();
                totalPrice = obj.getTotalPurchase();
                expiryDate = obj.getExpiryDate();
                stockType = obj.getStockType();
                description = obj.getDescription();
                // The quantity of every listed row is summed regardless of stock type; for
                // example, rows of 10, 5.5 and 2 give 17.5 as the available quantity.
                totalQty += obj.getQty();
                ++ii;
                // Data cells use the English cell style even in Urdu mode, so only the headers and
                // labels change with the language.
                myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(ii)));
                myReportTable.addCell(reportsFun.tDataCellEng(sql.getDateFormate(date)));
                myReportTable.addCell(reportsFun.tDataCellEng(batchNo));
                myReportTable.addCell(reportsFun.tDataCellEng(sql.getAmountFormat(purchasePrice)));
                myReportTable.addCell(reportsFun.tDataCellEng(sql.getAmountFormat(qty)));
                myReportTable.addCell(reportsFun.tDataCellEng(sql.getAmountFormat(totalPrice)));
                myReportTable.addCell(reportsFun.tDataCellEng(sql.getDateFormate(expiryDate)));
                myReportTable.addCell(reportsFun.tDataCellEng(stockType));
                myReportTable.addCell(reportsFun.tDataCellEng(description));
            }
            if ("Urdu".equals(model.getLanguageName())) {
                // A span of 9 makes the total fill one full row across all columns of the table.
                myReportTable.addCell(reportsFun.tCellSpanUrdu("دستیاب مقدار: "
                        + formatter.getQtyVal(totalQty).toPlainString(), 9));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEng("Avail Qty: "
                        + formatter.getQtyVal(totalQty).toPlainString(), 9));
            }
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(myReportTable);

            // The PDF is complete only after close, and the footer pass below relies on the
            // finished bytes.
            document.close();

            if (Setting.WEB_RUN) {
                // The whole file must be read before the FileOutputStream on the same path is
                // opened, because opening that stream truncates the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The footer x position is the page width minus 35; on A4, which is 595 points
                // wide, that is 560, with y at 15.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35,
                        15);
                // The public file is created and opened inside runAfterUpdate, after the footer
                // pass has rewritten the file.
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
                // The in-memory bytes are copied out and the stream reset before it is passed back
                // in for the footer pass.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().
                        getWidth() - 35, 15);
                // outputStream now holds the footer-stamped PDF, and the report is opened straight
                // from memory.
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35,
                        15);
                // The PDF is shown only if a PdfViewerService is present; otherwise the file is
                // written but not opened.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            // Errors are only logged, and reportGenerate returns normally, so the caller cannot
            // tell that the report failed.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            // This catches read and write failures from the footer pass on the file branches.
            Logger.getLogger(StockProductWiseReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
