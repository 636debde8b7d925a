/*
 * Builds a PDF report for one purchase, the row selected in a purchase table, in either an English
 * left-to-right layout or a mirrored Urdu right-to-left layout, then hands it to the viewer for
 * the current platform. reportGenerate adds a report header, a heading block with purchase id,
 * supplier and date, a twelve-column line-item table ending in a totals row, and a summary table
 * of discount, tax, paid amount and supplier balance. Each line's total comes from calcTotal, and
 * the supplier's balance before this purchase comes from calcTotalBalance. Every value starts from
 * the selected row, captured in the constructor, and is completed by several database queries. The
 * PDF is always rendered into an in-memory buffer first, and only after the document is closed is
 * it passed through the footer step to a file, the desktop viewer or a stream chosen on mobile.
 */
package com.briverio.esalesanalyst.module.purchase.detail;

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

/**
 * One instance serves one purchase; each call to reportGenerate queries the database again and
 * builds a new document.
 */
public class PurchaseDetailReport {

    /**
     * Captured once at construction, so a later change of selection in the table is not seen. It
     * must be non-null, because reportGenerate reads its id, supplier name and date without a
     * check.
     */
    private final PurchaseDetailModel purchaseModel;
    /**
     * Assigned only on the web path, where the deferred callback reads it to publish the written
     * report.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * Every query below opens its own connection from this object and closes it through
     * try-with-resources.
     */
    private final DbConnection dbCon;

