/*
 * Builds and opens a PDF report for one memorized invoice. It shows a title, a block with
 * customer, invoice number, salesman and date, a table of line items, an optional note, and a
 * totals block that adds the customer's earlier ledger balance. reportGenerate chooses where the
 * PDF is written from Setting.WEB_RUN and Setting.IS_DESKTOP, then runs each database query
 * through dbCon on its own connection. It adds the finished tables in a fixed order, closes the
 * document, rewrites it through ReportsFun.reportFooterPage to stamp page footers, and opens the
 * result. The language name from hModel picks English or Urdu labels, fonts and right-to-left
 * cells. executeQuery binds string parameters for most queries.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Each instance prepares the report for a single invoice row. All of its state is set in a
 * constructor, and the report is produced by calling reportGenerate.
 */
public class MemorizedInvoiceDetailReport {

    /**
     * The invoice row being reported. Every invoice query binds its getClmNo1 value as the
     * memorized invoice id, and the customer lookup matches its getClmCustomerName value by name.
     */
    private MemorizedInvoiceDetailModel model;
    private DatePicker dpkStartDate, dpkEndDate;
    /**
     * The output file in web and mobile modes. It stays null on desktop, where the PDF goes to an
     * in-memory buffer instead.
     */
    private File file= null;
private Model hModel;
private PlatformSpecific platformSpecific;
/**
 * Supplies a new JDBC connection for each query block. Each block closes its connection through
 * try-with-resources.
 */
private Connection dbCon;
    /**
     * Takes the row that is selected in the table at construction time, so later selection changes
     * do not affect this report. With no selection the model is null, and reportGenerate then
     * fails on its first getter call.
     */
    public MemorizedInvoiceDetailReport(Model hModel,TableView<MemorizedInvoiceDetailModel> table,  DatePicker dpkStartDate, DatePicker dpkEndDate) {
		this.hModel = hModel;
		platformSpecific = new PlatformSpecific();
		dbCon = new Connection(hModel);
        this.model = table.getSelectionModel().getSelectedItem();
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }
    
