/*
 * Builds an A4 PDF of the order detail for the row selected in an order table, then delivers it in
 * a way that depends on the platform. The constructor captures the selected row, and
 * reportGenerate reads its order number, date, supplier and advance amount. reportGenerate then
 * queries that order's product lines and lays out title, supplier and payment, and item tables in
 * Urdu (right to left) or English. Every branch first writes the PDF into an in-memory buffer.
 * ReportsFun.pagePortraitFooter then copies it to a web file, a desktop buffer or a mobile stream,
 * after which the report is opened; the web branch shares the file field with a deferred callback.
 */
package com.briverio.esalesanalyst.module.order;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Holds one selected order and renders it; a new instance is needed to report on a different
 * selection.
 */
public class OrderReport {
    /**
     * Read once in the constructor, so changing the table selection afterwards does not change the
     * report; if nothing was selected this is null and reportGenerate fails at the first getter
     * with an unchecked exception that escapes its catch block.
     */
    private final OrderDetailModel orderModel;
    /**
     * Assigned only in the web branch and read later inside the runAfterUpdate callback, which is
     * why it is a field and not a local.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    public OrderReport(Model model,TableView<OrderDetailModel> orderModel){
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        // Takes the selected item at construction time rather than keeping the TableView.
        this.orderModel = orderModel.getSelectionModel().getSelectedItem();
    }
    
    /**
     * Builds the whole document in one pass (open, header, title tables, detail tables, close),
     * then hands the finished bytes to the footer step and opener for the current platform;
     * document and I/O errors are logged and the method returns with no report opened.
     */
    public void reportGenerate () {
            ReportsFun reportsFun = new ReportsFun(model);
            // PdfWriter always targets this buffer in all three branches, so a complete PDF exists
            // in memory before the footer pass copies it onward.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Stays null on desktop; the web and mobile branches set it to where the footer step
            // writes the final bytes.
            OutputStream outputStream = null;
            try {
                Formatter formatter = new Formatter();
                // Margins are left 30, right 30, top 20 and bottom 30 points.
                Document document = new Document(PageSize.A4, 30, 30, 20, 30);
                PdfWriter writer;
                if (Setting.WEB_RUN) {
                    // The report goes under Resources/Reports with the name from getPdfName1;
                    // opening the stream creates or truncates that file, and a failure here is an
                    // IOException caught at the end.
                    file = platformSpecific.getFile( "Resources/Reports/"+reportsFun.getPdfName1());
                    outputStream = new FileOutputStream(file);
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                } else if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                } else {
                    // On mobile the viewer service supplies the target stream; if the service is
                    // absent or returns no stream a RuntimeException is thrown, which the final
                    // catch does not handle, so it reaches the caller.
                    outputStream = Services.get(PdfViewerService.class)
                            .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                            .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                }
                // The document must be open before anything is added; the shared header is added
                // first so it sits at the top of the first page.
                document.open();

              
                /* header */
                reportsFun.reportHeader(document);
                

                int order_no = 0;
                String orderDate = "";
                String supplierName = "";
                double advancePaidAmount =  0;

                // These initial values are replaced straight away from the selected row.
                order_no = orderModel.getOrderNo();

                 // Two-digit day and month with a four-digit year, slash separated; the value from
                 // getDate must support those fields.
                 final DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                 orderDate = format.format(orderModel.getDate());
                supplierName = orderModel.getSupplierName();
                // The advance is later concatenated as a raw double, so 1500 prints as "1500.0",
                // unlike the table total, which goes through Formatter.
                advancePaidAmount = orderModel.getAdvAmount();
    

             

                PdfPTable tableForTitle = new PdfPTable(1);
                tableForTitle.setWidthPercentage(100);
                tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                
                // Embeds the TrueType font with Identity-H encoding so the Urdu labels in font2
                // and font4 can be shown; a missing font file throws before any content is written
                // and the report is abandoned.
                BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                Font font = new Font(bf, 12, Font.BOLD);
                font.setColor(Color.WHITE);
                
                Font font2 = new Font(bf, 15, Font.BOLD);
                Font font4 = new Font(bf, 10, Font.BOLD);
                
                PdfPTable tableForTitle1 = new PdfPTable(1);
                tableForTitle1.setWidthPercentage(100);
                tableForTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);

                
                // An exact match on "Urdu" selects right-to-left labels; any other language name,
                // or null, gives the English labels.
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportsFun.headerTextUrdu("آرڈر کی تفصیلات"));
                    tableForTitle1.addCell(reportsFun.headerTextUrdu("آرڈر کی تاریخ : " + orderDate));
                    
                }else{
                    tableForTitle.addCell(reportsFun.headerTextEng("Order Detail"));
                    tableForTitle1.addCell(reportsFun.headerTextEng("Order Date : "+orderDate));
                }
                

                
                tableForTitle.setWidthPercentage(100);
                // Title and date tables are added before the detail tables, which fixes their
                // order on the page.
                document.add(tableForTitle);
                
                tableForTitle1.setWidthPercentage(100);
                document.add(tableForTitle1);
                

                // Three equal columns, filled left to right three cells per row; each branch below
                // adds nine cells, giving three full rows.
                PdfPTable tableForSupplierDetails = new PdfPTable(3);
                tableForSupplierDetails.setTotalWidth(new float[]{30, 30, 30});
                tableForSupplierDetails.setWidthPercentage(100);

              
                
                // The widths give product name the widest column in English order (#, name, UOM,
                // qty); the Urdu branch swaps them to 8, 6, 15, 4 to match its reversed column
                // order.
                PdfPTable myReportTable = new PdfPTable(4);
                myReportTable.setTotalWidth(new float[]{4, 15, 6, 8});
                
                if ("Urdu".equals(model.getLanguageName())) {
                    
                    // Urdu row one puts the payment heading in the left column and the supplier
                    // heading in the right, mirroring the English layout.
                    PdfPCell paymentDetailsCell = new PdfPCell(new Phrase("ادائیگی کی تفصیلات",font2));
                    paymentDetailsCell.setBackgroundColor(Color.WHITE);
                    paymentDetailsCell.setFixedHeight(30);
                    paymentDetailsCell.setBorderColor(Color.WHITE); 
                    paymentDetailsCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                     tableForSupplierDetails.addCell(paymentDetailsCell);
                     
                    PdfPCell emptyCell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                    emptyCell.setBackgroundColor(Color.WHITE);
                    emptyCell.setFixedHeight(30);
                    emptyCell.setBorderColor(Color.WHITE);
                    emptyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    emptyCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    
                    tableForSupplierDetails.addCell(emptyCell);
                    
                    PdfPCell supplierDetailsCell = new PdfPCell(new Phrase("فروخت کار کی تفصیلات",font2));
                    supplierDetailsCell.setBackgroundColor(Color.WHITE);
                    supplierDetailsCell.setFixedHeight(30);
                    supplierDetailsCell.setBorderColor(Color.WHITE);
                    supplierDetailsCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);                 
                      tableForSupplierDetails.addCell(supplierDetailsCell);
                    
                    
                    // Row two: advance amount on the left, a blank middle cell, then the supplier
                    // name on the right.
                    PdfPCell emptyCell3 = new PdfPCell(new Phrase("پیشگی ادائیگی : "+advancePaidAmount, font4));
                    emptyCell3.setBackgroundColor(Color.WHITE);
                    emptyCell3.setFixedHeight(15);
                    emptyCell3.setColspan(0);
                    emptyCell3.setBorderColor(Color.WHITE);
                    emptyCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    emptyCell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    tableForSupplierDetails.addCell(emptyCell3);
                    
                      PdfPCell emptyCell4 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                    emptyCell4.setBackgroundColor(Color.WHITE);
                    emptyCell4.setFixedHeight(15);
                    emptyCell4.setBorderColor(Color.WHITE);
                    emptyCell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    tableForSupplierDetails.addCell(emptyCell4);
                    
                    PdfPCell name = new PdfPCell(new Phrase("فروخت کار کا نام : "+supplierName,font4));
                    name.setBackgroundColor(Color.WHITE);
                    name.setFixedHeight(15);
                    name.setBorderColor(Color.WHITE);
                    name.setHorizontalAlignment(Element.ALIGN_LEFT);
                    name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    tableForSupplierDetails.addCell(name);
                    
                    // Row three: two blanks, then the order number in the right column.
                    PdfPCell emptyCell2 = new PdfPCell(new Phrase("", font4));
                    emptyCell2.setBackgroundColor(Color.WHITE);
                    emptyCell2.setFixedHeight(15);
                    emptyCell2.setBorderColor(Color.WHITE);
                    tableForSupplierDetails.addCell(emptyCell2);
                    
                    PdfPCell emptyCell1 = new PdfPCell(new Phrase("", font4));
                    emptyCell1.setBackgroundColor(Color.WHITE);
                    emptyCell1.setFixedHeight(15);
                    emptyCell1.setBorderColor(Color.WHITE);
                    emptyCell1.setHorizontalAlignment(Element.ALIGN_LEFT);            
                    tableForSupplierDetails.addCell(emptyCell1);
                    
                    PdfPCell orderNoCell = new PdfPCell(new Phrase("ترتیبی نمبر : "+ order_no,font4));
                    orderNoCell.setBackgroundColor(Color.WHITE);
                    orderNoCell.setFixedHeight(15);
                    orderNoCell.setBorderColor(Color.WHITE);
                    orderNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    orderNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableForSupplierDetails.addCell(orderNoCell);
                  
                   
                    
                    // Reversed widths match the reversed header order, so the serial column ends
                    // up on the right edge as expected for right-to-left reading.
                    myReportTable.setTotalWidth(new float[]{8, 6, 15, 4});
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                    
                    myReportTable.setSpacingBefore(10f);
                    myReportTable.setSpacingAfter(25f);
                    myReportTable.setWidthPercentage(100);
                    myReportTable.setHorizontalAlignment(4);

                  

                    
                     SQL sql =  new SQL(model);
                    
                    int serial = 0;
                    double total = 0;
                    
                    // The connection is closed by try-with-resources once the rows have been read
                    // into the table.
                    try(Connection con = dbCon.getConnection()){
                        
                        // Inner joins drop any order line whose product or unit row is missing, so
                        // it neither appears nor counts toward the total.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.p_name, u.category_name, o.qty "
                            + "FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id "
                            + "INNER JOIN tbl_uom AS u ON u.id = o.uom WHERE order_no = "+orderModel.getOrderNo());
                        
                        // Serial numbers start at 1 per row, and total sums raw quantities across
                        // all units; lines of 2 and 3.5 get serials 1 and 2 and a total of 5.5.
                        while(rs.next()){
                            ++serial;
                            
                            String itemName = rs.getString("p_name");
                            String uom = rs.getString("category_name");
                            double orderQTY = rs.getDouble("qty");
                            total += orderQTY;
                            
                            // Cells go in quantity, unit, name, serial order to fill the reversed
                            // columns.
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(orderQTY).toPlainString()));
                            myReportTable.addCell(reportsFun.tDataCellUrdu(uom));
                            myReportTable.addCell(reportsFun.tDataCellUrdu(itemName));
                            myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                        }
                        
                    }catch(SQLException ex){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    // The amount cell comes before the label here, so it sits in the left column,
                    // with the label given a span of 3.
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(total).toPlainString(), 0)); //total
                    myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 3));
                    
                }else{
                    
                    // English headings use the shared ReportsFun fonts instead of the embedded
                    // font.
                    PdfPCell supplierDetailsCell = new PdfPCell(new Phrase("Supplier Details", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                    supplierDetailsCell.setBackgroundColor(Color.WHITE);
                    supplierDetailsCell.setFixedHeight(30);
                    supplierDetailsCell.setBorderColor(Color.WHITE);
                    supplierDetailsCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableForSupplierDetails.addCell(supplierDetailsCell);
                     
                    PdfPCell emptyCell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                    emptyCell.setBackgroundColor(Color.WHITE);
                    emptyCell.setFixedHeight(30);
                    emptyCell.setBorderColor(Color.WHITE);
                    emptyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableForSupplierDetails.addCell(emptyCell);
                 
                    PdfPCell paymentDetailsCell = new PdfPCell(new Phrase("Payment Details", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                    paymentDetailsCell.setBackgroundColor(Color.WHITE);
                    paymentDetailsCell.setFixedHeight(30);
                    paymentDetailsCell.setBorderColor(Color.WHITE); 
                    paymentDetailsCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    tableForSupplierDetails.addCell(paymentDetailsCell);

                    
                    tableForSupplierDetails.setWidthPercentage(100);
                    
                 
                    
                    // The name spans two columns, so row two needs only the advance cell after it
                    // to reach three.
                    PdfPCell name = new PdfPCell(new Phrase("Supplier Name:  "+supplierName, ReportsFun.FONT_HEADER_BLACK3));
                    name.setBackgroundColor(Color.WHITE);
                    name.setFixedHeight(15);
                    name.setColspan(2);
                    name.setBorderColor(Color.WHITE);
                    name.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableForSupplierDetails.addCell(name);
                 
                    
                    
                
                    PdfPCell emptyData = new PdfPCell(new Phrase("Advance Paid Amount:"+advancePaidAmount, ReportsFun.FONT_HEADER_BLACK3));
                    emptyData.setBackgroundColor(Color.WHITE);
                    emptyData.setFixedHeight(15);
                    emptyData.setBorderColor(Color.WHITE);
                    emptyData.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    tableForSupplierDetails.addCell(emptyData);
                    
                    
                    // Row three: order number on the left followed by two blanks.
                    PdfPCell orderNoCell = new PdfPCell(new Phrase("Order No:  " + order_no, ReportsFun.FONT_HEADER_BLACK3));
                    orderNoCell.setBackgroundColor(Color.WHITE);
                    orderNoCell.setFixedHeight(15);
                    orderNoCell.setBorderColor(Color.WHITE);
                    orderNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableForSupplierDetails.addCell(orderNoCell);
                    
               
                    
                    PdfPCell emptyCell2 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                    emptyCell2.setBackgroundColor(Color.WHITE);
                    emptyCell2.setFixedHeight(15);
                    emptyCell2.setBorderColor(Color.WHITE);
                    emptyCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableForSupplierDetails.addCell(emptyCell2);
                    
                    PdfPCell emptyCell1 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                    emptyCell1.setBackgroundColor(Color.WHITE);
                    emptyCell1.setFixedHeight(15);
                    emptyCell1.setBorderColor(Color.WHITE);
                    emptyCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);            
                    tableForSupplierDetails.addCell(emptyCell1);
                 
                    
                    // English header order matches the 4, 15, 6, 8 widths set when the table was
                    // created.
                    myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Product Name"));
                    myReportTable.addCell(reportsFun.tHeaderCellEng("UOM"));
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Order Qty"));
                    
                    
                    

                  

                    myReportTable.setSpacingBefore(10f);
                    myReportTable.setSpacingAfter(25f);
                    myReportTable.setWidthPercentage(100);
                    myReportTable.setHorizontalAlignment(4);
                    
                    SQL sql =  new SQL(model);
                    
                    int serial = 0;
                    double total = 0;
                    
                    // Same query and row handling as the Urdu branch; only cell order and styling
                    // differ.
                    try(Connection con = dbCon.getConnection()){
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.p_name, u.category_name, o.qty " + 
                            "FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id " +
                            "INNER JOIN tbl_uom AS u ON u.id = o.uom WHERE order_no = "+orderModel.getOrderNo());
                            
                        while(rs.next()){
                            ++serial;
                            String itemName = rs.getString("p_name");
                            String uom = rs.getString("category_name");
                            double orderQTY = rs.getDouble("qty");
                            total += orderQTY;
                            
                            // Serial, name, unit and formatted quantity, left to right.
                            myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                            myReportTable.addCell(reportsFun.tDataCellEng(itemName));
                            myReportTable.addCell(reportsFun.tDataCellEng(uom));
                            myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(orderQTY).toPlainString()));
                        }                
                    }catch(SQLException ex){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    // The label comes first with a span of 3 and the amount after it, the mirror
                    // of the Urdu total row.
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));
                    myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(total).toPlainString(), 0)); //total
                          
                    
                } 

                
                // Both tables are added after the language branch, so the supplier and payment
                // block always precedes the item list.
                document.add(tableForSupplierDetails);
                
                document.add(myReportTable);

                // Closing finishes writing into the buffer; only after this is the byte array a
                // complete PDF for the footer step.
                document.close();
   
                    
                    if (Setting.WEB_RUN) {
                        // The footer call writes the bytes to the file stream, stamped when footers
                        // are on.
                        reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,writer.getPageSize().getWidth() - 35, 15);
                        // Publishing waits for runAfterUpdate and uses the file written above; if
                        // the URL cannot be formed, path stays null and null is passed to
                        // openReport.
                        WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                            String path = null;
                            try {
                                path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                            } catch (MalformedURLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            reportsFun.openReport(path);
                        });
                    } else if (Setting.IS_DESKTOP) {
                        // Desktop passes null bytes and the buffer itself; the returned stream
                        // replaces the buffer and is opened from memory, so no file is written
                        // here.
                        byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream,writer.getPageSize().getWidth() - 35, 15);
                        reportsFun.openReport(byteArrayOutputStream);
                    } else {
                        // Mobile copies the bytes to the stream chosen earlier; openPdf runs only
                        // if the viewer service exists, otherwise nothing is opened. For A4 the
                        // first footer coordinate is 595 minus 35, which is 560.
                        reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,writer.getPageSize().getWidth() - 35, 15);
                        Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                    }
        
        } catch (DocumentException | IOException ex) {
            // Font, document and file errors end up here and are only logged; unchecked exceptions
            // such as the mobile stream failure are not caught.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
}
}
