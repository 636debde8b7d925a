/*
 * Builds a one-page sale return receipt PDF whose page height fits its content. The constructor
 * copies the invoice values out of a parameter map. generateReport then builds the header, invoice
 * details, item rows and totals tables, lays them out on a tall scratch document to measure them,
 * and renders them again on a page cut to the measured height. calculateColumnWidths runs while
 * the item table is set up and sets isDiscountColumnVisible, which the item header and every item
 * row read afterwards. The finished bytes go to a published web file, a desktop viewer or a chosen
 * output stream, depending on Setting flags.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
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
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;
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

/**
 * Every receipt value is kept as a preformatted string and printed as given; nothing here does
 * arithmetic on the amounts.
 */
public class ItemWiseReturnDetailEngReport {

    private final String invoiceNo;
    private final String date;
    private final String customerName;
    private final String customerMrNo;
    private final String salesman;
    private final String description;
    private final List<ItemWiseReturnOverallModel> model;
    // Use nullable variables for fields that might be excluded from parameters
    private final String noOfItem;
    private final String totalQty;
    private final String totalDiscount;
    private final String noteHeading;
    private final String invRecieptNote;
    private final String totalAmt;
    private final String charges;
    private final String discount;
    private final String tax;
    private final String payable;
    private final String previousBalance;
    private final String paid;
    private final String balance;
    /**
     * Null when FBR integration is off or the map has no fbrInvoiceNo entry; it is handed to
     * getFbrOrThanks unchanged.
     */
    private final String fbrInvoiceNo;
    /**
     * Stays false until calculateColumnWidths runs; it decides whether item column 3 shows the
     * discount or the tax.
     */
    private boolean isDiscountColumnVisible;

    /**
     * Read once in the constructor; it decides which map keys are required and whether the item
     * footer row is printed.
     */
    private boolean fbrIntegrationStatus;
    /**
     * Assigned only on a web run; the deferred publish lambda reads it after the PDF bytes are
     * written.
     */
    private File file = null;

    private final Model hModel;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private final ReceiptsFun receiptsFun;

    /**
     * Each key read below must be present with a non-null value, or its toString call throws
     * NullPointerException. The exceptions are noOfItem, totalQty and totalDiscount, which are
     * only read when FBR is off, and fbrInvoiceNo, which may be absent.
     */
    public ItemWiseReturnDetailEngReport(Model hModel, Map parameters, List<ItemWiseReturnOverallModel> model, String invoiceNo) {
        this.hModel = hModel;

        hTrans = new Trans(hModel);
        dbCon = new DbConnection(hModel);
        platformSpecific = new PlatformSpecific();
        fbrInvoiceHandler = new FBRInvoiceHandler(hModel);
        receiptsFun = new ReceiptsFun(hModel);

        this.model = model;
        // Must be set before the conditional field reads below, since they branch on it.
        this.fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();

        this.invoiceNo = parameters.get("invoiceNo").toString();
        this.date = parameters.get("inv_date").toString();
        this.customerName = parameters.get("customerName").toString();
        this.customerMrNo = parameters.get("customerMrNo").toString();
        this.salesman = parameters.get("salesman").toString();
        this.description = parameters.get("description").toString();

        // These fields may be excluded when FBR is enabled
        this.noOfItem = !fbrIntegrationStatus ? parameters.get("noOfItem").toString() : null;
        this.totalQty = !fbrIntegrationStatus ? parameters.get("totalQty").toString() : null;
        this.totalDiscount = !fbrIntegrationStatus ? parameters.get("totalDiscount").toString() : null;

        this.noteHeading = parameters.get("noteHeading").toString();
        this.invRecieptNote = parameters.get("note").toString();
        this.totalAmt = parameters.get("totalAmt").toString();
        this.charges = parameters.get("charges").toString();
        this.discount = parameters.get("discount").toString();
        this.tax = parameters.get("tax").toString();
        this.payable = parameters.get("payable").toString();
        this.previousBalance = parameters.get("pervious_bal").toString();
        this.paid = parameters.get("paid").toString();
        this.balance = parameters.get("balance").toString();

        // FBR invoice number only exists when FBR is enabled
        Object fbrInvoiceNoObj = parameters.get("fbrInvoiceNo");
        // For example, with FBR on and a map value of 12345 the field becomes "12345"; with FBR
        // off it stays null even if the key is present.
        this.fbrInvoiceNo = fbrIntegrationStatus && fbrInvoiceNoObj != null ? fbrInvoiceNoObj.toString() : null;
    }

