/*
 * Builds a small PDF receipt for a customer ledger payment and opens it on the running platform.
 * The constructor copies six text values from a parameter map. generateReport chooses where the
 * PDF goes from the Setting flags, loads the business header from the database, and lays out two
 * iText tables: a header and a balance grid with footer. It then closes the document and opens it.
 * The file field is set while choosing the output target and read again when opening, so both
 * branch choices must follow the same flags.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds one receipt's values. Calling generateReport again rebuilds the same receipt
 * and, on file-based targets, overwrites the same file path.
 */
public class CustomerLedgerRecieptEng {

    /**
     * Font roles: the 11-point bold font is for the business name, the 8-point normal font for
     * address, phone, type and customer line, and the 7-point fonts for labels, balance headings
     * and values. The 10-point font is for the dashed rule.
     */
    Font fonttable = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD, BaseColor.BLACK);
    Font fonttable2 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);

    Font fonttable3 = new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD, BaseColor.BLACK);
    Font fonttablehead = new Font(Font.FontFamily.HELVETICA, 7, Font.BOLD, BaseColor.BLACK);
    Font fonttableval = new Font(Font.FontFamily.HELVETICA, 7, Font.NORMAL, BaseColor.BLACK);
    Font fonttabledash = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, BaseColor.BLACK);


    /**
     * Kept as strings and printed verbatim, so any number formatting must be done by whoever fills
     * the parameter map.
     */
    private String date, type, customerName, previousBal, amount, remainingBal;

    /**
     * Set only in the web and mobile branches; on desktop it stays null and the in-memory stream
     * carries the PDF instead.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    /**
     * Built from the same model; its connection is requested once per report and closed when the
     * query block ends.
     */
    private Connection dbCon;

    /**
     * The map must hold non-null values for date, type, customerName, previousAmt, paidAmt and
     * remainingAmt. A missing key makes toString throw NullPointerException, so construction
     * fails. previousAmt, paidAmt and remainingAmt feed previousBal, amount and remainingBal.
     */
    public CustomerLedgerRecieptEng(Model model, Map parameters) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon =new Connection(model);
        date = parameters.get("date").toString();
        type = parameters.get("type").toString();
        customerName = parameters.get("customerName").toString();
        previousBal = parameters.get("previousAmt").toString();
        amount = parameters.get("paidAmt").toString();
        remainingBal = parameters.get("remainingAmt").toString();
    }

    /**
     * Runs in a fixed order: pick the output target, open, query the header, add table1, add
     * table2, close, then open a viewer. Only DocumentException and FileNotFoundException are
     * caught; other runtime exceptions reach the caller.
     */
    public void generateReport() {

        try {


            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Page is 210 by 160 points. With 30-point side margins the usable width is 210 - 60 =
            // 150 points.
            Rectangle rectangle = new Rectangle(210, 160);

            Document pdfdoc = new Document(rectangle, 30, 30, 0, 10);

            PdfWriter writer = null;

            // Web writes under Resources/Reports, mobile under eSales Analyst/Reports, and desktop
            // into memory. FileOutputStream replaces any earlier receipt at the same path.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CustomerLedgerRecieptEng.pdf");
                writer = PdfWriter.getInstance(pdfdoc, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(pdfdoc, outputStream);
                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/CustomerLedgerRecieptEng.pdf");
                    writer = PdfWriter.getInstance(pdfdoc, new FileOutputStream(file));
                }
            }
            // Must come before any add; content cannot be added once the document is closed.
            pdfdoc.open();
            // business details for the receipt header
            String phoneNo = "", businessName = "", address_For_business = "", category = "";
            
  
                // Looks up the business row for the model's business id, passed as a string
                // parameter.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    
                            
                    PreparedStatement ps = con.prepareStatement("Select * from tbl_expire_project WHERE business_name_and_id=?");
                    ps.setString(1, String.valueOf(model.getBuizId()));
                    ResultSet rs = ps.executeQuery();
          
                    // If several rows match, the last row's values win. If none match, the header
                    // fields stay empty strings.
                    while (rs.next()) {

                        businessName = rs.getString("business_name");
                        category = rs.getString("business_category");
                        phoneNo = rs.getString("phone_no");
                        address_For_business = rs.getString("address");
                    }
                } catch (SQLException ex) {
                    // A database failure is only logged; the receipt is still built, with a blank
                    // name, category and address and just "Ph:" in the phone line.
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            
            
            //start main table
            PdfPTable table1 = new PdfPTable(4);
            // Relative widths totalling 160. At the 195-point table width, the first column is
            // 70/160 × 195 ≈ 85 points and each other column ≈ 37 points.
            table1.setWidths(new float[]{70, 30, 30, 30});
            table1.setSpacingBefore(0f);
            // 130 percent of the 150-point text area is 195 points, so the table reaches into the
            // side margins but still fits the 210-point page.
            table1.setWidthPercentage(130f);

            PdfPCell cell1 = new PdfPCell();
            cell1.setColspan(4);
            Paragraph parahead = new Paragraph(businessName, fonttable);
            parahead.setAlignment(Element.ALIGN_CENTER);
            cell1.setBorder(0);
            cell1.addElement(parahead);

            PdfPCell cell2 = new PdfPCell();
            Paragraph parabusinesscategory = new Paragraph(category, new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK));
            // 5 is Element.ALIGN_MIDDLE. Because cells are filled with addElement, paragraph
            // alignment sets the horizontal position, while the cell still sets the vertical one.
            cell2.setVerticalAlignment(5);
            cell2.setUseAscender(true);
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
            parasubhead.setAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(0);
            cell3.addElement(parasubhead);

            PdfPCell cell4 = new PdfPCell();
            cell4.setColspan(4);
            cell4.setPaddingTop(2.0f);
            Paragraph paraphNo = new Paragraph("Ph:" + phoneNo, fonttable2);
            paraphNo.setAlignment(Element.ALIGN_CENTER);
            // The only header cell with a visible border, boxing the phone line; the other header
            // cells use border 0.
            cell4.setBorderWidth(1);
            cell4.addElement(paraphNo);
            cell4.setUseAscender(true);
           

            PdfPCell cell5 = new PdfPCell();
            // Spanning the first two columns gives the date (70 + 30)/160 × 195 ≈ 122 points,
            // leaving about 73 points for the type cell.
            cell5.setColspan(2);
            cell5.setUseAscender(true);
            Chunk paraInvoiceno1 = new Chunk("Date:", fonttable3);
           
            Chunk paraInvoiceno2 = new Chunk(date, new Font(Font.FontFamily.HELVETICA, 7, Font.NORMAL, BaseColor.BLACK));
            Paragraph paraaddinvoice = new Paragraph(paraInvoiceno1);
            paraaddinvoice.add(paraInvoiceno2);
            cell5.setBorder(0);
            cell5.addElement(paraaddinvoice);

            PdfPCell cell6 = new PdfPCell();
            cell6.setColspan(2);
            cell6.setUseAscender(true);
            Chunk paraDate1 = new Chunk("Type : ", fonttable3);
            
            Chunk paraDate2 = new Chunk(type, fonttable2);
            Paragraph paraaddDate = new Paragraph(paraDate1);
            paraaddDate.add(paraDate2);
            cell6.setBorder(0);
            cell6.addElement(paraaddDate);

            PdfPCell cell7 = new PdfPCell();
            cell7.setColspan(4);
            cell7.setUseAscender(true);
            cell7.setPaddingTop(3);
            Paragraph paraCustName = new Paragraph("Customer Name: ", fonttable2);
            Chunk chunkname = new Chunk(customerName);
            paraCustName.add(chunkname);
            paraCustName.setAlignment(Element.ALIGN_LEFT);
            cell7.setBorder(0);
            cell7.addElement(paraCustName);
            cell7.setPaddingBottom(9f);

            // Cells fill rows left to right. Four full-width cells give name, category, address
            // and phone rows, then date and type share a row, then the customer name takes the
            // last one.
            table1.addCell(cell1);
            table1.addCell(cell2);
            table1.addCell(cell3);
            table1.addCell(cell4);
            table1.addCell(cell5);
            table1.addCell(cell6);
            table1.addCell(cell7);

            pdfdoc.add(table1);

            //end main table
            // start table 2
            PdfPTable table2 = new PdfPTable(3);

            // Three equal columns, about 65 points each at the 195-point table width.
            table2.setWidths(new float[]{30, 30, 30});
            table2.setSpacingBefore(0f);
            table2.setWidthPercentage(130f);

            // The heading and value cells keep the default border, so the balances print as a
            // boxed two-row grid.
            PdfPCell table2cell1 = new PdfPCell();
            table2cell1.setVerticalAlignment(5);
            Paragraph item = new Paragraph("Previous Bal", fonttablehead);
            item.setAlignment(Element.ALIGN_CENTER);
            table2cell1.addElement(item);
            table2cell1.setUseAscender(true);
            table2cell1.setPadding(3);

            PdfPCell table2cell2 = new PdfPCell();
            Paragraph qty = new Paragraph("Amount", fonttablehead);
            table2cell2.setVerticalAlignment(5);
            qty.setAlignment(Element.ALIGN_CENTER);
            table2cell2.addElement(qty);
            table2cell2.setPadding(3);
            table2cell2.setUseAscender(true);

          
            PdfPCell table2cell3 = new PdfPCell();
            Paragraph amt = new Paragraph("Remaining Bal", fonttablehead);
            table2cell3.setVerticalAlignment(5);
            table2cell3.setPadding(3);
            amt.setAlignment(Element.ALIGN_CENTER);
            table2cell3.setUseAscender(true);
            table2cell3.addElement(amt);

            table2cell3.setUseAscender(true);

            PdfPCell table2cell21 = new PdfPCell();

            // Each value cell sits under its heading because the values are added in the same
            // column order.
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

            PdfPCell table2cell24 = new PdfPCell();
            Paragraph parathanks = new Paragraph("THANKS FOR PURCHASING", fonttableval);
            parathanks.setAlignment(Element.ALIGN_CENTER);
            // Footer cells have border 0 so they print as plain lines below the grid.
            table2cell24.setBorder(0);
            table2cell24.setColspan(4);
            table2cell24.setPadding(0);
            table2cell24.addElement(parathanks);

            PdfPCell table2cell25 = new PdfPCell();
            table2cell25.setVerticalAlignment(5);
            Paragraph paradash = new Paragraph("----------------------------------------------------------", fonttabledash);
            paradash.setAlignment(Element.ALIGN_LEFT);
            table2cell25.setBorder(0);
            table2cell25.setColspan(4);
            table2cell25.addElement(paradash);
            table2cell25.setPaddingTop(0f);
            table2cell25.setUseAscender(true);
            table2cell25.setPadding(0);

            PdfPCell pdfcell22 = new PdfPCell();
            Paragraph parapdfcell22 = new Paragraph("Powered by: Acme Software Co", fonttableval);
            parapdfcell22.setAlignment(Element.ALIGN_CENTER);
            pdfcell22.setBorder(0);
            pdfcell22.setColspan(4);
            pdfcell22.addElement(parapdfcell22);
            pdfcell22.setPadding(0);

            PdfPCell pdfcell23 = new PdfPCell();
            Paragraph parapdfcell23 = new Paragraph("info@acme.example or 000-0000000", fonttableval);
            parapdfcell23.setAlignment(Element.ALIGN_CENTER);
            pdfcell23.setBorder(0);
            pdfcell23.setColspan(4);
            pdfcell23.addElement(parapdfcell23);
            pdfcell23.setPadding(0);

            // The order matters: three headings, then three values in matching column order, then
            // thanks, dashed rule, credit line and contact line.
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

            pdfdoc.add(table2);
            //end table 2

            pdfdoc.close();
            // Reached only after close, so the bytes in outputStream or the written file are
            // complete before any viewer reads them.
            System.out.println("pdf created");

            
            ReportsFun reportsFun = new ReportsFun(model);
            
                    if (Setting.WEB_RUN) {
                        // Opening is deferred through runAfterUpdate. If building the file URL
                        // throws, the error is logged, path stays null and openReport is still
                        // called with it.
                        WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                        String path = null;
                            try {
                                path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                            } catch (MalformedURLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            reportsFun.openReport(path);
                        });
                    } else {
                        if (Setting.IS_DESKTOP) {
                            // Desktop hands the in-memory bytes straight to ReportsFun; nothing is
                            // written to disk.
                            reportsFun.openReport(outputStream);
                        } else {
                            // If no PdfViewerService is available, nothing is shown, but the file
                            // remains at the mobile path.
                            Services.get(PdfViewerService.class).ifPresent(viewer -> {
                                viewer.openPdf(file);
                            });
                        }
                    }
    
        } catch (DocumentException | FileNotFoundException ex) {
            // A layout or file-open failure is logged and no viewer is opened.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
