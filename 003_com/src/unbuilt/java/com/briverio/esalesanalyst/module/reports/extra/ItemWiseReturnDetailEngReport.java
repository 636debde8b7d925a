/*
 * Builds a narrow, receipt-style PDF for an item-wise return. The constructor copies header and
 * totals text out of a parameter map. generateReport reads the business details from the database,
 * lays out an item table and a totals/footer table with iText, and hands the result to a viewer.
 * Layout runs twice: the tables are first rendered into a throwaway 210-point-wide,
 * 10000-point-tall page so their heights can be measured, then the same table objects go onto a
 * final page sized to fit. Setting.WEB_RUN and Setting.IS_DESKTOP decide whether the result goes
 * to a published file, an in-memory stream or a file opened by PdfViewerService.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.module.item_wise_return.overall.ItemWiseReturnOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance renders one return receipt; create it with the constructor, then call
 * generateReport, which reads only fields set by the constructor plus one database lookup.
 */
public class ItemWiseReturnDetailEngReport {

    /**
     * 11pt bold is used only for the business name at the top; the smaller fonts below cover the
     * other text.
     */
    Font fonttable = new Font(Font.FontFamily.HELVETICA, 11f, Font.BOLD, BaseColor.BLACK);

    /**
     * 8pt normal is used for the business address, the phone line and the date value; the 7pt
     * fonts are for labels (bold) and table values (normal).
     */
    Font fonttable2 = new Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL, BaseColor.BLACK);
    Font fonttable3 = new Font(Font.FontFamily.HELVETICA, 7f, Font.BOLD, BaseColor.BLACK);
    Font fonttablehead = new Font(Font.FontFamily.HELVETICA, 7f, Font.BOLD, BaseColor.BLACK);
    Font fonttableval = new Font(Font.FontFamily.HELVETICA, 7f, Font.NORMAL, BaseColor.BLACK);
    /**
     * The 10pt font makes each dash of the separator line wider, so the fixed dash string spans
     * more of the narrow page.
     */
    Font fonttabledash = new Font(Font.FontFamily.HELVETICA, 10f, Font.NORMAL, BaseColor.BLACK);

    /**
     * These strings are printed as they are, with no reformatting, so callers must pass values
     * already formatted for display.
     */
    private String invoiceNo;
    private String date;
    private String customerName;
    private String totalAmt;
    private String charges;
    private String discount;
    private String payable;
    private String paid;
    private String balance;
    private String noteHeading;
    private String note;
    /**
     * One element per table row; an empty list still yields a receipt with the column headings and
     * no item rows.
     */
    private List<ItemWiseReturnOverallModel> model;
    /**
     * Stays null on the desktop path; set only on the web and mobile paths, where the PDF is
     * written to disk and later opened or published from this field.
     */
    private File file = null;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;

    /**
     * Each of the eleven keys read below must be present with a non-null value, otherwise
     * toString() throws NullPointerException and no report object is built.
     */
    public ItemWiseReturnDetailEngReport(Model hModel, Map parameters, List<ItemWiseReturnOverallModel> model, String invoiceNo) {
        this.model = model;
        this.hModel = hModel;

        platformSpecific = new PlatformSpecific();
        // The Connection wrapper is created here but only opened inside generateReport, in a
        // try-with-resources block, so the constructor holds no open database handle.
        dbCon = new Connection(hModel);

        this.invoiceNo = parameters.get("invoiceNo").toString();
        date = parameters.get("inv_date").toString();
        customerName = parameters.get("customerName").toString();
        totalAmt = parameters.get("totalAmt").toString();
        charges = parameters.get("charges").toString();
        discount = parameters.get("discount").toString();
        payable = parameters.get("payable").toString();
        paid = parameters.get("paid").toString();
        balance = parameters.get("balance").toString();
        noteHeading = parameters.get("noteHeading").toString();
        note = parameters.get("note").toString();

    }

    /**
     * Errors are logged and not rethrown: a database failure still produces a receipt with blank
     * business details, while a PDF or file error means nothing is opened.
     */
    public void generateReport() {
        try {

            // This buffer is used twice: first as the sink for the measuring pass, then, after
            // reset, as the destination of the final PDF on desktop.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            /// Get info for Buissness Name
            String businessName = "";
            String phoneNo = "";
            String category = "";
            String address_For_business = "";
            // try-with-resources closes the JDBC connection even when the query throws; the
            // statement and result set are closed along with it.
            try (java.sql.Connection con = dbCon.getConnection()) {

                PreparedStatement ps = con.prepareStatement("Select * from tbl_expire_project WHERE business_name_and_id=?");
                // The business id is bound as a string because the query matches it against
                // business_name_and_id with a placeholder.
                ps.setString(1, String.valueOf(hModel.getBuizId()));
                ResultSet rs = ps.executeQuery();
                // If several rows match, each overwrites the previous values, so the last row
                // returned supplies the header.
                while (rs.next()) {
                    businessName = rs.getString("business_name");
                    category = rs.getString("business_category");
                    phoneNo = rs.getString("phone_no");
                    address_For_business = rs.getString("address");
                }
            } catch (SQLException ex) {
                // Only logged: execution continues and the receipt is still built with whatever
                // header values were set, possibly all empty.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

            }
            // 210 points wide matches the final page; the 10000-point height only gives this
            // measuring pass room so the tables never break across pages before their heights are
            // read.
            Rectangle rectangle = new Rectangle(210f, 10000f);
            // Margins of 30 left, 30 right, 0 top and 10 bottom leave 150 points of text width;
            // the final Document at the end uses the same margins so both passes lay out
            // identically.
            Document docTemp = new Document(rectangle, 30, 30, 0, 10);
            PdfWriter.getInstance(docTemp, outputStream);
            docTemp.open();
            // One four-column table holds the business header, the invoice/date/customer block,
            // the column headings and every item row, so they all share the same column widths.
            PdfPTable table1 = new PdfPTable(4);
            // The widths are relative: 70+30+30+30 = 160, so the item column gets 70/160 (about
            // 44%) and each number column gets 30/160 of the table width.
            table1.setWidths(new float[]{70, 30, 30, 30});
            table1.setSpacingBefore(0f);
            // 130% of the 150-point text width gives a table 195 points wide, wider than the
            // margins allow, so it runs into the side margins (about 22.5 points each way when
            // centred).
            table1.setWidthPercentage(130);

            // Header cells with colspan 4 each fill a full row; cell5 and cell6 take two columns
            // each, so invoice number and date share one row.
            PdfPCell cell1 = new PdfPCell();
            cell1.setColspan(4);
            Paragraph parahead = new Paragraph(businessName, fonttable);
            parahead.setAlignment(Element.ALIGN_CENTER);
            cell1.setBorder(0);
            cell1.addElement(parahead);

            PdfPCell cell2 = new PdfPCell();
            Paragraph parabusinesscategory = new Paragraph(category, new Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL, BaseColor.BLACK));
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setUseAscender(true);

            parabusinesscategory.setAlignment(Element.ALIGN_CENTER);
            cell2.setColspan(4);
            cell2.setPadding(3f);
            cell2.setBorder(0);
            cell2.addElement(parabusinesscategory);
            cell2.setColspan(4);
            cell2.setBorder(0);

            PdfPCell cell3 = new PdfPCell();
            cell3.setColspan(4);
            cell3.setUseAscender(true);
            Paragraph parasubhead = new Paragraph(address_For_business, fonttable2);
            parasubhead.setAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(0);

            cell3.addElement(parasubhead);

            PdfPCell cell4 = new PdfPCell();

            cell4.setColspan(4);
            cell4.setPaddingTop(2.0f);
            Paragraph paraphNo = new Paragraph("Ph:" + phoneNo, fonttable2);

            paraphNo.setAlignment(Element.ALIGN_CENTER);
            // Unlike the other header cells, this one keeps a visible 1-point border, which boxes
            // the phone line and separates the business block from the invoice details.
            cell4.setBorderWidth(1f);
            cell4.addElement(paraphNo);
            cell4.setUseAscender(true);
            PdfPCell cell5 = new PdfPCell();
            cell5.setColspan(2);
            cell5.setUseAscender(true);

            Chunk paraInvoiceno1 = new Chunk("Invoice No.", fonttable3);
            Chunk paraInvoiceno2 = new Chunk(invoiceNo, new Font(Font.FontFamily.HELVETICA, 7f, Font.NORMAL, BaseColor.BLACK));
            Paragraph paraaddinvoice = new Paragraph(paraInvoiceno1);
            paraaddinvoice.add(paraInvoiceno2);
            cell5.setBorder(0);
            cell5.addElement(paraaddinvoice);
            PdfPCell cell6 = new PdfPCell();
            cell6.setColspan(2);
            cell6.setUseAscender(true);

            Chunk paraDate1 = new Chunk("Date : ", fonttable3);
            Chunk paraDate2 = new Chunk(date, fonttable2);
            Paragraph paraaddDate = new Paragraph(paraDate1);
            paraaddDate.add(paraDate2);
            cell6.setBorder(0);
            cell6.addElement(paraaddDate);
            PdfPCell cell7 = new PdfPCell();
            cell7.setColspan(4);
            cell7.setUseAscender(true);
            cell7.setPaddingTop(3.0f);
            // Customer name is printed in bold label font as a single string; the 9-point bottom
            // padding leaves a gap before the column headings.
            Paragraph paraCustName = new Paragraph("Customer Name : " + customerName, fonttable3);
            paraCustName.setAlignment(Element.ALIGN_LEFT);
            cell7.setBorder(0);
            cell7.addElement(paraCustName);
            cell7.setPaddingBottom(9.0f);
            table1.addCell(cell1);
            table1.addCell(cell2);
            table1.addCell(cell3);
            table1.addCell(cell4);
            table1.addCell(cell5);
            table1.addCell(cell6);
            table1.addCell(cell7);

            // The four heading cells share a light cyan background and centred bold text; they are
            // added as the next row of table1 after the seven header cells.
            PdfPCell table2cell1 = new PdfPCell();
            table2cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            Paragraph item = new Paragraph("Item", fonttablehead);
            item.setAlignment(Element.ALIGN_CENTER);
            table2cell1.addElement(item);
            table2cell1.setUseAscender(true);
            table2cell1.setPadding(3f);
            table2cell1.setBackgroundColor(new BaseColor(230, 255, 255));
            PdfPCell table2cell2 = new PdfPCell();
            Paragraph qty = new Paragraph("QTY", fonttablehead);
            table2cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            qty.setAlignment(Element.ALIGN_CENTER);
            table2cell2.addElement(qty);
            table2cell2.setPadding(3f);
            table2cell2.setUseAscender(true);
            table2cell2.setBackgroundColor(new BaseColor(230, 255, 255));
            PdfPCell table2cell3 = new PdfPCell();
            Paragraph amt = new Paragraph("Amt", fonttablehead);
            table2cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table2cell3.setPadding(3f);
            amt.setAlignment(Element.ALIGN_CENTER);
            table2cell3.setUseAscender(true);
            table2cell3.addElement(amt);
            table2cell3.setBackgroundColor(new BaseColor(230, 255, 255));
            table2cell3.setUseAscender(true);
            PdfPCell table2cell4 = new PdfPCell();
            Paragraph tamt = new Paragraph("T.Amt", fonttablehead);
            table2cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table2cell4.setPadding(3f);
            tamt.setAlignment(Element.ALIGN_CENTER);
            table2cell4.addElement(tamt);
            table2cell4.setBackgroundColor(new BaseColor(230, 255, 255));
            table2cell4.setUseAscender(true);

            // These four cells make up one complete row, so the item rows that follow start at
            // column one.
            table1.addCell(table2cell1);
            table1.addCell(table2cell2);
            table1.addCell(table2cell3);
            table1.addCell(table2cell4);
            double qtyForProduct;
            double price;
            // This local shadows the totalAmt field, which is why the totals block further down
            // reads this.totalAmt to print the constructor value instead of the last row's total.
            double totalAmt;
            String productName;
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            // Each model entry adds exactly four cells (product, quantity, price, line total), so
            // table1 stays aligned to whole rows.
            for (ItemWiseReturnOverallModel ov : model) {
                // Quantity, price and total are converted to double through ReturnValue and
                // printed through Formatter.getQtyVal, so the model's text values are not printed
                // as they are.
                qtyForProduct = rv.getValuDouble(ov.getClmQty());
                price = rv.getValuDouble(ov.getClmPrice());
                totalAmt = rv.getValuDouble(ov.getClmTotal());
                productName = ov.getClmProduct();
                PdfPCell table2cell21 = new PdfPCell();
                // The product name is left-aligned in the wide column; the three number cells are
                // centred.
                Paragraph item1 = new Paragraph(productName, fonttableval);
                table2cell21.setPadding(3f);
                table2cell21.setUseAscender(true);
                item1.setAlignment(Element.ALIGN_LEFT);
                table2cell21.addElement(item1);
                PdfPCell table2cell22 = new PdfPCell();
                Paragraph qty1 = new Paragraph(formatter.getQtyVal(qtyForProduct).toPlainString(), fonttableval);
                table2cell22.setPadding(3f);
                table2cell22.setUseAscender(true);
                qty1.setAlignment(Element.ALIGN_CENTER);
                table2cell22.addElement(qty1);
                PdfPCell table2cell23 = new PdfPCell();
                Paragraph amt1 = new Paragraph(formatter.getQtyVal(price).toPlainString(), fonttableval);
                table2cell23.setPadding(3f);
                table2cell23.setUseAscender(true);
                amt1.setAlignment(Element.ALIGN_CENTER);
                table2cell23.addElement(amt1);
                PdfPCell table2cell24 = new PdfPCell();
                Paragraph tamt1 = new Paragraph(formatter.getQtyVal(totalAmt).toPlainString(), fonttableval);
                table2cell24.setPadding(3f);
                table2cell24.setUseAscender(true);
                tamt1.setAlignment(Element.ALIGN_CENTER);
                table2cell24.addElement(tamt1);
                table1.addCell(table2cell21);
                table1.addCell(table2cell22);
                table1.addCell(table2cell23);
                table1.addCell(table2cell24);
            }

            // A separate table with its own widths holds the totals, notes and footer, so its
            // columns need not line up with the item columns above.
            PdfPTable table3 = new PdfPTable(4);
            // Relative widths 70+80+90+70 = 310; the two label/value columns on the right take
            // 90/310 and 70/310 of the same 195-point width.
            table3.setWidths(new float[]{70, 80, 90, 70});
            table3.setWidthPercentage(130);
            PdfPCell pdfcell1 = new PdfPCell();
            pdfcell1.setBorder(0);
            // The blank two-column cell pushes "Total Amount" and its value into the right-hand
            // columns.
            pdfcell1.setColspan(2);
            Paragraph parapdfcell1 = new Paragraph("");
            pdfcell1.addElement(parapdfcell1);
            PdfPCell pdfcell2 = new PdfPCell();
            Paragraph parapdfcell2 = new Paragraph("Total Amount:   ", fonttablehead);
            parapdfcell2.setAlignment(Element.ALIGN_RIGHT);
            pdfcell2.setBorder(0);
            pdfcell2.addElement(parapdfcell2);
            PdfPCell pdfcell3 = new PdfPCell();
            // this.totalAmt selects the field set in the constructor; a bare totalAmt here would
            // print the local double left over from the last item row.
            Paragraph parapdfcell3 = new Paragraph(this.totalAmt, fonttableval);
            parapdfcell3.setAlignment(Element.ALIGN_RIGHT);
            pdfcell3.setBorder(0);
            pdfcell3.addElement(parapdfcell3);
            PdfPCell pdfcell4 = new PdfPCell();
            Paragraph parapdfcell4 = new Paragraph(noteHeading, fonttablehead);
            pdfcell4.setBorder(0);
            pdfcell4.setUseAscender(true);
            pdfcell4.addElement(parapdfcell4);

            /////additional cell
            PdfPCell pdfcell5 = new PdfPCell();
            Paragraph parapdfcell5 = new Paragraph("", fonttablehead);
            pdfcell5.setUseAscender(true);
            pdfcell5.setBorder(0);
            pdfcell4.addElement(parapdfcell5);

            PdfPCell pdfcell6 = new PdfPCell();
            Paragraph parapdfcell6 = new Paragraph("Charges:", fonttablehead);

            pdfcell6.setUseAscender(true);
            parapdfcell6.setAlignment(Element.ALIGN_RIGHT);
            pdfcell6.setBorder(0);
            pdfcell6.addElement(parapdfcell6);
            PdfPCell pdfcell7 = new PdfPCell();
            Paragraph parapdfcell7 = new Paragraph(charges, fonttableval);

            pdfcell7.setUseAscender(true);
            parapdfcell7.setAlignment(Element.ALIGN_RIGHT);
            pdfcell7.setBorder(0);
            pdfcell7.addElement(parapdfcell7);
            PdfPCell pdfcell8 = new PdfPCell();
            pdfcell8.setPaddingTop(0f);
            pdfcell8.setPaddingBottom(0f);
            // Each numbered policy line fills the two left columns, so the policy text runs down
            // the left beside the Discount, Payable, Paid and Balance rows on the right.
            Paragraph parapdfcell8 = new Paragraph("1. No Return Without Invoice", fonttableval);

            pdfcell8.setBorder(0);
            pdfcell8.setUseAscender(true);
            pdfcell8.setPadding(0f);
            pdfcell8.setColspan(2);
            pdfcell8.addElement(parapdfcell8);
            PdfPCell pdfcell9 = new PdfPCell();

            Paragraph parapdfcell9 = new Paragraph("Discount :", fonttablehead);

            pdfcell9.setUseAscender(true);
            pdfcell9.setBorder(0);
            parapdfcell9.setAlignment(Element.ALIGN_RIGHT);
            pdfcell9.addElement(parapdfcell9);
            PdfPCell pdfcell10 = new PdfPCell();

            Paragraph parapdfcell10 = new Paragraph(discount, fonttableval);

            pdfcell10.setUseAscender(true);
            parapdfcell10.setAlignment(Element.ALIGN_RIGHT);
            pdfcell10.setBorder(0);
            pdfcell10.addElement(parapdfcell10);
            PdfPCell pdfcell11 = new PdfPCell();
            Paragraph parapdfcell11 = new Paragraph("2. No Return After 3 Days", fonttableval);

            pdfcell11.setUseAscender(true);
            pdfcell11.setBorder(0);
            pdfcell11.setPadding(0f);
            pdfcell11.setColspan(2);
            pdfcell11.addElement(parapdfcell11);
            PdfPCell pdfcell12 = new PdfPCell();
            Paragraph parapdfcell12 = new Paragraph("Payable :", fonttablehead);

            pdfcell12.setUseAscender(true);
            pdfcell12.setBorder(0);
            parapdfcell12.setAlignment(Element.ALIGN_RIGHT);
            pdfcell12.addElement(parapdfcell12);
            PdfPCell pdfcell13 = new PdfPCell();
            Paragraph parapdfcell13 = new Paragraph(payable, fonttableval);

            pdfcell13.setUseAscender(true);
            parapdfcell13.setAlignment(Element.ALIGN_RIGHT);
            pdfcell13.setBorder(0);
            pdfcell13.addElement(parapdfcell13);
            PdfPCell pdfcell14 = new PdfPCell();
            Paragraph parapdfcell14 = new Paragraph("3. Fridge Items & Loose Tabs ", fonttableval);

            pdfcell14.setUseAscender(true);
            pdfcell14.setPadding(0f);
            pdfcell14.setBorder(0);
            pdfcell14.setColspan(2);
            pdfcell14.addElement(parapdfcell14);
            PdfPCell pdfcell15 = new PdfPCell();
            Paragraph parapdfcell15 = new Paragraph("Paid :", fonttablehead);

            pdfcell15.setUseAscender(true);
            pdfcell15.setBorder(0);
            parapdfcell15.setAlignment(Element.ALIGN_RIGHT);
            pdfcell15.addElement(parapdfcell15);
            PdfPCell pdfcell16 = new PdfPCell();

            Paragraph parapdfcell16 = new Paragraph(paid, fonttableval);

            pdfcell16.setUseAscender(true);
            parapdfcell16.setAlignment(Element.ALIGN_RIGHT);
            pdfcell16.setBorder(0);
            pdfcell16.addElement(parapdfcell16);
            PdfPCell pdfcell17 = new PdfPCell();
            // The leading spaces indent this continuation under the third policy line; the spacing
            // after it separates the totals block from the closing lines.
            Paragraph parapdfcell17 = new Paragraph("   will not be returned", fonttableval);
            pdfcell17.setUseAscender(true);
            pdfcell17.setBorder(0);
            pdfcell17.setColspan(2);
            pdfcell17.addElement(parapdfcell17);
            PdfPCell pdfcell18 = new PdfPCell();
            Paragraph parapdfcell18 = new Paragraph("Balance :", fonttablehead);
            parapdfcell17.setSpacingAfter(5f);
            pdfcell18.setUseAscender(true);
            pdfcell18.setBorder(0);
            parapdfcell18.setAlignment(Element.ALIGN_RIGHT);
            pdfcell18.addElement(parapdfcell18);
            PdfPCell pdfcell19 = new PdfPCell();
            Paragraph parapdfcell19 = new Paragraph(balance, fonttableval);
            parapdfcell19.setAlignment(Element.ALIGN_RIGHT);
            pdfcell19.setUseAscender(true);
            pdfcell19.setBorder(0);
            pdfcell19.addElement(parapdfcell19);
            PdfPCell pdfcell20 = new PdfPCell();
            // The closing lines each span all four columns, so each one is a full-width row
            // centred on the receipt.
            Paragraph parapdfcell20 = new Paragraph("THANKS FOR PURCHASING", fonttableval);
            parapdfcell20.setAlignment(Element.ALIGN_CENTER);
            pdfcell20.setBorder(0);
            pdfcell20.setColspan(4);
            pdfcell20.setPadding(0f);
            pdfcell20.addElement(parapdfcell20);
            PdfPCell pdfcell21 = new PdfPCell();
            pdfcell20.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // A fixed run of dashes draws the separator instead of a table border; its printed
            // length depends on the 10pt dash font.
            Paragraph parapdfcell21 = new Paragraph("----------------------------------------------------------", fonttabledash);
            parapdfcell21.setAlignment(Element.ALIGN_LEFT);
            pdfcell21.setBorder(0);
            pdfcell21.setColspan(4);
            pdfcell21.addElement(parapdfcell21);
            pdfcell21.setPaddingTop(0f);
            pdfcell21.setUseAscender(true);
            pdfcell21.setPadding(0f);
            PdfPCell pdfcell22 = new PdfPCell();
            Paragraph parapdfcell22 = new Paragraph("Powered by: Example Software Ltd", fonttableval);
            parapdfcell22.setAlignment(Element.ALIGN_CENTER);
            pdfcell22.setBorder(0);
            pdfcell22.setColspan(4);
            pdfcell22.addElement(parapdfcell22);
            pdfcell22.setPadding(0f);
            PdfPCell pdfcell23 = new PdfPCell();
            Paragraph parapdfcell23 = new Paragraph("info@vendor.example or 000-0000000", fonttableval);
            parapdfcell23.setAlignment(Element.ALIGN_CENTER);
            pdfcell23.setBorder(0);
            pdfcell23.setColspan(4);
            pdfcell23.addElement(parapdfcell23);
            pdfcell23.setPadding(0f);

            // Cells must be added in this order to fill rows left to right: 1 (span 2)+2+3, then
            // 4+5+6+7, then three rows of policy (span 2)+label+value, then one more such row,
            // then four full-width rows.
            table3.addCell(pdfcell1);
            table3.addCell(pdfcell2);
            table3.addCell(pdfcell3);
            table3.addCell(pdfcell4);
            table3.addCell(pdfcell5);
            table3.addCell(pdfcell6);
            table3.addCell(pdfcell7);
            table3.addCell(pdfcell8);
            table3.addCell(pdfcell9);
            table3.addCell(pdfcell10);
            table3.addCell(pdfcell11);
            table3.addCell(pdfcell12);
            table3.addCell(pdfcell13);
            table3.addCell(pdfcell14);
            table3.addCell(pdfcell15);
            table3.addCell(pdfcell16);
            table3.addCell(pdfcell17);
            table3.addCell(pdfcell18);
            table3.addCell(pdfcell19);
            table3.addCell(pdfcell20);
            table3.addCell(pdfcell21);
            table3.addCell(pdfcell22);
            table3.addCell(pdfcell23);

            // Adding the tables to the measuring document lays them out at their final width,
            // which calculateHeights needs to return real heights.
            docTemp.add(table1);
            docTemp.add(table3);
            Paragraph para1 = new Paragraph();

            docTemp.add(para1);
            float width = 210f;
            // Page height is the two table heights plus 20 points of slack. For example, tables of
            // 300 and 150 points give a 470-point page.
            float height = table1.calculateHeights() + table3.calculateHeights() + 20;
            // The height is never less than the width: tables totalling 100 and 50 give 170, which
            // is raised to 210, so a short receipt comes out as a square page.
            Rectangle pagesize = new Rectangle(width, Math.max(height, width));
            docTemp.close();
            // Closing docTemp also closes this stream, but a ByteArrayOutputStream is still usable
            // after close; reset discards the measuring-pass bytes so only the final PDF is left
            // for the desktop path.
            outputStream.reset(); // clear the open doc...
            // The margins match the measuring document, so the tables wrap the same way and fit
            // the height just computed.
            Document document = new Document(pagesize, 30, 30, 0, 10);
            // The first two flags are tested in this order, so WEB_RUN wins if both are set;
            // anything else is treated as mobile and writes to the device storage path.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/InvoiceDetailRecieptEng.pdf");
                PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {

                PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/InvoiceDetailRecieptEng.pdf");

                PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The same table1 and table3 objects are added again; no cells are rebuilt for the
            // final page.
            document.open();

            document.add(table1);
            document.add(table3);
            document.add(para1);
            document.close();

            // The final document is closed before this point, so the file or stream passed on
            // below holds a complete PDF.
            ReportsFun reportsFun = new ReportsFun(hModel);
            if (Setting.WEB_RUN) {
                // Publishing runs in the callback passed to runAfterUpdate, which turns the
                // written file into a public path through WebAPI before ReportsFun opens it.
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
                // The desktop viewer gets the in-memory bytes directly; no file is written on this
                // path.
                reportsFun.openReport(outputStream);
            } else {
                // If no PdfViewerService is available on the platform, ifPresent does nothing and
                // the written file is not opened.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }

        } catch (DocumentException | FileNotFoundException ex) {
            // This also covers failures from the setWidths calls, document.add and opening the
            // output file; after logging, the method returns without opening anything.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
