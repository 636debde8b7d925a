/*
 * Builds an English-layout PDF receipt for a memorized invoice and hands it to the platform's PDF
 * viewer. The constructor copies the printable values out of a parameter map, reading the
 * item-count totals only when FBR integration is off and the FBR invoice number only when it is
 * on. generateReport builds the tables once and lays them out twice: first on a 12000-point-tall
 * scratch page to measure them, then on a page cut to the measured height. calculateColumnWidths
 * must run before the item rows are built, because it sets the flag that decides whether the
 * fourth item column shows discount or tax. Totals rows are filtered by visibility flags read from
 * tbl_setting and by whether each amount is non-zero.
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
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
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

public class InvoiceMemorizeEngReport {

    private final String invoiceNo;
    private final String date;
    private final String customerName;
    private final String customerMrNo;
    private final String salesman;
    private final String description;
    /**
     * Invoice line items; each becomes one row of the five-column items table, and
     * calculateColumnWidths scans them for any non-zero discount.
     */
    private final List<MemorizedOverallModel> model;
    /**
     * Null when FBR integration is on; the footer row that prints noOfItem, totalQty and
     * totalDiscount is then skipped, so the null values are never printed.
     */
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
     * Non-null only when FBR integration is on and the map holds an fbrInvoiceNo entry; it is
     * passed with the status to getFbrOrThanks.
     */
    private final String fbrInvoiceNo;
    /**
     * Written by calculateColumnWidths and false until it runs; when true the fourth item column
     * shows discounts, otherwise tax percentages.
     */
    private boolean isDiscountColumnVisible;
    /**
     * Read once at construction, so a later change of FBR status does not affect a report already
     * created.
     */
    private boolean fbrIntegrationStatus;

    /**
     * Set only in web mode, where the finished PDF is written to this file and later published as
     * a public URL.
     */
    private File file = null;
    private final Model hModel;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private final ReceiptsFun receiptsFun;

    /**
     * Every key read below with a direct toString call must map to a non-null value or a
     * NullPointerException is thrown; noOfItem, totalQty and totalDiscount are needed only when
     * FBR integration is off, and the previous balance comes from the pervious_bal key.
     */
    public InvoiceMemorizeEngReport(
            Model hModel,
            Map parameters,
            List<MemorizedOverallModel> model,
            String invoiceNo) {
        this.hModel = hModel;
        this.hTrans = new Trans(hModel);
        this.dbCon = new DbConnection(hModel);
        this.platformSpecific = new PlatformSpecific();
        this.fbrInvoiceHandler = new FBRInvoiceHandler(hModel);
        this.receiptsFun = new ReceiptsFun(hModel);
        this.model = model;
        // Must be set before the lines below, which choose what to read based on it.
        fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
        this.invoiceNo = parameters.get("invoiceNo").toString();
        this.date = parameters.get("inv_date").toString();
        this.customerName = parameters.get("customerName").toString();
        this.customerMrNo = parameters.get("customerMrNo").toString();
        this.salesman = parameters.get("salesman").toString();
        this.description = parameters.get("description").toString();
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
        // Fetched as an object first so a missing entry yields null instead of an exception.
        Object fbrInvoiceNoObj = parameters.get("fbrInvoiceNo");
        this.fbrInvoiceNo = fbrIntegrationStatus && fbrInvoiceNoObj != null ? fbrInvoiceNoObj.toString() : null;
    }

    /**
     * Any DocumentException or IOException is logged and ends the method with no PDF shown; the
     * RuntimeException raised when no mobile output stream is available is not caught here and
     * reaches the caller.
     */
    public void generateReport() {

        try {

            ReportsFun reportsFun = new ReportsFun(hModel);
            // Shared by both layout passes and reset between them, so only the final document's
            // bytes remain in it.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Stays null on desktop, where the PDF is handed to the viewer straight from memory.
            OutputStream outputStream = null;

            //========================================================================
            // Get width and margin from settings
            //========================================================================
            XMLSettingManager xmlSettingManager = new XMLSettingManager();
            XMLSettingModel xmlSettingModel = new XMLSettingModel();
            xmlSettingManager.readWidthAndMargin(xmlSettingModel);

            Float pageWidth = xmlSettingModel.getWidth();
            Float marginLeft = xmlSettingModel.getMarginLeft();
            Float marginRight = xmlSettingModel.getMarginRight();
            Float marginTop = xmlSettingModel.getMarginTop();
            Float marginBottom = xmlSettingModel.getMarginBottom();

            // Unset settings fall back to a width of 210 points and margins of 5, 6, 2 and 0 for
            // left, right, top and bottom.
            float width = pageWidth != null ? pageWidth : 210f;
            // The 12000-point height is a scratch size, tall enough for all tables to lay out on
            // one page so their heights can be measured afterwards.
            Document docTemp = new Document(new Rectangle(width, 12000),
                    marginLeft != null ? marginLeft : 5,
                    marginRight != null ? marginRight : 6,
                    marginTop != null ? marginTop : 2,
                    marginBottom != null ? marginBottom : 0
            );

            PdfWriter.getInstance(docTemp, byteArrayOutputStream);

            docTemp.open();

            PdfPTable header = receiptsFun.getReceiptHeader();

            // Two columns weighted 65:115 for the invoice number, date, customer, salesman and
            // description.
            PdfPTable detailTable = new PdfPTable(2);
            receiptsFun.setTotalWidthsOrReverse(detailTable, new float[]{65, 115});
            detailTable.setWidthPercentage(100f);
            detailTable.setSpacingAfter(3f);

            receiptsFun.addTableRow(detailTable,
                    receiptsFun.tHeadingCell(hTrans.trans("invoice_no_m"), invoiceNo, 1),
                    receiptsFun.tHeadingCell(hTrans.trans("date"), date, 1, 2));

            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("customer_name"), customerName, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("customer_mr_id"), customerMrNo, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("sales_man"), salesman, 2));
            detailTable.addCell(receiptsFun.tHeadingCell(hTrans.trans("description"), description, 2));

            //This Table Contains Invoice Line Items
            PdfPTable itemsDetail = new PdfPTable(5);// columnWidth needs to be changed based on visibility of discount column.
            // calculateColumnWidths runs here, as an argument, before the header row below reads
            // isDiscountColumnVisible; placing the header first would always print the tax
            // heading. The widths 65, 25, 32, 23, 35 come back unchanged, so the fourth column
            // keeps 23 whichever value it shows.
            receiptsFun.setTotalWidthsOrReverse(itemsDetail, calculateColumnWidths(new float[]{65, 25, 32, 23, 35}));
            itemsDetail.setWidthPercentage(100f);
            itemsDetail.setSpacingAfter(2f);

            receiptsFun.addTableRow(itemsDetail,
                    receiptsFun.tHeaderCellEng(hTrans.trans("item")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("qty")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("rate")),
                    receiptsFun.tHeaderCellEng(isDiscountColumnVisible ? hTrans.trans("disc") : hTrans.trans("tax_rs")),
                    receiptsFun.tHeaderCellEng(hTrans.trans("t_amt")));

            // One row per item, in list order; an empty list leaves only the header row.
            for (MemorizedOverallModel itemModel : model) {
                String clmProduct = itemModel.getClmProduct();
                String clmQty = itemModel.getClmQty();
                String clmPrice = itemModel.getClmPrice();
                String clmDiscount = itemModel.getClmDiscount();
                String clmDiscountInAmt = itemModel.getClmDiscountInAmt();
                String clmTax = itemModel.getClmTax();
                String clmTotalAmt = itemModel.getClmTotal();

                // Fourth cell: with discounts shown, a discount amount of "0" means the percentage
                // is printed, so discount 5 with amount 0 gives "5%" while amount 12.50 prints
                // "12.50"; with discounts hidden the tax prints as a percentage. clmDiscountInAmt
                // must be non-null whenever discounts are shown.
                receiptsFun.addTableRow(itemsDetail,
                        receiptsFun.tDataCellEng(clmProduct),
                        receiptsFun.tDataCellEng(clmQty, 1),
                        receiptsFun.tDataCellEng(clmPrice, 1),
                        receiptsFun.tDataCellEng(isDiscountColumnVisible ? ((clmDiscountInAmt.equals("0")) ? clmDiscount + "%" : clmDiscountInAmt) : clmTax + "%", 1),
                        receiptsFun.tDataCellEng(clmTotalAmt, 1));

            }

            // The summary spans all five columns and is added only with FBR integration off, the
            // same case in which the constructor filled its three values.
            if (!fbrIntegrationStatus) {
                PdfPCell footerDetail = receiptsFun.tCellEng(
                        receiptsFun.tHeadingPhrase(hTrans.trans("no_of_items"), noOfItem + "    "),
                        receiptsFun.tHeadingPhrase(hTrans.trans("total_quantity"), totalQty + "    "),
                        receiptsFun.tHeadingPhrase(hTrans.trans("total_discount"), totalDiscount));
                footerDetail.setColspan(5);
                itemsDetail.addCell(footerDetail);
            }

            // Each flag defaults to true, so if tbl_setting has no row or the query fails every
            // totals row stays eligible for display.
            boolean discountVisible = true, chargesVisible = true, taxVisible = true, previousBalanceVisible = true;

            // The connection is closed by try-with-resources; an SQLException is logged and the
            // defaults above are kept.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_invoice_discount_receipt, show_invoice_charges_receipt, show_invoice_tax_receipt, show_invoice_previous_balance_receipt FROM tbl_setting");
                if (rs.next()) {
                    discountVisible = rs.getBoolean("show_invoice_discount_receipt");
                    chargesVisible = rs.getBoolean("show_invoice_charges_receipt");
                    taxVisible = rs.getBoolean("show_invoice_tax_receipt");
                    previousBalanceVisible = rs.getBoolean("show_invoice_previous_balance_receipt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass()
                        .getName()).log(Level.SEVERE, null, ex);
            }

            // Three columns weighted 170:70:70; the first holds the note heading and note text,
            // the other two a label and its amount.
            PdfPTable overallDetail = new PdfPTable(3);
            receiptsFun.setTotalWidthsOrReverse(overallDetail, new float[]{170, 70, 70});
            overallDetail.setWidthPercentage(100f);
            overallDetail.setSpacingAfter(2f);
            // Fills the first column of the subtotal row, which comes before the note heading.
            PdfPCell emptyCell = new PdfPCell(new Phrase("", ReceiptsFun.FONT_SMALL_NORMAL)); // empty cell of one column
            emptyCell.setBorder(Rectangle.NO_BORDER);
            emptyCell.setPadding(0f);
            PdfPCell noteHeadingCell = new PdfPCell(new Phrase(noteHeading, ReceiptsFun.FONT_BOLD));
            noteHeadingCell.setBorder(Rectangle.NO_BORDER);
            noteHeadingCell.setPadding(0f);
            noteHeadingCell.setUseAscender(false);
            // Only Urdu switches the heading to right-to-left; any other language leaves the
            // cell's default direction.
            if ("Urdu".equals(hModel.getLanguageName())) {
                noteHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
            PdfPCell noteCell = new PdfPCell(new Phrase(invRecieptNote, ReceiptsFun.FONT_SMALL_NORMAL));
            noteCell.setBorder(Rectangle.NO_BORDER);
            noteCell.setPadding(0f);
            // The note spans six rows, so rows added afterwards with only two cells sit beside it
            // in the last two columns.
            noteCell.setRowspan(6);

            if ("Urdu".equals(hModel.getLanguageName())) {
                noteCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            } else {
                noteCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            }

            // Subtotal is always the first totals row, whatever the visibility flags say.
            receiptsFun.addTableRow(overallDetail, emptyCell,
                    receiptsFun.tHeadingCell(hTrans.trans("subtotal"), 0),
                    receiptsFun.tHeadingDataCell(totalAmt, 0));

            // The compact branch below runs only when at least one of charges, discount and tax is
            // hidden and at least one of them is empty; in every other case the full list in the
            // else branch is printed.
            boolean flagsVisible = chargesVisible && discountVisible && taxVisible;
            boolean hasValues = hasValue(charges) && hasValue(discount) && hasValue(tax);

            // Example: charges shown but zero, discount and tax hidden and zero; allCheck is
            // false, charges goes beside the note heading, payable beside the note, then previous
            // balance, paid and balance follow as their conditions allow.
            if (!flagsVisible && !hasValues) {
                boolean noValues = (!hasValue(charges) && !hasValue(discount) && !hasValue(tax));
                boolean noFlags = (!chargesVisible && !discountVisible && !taxVisible);
                // True only when all three amounts are empty and all three are hidden; then none
                // of charges, discount or tax is printed at all.
                boolean allCheck = noValues && noFlags;

                // Records the labels already placed beside the note heading or the note, so the
                // fixed-order rows further down do not repeat them.
                Set<String> printed = new HashSet<>();

                if (allCheck) {
                    receiptsFun.addTableRow(overallDetail, noteHeadingCell,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable.toString(), 0));
                    printed.add("payable");
                } else {
                    // Beside the note heading goes the first of charges, discount and tax that is
                    // shown or non-zero, falling back to payable.
                    if (chargesVisible || hasValue(charges)) {
                        receiptsFun.addTableRow(overallDetail, noteHeadingCell,
                                receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                                receiptsFun.tHeadingDataCell(charges.toString(), 0));
                        printed.add("charges");

                    } else if (discountVisible || hasValue(discount)) {
                        receiptsFun.addTableRow(overallDetail, noteHeadingCell,
                                receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                                receiptsFun.tHeadingDataCell(discount.toString(), 0));
                        printed.add("discount");

                    } else if (taxVisible || hasValue(tax)) {
                        receiptsFun.addTableRow(overallDetail, noteHeadingCell,
                                receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                                receiptsFun.tHeadingDataCell(tax.toString(), 0));
                        printed.add("tax");

                    } else {
                        receiptsFun.addTableRow(overallDetail, noteHeadingCell,
                                receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                                receiptsFun.tHeadingDataCell(payable.toString(), 0));
                        printed.add("payable");
                    }
                }

                // With all three hidden and empty the totals read subtotal, payable, then paid
                // when the previous balance is hidden and zero; otherwise previous balance sits
                // beside the note and paid and balance follow.
                if (allCheck) {
                    // If everything is hidden & empty, show paid unless previous balance is shown
                    if (!previousBalanceVisible && !hasValue(previousBalance)) {
                        receiptsFun.addTableRow(overallDetail, noteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                                receiptsFun.tHeadingDataCell(paid.toString(), 0));
                        printed.add("paid");

                    } else {
                        receiptsFun.addTableRow(overallDetail, noteCell,
                                receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                                receiptsFun.tHeadingDataCell(previousBalance.toString(), 0));
                        printed.add("prev_bal");
                    }
                } else if (!printed.contains("charges") && (chargesVisible || hasValue(charges))) {
                    receiptsFun.addTableRow(overallDetail, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                            receiptsFun.tHeadingDataCell(charges.toString(), 0));
                    printed.add("charges");

                } else if (!printed.contains("discount") && (discountVisible || hasValue(discount))) {
                    receiptsFun.addTableRow(overallDetail, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                            receiptsFun.tHeadingDataCell(discount.toString(), 0));
                    printed.add("discount");

                } else if (!printed.contains("tax") && (taxVisible || hasValue(tax))) {
                    receiptsFun.addTableRow(overallDetail, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                            receiptsFun.tHeadingDataCell(tax.toString(), 0));
                    printed.add("tax");

                } else if (!printed.contains("payable")) {
                    receiptsFun.addTableRow(overallDetail, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable.toString(), 0));
                    printed.add("payable");

                } else if (!printed.contains("paid")) {
                    receiptsFun.addTableRow(overallDetail, noteCell,
                            receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                            receiptsFun.tHeadingDataCell(paid.toString(), 0));
                    printed.add("paid");
                }

                // The remaining rows are added in fixed order: tax, payable, previous balance, paid,
                // balance. Each one is skipped if the printed set shows it already appeared beside
                // the note.
                if (!printed.contains("tax") && (taxVisible || hasValue(tax))) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                            receiptsFun.tHeadingDataCell(tax.toString(), 0));
                }
                if (!printed.contains("payable")) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                            receiptsFun.tHeadingDataCell(payable.toString(), 0));
                }
                // Previous balance appears when its flag is on or it is non-zero, unless it
                // already sits beside the note.
                if ((previousBalanceVisible || hasValue(previousBalance)) && !printed.contains("prev_bal")) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                            receiptsFun.tHeadingDataCell(previousBalance.toString(), 0));
                }
                if (!printed.contains("paid")) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                            receiptsFun.tHeadingDataCell(paid.toString(), 0));
                }
                // Uses the same condition as previous balance, so the two rows appear or vanish
                // together.
                if (previousBalanceVisible || hasValue(previousBalance)) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                            receiptsFun.tHeadingDataCell(balance.toString(), 0));
                }

            } else {
                // Charges, discount, tax, payable and paid are always printed here, the first two
                // beside the note heading and the note; only previous balance and balance depend
                // on their flag or value.
                receiptsFun.addTableRow(overallDetail, noteHeadingCell,
                        receiptsFun.tHeadingCell(hTrans.trans("charges"), 0),
                        receiptsFun.tHeadingDataCell(charges, 0));
                receiptsFun.addTableRow(overallDetail, noteCell,
                        receiptsFun.tHeadingCell(hTrans.trans("discount_ledger"), 0),
                        receiptsFun.tHeadingDataCell(discount, 0));
                receiptsFun.addTableRow(overallDetail,
                        receiptsFun.tHeadingCell(hTrans.trans("tax_in_per"), 0),
                        receiptsFun.tHeadingDataCell(tax, 0));
                receiptsFun.addTableRow(overallDetail,
                        receiptsFun.tHeadingCell(hTrans.trans("payable"), 0),
                        receiptsFun.tHeadingDataCell(payable, 0));
                if (previousBalanceVisible || hasValue(previousBalance)) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("prev_bal"), 0),
                            receiptsFun.tHeadingDataCell(previousBalance, 0));
                }
                receiptsFun.addTableRow(overallDetail,
                        receiptsFun.tHeadingCell(hTrans.trans("paid"), 0),
                        receiptsFun.tHeadingDataCell(paid, 0));
                if (previousBalanceVisible || hasValue(previousBalance)) {
                    receiptsFun.addTableRow(overallDetail,
                            receiptsFun.tHeadingCell(hTrans.trans("balance"), 0),
                            receiptsFun.tHeadingDataCell(balance, 0));
                }
            }

            // Built from the FBR status and number captured in the constructor.
            PdfPTable thanksNote = receiptsFun.getFbrOrThanks(fbrIntegrationStatus, fbrInvoiceNo);

            PdfPTable footer = receiptsFun.getReceiptFooter();

            // The scratch pass adds the tables only so that their heights are computed for this
            // page width.
            docTemp.add(header);
            docTemp.add(detailTable);
            docTemp.add(itemsDetail);
            docTemp.add(overallDetail);
            docTemp.add(thanksNote);
            docTemp.add(footer);

            // Sum of table heights plus top and bottom margins plus 20 points of slack; missing
            // margins count as 0 here. Example: tables totalling 400 with margins 2 and 0 give a
            // height of 422.
            float height = header.calculateHeights(false) + detailTable.calculateHeights(false)
                    + itemsDetail.calculateHeights(false) + overallDetail.calculateHeights(false)
                    + thanksNote.calculateHeights(false) + footer.calculateHeights(false)
                    + (marginTop != null ? marginTop : 0) + (marginBottom != null ? marginBottom : 0) + 20;

            docTemp.close();

            // Discards the scratch PDF; without this the final document's bytes would follow the
            // scratch document in the same buffer.
            byteArrayOutputStream.reset();

            // The page is never shorter than it is wide: a 210-wide receipt measuring 150 tall
            // gets a 210 by 210 page.
            Document document = new Document(new Rectangle(width, Math.max(height, width)),
                    marginLeft != null ? marginLeft : 5,
                    marginRight != null ? marginRight : 6,
                    marginTop != null ? marginTop : 2,
                    marginBottom != null ? marginBottom : 0
            );

            // Every mode renders into the byte buffer; the modes differ only in where the buffer
            // goes after the document is closed.
            if (Setting.WEB_RUN) {

                // Web mode writes the PDF under Resources/Reports using the name from ReportsFun.
                file = platformSpecific.getFile(("Resources/Reports/") + reportsFun.getPdfName1());

                outputStream = new FileOutputStream(file);

                PdfWriter.getInstance(document, byteArrayOutputStream);

            } else if (Setting.IS_DESKTOP) {

                PdfWriter.getInstance(document, byteArrayOutputStream);

            } else {
                // Other platforms get the stream from the viewer service for a chosen directory;
                // if the service or the stream is missing a RuntimeException is thrown before
                // anything is rendered.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The same table objects measured in the scratch pass are added again, so their
            // content is built only once.
            document.open();

            document.add(header);
            document.add(detailTable);
            document.add(itemsDetail);
            document.add(overallDetail);
            document.add(thanksNote);
            document.add(footer);

            document.close();

            // Bytes are copied out only after document.close, when the PDF is complete.
            if (Setting.WEB_RUN) {

                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();

                // Publishing and opening wait until the web runtime's next update; if building the
                // URL fails, path stays null and openReport is still called with it.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass()
                                .getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {

                // Desktop passes the in-memory buffer straight to the viewer; if no viewer service
                // is present nothing is shown and nothing is saved.
                Services.get(PdfViewerService.class).ifPresent(pdfViewerService
                        -> pdfViewerService.openPdf(byteArrayOutputStream)
                );

            } else {

                byteArrayOutputStream.writeTo(outputStream);
                outputStream.close();

                // Opens the PDF just written through the stream that choosePdfDir supplied.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // The error is only logged, so the caller gets no signal that the report failed.
            Logger.getLogger(getClass()
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Null, blank and the trimmed text "0" count as no value; "0.00" or " 5 " count as values,
     * since only the exact text "0" is treated as zero.
     */
    private boolean hasValue(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equals("0");
    }

    /**
     * The given array is returned with its widths kept. Index 3 is the discount/tax column; it
     * shows tax when the discount is hidden.
     */
    private float[] calculateColumnWidths(float[] columnWidth) {
        // Saved so the original width can be restored after visibility has been decided.
        float discountWidth = columnWidth[3];

        // Stays empty if the setting row is missing or the query fails; then no branch below
        // matches, the width stays non-zero and discounts are shown.
        String showDiscountFlag = "";
        boolean hasDiscountValue = false;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_discount_receipt FROM tbl_setting");
            if (rs.next()) {
                // The stored value passes through transToEng before being compared with the
                // English option names below.
                showDiscountFlag = hTrans.transToEng(rs.getString("show_discount_receipt"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass()
                    .getName()).log(Level.SEVERE, null, ex);
        }

        // Stops at the first item whose discount or discount amount is non-blank and not "0"; an
        // empty list leaves hasDiscountValue false.
        for (MemorizedOverallModel itemModel : model) {
            String clmDiscount = itemModel.getClmDiscount();
            String clmDiscountInAmt = itemModel.getClmDiscountInAmt();

            if ((clmDiscount != null && !clmDiscount.trim().isEmpty() && !clmDiscount.equals("0"))
                    || (clmDiscountInAmt != null && !clmDiscountInAmt.trim().isEmpty() && !clmDiscountInAmt.equals("0"))) {
                // This flag tells us if there is any row with Disc or DiscAmt other than 0
                hasDiscountValue = true;
                break;  // No need to check further once we find a valid discount value
            }
        }

        // This flag testing decides the visibility or hiding of Discount Column
        if (showDiscountFlag.equalsIgnoreCase("Always Hide")) {
            columnWidth[3] = 0f;
        } else if (showDiscountFlag.equalsIgnoreCase("Show When Used")) {
            // Show When Used hides the discounts only when no item carried one.
            if (!hasDiscountValue) {
                columnWidth[3] = 0f;
            }
        } else if (showDiscountFlag.equalsIgnoreCase("Always Show")) {
            // Keep the discount column with its original value
        }

        // Update the flag indicating whether the discount column is visible
        isDiscountColumnVisible = columnWidth[3] != 0f;  // Column width = 0 means it's hidden
        // Column 3 shows tax when the discount is hidden, so it keeps its width.
        columnWidth[3] = discountWidth;

        // Example: with Show When Used and every item's discount "0", index 3 is zeroed, the flag
        // becomes false and 23 is restored, so the column prints tax instead.
        return columnWidth;
    }

}
