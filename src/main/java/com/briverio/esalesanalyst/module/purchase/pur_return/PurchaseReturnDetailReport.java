/*
 * Builds and opens a PDF detail report for one purchase return picked in a table. The constructor
 * takes the selected row once, and reportGenerate renders a title, a supplier/id/date block, a
 * twelve-column line-item table with sums, and a two-column money summary. Line items come from
 * the return detail rows, and the discount, tax and paid figures come from the return header row.
 * The previous balance comes from calcTotalBalance, which sums the supplier's ledger. The PDF is
 * always built into an in-memory buffer first, and a platform branch (web, desktop, otherwise
 * mobile) then passes those bytes through a footer step to a file, a new buffer or a user-chosen
 * stream before opening it.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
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

public class PurchaseReturnDetailReport {

    /**
     * Row that was selected when the report was built; later selection changes in the table do not
     * affect it. If no row was selected it is null, and reportGenerate throws a
     * NullPointerException on its first use, which its catch clause does not handle.
     */
    private final PurchaseReturnDetailModel purchaseModel;
    /**
     * Set only on the web path, where it names the output file; the deferred publish step reads it
     * after the PDF has been written.
     */
    private File file = null;
    private final Model model;

    private final PlatformSpecific platformSpecific;
    /**
     * Shared by all queries in this class; each query opens its own connection through
     * getConnection inside try-with-resources, so no connection outlives its query.
     */
    private final DbConnection dbCon;

    /**
     * The table is read only here, for its current selection, so the caller must select a row
     * before constructing the report.
     */
    public PurchaseReturnDetailReport(Model model, TableView<PurchaseReturnDetailModel> tblPurchase) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        this.purchaseModel = tblPurchase.getSelectionModel().getSelectedItem();
    }

    /**
     * Order matters: the document is opened, all tables are built and added, the document is
     * closed, and only then is the footer pass run over the finished bytes. The language is tested
     * in two ways. Any language other than "Urdu" gets the English title and data table, while any
     * language other than "English" gets the right-to-left detail block and summary.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);
        // Every platform branch makes the writer target this buffer, so the page content is always
        // complete in memory before the footer step copies it onward.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on the desktop path, which never writes to a stream of its own.
        OutputStream outputStream = null;

        SQL sql = new SQL(model);
        PdfWriter writer;
        try {
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);

            // Web path: the target file sits under Resources/Reports with the name from
            // getPdfName1, and its stream is opened now but written only in the footer pass after
            // the document is closed.
            if (Setting.WEB_RUN) {
                file = platformSpecific
                        .getFile("Resources/Reports/"
                                + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Mobile path: the viewer service supplies the stream for a chosen directory. A
                // missing service or an empty result throws a RuntimeException, which the
                // DocumentException/IOException catch does not handle, so it reaches the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service
                        .choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException(
                        "OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before anything is added; reportHeader writes the common
            // header first so it heads the first page.
            document.open();

            reportsFun.reportHeader(document);

//  FONTS
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font4 = new Font(bf, 11, Font.BOLD);

            PdfPTable tblReportHeaderText = new PdfPTable(1);
            tblReportHeaderText.setWidthPercentage(100f);
            tblReportHeaderText.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Only the exact string "Urdu" selects the right-to-left title; any other language
            // value falls through to the English one.
            if ("Urdu".equals(model.getLanguageName())) {
                tblReportHeaderText.addCell(reportsFun
                        .headerTextUrdu("خریداری کی واپسی کی تفصیل"));
            } else {
                tblReportHeaderText.addCell(reportsFun
                        .headerTextEng("Purchase Return Detail"));
            }
            document.add(tblReportHeaderText);
//______________Report Details_______________________________________________

            PdfPTable pTableReportDetail = new PdfPTable(3);
            pTableReportDetail.setTotalWidth(new float[]{30, 30, 30});
            pTableReportDetail.setWidthPercentage(100f);

            // English layout: the first row holds the supplier name and the purchase id, and the
            // second row holds an empty cell and the date. The meaning of the int passed to the
            // helpers is set inside ReportsFun.
            if ("English".equals(model.getLanguageName())) {
                PdfPCell supplierNameCell = reportsFun.tHeadingCell("Supplier Name", purchaseModel.getSupplierName(), 2);
                PdfPCell purchaseIdCell = reportsFun.tHeadingCell("Purchase Id", String.valueOf(purchaseModel.getId()), 0);

                pTableReportDetail.addCell(supplierNameCell);
                pTableReportDetail.addCell(purchaseIdCell);
                PdfPCell emptyCell = reportsFun.tHeadingEmptyCell(2);
                PdfPCell dateCell = reportsFun.tHeadingCell("Date", sql.getDateFormat(purchaseModel.getDate()), 0);
                pTableReportDetail.addCell(emptyCell);
                pTableReportDetail.addCell(dateCell);

            } else {
                // Right-to-left layout, with each cell built by hand: row one is the id (1 column)
                // plus the supplier name spanning 2, and row two is the date (1) plus an empty
                // cell spanning 2, filling 3 columns per row.
                PdfPCell purchaseIdCell = new PdfPCell(new Phrase("خریداری کی آئی ڈی : " + purchaseModel.getId(), font4));
                purchaseIdCell.setBackgroundColor(Color.WHITE);
                purchaseIdCell.setFixedHeight(15f);
                purchaseIdCell.setBorderColor(Color.WHITE);
                purchaseIdCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // RTL run direction makes the library order and shape the Arabic-script text right
                // to left inside the cell.
                purchaseIdCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pTableReportDetail.addCell(purchaseIdCell);

                PdfPCell supplierNameCell = new PdfPCell(new Phrase("فروخت کار کا نام : " + purchaseModel.getSupplierName(), font4));
                supplierNameCell.setBackgroundColor(Color.WHITE);
                supplierNameCell.setFixedHeight(15f);
                supplierNameCell.setBorderColor(Color.WHITE);
                supplierNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                supplierNameCell.setColspan(2);
                pTableReportDetail.addCell(supplierNameCell);

                PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(purchaseModel.getDate()), font4));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(15f);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pTableReportDetail.addCell(dateCell);

                // The empty cell is styled like its neighbours so the second row keeps the same
                // fixed height and white borders.
                PdfPCell emptyCell = new PdfPCell(new Phrase("", font4));
                emptyCell.setBackgroundColor(Color.WHITE);
                emptyCell.setFixedHeight(15f);
                emptyCell.setBorderColor(Color.WHITE);
                emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                emptyCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                emptyCell.setColspan(2);
                pTableReportDetail.addCell(emptyCell);

            }

            // Twelve columns, one per value in a line-item row; cells fill left to right and wrap
            // every 12 cells, so each branch below must add exactly 12 cells per row.
            PdfPTable tableDataDetail = new PdfPTable(12);
            tableDataDetail.setTotalWidth(new float[]{8, 15, 25, 10, 10, 10, 10, 13, 10, 10, 14, 12});
            tableDataDetail.setSpacingBefore(10f);
            tableDataDetail.setSpacingAfter(10f);
            tableDataDetail.setWidthPercentage(100f);
            if ("Urdu".equals(model.getLanguageName())) {
                // These widths are the English widths in reverse order, so each column keeps its
                // width when the Urdu branch adds the twelve columns mirrored.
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
                // English column order; the per-row data cells further down follow this same
                // order.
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

            // One Formatter is reused for every numeric cell. getAmtVal and getQtyVal give
            // BigDecimals that toPlainString prints without exponent notation.
            Formatter formatter = new Formatter();

            String barcode, item, uom;
            // Running sums over all detail rows. subTotalAmt adds each line's total after both
            // taxes, totalQtySum adds received quantities, and totalAmount adds the untaxed line
            // amounts. subTotalAmt later feeds the percentage discount and the summary.
            double purPrice, qty, amount, salesTax, withholdingTax, total, subTotalAmt = 0, totalQtySum = 0, totalAmount = 0;
            LocalDate expiryDate;
            String batchNo;
            // Incremented before each row is written, so the first line is numbered 1.
            int srNo = 0;

            //DATABASE CONNECTION
            try (Connection con = dbCon.getConnection();) {

                // LEFT JOINs keep detail lines whose product or unit row is missing; their
                // barcode, name or unit then come back as null. Only lines of the selected
                // return's id are read.
                String query = "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, pd.rec_qty, "
                        + "pd.amount, pd.expiry_date,\tpd.batch_no, pd.sales_tax, pd.wht_tax "
                        + "FROM tbl_purchase_return_detail AS pd LEFT JOIN tbl_product AS p ON\tp.id = pd.product_id "
                        + "LEFT JOIN tbl_uom AS u ON \tpd.uom = u.id WHERE pd.purchase_id = '" + purchaseModel.getId() + "'";

                ResultSet rs = dbCon.csExecuteQuery(con, query);

                // With zero matching rows the table holds only its header and the totals row, and
                // all sums stay 0.
                while (rs.next()) {
                    srNo++;
                    barcode = rs.getString("barcode");

                    item = rs.getString("p_name");
                    uom = rs.getString("category_name");

                    purPrice = rs.getDouble("pur_price");
                    qty = rs.getDouble("rec_qty");

                    amount = rs.getDouble("amount");
                    salesTax = rs.getDouble("sales_tax");

                    withholdingTax = rs.getDouble("wht_tax");

                    // Example: amount 1000 with sales tax 17 and withholding 1 gives 1000 + 170 =
                    // 1170, then 1170 + 11.7 = 1181.7.
                    total = calcTotal(amount, salesTax, withholdingTax);

                    subTotalAmt = subTotalAmt + total;
                    totalQtySum = totalQtySum + qty;
                    totalAmount = totalAmount + amount;

                    // This two-argument getDateFormat reads the column as a LocalDate; the
                    // one-argument overload turns it back into display text for the cell.
                    expiryDate = sql.getDateFormat(rs, "expiry_date");
                    batchNo = rs.getString("batch_no");

                    // The Urdu branch adds the same twelve values as the English branch in exactly
                    // reverse order, matching the reversed header and widths.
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
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Totals row, 12 columns wide. English gives a label spanning 6, then quantity sum,
            // amount sum, a blank spanning the two tax columns, the after-tax subtotal under
            // Total, and a blank under expiry (6+1+1+2+1+1). The Urdu branch mirrors it.
            if ("Urdu".equals(model.getLanguageName())) {
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(subTotalAmt).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("", 2));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQtySum).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("کل", 6));
            } else {
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("Total", 6));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQtySum).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("", 2));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(subTotalAmt).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("", 1));
            }

            // Remains 0 if no supplier row matches. The supplier is looked up by name, and if
            // several rows share the name the last one read wins.
            int supplierId = 0;
            String qrySupplierId = "SELECT id FROM tbl_supplier WHERE name =" + sql.getPString(purchaseModel.getSupplierName());

            try (Connection con = dbCon.getConnection();) {
                ResultSet rs34 = dbCon.csExecuteQuery(con, qrySupplierId);
                while (rs34.next()) {
                    supplierId = rs34.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Summary table of label/value pairs; its eight rows of two cells are added further
            // down in a fixed order.
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50f); //Sets the specific size to the table
            invoiceInformationTable.setTotalWidth(new float[]{25f, 25f});

            // Every figure stays 0 if the return header row is not found or its query fails, and
            // the summary then shows zeros.
            double purchaseDiscount = 0, purchaseTax = 0, totalAmt = 0, paidAmt = 0, purchaseAmt = 0;

            String query1 = "SELECT * FROM tbl_purchase_return WHERE id='" + purchaseModel.getId() + "' ";

            //DATABASE CONNECTION
            try (Connection con = dbCon.getConnection();) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);

                // Reads the return's header row. If several rows matched, the values of the last
                // one would be kept.
                while (rs1.next()) {

                    purchaseTax = rs1.getDouble("tax");
                    paidAmt = rs1.getDouble("paid");
                    // Amount still open on the return: payable minus paid. For example, 5000
                    // payable with 2000 paid gives 3000.
                    purchaseAmt = rs1.getDouble("payable") - paidAmt;

                    // Fixed discount amount wins; otherwise the discount is a percentage of the subtotal
                    if (rs1.getDouble("discount_in_amt") <= 0) {
                        // Example: a subtotal of 1181.7 with discount_in_per 10 gives 118.17. The
                        // percentage applies to the after-tax line subtotal, not to the stored
                        // line amounts.
                        purchaseDiscount = (subTotalAmt * (rs1.getDouble("discount_in_per")) / 100);
                    } else {
                        purchaseDiscount = rs1.getDouble("discount_in_amt");
                    }
                    // Continuing the example with tax 50: 1181.7 - 118.17 + 50 = 1113.53.
                    totalAmt = subTotalAmt - purchaseDiscount + purchaseTax;

                }

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Needs supplierId from the lookup above; with 0 the ledger sum covers only rows
            // stored under supplier id 0.
            double previousBal = calcTotalBalance(supplierId, purchaseModel.getId());
            // Example: a ledger balance of 10000 before this return, minus an open return amount
            // of 3000, gives 7000.
            double payableAmt = previousBal - purchaseAmt;

            PdfPCell totalAmountCells, totalAmountCellsData, totalDiscountCells, totalDiscountCellsData, totalTaxCells, totalTaxCellsData,
                    totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData, totalAmountPaidCells, totalAmountPaidCellsData,
                    totalInvoiceAmountCells, totalInvoiceAmountCellsData, totalPreviousAmountCells, totalPreviousAmountCellsData,
                    totalGrandAmountCells, totalGrandAmountCellsData;

            // The English branch puts the label first and the value second in each pair. The other
            // branch swaps them, putting the value in the first cell and the right-to-left label
            // in the second, and uses the embedded font so the Arabic-script text renders.
            if ("English".equals(model.getLanguageName())) {

                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_BLACK4));
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(subTotalAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK4));

                totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalTaxCells = new PdfPCell(new Phrase("Tax", ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_BLACK4));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(totalAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalInvoiceAmountCells = new PdfPCell(new Phrase("Purchase Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_BLACK4));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK4));

            } else {
                totalAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(subTotalAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("کل \u0631\u0639\u0627\u064a\u062a", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس ", new Font(bf, 12, Font.NORMAL)));
                totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getAmtVal(totalAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCellsData = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalGrandAmountCellsData = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD)));
                totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

            // Shared styling for all sixteen cells: fixed 22pt height and centred text. Gray
            // background marks the subtotal, total amount and total payable rows. Cells are added
            // in pairs, so each pair forms one row of the two-column table.
            totalAmountCells.setFixedHeight(22f);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);
            totalAmountCellsData.setFixedHeight(22f);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            totalDiscountCells.setFixedHeight(22f);
            totalDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCells);
            totalDiscountCellsData.setFixedHeight(22f);
            totalDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCellsData);

            totalTaxCells.setFixedHeight(22f);
            totalTaxCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalTaxCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalTaxCells);
            totalTaxCellsData.setFixedHeight(22f);
            totalTaxCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalTaxCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalTaxCellsData);

            totalAmountAfterDiscountCells.setFixedHeight(22f);
            totalAmountAfterDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);
            totalAmountAfterDiscountCellsData.setFixedHeight(22f);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

            totalAmountPaidCells.setFixedHeight(22f);
            totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCells);
            totalAmountPaidCellsData.setFixedHeight(22f);
            totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

            totalInvoiceAmountCells.setFixedHeight(22f);
            totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCells);
            totalInvoiceAmountCellsData.setFixedHeight(22f);
            totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

            totalPreviousAmountCells.setFixedHeight(22f);
            totalPreviousAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalPreviousAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCells);
            totalPreviousAmountCellsData.setFixedHeight(22f);
            totalPreviousAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalPreviousAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCellsData);

            totalGrandAmountCells.setFixedHeight(22f);
            totalGrandAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalGrandAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalGrandAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalGrandAmountCells);
            totalGrandAmountCellsData.setFixedHeight(22f);
            totalGrandAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalGrandAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalGrandAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalGrandAmountCellsData);

            // Outer two-column layout with width ratio 60:50. The left cell holds balanceDetails
            // and the right cell holds the summary, so the summary sits at the right of the page.
            PdfPTable tableConcatenate = new PdfPTable(2);
            tableConcatenate.setTotalWidth(new float[]{60, 50});
            tableConcatenate.setWidthPercentage(100f);

            PdfPTable balanceDetails = new PdfPTable(5);
            balanceDetails.setTotalWidth(new float[]{7, 7, 7, 7, 7});
            balanceDetails.setWidthPercentage(100f);
            balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);

            // Borders are turned off and padding is added on the facing sides of both nested
            // cells, so the two halves show as separate blocks.
            PdfPCell balanceTableCell = new PdfPCell(balanceDetails);
            balanceTableCell.setPaddingRight(5f);
            balanceTableCell.setBorder(PdfPCell.NO_BORDER);
            tableConcatenate.addCell(balanceTableCell);

            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5f);
            tableConcatenate.addCell(invoiceBalanceTableCell);

            // Tables are added in reading order after the header already written: detail block,
            // line items, then the summary layout.
            document.add(pTableReportDetail);
            document.add(tableDataDetail);
            document.add(tableConcatenate);

            // Closing finishes the PDF in byteArrayOutputStream; the footer passes below work on
            // those finished bytes.
            document.close();

            // Footer x is the page width minus 35 and y is 15, the same in all three branches.
            if (Setting.WEB_RUN) {
                // The footer pass writes the bytes to the stream, with the footer when footers are
                // on.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize()
                        .getWidth() - 35, 15);
                // Publishing waits for runAfterUpdate. If the file URL is malformed the error is
                // logged and openReport receives a null path.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop has no output stream: the footer step gets the buffer itself, and the
                // stream it returns replaces the buffer that is then opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize()
                        .getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Mobile path: the footer step writes the buffered bytes into the stream chosen
                // earlier, and then the viewer service opens the PDF.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize()
                        .getWidth() - 35, 15);

                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Document or IO failures, including a missing font file, are logged here and no
            // report is opened.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Supplier ledger balance up to (excluding) this return's ledger entry
    private double calcTotalBalance(int supplierId, int invoiceId) {

        // Stays 0 if the sum query fails. JDBC getDouble also returns 0 when SUM finds no rows and
        // yields SQL NULL.
        double totalBalance = 0.0;

        //DATABASE CONNECTION
        String ledgerIdCondition = "";
        // First pass finds the ledger row written for this return, matched by its exact
        // description with either a (Cash) or a (Bank) suffix; only the first row returned is
        // used.
        try (
                 Connection con = dbCon.getConnection();) {
            String qry = "SELECT id FROM tbl_supplier_ledger WHERE description = 'Purchase Return # " + invoiceId + " (Cash)'"
                    + "  OR description = 'Purchase Return # " + invoiceId + " (Bank)'";

            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                // Example: a ledger row id of 120 gives " AND id < 120", so the sum covers only
                // entries stored before this return's entry. If no row matches, the condition
                // stays empty and the whole supplier ledger is summed.
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

        //DATABASE CONNECTION
        try (
                 Connection con = dbCon.getConnection();) {
            // The id cut-off works only if ledger ids grow in insertion order.
            String qry = "SELECT SUM(amount) AS total FROM tbl_supplier_ledger WHERE supplier_id = " + supplierId + ledgerIdCondition;

            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

        return totalBalance;
    }

    /**
     * Package-private, used once per detail line. Withholding is applied on top of the amount
     * after sales tax, so the two percentages compound instead of simply adding.
     */
    double calcTotal(double amount, double salesTax, double withholdingTax) {
        ReturnValue returnValue = new ReturnValue();

        Formatter formatter = new Formatter();
        // Example: amount 200 with sales tax 10 gives 200 + 20 = 220.
        double totalAfterSalesTax = amount + (amount * (salesTax) / 100);

        // Continuing: withholding 5 on 220 adds 11, giving 231 instead of the 230 that adding 15%
        // would give.
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + (totalAfterSalesTax * (withholdingTax) / 100);

        return tAfterSTaxAndWTHTax;

    }

}
