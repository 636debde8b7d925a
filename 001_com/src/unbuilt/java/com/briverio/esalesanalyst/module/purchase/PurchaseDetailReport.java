/*
 * Builds a PDF detail report for one purchase and opens it in the viewer for the platform in use.
 * reportGenerate reads the purchase's line items, the purchase header row and the supplier ledger
 * through dbCon. From these it lays out a supplier block, a nine-column item table and a
 * two-column totals table, in English or Urdu according to model.getLanguageName(). The finished
 * PDF goes to a file on web and mobile, or to memory on desktop. It is then read back and passed
 * through ReportsFun.reportFooterPage before it is opened. calcTotalBalance supplies the
 * previous-balance figure, and reportGenerate combines it with the stored payable and paid
 * amounts.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Captures the purchase row and shared helpers at construction; each reportGenerate call then
 * rebuilds the whole document from the database, so calling it again regenerates the report with
 * current data and, on web and mobile, overwrites the same file path.
 */
public class PurchaseDetailReport {

    /**
     * The purchase being reported; its id keys the line-item and purchase queries and the ledger
     * search, and its supplier name keys the supplier id lookup, so it must be non-null before
     * reportGenerate runs.
     */
    private PurchaseDetailModel purchaseModel;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Stays null on desktop, where the PDF is built in memory; the web and mobile branches assign
     * it before writing and read it back after the document is closed.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    /**
     * Each query below opens its own java.sql.Connection from this object inside
     * try-with-resources, so no connection is held across the separate steps of reportGenerate.
     */
    private Connection dbCon;