    /**
     * Lays out every table twice: once on a scratch page to measure heights, once on the final
     * page. DocumentException and IOException are logged, and the method then returns with no
     * output. The RuntimeException thrown when no output stream can be chosen is not caught here.
     */
    public void generateReport() {
        try {
            ReportsFun reportsFun = new ReportsFun(hModel);
            // Shared by the scratch and the final document; it is reset between the two passes so
            // only the final PDF's bytes remain.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            OutputStream outputStream = null;

            XMLSettingManager xmlSettingManager = new XMLSettingManager();
            XMLSettingModel xmlSettingModel = new XMLSettingModel();
            // Fills the model from XML settings; any getter below that returns null falls back to
            // the default that follows.
            xmlSettingManager.readWidthAndMargin(xmlSettingModel);

            Float pageWidth = xmlSettingModel.getWidth();
            Float marginLeft = xmlSettingModel.getMarginLeft();
            Float marginRight = xmlSettingModel.getMarginRight();
            Float marginTop = xmlSettingModel.getMarginTop();
            Float marginBottom = xmlSettingModel.getMarginBottom();

            // Provide default values if settings are not available
            float width = pageWidth != null ? pageWidth : 210f;
            // Assigned only after the scratch pass has laid out all tables.
            float height;

            // Provide default values for margins if not available
            float leftMargin = marginLeft != null ? marginLeft : 5f;
            float rightMargin = marginRight != null ? marginRight : 6f;
            float topMargin = marginTop != null ? marginTop : 2f;
            float bottomMargin = marginBottom != null ? marginBottom : 0f;

            // Create temporary document for height calculation
            Document docTemp = new Document(new Rectangle(width, 12000), leftMargin, rightMargin, topMargin, bottomMargin);
            // The scratch writer must be attached before open; its output is discarded by the
            // reset after measuring.
            PdfWriter.getInstance(docTemp, byteArrayOutputStream);

            docTemp.open();

            // Generate report content
            PdfPTable headerTable = receiptsFun.getReceiptHeader();

            PdfPTable detailTable = new PdfPTable(2);
            receiptsFun.setTotalWidthsOrReverse(detailTable, new float[]{65, 115});
            detailTable.setWidthPercentage(100);
            detailTable.setSpacingAfter(3);

            receiptsFun.addTableRow(detailTable,
                    receiptsFun.tHeadingCell(hTrans.trans("invoice_no_r"), invoiceNo, 1),
                    receiptsFun.tHeadingCell(hTrans.trans("date"), date, 1, 2)
            );

            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("customer_name"), customerName, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("customer_mr_id"), customerMrNo, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("sales_man"), salesman, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("description"), description, 2));

            PdfPTable itemsDetailTable = new PdfPTable(5);
            // Must run before the header row below, because that row and each item row read
            // isDiscountColumnVisible, which this call sets.
            receiptsFun.setTotalWidthsOrReverse(itemsDetailTable, calculateColumnWidths(new float[]{65, 25, 32, 23, 35}));
            itemsDetailTable.setWidthPercentage(100);
            itemsDetailTable.setSpacingAfter(2);
            receiptsFun.addTableRow(itemsDetailTable,
                    receiptsFun.tHeaderCellEng(hTrans.trans("item")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("qty")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("rate")),
                    receiptsFun.tHeaderCellEng(isDiscountColumnVisible ? hTrans.trans("disc") : hTrans.trans("tax_rs")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("t_amt")));

            // Appends one five-cell row per model entry in list order; an empty list leaves only
            // the header row.
            for (ItemWiseReturnOverallModel model1 : model) {
                String clmProduct = model1.getClmProduct();
                String clmQty = model1.getClmQty();
                String clmPrice = model1.getClmPrice();
                String clmDiscount = model1.getClmDiscount();
                String clmDiscountInAmt = model1.getClmDiscountInAmt();
                String clmTax = model1.getClmTax();
                String clmTotal = model1.getClmTotal();

                // Column 3 example: with discount visible, an amount of "0" and a discount of "10"
                // print "10%", while an amount of "25" prints "25"; with discount hidden, a tax of
                // "5" prints "5%".
                receiptsFun.addTableRow(itemsDetailTable,
                        receiptsFun.tDataCellEng(clmProduct),
                        receiptsFun.tDataCellEng(clmQty, 1),
                        receiptsFun.tDataCellEng(clmPrice, 1),
                        receiptsFun.tDataCellEng(isDiscountColumnVisible ? (clmDiscountInAmt.equals("0") ? (clmDiscount + "%") : clmDiscountInAmt) : (clmTax + "%"), 1),
                        receiptsFun.tDataCellEng(clmTotal, 1)
                );
            }

