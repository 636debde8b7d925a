/*
 * Builds a small receipt PDF that shows a business header, a date, type and supplier name, and a
 * grid of previous, paid and remaining amounts, with right-to-left labels. It then opens that PDF
 * in whatever way the running platform supports. The constructor copies six values from a
 * parameter map into string fields. generateReport reads the business header from the database,
 * picks an output target by platform, lays out three tables, closes the document and hands the
 * result to a viewer. The output target chosen before document.open() and the opening step after
 * document.close() share the file field and the in-memory stream, so the two platform branches
 * must agree.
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
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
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

/**
 * Each instance holds one receipt's values. generateReport builds the PDF from those fields plus a
 * fresh database read each time it runs.
 */
public class SupplierLedgerRecieptUrdu{
    
    /**
     * The standard Helvetica fonts are used only for Latin text and numbers. The right-to-left
     * labels use the embedded font built in generateReport.
     */
    Font fonttable = new Font(FontFamily.HELVETICA,11,Font.BOLD,BaseColor.BLACK);
    Font fonttable2 = new Font(FontFamily.HELVETICA,8,Font.NORMAL,BaseColor.BLACK);
    Font fonttable3 = new Font(FontFamily.HELVETICA,7,Font.BOLD,BaseColor.BLACK);
    Font fonttablehead = new Font(FontFamily.HELVETICA,7,Font.BOLD,BaseColor.BLACK);
    Font fonttableval = new Font(FontFamily.HELVETICA,7,Font.NORMAL,BaseColor.BLACK);
    Font fonttabledash = new Font(FontFamily.HELVETICA,10,Font.NORMAL,BaseColor.BLACK);

    /**
     * These are set once in the constructor and printed verbatim. No number parsing or arithmetic
     * happens here, so the remaining balance is never checked against previous minus paid.
     */
    private String date,type,supplierName,previousBal,amount,remainingBal;
    /**
     * Only the web branch assigns this. It stays a field because the deferred web callback reads
     * it after the PDF is written.
     */
    private File file = null;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    private DbConnection dbCon;
    
    /**
     * Map keys map to fields as follows: previousAmt to previousBal, paidAmt to amount,
     * remainingAmt to remainingBal. Every key must be present with a non-null value, or toString
     * throws NullPointerException. Values are printed as their toString, so a Double 1500 appears
     * as "1500.0".
     */
    public SupplierLedgerRecieptUrdu(Model hModel,Map parameters) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(hModel);
        
