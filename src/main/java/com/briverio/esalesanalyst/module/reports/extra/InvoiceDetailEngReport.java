/*
 * Builds a receipt-style invoice PDF whose page height fits its content, then hands it to the web,
 * desktop or mobile viewer. The constructor copies the invoice fields out of a parameter map and
 * reads the FBR integration status once, which decides whether item totals or an FBR invoice
 * number are kept. generateReport lays out six tables (header, invoice details, items, totals,
 * FBR-or-thanks, footer) in a throwaway 12000-point-tall document, sums their heights, and adds
 * the same tables again to a final document of that height. Display settings read from tbl_setting
 * choose the discount/tax column and which totals rows appear.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.report.ReceiptsFun;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvoiceDetailEngReport
{
    private final String invoiceNo, date, customerName, customerMrNo, salesman, description;
    private final List<InvoiceOverallModel> model;
    /**
     * noOfItem, totalQty and totalDiscount are null when FBR integration is on, and fbrInvoiceNo
     * is null when it is off or absent; generateReport reads each group only under the matching
     * status.
     */
    private final String noOfItem, totalQty, totalDiscount, noteHeading, invRecieptNote,
            totalAmt, charges, discount, tax, payable, paid,
            previousBalance, balance, fbrInvoiceNo;
    private final Model hModel;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private final ReceiptsFun receiptsFun;
    /**
     * Set only by calculateColumnWidths, so it is false until that method has run; generateReport
     * calls it before building the item header row.
     */
    private boolean isDiscountColumnVisible;
    private boolean fbrIntegrationStatus;
    /**
     * Holds the web-run PDF so the deferred WebAPI callback can turn it into a public URL after
     * generateReport has returned.
     */
    private File file = null;

    /**
     * The raw Map is read by string keys; parameters supplies the values, while the invoiceNo
     * argument is not used because the field is taken from the map.
     */
    public InvoiceDetailEngReport(Model hModel, Map parameters, List<InvoiceOverallModel> model, String invoiceNo)
    {
        this.hModel = hModel;

        hTrans = new Trans(hModel);
        dbCon = new DbConnection(hModel);
        platformSpecific = new PlatformSpecific();
        fbrInvoiceHandler = new FBRInvoiceHandler(hModel);
        receiptsFun = new ReceiptsFun(hModel);

        this.model = model;

        // Read once here and reused for the constructor's field choices and for the items footer
        // and FBR table in generateReport, so a status change after construction is not seen.
        fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();

        // Map.get returns null for an absent key, so each required key must be present or toString
        // throws NullPointerException; fbrInvoiceNo is the only key checked for null.
        this.invoiceNo = parameters.get("invoiceNo").toString();
        date = parameters.get("inv_date").toString();
        customerName = parameters.get("customerName").toString();
        customerMrNo = parameters.get("customerMrNo").toString();
        salesman = parameters.get("salesman").toString();
        description = parameters.get("description").toString();

        // These three keys are needed only without FBR integration, since they feed the items
        // footer row that is skipped when FBR is on.
        noOfItem = !fbrIntegrationStatus ? parameters.get("noOfItem").toString() : null;
        totalQty = !fbrIntegrationStatus ? parameters.get("totalQty").toString() : null;
        totalDiscount = !fbrIntegrationStatus ? parameters.get("totalDiscount").toString() : null;

        noteHeading = parameters.get("noteHeading").toString();
        invRecieptNote = parameters.get("note").toString();
        totalAmt = parameters.get("totalAmt").toString();
        charges = parameters.get("charges").toString();
        discount = parameters.get("discount").toString();
        tax = parameters.get("tax").toString();
        payable = parameters.get("payable").toString();
        previousBalance = parameters.get("pervious_bal").toString();
        paid = parameters.get("paid").toString();
        balance = parameters.get("balance").toString();

        Object fbrInvoiceNoObj = parameters.get("fbrInvoiceNo");
        // Requires both FBR integration and a non-null map entry; otherwise the FBR table receives
        // null.
        fbrInvoiceNo = (fbrIntegrationStatus && fbrInvoiceNoObj != null) ? fbrInvoiceNoObj.toString() : null;
    }

    /**
     * Runs two layout passes: the temporary document gives the table heights, then the final
     * document is sized to them and written to outTemp, whose bytes go to a file, the desktop
     * viewer or a stream chosen on mobile. IOException is logged, not thrown; a missing mobile
     * output stream throws RuntimeException out of this method.
     */
    public void generateReport()
    {
        // Only the web and mobile paths assign it; the finally block closes it when non-null, and
        // on desktop it stays null.
        OutputStream outputStream = null;
        try
        {
            ReportsFun reportsFun = new ReportsFun(hModel);

            // STEP 1: Create document temporarily to get height
            ByteArrayOutputStream outTemp = new ByteArrayOutputStream();

            // Read from XML
            XMLSettingManager xmlManager = new XMLSettingManager();
            XMLSettingModel settingModel = new XMLSettingModel();
            xmlManager.readWidthAndMargin(settingModel);

            // Get values as Float (they may be null)

            Float width = settingModel.getWidth();
            Float mL = settingModel.getMarginLeft();
            Float mR = settingModel.getMarginRight();
            Float mT = settingModel.getMarginTop();
            Float mB = settingModel.getMarginBottom();

            // Convert nulls to defaults
            float finalWidth = (width != null) ? width : 210f;
            float marginLeft = (mL != null) ? mL : 5f;
            float marginRight = (mR != null) ? mR : 6f;
            float marginTop = (mT != null) ? mT : 2f;
            float marginBottom = (mB != null) ? mB : 0f;

            // The 12000-point height only gives room for every table to lay out before the real
            // height is known; this page is never shown.
            Document docTemp = new Document(
                    new Rectangle(finalWidth, 12000f),
                    marginLeft,
                    marginRight,
                    marginTop,
                    marginBottom);
            PdfWriter.getInstance(docTemp, outTemp);
            docTemp.open();

            // Create all tables
            PdfPTable headerTable = receiptsFun.getReceiptHeader();

            // Two columns of 65 and 115; rows after the first pass a colspan of 2, so each fills
            // the full row.
            PdfPTable detailTable = new PdfPTable(2);
            receiptsFun.setTotalWidthsOrReverse(detailTable, new float[]{65, 115});
            detailTable.setWidthPercentage(100);
            detailTable.setSpacingAfter(3f);

            // Invoice number and date share the first row, one column each.
            receiptsFun.addTableRow(detailTable,
                    receiptsFun.tHeadingCell(hTrans.trans("invoice_no"), invoiceNo, 1),
                    receiptsFun.tHeadingCell(hTrans.trans("date"), date, 1, 2)
            );
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("customer_name"), customerName, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("customer_mr_id"), customerMrNo, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("sales_man"), salesman, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("description"), description, 2));

            PdfPTable itemsDetailTable = new PdfPTable(5);
            // calculateColumnWidths must run before the header row below, because it sets
            // isDiscountColumnVisible, which picks the fourth header and the fourth data cell.
            receiptsFun.setTotalWidthsOrReverse(itemsDetailTable, calculateColumnWidths(new float[]{65, 25, 32, 23, 35}));
            itemsDetailTable.setWidthPercentage(100);
            itemsDetailTable.setSpacingAfter(2f);

            // The fourth header reads "disc" when the discount column is visible and "tax_rs"
            // otherwise, so one column shows either discount or tax.
            receiptsFun.addTableRow(itemsDetailTable,
                    receiptsFun.tHeaderCellEng(hTrans.trans("item")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("qty")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("rate")),
                    receiptsFun.tHeaderCellEng(isDiscountColumnVisible ? hTrans.trans("disc") : hTrans.trans("tax_rs")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("t_amt")));

            // One row per item, in list order; an empty list yields only the header row.
            for (InvoiceOverallModel invoiceOverallModel : model)
            {
                String clmProduct = invoiceOverallModel.getClmProduct();
                String clmQty = invoiceOverallModel.getClmQty();
                String clmPrice = invoiceOverallModel.getClmPrice();
                String clmDiscount = invoiceOverallModel.getClmDiscount();
                String clmDiscountInAmt = invoiceOverallModel.getClmDiscountInAmt();
                String clmTax = invoiceOverallModel.getClmTax();
                String clmTotal = invoiceOverallModel.getClmTotal();

                // With discount shown, an amount of "0" falls back to the percent, e.g. amount "0"
                // and percent "5" print "5%", while amount "12" prints "12"; with discount hidden
                // the tax percent prints, e.g. "17%".
                receiptsFun.addTableRow(itemsDetailTable,
                        receiptsFun.tDataCellEng(clmProduct),
                        receiptsFun.tDataCellEng(clmQty, 1),
                        receiptsFun.tDataCellEng(clmPrice, 1),
                        receiptsFun.tDataCellEng(isDiscountColumnVisible
                                ? (clmDiscountInAmt.equals("0") ? (clmDiscount + "%") : clmDiscountInAmt)
                                : (clmTax + "%"), 1),
                        receiptsFun.tDataCellEng(clmTotal, 1));
            }

            // The counts footer is one cell spanning all five columns, left out under FBR
            // integration because those fields are null then.
            if (!fbrIntegrationStatus)
            {
                PdfPCell itemsDetailFooterTable = receiptsFun.tCellEng(
                        receiptsFun.tHeadingPhrase(hTrans.trans("no_of_items"), noOfItem + "    "),
                        receiptsFun.tHeadingPhrase(hTrans.trans("total_quantity"), totalQty + "    "),
                        receiptsFun.tHeadingPhrase(hTrans.trans("total_discount"), totalDiscount)
                );
                itemsDetailFooterTable.setColspan(5);
                itemsDetailTable.addCell(itemsDetailFooterTable);
            }

            // ==================== DB Settings ====================
            boolean invDiscount = true;
            boolean invCharges = true;
            boolean invTax = true;
            boolean invPreviousBal = true;

            try (Connection dbCon = this.dbCon.getConnection())
            {
                String query = "SELECT show_invoice_discount_receipt, show_invoice_charges_receipt, show_invoice_tax_receipt, show_invoice_previous_balance_receipt FROM tbl_setting";
                ResultSet rs = this.dbCon.csExecuteQuery(dbCon, query);
                // Only the first row of tbl_setting is read.
                if (rs.next())
                {
                    invDiscount = rs.getBoolean("show_invoice_discount_receipt");
                    invCharges = rs.getBoolean("show_invoice_charges_receipt");
                    invTax = rs.getBoolean("show_invoice_tax_receipt");
                    invPreviousBal = rs.getBoolean("show_invoice_previous_balance_receipt");
                }
            } catch (SQLException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Three columns of 170, 70 and 70: the left one holds a blank cell, the note heading,
            // then the note; the right two hold label and value pairs.
            PdfPTable overallDetailTable = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(overallDetailTable, new float[]{170, 70, 70});
            overallDetailTable.setWidthPercentage(100);
            overallDetailTable.setSpacingAfter(2f);

            // Fills the left column beside the subtotal row so the note heading starts on the
            // second row.
            PdfPCell blankCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL));
            blankCell.setBorder(Rectangle.NO_BORDER);
            blankCell.setPadding(0f);

            PdfPCell noteHeadingCell = new PdfPCell(new Phrase(noteHeading, ReceiptsFun.FONT_BOLD));
            noteHeadingCell.setBorder(Rectangle.NO_BORDER);
            noteHeadingCell.setPadding(0f);
            noteHeadingCell.setUseAscender(false);
            if ("Urdu".equals(hModel.getLanguageName())) noteHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            PdfPCell noteCell = new PdfPCell(new Phrase(invRecieptNote, ReceiptsFun.FONT_SMALL_NORMAL));
            noteCell.setBorder(Rectangle.NO_BORDER);
            noteCell.setPadding(0f);
            // The note occupies the left column of its own row and the next five, which is why the
            // rows after it supply only a label and a value cell.
            noteCell.setRowspan(6);
            if ("Urdu".equals(hModel.getLanguageName())) noteCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            else noteCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);

            // Subtotal is always the first totals row, whatever the settings.
            receiptsFun.addTableRow(overallDetailTable,
                    blankCell,
                    receiptsFun.tHeadingCell(hTrans.trans("subtotal"), 0),
                    receiptsFun.tHeadingDataCell(totalAmt, 0)
            );

            // allTrue means all three settings are on; allPresent means all three values are
            // non-zero; either one selects the fixed full layout.
            boolean allTrue = invCharges && invDiscount && invTax;
            boolean allPresent = hasValue(charges) && hasValue(discount) && hasValue(tax);

            // Fixed order: charges beside the note heading, discount beside the note, then tax,
            // payable, optional previous balance, paid and optional balance.
            if (allTrue || allPresent)
            {
                receiptsFun.addTableRow(overallDetailTable,
                        noteHeadingCell,
                        receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                        receiptsFun.tHeadingDataCell(charges, 0)
                );
                receiptsFun.addTableRow(overallDetailTable,
                        noteCell,
                        receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                        receiptsFun.tHeadingDataCell(discount, 0)
                );
                receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                        receiptsFun.tHeadingDataCell(tax, 0)
                );
                receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                        receiptsFun.tHeadingDataCell(payable, 0)
                );
                // Previous balance and balance use the same test, so they always appear or
                // disappear together.
                if (invPreviousBal || hasValue(previousBalance))
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                            receiptsFun.tHeadingDataCell(previousBalance, 0)
                    );
                receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                        receiptsFun.tHeadingDataCell(paid, 0)
                );
                if (invPreviousBal || hasValue(previousBalance))
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                            receiptsFun.tHeadingDataCell(balance, 0)
                    );
            } else
            {
                // nothingTrue holds only when all three settings are off and all three values are
                // zero or empty, which leaves payable as the first row. Example: charges off,
                // discount on, tax off, every value "0", previous balance off and "0": the rows
                // are subtotal, discount beside the heading, payable beside the note, then paid.
                boolean nothingTrue = !hasValue(charges) && !hasValue(discount) && !hasValue(tax)
                        && !invCharges && !invDiscount && !invTax;

                // Records the row keys already placed so the two note-side rows are not repeated
                // in the rows that follow.
                Set<String> added = new HashSet<>();

                // First row goes beside the note heading
                if (nothingTrue)
                {
                    receiptsFun.addTableRow(overallDetailTable, noteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable, 0));
                    added.add("payable");
                } else if (invCharges || hasValue(charges))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                            receiptsFun.tHeadingDataCell(charges, 0));
                    added.add("charges");
                } else if (invDiscount || hasValue(discount))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                            receiptsFun.tHeadingDataCell(discount, 0));
                    added.add("discount");
                } else if (invTax || hasValue(tax))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                            receiptsFun.tHeadingDataCell(tax, 0));
                    added.add("tax");
                } else
                {
                    receiptsFun.addTableRow(overallDetailTable, noteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable, 0));
                    added.add("payable");
                }

                // Second row goes beside the note text
                if (nothingTrue)
                {
                    // With nothingTrue, payable is already beside the heading, so the note row
                    // takes paid when previous balance is hidden, otherwise previous balance.
                    if (!invPreviousBal && !hasValue(previousBalance))
                    {
                        receiptsFun.addTableRow(overallDetailTable, noteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                                receiptsFun.tHeadingDataCell(paid, 0));
                        added.add("paid");
                    } else
                    {
                        receiptsFun.addTableRow(overallDetailTable, noteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                                receiptsFun.tHeadingDataCell(previousBalance, 0));
                        added.add("prev_bal");
                    }
                } else if (!added.contains("charges") && (invCharges || hasValue(charges)))
                {
                    // Each test skips a row already used beside the heading and takes the next
                    // shown item in the order charges, discount, tax, then payable and paid.
                    receiptsFun.addTableRow(overallDetailTable, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                            receiptsFun.tHeadingDataCell(charges, 0));
                    added.add("charges");
                } else if (!added.contains("discount") && (invDiscount || hasValue(discount)))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                            receiptsFun.tHeadingDataCell(discount, 0));
                    added.add("discount");
                } else if (!added.contains("tax") && (invTax || hasValue(tax)))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                            receiptsFun.tHeadingDataCell(tax, 0));
                    added.add("tax");
                } else if (!added.contains("payable"))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable, 0));
                    added.add("payable");
                } else if (!added.contains("paid"))
                {
                    receiptsFun.addTableRow(overallDetailTable, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                            receiptsFun.tHeadingDataCell(paid, 0));
                    added.add("paid");
                }

                // Tax, when shown, then payable, paid and balance are completed after the two
                // note-side rows; previous balance and balance appear only when enabled in
                // settings or non-zero.
                if ((invTax || hasValue(tax)) && !added.contains("tax")) receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                        receiptsFun.tHeadingDataCell(tax, 0));
                if (!added.contains("payable")) receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                        receiptsFun.tHeadingDataCell(payable, 0));
                if ((invPreviousBal || hasValue(previousBalance)) && !added.contains("prev_bal"))
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                            receiptsFun.tHeadingDataCell(previousBalance, 0)
                    );
                if (!added.contains("paid"))
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                            receiptsFun.tHeadingDataCell(paid, 0)
                    );
                // Balance is not tracked in added because neither note-side row can place it.
                if (invPreviousBal || hasValue(previousBalance))
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                            receiptsFun.tHeadingDataCell(balance, 0)
                    );
            }

            // getFbrOrThanks receives the status and the invoice number, which is null when FBR is
            // off.
            PdfPTable fbrOrThanksTable = receiptsFun.getFbrOrThanks(fbrIntegrationStatus, fbrInvoiceNo);

            PdfPTable footerTable = receiptsFun.getReceiptFooter();

            // Add all tables to the temporary document
            docTemp.add(headerTable);
            docTemp.add(detailTable);
            docTemp.add(itemsDetailTable);
            docTemp.add(overallDetailTable);
            docTemp.add(fbrOrThanksTable);
            docTemp.add(footerTable);

            // Get actual document height
            float totalHeight = headerTable.calculateHeights(false) +
                    detailTable.calculateHeights(false) +
                    itemsDetailTable.calculateHeights(false) +
                    overallDetailTable.calculateHeights(false) +
                    fbrOrThanksTable.calculateHeights(false) +
                    footerTable.calculateHeights(false) +
                    (mT != null ? (float) mT : 0f) +
                    (mB != null ? (float) mB : 0f) +
                    20f;

            // Close temporary document
            docTemp.close();

            // Reset stream and create final document with proper height
            outTemp.reset();

            // Page height is the sum of the six table heights plus the top and bottom margins when
            // configured, plus 20 points, and never less than the width. Example: tables 380, top
            // 2, bottom 0 give 402, so the page is 210 by 402; tables of 150 give 172, so the page
            // stays 210 tall.
            Document document = new Document(
                    new Rectangle(finalWidth, Math.max(totalHeight, finalWidth)),
                    marginLeft,
                    marginRight,
                    marginTop,
                    marginBottom
            );

            // Every branch writes the final PDF into the emptied outTemp; the web and mobile
            // branches also open a destination stream for copying those bytes afterwards.
            if (Setting.WEB_RUN)
            {
                file = this.platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);

                PdfWriter.getInstance(document, outTemp);
            } else if (Setting.IS_DESKTOP) PdfWriter.getInstance(document, outTemp);
            else
            {
                // If no PdfViewerService exists or no directory is chosen, RuntimeException is
                // thrown; the IOException handler does not catch it.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                PdfWriter.getInstance(document, outTemp);
            }

            // Open final document and add content
            document.open();
            // The same table objects laid out in the temporary pass are added again here.
            document.add(headerTable);
            document.add(detailTable);
            document.add(itemsDetailTable);
            document.add(overallDetailTable);
            document.add(fbrOrThanksTable);
            document.add(footerTable);
            document.close();

            // Web copies the bytes to the file and opens a public URL later; desktop passes
            // outTemp straight to the viewer; mobile copies the bytes to the chosen stream and
            // opens the viewer.
            if (Setting.WEB_RUN)
            {
                // Write file from ByteArrayOutputStream to FileOutputStream
                outTemp.writeTo(outputStream);

                // The callback runs after a WebAPI update, by which point outputStream may already
                // be closed by the finally block; a MalformedURLException leaves url null, and
                // openReport still receives it.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() ->
                {
                    String url = null;
                    try
                    {
                        url = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException e)
                    {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    }
                    reportsFun.openReport(url);
                });
            } else if (Setting.IS_DESKTOP)
                Services.get(PdfViewerService.class).ifPresent(s -> s.openPdf(outTemp));
            else
            {
                // Write the PDF bytes to the chosen output stream
                outTemp.writeTo(outputStream);
                // The stream is closed again in the finally block.
                outputStream.close();

                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } finally
        {
            // Closes the file or chosen stream on every path, including after a logged
            // IOException.
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                } catch (IOException e)
                {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Treats null, blank and "0" (after trimming) as no value; other zero spellings such as "0.00"
     * count as a value.
     */
    private boolean hasValue(String v)
    {
        return v != null && !v.trim().isEmpty() && !v.trim().equals("0");
    }

    /**
     * Hides the discount column according to the show_discount_receipt setting, which is
     * translated to English before it is compared. "Always Hide" hides it; "Show When Used" hides
     * it unless some item has a non-empty discount percent or amount other than "0"; "Always Show"
     * keeps it. A hidden discount column shows tax, so the passed array is returned unchanged.
     */
    private float[] calculateColumnWidths(float[] columnWidths)
    {
        // Kept so the fourth width can be restored after the visibility decision.
        float discountWidth = columnWidths[3];
        // Stays empty if the query fails or returns no row, so none of the setting branches match
        // and the column counts as visible.
        String showDiscountReceiptFlag = "";
        boolean hasDiscountData = false;

        // Only the first row of tbl_setting is read; the stored text is translated to English so
        // the comparisons below work in any interface language.
        try (Connection con = dbCon.getConnection())
        {
            String query = "SELECT show_discount_receipt FROM tbl_setting";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            if (rs.next()) showDiscountReceiptFlag = hTrans.transToEng(rs.getString("show_discount_receipt"));
        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Check if any item has a discount value
        for (InvoiceOverallModel item : model)
        {
            String discountPercent = item.getClmDiscount();
            String discountAmount = item.getClmDiscountInAmt();

            // Unlike hasValue, the "0" test here is not trimmed, so " 0" counts as a discount; the
            // loop stops at the first item with one.
            if ((discountPercent != null && !discountPercent.trim().isEmpty() && !discountPercent.equals("0"))
                    || (discountAmount != null && !discountAmount.trim().isEmpty() && !discountAmount.equals("0")))
            {
                hasDiscountData = true;
                break;
            }
        }

        // Apply logic based on showDiscountReceiptFlag and discount data
        if (showDiscountReceiptFlag.equalsIgnoreCase("Always Hide"))
            columnWidths[3] = 0;
        else if (showDiscountReceiptFlag.equalsIgnoreCase("Show When Used"))
        {
            if (!hasDiscountData) columnWidths[3] = 0;
        } else if (showDiscountReceiptFlag.equalsIgnoreCase("Always Show"))
        {
            // Keep the column width as is to always show it
        }
        // The visibility flag is the only lasting result of the setting logic, because the width
        // is restored on the next line. Example: "Show When Used" with no discounted item sets
        // width 0, so the flag becomes false and the column shows tax at its original width of 23.
        isDiscountColumnVisible = columnWidths[3] != 0;
        // Column 3 shows tax when the discount is hidden, so it keeps its width.
        columnWidths[3] = discountWidth;

        return columnWidths;
    }
}