    /**
     * The table must have a selected row when this runs; its selection model is read here and
     * nowhere else.
     */
    public PurchaseDetailReport(Model model, TableView<PurchaseDetailModel> tblPurchase) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        this.purchaseModel = tblPurchase.getSelectionModel().getSelectedItem();
    }

    /**
     * The work runs in a fixed order: open the document, build the tables, run the queries that
     * fill and total them, add the tables, close the document, then deliver it. Delivery is chosen
     * by Setting.WEB_RUN, then Setting.IS_DESKTOP, and otherwise falls to the mobile path.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);
        // Every branch renders into this buffer. The destination stream is only written later,
        // after document.close(), when the bytes are complete.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // This stays null on desktop, where the buffer itself is passed on to the viewer.
        OutputStream outputStream = null;
        SQL sql = new SQL(model);

        try {

            /*Document*/
            Document document = new Document(PageSize.A4, 50F, 50F, 50F, 50F);

            // The three branches differ only in where the finished bytes go. The writer is always
            // bound to the in-memory buffer.
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                // Creates the target file under Resources/Reports with the name from ReportsFun.
                // The FileOutputStream truncates any earlier report with the same name.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the PdfViewerService supplies the destination stream. If the service
                // or the stream is absent, a RuntimeException is thrown; the catch at the end
                // handles only DocumentException and IOException, so this exception leaves
                // reportGenerate.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // Content can only be added to an open Document, so this must come before reportHeader
            // and every document.add.
            document.open();

            reportsFun.reportHeader(document);

            // Identity-H encoding with the font embedded lets this font draw Unicode glyphs, which
            // the Urdu text needs. The font file is loaded from assets, and a missing file ends in
            // the IOException catch at the end.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", "Identity-H", true);
            // Used only for the Urdu heading cells. The English heading cells take their styling
            // from ReportsFun.
            Font font4 = new Font(bf, 11, Font.BOLD);

            /*Table 1 Report Header*/
            PdfPTable tblReportHeaderText = new PdfPTable(1);
            tblReportHeaderText.setWidthPercentage(100);
            tblReportHeaderText.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Only the exact value "Urdu" selects the Urdu title. Any other language name gets the
            // English title.
            if ("Urdu".equals(model.getLanguageName())) {
                tblReportHeaderText.addCell(reportsFun.headerTextUrdu("خریداری کی تفصیلات"));
            } else {
                tblReportHeaderText.addCell(reportsFun.headerTextEng("Purchase Detail"));
            }
            document.add(tblReportHeaderText);

            /*Table 2 Report Purchase Id, Supplier Name, Date*/
            PdfPTable pTableReportDetail = new PdfPTable(3);
            // These are three equal proportions. With a width percentage of 100, each column takes
            // a third of the text width.
            pTableReportDetail.setTotalWidth(new float[]{30, 30, 30});
            pTableReportDetail.setWidthPercentage(100);

            /*Table 3 Report Detail Parameter*/
            PdfPTable tableDataDetail = new PdfPTable(12);
            // The numbers are relative column widths for the English column order. The Urdu branch
            // replaces them with the same list reversed.
            tableDataDetail.setTotalWidth(new float[]{8, 15, 25, 10, 10, 10, 10, 13, 10, 10, 14, 12});
            // The 10-point gaps separate the line items from the heading block above and the
            // summary below.
            tableDataDetail.setSpacingBefore(10.0f);
            tableDataDetail.setSpacingAfter(10.0f);
            tableDataDetail.setWidthPercentage(100);

            // This test is for "English", while the title test above is for "Urdu". Any language
            // other than English therefore gets the right-to-left heading block.
            if ("English".equals(model.getLanguageName())) {
                // The cells are added in row order: supplier name and purchase id first, then an
                // empty cell and the date.
                PdfPCell supplierNameCell = reportsFun.tHeadingCell("Supplier Name", purchaseModel.getSupplierName(), 2);
                PdfPCell purchaseIdCell = reportsFun.tHeadingCell("Purchase Id", String.valueOf(purchaseModel.getId()), Element.ALIGN_LEFT);
                pTableReportDetail.addCell(supplierNameCell);
                pTableReportDetail.addCell(purchaseIdCell);

                PdfPCell emptyCell = reportsFun.tHeadingEmptyCell(2);
                PdfPCell dateCell = reportsFun.tHeadingCell("Date", sql.getDateFormat(purchaseModel.getDate()), Element.ALIGN_LEFT);
                pTableReportDetail.addCell(emptyCell);
                pTableReportDetail.addCell(dateCell);
            } else {
                /*Purchase Detail Table report text*/
                PdfPCell purchaseIdCell = new PdfPCell(new Phrase("خریداری کی آئی ڈی : " + purchaseModel.getId(), font4));
                // The Urdu block fills the three columns in two rows: the id cell plus a supplier
                // cell spanning two columns, then the date cell plus an empty cell spanning two.
                // The white background and border make the cells look borderless.
                purchaseIdCell.setBackgroundColor(Color.WHITE);
                purchaseIdCell.setFixedHeight(15f);

                purchaseIdCell.setBorderColor(Color.WHITE);
                purchaseIdCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Right-to-left run direction lays the Urdu label and its value out from the right
                // edge of the cell.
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

                // This empty cell completes the second three-column row. A PdfPTable leaves out a
                // row whose columns are not all filled, so without it the date would not appear.
                PdfPCell emptyCell = new PdfPCell(new Phrase("", font4));
                emptyCell.setBackgroundColor(Color.WHITE);
                emptyCell.setFixedHeight(15f);

                emptyCell.setBorderColor(Color.WHITE);
                emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                emptyCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                emptyCell.setColspan(2);
                pTableReportDetail.addCell(emptyCell);
            }

            if ("Urdu".equals(model.getLanguageName())) {
                // The widths are the English list reversed. For example, the 8-unit "#" column
                // moves from first to last and the 12-unit expiry column from last to first, so
                // the table reads correctly from right to left.
                tableDataDetail.setTotalWidth(new float[]{12, 14, 10, 10, 13, 10, 10, 10, 10, 25, 15, 8});
                // The Urdu headers are added in mirror order, from the expiry date column on the
                // left to "#" on the right, to match the reversed widths.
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

                // The English order runs left to right. Each data row below and the totals row
                // must add their cells in this same order.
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

            Formatter formatter = new Formatter();
            // These are the running sums for the totals row and the summary. subTotalAmt sums the
            // taxed line totals, totalAmount sums the untaxed amounts and totalQtySum sums the
            // received quantities.
            double subTotalAmt = 0.0, totalQtySum = 0.0, totalAmount = 0;
            String barcode, item, uom, batchNo;
            double purPrice, qty, amount, salesTax, withholdingTax, total;
            // Incremented before each row is used, so the first line item is numbered 1.
            int srNo = 0;
            LocalDate expiryDate;
            try (Connection con = dbCon.getConnection();) {
                // The LEFT JOINs keep detail rows whose product or unit of measure has no match;
                // those rows show null barcode, name or unit text. The embedded tabs keep the
                // concatenated SQL fragments apart as whitespace.
                String query = "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, pd.rec_qty, pd.amount, pd.expiry_date,"
                        + "\tpd.batch_no, pd.sales_tax, pd.wht_tax FROM tbl_purchase_detail AS pd LEFT JOIN tbl_product AS p ON"
                        + "\tp.id = pd.product_id LEFT JOIN tbl_uom AS u ON "
                        + "\tpd.uom = u.id WHERE pd.purchase_id = '" + purchaseModel.getId() + "'";
                ResultSet rs = dbCon.csExecuteQuery(con, query);
                // Each result row adds exactly twelve cells, one full table row. If there are no
                // rows, only the header row and the totals row remain.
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
                    // Applies sales tax and then withholding tax to this line's amount. The result
                    // feeds both the Total column and the subtotal.
                    total = calcTotal(amount, salesTax, withholdingTax);
                    subTotalAmt = subTotalAmt + total;
                    totalQtySum += qty;
                    totalAmount = totalAmount + amount;
                    // The expiry date is read as a LocalDate through the SQL helper, then turned
                    // back into display text when the cell is added.
                    expiryDate = sql.getDateFormat(rs, "expiry_date");
                    batchNo = rs.getString("batch_no");

                    // The Urdu row adds the same values in reverse order so each value lands under
                    // its mirrored header.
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
                        // Adds the values in the same order as the English headers, from serial
                        // number to expiry date.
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
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The Urdu totals row mirrors the English one. The spans, 1+1+2+1+1+6, also total
            // twelve columns.
            if ("Urdu".equals(model.getLanguageName())) {
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(subTotalAmt).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("", 2));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQtySum).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanUrduCenter("کل", 6));
            } else {
                // The label spans the first six columns, from "#" through the purchase price.
                // Quantity and amount sums follow under their columns, an empty cell spans both
                // tax columns, the subtotal sits under Total, and a blank goes under Expiry Date
                // (6+1+1+2+1+1 = 12).
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("Total", 6));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQtySum).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("", 2));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(subTotalAmt).toPlainString(), 1));
                tableDataDetail.addCell(reportsFun.tCellSpanEngCenter("", 1));
            }

            // Stays 0 if no supplier matches the name or the query fails, and calcTotalBalance
            // then sums ledger rows for supplier_id 0.
            int supplierId = 0;
            // The supplier is looked up by name. If several suppliers share the name, the loop
            // keeps the id of the last row returned.
            String qrySupplierId = "SELECT id FROM tbl_supplier WHERE name =" + sql.getPString(purchaseModel.getSupplierName());
            try (Connection con = dbCon.getConnection();) {
                ResultSet rs34 = dbCon.csExecuteQuery(con, qrySupplierId);
                while (rs34.next()) {
                    supplierId = rs34.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // A two-column label/value table that takes half the width of its containing cell. It
            // gets eight rows, from subtotal to total payable.
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});
            PdfPCell totalAmountCells, totalAmountCellsData, totalDiscountCells, totalDiscountCellsData;
            PdfPCell totalTaxCells, totalTaxCellsData, totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData;
            PdfPCell totalAmountPaidCells, totalAmountPaidCellsData;
            PdfPCell totalInvoiceAmountCells, totalInvoiceAmountCellsData;
            PdfPCell totalPreviousAmountCells, totalPreviousAmountCellsData;
            PdfPCell totalGrandAmountCells, totalGrandAmountCellsData;
            // All summary figures stay 0 when the purchase row is missing or its query fails.
            double purchaseDiscount = 0, purchaseTax = 0, totalAmt = 0, paidAmt = 0, purchaseAmt = 0;
            String query1 = "SELECT * FROM tbl_purchase WHERE id='" + purchaseModel.getId() + "' ";
            try (Connection con = dbCon.getConnection();) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                // One purchase row is expected per id. If more came back, the last row's values
                // would win.
                while (rs1.next()) {
                    purchaseTax = rs1.getDouble("tax");
                    paidAmt = rs1.getDouble("paid");
                    // The purchase amount is what is still owed on this purchase. For example,
                    // payable 1124 and paid 500 give 624.
                    purchaseAmt = rs1.getDouble("payable") - paidAmt;
                    // A stored flat discount of zero or less means the percentage is used instead.
                    // For example, subtotal 1193.40 with discount_in_per 10 gives 119.34, while
                    // discount_in_amt 50 gives a discount of 50.
                    if (rs1.getDouble("discount_in_amt") <= 0) {
                        purchaseDiscount = (subTotalAmt * rs1.getDouble("discount_in_per")) / 100;
                    } else {
                        purchaseDiscount = rs1.getDouble("discount_in_amt");
                    }

                    // The total is rebuilt from the line totals rather than taken from payable.
                    // For example, 1193.40 - 119.34 + 50 = 1124.06.
                    totalAmt = subTotalAmt - purchaseDiscount + purchaseTax;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // This is the supplier's ledger balance up to this purchase's payment entry. It is
            // added to what is still owed here.
            double previousBal = calcTotalBalance(supplierId, purchaseModel.getId());
            // For example, a purchase amount of 624 with a previous balance of 3000 makes 3624 in
            // total payable.
            double payableAmt = purchaseAmt + previousBal;

            // English rows put the label in the left cell and the value in the right. Any other
            // language takes the else branch.
            if ("English".equals(model.getLanguageName())) {
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_BLACK4));
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(subTotalAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK4));

                totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalTaxCells = new PdfPCell(new Phrase("Tax", ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_BLACK4));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalInvoiceAmountCells = new PdfPCell(new Phrase("Purchase Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_BLACK4));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(), ReportsFun.FONT_HEADER_BLACK4));
            } else {
                // In the right-to-left layout the names are swapped: each "...Cells" variable
                // holds the value and each "...CellsData" variable holds the Urdu label. Because
                // the "...Cells" variable is always added first, the value sits on the left and
                // the label on the right.
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(subTotalAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("کل رعايت", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس :", new Font(bf, 12, Font.NORMAL)));
                totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmt).toPlainString(), new Font(bf, 12, Font.BOLD)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase("خریداری کی رقم", new Font(bf, 12, Font.NORMAL)));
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

            // Every row below gets the same fixed height of 22 and centering. The subtotal, total
            // amount and total payable rows also get a gray background to stand out. The cells
            // must be added in pairs, label and value, to keep the two columns aligned.
            totalAmountCells.setFixedHeight(22);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The fixed height of 22 clips any text taller than the row.
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);
            totalAmountCellsData.setFixedHeight(22);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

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

            // An outer two-column table with a 60:50 width ratio. The left cell holds
            // balanceDetails and the right cell holds the invoice summary.
            PdfPTable table_Concatenate = new PdfPTable(2);
            table_Concatenate.setTotalWidth(new float[]{60, 50});
            table_Concatenate.setWidthPercentage(100);

            PdfPTable balanceDetails = new PdfPTable(5);
            balanceDetails.setTotalWidth(new float[]{7, 7, 7, 7, 7});
            balanceDetails.setWidthPercentage(100);
            balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);
            // The five-column table is placed inside a borderless cell with right padding, which
            // separates it from the summary column.
            PdfPCell balanceTableCell = new PdfPCell(balanceDetails);
            balanceTableCell.setPaddingRight(5);
            balanceTableCell.setBorder(PdfPCell.NO_BORDER);
            table_Concatenate.addCell(balanceTableCell);

            // Wrapping the summary table in a borderless cell with left padding places it in the
            // right column at half that column's width.
            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5);
            table_Concatenate.addCell(invoiceBalanceTableCell);

            // Adding the tables here, after all queries, puts them in page order below the title:
            // heading block, line items, then the summary.
            document.add(pTableReportDetail);
            document.add(tableDataDetail);
            document.add(table_Concatenate);

            // Closing finishes the PDF in the buffer. The footer and delivery steps below need the
            // complete bytes, so they must come after this call.
            document.close();
            if (Setting.WEB_RUN) {
                // pageLandscapeFooter writes the bytes to the file, with the footer when footers
                // are on.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // Publishing the file is deferred to the WebAPI's runAfterUpdate callback. If the
                // file's URL cannot be formed, the error is logged and path stays null when it is
                // passed to openReport.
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
                // On desktop the footer step takes the buffer itself and returns a new stream,
                // which replaces the buffer before it is passed to the viewer.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // On mobile the footer step writes the finished bytes to the stream chosen
                // earlier. The PDF viewer service, if present, then opens the document.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Sums the supplier's ledger entries, limited to those before this purchase's payment entry when one exists
    private double calcTotalBalance(int supplierId, int invoiceId) {
        // Stays 0 when both queries fail or the supplier has no ledger rows.
        double totalBalance = 0;
        // An empty condition means no cutoff, so every ledger row of the supplier is summed.
        String ledgerIdCondition = "";

        try (Connection con = dbCon.getConnection();) {
            // Looks for this purchase's ledger entry under either payment description. Only the
            // first matching row is used.
            String qry = "SELECT id FROM tbl_supplier_ledger WHERE description = 'Purchase # " + invoiceId
                    + " (Cash)'  OR description = 'Purchase # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                // For example, a matching entry with id 42 adds " AND id < 42", so the sum covers
                // only entries recorded before it and leaves out that entry and any later ones.
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection();) {
            // Appending the optional cutoff after the supplier filter narrows the sum to earlier
            // entries when a matching purchase entry was found.
            String qry = "SELECT SUM(amount) AS total FROM tbl_supplier_ledger WHERE supplier_id = " + supplierId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                // SUM over no rows returns SQL NULL, and getDouble reads NULL as 0, so a supplier
                // with no earlier entries has a balance of 0.
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    /**
     * The taxes compound: withholding tax is a percentage of the amount after sales tax, not of
     * the bare amount. For example, amount 1000 with 17% sales tax gives 1170, and 2% withholding
     * on that gives 1193.40.
     */
    double calcTotal(double amount, double salesTax, double withholdingTax) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Adds the sales tax percentage of the amount. A rate of 0 leaves the amount unchanged.
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        // Applies the withholding percentage to the taxed figure from the line above.
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * withholdingTax) / 100);
        return tAfterSTaxAndWTHTax;
    }

}
