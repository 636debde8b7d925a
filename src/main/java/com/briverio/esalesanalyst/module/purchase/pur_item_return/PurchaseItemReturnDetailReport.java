/*
 * Builds a PDF report for one returned purchase, taken from the row selected in a JavaFX table.
 * The report has a title, a block with the supplier, id and date, a 12-column line-item table with
 * a totals row, and a two-column summary of subtotal, discount, tax, total, paid, purchase amount,
 * previous balance and total payable. Figures come from queries on the return detail, return
 * header, supplier and supplier ledger tables, and calcTotalBalance supplies the previous balance.
 * Every run renders into an in-memory buffer first. After the document is closed, Setting.WEB_RUN
 * and Setting.IS_DESKTOP decide whether the footer step sends the bytes to a web file, a desktop
 * viewer or a mobile PDF service.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * One instance serves one selected return row; reportGenerate rebuilds the whole PDF from the
 * database on each call, reusing the row captured at construction.
 */
public class PurchaseItemReturnDetailReport {

    /**
     * Supplies the language name that picks the English or Urdu layout, the stage handed to
     * WebAPI, and the context passed to every helper built here.
     */
    private final Model model;
    /**
     * Each query block takes a fresh connection from this object inside try-with-resources, so a
     * connection is closed as soon as its block ends.
     */
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    /**
     * Only the web branch sets this; the deferred publish callback reads it after the footer has
     * been written into it.
     */
    private File file = null;
    /**
     * Fixed at construction, so changing the table selection afterwards does not change what this
     * instance prints.
     */
    private final PurchaseItemReturnDetailModel purchaseModel;

