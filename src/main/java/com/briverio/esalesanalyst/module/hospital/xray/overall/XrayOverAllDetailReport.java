/*
 * Builds a PDF order-detail report for one order number and shows it, using the database for the
 * order header and the rows of a JavaFX table for the item lines. reportGenerate loads the order
 * and supplier fields, then lays out three tables: title and date, supplier and payment details,
 * and numbered item lines. Each table is written in Urdu with right-to-left cells or in English.
 * The PDF is first written into an in-memory buffer and then handed to the ReportsFun footer step,
 * whose output target depends on the platform flag: a file under Resources/Reports for web, the
 * buffer itself for desktop, or a stream from PdfViewerService otherwise. Document and IO errors
 * are logged rather than thrown, so a failed run simply opens no report.
 */
package com.briverio.esalesanalyst.module.hospital.xray.overall;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

public class XrayOverAllDetailReport {

    /**
     * Its items are read only when reportGenerate runs, so the item lines match whatever the table
     * holds at that moment.
     */
    private final TableView<XrayOverAllModel> tblXrayOverAll;
    /**
     * Set only in the web branch; the deferred web callback turns it into a URL to publish the
     * finished file.
     */
    private File file = null;
    /**
     * Concatenated directly into the order lookup query in reportGenerate.
     */
    private final int orderNo;
    
    private final PlatformSpecific platformSpecific;
    private final Model model;
    private final DbConnection dbCon;

