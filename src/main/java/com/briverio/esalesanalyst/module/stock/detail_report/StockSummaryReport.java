/*
 * Builds a landscape PDF "Stock and Sales Report" for every product currently listed in the stock
 * table and hands it to a viewer suited to the running platform. The single public method works in
 * a fixed order. It resolves the reporting period from the duration combo box, and it also
 * rewrites both date pickers, whose values then bound the opening and closing stock. It then sums
 * quantity and balance from tbl_stock for each product and stock type over one shared database
 * connection, and appends a grand-total row. Finally it closes the document, passes the buffered
 * bytes to the footer helper and opens the finished report.
 */
package com.briverio.esalesanalyst.module.stock.detail_report;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXComboBox;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Holds only references to controls and helpers given by the caller; no report data survives
 * between calls except the file field, which is overwritten on each web run.
 */
public class StockSummaryReport {

    /**
     * Source of the products to report; rows are printed in the table's current item order,
     * numbered from 1.
     */
    private final TableView<StockModel> tblStock;
    /**
     * Set only in the web branch of reportGenerate and read later inside the deferred callback
     * that publishes the file, which is why it is a field rather than a local.
     */
    private File file = null;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    /**
     * Its selected item is compared with the translated labels for daily, monthly, yearly, custom
     * and overall; if none matches, the period filter and the printed period label both stay
     * empty.
     */
    private final JFXComboBox<String> cbxDuration;
    /**
     * Both pickers are read for custom periods and overwritten for daily, monthly and yearly ones,
     * so generating a report changes what the user sees in them.
     */
    private final JFXDatePicker dpkStartDate, dpkEndDate;
    /**
     * Translates the duration keys so they can be matched against the combo box text in the
     * current language.
     */
    private final Trans hTrans;

    /**
     * Builds its own platform helper, database connection helper and translator from the same
     * model, so all of them follow the model's current settings.
     */
    public StockSummaryReport(Model mModel, TableView<StockModel> tblStock, JFXComboBox<String> cbxDuration,
            JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.mModel = mModel;
        this.tblStock = tblStock;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(mModel);
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        hTrans = new Trans(mModel);
    }

    /**
     * Supplies the language name, which chooses between Urdu and English headings, and the stage
     * used by the web branch.
     */
    private final Model mModel;

