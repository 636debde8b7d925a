/*
 * Builds a small receipt PDF for a payment recorded against a supplier and then opens it in a
 * viewer. The constructor copies six values from the caller's parameter map as strings.
 * generateReport then picks an output target by platform, reads the business header details from
 * the database, lays out a header table and a balance table with iText, closes the document and
 * passes the result to a viewer. The output target chosen at the start must match the viewer
 * branch at the end: web and mobile runs write to the file field and read it back later, while
 * desktop runs keep the bytes in memory.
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
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SupplierLedgerRecieptEng {

    /**
     * Shared fonts: fonttable (11pt bold) is the business name, fonttable2 (8pt) covers address,
     * phone, type value and supplier line, fonttable3 and fonttablehead (7pt bold) are labels,
     * fonttableval (7pt) is values and footer text, and fonttabledash (10pt) is the dashed
     * separator.
     */
    Font fonttable = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD, BaseColor.BLACK);
    Font fonttable2 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
    Font fonttable3 = new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD, BaseColor.BLACK);
    Font fonttablehead = new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD, BaseColor.BLACK);
    Font fonttableval = new Font(Font.FontFamily.HELVETICA, 7, Font.NORMAL, BaseColor.BLACK);
    Font fonttabledash = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, BaseColor.BLACK);

    /**
     * Receipt values are kept as the strings they arrived as and are never parsed. So remainingBal
     * is printed as supplied, not worked out from previousBal and amount.
     */
    private String date, type, supplierName, previousBal, amount, remainingBal;
    /**
     * Set only on web and mobile runs inside generateReport and stays null on desktop. The viewer
     * step at the end of generateReport reads it after the document is closed.
     */
    private File file = null;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;

    /**
     * Each of the six keys must be present with a non-null value, because toString is called
     * straight on the lookup; a missing key throws NullPointerException before any report work
     * starts. The keys previousAmt, paidAmt and remainingAmt feed fields with different names.
     */
    public SupplierLedgerRecieptEng(Model hModel, Map parameters) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(hModel);
        date = parameters.get("date").toString();
        type = parameters.get("type").toString();
        supplierName = parameters.get("supplierName").toString();
        previousBal = parameters.get("previousAmt").toString();
        amount = parameters.get("paidAmt").toString();
        remainingBal = parameters.get("remainingAmt").toString();
    }

    public void generateReport() {

        try {

            // Only the desktop branch writes into this buffer; the other branches write to a file
            // and leave it empty.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // A 210 by 160 point page is about 2.9 by 2.2 inches, a slip size. With 30-point side
            // margins the usable width is 210 - 60 = 150 points; the top margin is 0 and the
            // bottom margin is 10.
            Rectangle rectangle = new Rectangle(210f, 160f);
            Document pdfdoc = new Document(rectangle, 30, 30, 0, 10);

            PdfWriter writer = null;
            // WEB_RUN is tested before IS_DESKTOP here and again in the viewer branch below, so
            // both places take the same path even if both flags are set.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/SupplierLedgerRecieptEng.pdf");
                writer = PdfWriter.getInstance(pdfdoc, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(pdfdoc, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/SupplierLedgerRecieptEng.pdf");
                writer = PdfWriter.getInstance(pdfdoc, new FileOutputStream(file));
            }
            // The document must be opened before any table is added, or iText rejects the add
            // calls.
            pdfdoc.open();

            // Empty defaults mean that if the query fails or returns no rows, the header still
            // renders with blank lines and a bare "Ph:".
            String businessName = "", phoneNo = "",category="",address_For_business="";

            // The connection stays open while the result set is read and is closed on exit. If
            // several rows match, each one overwrites the previous values, so the last row read
            // wins.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "Select * from tbl_expire_project WHERE business_name_and_id='" + hModel.getBuizId() + "'");
                while (rs.next()) {
                    businessName = rs.getString("business_name");
                    category = rs.getString("business_category");
                    phoneNo = rs.getString("phone_no");
                    address_For_business = rs.getString("address");
                }

            } catch (SQLException ex) {
                // The database error is only logged, and layout carries on with whatever header
                // values were set before the failure.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Relative widths 70:30:30:30 give the first column 70/160 = 43.75% and the others
            // 18.75% each. At 130% of the 150-point usable width the table is 195 points wide.
            // Centred, it reaches 22.5 points into each 30-point side margin and still fits the
            // 210-point page.
            PdfPTable table1 = new PdfPTable(4);
            table1.setWidths(new float[]{70, 30, 30, 30});
            table1.setSpacingBefore(0);
            table1.setWidthPercentage(130);

            // Spanning all four columns puts the business name on a row of its own, borderless and
            // centred.
            PdfPCell cell1 = new PdfPCell();
            cell1.setColspan(4);
            Paragraph parahead = new Paragraph(businessName, fonttable);
            parahead.setAlignment(Element.ALIGN_CENTER);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.addElement(parahead);

            // The business category sits on its own full-width row, with 3 points of padding and
            // middle vertical alignment.
            PdfPCell cell2 = new PdfPCell();
            Paragraph parabusinesscategory = new Paragraph(category, new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK));
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setUseAscender(true);
            parabusinesscategory.setAlignment(Element.ALIGN_CENTER);
            cell2.setColspan(4);
            cell2.setPadding(3);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.addElement(parabusinesscategory);
            cell2.setColspan(4);
            cell2.setBorder(Rectangle.NO_BORDER);

            PdfPCell cell3 = new PdfPCell();
            cell3.setColspan(4);
            cell3.setUseAscender(true);
            Paragraph parasubhead = new Paragraph(address_For_business, fonttable2);
            parasubhead.setAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);
            cell3.addElement(parasubhead);

            // The phone row keeps the default cell border at width 1, so it is the only boxed row
            // in the header and it sets the business details apart from the receipt details below.
            PdfPCell cell4 = new PdfPCell();
            cell4.setColspan(4);
            cell4.setPaddingTop(2);
            Paragraph paraphNo = new Paragraph("Ph:" + phoneNo, fonttable2);
            paraphNo.setAlignment(Element.ALIGN_CENTER);
            cell4.setBorderWidth(1);
            cell4.addElement(paraphNo);
            cell4.setUseAscender(true);

            // The date cell and the type cell each span two columns, so together they fill one
            // row. Each pairs a bold label chunk with a plain value chunk in a single paragraph,
            // so label and value flow on one line.
            PdfPCell cell5 = new PdfPCell();
            cell5.setColspan(2);
            cell5.setUseAscender(true);
            Chunk paraInvoiceno1 = new Chunk("Date:", fonttable3);
            Chunk paraInvoiceno2 = new Chunk(date, new Font(Font.FontFamily.HELVETICA, 7, Font.NORMAL, BaseColor.BLACK));
            Paragraph paraaddinvoice = new Paragraph(paraInvoiceno1);
            paraaddinvoice.add(paraInvoiceno2);
            cell5.setBorder(Rectangle.NO_BORDER);
            cell5.addElement(paraaddinvoice);

            PdfPCell cell6 = new PdfPCell();
            cell6.setColspan(2);
            cell6.setUseAscender(true);
            Chunk paraDate1 = new Chunk("Type : ", fonttable3);
            Chunk paraDate2 = new Chunk(type, fonttable2);
            Paragraph paraaddDate = new Paragraph(paraDate1);
            paraaddDate.add(paraDate2);
            cell6.setBorder(Rectangle.NO_BORDER);
            cell6.addElement(paraaddDate);

            PdfPCell cell7 = new PdfPCell();
            cell7.setColspan(4);
            cell7.setUseAscender(true);
            cell7.setPaddingTop(3);
            Paragraph paraCustName = new Paragraph("Supplier Name: ", fonttable2);
            Chunk chunkname = new Chunk(supplierName);
            paraCustName.add(chunkname);
            paraCustName.setAlignment(Element.ALIGN_LEFT);
            cell7.setBorder(Rectangle.NO_BORDER);
            cell7.addElement(paraCustName);
            // Both tables use zero spacingBefore, so this 9-point bottom padding is the only gap
            // between the supplier line and the balance grid.
            cell7.setPaddingBottom(9);

            // Rows fill left to right in add order: cells 1 to 4 each take a full row, cells 5 and
            // 6 share the next row (2 + 2 columns), and cell 7 takes the last row. Reordering
            // these calls changes the layout.
            table1.addCell(cell1);
            table1.addCell(cell2);
            table1.addCell(cell3);
            table1.addCell(cell4);
            table1.addCell(cell5);
            table1.addCell(cell6);
            table1.addCell(cell7);

            pdfdoc.add(table1);

            // Three equal columns, again at 130% width. The first three cells added form the
            // heading row and the next three the value row beneath it, matched by position.
            PdfPTable table2 = new PdfPTable(3);
            table2.setWidths(new float[]{30, 30, 30});
            table2.setSpacingBefore(0);
            table2.setWidthPercentage(130);

            PdfPCell table2cell1 = new PdfPCell();
            table2cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            Paragraph item = new Paragraph("Previous Bal", fonttablehead);
            item.setAlignment(Element.ALIGN_CENTER);
            table2cell1.addElement(item);
            table2cell1.setUseAscender(true);
            table2cell1.setPadding(3);

            PdfPCell table2cell2 = new PdfPCell();
            Paragraph qty = new Paragraph("Amount", fonttablehead);
            table2cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            qty.setAlignment(Element.ALIGN_CENTER);
            table2cell2.addElement(qty);
            table2cell2.setPadding(3);
            table2cell2.setUseAscender(true);

            PdfPCell table2cell3 = new PdfPCell();
            Paragraph amt = new Paragraph("Remaining Bal", fonttablehead);
            table2cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table2cell3.setPadding(3);
            amt.setAlignment(Element.ALIGN_CENTER);
            table2cell3.setUseAscender(true);
            table2cell3.addElement(amt);
            table2cell3.setUseAscender(true);

            PdfPCell table2cell21 = new PdfPCell();
            // The previous balance is left-aligned, while the amount and remaining balance below
            // it are centred.
            Paragraph item1 = new Paragraph(previousBal, fonttableval);
            table2cell21.setPadding(3);
            table2cell21.setUseAscender(true);
            item1.setAlignment(Element.ALIGN_LEFT);
            table2cell21.addElement(item1);

            PdfPCell table2cell22 = new PdfPCell();
            Paragraph qty1 = new Paragraph(amount, fonttableval);
            table2cell22.setPadding(3);
            table2cell22.setUseAscender(true);
            qty1.setAlignment(Element.ALIGN_CENTER);
            table2cell22.addElement(qty1);

            PdfPCell table2cell23 = new PdfPCell();
            Paragraph amt1 = new Paragraph(remainingBal, fonttableval);
            table2cell23.setPadding(3);
            table2cell23.setUseAscender(true);
            amt1.setAlignment(Element.ALIGN_CENTER);
            table2cell23.addElement(amt1);

            // The thank-you line, dashed rule and credit lines that follow have no border, so they
            // print as plain text under the boxed balance grid.
            PdfPCell table2cell24 = new PdfPCell();
            Paragraph parathanks = new Paragraph("THANKS FOR PURCHASING", fonttableval);
            parathanks.setAlignment(Element.ALIGN_CENTER);
            table2cell24.setBorder(Rectangle.NO_BORDER);
            table2cell24.setColspan(4);
            table2cell24.setPadding(0);
            table2cell24.addElement(parathanks);

            PdfPCell table2cell25 = new PdfPCell();
            table2cell25.setVerticalAlignment(Element.ALIGN_MIDDLE);
            Paragraph paradash = new Paragraph("----------------------------------------------------------", fonttabledash);
            paradash.setAlignment(Element.ALIGN_LEFT);
            table2cell25.setBorder(Rectangle.NO_BORDER);
            table2cell25.setColspan(4);
            table2cell25.addElement(paradash);
            table2cell25.setPaddingTop(0f);
            table2cell25.setUseAscender(true);
            table2cell25.setPadding(0);

            PdfPCell pdfcell22 = new PdfPCell();
            Paragraph parapdfcell22 = new Paragraph("Powered by: Example Vendor Ltd", fonttableval);
            parapdfcell22.setAlignment(Element.ALIGN_CENTER);
            pdfcell22.setBorder(Rectangle.NO_BORDER);
            pdfcell22.setColspan(4);
            pdfcell22.addElement(parapdfcell22);
            pdfcell22.setPadding(0);

            PdfPCell pdfcell23 = new PdfPCell();
            Paragraph parapdfcell23 = new Paragraph("info@vendor.example or 0000-000000", fonttableval);
            parapdfcell23.setAlignment(Element.ALIGN_CENTER);
            pdfcell23.setBorder(Rectangle.NO_BORDER);
            pdfcell23.setColspan(4);
            pdfcell23.addElement(parapdfcell23);
            pdfcell23.setPadding(0);

            // add cell to table
            table2.addCell(table2cell1);
            table2.addCell(table2cell2);
            table2.addCell(table2cell3);
            table2.addCell(table2cell21);
            table2.addCell(table2cell22);
            table2.addCell(table2cell23);
            table2.addCell(table2cell24);
            table2.addCell(table2cell25);
            table2.addCell(pdfcell22);
            table2.addCell(pdfcell23);

            // Nothing is added after this table, so the document can be closed next.
            pdfdoc.add(table2);

            // Closing finishes the PDF and flushes it to the file or buffer. It has to come before
            // the viewer step, which reads that output.
            pdfdoc.close();
            System.out.println("pdf created");

            ReportsFun reportsFun = new ReportsFun(hModel);
            if (Setting.WEB_RUN) {
                // On the web the file is published only after the UI update runs. createPublicFile
                // turns the local file URL into a path that openReport can serve. If building the
                // URL fails, the error is logged and openReport gets a null path.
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
                // Desktop hands over the in-memory bytes, and no file is written.
                reportsFun.openReport(outputStream);
            } else {
                // On mobile the file opens only when a PdfViewerService is available; without one
                // nothing is shown and no error is raised.
                Services.get(PdfViewerService.class).ifPresent((pdfViewer) -> pdfViewer.openPdf(file));
            }

        } catch (DocumentException | FileNotFoundException ex) {
            // An iText layout error or a failure to create the output file is logged here. In that
            // case no viewer is opened.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }
    }
}