    /**
     * Only stores its arguments and creates helpers; no database or PDF work happens until
     * reportGenerate is called.
     */
    public XrayOverAllDetailReport(Model model, TableView<XrayOverAllModel> table, int order_No) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.tblXrayOverAll = table;
        this.orderNo = order_No;
    }
    /**
     * Runs the whole report in one pass: choose the output target, open the document, load order
     * data, add the tables, close the document, then run the footer step and open the result.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream fileStream = null;
        PdfWriter writer;
        try {
            Formatter f = new Formatter();
            Document document = null;
            
            // A4 page with 30 pt left and right margins, 20 pt top and 30 pt bottom.
            document = new Document(PageSize.A4, 30, 30, 20, 30);
            
            // Every branch binds the writer to the same in-memory buffer; the branches differ only
            // in where fileStream later sends the finished bytes.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                fileStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If no PdfViewerService or no chosen directory is available, this
                // RuntimeException is not caught by the DocumentException or IOException handlers
                // below, so it reaches the caller.
                fileStream = Services.get(PdfViewerService.class).flatMap(r -> r.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before the header or any table is added.
            document.open();
            reportsFun.reportHeader(document);
           
            /*table one title and date*/
            int order_no = 0;
            // These defaults remain when no row matches or the query fails: order number 0, empty
            // date and supplier, and 0.0 advance.
            String orderDate = "";
            String supplier_name = "";
            double advancePaidAmount = 0.00;
            SQL mysql = new SQL(model);
            try (Connection con = dbCon.getConnection()){
                // Joins the order with its supplier. If several rows come back, the loop
                // overwrites the fields each time, so the last row's values are used.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_order,tbl_supplier where tbl_order.supplier_id = tbl_supplier.id "
                        + " AND order_no = " + orderNo);
                while (rs.next()) {
                    order_no = rs.getInt("order_no");
                    orderDate = mysql.getDateFormat(rs.getDate("date").toLocalDate());
                    supplier_name = rs.getString("name");
                    advancePaidAmount = rs.getDouble("adv_payment");
                }
            } catch (SQLException ex) {
                // A database failure is only logged; the report still builds with the default
                // header values.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
            
            // One embedded TrueType font with Identity-H encoding backs the local fonts: font2 (15
            // pt bold) for the Urdu section headings and font4 (10 pt bold) for the Urdu detail
            // lines.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(Color.WHITE);
            Font font2 = new Font(bf, 15, Font.BOLD);
            Font font4 = new Font(bf, 10, Font.BOLD);
            
            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Only an exact "Urdu" language name selects the Urdu labels; any other value,
            // including null, produces the English report.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("آرڈر کی تفصیلات"));
                table_For_Title1.addCell(reportsFun.headerTextUrdu("آرڈر کی تاریخ : " + orderDate));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Order Detail"));
                table_For_Title1.addCell(reportsFun.headerTextEng("Order Date : " + orderDate));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            table_For_Title1.setWidthPercentage(100);
            document.add(table_For_Title1);
            /*table two supplier and payment details*/
            PdfPTable table_for_Supplier_Details = new PdfPTable(3);
            // Three equal columns, filled left to right in three rows. Row one holds the section
            // heading, a blank cell and the payment heading. Row two holds the supplier name
            // spanning two columns plus the advance amount. Row three holds the order number and
            // two blank cells. The 110 percent width is replaced by 100 in both branches.
            table_for_Supplier_Details.setTotalWidth(new float[]{30, 30, 30});
            table_for_Supplier_Details.setWidthPercentage(110);
  
            /*table three Order Detail*/
            PdfPTable my_report_table = new PdfPTable(4);
            // Relative widths 4:15:6:8 out of 33, so the product-name column takes about 45
            // percent of the table width.
            my_report_table.setTotalWidth(new float[]{4, 15, 6, 8});
            
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell Supplier_Details_Cell = new PdfPCell(new Phrase("فروخت کار کی تفصیلات", font2));
                Supplier_Details_Cell.setBackgroundColor(Color.WHITE);
                Supplier_Details_Cell.setFixedHeight(30f);
                Supplier_Details_Cell.setBorderColor(Color.WHITE);
                Supplier_Details_Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Right-to-left run direction makes iText lay out the Urdu text in reading order
                // inside the cell.
                Supplier_Details_Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(Supplier_Details_Cell);

                // The empty middle cell pushes the payment heading into the third column.
                PdfPCell blank_cell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                blank_cell.setBackgroundColor(Color.WHITE);
                blank_cell.setFixedHeight(30f);
                blank_cell.setBorderColor(Color.WHITE);
                blank_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                blank_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(blank_cell);

                PdfPCell payment_details_cell = new PdfPCell(new Phrase("ادائیگی کی تفصیلات", font2));
                payment_details_cell.setBackgroundColor(Color.WHITE);
                payment_details_cell.setFixedHeight(30f);
                payment_details_cell.setBorderColor(Color.WHITE);
                payment_details_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                payment_details_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.setWidthPercentage(100);
                table_for_Supplier_Details.addCell(payment_details_cell);
                
                PdfPCell name_cell = new PdfPCell(new Phrase("فروخت کار کا نام  " + supplier_name, font4));
                name_cell.setBackgroundColor(Color.WHITE);
                name_cell.setFixedHeight(15f);
                // Spanning two columns lets the name and the advance cell fill exactly one
                // three-column row.
                name_cell.setColspan(2);
                name_cell.setBorderColor(Color.WHITE);
                name_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                name_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(name_cell);

                PdfPCell advance_paid_cell = new PdfPCell(new Phrase("پیشگی ادائیگی  " + advancePaidAmount, font4));
                advance_paid_cell.setBackgroundColor(Color.WHITE);
                advance_paid_cell.setFixedHeight(15f);
                advance_paid_cell.setBorderColor(Color.WHITE);
                advance_paid_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                advance_paid_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                table_for_Supplier_Details.addCell(advance_paid_cell);
                PdfPCell order_no_cell = new PdfPCell(new Phrase("ترتیبی نمبر  " + order_no, font4));
                order_no_cell.setBackgroundColor(Color.WHITE);
                order_no_cell.setFixedHeight(15f);
                order_no_cell.setBorderColor(Color.WHITE);
                order_no_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                order_no_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(order_no_cell);
                
                // These two empty cells complete the third row; iText does not render a PdfPTable
                // row until all of its cells are filled.
                PdfPCell no_record = new PdfPCell(new Phrase("", font4));
                no_record.setBackgroundColor(Color.WHITE);
                no_record.setFixedHeight(15f);
                no_record.setBorderColor(Color.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(no_record);
                PdfPCell last_blank_cell = new PdfPCell(new Phrase("", font4));
                last_blank_cell.setBackgroundColor(Color.WHITE);
                last_blank_cell.setFixedHeight(15f);
                last_blank_cell.setBorderColor(Color.WHITE);
                last_blank_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Supplier_Details.addCell(last_blank_cell);
                /*table three orderDetail*/
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                // The Urdu layout leaves 25 pt above the item table, while the English layout
                // leaves 10 pt.
                my_report_table.setSpacingBefore(25);
                my_report_table.setSpacingAfter(25);
                my_report_table.setWidthPercentage(100);
                my_report_table.setHorizontalAlignment(4);
                // Serial numbers start at 1 and follow the table's current item order.
                int serial = 0;
                for (XrayOverAllModel row : tblXrayOverAll.getItems()) {
                    serial++;
                    String itemName = row.getTestName();
                    String uom = row.getTestName();
                    double orderQTY = row.getPrice();
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(itemName));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(uom));
                    // The quantity cell shows the value as Formatter.getQtyVal renders it,
                    // converted to a plain string.
                    my_report_table.addCell(reportsFun.tDataCellUrdu((f.getQtyVal(orderQTY)).toPlainString()));
                } 
            }else{
                // The English branch uses the shared ReportsFun fonts instead of the locally
                // created ones and sets no run direction.
                PdfPCell Supplier_Details_Cell = new PdfPCell(new Phrase("Supplier Details", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                Supplier_Details_Cell.setBackgroundColor(Color.WHITE);
                Supplier_Details_Cell.setFixedHeight(30f);
                Supplier_Details_Cell.setBorderColor(Color.WHITE);
                Supplier_Details_Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(Supplier_Details_Cell);

                PdfPCell blank_cell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                blank_cell.setBackgroundColor(Color.WHITE);
                blank_cell.setFixedHeight(30f);
                blank_cell.setBorderColor(Color.WHITE);
                blank_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(blank_cell);

                PdfPCell payment_details_cell = new PdfPCell(new Phrase("Payment Details", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                payment_details_cell.setBackgroundColor(Color.WHITE);
                payment_details_cell.setFixedHeight(30f);
                payment_details_cell.setBorderColor(Color.WHITE);
                payment_details_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Supplier_Details.setWidthPercentage(100);
                table_for_Supplier_Details.addCell(payment_details_cell);
                
                PdfPCell name_cell = new PdfPCell(new Phrase("Supplier Name:  " + supplier_name, ReportsFun.FONT_HEADER_BLACK3));
                name_cell.setBackgroundColor(Color.WHITE);
                name_cell.setFixedHeight(15f);
                name_cell.setColspan(2);
                name_cell.setBorderColor(Color.WHITE);
                name_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(name_cell);

                // The amount is appended as a Java double, so 1500 prints as "Advance Paid
                // Amount:1500.0".
                PdfPCell advance_paid_cell = new PdfPCell(new Phrase("Advance Paid Amount:" + advancePaidAmount, ReportsFun.FONT_HEADER_BLACK3));
                advance_paid_cell.setBackgroundColor(Color.WHITE);
                advance_paid_cell.setFixedHeight(15f);
                advance_paid_cell.setBorderColor(Color.WHITE);
                advance_paid_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

                table_for_Supplier_Details.addCell(advance_paid_cell);
                PdfPCell order_no_cell = new PdfPCell(new Phrase("Order No:  " + order_no, ReportsFun.FONT_HEADER_BLACK3));
                order_no_cell.setBackgroundColor(Color.WHITE);
                order_no_cell.setFixedHeight(15f);
                order_no_cell.setBorderColor(Color.WHITE);
                order_no_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(order_no_cell);
                
                PdfPCell no_record = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                no_record.setBackgroundColor(Color.WHITE);
                no_record.setFixedHeight(15f);
                no_record.setBorderColor(Color.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(no_record);
                PdfPCell last_blank_cell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                last_blank_cell.setBackgroundColor(Color.WHITE);
                last_blank_cell.setFixedHeight(15f);
                last_blank_cell.setBorderColor(Color.WHITE);
                last_blank_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Supplier_Details.addCell(last_blank_cell);
                /*table three orderDetail*/
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("UOM"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Order Qty"));
                my_report_table.setSpacingBefore(10);
                my_report_table.setSpacingAfter(25);
                my_report_table.setWidthPercentage(100);
                my_report_table.setHorizontalAlignment(4);
                int serial = 0;
                for (XrayOverAllModel row : tblXrayOverAll.getItems()) {
                    serial++;
                    String itemName = row.getTestName();
                    String uom = row.getTestName();
                    double orderQTY = row.getPrice();
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellEng(itemName));
                    my_report_table.addCell(reportsFun.tDataCellEng(uom));
                    my_report_table.addCell(reportsFun.tDataCellEng((f.getQtyVal(orderQTY)).toPlainString()));
                } 
            }
            // The supplier table goes below the title tables, and the item table goes last.
            document.add(table_for_Supplier_Details);
            document.add(my_report_table);
            // Closing finishes the PDF inside the buffer; the footer step below needs these
            // complete bytes.
            document.close();
            // The footer step writes the buffered bytes to the file.
            if (Setting.WEB_RUN) {
                // The footer step receives the finished bytes and the file stream, so the PDF on
                // disk is written here. For A4 the first coordinate is 595 minus 35, or 560
                // points.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), fileStream, writer.getPageSize().getWidth() - 35, 15);
                //for web
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer step receives no byte array and writes into a new stream,
                // which replaces the buffer before the report opens.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), fileStream, writer.getPageSize().getWidth() - 35, 15);
                // The PDF has already been written to the stream the viewer service supplied; if
                // the service is absent, nothing is opened.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException ex) {
            // This catches PDF layout failures from iText.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            // This catches IO failures such as a missing font asset or an unwritable report file;
            // the report is not opened.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
