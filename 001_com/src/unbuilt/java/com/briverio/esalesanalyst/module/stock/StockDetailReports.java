/*
 * Builds and opens a PDF of the stock rows in the table given to the constructor. It follows the
 * staff report's pipeline: choose a target by run mode, write the header, a title and a subtitle,
 * fill a five-column table, close, rewrite through reportFooterPage and open in the matching
 * viewer. The low-stock checkbox is read when the report is generated and only changes the title.
 * The rows printed are whatever the table holds at that moment.
 */
package com.briverio.esalesanalyst.module.stock;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.jfoenix.controls.JFXCheckBox;
import com.dalnodor.webapi.WebAPI;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class StockDetailReports {

    /**
     * The table and checkbox are kept as references. Each reportGenerate call therefore reflects
     * their state at call time, not at construction.
     */
    private TableView<StockModel> tblStock;
    private JFXCheckBox cbxLowStock;
    /**
     * Set only in the web and file branches, and read again after close and inside the deferred
     * web task.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    public StockDetailReports(Model model, TableView<StockModel> table, JFXCheckBox cbxLowStock) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.tblStock = table;
        this.cbxLowStock = cbxLowStock;
    }

    /**
     * Rows are printed in table order, numbered from 1. An empty table gives a report with only
     * the header row.
     */
    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            PdfPTable table_For_Title = new PdfPTable(1);
            String productName = "";
            String company = "";
            String unit = "";
            double qty = 0.0;
            Formatter formatter = new Formatter();
            // A4 page with 50-point side margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);

            PdfWriter writer = null;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/StockDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/StockDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(5);
            // Five widths for five columns; a length mismatch makes iText throw a
            // DocumentException. The values sum to 30, so the # column gets 3/30 = 10% of the
            // table width and the company column 8/30.
            my_report_table.setTotalWidth(new float[]{3, 5, 8, 8, 6});

            // The checkbox chooses only the heading text. No rows are filtered here.
            if (cbxLowStock.isSelected()) {
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("کم مال کی تفصیلات"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Low Stock Details"));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Stock Details"));
                }
            }

            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);

            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Unlike the other tests, this one checks "English". Any other language name gets the
            // Urdu subtitle.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }
            document.add(tableForDate);
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("دستیاب مقدار"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Item Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Company"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Unit"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("QTY"));
            }
            // Width and alignment apply when the table is laid out at document.add, so setting
            // them after the header cells still takes effect.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            int serialno = 0;
            // The item count is read once, before the loop starts.
            int as = tblStock.getItems().size();
            for (int i = 0; i < as; i++) {
                // Inside the loop this local named model hides the Model field. After the loop,
                // model refers to the field again.
                StockModel model = (StockModel) tblStock.getItems().get(i);
                productName = model.getProductName();
                company = model.getCompanyName();
                unit = model.getUom();
                qty = model.getQty();
                // The serial is incremented before printing, so the row at i = 0 shows 1.
                serialno = serialno + 1;
                my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                my_report_table.addCell(reportsFun.tDataCellEng(productName));
                my_report_table.addCell(reportsFun.tDataCellEng(company));
                my_report_table.addCell(reportsFun.tDataCellEng(unit));
                // A NaN quantity prints as an empty cell. Otherwise toPlainString keeps exponent
                // notation out, so a value held as 1E+3 prints as 1000.
                my_report_table.addCell(reportsFun.tDataCellEng(Double.isNaN(qty) ? "" : formatter.getQtyVal(qty).toPlainString()));
            }
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);

            // Closing completes the PDF before any bytes are read back.
            document.close();
            if (Setting.WEB_RUN) {
                // The file is read fully before the next line truncates the same path by opening a
                // new FileOutputStream.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // For A4 this gives x = 595 - 35 = 560 and y = 15.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The deferred task uses the Model field. If the URL conversion throws, openReport
                // receives a null path.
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
                byte[] bytes = outputStream.toByteArray();
                // reset empties the stream after its bytes are copied, so only the rewritten PDF
                // from reportFooterPage ends up in the stream that openReport reads.
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Services.get returns an Optional, so with no viewer service the file is written
                // but not opened.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(StockDetailReports.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
