/*
 * Builds a PDF stock details report from the rows currently in a table, as of the date in a date
 * picker, in one of three layouts chosen by the report type: one row per product with summed
 * quantity and worth, the same limited to one batch number, or one row per batch. For each table
 * row the product id is looked up by name, stock rows on or before the date are summed from
 * tbl_stock, the quantity is divided by the row's packing, and cells plus running totals are
 * added, followed by a totals row. In every branch the document is first rendered into an
 * in-memory buffer. A footer pass then sends the bytes to a file on the web, back into memory on
 * desktop, or to a viewer-chosen stream on mobile. The caller constructs the class with its inputs
 * and then calls reportGenerate.
 */
package com.briverio.esalesanalyst.module.stock.detail_report;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXDatePicker;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.module.stock.StockModel;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Holds the inputs fixed at construction; each reportGenerate call builds its own document,
 * helpers and totals, and only the file field is reassigned between calls.
 */
public class StockDetailReports {

    /**
     * Rows are read in display order, and each row's product name, barcode, company, location and
     * packing feed one or more report rows.
     */
    private final TableView<StockModel> tblStock;
    /**
     * The picker's value is read on every generation, both for the header text and as the
     * inclusive upper bound of the date filter concatenated into each query.
     */
    private final JFXDatePicker dpkDate;
    /**
     * Set only on the web path; the deferred open callback reads this field when it runs, not a
     * local copy.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * Compared by exact string: "Product Wise" and "Sep Batch Wise" get the 7-column layout, and
     * any other value gets the 6-column batch listing, whose Batch No header is added only for
     * exactly "Batch Wise".
     */
    private final String reportType;
    /**
     * Used only by the batch listing: when false, batches whose summed quantity is not above zero
     * are left out through a HAVING clause.
     */
    private final boolean isEmptyStock;
    private final DbConnection dbCon;
    /**
     * productUom appears only in the English title; sepBatchNo is bound as the batch filter in Sep
     * Batch Wise and printed under the date.
     */
    private final String productUom, sepBatchNo;

