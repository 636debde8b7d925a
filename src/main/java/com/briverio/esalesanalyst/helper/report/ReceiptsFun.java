/*
 * Builds the parts of a printed sales receipt as PDF tables and cells: a business header, a
 * tax-integration or thank-you block, and a fixed footer, which callers place into their own
 * document. The header and the tax block read business details and settings through a DbConnection
 * made from the shared Model, and log database errors instead of throwing. The cell helpers share
 * the static fonts loaded from bundled TTF files. They check the model's language name, and when
 * it is "Urdu" they switch the run direction to right-to-left and reverse column widths and row
 * order so tables read from the right.
 */
package com.briverio.esalesanalyst.helper.report;

import com.google.zxing.EncodeHintType;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BarcodeQRCode;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;

import java.awt.Color;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReceiptsFun {

    private final Model model;
    /**
     * Created once per instance from the same model, and used by every query in this class, each
     * of which opens its own connection.
     */
    private final DbConnection dbCon;

    public ReceiptsFun(Model model) {
        this.model = model;
        this.dbCon = new DbConnection(model);
    }

    /**
     * Returns a one-column table holding an optional logo, then the name, category, address and
     * phone rows; if a query fails the fields stay empty strings and the header is still built.
     */
    public PdfPTable getReceiptHeader() {
        String businessName = "", phoneNo = "", category = "", addressForBusiness = "";
        Image businessLogo = null;

        // Fetch business data in a single connection
        try (Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement(
                     "SELECT business_name, description, phone_no,address, buiz_image FROM tbl_expire_project WHERE business_name_and_id = ?")) {
            // The business id is bound as a string, so it is compared with the column as text.
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = ps.executeQuery();
            // If several rows match, each one overwrites the fields, so the last row's values win.
            while (rs.next()) {
                businessName = rs.getString("business_name");
                category = rs.getString("description");
                phoneNo = rs.getString("phone_no");
                addressForBusiness = rs.getString("address");
                // The logo is only decoded when the image column holds bytes; a decoding
                // IOException ends the loop, keeping only the fields already read.
                if (rs.getBytes("buiz_image") != null) {
                    businessLogo = Image.getInstance(rs.getBytes("buiz_image"));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Create PDF Table
        PdfPTable businessInfoTable = new PdfPTable(1);
        businessInfoTable.setWidthPercentage(100);
        businessInfoTable.setSpacingAfter(2);
        // A second connection reads the logo setting; only the first row of the settings table is
        // used, and with no row the logo is left out.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_logo_in_receipt FROM tbl_setting");
            if (rs.next()) {
                boolean isShowLogo = rs.getBoolean("show_logo_in_receipt");
                // Both conditions are needed: the setting must be on and an image must have been
                // read from the database.
                if (businessLogo != null && isShowLogo) {
                    Image logo = Image.getInstance(businessLogo);
                    float fixedHeight = 40;

                    // Calculate scale based on original image size
                    float originalWidth = logo.getWidth();
                    float originalHeight = logo.getHeight();

                    // Scale to match the fixed height
                    float scaleRatio = fixedHeight / originalHeight;
                    float scaledWidth = originalWidth * scaleRatio;

                    logo.scaleAbsolute(scaledWidth, fixedHeight);

                    // Center the image
                    logo.setAlignment(Element.ALIGN_CENTER); // Inline content centering

                    // Create the cell
                    PdfPCell logoCell = new PdfPCell(logo, false);
                    logoCell.setBorder(PdfPCell.NO_BORDER);
                    logoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    logoCell.setVerticalAlignment(Element.ALIGN_CENTER);
                    logoCell.setRowspan(3);
                    businessInfoTable.addCell(logoCell);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Business Name Cell
        PdfPCell headerCell = new PdfPCell();
        headerCell.setBorder(PdfPCell.NO_BORDER);
        headerCell.setPadding(3f);
        headerCell.setUseAscender(true);
        Paragraph headerParagraph = new Paragraph(businessName, FONT_HEADER);
        headerParagraph.setAlignment(Element.ALIGN_CENTER);
        headerCell.addElement(headerParagraph);

        // Business Category Cell
        PdfPCell buizCategoryCell = new PdfPCell();
        buizCategoryCell.setBorder(PdfPCell.NO_BORDER);
        buizCategoryCell.setUseAscender(true);
        Paragraph buizCategoryParagraph = new Paragraph(category, FONT_HEADER_1);
        // Leading of zero plus one times the font size keeps the category lines tightly spaced.
        buizCategoryParagraph.setLeading(0f, 1f);
        buizCategoryParagraph.setAlignment(Element.ALIGN_CENTER);
        buizCategoryCell.addElement(buizCategoryParagraph);

        // Address Cell
        PdfPCell addressCell = new PdfPCell();
        addressCell.setBorder(PdfPCell.NO_BORDER);
        addressCell.setPadding(3f);
        addressCell.setUseAscender(true);
        Paragraph addressParagraph = new Paragraph(addressForBusiness, FONT_HEADER_2);
        addressParagraph.setAlignment(Element.ALIGN_CENTER);
        addressParagraph.setSpacingAfter(2);
        addressCell.addElement(addressParagraph);

        // Phone Number Cell
        PdfPCell phoneCell = new PdfPCell();
        // Unlike the other header cells, the phone cell keeps a 1-point border, so it is boxed on
        // the receipt.
        phoneCell.setBorderWidth(1);
        phoneCell.setPadding(3f);
        phoneCell.setUseAscender(true);
        Paragraph phoneParagraph = new Paragraph("Ph:" + phoneNo, FONT_HEADER_2);
        phoneParagraph.setAlignment(Element.ALIGN_CENTER);
        phoneCell.addElement(phoneParagraph);

        // Adding cells to table
        businessInfoTable.addCell(headerCell);
        businessInfoTable.addCell(buizCategoryCell);
        businessInfoTable.addCell(addressCell);
        businessInfoTable.addCell(phoneCell);

        return businessInfoTable;
    }

    /**
     * Picks the logo variant from the integration setting, then builds either the three-column tax
     * block (logo, QR code, invoice number and message) or a thank-you line with a dashed rule;
     * image loading errors reach the caller as IOException.
     */
    public PdfPTable getFbrOrThanks(boolean fbrIntegrationEnabled, String qrCode) throws IOException {
        boolean isDigitalInvoicing = false;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration_for FROM tbl_setting");
            if (rs.next()) {
                String integrationFor = rs.getString("fbr_integration_for");
                // A null setting is treated as an empty string, so it selects the standard logo;
                // the match ignores case and surrounding spaces.
                isDigitalInvoicing = "Digital Invoicing".equalsIgnoreCase(integrationFor != null ? integrationFor.trim() : "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // PDF Table Setup
        PdfPTable fbrOrThanksTable = new PdfPTable(3);
        fbrOrThanksTable.setWidthPercentage(100);
        // The widths 18, 18 and 64 give the third column, which holds the text rows, the widest
        // share.
        fbrOrThanksTable.setTotalWidth(new float[]{18f, 18f, 64f});
        fbrOrThanksTable.setSpacingBefore(2);

        if (fbrIntegrationEnabled) {
            fbrOrThanksTable.setSpacingAfter(2);

            // FBR Logo Cell
            Image FBRLogoImage = Image.getInstance(Objects.requireNonNull(this.getClass().getResource(isDigitalInvoicing ? "/assets/image/FBRDigitalLogo.jpg" : "/assets/image/FBRLogo.png")));
            FBRLogoImage.scaleAbsolute(33, 33);

            PdfPCell fbrLogoCell = new PdfPCell(FBRLogoImage);
            fbrLogoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            fbrLogoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // A row span of 2 lets the logo cover both text rows stacked in the third column.
            fbrLogoCell.setRowspan(2);
            fbrOrThanksTable.addCell(fbrLogoCell);

            if (qrCode != null) {
                Map<com.google.zxing.EncodeHintType, Object> qrHints = new HashMap<>();
                // A zero margin removes the blank quiet zone around the code, so it fills its
                // cell.
                qrHints.put(EncodeHintType.MARGIN, 0); // Remove padding around QR code

                BarcodeQRCode barcodeQRCode = new BarcodeQRCode(qrCode, 110, 110, qrHints);
                Image qrCodeImage = Image.getInstance(barcodeQRCode.createAwtImage(Color.BLACK, Color.WHITE), null);

                // The true argument scales the 110 x 110 code image to fit the cell width.
                PdfPCell qrCodeCell = new PdfPCell(qrCodeImage, true);
                qrCodeCell.setPaddingRight(2);
                qrCodeCell.setPaddingLeft(2);
                qrCodeCell.setRowspan(2);
                qrCodeCell.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontally center the QR code
                qrCodeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);   // Vertically center the QR code
                qrCodeCell.setUseAscender(true);                        // Use ascender alignment for text/images
                fbrOrThanksTable.addCell(qrCodeCell);
            } else {
                // An empty cell with the same row span keeps the three-column grid aligned when
                // there is no code to draw.
                PdfPCell qrCodeCell = new PdfPCell(new Phrase(""));
                qrCodeCell.setRowspan(2);
                qrCodeCell.setPadding(0f);
                fbrOrThanksTable.addCell(qrCodeCell);
            }

            // FBR Invoice Number Cell
            PdfPCell FBRInvoiceNo = new PdfPCell(new Phrase("FBR Invoice #\n" + qrCode, ReportsFun.FONT_HEADER_BLACK1));
            FBRInvoiceNo.setPaddingTop(-1f);
            // The fixed heights of 15 and 20 points keep the two text rows from growing, and the
            // negative top padding pulls the text up into them.
            FBRInvoiceNo.setFixedHeight(15);
            FBRInvoiceNo.setHorizontalAlignment(Element.ALIGN_CENTER);
            FBRInvoiceNo.setVerticalAlignment(Element.ALIGN_TOP);
            fbrOrThanksTable.addCell(FBRInvoiceNo);

            // FBR Info Message Cell
            PdfPCell FBRInfoMsg = new PdfPCell(new Phrase("Verify this invoice through FBR TaxAsaan\nMobileApp or SMS at 9966 and win \nexciting prizes in draw", ReportsFun.FONT_HEADER_BLACK));
            FBRInfoMsg.setPaddingTop(-1f);
            FBRInfoMsg.setFixedHeight(20);
            FBRInfoMsg.setHorizontalAlignment(Element.ALIGN_CENTER);
            FBRInfoMsg.setVerticalAlignment(Element.ALIGN_MIDDLE);
            fbrOrThanksTable.addCell(FBRInfoMsg);

        } else {
            // Thank You Message Cell
            PdfPCell thanksYouCell = new PdfPCell(new Phrase("THANKS FOR PURCHASING", FONT_NORMAL));
            thanksYouCell.setBorder(PdfPCell.NO_BORDER);
            thanksYouCell.setUseAscender(true);
            thanksYouCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Spanning all three columns lets the message and the dashed line each fill a whole
            // row.
            thanksYouCell.setColspan(3);
            fbrOrThanksTable.addCell(thanksYouCell);

            // Dashed Line Cell
            PdfPCell dashedLineCell = new PdfPCell(new Phrase("------------------------------------------"));
            dashedLineCell.setBorder(PdfPCell.NO_BORDER);
            dashedLineCell.setPaddingTop(-2f);
            dashedLineCell.setUseAscender(true);
            dashedLineCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            dashedLineCell.setColspan(3);
            fbrOrThanksTable.addCell(dashedLineCell);
        }
        return fbrOrThanksTable;
    }

    /**
     * Builds two centered, borderless lines of fixed text, with no database access.
     */
    public PdfPTable getReceiptFooter() {
        PdfPTable footerTable = new PdfPTable(1);
        footerTable.setWidthPercentage(100);

        // Powered By Cell
        PdfPCell poweredByCell = new PdfPCell(new Phrase("Software by: Example Vendor Co.", FONT_SMALL_NORMAL));
        poweredByCell.setBorder(PdfPCell.NO_BORDER);
        poweredByCell.setUseAscender(true);
        poweredByCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        // Website Information Cell
        PdfPCell infoCell = new PdfPCell(new Phrase("www.receipt-app.example | www.vendor-company.example", FONT_SMALL_NORMAL));
        infoCell.setBorder(PdfPCell.NO_BORDER);
        infoCell.setUseAscender(true);
        infoCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        // Add cells to the table
        footerTable.addCell(poweredByCell);
        footerTable.addCell(infoCell);

        return footerTable;
    }

    /**
     * These fonts are created once, when the class loads, by calling the font loaders below.
     */
    public static final Font FONT_HEADER = new Font(FONT_ARIAL_BOLD(), 12.0f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_HEADER_1 = new Font(FONT_ARIAL(), 10.0f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_HEADER_2 = new Font(FONT_ARIAL(), 8.0f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_NORMAL = new Font(FONT_ARIAL(), 8.0f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_BOLD = new Font(FONT_ARIAL_BOLD(), 8.0f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_SMALL_NORMAL = new Font(FONT_ARIAL(), 7.5f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_SMALL_BOLD = new Font(FONT_ARIAL_BOLD(), 7.0f, Font.NORMAL, Color.BLACK);

    /**
     * Same as the four-argument form, with left alignment.
     */
    public PdfPCell tHeadingCell(String headingDataString, String data, int colSpan) {
        return tHeadingCell(headingDataString, data, colSpan, Element.ALIGN_LEFT);
    }

    /**
     * Puts a bold label and a normal value in one borderless paragraph; for Urdu the text runs
     * right-to-left and the alignment is forced to left, overriding the alignment argument.
     */
    public PdfPCell tHeadingCell(String headingDataString, String data, int colSpan, int alignment) {
        PdfPCell pdfPCell = new PdfPCell();
        pdfPCell.setBorder(PdfPCell.NO_BORDER);
        pdfPCell.setUseAscender(true);
        pdfPCell.setColspan(colSpan);

        Paragraph headingDataPhrase = new Paragraph();
        headingDataPhrase.setAlignment(alignment);
        if ("Urdu".equals(model.getLanguageName())) {
            headingDataPhrase.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            headingDataPhrase.setAlignment(Element.ALIGN_LEFT);
        } else {
            headingDataPhrase.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }

        // Determine the format based on ending characters
        if (headingDataString.endsWith(".") || headingDataString.endsWith("#")) {
            headingDataPhrase.add(new Chunk(headingDataString + " ", FONT_BOLD));
        } else {
            headingDataPhrase.add(new Chunk(headingDataString + ": ", FONT_BOLD));
        }
        headingDataPhrase.add(new Chunk(data, FONT_NORMAL));

        pdfPCell.addElement(headingDataPhrase);

        return pdfPCell;
    }

    /**
     * Bold, centered header cell with a 0.1-point border; the direction is set only for Urdu and
     * otherwise keeps the cell default.
     */
    public PdfPCell tHeaderCellEng(String data) {
        PdfPCell pdfPCell = new PdfPCell(new Phrase(data, FONT_BOLD));
        pdfPCell.setBorderWidth(0.1f);
        pdfPCell.setUseAscender(true);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            pdfPCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        }
        return pdfPCell;
    }

    public PdfPCell tDataCellEng(String data) {
        return tDataCellEng(data, Element.ALIGN_LEFT);
    }

    /**
     * Small-font data cell that sets the direction both ways, right-to-left for Urdu and
     * left-to-right otherwise.
     */
    public PdfPCell tDataCellEng(String data, int horizontalAlignment) {
        PdfPCell pdfPCell = new PdfPCell(new Phrase(data, FONT_SMALL_NORMAL));
        pdfPCell.setBorderWidth(0.1f);
        pdfPCell.setUseAscender(true);
        pdfPCell.setHorizontalAlignment(horizontalAlignment);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            pdfPCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            pdfPCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        return pdfPCell;
    }

    /**
     * Applies the same label rule as tHeadingCell but with the small fonts, and returns a Phrase
     * that tCellEng can merge.
     */
    public Phrase tHeadingPhrase(String headingDataString, String data) {
        Phrase headingDataPhrase = new Phrase();
        if (headingDataString.endsWith(".") || headingDataString.endsWith("#")) {
            headingDataPhrase.add(new Chunk(headingDataString + " ", FONT_SMALL_BOLD));
        } else {
            headingDataPhrase.add(new Chunk(headingDataString + ": ", FONT_SMALL_BOLD));
        }
        headingDataPhrase.add(new Chunk(data, FONT_SMALL_NORMAL));

        return headingDataPhrase;
    }

    /**
     * Merges any number of phrases into one padded cell, so several label and value pairs flow
     * together as a single block of text.
     */
    public PdfPCell tCellEng(Phrase... data) {
        PdfPCell pdfPCell = new PdfPCell();
        pdfPCell.setBorderWidth(0.1f);
        pdfPCell.setPadding(3);
        pdfPCell.setUseAscender(true);
        if ("Urdu".equals(model.getLanguageName())) {
            pdfPCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        }

        Phrase combinedPhrase = new Phrase();
        for (Phrase phrase : data) {
            // Wrapping each phrase in a one-element list adds it whole, as one nested element.
            combinedPhrase.addAll(Arrays.asList(phrase));  // Combine all phrases into one
        }
        pdfPCell.addElement(combinedPhrase);  // Add the combined phrases to the single cell
        return pdfPCell;
    }

    public PdfPCell tHeadingCell(String headText, int padding) {
        PdfPCell cell = new PdfPCell(new Phrase(headText + ":", FONT_BOLD));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPadding(1f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        }

        return cell;
    }

    public PdfPCell tHeadingDataCell(String data, int padding) {
        PdfPCell cell = new PdfPCell(new Phrase(data, FONT_NORMAL));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPadding(1f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setPaddingRight(5);
        return cell;
    }

    /**
     * For Urdu the widths are reversed so that each one stays with its column once addTableRow has
     * reversed the cells, e.g. {1, 2, 3} becomes {3, 2, 1}.
     */
    public void setTotalWidthsOrReverse(PdfPTable pdfPTable, float[] columnWidth) {
        float[] adjustedWidths = Objects.equals(model.getLanguageName(), "Urdu") ? reverseArray(columnWidth) : columnWidth;
        pdfPTable.setTotalWidth(adjustedWidths);
    }

    /**
     * Returns a new array and leaves the input unchanged; an empty array gives an empty array.
     */
    public float[] reverseArray(float[] array) {
        int length = array.length;
        float[] reversedArray = new float[length];
        for (int i = 0; i < length; i++) {
            reversedArray[i] = array[length - 1 - i];
        }
        return reversedArray;
    }

    /**
     * For Urdu the caller's varargs array is reordered in place, since Arrays.asList is backed by
     * it, so an array passed in directly stays reversed after the call.
     */
    public void addTableRow(PdfPTable tableForDate, PdfPCell... columns) {
        if ("Urdu".equals(model.getLanguageName())) {
            Collections.reverse(Arrays.asList(columns)); // Reverses the array in place
        }
        for (PdfPCell column : columns) {
            tableForDate.addCell(column);
        }
    }

    /**
     * Loads the bundled font with Identity-H encoding and embedding on, so text in any script the
     * font covers can be written; an IOException is logged and null is returned, while a missing
     * resource throws NullPointerException.
     */
    public static BaseFont FONT_ARIAL() {
        BaseFont baseFont = null;
        try {
            baseFont = BaseFont.createFont(Objects.requireNonNull(ReceiptsFun.class.getResource("/assets/font/arial1.ttf")).toExternalForm(), BaseFont.IDENTITY_H, true);
        } catch (IOException ex) {
            Logger.getLogger(ReceiptsFun.class.getName()).log(Level.SEVERE, null, ex);
        }
        return baseFont;
    }

    /**
     * Same as FONT_ARIAL, but loads the bold font file.
     */
    public static BaseFont FONT_ARIAL_BOLD() {
        BaseFont baseFont = null;
        try {
            baseFont = BaseFont.createFont(Objects.requireNonNull(ReceiptsFun.class.getResource("/assets/font/arialbd.ttf")).toExternalForm(), BaseFont.IDENTITY_H, true);
        } catch (IOException ex) {
            Logger.getLogger(ReceiptsFun.class.getName()).log(Level.SEVERE, null, ex);
        }
        return baseFont;
    }
}