            // One footer cell spans all five item columns and lists item count, total quantity and
            // total discount; it is skipped under FBR, where those fields are null.
            if (!fbrIntegrationStatus) {
                PdfPCell itemsDetailFooterTable = receiptsFun.tCellEng(
                        receiptsFun.tHeadingPhrase(hTrans.trans("no_of_items"), noOfItem + "    "),
                        receiptsFun.tHeadingPhrase(hTrans.trans("total_quantity"), totalQty + "    "),
                        receiptsFun.tHeadingPhrase(hTrans.trans("total_discount"), totalDiscount));
                itemsDetailFooterTable.setColspan(5);
                itemsDetailTable.addCell(itemsDetailFooterTable);
            }

            // Set default fallback values in case no settings row exists
            boolean showInvoiceDiscountReceipt = true;
            boolean showInvoiceChargesReceipt = true;
            boolean showInvoiceTaxReceipt = true;
            boolean showInvoicePreviousBalanceReceipt = true;

            // Only the first tbl_setting row is read. With no row, or on an SQLException that is
            // only logged, all four flags stay true.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con,
                        "SELECT show_invoice_discount_receipt, show_invoice_charges_receipt, "
                        + "show_invoice_tax_receipt, show_invoice_previous_balance_receipt "
                        + "FROM tbl_setting");

                // Use the result if available
                if (rs.next()) {
                    showInvoiceDiscountReceipt = rs.getBoolean("show_invoice_discount_receipt");
                    showInvoiceChargesReceipt = rs.getBoolean("show_invoice_charges_receipt");
                    showInvoiceTaxReceipt = rs.getBoolean("show_invoice_tax_receipt");
                    showInvoicePreviousBalanceReceipt = rs.getBoolean("show_invoice_previous_balance_receipt");
                }
                // If not, defaults are used
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The left column holds the note heading and the note; the two right columns hold each
            // total's label and value.
            PdfPTable overallDetailTable = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(overallDetailTable, new float[]{170, 70, 70});
            overallDetailTable.setWidthPercentage(100);
            overallDetailTable.setSpacingAfter(2);

            // Fills the left column of the subtotal row, because the note heading goes on the
            // second row.
            PdfPCell emptyCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL));
            emptyCell.setBorder(Rectangle.NO_BORDER);
            emptyCell.setPadding(0);

            PdfPCell receiptNoteHeadingCell = new PdfPCell(new Phrase(noteHeading, ReceiptsFun.FONT_BOLD));
            receiptNoteHeadingCell.setBorder(Rectangle.NO_BORDER);
            receiptNoteHeadingCell.setPadding(0);
            receiptNoteHeadingCell.setUseAscender(false);
            // The heading runs right to left only for Urdu; otherwise it keeps the cell's default
            // direction.
            if ("Urdu".equals(hModel.getLanguageName())) {
                receiptNoteHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

            PdfPCell receiptNoteCell = new PdfPCell(new Phrase(invRecieptNote, ReceiptsFun.FONT_SMALL_NORMAL));
            receiptNoteCell.setBorder(Rectangle.NO_BORDER);
            receiptNoteCell.setPadding(0);
            // Spans six rows of the left column, so the later rows that pass only two cells land
            // in the two right columns while this span is open.
            receiptNoteCell.setRowspan(6);
            if ("Urdu".equals(hModel.getLanguageName())) {
                receiptNoteCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            } else {
                receiptNoteCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            }

            // Subtotal is always the first totals row in both layouts.
            receiptsFun.addTableRow(overallDetailTable,
                    emptyCell,
                    receiptsFun.tHeadingCell(hTrans.trans("subtotal"), 0),
                    receiptsFun.tHeadingDataCell(totalAmt, 0));

            // Example: flags true, true, false with values "5", "0", "0" make allFlagsTrue false
            // and allValuesExist false, so the flexible layout below is used.
            boolean allFlagsTrue = showInvoiceChargesReceipt && showInvoiceDiscountReceipt && showInvoiceTaxReceipt;
            boolean allValuesExist = hasValue(charges) && hasValue(discount) && hasValue(tax);

            // The flexible layout runs only when some flag is false and some amount is empty or
            // "0"; otherwise the fixed layout in the else branch prints every row.
            if (!allFlagsTrue && !allValuesExist) {
                // True only when charges, discount and tax all lack values and all three flags are
                // off, so none of those rows can appear.
                boolean noExtras = !hasValue(charges) && !hasValue(discount) && !hasValue(tax)
                        && !showInvoiceChargesReceipt && !showInvoiceDiscountReceipt && !showInvoiceTaxReceipt;

                // Records which labels have been printed so the trailing rows below skip them.
                Set<String> added = new HashSet<>();

                // The first row after subtotal pairs its label with the note heading cell.
                if (noExtras) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptNoteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable.toString(), 0));
                    added.add("payable");
                } else {
                    // Picks the first of charges, discount and tax that has its flag on or a
                    // value; if none qualifies, payable takes the row.
                    if (showInvoiceChargesReceipt || hasValue(charges)) {
                        receiptsFun.addTableRow(overallDetailTable,
                                receiptNoteHeadingCell,
                                receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                                receiptsFun.tHeadingDataCell(charges.toString(), 0));
                        added.add("charges");
                    } else {
                        if (showInvoiceDiscountReceipt || hasValue(discount)) {
                            receiptsFun.addTableRow(overallDetailTable,
                                    receiptNoteHeadingCell,
                                    receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                                    receiptsFun.tHeadingDataCell(discount.toString(), 0));
                            added.add("discount");
                        } else {
                            if (showInvoiceTaxReceipt || hasValue(tax)) {
                                receiptsFun.addTableRow(overallDetailTable,
                                        receiptNoteHeadingCell,
                                        receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                                        receiptsFun.tHeadingDataCell(tax.toString(), 0));
                                added.add("tax");
                            } else {
                                receiptsFun.addTableRow(overallDetailTable,
                                        receiptNoteHeadingCell,
                                        receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                                        receiptsFun.tHeadingDataCell(payable.toString(), 0));
                                added.add("payable");
                            }
                        }
                    }
                }

                // The second row pairs with the rowspan note cell; with no extras it is previous
                // balance if shown, otherwise paid.
                if (noExtras) {
                    if (showInvoicePreviousBalanceReceipt || hasValue(previousBalance)) {
                        receiptsFun.addTableRow(overallDetailTable,
                                receiptNoteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                                receiptsFun.tHeadingDataCell(previousBalance.toString(), 0));
                        added.add("prev_bal");
                    } else {
                        receiptsFun.addTableRow(overallDetailTable,
                                receiptNoteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                                receiptsFun.tHeadingDataCell(paid.toString(), 0));
                        added.add("paid");
                    }
                } else {
                    // Takes the next of charges, discount and tax that qualifies and is not yet
                    // added, then payable, then paid. Example: with discount on the first row and
                    // charges and tax not shown, this row becomes payable.
                    if (!added.contains("charges") && (showInvoiceChargesReceipt || hasValue(charges))) {
                        receiptsFun.addTableRow(overallDetailTable,
                                receiptNoteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                                receiptsFun.tHeadingDataCell(charges.toString(), 0));
                        added.add("charges");
                    } else {
                        if (!added.contains("discount") && (showInvoiceDiscountReceipt || hasValue(discount))) {
                            receiptsFun.addTableRow(overallDetailTable,
                                    receiptNoteCell,
                                    receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                                    receiptsFun.tHeadingDataCell(discount.toString(), 0));
                            added.add("discount");
                        } else {
                            if (!added.contains("tax") && (showInvoiceTaxReceipt || hasValue(tax))) {
                                receiptsFun.addTableRow(overallDetailTable,
                                        receiptNoteCell,
                                        receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                                        receiptsFun.tHeadingDataCell(tax.toString(), 0));
                                added.add("tax");
                            } else {
                                if (!added.contains("payable")) {
                                    receiptsFun.addTableRow(overallDetailTable,
                                            receiptNoteCell,
                                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                                            receiptsFun.tHeadingDataCell(payable.toString(), 0));
                                    added.add("payable");
                                } else if (!added.contains("paid")) {
                                    receiptsFun.addTableRow(overallDetailTable,
                                            receiptNoteCell,
                                            receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                                            receiptsFun.tHeadingDataCell(paid.toString(), 0));
                                    added.add("paid");
                                }
                            }
                        }
                    }
                }

                // Tax is printed here only when it qualifies and neither of the first two rows
                // printed it.
                if ((showInvoiceTaxReceipt || hasValue(tax)) && !added.contains("tax")) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                            receiptsFun.tHeadingDataCell(tax.toString(), 0));
                }

                // Payable always appears once in this layout, either in the first two rows or
                // here.
                if (!added.contains("payable")) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable.toString(), 0));
                }

                // Previous balance appears when its flag is on or it has a value, unless it
                // already took the second row.
                if ((showInvoicePreviousBalanceReceipt || hasValue(previousBalance)) && !added.contains("prev_bal")) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                            receiptsFun.tHeadingDataCell(previousBalance.toString(), 0));
                }

                // Paid always appears once, either in the second row or here.
                if (!added.contains("paid")) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                            receiptsFun.tHeadingDataCell(paid.toString(), 0));
                }

                // Balance follows the same condition as previous balance but is not tracked in
                // added, since it never appears in the first two rows.
                if (showInvoicePreviousBalanceReceipt || hasValue(previousBalance)) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                            receiptsFun.tHeadingDataCell(balance.toString(), 0));
                }

            } else {
                // Fixed layout: charges sits next to the note heading and discount next to the
                // note cell. Tax, payable and paid always follow, and previous balance and balance
                // appear only when previous balance is enabled or non-zero.
                receiptsFun.addTableRow(overallDetailTable, receiptNoteHeadingCell,
                        receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                        receiptsFun.tHeadingDataCell(charges, 0));
                receiptsFun.addTableRow(overallDetailTable,
                        receiptNoteCell,
                        receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                        receiptsFun.tHeadingDataCell(discount, 0));
                receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                        receiptsFun.tHeadingDataCell(tax, 0));
                receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                        receiptsFun.tHeadingDataCell(payable, 0));

                if (showInvoicePreviousBalanceReceipt || hasValue(previousBalance)) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                            receiptsFun.tHeadingDataCell(previousBalance, 0));
                }

                receiptsFun.addTableRow(overallDetailTable,
                        receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                        receiptsFun.tHeadingDataCell(paid, 0));

                if (showInvoicePreviousBalanceReceipt || hasValue(previousBalance)) {
                    receiptsFun.addTableRow(overallDetailTable,
                            receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                            receiptsFun.tHeadingDataCell(balance, 0));
                }
            }

            // Built from the same FBR status and number captured in the constructor.
            PdfPTable fbrOrThanksTable = receiptsFun.getFbrOrThanks(fbrIntegrationStatus, fbrInvoiceNo);

            PdfPTable footerTable = receiptsFun.getReceiptFooter();
            // Calculate report height
            docTemp.add(headerTable);
            // The scratch document must lay out each table before calculateHeights is read, and
            // the final document adds them in the same order.
            docTemp.add(detailTable);
            docTemp.add(itemsDetailTable);
            docTemp.add(overallDetailTable);
            docTemp.add(fbrOrThanksTable);
            docTemp.add(footerTable);

            // Calculate exact height needed based on content - include all margins and small buffer
            height = headerTable.calculateHeights(false)
                    + detailTable.calculateHeights(false)
                    + itemsDetailTable.calculateHeights(false)
                    + overallDetailTable.calculateHeights(false)
                    + fbrOrThanksTable.calculateHeights(false)
                    + footerTable.calculateHeights(false)
                    + (marginTop != null ? marginTop : 0)
                    + (marginBottom != null ? marginBottom : 0) + 20;

            // Closing finishes the scratch PDF; the reset then drops its bytes so the final
            // document starts in an empty buffer.
            docTemp.close();
            byteArrayOutputStream.reset();

            // Example: tables summing to 300 with top margin 2 and bottom margin 0 give 322, so
            // the page is 210 by 322. If the tables sum to 150, the 172 result is raised to 210,
            // because the height never falls below the width.
            Document document = new Document(new Rectangle(width, Math.max(height, width)),
                    leftMargin, rightMargin, topMargin, bottomMargin);

            // In every branch the writer targets the in-memory buffer; only the web and the last
            // branch also open an outputStream for later copying.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Asks the PDF viewer service to choose a destination named after getPdfName1;
                // with no service or no stream, a RuntimeException ends the method.
                outputStream = Services
                        .get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(
                        reportsFun.getPdfName1()
                        ))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();

            document.add(headerTable);
            document.add(detailTable);
            document.add(itemsDetailTable);
            document.add(overallDetailTable);
            document.add(fbrOrThanksTable);
            document.add(footerTable);

            // Closing completes the PDF in the buffer; every branch below uses the buffer only
            // after this point.
            document.close();

            if (Setting.WEB_RUN) {
                // Copies the finished bytes to the report file and closes it before the file is
                // published.
                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();
                // Publishing runs after the web UI update. If the file URL is malformed, the
                // exception is logged, path stays null and openReport receives null.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop, the viewer opens the PDF straight from the buffer and no file is
                // written; nothing opens if no service is present.
                Services
                        .get(PdfViewerService.class)
                        .ifPresent(pdfViewerService -> pdfViewerService.openPdf(byteArrayOutputStream));
            } else {
                // Copies the bytes to the stream the viewer service chose, closes it, then asks
                // the service to open a PDF with its no-argument openPdf.
                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();

                Services
                        .get(PdfViewerService.class)
                        .ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Logged only; no PDF is shown and the caller is not told of the failure.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Helper method to check if a string value exists and is neither empty nor "0"
     */
    private boolean hasValue(String value) {
        // Trimmed before testing, so " 0 " counts as no value, but "0.00" and "-0" count as
        // values.
        return value != null && !value.trim().isEmpty() && !value.trim().equals("0");
    }

    /**
     * Reads show_discount_receipt from tbl_setting and sets isDiscountColumnVisible, then returns
     * the array it is given with its widths kept. When the discount is hidden, column 3 shows tax
     * instead. The caller must pass at least four widths.
     */
    private float[] calculateColumnWidths(float[] columnWidth) {
        // Saved so the width can be restored after the visibility decision, which sets column 3 to
        // zero for a moment.
        float discountWidth = columnWidth[3];
        String showDiscountFlag = "";
        boolean hasDiscountValue = false;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_discount_receipt FROM tbl_setting");

            if (rs.next()) {
                // Only the first row's value is read, and it passes through hTrans.transToEng
                // before the English comparisons below.
                showDiscountFlag = hTrans.transToEng(rs.getString("show_discount_receipt"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Check if any discount exists in the items
        for (var model1 : model) {
            String clmDiscount = model1.getClmDiscount();
            String clmDiscountInAmt = model1.getClmDiscountInAmt();

            // Unlike hasValue, this compares the raw text with "0", so a discount stored as " 0"
            // still counts as used.
            if ((clmDiscount != null && !clmDiscount.trim().isEmpty() && !clmDiscount.equals("0"))
                    || (clmDiscountInAmt != null && !clmDiscountInAmt.trim().isEmpty() && !clmDiscountInAmt.equals("0"))) {
                hasDiscountValue = true;
                break;
            }
        }

        // If the setting is empty, missing, unreadable, or any other text, the discount column
        // shows. For example "Show When Used" with no item discounts hides it.
        if (showDiscountFlag.equalsIgnoreCase("Always Hide")) {
            // Zero here only marks the column as hidden; the isDiscountColumnVisible line below
            // reads it before the width is put back.
            columnWidth[3] = 0;
        } else if (showDiscountFlag.equalsIgnoreCase("Show When Used")) {
            if (!hasDiscountValue) {
                columnWidth[3] = 0;
            }
        } else if (showDiscountFlag.equalsIgnoreCase("Always Show")) {
            // Keep column as is
        }

        // The visibility flag is taken while column 3 may still be zero, which is why this step
        // must come before the restore.
        this.isDiscountColumnVisible = columnWidth[3] != 0;
        // Column 3 shows tax when the discount is hidden, so it keeps its width.
        columnWidth[3] = discountWidth;
        // The same array the caller passed in is returned, and its widths end up as they were
        // given.
        return columnWidth;
    }
}
