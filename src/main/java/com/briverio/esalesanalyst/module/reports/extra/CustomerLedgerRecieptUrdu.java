/*
 * Builds a small right-to-left Urdu receipt PDF for one customer ledger payment and hands it to
 * the platform's PDF viewer. The constructor copies six values from a parameter map into string
 * fields. generateReport then reads the business header from the database and lays out three
 * tables: a business header, date/type/customer lines, and a label-value grid with footer lines.
 * Platform flags decide where the PDF is written, and after the document is closed the same flags
 * decide how it is opened. Checked database, PDF and file errors are logged rather than thrown.
 */
package com.briverio.esalesanalyst.module.reports.extra;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerLedgerRecieptUrdu {
    /**
     * Helvetica fonts for the Latin-script parts: business name, address, phone and the amount
     * values. The Urdu labels use the embedded font built inside generateReport, because these
     * standard fonts cannot draw Arabic-script glyphs.
     */
    Font fonttable = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD, BaseColor.BLACK);
    Font fonttable2 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
    Font fonttable3 = new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD, BaseColor.BLACK);
    Font fonttablehead = new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD, BaseColor.BLACK);
    Font fonttableval = new Font(Font.FontFamily.HELVETICA, 7, Font.NORMAL, BaseColor.BLACK);
    Font fonttabledash = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, BaseColor.BLACK);
    
    private String date;
    private String type;
    private String customerName;
    private String previousBal;
    private String amount;
    private String remainingBal;
    /**
     * Set only on the web branch of generateReport and read again in its web open step. On desktop
     * and mobile it stays null.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private DbConnection dbCon;
    
    /**
     * Each of the six keys must be present with a non-null value, or toString throws
     * NullPointerException before any PDF work starts. Values are stored exactly as given, with no
     * number or date formatting, so the caller decides how amounts and the date look on the
     * receipt.
     */
    public CustomerLedgerRecieptUrdu(Model model, Map parameters) {
        this.model = model;
        platformSpecific = new PlatformSpecific(); 
        dbCon = new DbConnection(model);
        
        date = parameters.get("date").toString();
        type = parameters.get("type").toString();
        customerName = parameters.get("customerName").toString();
        previousBal = parameters.get("previousAmt").toString();
        amount = parameters.get("paidAmt").toString();
        remainingBal = parameters.get("remainingAmt").toString();
    }
    
    /**
     * The order of steps matters. The writer is bound to the document before document.open, every
     * table is added between open and close, and the viewer is opened only after close, because
     * the file or byte array is incomplete until then. Nothing is returned; the result is the
     * written PDF and the opened viewer.
     */
    public void generateReport() {
        try {
            // Created on every platform, but filled only when the desktop branch binds the writer
            // to it.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Rectangle rectangle = new Rectangle(210, 160);
            // The page is 210 by 160 points, about 2.9 by 2.2 inches. Margins are 30 left, 30
            // right, 0 top and 10 bottom, which leaves 150 points of text width.
            Document document = new Document(rectangle, 30, 30, 0, 10);
            
            //get business name from table
            String businessName = "";
            String phoneNo = "";
            String category = "";
            String address_For_business = "";
            
            // Try-with-resources closes the connection even when the query throws. The header then
            // keeps the empty defaults and the receipt is still produced.
            try (java.sql.Connection con = dbCon.getConnection();) {
                PreparedStatement ps = con.prepareStatement("Select * from tbl_expire_project WHERE business_name_and_id=?");
                ps.setString(1, String.valueOf(model.getBusinessId()));
                ResultSet rs = ps.executeQuery();
                // If several rows match, each overwrites the previous one, so the last row wins.
                // With no rows, all four values stay empty, and the phone line prints just the
                // prefix.
                while (rs.next()) {
                    businessName = rs.getString("business_name");
                    category = rs.getString("business_category");
                    phoneNo = rs.getString("phone_no");
                    address_For_business = rs.getString("address");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            String encoding = "Identity-H";
            
            // Identity-H with embedding turned on stores the TrueType glyphs in the PDF and
            // addresses them by Unicode, which the Urdu labels need. This font is used for every
            // Urdu label below.
            Font fontNormal = FontFactory.getFont("/res/font/Arial.ttf",
                    encoding,
                    true, 8, Font.NORMAL);
            FontFactory.getFont("/res/font/Arial.ttf",
                    encoding,
                    true, 8, Font.NORMAL);
            
            PdfWriter writter = null;
            // The output target depends on the platform. Web runs write to a file that is opened
            // later by path, mobile runs to the stream the PDF viewer service chooses (a missing
            // service or stream is logged like a missing file), while desktop runs keep the PDF in
            // memory and pass the bytes straight to the viewer. The same branch order is repeated
            // when the report is opened, so both chains must stay in step.
            if(Setting.WEB_RUN){
                file = platformSpecific.getFile("Resources/Reports/CustomerLedgerRecieptUrdu.pdf");
                // If the file cannot be opened for writing, the FileNotFoundException skips
                // straight to the outer catch, and no report is built or opened.
                writter = PdfWriter.getInstance(document, new FileOutputStream(file));
            }else if(Setting.IS_DESKTOP){
                writter = PdfWriter.getInstance(document, outputStream);
            }else{
                // A missing viewer service or an empty stream choice ends in
                // FileNotFoundException, handled by the same outer catch.
                writter = PdfWriter.getInstance(document, Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir("CustomerLedgerRecieptUrdu.pdf"))
                        .orElseThrow(() -> new FileNotFoundException("OutputStream not available")));
            }
            
            writter.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            new Chunk("\u0645\u0631\u062d\u0628\u0627 \u0627\u0644\u0639\u0627\u0644\u0645" + "\n", fontNormal);
            
            
            // Opening before the writer exists would leave the document with no output, so the
            // writer must be created first.
            document.open();
            
            PdfPTable table1 = new PdfPTable(4);
            table1.setWidths(new float[] {70f,20f,40f,20f});
            table1.setSpacingBefore(0);
            // At 130 percent of the 150-point text width, the table is 195 points wide and extends
            // into the 30-point side margins. Every cell here spans all four columns, so the
            // column weights do not change the layout.
            table1.setWidthPercentage(130);           
            
            PdfPCell cell1 = new PdfPCell();
            cell1.setColspan(4); 
            Paragraph parahead; 
            // The business name uses a Helvetica font, so this header is meant for Latin-script
            // text.
            parahead = new Paragraph (businessName, fonttable);         
            parahead.setAlignment(Element.ALIGN_CENTER);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.addElement(parahead);
            
            PdfPCell cell2 = new PdfPCell();
            Paragraph parabusinesscategory;
            parabusinesscategory = new Paragraph (category, new Font(Font.FontFamily.TIMES_ROMAN,8,Font.NORMAL,BaseColor.BLACK));         
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            // The cells use addElement, which puts them in composite mode. There the paragraph's
            // own alignment sets the horizontal position, and the cell's horizontal alignment is
            // ignored.
            parabusinesscategory.setAlignment(Element.ALIGN_CENTER);
            cell2.setColspan(4);
            cell2.setPadding(3f);
            cell2.setBorder(Rectangle.NO_BORDER);
            cell2.addElement(parabusinesscategory);
            cell2.setColspan(4); 
            cell2.setBorder(Rectangle.NO_BORDER);           
            
            
            PdfPCell cell3 = new PdfPCell();
            cell3.setColspan(4);
            cell3.setUseAscender(true);
            Paragraph parasubhead; 
            parasubhead = new Paragraph (address_For_business, fonttable2);
            cell3.setPadding(3f);
            parasubhead.setAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);
            cell3.addElement(parasubhead);
             
            PdfPCell cell4 = new PdfPCell();
            cell4.setColspan(4);
            cell4.setPaddingTop(2f);
            Paragraph paraphNo;
            // Java string concatenation prints a null phone number as the literal text null after
            // the prefix.
            paraphNo = new Paragraph("Ph:"+phoneNo, fonttable2);
            paraphNo.setAlignment(Element.ALIGN_CENTER);
            // This is the only header cell that keeps its default border, so the phone line is
            // boxed while the three lines above it have none.
            cell4.setBorderWidth(1);
            cell4.addElement(paraphNo);
            cell4.setUseAscender(true);
            
            //Table 1
            table1.addCell(cell1);
            table1.addCell(cell2);
            table1.addCell(cell3);
            table1.addCell(cell4);
            // The header table is added on its own, so it sits above the two tables added at the
            // end.
            document.add(table1);
            
            
            PdfPTable table2 = new PdfPTable(4);
            // The date cell spans the first two columns (60 of 160 weight units) and the type cell
            // the last two (100 units). At 195 points that gives about 73.1 and 121.9 points. With
            // the right-to-left run direction, the first column is drawn on the right, so the date
            // appears on the right.
            table2.setWidths(new float[] {30f,30f,30f,70f});
            table2.setSpacingBefore(0);
            table2.setWidthPercentage(130);  
            table2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            
            PdfPCell tab2cell1 = new PdfPCell();
            // The fixed label text comes first and the date is appended as a chunk, so in the
            // right-to-left cell the label reads before the value.
            Paragraph paragraph1 = new Paragraph("\u062a\u0627\u0631\u064a\u062e:    ", fontNormal);
            tab2cell1.setUseAscender(true);           
            tab2cell1.setPadding(2f);            
            paragraph1.add(new Chunk(date));
            tab2cell1.addElement(paragraph1);
            tab2cell1.setColspan(2);
            tab2cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell1.setBorder(Rectangle.NO_BORDER);
            
            PdfPCell tab2cell2 = new PdfPCell();
            Paragraph paragraph2 = new Paragraph("\u0642\u0633\u0645:  : ", fontNormal);
            tab2cell2.setUseAscender(true); 
            tab2cell2.setPadding(2f);            
            paragraph2.add(new Chunk(type, fontNormal));  
            tab2cell2.addElement(paragraph2);
            tab2cell2.setColspan(2);
            tab2cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell2.setBorder(Rectangle.NO_BORDER);
            
            PdfPCell tab2cell3 = new PdfPCell();
            // Spanning all four columns makes the customer line a full-width row below the date
            // and type row.
            Paragraph paragraph3 = new Paragraph(" \u06af\u0627\u06c1\u06a9 \u06a9\u0627 \u0646\u0627\u0645 :",fontNormal);
            tab2cell3.setUseAscender(true);            
            paragraph3.add(new Chunk(customerName, fontNormal));            
            tab2cell3.setPadding(2f);
            tab2cell3.addElement(paragraph3);
            tab2cell3.setColspan(4);
            tab2cell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell3.setBorder(Rectangle.NO_BORDER);
            
            // Three equal weights over 195 points give three columns of 65 points each. The first
            // three cells added form the label row and the next three form the value row.
            PdfPTable table3 = new PdfPTable(3);
            table3.setWidths(new float[] {30f,30f,30f});
            table3.setSpacingBefore(0);
            table3.setWidthPercentage(130);  
            table3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            
            PdfPCell tab2cell4 = new PdfPCell(); 
            Paragraph paragraph4 = new Paragraph(" \u067e\u0686\u0647\ufefc \u0628\u064a\u0644\u0646\u0633", fontNormal);
            tab2cell4.setUseAscender(true);
            paragraph4.setAlignment(Element.ALIGN_CENTER);
            tab2cell4.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            tab2cell4.setUseAscender(true);
            tab2cell4.setPadding(3f);                     
            tab2cell4.addElement(paragraph4); 
            tab2cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            
            PdfPCell tab2cell5 = new PdfPCell();
            Paragraph paragraph5 = new Paragraph(" \u0627\u062f\u0627 \u0634\u062f\u0647 \u0631\u0642\u0645",fontNormal);
            tab2cell5.setUseAscender(true);
            paragraph5.setAlignment(Element.ALIGN_CENTER);
            tab2cell5.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            tab2cell5.setUseAscender(true);
            tab2cell5.setPadding(3f);                     
            tab2cell5.addElement(paragraph5); 
            tab2cell5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            
            PdfPCell tab2cell6 = new PdfPCell();
            Paragraph paragraph6 = new Paragraph(" \u0628\u0642\u064a\u06c1 \u0631\u0642\u0645", fontNormal);
            tab2cell6.setUseAscender(true);
            paragraph6.setAlignment(Element.ALIGN_CENTER);
            tab2cell6.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            tab2cell6.setUseAscender(true);
            tab2cell6.setPadding(3f);                     
            tab2cell6.addElement(paragraph6); 
            tab2cell6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            
            PdfPCell tab2cell8 = new PdfPCell();
            // The value cells use a small Helvetica font, which suits digits and Latin text. The
            // strings come straight from the constructor map.
            Paragraph paragraph8 = new Paragraph(amount, fonttable2);
            tab2cell8.setUseAscender(true);
            paragraph8.setAlignment(Element.ALIGN_CENTER);
            tab2cell8.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            tab2cell8.setUseAscender(true);                 
            tab2cell8.addElement(paragraph8); 
            tab2cell8.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell8.setPadding(3f);
            
            PdfPCell tab2cell9 = new PdfPCell();
            Paragraph paragraph9 = new Paragraph(previousBal, fonttable2);
            tab2cell9.setUseAscender(true);
            paragraph9.setAlignment(Element.ALIGN_CENTER);
            tab2cell9.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            tab2cell9.setUseAscender(true);                 
            tab2cell9.addElement(paragraph9); 
            tab2cell9.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell9.setPadding(3f);
            
            PdfPCell tab2cell10 = new PdfPCell();
            Paragraph paragraph10 = new Paragraph(remainingBal, fonttable2);
            tab2cell10.setUseAscender(true);
            paragraph10.setAlignment(Element.ALIGN_CENTER);
            tab2cell10.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            tab2cell10.setUseAscender(true);                 
            tab2cell10.addElement(paragraph10); 
            tab2cell10.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tab2cell10.setPadding(3f);
             
            PdfPCell tab2cell26 = new PdfPCell();
            Paragraph paragraph26 = new Paragraph("\u0622\u067e \u06a9\u06cc \u062e\u0631\u064a\u062f\u0627\u0631\u06cc \u06a9\u0627 \u0634\u06a9\u0631\u064a\u06c1", fontNormal);
            tab2cell26.setUseAscender(true);
            paragraph26.setAlignment(Element.ALIGN_CENTER);
            tab2cell26.setBorder(Rectangle.NO_BORDER);
            tab2cell26.addElement(paragraph26);
            tab2cell26.setColspan(4);
            tab2cell26.setPaddingTop(3f);  
             
            PdfPCell tab2cell27 = new PdfPCell();
            // No font is given, so the separator line uses the library's default font rather than
            // the embedded one.
            Paragraph paragraph27 = new Paragraph("------------------------------------------------");
            paragraph27.setAlignment(Element.ALIGN_LEFT);
            tab2cell27.setBorder(Rectangle.NO_BORDER);
            tab2cell27.setColspan(4);
            tab2cell27.addElement(paragraph27);
            tab2cell27.setPaddingTop(0f); 
            tab2cell27.setUseAscender(true);
            
            
            PdfPCell tab2cell28 = new PdfPCell();
            Paragraph paragraph28 = new Paragraph("Powered by: Northwind Retail Software Ltd", fonttable2);
            tab2cell28.setUseAscender(true);
            paragraph28.setAlignment(Element.ALIGN_CENTER);
            tab2cell28.setBorder(Rectangle.NO_BORDER);
            tab2cell28.setColspan(4);
            tab2cell28.addElement(paragraph28);
            tab2cell28.setPadding(2f); 
            
            PdfPCell tab2cell29 = new PdfPCell();
            Paragraph paragraph29 = new Paragraph("info@vendor.example or 000-0000000", fonttable2);
            tab2cell29.setUseAscender(true);
            paragraph29.setAlignment(Element.ALIGN_CENTER);
            tab2cell29.setBorder(Rectangle.NO_BORDER);
            tab2cell29.setColspan(4);
            tab2cell29.addElement(paragraph29);
            tab2cell29.setPadding(2f);
           
            table2.addCell(tab2cell1);
            table2.addCell(tab2cell2); 
            table2.addCell(tab2cell3);
            
            // Cells are placed by the order they are added, not by their variable numbers.
            // tab2cell5 goes first, so under right-to-left it is the rightmost column, tab2cell4
            // is in the middle, and tab2cell6 is on the left.
            table3.addCell(tab2cell5); 
            table3.addCell(tab2cell4); 
            table3.addCell(tab2cell6); 
            // The value cells must be added in the same order as their labels in the row above:
            // paid amount, previous balance, remaining balance. Changing the order here moves a
            // value under a different label.
            table3.addCell(tab2cell8); 
            table3.addCell(tab2cell9);
            table3.addCell(tab2cell10);
            table3.addCell(tab2cell26);
            table3.addCell(tab2cell27);
            table3.addCell(tab2cell28); 
            table3.addCell(tab2cell29); 
            
            // The add order sets the vertical order: the date, type and customer lines come first,
            // then the amount grid and footer.
            document.add(table2);
            document.add(table3);
            // Closing flushes the finished PDF to the file, stream or byte array. Every open step
            // below depends on that.
            document.close();
            System.out.println("Urdu pdf created");            
            ReportsFun reportsFun = new ReportsFun(model);
            if(Setting.WEB_RUN){
                // The public file is created inside the update callback and then passed to
                // openReport.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // The local file written by the web branch is converted to a URL and
                        // published, and the returned path is what the viewer opens.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // If the URL conversion failed, path is still null here and openReport
                    // receives null.
                    reportsFun.openReport(path);
                });
            }else if(Setting.IS_DESKTOP) {
                // The desktop viewer gets the in-memory bytes directly, and no file is written on
                // this platform.
                reportsFun.openReport(outputStream);
            }else{
                // On mobile the viewer service opens the file it chose for the writer above.
                Services.get(PdfViewerService.class).ifPresent((PdfViewerService viewer) -> {
                    viewer.openPdf();
                });
            }
        } catch (DocumentException | FileNotFoundException ex) {
            // Only document and file-target errors end up here. The report is then neither
            // finished nor opened, and the caller is not told, because the exception is only
            // logged.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }     
    } 
}