    /**
     * Same setup as the other constructor, but the invoice row is passed in directly instead of
     * being read from a table selection.
     */
    public MemorizedInvoiceDetailReport(Model hModel,MemorizedInvoiceDetailModel model, DatePicker dpkStartDate, DatePicker dpkEndDate) {
		this.hModel = hModel;
		platformSpecific = new PlatformSpecific();
		dbCon = new Connection(hModel);
        this.model = model;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Runs the whole report pipeline. It writes the header, builds three body tables from database
     * queries, adds them to the page, closes the PDF, stamps footers and opens it. Each SQL
     * failure is logged inside its own block, and the report then carries on with default values
     * (empty text or 0). Document and I/O failures end the method through the outer catch.
     */
    public void reportGenerate() {
        // Used only on desktop, where the PDF is built in memory and never written to a file.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Keeps its empty value if the salesman view has no row for this invoice or the lookup
        // fails, so the label prints with no name.
        String sales_Name = "";
        SQL sql = new SQL(hModel);
        try {
            // A4 page with 50-point margins on every side. The 110-percent tables below are wider
            // than the space between these margins.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer = null;

            // Picks the output target. The web run writes to a resources path, desktop writes to
            // outputStream, and any other platform writes to a file under the app's reports
            // folder. The writer must be attached before document.open so that all content reaches
            // it.
            if (Setting.WEB_RUN) {
                file= platformSpecific.getFile("Resources/Reports/MemorizedInvoice.pdf");
        		writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        	} else {
        		if (Setting.IS_DESKTOP) {
        			writer = PdfWriter.getInstance(document, outputStream);
        		} else {            
                	file=platformSpecific.getFile("eSales Analyst/Reports/MemorizedInvoice.pdf");
            		writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            	}
        	}
            // Content can be added only after open. The header from ReportsFun is the first thing
            // on the page.
            document.open();
            ReportsFun reportsFun = new ReportsFun(hModel);
            reportsFun.reportHeader(document);
            // Loads a TrueType font with Identity-H encoding and embeds it, so that Urdu glyphs
            // can be encoded. This font is used for all Urdu text, while English cells use the
            // built-in Helvetica.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font4 = new Font(bf, 11, Font.BOLD);
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The title checks for "Urdu", but the detail block below checks for "English". A
            // language name that is neither gets an English title and the Urdu-layout detail
            // block.
            if("Urdu".equals(hModel.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("انوائس کی یادداشت کی رپورٹ"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Invoice Memorize Report"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            // start table for all detail
            PdfPTable table_for_Customer_Details = new PdfPTable(3);
            // Three equal relative column widths. Each row of this block is one two-column cell
            // plus one single cell, so every row fills all three columns.
            table_for_Customer_Details.setTotalWidth(new float[]{30, 30, 30});
            table_for_Customer_Details.setWidthPercentage(110);

            
            // Eight columns for the item table. The relative widths add up to 98, so the Items
            // column gets about 25/98, roughly a quarter of the table width.
            PdfPTable my_report_table = new PdfPTable(8);
            my_report_table.setTotalWidth(new float[]{8, 25, 15, 10, 10, 10, 10, 10});
            // The English layout puts customer name (spanning 2 columns) and invoice number in the
            // first row, then salesman (spanning 2) and date in the second.
            if("English".equals(hModel.getLanguageName())) {
                // The cell is styled with a white border on a white background, so no lines are
                // drawn around it. Its fixed 15-point height limits it to a single line at size
                // 11.
                PdfPCell empty_data = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                empty_data.setBackgroundColor(BaseColor.WHITE);
                empty_data.setFixedHeight(15f);
                empty_data.setBorderColor(BaseColor.WHITE);
                empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                empty_data.setColspan(2);
                table_for_Customer_Details.addCell(empty_data);

                PdfPCell name = new PdfPCell(new Phrase("M. Invoice No : " + model.getClmNo1(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                name.setBackgroundColor(BaseColor.WHITE);
                name.setFixedHeight(15f);
                name.setBorderColor(BaseColor.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(name);

                // Reads the salesman name from a view keyed by the invoice id. If there are
                // several rows, the last one read wins.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs = executeQuery(con1, "Select sales_man from vew_salesman_memorize_invoice WHERE id=?", String.valueOf(model.getClmNo1()));
                    while (rs.next()) {
                        sales_Name = rs.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                PdfPCell paid_Amount = new PdfPCell(new Phrase("Sales Man : " + sales_Name, FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                paid_Amount.setBackgroundColor(BaseColor.WHITE);
                paid_Amount.setFixedHeight(15f);
                paid_Amount.setBorderColor(BaseColor.WHITE);
                paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                // The later alignment call replaces the earlier one, so this cell is left-aligned.
                paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
                paid_Amount.setColspan(2);
                table_for_Customer_Details.addCell(paid_Amount);

                // The raw date from the model is formatted by sql.getDateFormate before it is
                // printed.
                PdfPCell contact_cell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormate(model.getClmDate()) + "", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                contact_cell.setBackgroundColor(BaseColor.WHITE);
                contact_cell.setFixedHeight(15f);
                contact_cell.setBorderColor(BaseColor.WHITE);
                contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(contact_cell);
            } else {
                // The Urdu layout swaps the order: invoice number, then customer name (spanning 2)
                // in the first row, then date, then salesman (spanning 2). Each row still fills
                // three columns.
                PdfPCell name = new PdfPCell(new Phrase("بل نمبر : " + model.getClmNo1(),font4));
                name.setBackgroundColor(BaseColor.WHITE);
                name.setFixedHeight(15f);
                name.setBorderColor(BaseColor.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Right-to-left run direction is set on each cell so that the Urdu text is shaped
                // and ordered correctly. The table itself is left to right.
                name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(name);

                PdfPCell empty_data = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                empty_data.setBackgroundColor(BaseColor.WHITE);
                empty_data.setFixedHeight(15f);
                empty_data.setBorderColor(BaseColor.WHITE);
                empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                empty_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                empty_data.setColspan(2);
                table_for_Customer_Details.addCell(empty_data);


                // The same salesman lookup as the English branch, run here so its result is ready
                // before the salesman cell is built below.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs = executeQuery(con1, "Select sales_man from vew_salesman_memorize_invoice WHERE id=?", String.valueOf(model.getClmNo1()));
                    while (rs.next()) {
                        sales_Name = rs.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                PdfPCell contact_cell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormate(model.getClmDate()) + "", font4));
                contact_cell.setBackgroundColor(BaseColor.WHITE);
                contact_cell.setFixedHeight(15f);
                contact_cell.setBorderColor(BaseColor.WHITE);
                contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                contact_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(contact_cell);
                
                PdfPCell paid_Amount = new PdfPCell(new Phrase("سیلزمین کا نام : " + sales_Name, font4));
                paid_Amount.setBackgroundColor(BaseColor.WHITE);
                paid_Amount.setFixedHeight(15f);
                paid_Amount.setBorderColor(BaseColor.WHITE);
                paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
                paid_Amount.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                paid_Amount.setColspan(2);
                table_for_Customer_Details.addCell(paid_Amount);
            }
            // Sets the 110-percent width again. This has the same effect as the earlier call for
            // this table.
            table_for_Customer_Details.setWidthPercentage(110);
            //start creating table for reports
            if("Urdu".equals(hModel.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("چیز"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بیچ #"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (%)"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ (%)"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مکمل رقم"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Items"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Batch #"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Discount (%)"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Total Amt"));
            }
            my_report_table.setSpacingBefore(10f);
            my_report_table.setSpacingAfter(10f);
            my_report_table.setWidthPercentage(110);
            // Formatter turns the quantity and money values into the plain-digit strings shown in
            // the item and totals tables.
            Formatter formatter = new Formatter();
            // Starts at 0 and is incremented before each use, so the first item is numbered 1.
            int srNo = 0;

            // Loads all line items for the invoice. For each item it opens a second connection for
            // the product lookup while this result set is still open, so two connections are in
            // use at once.
            try (java.sql.Connection con1 = dbCon.getConnection()) {
                String qury = "SELECT * FROM tbl_memorize_invoice_detail WHERE invoice_id=? ";
                ResultSet rs = executeQuery(con1, qury, String.valueOf(model.getClmNo1()));
                // Every item must add exactly eight cells: the number, the name, the batch and
                // five numeric cells. Any other count shifts the later rows across columns.
                while (rs.next()) {
                    srNo++;
                    // Read once before the product lookup, because the batch cell is written
                    // either inside the lookup loop or in the fallback below.
                    String batchNo = rs.getString("batch_no");
                    if("Urdu".equals(hModel.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu(""+ srNo));
                        String qury1 = "SELECT * FROM tbl_product WHERE id=? ";
                        boolean productFound = false;
                        try (java.sql.Connection con3 = dbCon.getConnection()) {
                            // Looks up the product name by the item's p_id. Each product row found
                            // adds the name and batch cells, so the layout depends on the id
                            // matching a single product.
                            ResultSet rs1 = executeQuery(con3, qury1, String.valueOf(rs.getString("p_id")));
                            while (rs1.next()) {
                                productFound = true;
                                my_report_table.addCell(reportsFun.tDataCellUrdu(""+ rs1.getString("p_name")));
                                my_report_table.addCell(reportsFun.tDataCellUrdu(""+ batchNo ));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Covers a missing product or a failed lookup. It writes a blank name plus
                        // the batch so the row still has its eight cells.
                        if (!productFound) {
                            my_report_table.addCell(reportsFun.tDataCellUrdu(""));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(""+ batchNo ));
                        }
                        // Quantity goes through getQtyVal and the money fields through getAmtVal.
                        // Tax and discount are printed as stored numbers in the columns labelled
                        // percent.
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("price")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
                    } else {
                        // The English branch mirrors the Urdu one step for step. The only
                        // difference is that the cells come from the Eng helpers.
                        my_report_table.addCell(reportsFun.tDataCellEng("" + srNo));
                        String qury1 = "SELECT * FROM tbl_product WHERE id=? ";
                        boolean productFound = false;
                        try (java.sql.Connection con3 = dbCon.getConnection()) {
                            ResultSet rs1 = executeQuery(con3, qury1, String.valueOf(rs.getString("p_id")));
                            while (rs1.next()) {
                                productFound = true;
                                my_report_table.addCell(reportsFun.tDataCellEng("" + rs1.getString("p_name")));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + batchNo));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Keeps the row at eight cells when the product is not found, the same as
                        // in the Urdu branch.
                        if (!productFound) {
                            my_report_table.addCell(reportsFun.tDataCellEng(""));
                            my_report_table.addCell(reportsFun.tDataCellEng("" + batchNo));
                        }
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("price")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Finds the customer by exact name, not by id. It stays 0 when no customer matches,
            // and the last match wins when names repeat. The value is a double, so its string form
            // used in the ledger queries looks like 12.0, not 12.
            double customer_Id = 0;
            String qury34 = "select  * from   tbl_customer\n"
                    + "WHERE name=" + sql.getPString(model.getClmCustomerName()) + "";
            try (java.sql.Connection con35 = dbCon.getConnection()) {

                ResultSet rs34 = dbCon.csExecuteQuery(con35, qury34);
                while (rs34.next()) {
                    customer_Id = rs34.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The left half of the bottom section. It has five equal columns and stays empty
            // unless the invoice has a note marked to show.
            PdfPTable balance_Details = new PdfPTable(5);
            balance_Details.setTotalWidth(new float[]{7f, 7f, 7f, 7f, 7f});
            balance_Details.setWidthPercentage(100);
            balance_Details.setHorizontalAlignment(Element.ALIGN_LEFT);

            // show invoice note
            String qury3 = "SELECT inv_note FROM tbl_memorize_invoice WHERE id=? AND inv_note_status = 'Show' ";
            // The note appears only when the invoice row has inv_note_status 'Show'. The section
            // is a header row of five cells followed by the note in one cell spanning all five
            // columns.
            try (java.sql.Connection con19 = dbCon.getConnection()) {
                ResultSet rs3 = executeQuery(con19, qury3, String.valueOf(model.getClmNo1()));
                if(rs3.next()) {
                    // Any non-Urdu language gets the English heading text. In Urdu the heading
                    // cell is left blank.
                    if(!"Urdu".equals(hModel.getLanguageName())) {
                        balance_Details.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note")).setColspan(3);
                    } else {
                        balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                    }
                        
                    balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                    balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                    balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                    balance_Details.addCell(reportsFun.tHeaderCellEng(""));

                    // The note uses Helvetica, justified and aligned to the top. Its fixed
                    // 32-point height means a longer note does not make the cell grow.
                    PdfPCell cell4 = new PdfPCell(new Phrase(rs3.getString("inv_note"), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL, BaseColor.BLACK)));
                    cell4.setBackgroundColor(BaseColor.WHITE);
                    cell4.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                    cell4.setVerticalAlignment(Element.ALIGN_TOP);
                    cell4.setFixedHeight(32f);
                    cell4.setColspan(5);
                    balance_Details.addCell(cell4);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // start invoice detail table
            PdfPTable invoice_Information_table = new PdfPTable(2);
            // The right half of the bottom section: label and value pairs in two equal columns,
            // half the page width before it is nested.
            invoice_Information_table.setWidthPercentage(50);
            invoice_Information_table.setTotalWidth(new float[]{25, 25});

            // Every total starts at 0, and that is what prints if the invoice row is missing or
            // its query fails.
            double  total_Invoice_amount = 0,
                    total_Invoice_discount = 0, 
                    total_Invoice_charges = 0, 
                    total_Invoice_tax = 0,
                    total_Amount_after_Charges = 0,
                    invoice_Amount_paid = 0,
                    total_Invoice_amount_Remaining = 0,
                    total_Customer_amount_Balance =0,
                    total_Customer_amount = 0,
                    customer_Balance_with_Invoice = 0,
                    grand_Invoice_amount = 0, 
                    adjustment_Amount = 0;

            // Reads the stored invoice totals. The loop keeps the values from the last row
            // returned for this id.
            String qury1 = "SELECT * FROM tbl_memorize_invoice WHERE id=? ";
            try (java.sql.Connection con1 = dbCon.getConnection()) {

                ResultSet rs1 = executeQuery(con1, qury1, String.valueOf(model.getClmNo1()));

                while (rs1.next()) {
                    total_Invoice_amount = rs1.getDouble("total");
                    // This stored discount is replaced below by either the same amount or a
                    // computed percentage.
                    total_Invoice_discount = rs1.getDouble("discount");
                    total_Invoice_charges = rs1.getDouble("charges");
                    total_Invoice_tax = rs1.getDouble("tax");
                    invoice_Amount_paid = rs1.getDouble("paid");
                    total_Invoice_amount_Remaining = rs1.getDouble("balance");
                    
                    // Charges are added before the discount and tax are applied.
                    double afterChares = total_Invoice_amount + total_Invoice_charges;
                    
                    // A stored discount of zero or less means the percentage field applies.
                    // Example: total 1000, charges 100, discount 0, discount_in_per 10 gives
                    // afterChares 1100 and a discount of 110.
                    if (rs1.getDouble("discount") <= 0) {
                        total_Invoice_discount= ((afterChares * rs1.getDouble("discount_in_per")) / 100);
                    } else {
                        total_Invoice_discount= rs1.getDouble("discount");
                    }
                    
                    // Tax is a percentage of the amount after charges and discount. Continuing the
                    // example, 1100 − 110 = 990, and a tax of 5 adds 49.5, giving 1039.5.
                    total_Amount_after_Charges = (afterChares - total_Invoice_discount) + (((afterChares - total_Invoice_discount) * total_Invoice_tax) / 100);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            // With an invoice number, the previous balance adds up only the customer's ledger
            // entries whose ids are below the ledger row for that invoice. Without one, it adds up
            // every entry for the customer.
            if (model.getClmInvoiceNo()!=null) {

                int ledgerId=0;
                // The description is matched with LIKE "%Invoice # <number>%", so a different
                // invoice whose number contains this one as a substring can match too.
                String qury22 = "select id from tbl_customer_ledger WHERE customer_id=? AND description Like ?";
                try (java.sql.Connection con36 = dbCon.getConnection()) { 

                    ResultSet rs22 = executeQuery(con36, qury22, String.valueOf(customer_Id),
                            "%Invoice # " + model.getClmInvoiceNo() + "%");
                    // Takes the first matching ledger row in whatever order the database returns
                    // it. With no match, ledgerId stays 0 and the next query sums only ids below
                    // 0.
                    if (rs22.next()) {
                        ledgerId = rs22.getInt("id");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // customer_Id and ledgerId are written into the SQL text instead of being bound.
                // customer_Id appears in its double form, for example '12.0'.
                String qury23 = "select amount from tbl_customer_ledger WHERE customer_id='" + customer_Id + "' AND id < " + ledgerId;
                try (java.sql.Connection con36 = dbCon.getConnection()) {

                    ResultSet rs23 = dbCon.csExecuteQuery(con36, qury23);
                    while (rs23.next()) {
                        // Ledger amounts are added as signed values, so charges and payments
                        // offset each other.
                        total_Customer_amount_Balance = total_Customer_amount_Balance + rs23.getDouble("amount");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // With no invoice number, every ledger entry for the customer is added, including
                // any entry for this invoice.
                String qury23 = "select amount from tbl_customer_ledger WHERE customer_id='" + customer_Id + "'";
                try (java.sql.Connection con36 = dbCon.getConnection()) {
                    ResultSet rs23 = dbCon.csExecuteQuery(con36, qury23);
                    while (rs23.next()) {
                        total_Customer_amount_Balance = total_Customer_amount_Balance + rs23.getDouble("amount");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
                    
            // Total payable is this invoice's stored balance plus the earlier ledger balance.
            // Example: a balance of 300 and a previous balance of 700 give 1000.
            grand_Invoice_amount = total_Invoice_amount_Remaining + total_Customer_amount_Balance;

            // The cells come in nine pairs, one pair per totals row. Both language branches below
            // assign all eighteen, which Java's definite-assignment check requires.
            PdfPCell total_Amount_cells,
                    total_Amount_cells_Data, 
                    total_Discount_cells,
                    total_Discount_cells_Data,
                    total_Charges_cells,
                    total_Charges_cells_Data,
                    total_Tax_cells,
                    total_Tax_cells_Data,
                    total_Amount_after_Discount_cells,
                    total_Amount_after_Discount_cells_Data,
                    total_Amount_paid_Cells,
                    total_Amount_paid_Cells_data,
                    total_Invoice_amount_Cells,
                    total_Invoice_amount_Cells_data,
                    total_Previous_amount_Cells,
                    total_Previous_amount_Cells_data,
                    total_Grand_amount_Cells,
                    total_Grand_amount_Cells_data;
            // English puts the label in the first column and the amount in the second. The
            // "Invoice Amount" row shows the stored balance, not the subtotal.
            if ("English".equals(hModel.getLanguageName())) {
                total_Amount_cells = new PdfPCell(new Phrase("Subtotal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                total_Amount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));

                total_Discount_cells = new PdfPCell(new Phrase("Discount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                total_Charges_cells = new PdfPCell(new Phrase("Charges", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Charges_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                total_Tax_cells = new PdfPCell(new Phrase("Tax (%)", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Tax_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                total_Amount_after_Discount_cells = new PdfPCell(new Phrase("Total Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL, BaseColor.WHITE)));

                total_Amount_paid_Cells = new PdfPCell(new Phrase("Paid Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Amount_paid_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                total_Invoice_amount_Cells  = new PdfPCell(new Phrase("Invoice Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Invoice_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                total_Previous_amount_Cells = new PdfPCell(new Phrase("Previous Bal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Previous_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                total_Grand_amount_Cells = new PdfPCell(new Phrase("Total Payable", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                total_Grand_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));

            } else {
                // The Urdu branch swaps the pair: the amount goes in the first column and the
                // label in the second, so the label sits on the right. It uses the embedded font
                // at size 12.
                total_Amount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(), new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                total_Amount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Amount_cells_Data = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                total_Amount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                total_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Discount_cells_Data = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a", new Font(bf, 12, Font.NORMAL)));
                total_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Charges_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                total_Charges_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Charges_cells_Data = new PdfPCell(new Phrase("اخراجات", new Font(bf, 12, Font.NORMAL)));
                total_Charges_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Tax_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                total_Tax_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Tax_cells_Data = new PdfPCell(new Phrase("\u0679\u06cc\u06a9\u0633 (\u066a):", new Font(bf, 12, Font.NORMAL)));
                total_Tax_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Amount_after_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(), new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                total_Amount_after_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                total_Amount_after_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Amount_paid_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                total_Amount_paid_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Amount_paid_Cells_data = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                total_Amount_paid_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Invoice_amount_Cells  = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                total_Invoice_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                total_Invoice_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Previous_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                total_Previous_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Previous_amount_Cells_data = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                total_Previous_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Grand_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(), new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                total_Grand_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Grand_amount_Cells_data = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                total_Grand_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
                    
            // Shared styling for every pair: 22-point fixed height, centred both ways. The
            // Subtotal, Total Amount and Total Payable rows get a gray background behind their
            // white text. The cells must be added in pairs, in this order, so that each row lines
            // up.
            total_Amount_cells.setFixedHeight(22);
            total_Amount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_cells);
            
            total_Amount_cells_Data.setFixedHeight(22);
            total_Amount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_cells_Data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_cells_Data);

            total_Discount_cells.setFixedHeight(22);
            total_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Discount_cells);

            total_Discount_cells_Data.setFixedHeight(22);
            total_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Discount_cells_Data);
            
            total_Charges_cells.setFixedHeight(22);
            total_Charges_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Charges_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Charges_cells);

            total_Charges_cells_Data.setFixedHeight(22);
            total_Charges_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Charges_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Charges_cells_Data);
            
            total_Tax_cells.setFixedHeight(22);
            total_Tax_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Tax_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Tax_cells);

            total_Tax_cells_Data.setFixedHeight(22);
            total_Tax_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Tax_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Tax_cells_Data);
            
            total_Amount_after_Discount_cells.setFixedHeight(22);
            total_Amount_after_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_after_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_after_Discount_cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_after_Discount_cells);

            total_Amount_after_Discount_cells_Data.setFixedHeight(22);
            total_Amount_after_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_after_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_after_Discount_cells_Data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_after_Discount_cells_Data);
            
            total_Amount_paid_Cells.setFixedHeight(22);
            total_Amount_paid_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_paid_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Amount_paid_Cells);

            total_Amount_paid_Cells_data.setFixedHeight(22);
            total_Amount_paid_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_paid_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Amount_paid_Cells_data);

            total_Invoice_amount_Cells.setFixedHeight(22);
            total_Invoice_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Invoice_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Invoice_amount_Cells);

            total_Invoice_amount_Cells_data.setFixedHeight(22);
            total_Invoice_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Invoice_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Invoice_amount_Cells_data);
            
            total_Previous_amount_Cells.setFixedHeight(22);
            total_Previous_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Previous_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Previous_amount_Cells);

            total_Previous_amount_Cells_data.setFixedHeight(22);
            total_Previous_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Previous_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Previous_amount_Cells_data);
            
            total_Grand_amount_Cells.setFixedHeight(22);
            total_Grand_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Grand_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Grand_amount_Cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Grand_amount_Cells);

            total_Grand_amount_Cells_data.setFixedHeight(22);
            total_Grand_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Grand_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Grand_amount_Cells_data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Grand_amount_Cells_data);
            
            
            // Concatenate Balance Details and invoice detail table
            PdfPTable table_Concatenate = new PdfPTable(2);
            // Places the note table and the totals table side by side in a 60:50 width ratio,
            // stretched to 110 percent of the text width.
            table_Concatenate.setTotalWidth(new float[]{60, 50});
            table_Concatenate.setWidthPercentage(110);

            // Nested tables are wrapped in borderless cells. The 5-point right and left paddings
            // leave a 10-point gap between the two halves.
            PdfPCell customer_Balance_table_Cell = new PdfPCell(balance_Details);
            customer_Balance_table_Cell.setPaddingRight(5f);
            customer_Balance_table_Cell.setBorder(Rectangle.NO_BORDER);
            table_Concatenate.addCell(customer_Balance_table_Cell);

            PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoice_Information_table);
            invoice_Balance_table_Cell.setBorder(Rectangle.NO_BORDER);
            invoice_Balance_table_Cell.setPaddingLeft(5f);
            table_Concatenate.addCell(invoice_Balance_table_Cell);

            // Runs after the title and before the three body tables are added to the document.
            reportsFun.reportFooterForPortrait(writer,document);
            // The tables were all built earlier, after their queries had finished. The order they
            // are added in sets the page order: details block, item table, then note and totals.
            document.add(table_for_Customer_Details);
            document.add(my_report_table);
            document.add(table_Concatenate);
            // Closing completes the PDF in the file or buffer. This has to happen before the bytes
            // are read back for footer stamping.
            document.close();
            // In a web run, the finished file is read into memory first, because opening a
            // FileOutputStream on the same path truncates it. The footer is placed 35 points in
            // from the page width and 15 up; on A4 (595 points wide) that is x = 560.
            if (Setting.WEB_RUN) {
        			byte[] bytes = FileUtils.readFileToByteArray(file);
                	FileOutputStream fout = new FileOutputStream(file);
                	reportsFun.reportFooterPage(bytes , fout, writer.getPageSize().getWidth() - 35, 15);
	    			// Opening is deferred through the web API's runAfterUpdate. That step
	    			// publishes the file as a public URL and opens it, and if the URL cannot be
	    			// formed, openReport receives null.
	    			WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> { 
		   			String path= null;
		   			try {
		   				path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
		   			} catch (MalformedURLException ex1) {
		   				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
		   			}
		   			reportsFun.openReport(path);
		   			});
        			
        	} else {
        		 // On desktop, the bytes are copied out and the buffer is reset so that the
        		 // stamped PDF replaces the original instead of being appended after it. The
        		 // buffer is then handed to openReport.
        		 if (Setting.IS_DESKTOP) {
        			 byte[] bytes = outputStream.toByteArray();
        			 outputStream.reset();
        			 reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
        			 reportsFun.openReport(outputStream);
        		 } else {
     			// On other platforms, the file is rewritten with footers in the same way as the
     			// web run. It opens through the platform PDF viewer service, and nothing opens if
     			// that service is not present.
     			byte[] bytes = FileUtils.readFileToByteArray(file);
             	FileOutputStream fout = new FileOutputStream(file);
             	reportsFun.reportFooterPage(bytes , fout, writer.getPageSize().getWidth() - 35, 15);
             	Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
        		 }
        	}
        }catch (DocumentException | IOException ex) {
            // Only document and I/O errors reach here. SQL errors are logged inside their own
            // blocks, and runtime errors such as a null model are not caught.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Binds each parameter as a string at its 1-based position. The caller must read the returned
     * result set before its connection is closed.
     */
    private ResultSet executeQuery(java.sql.Connection con, String query, String... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Returns the calendar date that is `day` days before now, formatted as yyyy-MM-dd. For
     * example, day 30 gives the date thirty days ago, and a negative value gives a future date.
     */
    private String get_Remaining_days(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }
}