    /**
     * Takes the purchase from the table's current selection; JavaFX's getSelectedItem returns null
     * when no row is selected, and reportGenerate reads the purchase's id, supplier name and date
     * without a null check, so a row must be selected first.
     */
    public PurchaseDetailReport(Model model, TableView<PurchaseDetailModel> tblPurchase, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new Connection(model);
        purchaseModel = tblPurchase.getSelectionModel().getSelectedItem();
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Same setup as the table-based constructor, but the caller supplies the purchase directly
     * instead of it being read from a selection.
     */
    public PurchaseDetailReport(Model model, PurchaseDetailModel purchaseModel, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new Connection(model);
        this.purchaseModel = purchaseModel;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Writes the document in a fixed order: header and title first, then supplier details, items
     * and totals, then close, stamp the footer pass and open. Exceptions from iText or file I/O
     * end the method after being logged, and no report is opened; SQL errors in the individual
     * queries are logged and generation continues with whatever values were read.
     */
    public void reportGenerate() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        //create object for SQL helper methods
        SQL sql = new SQL(model);
        try {
            // step 1
            Document pdfDoc = new Document(PageSize.A4, 50, 50, 50, 50);

            // step 2
            // Use PdfWriter.getInstance to write the document to a file or to memory.
            PdfWriter pdfWriter = null;
            // WEB_RUN is tested first, so it wins even if IS_DESKTOP is also set; only when
            // neither flag is true does the mobile path below run.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/PurchaseDetails.pdf");
                pdfWriter = PdfWriter.getInstance(pdfDoc, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                // Desktop output stays in byteOutputStream; the same stream is later reset and
                // reused as the target of the footer pass.
                pdfWriter = PdfWriter.getInstance(pdfDoc, byteOutputStream);
            } else {
                // Mobile path: the PDF is written to a file so that the platform PdfViewerService
                // can open it afterwards.
                file = platformSpecific.getFile("eSales Analyst/Reports/PurchaseDetails.pdf");
                pdfWriter = PdfWriter.getInstance(pdfDoc, new FileOutputStream(file));
            }
            // step 3
            // Open document
            pdfDoc.open();
            //create object fro ReportsFun class and pass model
            ReportsFun reportFun = new ReportsFun(model);
            // step 4
            // page header
            reportFun.reportHeader(pdfDoc);
            //load the embedded font used for Urdu text
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            //create object for setting font size
            Font font4 = new Font(bf, 11, Font.BOLD);
            //creating report header text
            // Step 4
            PdfPTable tblReportHeaderText = new PdfPTable(1);
            //set table to make it complete width
            tblReportHeaderText.setWidthPercentage(100);
            tblReportHeaderText.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The title checks for "Urdu", so any language name other than exactly "Urdu" gets the
            // English title.
            if ("Urdu".equals(model.getLanguageName())) {
                tblReportHeaderText.addCell(reportFun.headerTextUrdu("خریداری کی تفصیلات"));
            } else {
                tblReportHeaderText.addCell(reportFun.headerTextEng("Purchase Detail"));
            }

            tblReportHeaderText.setWidthPercentage(100);

            //add report header text table to the main table
            pdfDoc.add(tblReportHeaderText);

            // Step 4 
            PdfPTable pTableReportDetail = new PdfPTable(3);
            // The three equal widths act as relative proportions under the percentage width,
            // giving each column a third. 110 percent of A4's 495 pt text width (595 minus 50+50
            // margins) is about 544 pt, so the table runs slightly past the margins.
            pTableReportDetail.setTotalWidth(new float[]{30f, 30f, 30f});
            pTableReportDetail.setWidthPercentage(110);

            // table for purchase detail rows
            PdfPTable tableDataDetail = new PdfPTable(9);
            // Relative widths summing to 107: the product-name column gets 20/107, about 19
            // percent, and each of the five 10-unit columns about 9 percent. The number of widths
            // must stay equal to the 9 columns passed to the constructor.
            tableDataDetail.setTotalWidth(new float[]{8f, 15f, 20f, 10f, 10f, 10f, 10f, 10f, 14f});

            // This block tests for exactly "English"; any other language name falls to the Urdu
            // branch. That differs from the title and column headers, which test for "Urdu".
            if ("English".equals(model.getLanguageName())) {

                PdfPCell supplierNameCell = new PdfPCell(new Phrase("Supplier Name : " + purchaseModel.getSupplierName(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                supplierNameCell.setBackgroundColor(BaseColor.WHITE);
                supplierNameCell.setFixedHeight(15);
                supplierNameCell.setBorderColor(BaseColor.WHITE);
                supplierNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Colspan 2 plus the one-column id cell fills the three columns of the first row;
                // the next two cells form the second row the same way.
                supplierNameCell.setColspan(2);
                pTableReportDetail.addCell(supplierNameCell);

                PdfPCell purchaseIdCell = new PdfPCell(new Phrase("Purchase Id : " + purchaseModel.getId(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                purchaseIdCell.setBackgroundColor(BaseColor.WHITE);
                purchaseIdCell.setFixedHeight(15);
                purchaseIdCell.setBorderColor(BaseColor.WHITE);
                purchaseIdCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                pTableReportDetail.addCell(purchaseIdCell);

                // The empty cell takes the two columns under the supplier name, so the date lines
                // up under the purchase id in the third column.
                PdfPCell emptyCell = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                emptyCell.setBackgroundColor(BaseColor.WHITE);
                emptyCell.setFixedHeight(15);
                emptyCell.setBorderColor(BaseColor.WHITE);
                emptyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                emptyCell.setColspan(2);
                pTableReportDetail.addCell(emptyCell);

                // The date is formatted by the SQL helper, so the printed format follows that
                // helper rather than the locale.
                PdfPCell dateCell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormate(purchaseModel.getDate()) + "", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                dateCell.setBackgroundColor(BaseColor.WHITE);
                dateCell.setFixedHeight(15);
                dateCell.setBorderColor(BaseColor.WHITE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                pTableReportDetail.addCell(dateCell);
            } else {

                // The Urdu layout puts the id first and the two-column supplier name second, then
                // the date and a two-column empty cell. Each pair still totals three columns per
                // row, so the rows stay complete.
                PdfPCell purchaseIdCell = new PdfPCell(new Phrase("خریداری کی آئی ڈی : " + purchaseModel.getId(), font4));
                purchaseIdCell.setBackgroundColor(BaseColor.WHITE);
                purchaseIdCell.setFixedHeight(15);
                purchaseIdCell.setBorderColor(BaseColor.WHITE);
                purchaseIdCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Setting the run direction to right-to-left is what makes iText shape and order
                // Arabic-script text in a cell; without it, the Urdu labels in the cells would not
                // render with joined letters in reading order.
                purchaseIdCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pTableReportDetail.addCell(purchaseIdCell);

                PdfPCell supplierNameCell = new PdfPCell(new Phrase("فروخت کار کا نام : " + purchaseModel.getSupplierName(), font4));
                supplierNameCell.setBackgroundColor(BaseColor.WHITE);
                supplierNameCell.setFixedHeight(15);
                supplierNameCell.setBorderColor(BaseColor.WHITE);
                supplierNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                supplierNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                supplierNameCell.setColspan(2);
                pTableReportDetail.addCell(supplierNameCell);

                PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormate(purchaseModel.getDate()) + "", font4));
                dateCell.setBackgroundColor(BaseColor.WHITE);
                dateCell.setFixedHeight(15);
                dateCell.setBorderColor(BaseColor.WHITE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pTableReportDetail.addCell(dateCell);

                PdfPCell emptyCell = new PdfPCell(new Phrase("", font4));
                emptyCell.setBackgroundColor(BaseColor.WHITE);
                emptyCell.setFixedHeight(15);
                emptyCell.setBorderColor(BaseColor.WHITE);
                emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                emptyCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                emptyCell.setColspan(2);
                pTableReportDetail.addCell(emptyCell);
            }
            pTableReportDetail.setWidthPercentage(110);

            // Step 4o
            //add cell for table heading bar code, item name, batch no
            //uom, purchase price/ master item , received qty, amount, expiry date
            if ("Urdu".equals(model.getLanguageName())) {
                // Nine header cells fill exactly one row of the nine-column table. Their order
                // must match the order of the data cells added for each result row, or values
                // would sit under the wrong heading.
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("#"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("بار کوڈ"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("شے کا نام"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("بیچ نمبر"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("یونٹ"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("خریداری کی قیمت / آئٹم"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("وصول شدہ مقدار"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("رقم"));
                tableDataDetail.addCell(reportFun.tHeaderCellUrdu("خاتمے کی تاریخ"));
            } else {
                tableDataDetail.addCell(reportFun.tHeaderCellEng("#"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Barcode"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Product Name"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Batch No"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("UOM"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Pur Price / Item"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Rec Qty"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Amount"));
                tableDataDetail.addCell(reportFun.tHeaderCellEng("Expiry Date"));
            }

            // Ten points of space above and below separate the item table from the supplier block
            // and from the totals.
            tableDataDetail.setSpacingBefore(10);
            tableDataDetail.setSpacingAfter(10);
            tableDataDetail.setWidthPercentage(110);
            //create object for Formatter class
            Formatter formatter = new Formatter();
            //set sr no to zero and incremant by 1
            int srNo = 0;
            // The subtotal is the sum of the stored amount column of each detail row, not price
            // times quantity recomputed here; for example, rows with amounts 1200 and 800 give
            // 2000.
            double subTotalAmt = 0;
            // If the query or a row read throws SQLException, the rows already added stay in the
            // table and subTotalAmt holds only their sum; the report is still produced.
            try (java.sql.Connection con = dbCon.getConnection()) {
                //get bar code, item name, category name , pur price, received qty, amount from product table
                String qury = "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, pd.rec_qty, pd.amount, pd.expiry_date,"
                        + "	pd.batch_no FROM tbl_purchase_detail AS pd LEFT JOIN tbl_product AS p ON"
                        + "	p.id = pd.product_id LEFT JOIN tbl_uom AS u ON "
                        + "	p.uom = u.id WHERE pd.purchase_id = '" + purchaseModel.getId() + "'";
                // LEFT JOINs keep every detail row of the purchase even when its product or unit
                // row is missing; in that case barcode, name and unit come back as null.
                ResultSet rs = dbCon.csExecuteQuery(con, qury);
                // srNo is incremented before the cells are added, so the first item shows 1. Each
                // row adds exactly nine cells, one full table row.
                while (rs.next()) {
                    //add next serial number
                    srNo++;
                    // The language is re-checked for every row; both branches read the same
                    // columns and add to the subtotal identically, and only the cell factory (Urdu
                    // or English styling) differs.
                    if ("Urdu".equals(model.getLanguageName())) {
                        String barcode = rs.getString("barcode");
                        String item = rs.getString("p_name");
                        String uom = rs.getString("category_name");
                        // JDBC getDouble returns 0 for SQL NULL, so a missing price, quantity or
                        // amount prints as zero and adds nothing to the subtotal.
                        double purPrice = rs.getDouble("pur_price");
                        double qty = rs.getDouble("rec_qty");
                        double amount = rs.getDouble("amount");
                        //accumulate subtotal for the report footer
                        subTotalAmt = subTotalAmt + amount;
                        // The expiry date is read as a LocalDate through the SQL helper and
                        // formatted back to text with getDateFormate for the last column.
                        LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                        String batchNo = rs.getString("batch_no");

                        //add dat from database to the table
                        tableDataDetail.addCell(reportFun.tDataCellUrdu("" + srNo));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(barcode));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(item));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(batchNo));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(uom));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(formatter.getAmtVal(purPrice).toPlainString()));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString()));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(formatter.getAmtVal(amount).toPlainString()));
                        tableDataDetail.addCell(reportFun.tDataCellUrdu(sql.getDateFormate(expiryDate)));
                    } else {
                        String barcode = rs.getString("barcode");
                        String item = rs.getString("p_name");
                        String uom = rs.getString("category_name");
                        double purPrice = rs.getDouble("pur_price");
                        double qty = rs.getDouble("rec_qty");
                        double amount = rs.getDouble("amount");
                        //accumulate subtotal for the report footer
                        subTotalAmt = subTotalAmt + amount;
                        LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                        String batchNo = rs.getString("batch_no");

                        //add dat from database to the table
                        tableDataDetail.addCell(reportFun.tDataCellEng("" + srNo));
                        tableDataDetail.addCell(reportFun.tDataCellEng(barcode));
                        tableDataDetail.addCell(reportFun.tDataCellEng(item));
                        tableDataDetail.addCell(reportFun.tDataCellEng(batchNo));
                        tableDataDetail.addCell(reportFun.tDataCellEng(uom));
                        tableDataDetail.addCell(reportFun.tDataCellEng(formatter.getAmtVal(purPrice).toPlainString()));
                        tableDataDetail.addCell(reportFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                        tableDataDetail.addCell(reportFun.tDataCellEng(formatter.getAmtVal(amount).toPlainString()));
                        tableDataDetail.addCell(reportFun.tDataCellEng(sql.getDateFormate(expiryDate)));
                    }
                }
            } catch (SQLException ex) {
                // A failure here is only logged; the totals below then use the partial subtotal.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Stays 0 when no supplier matches the name or the lookup fails, and that 0 is then
            // passed to calcTotalBalance as the supplier filter.
            int supplierId = 0;
            // The supplier is found by name, not by a stored id. If several rows share the name,
            // the loop keeps the id of the last row returned.
            String qrySupplierId = "SELECT * FROM TBL_SUPPLIER WHERE name = ?";
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement supplierStmt = con.prepareStatement(qrySupplierId)) {
                supplierStmt.setString(1, purchaseModel.getSupplierName());
                //get supplire id fro supplier name
                ResultSet supplierRs = supplierStmt.executeQuery();
                while (supplierRs.next()) {
                    supplierId = supplierRs.getInt("id");
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //empty balance table on the left of the invoice totals
            PdfPTable balance_Details = new PdfPTable(5);
            // Five equal relative widths; no cells are added to this table, and it only fills the
            // left slot of the joined totals layout.
            balance_Details.setTotalWidth(new float[]{7f, 7f, 7f, 7f, 7f});
            balance_Details.setWidthPercentage(100);
            balance_Details.setHorizontalAlignment(Element.ALIGN_LEFT);

            //Printing the Invoice Detail
            PdfPTable invoice_Information_table = new PdfPTable(2);
            // Two columns, label and value; each of the eight totals rows below adds one cell to
            // each column.
            invoice_Information_table.setWidthPercentage(50);
            invoice_Information_table.setTotalWidth(new float[]{25, 25});

            //getting data from purchase table
            double purchaseDiscount = 0;
            double purchaseTax = 0;
            double totalAmt = 0;
            double paidAmt = 0;
            double purchaseAmt = 0;
            double previousBal = 0;
            double payableAmt = 0;
            // Reads the purchase header row that holds the stored tax, paid, payable and discount
            // values.
            String qury1 = "SELECT * FROM tbl_purchase WHERE id='" + purchaseModel.getId() + "' ";
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet purchaseRs = dbCon.csExecuteQuery(con, qury1);
                // If more than one row matched, the values from the last row would remain. If none
                // matches or the query fails, discount, tax, paid and purchase amount all stay 0.
                while (purchaseRs.next()) {
                    purchaseTax = purchaseRs.getDouble("tax");
                    paidAmt = purchaseRs.getDouble("paid");
                    // Purchase amount is the stored payable minus paid: payable 1950 with 1000
                    // paid gives 950 still owed on this purchase.
                    purchaseAmt = (purchaseRs.getDouble("payable") - paidAmt);
                    //get discount amount value
                    if (purchaseRs.getDouble("discount_in_amt") <= 0) {
                        //no fixed discount, use the percentage
                        purchaseDiscount = (subTotalAmt * purchaseRs.getDouble("discount_in_per")) / 100;
                    } else {
                        // A positive fixed discount takes precedence; otherwise the percentage
                        // applies to the recomputed subtotal. With subtotal 2000, discount_in_amt
                        // 0 and discount_in_per 5, the discount is 100, and with tax 50 the total
                        // becomes 2000 - 100 + 50 = 1950.
                        purchaseDiscount = purchaseRs.getDouble("discount_in_amt");
                    }
                    //get total amount
                    totalAmt = subTotalAmt - purchaseDiscount + purchaseTax;

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The previous balance is the supplier's ledger total up to, but not including, this
            // purchase's cash entry; see calcTotalBalance.
            previousBal = calcTotalBalance(supplierId, purchaseModel.getId());
            // Total payable adds what is still owed on this purchase to the earlier balance: 950 +
            // 300 = 1250.
            payableAmt = purchaseAmt + previousBal;

            // Both language branches assign all sixteen cells, which Java's definite-assignment
            // rule needs before the shared styling code below uses them.
            PdfPCell total_Amount_cells, total_Amount_cells_Data,
                    total_Discount_cells, total_Discount_cells_Data,
                    total_Tax_cells, total_Tax_cells_Data,
                    total_Amount_after_Discount_cells, total_Amount_after_Discount_cells_Data,
                    total_Amount_paid_Cells, total_Amount_paid_Cells_data,
                    total_Invoice_amount_Cells, total_Invoice_amount_Cells_data,
                    total_Previous_amount_Cells, total_Previous_amount_Cells_data,
                    total_Grand_amount_Cells, total_Grand_amount_Cells_data;

            // In the English branch, each *_cells / *_Cells variable holds a label and its *_Data
            // / *_data partner holds the value, so labels print in the left column.
            if ("English".equals(model.getLanguageName())) {
                //KEY - Total Amount Value Field
                total_Amount_cells = new PdfPCell(new Phrase("Subtotal",
                        FontFactory.getFont("Helvetica", 11, Font.BOLD)));
                //Value of Total Amount
                total_Amount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(subTotalAmt).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.BOLD)));

                //KEY - Total Discount  Value Field
                total_Discount_cells = new PdfPCell(new Phrase("Discount",
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                //Value of Total Discount
                total_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));

                //KEY - Tax Value Field
                total_Tax_cells = new PdfPCell(new Phrase("Tax",
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                //Value of Total Tax
                total_Tax_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));

                //KEY - Total Amount after Discount Value Field
                total_Amount_after_Discount_cells = new PdfPCell(new Phrase("Total Amount",
                        FontFactory.getFont("Helvetica", 11, Font.BOLD)));
                //Value of Total Amount after Discount
                total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(totalAmt).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));

                //KEY - Total Paid Value Field
                total_Amount_paid_Cells = new PdfPCell(new Phrase("Paid Amount",
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                //Value of Total Paid
                total_Amount_paid_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));

                //KEY - Purchase Amount Value Field
                total_Invoice_amount_Cells = new PdfPCell(new Phrase("Purchase Amount",
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                //Value of Purchase Amount
                total_Invoice_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));

                //KEY - Previous Balance Value Field
                total_Previous_amount_Cells = new PdfPCell(new Phrase("Previous Bal",
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                //Value of Previous Balance
                total_Previous_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.NORMAL)));

                //KEY - Total Payable Value Field
                total_Grand_amount_Cells = new PdfPCell(new Phrase("Total Payable",
                        FontFactory.getFont("Helvetica", 11, Font.BOLD)));
                //Value of Total Payable
                total_Grand_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(),
                        FontFactory.getFont("Helvetica", 11, Font.BOLD)));

            } else {
                //Value of Total Amount
                total_Amount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(subTotalAmt).toPlainString(),
                        new Font(bf, 12, Font.BOLD)));
                // The Urdu branch swaps the roles: the *_cells variables hold values and the
                // *_Data variables hold labels. The pairs are added in the same order as in
                // English, so the value lands in the left column and the label in the right,
                // matching right-to-left reading.
                total_Amount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Total Amount Value Field
                total_Amount_cells_Data = new PdfPCell(new Phrase("کل",
                        new Font(bf, 12, Font.BOLD)));
                // Each Urdu cell, value or label, sets right-to-left direction so the embedded
                // font's Arabic-script text is shaped correctly.
                total_Amount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Total Discount
                total_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseDiscount).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                total_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Total Discount  Value Field
                total_Discount_cells_Data = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a",
                        new Font(bf, 12, Font.NORMAL)));
                total_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Total Tax
                total_Tax_cells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseTax).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                total_Tax_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Tax Value Field
                total_Tax_cells_Data = new PdfPCell(new Phrase("ٹیکس :",
                        new Font(bf, 12, Font.NORMAL)));
                total_Tax_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Total Amount after Discount
                total_Amount_after_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(totalAmt).toPlainString(),
                        new Font(bf, 12, Font.BOLD)));
                total_Amount_after_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Total Amount after Discount Value Field
                total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("مجموعی رقم",
                        new Font(bf, 12, Font.BOLD)));
                total_Amount_after_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Total Paid
                total_Amount_paid_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(paidAmt).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                total_Amount_paid_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Total Paid Value Field
                total_Amount_paid_Cells_data = new PdfPCell(new Phrase("ادائیگی کی رقم ",
                        new Font(bf, 12, Font.NORMAL)));
                total_Amount_paid_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Purchase Amount
                total_Invoice_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(purchaseAmt).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                total_Invoice_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Purchase Amount Value Field
                total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("بل کی رقم",
                        new Font(bf, 12, Font.NORMAL)));
                total_Invoice_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Previous Balance
                total_Previous_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(previousBal).toPlainString(),
                        new Font(bf, 12, Font.NORMAL)));
                total_Previous_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Previous Balance Value Field
                total_Previous_amount_Cells_data = new PdfPCell(new Phrase("پچھلا بیلنس",
                        new Font(bf, 12, Font.NORMAL)));
                total_Previous_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                //Value of Total Payable
                total_Grand_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(payableAmt).toPlainString(),
                        new Font(bf, 12, Font.BOLD)));
                total_Grand_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                //KEY - Total Payable Value Field
                total_Grand_amount_Cells_data = new PdfPCell(new Phrase("کل قابل ادائیگی",
                        new Font(bf, 12, Font.BOLD)));
                total_Grand_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
            // Total Amount Row
            total_Amount_cells.setFixedHeight(22);
            // From here both branches share one styling path: each cell gets a fixed height of 22
            // pt, centred text and is added label-then-value (or value-then-label in Urdu), giving
            // eight two-cell rows.
            total_Amount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // Gray background marks the three key rows: subtotal, total amount and total payable;
            // the other rows keep the default white.
            total_Amount_cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_cells);

            total_Amount_cells_Data.setFixedHeight(22);
            total_Amount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_cells_Data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_cells_Data);

            // Total Discount Row
            total_Discount_cells.setFixedHeight(22);
            total_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Discount_cells);

            total_Discount_cells_Data.setFixedHeight(22);
            total_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Discount_cells_Data);

            // Total tax Row
            total_Tax_cells.setFixedHeight(22);
            total_Tax_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Tax_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Tax_cells);

            total_Tax_cells_Data.setFixedHeight(22);
            total_Tax_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Tax_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Tax_cells_Data);

            // Total Amount after Discount Row
            total_Amount_after_Discount_cells.setFixedHeight(22);
            total_Amount_after_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_after_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_after_Discount_cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_after_Discount_cells);

            total_Amount_after_Discount_cells_Data.setFixedHeight(22);
            total_Amount_after_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_after_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_after_Discount_cells_Data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_after_Discount_cells_Data);

            // Total Paid Row
            total_Amount_paid_Cells.setFixedHeight(22);
            total_Amount_paid_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_paid_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Amount_paid_Cells);

            total_Amount_paid_Cells_data.setFixedHeight(22);
            total_Amount_paid_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_paid_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Amount_paid_Cells_data);

            // Total Purchase Amount Row
            total_Invoice_amount_Cells.setFixedHeight(22);
            total_Invoice_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Invoice_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Invoice_amount_Cells);

            total_Invoice_amount_Cells_data.setFixedHeight(22);
            total_Invoice_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Invoice_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Invoice_amount_Cells_data);

            // Total Previous Row
            total_Previous_amount_Cells.setFixedHeight(22);
            total_Previous_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Previous_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Previous_amount_Cells);

            total_Previous_amount_Cells_data.setFixedHeight(22);
            total_Previous_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Previous_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Previous_amount_Cells_data);

            // Total Payable Row
            total_Grand_amount_Cells.setFixedHeight(22);
            total_Grand_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Grand_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Grand_amount_Cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Grand_amount_Cells);

            total_Grand_amount_Cells_data.setFixedHeight(22);
            total_Grand_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Grand_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Grand_amount_Cells_data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Grand_amount_Cells_data);

            // ------------------------- Joining both table -------------------
            PdfPTable table_Concatenate = new PdfPTable(2);
            // Relative widths 60:50 give the empty balance side about 55 percent and the totals
            // table about 45 percent of the joined table's 110-percent width.
            table_Concatenate.setTotalWidth(new float[]{60, 50});
            table_Concatenate.setWidthPercentage(110);

            //left cell holds the balance table without border
            PdfPCell customer_Balance_table_Cell = new PdfPCell(balance_Details);
            customer_Balance_table_Cell.setPaddingRight(5f);
            // Removing the outer cell border leaves only the nested table's own cell borders
            // visible; the padding keeps a 5 pt gap between the two halves.
            customer_Balance_table_Cell.setBorder(0);

            table_Concatenate.addCell(customer_Balance_table_Cell);

            PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoice_Information_table);

            invoice_Balance_table_Cell.setBorder(0);
            invoice_Balance_table_Cell.setPaddingLeft(5f);

            // The joined table gets one cell per column, so this completes its single row.
            table_Concatenate.addCell(invoice_Balance_table_Cell);

            // page footer
            reportFun.reportFooterForPortrait(pdfWriter, pdfDoc);
            // step 5: we add the tables
            pdfDoc.add(pTableReportDetail); //Supplier Info
            // The body goes in after the page footer call: supplier block first, then the item
            // table, then the joined totals table.
            pdfDoc.add(tableDataDetail); //Report Table List
            pdfDoc.add(table_Concatenate); //Totals

            // Closing finishes the PDF and flushes the writer's output; the bytes read in the
            // branches below are complete only after this call.
            pdfDoc.close();

            // add page footer and open the report for the running platform
            if (Setting.WEB_RUN) {
                // The whole file is read into memory before a new FileOutputStream is opened on
                // the same path, because opening that stream truncates the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The finished bytes are passed through reportFooterPage into the re-opened file;
                // the x value is the page width minus 35, which is 560 for A4's 595 pt width, and
                // y is 15.
                reportFun.reportFooterPage(bytes, fout, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                // Publishing and opening run inside WebAPI's runAfterUpdate callback, so they
                // happen after the file has been rewritten here.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // If the file URL is malformed, the exception is logged, path stays null,
                        // and openReport still receives that null.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                byte[] bytes = byteOutputStream.toByteArray();
                // The original bytes are copied out first and the stream is then reset, so the
                // footer pass writes the final PDF into the same buffer that openReport reads.
                byteOutputStream.reset();
                reportFun.reportFooterPage(bytes, byteOutputStream, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                reportFun.openReport(byteOutputStream);
            } else // Code for MOBILE
            {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportFun.reportFooterPage(bytes, fout, pdfWriter.getPageSize().getWidth() - 35f, 15f);
                // The Optional is empty when the platform offers no PDF viewer service; then
                // nothing is opened, but the file remains on disk.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | IOException ex) {
            // Covers failures from iText (DocumentException) and file I/O, including the font load
            // and the file read-back; the report is then not opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Finds the ledger position of this purchase's cash entry, then sums every ledger amount for
     * the supplier that comes before it. Returns 0 if nothing matches or a query fails.
     */
    private double calcTotalBalance(int supplierId, int invoiceId) {
        double totalBalance = 0;
        // "= 0" is used only when the ledger table has no rows at all; the second query then looks
        // for id 0 and, for positive ids, sums nothing.
        String oprationledgerId = "= 0";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet ledgerRs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier_ledger");
            while (ledgerRs.next()) {
                // The search scans rows in the order the query returns them. On a match with
                // description "Purchase # 12 (Cash)" at ledger id 7, the filter becomes " < 7" and
                // the scan stops, so only the supplier's entries with ids 1 to 6 are summed.
                if (ledgerRs.getString("description").equals("Purchase # " + invoiceId + " (Cash)")) {
                    oprationledgerId = " < " + ledgerRs.getInt("id");
                    break;
                } else {
                    // Without a match, the filter is overwritten on every row, so it ends as "<="
                    // the id of the last row returned, and the sum covers the supplier's whole
                    // ledger up to that row.
                    oprationledgerId = " <= " + ledgerRs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // sum the supplier's ledger amounts up to the found ledger id
        String qry1 = "SELECT amount FROM tbl_supplier_ledger WHERE supplier_id = " + supplierId + " AND id " + oprationledgerId + "";
        // The filter string built above is appended to the WHERE clause, so the id condition comes
        // out as, for example, "id  < 7" or "id  <= 40".
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet ledgerRs = dbCon.csExecuteQuery(con, qry1);
            while (ledgerRs.next()) {
                totalBalance += ledgerRs.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // If either query throws, the amounts summed so far are returned, which is 0 when the
        // failure comes before any row is read.
        return totalBalance;
    }
}