    /**
     * Writes the whole PDF into memory, then finishes it in one of three ways: web, desktop, or
     * mobile as the fallback. Database errors are logged and leave a partial table; PDF and I/O
     * errors are logged and abort the report.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(mModel);

        // Each platform writes the document into this buffer first, because the footer step runs
        // only after the document is closed and needs its complete bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop, where the finished bytes go back through the buffer instead of a
        // stream.
        OutputStream resultOutputStream = null;
        try {
            Formatter formatter = new Formatter();
            // A4 rotated to landscape, with margins of 50 points left and right and 30 points top
            // and bottom.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 30, 30);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                resultOutputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else { // mobile
                // If the viewer service is absent or no directory is chosen, this RuntimeException
                // is not caught by the method's catch clause and reaches the caller.
                resultOutputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document has to be open before the shared header helper or any table is added to
            // it.
            document.open();
            reportsFun.reportHeader(document);
            // Title
            PdfPTable tableForTitle = new PdfPTable(1);
            // The title uses Urdu only for the exact name "Urdu", while the period row below uses
            // English only for the exact name "English"; any other language name gets an English
            // title and an Urdu-styled period row.
            if ("Urdu".equals(mModel.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("اسٹاک اور فروخت کی رپورٹ"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Stock and Sales Report"));
            }
            tableForTitle.setWidthPercentage(100.0f);
            document.add(tableForTitle);

            //Date
            DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // todayDate is the printed period label and customDuration is the SQL fragment
            // appended to every in-period query; both start empty.
            String todayDate = "", customDuration = "";
            // Daily sets both pickers to today first, so the null check that follows sees the
            // values just assigned and the BETWEEN range covers exactly one day.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                dpkStartDate.setValue(java.time.LocalDate.now());
                dpkEndDate.setValue(java.time.LocalDate.now());
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    customDuration = "and date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String sDate = dtf2.format(dpkStartDate.getValue());
                    todayDate = "From " + sDate + " To " + dtf2.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                // Monthly filters in SQL with the database's own clock, and uses the local date
                // only for the label and the pickers. The two-digit MM keeps the parsed text valid
                // ISO, for example year-03-01 rather than year-3-01.
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dtf);
                customDuration = "and MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String sDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                todayDate = "From " + sDate + " To " + dtf2.format(java.time.LocalDate.now());
                dpkStartDate.setValue(java.time.LocalDate.parse(java.time.LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(java.time.LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                customDuration = "and YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String sDate = "01/01/" + LocalDate.now().getYear();
                todayDate = "From " + sDate + " To " + dtf2.format(java.time.LocalDate.now());
                dpkStartDate.setValue(java.time.LocalDate.parse(java.time.LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(java.time.LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    customDuration = "and date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String sDate = dtf2.format(dpkStartDate.getValue());
                    todayDate = "From " + sDate + " To " + dtf2.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                customDuration = "";
                todayDate = hTrans.trans("overall");
            }

            // A one-column table holding the period label, centred on the page.
            PdfPTable dateIntervalTable = new PdfPTable(1);
            dateIntervalTable.setWidthPercentage(200.0f);
            dateIntervalTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("English".equals(mModel.getLanguageName())) {
                dateIntervalTable.addCell(reportsFun.headerTextEng(todayDate));
            } else {
                dateIntervalTable.addCell(reportsFun.headerTextUrdu(todayDate));
            }
            document.add(dateIntervalTable);

            // Ten columns in order: row number, product name, detail (QTY or Value), then seven
            // measures. The relative widths make the product name the widest column.
            PdfPTable table = new PdfPTable(10);
            float[] width = new float[]{5f, 19f, 5f, 10f, 10f, 10f, 10f, 10f, 10f, 10f};
            table.setTotalWidth(width);
            if ("Urdu".equals(mModel.getLanguageName())) {
                table.addCell(reportsFun.tHeaderCellUrdu("#"));
                table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                table.addCell(reportsFun.tHeaderCellUrdu("اوپننگ اسٹاک"));
                table.addCell(reportsFun.tHeaderCellUrdu("اسٹاک ان"));
                table.addCell(reportsFun.tHeaderCellUrdu("اسٹاک آؤٹ"));
                table.addCell(reportsFun.tHeaderCellUrdu("خریداری"));
                table.addCell(reportsFun.tHeaderCellUrdu("خریداری کی واپسی"));
                table.addCell(reportsFun.tHeaderCellUrdu("فروخت سامان کی قیمت"));
                table.addCell(reportsFun.tHeaderCellUrdu("بند اسٹاک"));
            } else {
                table.addCell(reportsFun.tHeaderCellEng("#"));
                table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                table.addCell(reportsFun.tHeaderCellEng("Detail"));
                table.addCell(reportsFun.tHeaderCellEng("Opening Stock"));
                table.addCell(reportsFun.tHeaderCellEng("Stock In"));
                table.addCell(reportsFun.tHeaderCellEng("Stock Out"));
                table.addCell(reportsFun.tHeaderCellEng("Purchase"));
                table.addCell(reportsFun.tHeaderCellEng("Pur Return"));
                table.addCell(reportsFun.tHeaderCellEng("Net Sale"));
                table.addCell(reportsFun.tHeaderCellEng("Closing Stock"));
            }
            table.setWidthPercentage(110.0f);
            table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Running serial number printed in the first column; it matches the table index plus
            // one.
            int loopCount = 0;
            // Grand totals for the seven measures, kept separately for quantity and value and
            // filled after each product row.
            double totalOpeningStockQty = 0, totalStockInQty = 0, totalStockOutQty = 0, totalPurchaseQty = 0,
                    totalPurchaseReturnQty = 0, totalNetSaleQty = 0, totalClosingStockQty = 0,
                    totalOpeningStockVal = 0, totalStockInVal = 0, totalStockOutVal = 0, totalPurchaseVal = 0,
                    totalPurchaseReturnVal = 0, totalNetSaleVal = 0, totalClosingStockVal = 0;

            // Period boundaries for opening and closing stock, taken from the pickers, which for
            // daily, monthly and yearly were just set above. Opening uses a strict "<" start date
            // and closing uses an inclusive "<=" end date. For overall both stay empty, so closing
            // stock sums every row of the product.
            String reportConditionOpeningStock = "";
            String reportConditionClosingStock = "";
            if(!Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))){
                reportConditionOpeningStock = " and date < '" + dpkStartDate.getValue() + "'";
                reportConditionClosingStock = " and date <= '" + dpkEndDate.getValue() + "' ";
            }
            // One connection serves every query for every product and is closed when the loop ends
            // or an SQLException escapes it.
            try (Connection con = dbCon.getConnection()) {

                // The item count is read once before the loop, so the loop assumes the table's
                // items do not change while the report is built.
                for (int i = 0, as = tblStock.getItems().size(); i < as; i++) {
                    StockModel product = tblStock.getItems().get(i);
                    int productId = product.getId();
                    loopCount++;
                    double openingStockQty = 0, stockInQty = 0, stockOutQty = 0, purchaseQty = 0,
                            purchaseReturnQty = 0, netSaleQty = 0, closingStockQty = 0,
                            openingStockVal = 0, stockInVal = 0, stockOutVal = 0, purchaseVal = 0,
                            purchaseReturnVal = 0, netSaleVal = 0, closingStockVal = 0;

                    // SUM yields SQL NULL when no rows match, and JDBC getDouble returns 0 for
                    // NULL, so products without movements print zeros rather than failing.
                    String openingStockQuery = "SELECT SUM(quantity) AS qty, SUM(balance) AS val FROM tbl_stock WHERE stock_type IN ('Opening Stock') AND product_id = " + productId + " " + customDuration;
                    ResultSet rs2 = dbCon.csExecuteQuery(con, openingStockQuery);
                    if (rs2.next()) {
                        openingStockQty = rs2.getDouble("qty");
                        openingStockVal = rs2.getDouble("val");
                    }
                    // Stock recorded before the start date adds to the opening stock
                    if(!Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))){
                        // Runs for every period except overall and adds all earlier rows, of any
                        // stock type, to the in-period opening stock. For example, 10 units of
                        // in-period opening stock plus a net 25 units recorded before the start
                        // date print as 35.
                        String prevStockQuery = "SELECT SUM(quantity) AS qty, SUM(balance) AS val FROM tbl_stock WHERE product_id = " + productId + " " + reportConditionOpeningStock;
                        ResultSet rs3 = dbCon.csExecuteQuery(con, prevStockQuery);
                        // The aggregate returns a single row, so this loop adds at most once.
                        while (rs3.next()) {
                            openingStockQty += rs3.getDouble("qty");
                            openingStockVal += rs3.getDouble("val");
                        }
                    }

                    String stockInQuery = "SELECT SUM(quantity) AS qty, SUM(balance) AS val FROM tbl_stock WHERE stock_type IN ('Stock In') AND product_id = " + productId + " " + customDuration;
                    ResultSet rs4 = dbCon.csExecuteQuery(con, stockInQuery);
                    if (rs4.next()) {
                        stockInQty = rs4.getDouble("qty");
                        stockInVal = rs4.getDouble("val");
                    }

                    // ABS is applied to the summed total, so the printed value is never negative:
                    // rows of -3 and -2 sum to -5 and print as 5.
                    String stockOutQuery = "SELECT ABS(SUM(quantity)) AS qty, ABS(SUM(balance)) AS val FROM tbl_stock WHERE stock_type IN ('Stock Out') AND product_id = " + productId + " " + customDuration;
                    ResultSet rs5 = dbCon.csExecuteQuery(con, stockOutQuery);
                    if (rs5.next()) {
                        stockOutQty = rs5.getDouble("qty");
                        stockOutVal = rs5.getDouble("val");
                    }

                    String purchaseQuery = "SELECT SUM(quantity) AS qty, SUM(balance) AS val FROM tbl_stock WHERE stock_type IN ('Purchase') AND product_id = " + productId + " " + customDuration;
                    ResultSet rs6 = dbCon.csExecuteQuery(con, purchaseQuery);
                    if (rs6.next()) {
                        purchaseQty = rs6.getDouble("qty");
                        purchaseVal = rs6.getDouble("val");
                    }

                    // Both return stock types are summed together, then made non-negative as with
                    // stock out.
                    String purchaseReturnQuery = "SELECT ABS(SUM(quantity)) AS qty, ABS(SUM(balance)) AS val FROM tbl_stock WHERE stock_type IN ('Purchase Return', 'Purchase Item Return') AND product_id = " + productId + " " + customDuration;
                    ResultSet rs7 = dbCon.csExecuteQuery(con, purchaseReturnQuery);
                    if (rs7.next()) {
                        purchaseReturnQty = rs7.getDouble("qty");
                        purchaseReturnVal = rs7.getDouble("val");
                    }

                    // All three sale types are summed before ABS, so quantities of opposite sign
                    // cancel first: -10 and +2 give -8, printed as 8.
                    String netSaleQuery = "SELECT ABS(SUM(quantity)) AS qty, ABS(SUM(balance)) AS val FROM tbl_stock WHERE stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') AND product_id = " + productId + " " + customDuration;
                    ResultSet rs8 = dbCon.csExecuteQuery(con, netSaleQuery);
                    if (rs8.next()) {
                        netSaleQty = rs8.getDouble("qty");
                        netSaleVal = rs8.getDouble("val");
                    }

                    // Closing stock is a running balance over all stock types up to the end date,
                    // not opening plus the in-period columns.
                    String closingStockQuery = "SELECT SUM(quantity) AS qty, SUM(balance) AS val FROM tbl_stock WHERE product_id = " + productId + " " + reportConditionClosingStock;
                    ResultSet rs9 = dbCon.csExecuteQuery(con, closingStockQuery);
                    if (rs9.next()) {
                        closingStockQty = rs9.getDouble("qty");
                        closingStockVal = rs9.getDouble("val");
                    }

                    // Each product adds a QTY line of ten cells and a Value line of eight cells,
                    // which hold only the detail and measure columns. The data cells use the
                    // English cell helpers in both languages.
                    table.addCell(reportsFun.tDataCellSpannedWithBorderEng(String.valueOf(loopCount), 6));
                    table.addCell(reportsFun.tDataCellSpannedWithBorderEng(product.getProductName(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng("QTY", Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(openingStockQty).toPlainString(), Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(stockInQty).toPlainString(), Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(stockOutQty).toPlainString(), Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(purchaseQty).toPlainString(), Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(purchaseReturnQty).toPlainString(), Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(netSaleQty).toPlainString(), Element.ALIGN_LEFT));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(closingStockQty).toPlainString(), 8));

                    // Value
                    table.addCell(reportsFun.tDataCellWithBorderEng("Value", 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(openingStockVal).toPlainString(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(stockInVal).toPlainString(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(stockOutVal).toPlainString(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(purchaseVal).toPlainString(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(purchaseReturnVal).toPlainString(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(netSaleVal).toPlainString(), 2));
                    table.addCell(reportsFun.tDataCellWithBorderEng(formatter.getValWithoutDecimal(closingStockVal).toPlainString(), 10));

                    // Totals are added after the product's cells, using the same unrounded doubles
                    // the cells were formatted from.
                    totalOpeningStockQty += openingStockQty;
                    totalStockInQty += stockInQty;
                    totalStockOutQty += stockOutQty;
                    totalPurchaseQty += purchaseQty;
                    totalPurchaseReturnQty += purchaseReturnQty;
                    totalNetSaleQty += netSaleQty;
                    totalClosingStockQty += closingStockQty;
                    totalOpeningStockVal += openingStockVal;
                    totalStockInVal += stockInVal;
                    totalStockOutVal += stockOutVal;
                    totalPurchaseVal += purchaseVal;
                    totalPurchaseReturnVal += purchaseReturnVal;
                    totalNetSaleVal += netSaleVal;
                    totalClosingStockVal += closingStockVal;
                }

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The Urdu total row prints only the seven value totals; the quantity totals are
            // computed but not shown in this branch.
            if ("Urdu".equals(mModel.getLanguageName())) {
                table.addCell(reportsFun.tCellSpanUrduCenter("کل", 2));
                table.addCell(reportsFun.tCellSpanUrduCenter("قیمت", 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalOpeningStockVal).toPlainString(), 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalStockInVal).toPlainString(), 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalStockOutVal).toPlainString(), 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalPurchaseVal).toPlainString(), 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalPurchaseReturnVal).toPlainString(), 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalNetSaleVal).toPlainString(), 1));
                table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getValWithoutDecimal(totalClosingStockVal).toPlainString(), 1));
            } else {
                // The English totals repeat the product layout, with a Qty line followed by a
                // Value line.
                table.addCell(reportsFun.tCellSpawnedEngCenter("Total", 2, 6));
                table.addCell(reportsFun.tCellSpanEngCenter("Qty", 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalOpeningStockQty).toPlainString(), 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalStockInQty).toPlainString(), 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalStockOutQty).toPlainString(), 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalPurchaseQty).toPlainString(), 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalPurchaseReturnQty).toPlainString(), 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalNetSaleQty).toPlainString(), 1, Element.ALIGN_LEFT));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalClosingStockQty).toPlainString(), 1, 8));

                // Value
                table.addCell(reportsFun.tCellSpanEngCenter("Value", 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalOpeningStockVal).toPlainString(), 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalStockInVal).toPlainString(), 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalStockOutVal).toPlainString(), 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalPurchaseVal).toPlainString(), 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalPurchaseReturnVal).toPlainString(), 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalNetSaleVal).toPlainString(), 1, 2));
                table.addCell(reportsFun.tCellSpanEngCenter(formatter.getValWithoutDecimal(totalClosingStockVal).toPlainString(), 1, 10));
            }

            // The table is added only once it is complete, so it is kept in memory until every
            // product has been queried.
            document.add(table);
            // The document must be closed before the buffer is read, or the footer step would
            // receive an incomplete PDF.
            document.close();

            if (Setting.WEB_RUN) {
                // Web and mobile hand the bytes and the stream to the footer helper, which writes
                // them there; desktop passes null and gets a new buffer back instead.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), resultOutputStream, (writer.getPageSize().getWidth() - 35), 15f);

                // Publishing the file is deferred through the web API. If the URL cannot be built,
                // the error is logged and a null path is still passed to openReport.
                WebAPI.getWebAPI(mModel.getStageMdi()).runAfterUpdate(() -> {
                    String publicFileAccessPath = null;
                    try {
                        publicFileAccessPath = WebAPI.getWebAPI(mModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(publicFileAccessPath);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the helper returns a new buffer, which replaces the local reference
                // before it is opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, (writer.getPageSize().getWidth() - 35), 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else { // mobile
                // On mobile the footer helper writes to the stream from the chosen directory, and
                // the viewer service then opens the PDF if the service is present.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), resultOutputStream, (writer.getPageSize().getWidth() - 35), 15f);
                Services.get(PdfViewerService.class).ifPresent(service -> {
                    service.openPdf();
                });
            }

        } catch (DocumentException | java.io.IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