    date = parameters.get("date").toString();
    type = parameters.get("type").toString();
    supplierName = parameters.get("supplierName").toString();
    previousBal = parameters.get("previousAmt").toString();
    amount = parameters.get("paidAmt").toString();
    remainingBal = parameters.get("remainingAmt").toString();
    
    }
    
    public void generateReport(){
        
        
        try {
            
            // This stream only receives bytes on desktop. It holds a complete PDF only after
            // document.close().
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            // The page is 210 by 160 points (1/72 inch each), about 2.9 by 2.2 inches. Margins are
            // 30 left, 30 right, 0 top and 10 bottom, leaving a 150-point-wide text area for the
            // tables.
            Rectangle rectangle = new Rectangle(210,160);
            Document document = new Document(rectangle, 30,30,0,10); 
            
            //get Business Details
            String businessName = "",phoneNo = "",category = "",address_For_business = "";
            
            // The connection is closed by try-with-resources. The business id is passed as a
            // string parameter.
            try(java.sql.Connection con = dbCon.getConnection()){
                PreparedStatement ps = con.prepareStatement("Select * from tbl_expire_project WHERE business_name_and_id=?");
                ps.setString(1, String.valueOf(hModel.getBusinessId()));
                ResultSet rs = ps.executeQuery();
                // If several rows match, the last row's values win. If none match, all four header
                // values stay empty strings, and the header prints blank lines and a bare "Ph:".
                while(rs.next()){
                    businessName = rs.getString("business_name");
                    category = rs.getString("business_category");
                    phoneNo = rs.getString("phone_no");
                    address_For_business = rs.getString("address");

                }
            } catch (SQLException ex) {
                // Logging and continuing means the receipt is still drawn, just with an empty
                // business header.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }   
            

//embedded font for the Urdu text
String encoding = BaseFont.IDENTITY_H;
// IDENTITY_H with embedding lets the font's Unicode glyphs be written and carried inside the PDF,
// which the right-to-left labels need.
boolean embedding = true;
Font fontNormal;
fontNormal = FontFactory.getFont("/res/font/Arial.ttf", encoding, embedding, 8f, Font.NORMAL);
FontFactory.getFont("/res/font/Arial.ttf", encoding, embedding, 8f, Font.NORMAL);

// The writer must be bound to the document before document.open(), or nothing reaches any output.
PdfWriter writer = null;
// The three platform branches must stay in step with the opening branches after document.close():
// web writes to a file that is opened later, mobile to the stream the PDF viewer service chooses
// (a missing service or stream is logged like a missing file), while desktop writes only to the
// in-memory stream.
if (Setting.WEB_RUN) {
    // The same fixed path is used on every web run, so each new receipt replaces the previous
    // file.
    file = platformSpecific.getFile("Resources/Reports/SupplierLedgerRecieptUrdu.pdf");
    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
} else if (Setting.IS_DESKTOP) {
    writer = PdfWriter.getInstance(document, outputStream);
}else {
    writer = PdfWriter.getInstance(document, Services.get(PdfViewerService.class)
            .flatMap(service -> service.choosePdfDir("SupplierLedgerRecieptUrdu.pdf"))
            .orElseThrow(() -> new FileNotFoundException("OutputStream not available")));
}

writer.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
Chunk helloChunk = new Chunk("\u0645\u0631\u062d\u0628\u0627 \u0627\u0644\u0639\u0627\u0644\u0645\n", fontNormal);



            // All document.add calls below depend on this open; content added before it would be
            // rejected.
            document.open();
            
            // The relative widths 70:20:40:20 are set, but every cell spans all four columns, so
            // each row uses the full width. At 130 percent of the 150-point text area, the table
            // is 195 points wide. It is centered, so it extends about 22.5 points into each
            // 30-point side margin.
            PdfPTable table1 = new PdfPTable(4);
            table1.setWidths(new float[]{70f,20f,40f,20f});
            table1.setSpacingBefore(0f);
            table1.setWidthPercentage(130);
            
            PdfPCell cell1 = new PdfPCell();
            cell1.setColspan(4);
            Paragraph parahead = new Paragraph(businessName, fonttable);
            parahead.setAlignment(Element.ALIGN_CENTER);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.addElement(parahead);
            
            // The category line uses its own Times Roman font rather than one of the Helvetica
            // fields.
            PdfPCell cell2 = new PdfPCell();
            Paragraph parabusinesscategory = new Paragraph(category,new Font(FontFamily.TIMES_ROMAN,8,Font.NORMAL,BaseColor.BLACK));
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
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
            
            Paragraph parasubhead = new Paragraph(address_For_business, fonttable2);
            cell3.setPadding(3f);
            parasubhead.setAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);
            cell3.addElement(parasubhead);
    
            // This is the only header cell that keeps a border (width 1), so the phone line is
            // boxed.
            PdfPCell cell4 = new PdfPCell();
            cell4.setColspan(4);
            cell4.setPaddingTop(2f);
            Paragraph paraphNo = new Paragraph("Ph:"+phoneNo, fonttable2);
            paraphNo.setAlignment(Element.ALIGN_CENTER);
            cell4.setBorderWidth(1f);
            cell4.addElement(paraphNo);
            cell4.setUseAscender(true);

            table1.addCell(cell1);
            table1.addCell(cell2);
            table1.addCell(cell3);
            table1.addCell(cell4);
            
    
            // Order of document.add calls sets the top-to-bottom order on the page: header, then
            // details, then balances.
            document.add(table1);


             // With right-to-left run direction, columns are laid out from the right. The date
             // cell spans the first two columns, 60/160 of 195, about 73 points on the right side.
             // The type cell spans the last two, 100/160, about 122 points. The supplier cell
             // spans all four, so it starts a second row.
             PdfPTable table2 = new PdfPTable(4);
    table2.setWidths(new float[]{30f,30f,30f,70f});
    table2.setSpacingBefore(0f);
    table2.setWidthPercentage(130);
    table2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    
    PdfPCell  tab2cell1 = new PdfPCell();
    // The label is in the embedded font; the date is appended after it as a separate chunk.
    Paragraph paragraph1 = new Paragraph("\u062a\u0627\u0631\u064a\u062e:    ",fontNormal);
    tab2cell1.setUseAscender(true);
   
    tab2cell1.setPadding(2f);
    paragraph1.add(new Chunk(date));
    tab2cell1.addElement(paragraph1);
    tab2cell1.setColspan(2);
    tab2cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    tab2cell1.setBorder(Rectangle.NO_BORDER);
   
     PdfPCell  tab2cell2 = new PdfPCell();
    Paragraph paragraph2 = new Paragraph("\u0642\u0633\u0645:  : ",fontNormal);
    tab2cell2.setUseAscender(true);  
    tab2cell2.setPadding(2f);
    // The type value is given the embedded font explicitly, so right-to-left text in it can
    // render.
    paragraph2.add(new Chunk(type, fontNormal));
    tab2cell2.addElement(paragraph2);
    tab2cell2.setColspan(2);
    tab2cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    tab2cell2.setBorder(Rectangle.NO_BORDER);

     PdfPCell  tab2cell3 = new PdfPCell();
    Paragraph paragraph3 = new Paragraph(" \u0633\u067e\ufefc\u0626\u0631\u06a9\u0627 \u0646\u0627\u0645 :",fontNormal);
     tab2cell3.setUseAscender(true);  
     paragraph3.add(new Chunk(supplierName, fontNormal));
    tab2cell3.setPadding(2f);
    tab2cell3.addElement(paragraph3);
    tab2cell3.setColspan(4);
    tab2cell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    tab2cell3.setBorder(Rectangle.NO_BORDER);
    
    // Three equal columns, each 65 of the 195 points. The first three cells added form the label
    // row and the next three the value row.
    PdfPTable table3 = new PdfPTable(3);
    table3.setWidths(new float[]{30f,30f,30f});
    table3.setSpacingBefore(0f);
    table3.setWidthPercentage(130);
    table3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    
    PdfPCell  tab2cell4 = new PdfPCell();
    Paragraph paragraph4 = new Paragraph(" \u067e\u0686\u0647\ufefc \u0628\u064a\u0644\u0646\u0633", fontNormal);
   
     tab2cell4.setUseAscender(true);  
    paragraph4.setAlignment(Element.ALIGN_CENTER);
    tab2cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tab2cell4.setUseAscender(true);
   
    tab2cell4.setPadding(3f);
      tab2cell4.addElement(paragraph4);
      tab2cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        
     PdfPCell  tab2cell5 = new PdfPCell();
    Paragraph paragraph5 = new Paragraph(" \u0627\u062f\u0627 \u0634\u062f\u0647 \u0631\u0642\u0645",fontNormal);
    tab2cell5.setUseAscender(true); 
    paragraph5.setAlignment(Element.ALIGN_CENTER);
    tab2cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tab2cell5.setUseAscender(true);
    tab2cell5.setPadding(3f);
      tab2cell5.addElement(paragraph5);
       tab2cell5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        
    PdfPCell  tab2cell6 = new PdfPCell();
    Paragraph paragraph6 = new Paragraph(" \u0628\u0642\u064a\u06c1 \u0631\u0642\u0645",fontNormal);
     tab2cell6.setUseAscender(true);  
    paragraph6.setAlignment(Element.ALIGN_CENTER);
    tab2cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tab2cell6.setUseAscender(true);
    tab2cell6.setPadding(3f);
     tab2cell6.addElement(paragraph6);
      tab2cell6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
     
     
     
    // The amount values use Helvetica, so they are expected to be Latin digits.
    PdfPCell  tab2cell8 = new PdfPCell();
    Paragraph paragraph8 = new Paragraph(amount,fonttable2);
     tab2cell8.setUseAscender(true);  
    paragraph8.setAlignment(Element.ALIGN_CENTER);
    tab2cell8.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tab2cell8.setUseAscender(true);
     tab2cell8.addElement(paragraph8);
     tab2cell8.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
     tab2cell8.setPadding(3f);
     
    PdfPCell  tab2cell9 = new PdfPCell();
    Paragraph paragraph9 = new Paragraph(previousBal,fonttable2);
     tab2cell9.setUseAscender(true);  
    paragraph9.setAlignment(Element.ALIGN_CENTER);
    tab2cell9.setVerticalAlignment(Element.ALIGN_MIDDLE);
     tab2cell9.setUseAscender(true);
     tab2cell9.addElement(paragraph9);
     tab2cell9.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
     tab2cell9.setPadding(3f);

     PdfPCell  tab2cell10 = new PdfPCell();
    Paragraph paragraph10 = new Paragraph(remainingBal,fonttable2);
     tab2cell10.setUseAscender(true);  
    paragraph10.setAlignment(Element.ALIGN_CENTER);
    tab2cell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
    tab2cell10.setUseAscender(true);
     tab2cell10.addElement(paragraph10);
     tab2cell10.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
     tab2cell10.setPadding(3f);
          
      
     
     // This closing line and the footer cells below have no border, so only the balance grid shows
     // cell lines.
     PdfPCell  tab2cell26 = new PdfPCell();
    Paragraph paragraph26 = new Paragraph("\u0622\u067e \u06a9\u06cc \u062e\u0631\u064a\u062f\u0627\u0631\u06cc \u06a9\u0627 \u0634\u06a9\u0631\u064a\u06c1",fontNormal);
     tab2cell26.setUseAscender(true);  
    paragraph26.setAlignment(Element.ALIGN_CENTER);
    tab2cell26.setBorder(Rectangle.NO_BORDER);
     tab2cell26.addElement(paragraph26);
     tab2cell26.setColspan(4);
     tab2cell26.setPaddingTop(3f);
      
   PdfPCell  tab2cell27 = new PdfPCell();
    // The separator uses the default font and is left aligned.
    Paragraph paragraph27 = new Paragraph("------------------------------------------------");
    paragraph27.setAlignment(Element.ALIGN_LEFT);
    tab2cell27.setBorder(Rectangle.NO_BORDER);
    tab2cell27.setColspan(4);
     tab2cell27.addElement(paragraph27);
     tab2cell27.setPaddingTop(0f);
     tab2cell27.setUseAscender(true);  
   
    PdfPCell  tab2cell28 = new PdfPCell();
    Paragraph paragraph28 = new Paragraph("Powered by: Example Software Ltd",fonttable2);
     tab2cell28.setUseAscender(true);  
    paragraph28.setAlignment(Element.ALIGN_CENTER);
    tab2cell28.setBorder(Rectangle.NO_BORDER);
    tab2cell28.setColspan(4);
     tab2cell28.addElement(paragraph28);
     tab2cell28.setPadding(2f);
    
    PdfPCell  tab2cell29 = new PdfPCell();
    Paragraph paragraph29 = new Paragraph("info@vendor.example or 0000-000000",fonttable2);
     tab2cell29.setUseAscender(true);  
    paragraph29.setAlignment(Element.ALIGN_CENTER);
    tab2cell29.setBorder(Rectangle.NO_BORDER);
    tab2cell29.setColspan(4);
     tab2cell29.addElement(paragraph29);
     tab2cell29.setPadding(2f);
      
     
     
     
     // The first two cells fill the four columns of row one; the third takes row two alone.
     table2.addCell(tab2cell1);
    table2.addCell(tab2cell2);
    table2.addCell(tab2cell3);
    // Column pairing comes from addCell order, not cell numbering. tab2cell5 sits over the paid
    // amount (tab2cell8), tab2cell4 over previousBal (tab2cell9), and tab2cell6 over remainingBal
    // (tab2cell10). The first added is shown rightmost.
    table3.addCell(tab2cell5);
    table3.addCell(tab2cell4);
    table3.addCell(tab2cell6);
    table3.addCell(tab2cell8);
    table3.addCell(tab2cell9);
    table3.addCell(tab2cell10);
   
     table3.addCell(tab2cell26);
     table3.addCell(tab2cell27);
    table3.addCell(tab2cell28);
     table3.addCell(tab2cell29);
    document.add(table2);
    document.add(table3);
        
        // Closing finishes the PDF. On desktop, outputStream only now holds complete bytes, which
        // is why opening comes after this.
        document.close();
        System.out.println("Urdu pdf created");
        
        ReportsFun reportsFun = new ReportsFun(hModel);
        // Check Is web run
        if (Setting.WEB_RUN) {
            // The callback is deferred until the web UI updates. It then reads the file field set
            // before writing.
            WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {

                // Convert System File to Public File which can be access from out side
                String path = null;
                try {
                    // The local file's URL is turned into a public path through the web API, and
                    // that path is what openReport receives.
                    path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                } catch (MalformedURLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
                // Open the report
                reportsFun.openReport(path);
            });
        } else if (Setting.IS_DESKTOP) {
            // This passes the in-memory stream that holds the finished PDF bytes; no file is
            // written on desktop.
            reportsFun.openReport(outputStream);
        } else {
            // On mobile the viewer service opens the file it chose for the writer above.
            Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
        }
        } catch (DocumentException | FileNotFoundException ex) {
            // DocumentException can come from setWidths when the widths array length differs from
            // the column count, or from adding content. FileNotFoundException comes from the web
            // file stream or the mobile orElseThrow. Either way the error is only logged and no
            // viewer is opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } 
    
         
        
    }
}