    public PurchaseItemReturnDetailReport(Model model, TableView<PurchaseItemReturnDetailModel> tblPurchase) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        // A row must be selected before construction; otherwise this is null and the first getter
        // call in reportGenerate throws a NullPointerException.
        this.purchaseModel = tblPurchase.getSelectionModel().getSelectedItem();
    }

    /**
     * Runs in fixed order: pick the output, open the document, add the title, build the supplier
     * block and item table, run the totals queries, build the summary, add the remaining tables,
     * close, then apply the footer and open the result.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);
        // The PdfWriter always targets this buffer, never the final stream, because the footer
        // step needs the finished bytes before anything reaches the real destination.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop, where no stream beyond the buffer is needed.
        OutputStream outputStream = null;
        SQL sql = new SQL(model);

        try {
            // A4 with 50-point margins on all four sides.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;
            // On the web a file is created under Resources/Reports and opened for writing now; it
            // receives the bytes only after document.close().
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the PDF viewer service picks the target stream. If the service or the
                // stream is absent, a RuntimeException is thrown; the catch at the end does not
                // handle it, so it reaches the caller.
                outputStream = Services.get(PdfViewerService.class).flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before the header or any table is added.
            document.open();
            // HEADER
            reportsFun.reportHeader(document);

            // An embedded Identity-H font is used so the Urdu glyphs can be drawn. A missing font
            // file raises an exception that the outer catch logs, and no PDF is produced.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font4 = new Font(bf, 11, Font.BOLD);

            //Report name 
            PdfPTable tblReportHeaderText = new PdfPTable(1);
            tblReportHeaderText.setWidthPercentage(100F);
            tblReportHeaderText.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The title cell is chosen by exact language match; any name other than "Urdu" gets
            // the English title.
            if ("Urdu".equals(model.getLanguageName())) {
                tblReportHeaderText.addCell(reportsFun.headerTextUrdu("آئٹم کے حساب سے واپسی کی تفصیل خریدیں"));
            } else {
                tblReportHeaderText.addCell(reportsFun.headerTextEng("Purchase Item Wise Return Detail"));
            }
            document.add(tblReportHeaderText);

            //supplier Information 
            PdfPTable pTableReportDetail = new PdfPTable(3);
            // These widths are relative: with the width percentage at 100, each of the three
            // columns takes a third of the page width.
            pTableReportDetail.setTotalWidth(new float[]{30, 30, 30});
            pTableReportDetail.setWidthPercentage(100);
            // This block tests for "English", while the title and the item table test for "Urdu",
            // so any other language name gets the right-to-left supplier block here but English
            // item headers.
            if ("English".equals(model.getLanguageName())) {
                PdfPCell supplierNameCell = reportsFun.tHeadingCell("Supplier Name", purchaseModel.getSupplierName(), 2);
                PdfPCell purchaseIdCell = reportsFun.tHeadingCell("Purchase Id", String.valueOf(purchaseModel.getId()), 0);
                pTableReportDetail.addCell(supplierNameCell);
                pTableReportDetail.addCell(purchaseIdCell);

                PdfPCell emptyCell = reportsFun.tHeadingEmptyCell(2);
                PdfPCell dateCell = reportsFun.tHeadingCell("Date", sql.getDateFormat(purchaseModel.getDate()),
                        0);
                pTableReportDetail.addCell(emptyCell);
                pTableReportDetail.addCell(dateCell);
            } else {
                // Three-column rows: the id (one column) plus the supplier name (span 2) fill the
                // first row, and the date plus a blank span-2 cell fill the second.
                PdfPCell purchaseIdCell = new PdfPCell(new Phrase("خریداری کی آئی ڈی : " + purchaseModel.getId(), font4));
                purchaseIdCell.setBackgroundColor(Color.WHITE);
                // Each cell in this block is 8 + 7 = 15 points tall, with white borders so no grid
                // shows.
                purchaseIdCell.setFixedHeight(8 + 7);
                purchaseIdCell.setBorderColor(Color.WHITE);
                purchaseIdCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                purchaseIdCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pTableReportDetail.addCell(purchaseIdCell);

                PdfPCell supplierNameCell = new PdfPCell(new Phrase("فروخت کار کا نام : " + purchaseModel.getSupplierName(), font4));
                supplierNameCell.setBackgroundColor(Color.WHITE);
                supplierNameCell.setFixedHeight(8 + 7);
                supplierNameCell.setBorderColor(Color.WHITE);
                supplierNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                supplierNameCell.setColspan(2);
                pTableReportDetail.addCell(supplierNameCell);

                PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(purchaseModel.getDate()), font4));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(8 + 7);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pTableReportDetail.addCell(dateCell);

                PdfPCell emptyCell = new PdfPCell(new Phrase("", font4));
                emptyCell.setBackgroundColor(Color.WHITE);
                emptyCell.setFixedHeight(8 + 7);
                emptyCell.setBorderColor(Color.WHITE);
                emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                emptyCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                emptyCell.setColspan(2);
                pTableReportDetail.addCell(emptyCell);
            }

            // data detail
            PdfPTable tableDataDetail = new PdfPTable(12);
            // Relative column widths summing to 147; for example, the product name column gets
            // 25/147, about 17% of the table width.
            tableDataDetail.setTotalWidth(new float[]{8, 15, 25, 10, 10, 10, 10, 13, 10, 10, 14, 12});
            tableDataDetail.setSpacingBefore(10f);
            tableDataDetail.setSpacingAfter(10f);
            tableDataDetail.setWidthPercentage(100);
            // For Urdu the same widths are given in reverse, replacing the array set above,
            // because the columns are added right to left: expiry date first and serial number
            // last.
            if ("Urdu".equals(model.getLanguageName())) {
                tableDataDetail.setTotalWidth(new float[]{12, 14, 10, 10, 13, 10, 10, 10, 10, 25, 15, 8});

                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("خاتمے کی تاریخ"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("کل"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("ودہولڈنگ ٹیکس ٪"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("سیلز ٹیکس ٪"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("رقم"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("وصول شدہ مقدار"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("خریداری کی قیمت / آئٹم"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("شے کا نام"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("بار کوڈ"));
                tableDataDetail.addCell(reportsFun.tHeaderCellUrdu("#"));

            } else {
                // English header order. Each data row below must add exactly 12 cells in this same
                // order, or PdfPTable would wrap cells onto the next row and shift every column.
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("#"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Barcode"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Product Name"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Batch No"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("UOM"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Pur Price / Item"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Rec Qty"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Amount"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("ST %"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("WHT %"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Total"));
                tableDataDetail.addCell(reportsFun.tHeaderCellEng("Expiry Date"));
            }
            // Running totals fill the totals row and the summary; they stay 0 when the query
            // returns no rows or fails.
            Formatter formatter = new Formatter();
            double subTotalAmt = 0;
            double totalQtySum = 0;
            double totalAmount = 0;
            int srNo = 0;

            try (Connection con = dbCon.getConnection()) {
                // The left joins keep return lines whose product or unit row is missing, and those
                // text columns then come back null. The filter uses the selected row's id, which
                // the return header query further down also matches against its own id column.
                String query = "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, pd.rec_qty, pd.amount,"
                        + " pd.expiry_date,\tpd.batch_no, pd.sales_tax, pd.wht_tax FROM tbl_purchase_item_return_detail AS pd "
                        + "LEFT JOIN tbl_product AS p ON\tp.id = pd.product_id LEFT JOIN tbl_uom AS u ON \tpd.uom = u.id "
                        + "WHERE pd.purchase_id = '" + purchaseModel.getId() + "'";
                ResultSet rs = dbCon.csExecuteQuery(con, query);

                // srNo is incremented before use, so the first line is numbered 1.
                while (rs.next()) {
                    srNo++;

                    String barcode = rs.getString("barcode");
                    String item = rs.getString("p_name");
                    String uom = rs.getString("category_name");
                    double purPrice = rs.getDouble("pur_price");
                    double qty = rs.getDouble("rec_qty");
                    double amount = rs.getDouble("amount");
                    double salesTax = rs.getDouble("sales_tax");
                    double withholdingTax = rs.getDouble("wht_tax");
                    // Each line total compounds the sales tax first and the withholding tax on top
                    // of it; see calcTotal.
                    double total = calcTotal(amount, salesTax, withholdingTax);

                    // subTotalAmt sums line totals after tax, while totalAmount sums the raw
                    // amounts; both are shown in the totals row.
                    subTotalAmt = subTotalAmt + total;
                    totalQtySum = totalQtySum + qty;
                    totalAmount = totalAmount + amount;

                    // The expiry date is read through the SQL helper as a LocalDate and formatted
                    // back to text through the same helper when the cell is added.
                    LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                    String batchNo = rs.getString("batch_no");

                    // Urdu rows add the same twelve values as the English branch in mirrored
                    // order, so each value lands under its mirrored header.
                    if ("Urdu".equals(model.getLanguageName())) {
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(sql.getDateFormat(expiryDate)));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(total).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(withholdingTax).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(salesTax).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(amount).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(purPrice).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(uom));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(batchNo));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(item));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(barcode));
                        tableDataDetail.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));

                    } else {
                        tableDataDetail.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(barcode));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(item));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(batchNo));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(uom));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(purPrice).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(amount).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(salesTax).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(withholdingTax).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(total).toPlainString()));
                        tableDataDetail.addCell(reportsFun.tDataCellEng(sql.getDateFormat(expiryDate)));

                    }

                }
            } catch (SQLException ex) {
                // A failed query is only logged, and the report is still built with whatever rows
                // were read and the partial totals.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The spans mirror the English totals row and also add up to 12 (1 + 1 + 2 + 1 + 1 +
            // 6), with the label spanning the six rightmost columns.
            if ("Urdu".equals(model.getLanguageName())) {

                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(subTotalAmt).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("", 2));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQtySum).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("کل", 6));
            } else {

                // "Total" spans the six columns from # to price per item (6 + 1 + 1 + 2 + 1 + 1 =
                // 12). It is followed by quantity, amount, a blank across both tax columns, the
                // summed line totals and a blank expiry cell.
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("Total", 6));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQtySum).toPlainString(),
                        1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAmount).toPlainString(),
                        1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("", 2));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(subTotalAmt).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("", 1));
            }
            // order/payment amount Information 
            int supplierId = 0;
            // The supplier is found by name, not by id; getPString supplies the quoted name for
            // the query.
            String qrySupplierId = "SELECT id FROM tbl_supplier WHERE name =" + sql.getPString(purchaseModel.getSupplierName());
            try (Connection con = dbCon.getConnection()) {
                ResultSet rsSupplierId = dbCon.csExecuteQuery(con, qrySupplierId);
                // If several suppliers share the name, the last row read wins; if none match,
                // supplierId stays 0 and the ledger sum below runs for supplier 0.
                while (rsSupplierId.next()) {
                    supplierId = rsSupplierId.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // balance details
            PdfPTable balanceDetails = new PdfPTable(5);
            // Five equal relative columns; the table is placed as the left cell of
            // tableConcatenate.
            balanceDetails.setTotalWidth(new float[]{7, 7, 7, 7, 7});
            balanceDetails.setWidthPercentage(100);
            balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);

            // data from the purchase item return table
            double purchaseDiscount = 0;
            // These default to 0, which is what the summary shows if the return header row is
            // missing or its query fails.
            double purchaseTax = 0;
            double totalAmt = 0;
            double paidAmt = 0;
            double purchaseAmt = 0;
            // Reads the return header whose id equals the selected row id; when more than one row
            // comes back, the values from the last row overwrite the rest.
            String query1 = "SELECT * FROM tbl_purchase_item_return WHERE id='" + purchaseModel.getId() + "' ";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rsPurchase = dbCon.csExecuteQuery(con, query1);
                while (rsPurchase.next()) {
                    purchaseTax = rsPurchase.getDouble("tax");
                    paidAmt = rsPurchase.getDouble("paid");
                    // Purchase amount is what remains unpaid; for example, payable 5000 and paid
                    // 2000 give 3000.
                    purchaseAmt = rsPurchase.getDouble("payable") - paidAmt;
                    // A fixed discount amount takes priority; only when it is 0 or negative is the
                    // percentage applied. For example, a subtotal of 1181.7 at 10% gives 118.17.
                    if (rsPurchase.getDouble("discount_in_amt") <= 0) {
                        purchaseDiscount = subTotalAmt * rsPurchase.getDouble("discount_in_per") / 100;
                    } else {
                        purchaseDiscount = rsPurchase.getDouble("discount_in_amt");
                    }
                    // The discount and header tax apply to subTotalAmt, which already includes
                    // each line's own taxes; with the example above and tax 50, 1181.7 − 118.17 +
                    // 50 = 1113.53.
                    totalAmt = subTotalAmt - purchaseDiscount + purchaseTax;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The previous balance covers the supplier's ledger entries made before this return's
            // entry; see calcTotalBalance.
            double previousBal = calcTotalBalance(supplierId, purchaseModel.getId());
            // For example, a previous balance of 10000 minus an unpaid purchase amount of 3000
            // shows a total payable of 7000.
            double payableAmt = previousBal - purchaseAmt;

            //START TABLE 
            //data cell
            PdfPCell totalAmountCells;
            PdfPCell totalAmountCellsData;
            PdfPCell totalDiscountCells;
            PdfPCell totalDiscountCellsData;
            PdfPCell totalTaxCells;
            PdfPCell totalTaxCellsData;
            PdfPCell totalAmountAfterDiscountCells;
            PdfPCell totalAmountAfterDiscountCellsData;
            PdfPCell totalAmountPaidCells;
            PdfPCell totalAmountPaidCellsData;
            PdfPCell totalInvoiceAmountCells;
            PdfPCell totalInvoiceAmountCellsData;
            PdfPCell totalPreviousAmountCells;
            PdfPCell totalPreviousAmountCellsData;
            PdfPCell totalGrandAmountCells;
            PdfPCell totalGrandAmountCellsData;

            // In English each ...Cells variable holds the label and the matching ...CellsData
            // holds the value, so in the two-column summary the labels sit on the left.
            if ("English".equals(model.getLanguageName())) {
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_BLACK4));
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(subTotalAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK4));

                totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount
                ).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalTaxCells = new PdfPCell(new Phrase("Tax", ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(),
                        ReportsFun.FONT_TEXT_NORMAL));

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_BLACK4));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmt).toPlainString(),
                        ReportsFun.FONT_TEXT_NORMAL));

                totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(),
                        ReportsFun.FONT_TEXT_NORMAL));

                totalInvoiceAmountCells = new PdfPCell(new Phrase("Purchase Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(),
                        ReportsFun.FONT_TEXT_NORMAL));

                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).toPlainString(),
                        ReportsFun.FONT_TEXT_NORMAL));

                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_BLACK4));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(),
                        ReportsFun.FONT_HEADER_BLACK4));
            } else {
                //data cell
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(subTotalAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                // In this branch the roles are swapped: ...Cells holds the value and ...CellsData
                // holds the Urdu label. The value then takes the left column and the label the
                // right, with right-to-left run direction inside each cell.
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("رعایت", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس", new Font(bf, 12, Font.NORMAL)));
                totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).
                        toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCellsData = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalGrandAmountCellsData = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD)));
                totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            }
            // Two equal relative columns; the label/value pairs are added in order, so every pair
            // fills exactly one row.
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});

            // Each summary cell gets a fixed height of 22 points and is centred. The subtotal,
            // total amount and total payable rows also get a gray background to set them apart.
            totalAmountCells.setFixedHeight(22);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);

            totalAmountCellsData.setFixedHeight(22);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            // Discount, tax, paid, purchase amount and previous balance rows keep the default
            // background.
            totalDiscountCells.setFixedHeight(22);
            totalDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCells);

            totalDiscountCellsData.setFixedHeight(22);
            totalDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCellsData);

            totalTaxCells.setFixedHeight(22);
            totalTaxCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalTaxCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalTaxCells);

            totalTaxCellsData.setFixedHeight(22);
            totalTaxCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalTaxCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalTaxCellsData);

            totalAmountAfterDiscountCells.setFixedHeight(22);
            totalAmountAfterDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);

            totalAmountAfterDiscountCellsData.setFixedHeight(22);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

            totalAmountPaidCells.setFixedHeight(22);
            totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCells);

            totalAmountPaidCellsData.setFixedHeight(22);
            totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

            totalInvoiceAmountCells.setFixedHeight(22);
            totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCells);

            totalInvoiceAmountCellsData.setFixedHeight(22);
            totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

            totalPreviousAmountCells.setFixedHeight(22);
            totalPreviousAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalPreviousAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCells);

            totalPreviousAmountCellsData.setFixedHeight(22);
            totalPreviousAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalPreviousAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCellsData);

            totalGrandAmountCells.setFixedHeight(22);
            totalGrandAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalGrandAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalGrandAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalGrandAmountCells);

            totalGrandAmountCellsData.setFixedHeight(22);
            totalGrandAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalGrandAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalGrandAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalGrandAmountCellsData);
            //concatenate 
            PdfPTable tableConcatenate = new PdfPTable(2);
            // Relative widths 60:50, so the left cell takes about 55% and the summary about 45% of
            // the page width; the facing paddings keep 5 points on each side of the gap between
            // them.
            tableConcatenate.setTotalWidth(new float[]{60, 50});
            tableConcatenate.setWidthPercentage(100);
            PdfPCell balanceTableCell = new PdfPCell(balanceDetails);
            balanceTableCell.setPaddingRight(5);
            balanceTableCell.setBorder(Rectangle.NO_BORDER);
            tableConcatenate.addCell(balanceTableCell);

            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(Rectangle.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5);
            tableConcatenate.addCell(invoiceBalanceTableCell);

            // The supplier block, built before the queries, is added only now, after the title and
            // just before the item table and the summary.
            document.add(pTableReportDetail);
            document.add(tableDataDetail);
            document.add(tableConcatenate);

            // Closing writes the complete PDF into the buffer; toByteArray must come after this or
            // the footer step would get an incomplete file.
            document.close();
            // The existing footer call and the later publish step both depend on the file opened
            // in the web branch above.
            if (Setting.WEB_RUN) {
                // On web and mobile the footer step writes the bytes to the output stream.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                // The public file is created and opened only after the web runtime has processed
                // its update.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // If the file URI cannot be turned into a URL, path stays null and
                        // openReport is still called with it.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException urlEx) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, urlEx);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer step takes the buffer itself and returns a new buffer,
                // which replaces the old one before it is opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // On mobile the footer writes into the stream chosen at the start, and then the
                // PDF viewer service is asked to open it, if present.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Only document and I/O errors are logged here; the RuntimeException from the mobile
            // stream lookup is not caught.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the sum of the supplier's ledger amounts entered before this return's own entry, or
     * the sum of all of the supplier's entries when no such entry is found.
     */
    private double calcTotalBalance(int supplierId, int invoiceId) {
        String ledgerIdCondition = "";
        double totalBalance = 0;
        // only count ledger entries made before this return's entry
        try (Connection con = dbCon.getConnection()) {
            // The return's ledger entry is matched by its exact description text, for either the
            // Cash or the Bank form, built from invoiceId.
            String qry = "SELECT id FROM tbl_supplier_ledger WHERE description "
                    + "= 'Purchase Item Return # " + invoiceId + " (Cash)'  "
                    + "OR description = 'Purchase Item Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            // Only the first matching entry sets the cutoff. For example, if the supplier's
            // entries have ids 5, 9 and 12 and the return's entry is 12, the condition becomes id
            // < 12 and only 5 and 9 are summed.
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // sum the supplier's ledger
        try (Connection con = dbCon.getConnection()) {
            // ledgerIdCondition is empty when no entry matched or the lookup failed, so the sum
            // then covers every ledger row for the supplier.
            String qry = "SELECT SUM(amount) AS total FROM tbl_supplier_ledger WHERE supplier_id = " + supplierId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            // SUM over no rows yields SQL NULL, and getDouble maps that to 0, so a supplier with
            // no earlier entries shows a balance of 0.
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    /**
     * Package-private and free of state, so it can be called for any line; both tax arguments are
     * percentages.
     */
    double calcTotal(double amount, double salesTax, double withholdingTax) {

        new ReturnValue();

        new Formatter();

        // Withholding applies to the amount after sales tax, so the two compound. For example,
        // amount 1000, sales tax 17 and withholding 1 give 1170, then 1170 + 11.7 = 1181.7.
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * withholdingTax) / 100);

        return tAfterSTaxAndWTHTax;

    }
}