    /**
     * Only stores the inputs and creates a DbConnection for this instance; no database or PDF work
     * happens until reportGenerate.
     */
    public StockDetailReports(Model model, TableView<StockModel> table, JFXDatePicker dpkDate, String reportType, boolean isEmptyStock, String productUom, String sepBatchNo) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        this.reportType = reportType;
        this.isEmptyStock = isEmptyStock;
        this.tblStock = table;
        this.dpkDate = dpkDate;
        this.productUom = productUom;
        this.sepBatchNo = sepBatchNo;
    }

    // Generate Report
    public void reportGenerate() {
        // Supplies the PDF name, page header, cell factories, footer pass and the call that opens
        // the finished report.
        ReportsFun reportsFun = new ReportsFun(model);
        // The writer in every branch renders into this buffer; outputStream is the final
        // destination on web and mobile and stays null on desktop.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            // The totals accumulate across every loop iteration, while qty holds only the most
            // recently computed row quantity.
            double qty = 0, totalQty = 0, totalStockWorth = 0;

            Formatter fmtr = new Formatter();
            // A4 page with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                // The file under Resources/Reports is opened for writing now, but only the footer
                // pass writes to it, after the document is closed.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, out);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, out);
            } else {
                // An absent service or no chosen stream throws a RuntimeException, which the catch
                // below does not handle, so it reaches the caller before any PDF work.
                outputStream = Services.get(PdfViewerService.class).flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, out);
            }
            // The document must be opened before any add, and the order of the adds that follow is
            // the order on the page.
            document.open();

            // Main Header
            reportsFun.reportHeader(document);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100f);
            // The title checks for Urdu, so any other language name gets the English title with
            // the unit of measure.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("مال کی تفصیلات"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Stock Details ("+ this.productUom +")"));
            }
            document.add(tableForTitle);

            //Date
            SQL sql = new SQL(model);
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Here the test is for English, so any language name other than English gets the Urdu
            // date text.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("Stock on Date: " + sql.getDateFormat(dpkDate.getValue())));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("تاریخ پر اسٹاک: " + sql.getDateFormat(dpkDate.getValue())));
            }
            // The batch line is added in English whatever the language.
            if (reportType.equals("Sep Batch Wise")) {
                tableForDate.addCell(reportsFun.headerTextEng("Specific Stock Batch: " + this.sepBatchNo));
            }
            document.add(tableForDate);

            //Report
            PdfPTable myReportTable;
            // The 7 relative widths map to #, Barcode, Item Name, Company, Location, QTY and Stock
            // Worth; the 6 map to #, Item Name, Company, Location, Batch No and QTY.
            if (reportType.equals("Product Wise") || reportType.equals("Sep Batch Wise")) {
                myReportTable = new PdfPTable(7);
                reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 10, 20, 20, 8, 8, 8});
            } else {
                myReportTable = new PdfPTable(6);
                reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3, 20, 20, 10, 8, 8});
            }

            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The Urdu headers are the English columns in reverse order, and every data and total
            // row below keeps that same reversed order. PdfPTable fills cells in sequence and
            // wraps after its column count, so one missing or extra cell shifts every later cell.
            if ("Urdu".equals(model.getLanguageName())) {
                if (reportType.equals("Product Wise") || reportType.equals("Sep Batch Wise")) {
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("اسٹاک کی قیمت"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("دستیاب مقدار"));
                if (reportType.equals("Batch Wise")) {
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کمپنی"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                if (reportType.equals("Product Wise") || reportType.equals("Sep Batch Wise")) {
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("بارکوڈ"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                if (reportType.equals("Product Wise") || reportType.equals("Sep Batch Wise")) {
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Barcode"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellEng("Item Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Company"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Location"));
                if (reportType.equals("Batch Wise")) {
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Batch No"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellEng("QTY"));
                if (reportType.equals("Product Wise") || reportType.equals("Sep Batch Wise")) {
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Stock Worth"));
                }
            }
            ResultSet rs;
            // Packing is turned into a number and each summed quantity is divided by it, so 120
            // units with packing 12 prints 10; when the division yields NaN, such as 0 by 0, the
            // quantity cell is left blank.
            ReturnValue rv = new ReturnValue();
            if (reportType.equals("Product Wise")) {
                int serial = 0;
                int itemCount = tblStock.getItems().size();
                for (int i = 0; i < itemCount; i++) {
                    // Each table row gives exactly one report row here, whatever the query
                    // returns.
                    StockModel stock = tblStock.getItems().get(i);
                    String name = stock.getProductName();
                    String barCode = stock.getBarCode();
                    String company = stock.getCompanyName();
                    String loc = stock.getLocation();
                    // The product id comes from an exact match on the displayed name, so table
                    // rows sharing a name resolve to the same id and sum the same stock.
                    int id = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(name));
                    // Defaults to 0 so that a failed query still adds a row with zero worth.
                    double perPrice = 0;
                    try (Connection con = dbCon.getConnection()){
                        // An aggregate without GROUP BY returns one row even when nothing matches;
                        // its SQL NULL sums are read by getDouble as 0, so such a product shows
                        // zero worth and quantity.
                        rs = dbCon.csExecuteQuery(con, "SELECT SUM(balance) as total, SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + id + "' and date <= '" + dpkDate.getValue() + "'");
                        if (rs.next()) {
                            perPrice = rs.getDouble("total");
                            qty = rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                            // Example: products at 120 units with packing 12 and 30 units with
                            // packing 6 give a totalQty of 10 + 5 = 15.
                            totalQty += rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Added outside the try, so a failed query contributes 0 to the worth total.
                    totalStockWorth += perPrice;
                    // The serial counts printed rows and starts at 1.
                    serial++;
                    // Table Data
                    if ("Urdu".equals(model.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(fmtr.getValWithoutDecimal(perPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu((Double.isNaN(qty)) ? "" : fmtr.getQtyVal(qty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(loc));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(company));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(name));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(barCode));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    } else {
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                        myReportTable.addCell(reportsFun.tDataCellEng(barCode));
                        myReportTable.addCell(reportsFun.tDataCellEng(name));
                        myReportTable.addCell(reportsFun.tDataCellEng(company));
                        myReportTable.addCell(reportsFun.tDataCellEng(loc));
                        myReportTable.addCell(reportsFun.tDataCellEng((Double.isNaN(qty)) ? "" : fmtr.getQtyVal(qty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(fmtr.getValWithoutDecimal(perPrice).toPlainString()));
                    }
                }
            } else if (reportType.equals("Sep Batch Wise")) {
                int serial = 0;
                int itemCount = tblStock.getItems().size();
                // Unlike Product Wise, a product appears only when it has stock rows for the
                // chosen batch.
                for (int i = 0; i < itemCount; i++) {
                    StockModel stock = tblStock.getItems().get(i);
                    String productName = stock.getProductName();
                    String barCode = stock.getBarCode();
                    String company = stock.getCompanyName();
                    String loc = stock.getLocation();
                    int proId = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(productName));
                    double perPrice;

                    // Grouping by product_id makes the query return no row at all when nothing
                    // matches, so the product is skipped and serials stay contiguous; the batch
                    // number is bound as a parameter.
                    try (Connection con = dbCon.getConnection();
                            PreparedStatement ps = con.prepareStatement("SELECT SUM(balance) as total, SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + proId + "' and batch_no = ? and date <= '" + dpkDate.getValue() + "' GROUP BY product_id")){
                        ps.setString(1, this.sepBatchNo);
                        rs = ps.executeQuery();

                        if (rs.next()) {
                            // The serial only advances for products that produced a row.
                            serial++;
                            if ("Urdu".equals(model.getLanguageName())) {
                                perPrice = rs.getDouble("total");
                                qty = rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                                totalQty += rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                                myReportTable.addCell(reportsFun.tDataCellUrdu(fmtr.getValWithoutDecimal(perPrice).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellUrdu((Double.isNaN(qty)) ? "" : fmtr.getQtyVal(qty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(loc));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(company));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(productName));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(barCode));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                                // Worth and quantity totals cover only the products printed for
                                // this batch.
                                totalStockWorth += perPrice;
                            } else {
                                perPrice = rs.getDouble("total");
                                qty = rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                                totalQty += rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                                myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                                myReportTable.addCell(reportsFun.tDataCellEng(barCode));
                                myReportTable.addCell(reportsFun.tDataCellEng(productName));
                                myReportTable.addCell(reportsFun.tDataCellEng(company));
                                myReportTable.addCell(reportsFun.tDataCellEng(loc));
                                myReportTable.addCell(reportsFun.tDataCellEng((Double.isNaN(qty)) ? "" : fmtr.getQtyVal(qty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellEng(fmtr.getValWithoutDecimal(perPrice).toPlainString()));
                                totalStockWorth += perPrice;
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {

                // The clause is appended after GROUP BY, and the empty string keeps every batch,
                // including those summing to zero or below.
                String qry = "";
                if (!isEmptyStock) {
                    qry = "HAVING SUM(quantity) > 0";
                }
                // The serial counts batch rows across all products, not products: a product with
                // three batches followed by one with two are numbered 1 to 5.
                int serial = 0;
                int itemCount = tblStock.getItems().size();
                for (int i = 0; i < itemCount; i++) {
                    StockModel stock = tblStock.getItems().get(i);
                    String name = stock.getProductName();
                    String company = stock.getCompanyName();
                    String loc = stock.getLocation();
                    int id = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(name));
                    try (Connection con = dbCon.getConnection()){
                        // One row per batch of the product up to the date, largest summed quantity
                        // first.
                        rs = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + id + "' and date <= '" + dpkDate.getValue() + "' GROUP BY batch_no " + qry + " ORDER BY SUM(quantity) DESC");
                        while (rs.next()) {
                            serial++;
                            if ("Urdu".equals(model.getLanguageName())) {
                                totalQty += rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                                // This quantity cell has no NaN check, unlike the product layouts.
                                myReportTable.addCell(reportsFun.tDataCellUrdu(fmtr.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(stock.getPacking())).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("batch_no")));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(loc));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(company));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(name));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                            } else {
                                myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                                myReportTable.addCell(reportsFun.tDataCellEng(name));
                                myReportTable.addCell(reportsFun.tDataCellEng(company));
                                myReportTable.addCell(reportsFun.tDataCellEng(loc));
                                myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("batch_no")));
                                // The running total and the printed cell use the same per-batch
                                // quantity divided by packing.
                                totalQty += rs.getDouble("qty") / rv.getValueDouble(stock.getPacking());
                                myReportTable.addCell(reportsFun.tDataCellEng(fmtr.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(stock.getPacking())).toPlainString()));
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            // Every totals row must fill exactly the table's column count: a span of 5 plus two
            // single cells for 7 columns, or 5 plus one for 6.
            if (reportType.equals("Product Wise")) {
                if ("Urdu".equals(model.getLanguageName())) {
                    // The worth and quantity totals come first, under their mirrored headers, and
                    // the label spans the other five columns of the 7-column layout.
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter(fmtr.getAmtVal(totalStockWorth).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter(fmtr.getAmtVal(totalQty).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));

                } else {
                    // The worth total uses getAmtVal here, while the data rows and the Sep Batch
                    // Wise total format worth with getValWithoutDecimal.
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter(fmtr.getAmtVal(totalQty).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter(fmtr.getAmtVal(totalStockWorth).toPlainString(), 1));
                }
            } else if (reportType.equals("Sep Batch Wise")) {
                if ("Urdu".equals(model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter(fmtr.getValWithoutDecimal(totalStockWorth).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter(fmtr.getAmtVal(totalQty).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));
                } else {
                    // The same 5-column label with quantity then worth, matching the English
                    // header order.
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter(fmtr.getAmtVal(totalQty).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter(fmtr.getValWithoutDecimal(totalStockWorth).toPlainString(), 1));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    // In the 6-column batch listing the quantity total takes the first (quantity)
                    // column of the mirrored layout and the span of five the rest.
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter(fmtr.getAmtVal(totalQty).toPlainString(), 1));
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));
                } else {
                    // The label spans #, Item Name, Company, Location and Batch No, leaving the
                    // QTY column for the total.
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter(fmtr.getAmtVal(totalQty).toPlainString(), 1));
                }
            }

            // The table is added whole after all rows; closing the document finishes writing into
            // the buffer and must come before its bytes are read.
            document.add(myReportTable);
            document.close();

            if (Setting.WEB_RUN) {
                // The footer pass writes the bytes to the stream, with the footer when footers are
                // on. The footer is placed 35 points in from the right page edge and 15 points
                // above the bottom.
                reportsFun.pagePortraitFooter(out.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The public file link and opening are deferred to this callback; if the file URL
                // cannot be formed, the logged error leaves path null and it is still passed to
                // openReport.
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
                // On desktop the footer pass gets no byte array and the buffer itself, and its
                // returned stream replaces out before being opened.
                out = reportsFun.pagePortraitFooter(null, out, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(out);
            } else {
                // The footer pass writes the finished bytes into the stream chosen earlier, after
                // which the viewer service, when present, opens the PDF.
                reportsFun.pagePortraitFooter(out.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
