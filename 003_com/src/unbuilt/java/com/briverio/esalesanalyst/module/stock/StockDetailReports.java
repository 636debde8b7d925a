/*
 * Writes a stock detail PDF from the rows of a TableView, in a product-wise layout (seven columns,
 * including a stock worth read from the database) or a batch-wise layout (six columns, one row per
 * batch). reportGenerate is the only entry point: it picks a destination from the Setting flags,
 * writes the title, header row, data rows and total row, then closes the document. Afterwards it
 * reads the finished bytes back, has reportFooterPage stamp them and opens the result. For web
 * runs the stamped file is published through WebAPI, on desktop it is kept in a memory buffer, and
 * on other platforms it goes to the platform PDF viewer. Failures are logged and not rethrown.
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
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class StockDetailReports {

    private TableView<StockModel> tblStock;
    /**
     * Set only in the web and non-desktop branches; on desktop it stays null and the byte buffer
     * is used.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private String reportType;
    /**
     * Only read in the batch-wise layout, where false adds a HAVING clause that drops batches
     * whose summed quantity is not positive.
     */
    private boolean isEmptyStock;
    private Connection dbCon;

    public StockDetailReports(Model model, TableView<StockModel> tblStock, String reportType, boolean isEmptyStock) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(model);
        // Compared exactly with "Product Wise"; any other value produces the batch-wise layout.
        this.reportType = reportType;
        this.isEmptyStock = isEmptyStock;
        this.tblStock = tblStock;
    }

    public void reportGenerate() {
        // Only written to on desktop, where it holds both the first pass of the PDF and the
        // stamped version.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            PdfPTable table;
            String itemName = "", company = "", location = "", uom = "";
            // Running totals across all rows; totalStockWorth is only accumulated and printed in
            // the product-wise layout.
            double totalQty = 0, qty = 0, totalStockWorth = 0;
            Formatter formatter = new Formatter();
            // A4 with left and right margins of 50 points and top and bottom margins of 30.
            Document doc = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            // WEB_RUN is checked first, so it wins even if IS_DESKTOP is also set.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/StockDetail.pdf");
                writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(doc, out);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/StockDetail.pdf");
                writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
            }
            doc.open();
            ReportsFun fun = new ReportsFun(model);

            fun.reportHeader(doc);

            if (reportType.equals("Product Wise")) {
                table = new PdfPTable(7);
                // With the width percentage set later, these act as proportions: the serial column
                // gets 3 of 77 units, about 4% of the table width (3 of 69 in the batch layout).
                table.setTotalWidth(new float[]{3, 20, 20, 10, 8, 8, 8});
            } else {
                table = new PdfPTable(6);
                table.setTotalWidth(new float[]{3, 20, 20, 10, 8, 8});
            }

            PdfPTable table_For_Title = new PdfPTable(1);
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(fun.headerTextUrdu("\u0645\u0627\u0644 \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
            } else {
                table_For_Title.addCell(fun.headerTextEng("Stock Details"));
            }
            table_For_Title.setWidthPercentage(100);
            doc.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(fun.headerTextEng("OverAll Report"));
            } else {
                tableForDate.addCell(fun.headerTextUrdu("\u0645\u06a9\u0645\u0644 \u0631\u067e\u0648\u0631\u0679"));
            }
            doc.add(tableForDate);

            // Header of Table
            if ("Urdu".equals(model.getLanguageName())) {
                table.addCell(fun.tHeaderCellUrdu("#"));
                table.addCell(fun.tHeaderCellUrdu("\u0634\u06d2 \u06a9\u0627 \u0646\u0627\u0645"));
                table.addCell(fun.tHeaderCellUrdu("\u06a9\u0645\u067e\u0646\u06cc"));
                table.addCell(fun.tHeaderCellUrdu("\u0645\u0642\u0627\u0645"));
                if (reportType.equals("Product Wise")) {
                    table.addCell(fun.tHeaderCellUrdu("\u06cc\u0648\u0646\u0679"));
                } else {
                    table.addCell(fun.tHeaderCellUrdu("\u0628\u06cc\u0686 \u0646\u0645\u0628\u0631"));
                }
                table.addCell(fun.tHeaderCellUrdu("\u062f\u0633\u062a\u06cc\u0627\u0628 \u0645\u0642\u062f\u0627\u0631"));
                if (reportType.equals("Product Wise")) {
                    table.addCell(fun.tHeaderCellUrdu("\u0627\u0633\u0679\u0627\u06a9 \u06a9\u06cc \u0645\u0627\u0644\u06cc\u062a"));
                }
            } else {
                table.addCell(fun.tHeaderCellEng("#"));
                table.addCell(fun.tHeaderCellEng("Item Name"));
                table.addCell(fun.tHeaderCellEng("Company"));
                table.addCell(fun.tHeaderCellEng("Location"));
                if (reportType.equals("Product Wise")) {
                    table.addCell(fun.tHeaderCellEng("Unit"));
                } else {
                    table.addCell(fun.tHeaderCellEng("Batch No"));
                }
                table.addCell(fun.tHeaderCellEng("QTY"));
                if (reportType.equals("Product Wise")) {
                    table.addCell(fun.tHeaderCellEng("Stock Worth"));
                }
            }

            // 110% of the page's usable width, centred.
            table.setWidthPercentage(110);
            table.setHorizontalAlignment(Element.ALIGN_CENTER);

            SQL s = new SQL(model);
            if (reportType.equals("Product Wise")) {
                int serialno = 0;
                // One PDF row per table row, numbered from 1 in the order of tblStock's items.
                for (int i = 0; i < tblStock.getItems().size(); i++) {
                    StockModel model = tblStock.getItems().get(i);
                    itemName = model.getProductName();
                    company = model.getCompanyName();
                    location = model.getLocation();
                    uom = model.getUom();
                    // The total skips a NaN quantity; the row cell shows an empty string for NaN.
                    if (!Double.isNaN(model.getQty())) {
                        totalQty += model.getQty();
                    }
                    qty = model.getQty();
                    double perPrice = 0;
                    // The product id is found by matching the row's product name; the stock worth
                    // is then the summed balance for that id.
                    int productId = s.getEntityId("tbl_product", "p_name = " + s.getPString(itemName));
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(balance) as total FROM tbl_stock WHERE product_id = '" + productId + "'");
                        // SUM over no rows gives a single NULL row, which getDouble reads as 0. On
                        // an SQLException the error is logged, perPrice stays 0 and the row is
                        // still printed.
                        if (rs.next()) {
                            perPrice = rs.getDouble("total");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    totalStockWorth += perPrice;
                    serialno++;
                    table.addCell(fun.tDataCellEng(String.valueOf(serialno)));
                    table.addCell(fun.tDataCellEng(itemName));
                    table.addCell(fun.tDataCellEng(company));
                    table.addCell(fun.tDataCellEng(location));
                    table.addCell(fun.tDataCellEng(uom));
                    table.addCell(fun.tDataCellEng(Double.isNaN(qty) ? "" : formatter.getQtyVal(qty).toPlainString()));
                    // toBigInteger drops any fractional part of the formatted amount, so 1250.75
                    // would print as 1250, while the total row keeps the fraction.
                    table.addCell(fun.tDataCellEng("" + formatter.getAmtVal(perPrice).toBigInteger()));
                }
            } else {
                String sQry = "";
                if (!isEmptyStock) {
                    sQry = "HAVING SUM(quantity) > 0";
                }
                // The counter advances once per product, not once per batch. A product with three
                // batches yields three rows all numbered 1, and a product with no listed batch
                // still uses up a number.
                int serialno = 0;
                for (int i = 0; i < tblStock.getItems().size(); i++) {
                    StockModel model = tblStock.getItems().get(i);
                    itemName = model.getProductName();
                    company = model.getCompanyName();
                    location = model.getLocation();
                    serialno++;
                    int productId = s.getEntityId("tbl_product", "p_name = " + s.getPString(model.getProductName()));
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // Groups the product's stock by batch, largest summed quantity first, with
                        // the optional HAVING filter placed between GROUP BY and ORDER BY as SQL
                        // requires.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) as qty FROM tbl_stock "
                                + "WHERE product_id = '" + productId + "' GROUP BY batch_no " + sQry + " ORDER BY SUM(quantity) DESC");
                        while (rs.next()) {
                            table.addCell(fun.tDataCellEng(String.valueOf(serialno)));
                            table.addCell(fun.tDataCellEng(itemName));
                            table.addCell(fun.tDataCellEng(company));
                            table.addCell(fun.tDataCellEng(location));
                            table.addCell(fun.tDataCellEng(rs.getString("batch_no")));
                            // totalQty here sums the batch quantities from the database, not the
                            // table row's qty.
                            totalQty += rs.getDouble("qty");
                            table.addCell(fun.tDataCellEng(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            
            // Total row: a label spanning 5 columns plus one cell per remaining column, giving
            // 5+1+1=7 product-wise and 5+1=6 batch-wise, which fills the last row exactly.
            if (reportType.equals("Product Wise")) {
                if ("Urdu".equals(model.getLanguageName())) {
                    table.addCell(fun.tCellSpanUrduCenter("\u06a9\u0644", 5));
                    table.addCell(fun.tCellSpanUrduCenter(formatter.getAmtVal(totalQty).toPlainString(), 1));
                    table.addCell(fun.tCellSpanUrduCenter(formatter.getAmtVal(totalStockWorth).toPlainString(), 1));
                } else {
                    table.addCell(fun.tCellSpanEngCenter("Total", 5));
                    table.addCell(fun.tCellSpanEngCenter(formatter.getAmtVal(totalQty).toPlainString(), 1));
                    table.addCell(fun.tCellSpanEngCenter(formatter.getAmtVal(totalStockWorth).toPlainString(), 1));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    table.addCell(fun.tCellSpanUrduCenter("\u06a9\u0644", 5));
                    table.addCell(fun.tCellSpanUrduCenter(formatter.getAmtVal(totalQty).toPlainString(), 1));
                } else {
                    table.addCell(fun.tCellSpanEngCenter("Total", 5));
                    table.addCell(fun.tCellSpanEngCenter(formatter.getAmtVal(totalQty).toPlainString(), 1));
                }
            }
            // Footer in Portrait Mode
            fun.reportFooterForPortrait(writer, doc);
            // Add table in Document
            doc.add(table);
            // Closing flushes the document to the file or buffer; the stamping steps below read
            // those bytes, so they must come after this.
            doc.close();
            if (Setting.WEB_RUN) {
                // The finished file is read fully into memory before opening a new
                // FileOutputStream on it, since that stream truncates the file. The stamped bytes
                // then replace it.
                byte[] pdf = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The x position is the page width minus 35, e.g. 595 − 35 = 560 points on A4, at
                // y = 15.
                fun.reportFooterPage(pdf, fout, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // If building the URL fails, the exception is logged and path stays null
                        // when passed to openReport.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    fun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The buffer's bytes are copied out and the buffer reset before it is handed over as
                // the output, so the stamped PDF replaces the original bytes.
                byte[] pdf = out.toByteArray();
                out.reset();
                fun.reportFooterPage(pdf, out, writer.getPageSize().getWidth() - 35, 15);
                fun.openReport(out);
            } else {
                byte[] pdf = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                fun.reportFooterPage(pdf, fout, writer.getPageSize().getWidth() - 35, 15);
                // The file is only opened when a PdfViewerService is available; otherwise the
                // stamped file is written but nothing is shown.
                Services.get(PdfViewerService.class).ifPresent((viewer) -> {
                    viewer.openPdf(file);
                });
            }

        } catch (DocumentException | FileNotFoundException ex) {
            // Errors are logged rather than thrown, so the caller's task finishes normally even
            // when no report is produced.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(StockDetailReports.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }
}
