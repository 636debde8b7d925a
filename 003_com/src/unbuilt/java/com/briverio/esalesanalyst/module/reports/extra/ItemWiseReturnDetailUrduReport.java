/*
 * Builds a narrow right-to-left receipt PDF for a list of returned items and opens it in the
 * platform's viewer. The constructor copies the invoice header and totals as strings from a
 * parameter map. generateReport then reads the business details from the database and builds a
 * header table plus a body table of item rows and totals. It lays both tables out once on a
 * 10000-point-tall page to measure them, then lays the same tables out again on a page cut to that
 * height. Setting.WEB_RUN and Setting.IS_DESKTOP decide where the final PDF goes and how it is
 * shown, and the file field carries the path from the writing step to the viewing step.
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
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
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
 * Holds the invoice strings and the item list given at construction; generateReport needs no
 * further setup before it is called.
 */
public class ItemWiseReturnDetailUrduReport {

    /**
     * Built from hModel in the constructor; generateReport opens one JDBC connection from it for
     * the business lookup and closes it through try-with-resources.
     */
    private Connection dbCon;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    /**
     * Set only on the web and mobile paths of generateReport; the desktop path leaves it null and
     * uses the in-memory stream, so the viewing branch must pick the same case as the writing
     * branch.
     */
    private File file = null;
    /**
     * Standard Helvetica fonts for Latin text: 12-point bold for the business name and the Note
     * heading, 8-point for most values, 7-point for the policy lines and the payable amount. These
     * standard fonts have no Arabic-script glyphs, so right-to-left labels use the embedded font
     * built in generateReport instead.
     */
    Font fonttable = new Font(FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.BLACK);
    Font fonttable2 = new Font(FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
    Font fonttable3 = new Font(FontFamily.HELVETICA, 7, Font.NORMAL, BaseColor.BLACK);

    /**
     * Display strings copied from the parameter map; the totals rows print them exactly as given,
     * with no number formatting.
     */
    private String invoiceNo, date, customerName,
            totalAmt, charges, discount, payable, paid, balance, noteHeading, note;

    /**
     * Source of the item rows in the body table, printed in list order.
     */
    private List<ItemWiseReturnOverallModel> model;

    /**
     * Each of the eleven map keys read below must be present with a non-null value, because
     * toString() is called on whatever get returns; a missing key throws NullPointerException
     * before the object exists.
     */
    public ItemWiseReturnDetailUrduReport(Model hModel, Map parameters,
            List<ItemWiseReturnOverallModel> model, String invoiceNo) {
        this.model = model;
        this.hModel = hModel;

        platformSpecific = new PlatformSpecific();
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

    public void generateReport() {
        try {

            // Shared by both passes: the measuring pass writes into it and reset() discards that
            // output before the final pass; on desktop the final PDF stays here and goes to the
            // viewer.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            System.out.println("===Started=====>");
            // Lay out once on a very tall page to measure the content height
            Rectangle rectangle = new Rectangle(210, 10000);
            // Margins are left 30, right 30, top 0 and bottom 10 points; the final document
            // repeats them so text wraps the same way in both passes and the measured height still
            // fits.
            Document docTemp = new Document(rectangle, 30, 30, 0, 10);
            // Identity-H encoding with an embedded TrueType font lets the Arabic-script labels be
            // written as Unicode glyphs.
            String ENCODING = BaseFont.IDENTITY_H;
            // Loaded through FontFactory with embedding turned on, so the glyphs used are stored
            // inside the PDF.
            String businessNameFont = "/res/font/Arial.ttf";
            Font fontNormal = FontFactory.getFont(businessNameFont, ENCODING, true, 8, Font.NORMAL);
            Font fontBold = FontFactory.getFont(businessNameFont, ENCODING, true, 8, Font.NORMAL);

            // This writer belongs to the measuring pass only; each cell that holds right-to-left
            // text also sets its own run direction.
            PdfWriter writer = PdfWriter.getInstance(docTemp, outputStream);
            writer.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Chunk c = new Chunk("مرحبا العالم\n", fontNormal);
            docTemp.open();

            // These stay empty if the lookup finds no row or fails, so the header prints blank
            // lines instead of stopping the report.
            String businessName = "";
            String phoneNo = "";
            String category = "";
            String address_For_business = "";

            // try-with-resources closes the statement and the connection on every exit, and
            // closing the statement also closes its ResultSet.
            try ( java.sql.Connection con = this.dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("Select * from tbl_expire_project WHERE business_name_and_id=?")) {
                // The business id is bound as a string against business_name_and_id.
                ps.setString(1, String.valueOf(hModel.getBuizId()));
                ResultSet rs = ps.executeQuery();
                // When several rows match, each one overwrites the previous values, so the last
                // row read is the one printed.
                while (rs.next()) {
                    businessName = rs.getString("business_name");
                    category = rs.getString("business_category");
                    phoneNo = rs.getString("phone_no");
                    address_For_business = rs.getString("address");
                }
            } catch (SQLException ex) {
                // A database error is logged and the report continues with the empty header
                // values.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Header block; every cell added to it spans all four columns, so each cell sits on
            // its own row and the relative widths below do not change the layout.
            PdfPTable table1 = new PdfPTable(4);
            table1.setWidths(new float[]{70, 20, 40, 20});
            table1.setSpacingBefore(0);
            // The percentage applies to the space between the margins: 210 - 30 - 30 = 150 points,
            // so the table is 195 points wide.
            table1.setWidthPercentage(130);
            PdfPCell cell1 = new PdfPCell();

            cell1.setColspan(4);
            Paragraph parahead = new Paragraph(businessName, fonttable);
            parahead.setAlignment(Element.ALIGN_CENTER);
            cell1.setBorder(0);

            cell1.addElement(parahead);

            PdfPCell cell2 = new PdfPCell();
            Paragraph parabusinesscategory = new Paragraph(category, new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.BLACK));
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            parabusinesscategory.setAlignment(Element.ALIGN_CENTER);
            cell2.setColspan(4);
            cell2.setPadding(3);
            cell2.setBorder(0);
            cell2.addElement(parabusinesscategory);
            cell2.setColspan(4);
            cell2.setBorder(0);

            PdfPCell cell3 = new PdfPCell();
            cell3.setColspan(4);
            cell3.setUseAscender(true);
            Paragraph parasubhead = new Paragraph(address_For_business, fonttable2);

            cell3.setPadding(3);
            parasubhead.setAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(0);

            cell3.addElement(parasubhead);
            PdfPCell cell4 = new PdfPCell();
            cell4.setColspan(4);
            cell4.setPaddingTop(2);
            Paragraph paraphNo = new Paragraph("Ph:" + phoneNo, fonttable2);
            paraphNo.setAlignment(Element.ALIGN_CENTER);
            // cell4 keeps a border while the other three header cells set border 0, so the phone
            // line is the only boxed row of the header.
            cell4.setBorderWidth(1);
            cell4.addElement(paraphNo);
            cell4.setUseAscender(true);

            table1.addCell(cell1);
            table1.addCell(cell2);
            table1.addCell(cell3);
            table1.addCell(cell4);
            docTemp.add(table1);

            // One four-column grid holds the invoice details, the headings, one row per item and
            // every footer row. Widths 20:30:20:40 out of 110 give about 35, 53, 35 and 71 of the
            // 195 points. Each row must add up to four columns; a row that falls short pushes
            // later cells into the wrong columns.
            PdfPTable table2 = new PdfPTable(4);
            table2.setWidths(new float[]{20, 30, 20, 40});
            table2.setSpacingBefore(0);
            table2.setWidthPercentage(130);
            // Right-to-left run direction on the table puts the first column on the right, so each
            // row's first-added cell appears rightmost.
            table2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PdfPCell tab2cell1 = new PdfPCell();
            // The label is created first and the value chunk is appended to it; the appended chunk
            // has no font of its own and uses the default font rather than fontNormal.
            Paragraph paragraph1 = new Paragraph("رسيد نمبر: ", fontNormal);
            tab2cell1.setUseAscender(true);
            paragraph1.setAlignment(Element.ALIGN_LEFT);
            tab2cell1.setPadding(2);
            paragraph1.add(new Chunk(invoiceNo));
            tab2cell1.addElement(paragraph1);
            // The invoice-number and date cells span two columns each and together fill the first
            // row; the customer cell below spans all four.
            tab2cell1.setColspan(2);
            tab2cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell1.setBorder(0);
            PdfPCell tab2cell2 = new PdfPCell();
            Paragraph paragraph2 = new Paragraph("تاريخ  : ", fontNormal);
            tab2cell2.setUseAscender(true);
            tab2cell2.setPadding(2);
            paragraph2.add(new Chunk(date));
            tab2cell2.addElement(paragraph2);
            tab2cell2.setColspan(2);
            tab2cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell2.setBorder(0);
            PdfPCell tab2cell3 = new PdfPCell();
            Paragraph paragraph3 = new Paragraph("گاہک کا نام : ", fontNormal);
            tab2cell3.setUseAscender(true);
            paragraph3.add(new Chunk(customerName));
            tab2cell3.setPadding(2);
            tab2cell3.addElement(paragraph3);
            tab2cell3.setColspan(4);
            tab2cell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell3.setBorder(0);
            table2.addCell(tab2cell1);
            table2.addCell(tab2cell2);
            table2.addCell(tab2cell3);
            PdfPCell tab2cell4 = new PdfPCell();
            // Four shaded heading cells, one per item column; the loop below adds its four cells
            // in the same order: product name, quantity, price, total.
            Paragraph paragraph4 = new Paragraph(" چيز", fontNormal);
            tab2cell4.setUseAscender(true);
            paragraph4.setAlignment(Element.ALIGN_CENTER);
            tab2cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // Pale cyan background, the same on all four heading cells.
            tab2cell4.setBackgroundColor(new BaseColor(230, 255, 255));
            tab2cell4.setUseAscender(true);
            tab2cell4.setPadding(3);
            tab2cell4.addElement(paragraph4);
            tab2cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            PdfPCell tab2cell5 = new PdfPCell();
            Paragraph paragraph5 = new Paragraph(" مقدار",fontNormal);
            tab2cell5.setUseAscender(true);
            paragraph5.setAlignment(Element.ALIGN_CENTER);
            tab2cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell5.setBackgroundColor(new BaseColor(230, 255, 255));
            tab2cell5.setUseAscender(true);
            tab2cell5.setPadding(3);
            tab2cell5.addElement(paragraph5);
            tab2cell5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PdfPCell tab2cell6 = new PdfPCell();
            Paragraph paragraph6 = new Paragraph(" رقم",fontNormal);
            tab2cell6.setUseAscender(true);
            paragraph6.setAlignment(Element.ALIGN_CENTER);
            tab2cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell6.setBackgroundColor(new BaseColor(230, 255, 255));
            tab2cell6.setUseAscender(true);
            tab2cell6.setPadding(3);
            tab2cell6.addElement(paragraph6);
            tab2cell6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PdfPCell tab2cell7 = new PdfPCell();
            Paragraph paragraph7 = new Paragraph(" \u06a9\u0644 \u0631\u0642\u0645",fontNormal);
            tab2cell7.setUseAscender(true);
            paragraph7.setAlignment(Element.ALIGN_CENTER);
            tab2cell7.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell7.setBackgroundColor(new BaseColor(230, 255, 255));
            tab2cell7.setUseAscender(true);
            tab2cell7.setPadding(3);
            tab2cell7.addElement(paragraph7);
            tab2cell7.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table2.addCell(tab2cell4);
            table2.addCell(tab2cell5);
            table2.addCell(tab2cell6);
            table2.addCell(tab2cell7);

            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            // An empty list adds no item rows; the headings and the footer still print.
            for (ItemWiseReturnOverallModel overallModel : model) {
                // Values are converted to double through ReturnValue and printed through
                // Formatter.getQtyVal in plain-string form.
                double qtyForProduct = rv.getValuDouble(overallModel.getClmQty());
                double price = rv.getValuDouble(overallModel.getClmPrice());
                // This local double hides the String field totalAmt only inside the loop; the
                // footer after the loop prints the field.
                double totalAmt = rv.getValuDouble(overallModel.getClmTotal());
                // The product name is printed unformatted in the 8-point Helvetica font.
                String productName = overallModel.getClmProduct();
                PdfPCell tab2cell8 = new PdfPCell();
                Paragraph paragraph8 = new Paragraph(productName, fonttable2);
                tab2cell8.setUseAscender(true);
                paragraph8.setAlignment(Element.ALIGN_CENTER);
                tab2cell8.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tab2cell8.setUseAscender(true);
                tab2cell8.addElement(paragraph8);
                tab2cell8.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                // Item cells keep their default borders, so the item rows form a boxed grid while
                // the footer cells set border 0.
                tab2cell8.setPadding(3);

                PdfPCell tab2cell9 = new PdfPCell();
                Paragraph paragraph9 = new Paragraph(formatter.getQtyVal(qtyForProduct).toPlainString(), fonttable2);
                tab2cell9.setUseAscender(true);
                paragraph9.setAlignment(Element.ALIGN_CENTER);
                tab2cell9.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tab2cell9.setUseAscender(true);
                tab2cell9.addElement(paragraph9);
                tab2cell9.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tab2cell9.setPadding(3);
                PdfPCell tab2cell10 = new PdfPCell();
                Paragraph paragraph10 = new Paragraph(formatter.getQtyVal(price).toPlainString(), fonttable2);
                tab2cell10.setUseAscender(true);
                paragraph10.setAlignment(Element.ALIGN_CENTER);
                tab2cell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tab2cell10.setUseAscender(true);
                tab2cell10.addElement(paragraph10);
                tab2cell10.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tab2cell10.setPadding(3);
                PdfPCell tab2cell11 = new PdfPCell();
                Paragraph paragraph11 = new Paragraph(formatter.getQtyVal(totalAmt).toPlainString(), fonttable2);
                tab2cell11.setUseAscender(true);
                paragraph11.setAlignment(Element.ALIGN_CENTER);
                tab2cell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tab2cell11.setUseAscender(true);
                tab2cell11.addElement(paragraph11);
                tab2cell11.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tab2cell11.setPadding(3);

                // Four cells per item keep each item on exactly one row of the four-column grid.
                table2.addCell(tab2cell8);
                table2.addCell(tab2cell9);
                table2.addCell(tab2cell10);
                table2.addCell(tab2cell11);

            }

            // Footer rows are added later in groups of three: a two-column cell, then a label
            // cell, then a value cell. For example, the first row is this Note cell (2) plus the
            // total label (1) plus the total value (1), which makes 4 columns.
            PdfPCell tab2cell13 = new PdfPCell();
            Paragraph paragraph13 = new Paragraph("Note", fonttable);
            tab2cell13.setColspan(2);
            paragraph13.setAlignment(Element.ALIGN_CENTER);
            tab2cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell13.setUseAscender(true);
            tab2cell13.addElement(paragraph13);
            tab2cell13.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell13.setPadding(2);
            tab2cell13.setBorder(0);

            PdfPCell tab2cell14 = new PdfPCell();
            Paragraph paragraph14 = new Paragraph("\u06a9\u0644 \u0631\u0642\u0645 :", fontBold);
            tab2cell14.setUseAscender(true);
            paragraph14.setAlignment(Element.ALIGN_RIGHT);
            tab2cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell14.setUseAscender(true);
            tab2cell14.addElement(paragraph14);
            tab2cell14.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell14.setPadding(2);
            tab2cell14.setBorder(0);

            PdfPCell tab2cell15 = new PdfPCell();
            // Prints the String field set by the constructor, not the double from the loop.
            Paragraph paragraph15 = new Paragraph(totalAmt, fonttable2);
            tab2cell15.setUseAscender(true);
            paragraph15.setAlignment(Element.ALIGN_RIGHT);
            tab2cell15.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell15.setUseAscender(true);
            tab2cell15.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell15.setBorder(0);
            tab2cell15.addElement(paragraph15);
            tab2cell15.setPadding(2);

            PdfPCell tab2cellempty1 = new PdfPCell();
            // The policy lines are Latin text, so their cells use left-to-right direction and
            // 7-point Helvetica.
            Paragraph paragraphempty1 = new Paragraph("1.No Return Without invoice ", fonttable3);
            paragraphempty1.setAlignment(Element.ALIGN_LEFT);
            tab2cellempty1.setPaddingLeft(15);
            tab2cellempty1.setColspan(2);
            tab2cellempty1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cellempty1.setUseAscender(true);
            tab2cellempty1.addElement(paragraphempty1);
            tab2cellempty1.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            tab2cellempty1.setPadding(1);
            tab2cellempty1.setBorder(0);

            PdfPCell tab2cell16 = new PdfPCell();
            // Each label in this footer uses the embedded font and right alignment; its value cell
            // comes right after it in the same row.
            Paragraph paragraph16 = new Paragraph("کاخراجات :", fontBold);
            tab2cell16.setUseAscender(true);
            paragraph16.setAlignment(Element.ALIGN_RIGHT);
            tab2cell16.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell16.setUseAscender(true);
            tab2cell16.addElement(paragraph16);
            tab2cell16.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell16.setPadding(2);
            tab2cell16.setBorder(0);

            PdfPCell tab2cell17 = new PdfPCell();
            Paragraph paragraph17 = new Paragraph(charges, fonttable2);
            tab2cell17.setUseAscender(true);
            paragraph17.setAlignment(Element.ALIGN_RIGHT);
            tab2cell17.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell17.setUseAscender(true);
            tab2cell17.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell17.setBorder(0);
            tab2cell17.addElement(paragraph17);
            tab2cell17.setPadding(2);

            PdfPCell tab2cellempty2 = new PdfPCell();
            Paragraph paragraphempty2 = new Paragraph("2. No Return After 3 days", fonttable3);
            tab2cellempty2.setColspan(2);
            paragraphempty2.setAlignment(Element.ALIGN_LEFT);
            tab2cellempty2.setPaddingLeft(15);
            tab2cellempty2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cellempty2.setUseAscender(true);
            tab2cellempty2.addElement(paragraphempty2);
            tab2cellempty2.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            tab2cellempty2.setPadding(1);
            tab2cellempty2.setBorder(0);

            PdfPCell tab2cell18 = new PdfPCell();
            Paragraph paragraph18 = new Paragraph("رعايت  :", fontBold);
            tab2cell18.setUseAscender(true);
            paragraph18.setAlignment(Element.ALIGN_RIGHT);
            tab2cell18.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell18.setUseAscender(true);
            tab2cell18.addElement(paragraph18);
            tab2cell18.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell18.setPadding(1.5f);
            tab2cell18.setBorder(0);

            PdfPCell tab2cell19 = new PdfPCell();
            Paragraph paragraph19 = new Paragraph(discount, fonttable2);
            tab2cell19.setUseAscender(true);
            paragraph19.setAlignment(Element.ALIGN_RIGHT);
            tab2cell19.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell19.setUseAscender(true);
            tab2cell19.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell19.setBorder(0);
            tab2cell19.addElement(paragraph19);
            tab2cell19.setPadding(1.5f);

            PdfPCell tab2cellempty3 = new PdfPCell();
            Paragraph paragraphempty3 = new Paragraph("3.Fridge Items & Loose Tabs", fonttable3);
            paragraphempty3.setAlignment(Element.ALIGN_LEFT);
            tab2cellempty3.setPaddingLeft(15);
            tab2cellempty3.setColspan(2);
            tab2cellempty3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cellempty3.setUseAscender(true);
            tab2cellempty3.addElement(paragraphempty3);
            tab2cellempty3.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            tab2cellempty3.setPadding(1);
            tab2cellempty3.setBorder(0);

            PdfPCell tab2cell20 = new PdfPCell();
            Paragraph paragraph20 = new Paragraph("قابل واپس :", fontBold);
            tab2cell20.setUseAscender(true);
            paragraph20.setAlignment(Element.ALIGN_RIGHT);
            tab2cell20.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell20.setUseAscender(true);
            tab2cell20.addElement(paragraph20);
            tab2cell20.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell20.setPadding(1.5f);
            tab2cell20.setBorder(0);

            PdfPCell tab2cell21 = new PdfPCell();
            Paragraph paragraph21 = new Paragraph(payable, fonttable3);
            tab2cell21.setUseAscender(true);
            paragraph21.setAlignment(Element.ALIGN_RIGHT);
            tab2cell21.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell21.setUseAscender(true);
            tab2cell21.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell21.setBorder(0);
            tab2cell21.addElement(paragraph21);
            tab2cell21.setPadding(1.5f);

            PdfPCell tab2cellempty4 = new PdfPCell();
            Paragraph paragraphempty4 = new Paragraph("   will not be returned", fonttable3);
            tab2cellempty4.setColspan(2);
            tab2cellempty4.setPaddingLeft(15);
            paragraphempty4.setAlignment(Element.ALIGN_LEFT);
            tab2cellempty4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cellempty4.setUseAscender(true);
            tab2cellempty4.addElement(paragraphempty4);
            tab2cellempty4.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
            tab2cellempty4.setPadding(1);
            tab2cellempty4.setBorder(0);

            PdfPCell tab2cell22 = new PdfPCell();
            Paragraph paragraph22 = new Paragraph("\u0648\u0627\u067e\u0633 \u06a9\u0631\u062f\u0647 \u0631\u0642\u0645 :", fontBold);
            tab2cell22.setUseAscender(true);
            paragraph22.setAlignment(Element.ALIGN_RIGHT);
            tab2cell22.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell22.setUseAscender(true);
            tab2cell22.addElement(paragraph22);
            tab2cell22.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell22.setPadding(1.5f);
            tab2cell22.setBorder(0);

            PdfPCell tab2cell23 = new PdfPCell();
            Paragraph paragraph23 = new Paragraph(paid, fonttable2);
            tab2cell23.setUseAscender(true);
            paragraph23.setAlignment(Element.ALIGN_RIGHT);
            tab2cell23.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell23.setUseAscender(true);
            tab2cell23.setBorder(0);
            tab2cell23.addElement(paragraph23);
            tab2cell23.setPadding(1.5f);

            PdfPCell tab2cellempty5 = new PdfPCell();
            // Empty filler; this one-column cell plus the two-column label and the one-column
            // value below fill the balance row (1 + 2 + 1 = 4).
            Paragraph paragraphempty5 = new Paragraph("", fonttable2);
            paragraphempty5.setAlignment(Element.ALIGN_CENTER);
            tab2cellempty5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cellempty5.setUseAscender(true);
            tab2cellempty5.addElement(paragraphempty5);
            tab2cellempty5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cellempty5.setPadding(1);
            tab2cellempty5.setBorder(0);

            PdfPCell tab2cell24 = new PdfPCell();
            Paragraph paragraph24 = new Paragraph("\u0627\u062f\u0627\u0626\u064a\u06af\u06cc :", fontBold);
            tab2cell24.setUseAscender(true);
            // Spans two columns here because the filler before it takes only one.
            tab2cell24.setColspan(2);
            paragraph24.setAlignment(Element.ALIGN_RIGHT);
            tab2cell24.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell24.setUseAscender(true);
            tab2cell24.addElement(paragraph24);
            tab2cell24.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell24.setPadding(1);
            tab2cell24.setBorder(0);

            PdfPCell tab2cell25 = new PdfPCell();
            Paragraph paragraph25 = new Paragraph(balance, fonttable2);
            tab2cell25.setUseAscender(true);
            paragraph25.setAlignment(Element.ALIGN_RIGHT);
            tab2cell25.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tab2cell25.setUseAscender(true);
            tab2cell25.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell25.setBorder(0);
            tab2cell25.addElement(paragraph25);
            tab2cell25.setPadding(1.5f);

            // First of four full-width closing rows; this one and the three after it each span all
            // four columns, one per row.
            PdfPCell tab2cell26 = new PdfPCell();
            Paragraph paragraph26 = new Paragraph("\u0622\u067e \u06a9\u06cc \u062e\u0631\u064a\u062f\u0627\u0631\u06cc \u06a9\u0627 \u0634\u06a9\u0631\u064a\u06c1", fontNormal);
            tab2cell26.setUseAscender(true);
            paragraph26.setAlignment(Element.ALIGN_CENTER);
            tab2cell26.setBorder(0);

            tab2cell26.addElement(paragraph26);
            tab2cell26.setColspan(4);
            tab2cell26.setPaddingTop(0);

            PdfPCell tab2cell27 = new PdfPCell();
            // The dash line uses the default font, since no font is passed.
            Paragraph paragraph27 = new Paragraph("---------------------------------------------");
            paragraph27.setAlignment(Element.ALIGN_LEFT);
            tab2cell27.setBorder(0);

            tab2cell27.setColspan(4);
            tab2cell27.addElement(paragraph27);
            tab2cell27.setPaddingTop(0);
            tab2cell27.setUseAscender(true);

            PdfPCell tab2cell28 = new PdfPCell();
            Paragraph paragraph28 = new Paragraph("Powered by: Northwind Software Ltd", fonttable2);
            tab2cell28.setUseAscender(true);
            paragraph28.setAlignment(Element.ALIGN_CENTER);
            tab2cell28.setBorder(0);

            tab2cell28.setColspan(4);
            tab2cell28.addElement(paragraph28);
            tab2cell28.setPadding(2);

            PdfPCell tab2cell29 = new PdfPCell();
            Paragraph paragraph29 = new Paragraph("info@northwind.example or 000-0000000", fonttable2);
            tab2cell29.setUseAscender(true);
            paragraph29.setAlignment(Element.ALIGN_CENTER);
            tab2cell29.setBorder(0);

            tab2cell29.setColspan(4);
            tab2cell29.addElement(paragraph29);
            tab2cell29.setPadding(2);

            //footer rows
            table2.addCell(tab2cell13);
            table2.addCell(tab2cell14);
            table2.addCell(tab2cell15);

            // Charges row: policy line (2) + label (1) + value (1).
            table2.addCell(tab2cellempty1);
            table2.addCell(tab2cell16);
            table2.addCell(tab2cell17);

            table2.addCell(tab2cellempty2);
            table2.addCell(tab2cell18);
            table2.addCell(tab2cell19);

            table2.addCell(tab2cellempty3);
            table2.addCell(tab2cell20);
            table2.addCell(tab2cell21);

            // Paid row; its value cell sets no run direction, unlike the others.
            table2.addCell(tab2cellempty4);
            table2.addCell(tab2cell22);
            table2.addCell(tab2cell23);

            table2.addCell(tab2cellempty5);
            table2.addCell(tab2cell24);
            table2.addCell(tab2cell25);

            table2.addCell(tab2cell26);
            table2.addCell(tab2cell27);

            table2.addCell(tab2cell28);
            table2.addCell(tab2cell29);

            // Adding both tables to docTemp lays them out at the page width; their heights are
            // read only after this step.
            docTemp.add(table2);
            // The same empty paragraph is added after the tables in both passes.
            Paragraph para1 = new Paragraph("");
            docTemp.add(para1);

            // Shrink the page to the measured content height (at least square)
            float width = 210f;
            // For example, tables of 140 and 380 points give 140 + 380 + 20 = 540, so the page is
            // 210 by 540; a short receipt of 60 + 100 + 20 = 180 is raised to 210 by 210.
            float height = (table1.calculateHeights() + table2.calculateHeights()) + 20;
            Rectangle pagesize = new Rectangle(width, Math.max(height, width));

            // Closing finishes the measuring PDF; the next line throws its bytes away.
            docTemp.close();
            // Without this reset the desktop stream would hold the measuring PDF followed by the
            // final one.
            outputStream.reset();

            // The second pass uses the measured page size and the same margins, and adds the same
            // table objects again.
            Document document = new Document(pagesize, 30, 30, 0, 10);
            // The branch order here must match the viewing branch below: web writes a report file
            // and sets file, desktop keeps the PDF in outputStream, and every other platform
            // writes a file under a different folder.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/InvoiceDetailRecieptEng.pdf");
                // FileOutputStream throws FileNotFoundException if the file can't be opened; the
                // outer catch logs it and no report is shown.
                PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/InvoiceDetailRecieptEng.pdf");
                PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            document.open();
            // Tables and the trailing paragraph are added in the same order as in the measuring
            // pass, so the content matches the measured height.
            document.add(table1);
            document.add(table2);
            document.add(para1);
            document.close();
            System.out.println("===Finished=====>");

            ReportsFun reportsFun = new ReportsFun(hModel);
            if (Setting.WEB_RUN) {
                // Opening is deferred to the callback given to runAfterUpdate; inside it the
                // file's URL is published through createPublicFile and the returned path is
                // opened.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        // On a malformed URL, path stays null and is still passed to openReport.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The desktop viewer receives the in-memory bytes of the final PDF.
                reportsFun.openReport(outputStream);
            } else {
                // On other platforms the PDF viewer service opens the file only if the service is
                // available; otherwise nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
