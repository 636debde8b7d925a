/*
 * Builds a one-invoice PDF report for the invoice held in an InvoiceDetailModel: a localized
 * title, a customer block, the invoice's item lines, an optional note, and a totals box that adds
 * the customer's earlier ledger balance. reportGenerate does all the work in one pass. It chooses
 * an output target from the Setting flags, fills iText tables from several separate database
 * queries, and closes the document. It then reads the finished PDF back so ReportsFun can stamp a
 * page footer before the report is shown. calcTotalBalance supplies the "previous balance" by
 * finding this invoice's entry in the customer ledger and summing the entries that come before it.
 * Language drives layout throughout: Urdu text uses an embedded Unicode font and right-to-left
 * cells.
 */
package com.briverio.esalesanalyst.module.invoice;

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
 * Each instance renders one invoice. Both constructors fix the invoice row, so a new instance is
 * needed for a different invoice.
 */
public class InvoiceDetailReport 
{
	/**
	 * The invoice being printed. Every query in reportGenerate reads its number or customer name
	 * from here, so it must be non-null before reportGenerate runs.
	 */
	private InvoiceDetailModel model;
    private DatePicker dpkStartDate,dpkEndDate;
    /**
     * Set only in the web and mobile branches of reportGenerate. After the document closes, the
     * same file is read back and rewritten with the stamped footer, and then opened from there.
     */
    private File file = null;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    /**
     * Every query block in this class opens its own connection from this object and closes it with
     * try-with-resources.
     */
    private Connection dbCon;
    
    /**
     * Takes the invoice from the table's current selection. If no row is selected, model is null
     * and reportGenerate fails when it first reads the customer name.
     */
    public InvoiceDetailReport(Model hModel,TableView<InvoiceDetailModel>table,DatePicker dpkStartDate,DatePicker dpkEndDate) 
    {
    	this.hModel = hModel;
    	platformSpecific = new PlatformSpecific();
	    dbCon = new Connection(hModel);
        model = table.getSelectionModel().getSelectedItem();
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;       
    }
    
    /**
     * Takes the invoice directly. Use this one when the caller already holds the row rather than a
     * table selection.
     */
    public InvoiceDetailReport(Model hModel,InvoiceDetailModel model,DatePicker dpkStartDate,DatePicker dpkEndDate) 
    {
    	this.hModel = hModel;
    	platformSpecific = new PlatformSpecific();
	    dbCon = new Connection(hModel);
        this.model = model;
       this.dpkStartDate = dpkStartDate;
       this.dpkEndDate = dpkEndDate;       
    }
    
    /**
     * Writes the whole report in one pass: output target, header and title, customer block, item
     * rows, note, totals, footer, close, stamp, and open. Each query failure is logged and the
     * report carries on with the value it started with. That means an empty salesman name,
     * customer id 0, and totals of 0. DocumentException and IOException stop the rest of the
     * method and are only logged.
     */
    public void reportGenerate() 
    {       
   	 
       // Used only when Setting.IS_DESKTOP is true and WEB_RUN is false. The PDF is then built in
       // memory and never written to a file.
       ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
       // Stays empty when the salesman query returns no row or throws, so the label then shows
       // without a name.
       String sales_Name="";
       SQL sql =new SQL(hModel); 

       try {          
           // A4 with 50-point margins on every side leaves a 495-point content width. Tables set
           // to 110% therefore come out at about 544.5 points and run into the side margins.
           Document document = new Document(PageSize.A4,50,50,50,50);
           PdfWriter writer = null;
           // WEB_RUN is checked first, so it wins when both flags are set. The final branch, used
           // when neither flag is true, writes under a different folder and later opens the file
           // through the mobile PDF viewer service.
           if (Setting.WEB_RUN) 
		   {   			
				file = platformSpecific.getFile("Resources/Reports/InvoiceDetail.pdf");
				writer = PdfWriter.getInstance(document, new FileOutputStream(file));			
		   } 
		   else if(Setting.IS_DESKTOP) 
		   {				
				writer = PdfWriter.getInstance(document,outputStream);				
		   }
		  	else 
			{
				file = platformSpecific.getFile("eSales Analyst/Reports/InvoiceDetail.pdf");
				writer = PdfWriter.getInstance(document,new FileOutputStream(file));
			}
           
           // The document must be open before reportHeader and any document.add call.
           document.open();
           
   	       ReportsFun reportsFun = new ReportsFun(hModel); 
   	       reportsFun.reportHeader(document);
   	       Font font4;
           // The TrueType font is embedded with IDENTITY_H encoding, so Urdu glyphs render. The
           // built-in Helvetica used for English cells has no Urdu glyphs, which is why every Urdu
           // phrase below uses bf or font4.
           BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
           font4 = new Font(bf, 11, Font.BOLD);
          
           //--- For Title
           PdfPTable table_For_Title = new PdfPTable(1);
           table_For_Title.setWidthPercentage(100);
           table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
           // The title and the item headers check for exactly "Urdu". The customer block and the
           // totals check for exactly "English". A language name that is neither therefore gets an
           // English title and headers but Urdu customer and totals cells.
           if("Urdu".equals(hModel.getLanguageName())) 
	       {             
         	  table_For_Title.addCell(reportsFun.headerTextUrdu("بل کی تفصیلات"));
	       }
	       else
	       {             
	    	  table_For_Title.addCell(reportsFun.headerTextEng("Invoice Detail"));
		   }
           table_For_Title.setWidthPercentage(100);
           document.add(table_For_Title);
           
           // The three columns are weighted 30:30:30, so each gets one third of the width. Cells
           // with colspan 2 fill two of them, so each pair of cells below makes one full row.
           PdfPTable table_for_Customer_Details = new PdfPTable(3);
           table_for_Customer_Details.setTotalWidth(new float[]{30, 30, 30});
           table_for_Customer_Details.setWidthPercentage(110);
           //--- Items table
           PdfPTable my_report_table = new PdfPTable(8);
           // The column weights sum to 98, so the Items column gets 25/98 of the width, about 139
           // of 544.5 points. This array must keep exactly eight entries to match the eight header
           // and data cells added per row.
           my_report_table.setTotalWidth(new float[]{8, 25, 15, 10, 10, 10, 10, 10});
           // English rows are customer name (2 columns) with invoice number, then salesman (2
           // columns) with date. The Urdu branch adds the invoice number first, so its rows are
           // swapped.
           if("English".equals(hModel.getLanguageName())) 
	       {         
        	   PdfPCell empty_data = new PdfPCell(new Phrase("Customer Name : "+ model.getClmCustomerName() ,FontFactory.getFont(FontFactory.HELVETICA, 11,Font.BOLD, BaseColor.BLACK)));
	           empty_data.setBackgroundColor(BaseColor.WHITE);
	           empty_data.setFixedHeight(15);
	           empty_data.setBorderColor(BaseColor.WHITE);
	           empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);   
	           empty_data.setColspan(2);
	           
	           table_for_Customer_Details.addCell(empty_data);
	      
	           PdfPCell name = new PdfPCell(new Phrase("Invoice No : "+model.getClmNo1(),FontFactory.getFont(FontFactory.HELVETICA, 11,Font.BOLD, BaseColor.BLACK)));
	           name.setBackgroundColor(BaseColor.WHITE);
	           name.setFixedHeight(15);
	           name.setBorderColor(BaseColor.WHITE);
	           name.setHorizontalAlignment(Element.ALIGN_LEFT);
	           table_for_Customer_Details.addCell(name);
	           
	           // The salesman lookup happens here, between cell additions, so its result is ready
	           // for the next cell. The same query is repeated in the Urdu branch.
	           try (java.sql.Connection con = dbCon.getConnection()) 
			   {
					// Filters the salesman view by the invoice number. If several rows match, the
					// loop keeps the last name.
					ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman WHERE id='" + model.getClmNo1() + "'");
					while (rs.next()) 
					{
						sales_Name = rs.getString("sales_man");
					}			
				} 
				catch (SQLException ex) 
				{
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}
	           
	           // Of the two alignment calls below, the later one, ALIGN_LEFT, is the one that
	           // stays in effect.
	           PdfPCell paid_Amount = new PdfPCell(new Phrase("Sales Man : "+sales_Name,FontFactory.getFont(FontFactory.HELVETICA, 11,Font.BOLD, BaseColor.BLACK)));
	           paid_Amount.setBackgroundColor(BaseColor.WHITE);
	           paid_Amount.setFixedHeight(15);
	           paid_Amount.setBorderColor(BaseColor.WHITE);
	           paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
	           paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);  
	           paid_Amount.setColspan(2);
	           
	           table_for_Customer_Details.addCell(paid_Amount);
	            
	           PdfPCell contact_cell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormate(model.getClmDate()) + "",FontFactory.getFont(FontFactory.HELVETICA, 11,Font.BOLD, BaseColor.BLACK)));
	           contact_cell.setBackgroundColor(BaseColor.WHITE);
	           contact_cell.setFixedHeight(15);
	           contact_cell.setBorderColor(BaseColor.WHITE);
	           contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	           table_for_Customer_Details.addCell(contact_cell);
		   }
           else
	       {
           	   // RTL run direction is set on each Urdu cell so iText shapes and orders the Urdu
           	   // text right to left. Without it, the letters come out unjoined.
           	   PdfPCell name = new PdfPCell(new Phrase("بل نمبر : "+model.getClmNo1(),font4));
	           name.setBackgroundColor(BaseColor.WHITE);
	           name.setFixedHeight(15);
	           name.setBorderColor(BaseColor.WHITE);
	           name.setHorizontalAlignment(Element.ALIGN_LEFT);
	           name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
	           table_for_Customer_Details.addCell(name);
	           PdfPCell empty_data = new PdfPCell(new Phrase("گاہک کا نام : "+ model.getClmCustomerName() ,font4));
	           empty_data.setBackgroundColor(BaseColor.WHITE);
	           empty_data.setFixedHeight(15);
	           empty_data.setBorderColor(BaseColor.WHITE);
	           empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);   
	           empty_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
	           empty_data.setColspan(2);
	           
	           table_for_Customer_Details.addCell(empty_data);
	           
	           try (java.sql.Connection con = dbCon.getConnection()) 
			   {
					ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman WHERE id='" + model.getClmNo1() + "'");
					while (rs.next()) 
					{
						sales_Name = rs.getString("sales_man");
					}			
				} 
				catch (SQLException ex) 
				{
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}
	           
	           PdfPCell contact_cell = new PdfPCell(new Phrase("تاریخ : "+ sql.getDateFormate(model.getClmDate()) + "",font4));
	           contact_cell.setBackgroundColor(BaseColor.WHITE);
	           contact_cell.setFixedHeight(15);
	           contact_cell.setBorderColor(BaseColor.WHITE);
	           contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	           contact_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
	           table_for_Customer_Details.addCell(contact_cell);
	           
	           PdfPCell paid_Amount = new PdfPCell(new Phrase("سیلزمین کا نام : "+sales_Name,font4));
	           paid_Amount.setBackgroundColor(BaseColor.WHITE);
	           paid_Amount.setFixedHeight(15);
	           paid_Amount.setBorderColor(BaseColor.WHITE);
	           paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
	           paid_Amount.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
	           paid_Amount.setColspan(2);
	           
	           table_for_Customer_Details.addCell(paid_Amount);
	           
	       }
               
	       table_for_Customer_Details.setWidthPercentage(110);
	       
	       // The header cells come from ReportsFun, so their font and colours are set there. Only
	       // the texts differ between the two languages.
	       if("Urdu".equals(hModel.getLanguageName())) 
	       {
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));				
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("چیز"));
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("بیچ #"));
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (%)"));
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ (%)"));
		       my_report_table.addCell(reportsFun.tHeaderCellUrdu("مکمل رقم"));
	        }
	       else
	       {
	    	   my_report_table.addCell(reportsFun.tHeaderCellEng("#"));				
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Items"));
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Batch #"));
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Qty"));
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Amount"));
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Discount (%)"));
		       my_report_table.addCell(reportsFun.tHeaderCellEng("Total Amt"));
	       }
	       
           my_report_table.setSpacingBefore(10);
           my_report_table.setSpacingAfter(10);
           // The item table is widened to 110% to line up with the customer table and the combined
           // totals table, which use the same percentage.
           my_report_table.setWidthPercentage(110);
           Formatter formatter = new Formatter();
           // Serial number for the first column, counted per returned row, so the first item shows
           // 1.
           int srNo = 0;

           //-get data from database             
           try (java.sql.Connection con = dbCon.getConnection()) 
		   {                              
            	// Joins each invoice line to its product (for the name) and its unit of measure.
            	// No uom column is read, so the second join only drops lines whose product has no
            	// matching unit row. No ORDER BY is given, so rows print in the order the database
            	// returns them.
            	String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt, i.batch_no"
                       + " FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id INNER JOIN tbl_uom AS u ON p.uom = u.id"
                       + " WHERE i.invoice_id='"+model.getClmNo1()+"' ";
                
				ResultSet rs = dbCon.csExecuteQuery(con, qury);
				while (rs.next()) 
				{
					// The language is checked again for every row. Each row adds exactly eight
					// cells, so the table stays aligned to its eight columns. A short row would
					// shift every later cell.
					if("Urdu".equals(hModel.getLanguageName())) 
					{
						srNo++;
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" +srNo));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + rs.getString("p_name")));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + rs.getString("batch_no")));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("price")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));					
					}
					else
			        {
						srNo++;
	                    my_report_table.addCell(reportsFun.tDataCellEng("" +srNo));
	                    my_report_table.addCell(reportsFun.tDataCellEng("" + rs.getString("p_name")));
	                    my_report_table.addCell(reportsFun.tDataCellEng("" + rs.getString("batch_no")));
	                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("price")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
	                    my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));					
					}
				}                  
            } 
            catch (SQLException ex) 
		    {
               Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
           }
           
           // Stays 0 if the customer query fails or finds no row. calcTotalBalance then sums
           // ledger rows for customer_id 0.
           int customer_Id = 0;
           //-get data from database             
           try (java.sql.Connection con = dbCon.getConnection()) 
		   {
           	 
	           	// The customer is matched by name, not by id. If two customers share the name, the
	           	// last row's id wins.
	           	String 	qury34 = "select  * from   tbl_customer\n" +
	                          "WHERE name="+sql.getPString(model.getClmCustomerName())+"";
	
	               ResultSet rs34 = dbCon.csExecuteQuery(con, qury34);
					while (rs34.next()) 
					{
						customer_Id = rs34.getInt("id");
					} 
							
           } catch (SQLException ex) {
               Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
           }
                  
           // Five equal-weight columns. This table forms the left half of the bottom section and
           // stays without rows when the invoice has no visible note.
           PdfPTable balance_Details = new PdfPTable(5);
           balance_Details.setTotalWidth(new float[]{7, 7, 7, 7, 7});
           balance_Details.setWidthPercentage(100);
           balance_Details.setHorizontalAlignment(Element.ALIGN_LEFT);
           
           try (java.sql.Connection con = dbCon.getConnection()) 
		   {
           
        	    // Only a note whose status is exactly 'Show' is printed. Any other status, or no
        	    // invoice row, leaves the note area empty.
        	    String qury3 = "SELECT inv_note FROM tbl_invoice WHERE id='" + model.getClmNo1()+ "' AND inv_note_status = 'Show' ";
        	  
				ResultSet rs3 = dbCon.csExecuteQuery(con, qury3);
				
				// Only the first matching row is used, since this is an if, not a loop.
				if (rs3.next()) 
				{
		
					// In Urdu the 3-column header is left out, so one more blank header cell
					// is added to fill the 5-column row.
					if(!"Urdu".equals(hModel.getLanguageName())) 
					{
						// colspan is set on the cell returned by addCell
						balance_Details.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note")).setColspan(3);
					}	
					else
					{
						balance_Details.addCell(reportsFun.tHeaderCellEng(""));
					}
					
					balance_Details.addCell(reportsFun.tHeaderCellEng(""));
					balance_Details.addCell(reportsFun.tHeaderCellEng(""));
					balance_Details.addCell(reportsFun.tHeaderCellEng(""));
					balance_Details.addCell(reportsFun.tHeaderCellEng(""));
					
					// Spans all five columns at a fixed 32-point height, so a long note is clipped
					// rather than growing the cell.
					PdfPCell cell4 = new PdfPCell(new Phrase(rs3.getString("inv_note"), FontFactory.getFont(FontFactory.HELVETICA, 11,Font.NORMAL, BaseColor.BLACK)));
					cell4.setBackgroundColor(BaseColor.WHITE);
					cell4.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
					cell4.setVerticalAlignment(Element.ALIGN_TOP);
					cell4.setFixedHeight(32);
					cell4.setColspan(5);
					balance_Details.addCell(cell4);      
                }				
			} 
			catch (SQLException ex) 
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}

	       // The totals box uses 50% of its containing cell, split evenly between label and value.
	       // Cells are added in pairs, so each pair makes one row.
	       PdfPTable invoice_Information_table = new PdfPTable(2);
	       invoice_Information_table.setWidthPercentage(50);
	       invoice_Information_table.setTotalWidth(new float[]{25,25});
	       
	       // All totals start at 0, and that is what prints if the invoice query fails or finds no
	       // invoice.
	       double total_Invoice_amount = 0, total_Invoice_discount = 0,total_Invoice_charges = 0,total_Invoice_tax = 0,
	    		  total_Amount_after_Charges = 0, invoice_Amount_paid = 0 , 
	    		  total_Invoice_amount_Remaining=0, total_Customer_amount_Balance = 0,grand_Invoice_amount = 0, adjustment_Amount =  0;
           
	       try (java.sql.Connection con = dbCon.getConnection()) 
		   {
				// Reads the invoice header row. If several rows came back, the last one's values
				// would be kept.
				String qury1 = "SELECT * FROM tbl_invoice WHERE id='" +model.getClmNo1()+ "' ";

				ResultSet rs1 = dbCon.csExecuteQuery(con, qury1);
				
				while (rs1.next()) {

					//Total Invoice Amount 
					total_Invoice_amount = rs1.getDouble("total");

					//Total Invoice Discount Amount
					total_Invoice_discount =rs1.getDouble("discount");
					
					//Total Invoice Charges Amount
					total_Invoice_charges = rs1.getDouble("charges");
					
					//Total Invoice Tax Amount
					total_Invoice_tax = rs1.getDouble("tax");

					//Total Invoice Amount Paid
					invoice_Amount_paid = rs1.getDouble("paid");
					
					//Total Invoice Amount Remaining
					total_Invoice_amount_Remaining = rs1.getDouble("balance");
					
					// Charges are added before any discount, so a percentage discount also applies
					// to the charges.
					double afterChares = total_Invoice_amount + total_Invoice_charges;
					
					// A stored discount amount of 0 or less means the percentage is used instead.
					// Example: total 1000, charges 50, discount 0, discount_in_per 10 gives
					// afterChares 1050 and a discount of 105. A positive stored discount is used
					// as it is.
					if(rs1.getDouble("discount") <= 0) 
					{
						
						total_Invoice_discount = (afterChares * rs1.getDouble("discount_in_per")) /100;
					}
					else
					{
						total_Invoice_discount = rs1.getDouble("discount");
					}
					
					// Tax is treated as a percentage of the discounted amount. Continuing the
					// example with tax 5: 1050 − 105 = 945, plus 945 × 5 / 100 = 47.25, gives
					// 992.25 for "Total Amount".
					total_Amount_after_Charges = (afterChares - total_Invoice_discount) + (((afterChares - total_Invoice_discount) * total_Invoice_tax) / 100);

			    }	
			} 
			catch (SQLException ex) 
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}

	     
       //Customer balance before this invoice
        double test = calcTotalBalance(customer_Id, model.getClmNo1());
       // Ledger total for this customer up to but not including this invoice's ledger entry. See
       // calcTotalBalance.
       total_Customer_amount_Balance = test;
       // Total payable is this invoice's stored balance plus the earlier balance. Example: balance
       // 300 and previous balance 1200 give 1500. The computed total amount and the paid amount
       // are shown but not used here.
       grand_Invoice_amount = total_Invoice_amount_Remaining  + total_Customer_amount_Balance;
 
		
        PdfPCell total_Amount_cells, total_Amount_cells_Data, total_Discount_cells, total_Discount_cells_Data,
	        total_Charges_cells,total_Charges_cells_Data,total_Tax_cells,total_Tax_cells_Data, 
	        total_Amount_after_Discount_cells, total_Amount_after_Discount_cells_Data,
	        total_Amount_paid_Cells,total_Amount_paid_Cells_data,
	        total_Invoice_amount_Cells, total_Invoice_amount_Cells_data, 
	        total_Previous_amount_Cells, total_Previous_amount_Cells_data, total_Grand_amount_Cells, total_Grand_amount_Cells_data;
        
        // In English each label cell goes into the *_cells variable and its value into *_Data. The
        // Urdu branch does the reverse. The cells are added in the same order below, so English
        // rows read label then value and Urdu rows read value then label.
        if("English".equals(hModel.getLanguageName())) 
	    {
	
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
			
			total_Amount_paid_Cells=new PdfPCell(new Phrase("Paid Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
			total_Amount_paid_Cells_data=new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
			
			total_Invoice_amount_Cells = new PdfPCell(new Phrase("Invoice Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
			total_Invoice_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
			
			total_Previous_amount_Cells = new PdfPCell(new Phrase("Previous Bal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
			total_Previous_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
			
			total_Grand_amount_Cells = new PdfPCell(new Phrase("Total Payable", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
			total_Grand_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
       }
       else
       {
		   // The Urdu totals use bf at size 12 rather than the size-11 Helvetica of the English
		   // branch.
		   total_Amount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(),new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
		   total_Amount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Amount_cells_Data = new PdfPCell(new Phrase("کل",new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));		
		   total_Amount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(),new Font(bf, 12, Font.NORMAL)));
		   total_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Discount_cells_Data = new PdfPCell(new Phrase("کل رعايت",new Font(bf, 12, Font.NORMAL)));
		   total_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Charges_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(),new Font(bf, 12, Font.NORMAL)));
		   total_Charges_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Charges_cells_Data = new PdfPCell(new Phrase("اخراجات",new Font(bf, 12, Font.NORMAL)));
		   total_Charges_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Tax_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(),new Font(bf, 12, Font.NORMAL)));
		   total_Tax_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Tax_cells_Data = new PdfPCell(new Phrase("ٹیکس (٪):",new Font(bf, 12, Font.NORMAL)));
		   total_Tax_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Amount_after_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(),new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
		   total_Amount_after_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("مجموعی رقم",new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));	
		   total_Amount_after_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Amount_paid_Cells=new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(),new Font(bf, 12, Font.NORMAL)));
		   total_Amount_paid_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Amount_paid_Cells_data=new PdfPCell(new Phrase("ادائیگی کی رقم ",new Font(bf, 12, Font.NORMAL)));
		   total_Amount_paid_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Invoice_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(),new Font(bf, 12, Font.NORMAL)));
		   total_Invoice_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("بل کی رقم",new Font(bf, 12, Font.NORMAL)));
		   total_Invoice_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Previous_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(),new Font(bf, 12, Font.NORMAL)));
		   total_Previous_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Previous_amount_Cells_data = new PdfPCell(new Phrase("پچھلا بیلنس",new Font(bf, 12, Font.NORMAL)));
		   total_Previous_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   
		   total_Grand_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(),new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
		   total_Grand_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		   total_Grand_amount_Cells_data = new PdfPCell(new Phrase("کل قابل ادائیگی",new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
		   total_Grand_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
       }
		
		// Every totals cell gets a fixed 22-point height. A value longer than the cell width is
		// clipped rather than wrapped onto a taller row.
		total_Amount_cells.setFixedHeight(22);
		total_Amount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
		total_Amount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// The gray background marks the three key rows: subtotal, total amount, and total payable.
		// Their text was created in white to stand out on it.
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
		

		// Places the note table and the totals table side by side, weighted 60:50. At 544.5 points
		// that is about 297 and 247.5 points.
		PdfPTable table_Concatenate = new PdfPTable(2);
		table_Concatenate.setTotalWidth(new float[]{60,50});
		table_Concatenate.setWidthPercentage(110);
		
		// Wrapping a table in a borderless cell nests it. The padding keeps a small gap between
		// the two halves.
		PdfPCell customer_Balance_table_Cell = new PdfPCell(balance_Details);
		customer_Balance_table_Cell.setPaddingRight(5);
		customer_Balance_table_Cell.setBorder(0);
		table_Concatenate.addCell(customer_Balance_table_Cell);
		
		PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoice_Information_table);
		invoice_Balance_table_Cell.setBorder(0);
		invoice_Balance_table_Cell.setPaddingLeft(5);
		table_Concatenate.addCell(invoice_Balance_table_Cell);			
	
	    //This is page footer
	reportsFun.reportFooterForPortrait(writer, document);

	// The customer block, items, and bottom section are added only now, after all queries have
	// finished, so they follow the title in this order.
	document.add(table_for_Customer_Details);
	document.add(my_report_table);	
	document.add(table_Concatenate);

	// Closing the document finishes the PDF bytes. The footer stamping below needs this complete
	// output as its input.
	document.close();

	// Each branch stamps the footer at x = page width − 35 and y = 15. For A4 the width is 595, so
	// x is 560, near the bottom-right corner.
	if(Setting.WEB_RUN) 
	{
		byte[] bytes = FileUtils.readFileToByteArray(file);
		// Opening the output stream empties the file, so its bytes must be read first, as in the
		// line above.
		FileOutputStream fout = new FileOutputStream(file);
		reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth()- 35, 15);
		// The public URL is created and the report opened only after the web UI's next update. If
		// the URL conversion throws, path stays null and openReport still gets called with null.
		WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() ->
		{
			String path = null;
			try {
				path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
			} catch (MalformedURLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
			reportsFun.openReport(path);
		});
	} 
	else if(Setting.IS_DESKTOP) 
	{
		// The stream is reset after its bytes are copied, so the stamped output alone is written back.
		byte[] bytes = outputStream.toByteArray();
		outputStream.reset();
		reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth()- 35, 15);
		reportsFun.openReport(outputStream);
	} 
	else 
	{
		// Same read-then-rewrite step as the web branch, for the device file path.
		byte[] bytes = FileUtils.readFileToByteArray(file);
		FileOutputStream fout = new FileOutputStream(file);
		reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth()- 35, 15);
		// If no PDF viewer service is available on the platform, the file is written but nothing
		// is opened.
		Services.get(PdfViewerService.class).ifPresent( t->t.openPdf(file));
	}
        
    } catch (DocumentException | IOException ex) {
        // This one catch covers the whole method, so a font, file, or stamping failure skips every
        // later step, including opening the report.
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
       }
    }
   
   /**
    * Returns the sum of ledger amounts for the customer that come before this invoice's ledger
    * entry. It runs in two passes: the first finds a cut-off id, and the second sums amounts up to
    * that cut-off.
    */
   private double calcTotalBalance(int customerId,int invoiceId) 
	   {
	       double totalBalance=0;
	       // Starting value for an empty ledger, so the sum then only includes rows with id 0.
	       String oprationledgerId="= 0";
	       
	       try (java.sql.Connection con = dbCon.getConnection()) 
			{
				// Reads the whole ledger, for every customer, in the order the database returns
				// it.
				ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
				
				while (rs2.next()) 
				{				
					// Matches only the exact description text "Invoice # <id> (Cash)" or "(Bank)".
					// The entry for this invoice itself is excluded with a strict less-than, so the
					// result is the balance before this invoice.
					if(rs2.getString("description").equals("Invoice # "+invoiceId+" (Cash)") || rs2.getString("description").equals("Invoice # "+invoiceId+" (Bank)")) 
					{
					   oprationledgerId=" < " + rs2.getInt("id");
					   break;
					}
					// Each row that does not match moves the cut-off to include it. If no
					// description matches, the cut-off ends as "<= last row's id". Example: ids 1
					// to 5 with the match at 4 give "< 4", so ids 1 to 3 are summed.
					oprationledgerId=" <= " + rs2.getInt("id");
				} 
			} 
	         catch (SQLException ex) 
			{
	             Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
	         }
	      
	
	      // The cut-off text from the first pass is placed straight after "id", giving for example
	      // "id < 4".
	      String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = "+customerId+" AND id "+oprationledgerId+"";
	
	         try (java.sql.Connection con = dbCon.getConnection()) 
			 {
				ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
				while (rs2.next()) 
				{
					// Amounts are added with their stored signs, so the result can be negative. No
					// rows gives 0.
					totalBalance +=rs2.getDouble("amount");
				}		
			} 
	         catch (SQLException ex) 
			{
	             Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
	         }	  	
	         // If either query fails, the error is logged and whatever has been summed so far is
	         // returned.
	         return totalBalance;	
	   }
  
   /**
    * Returns the date that lies day days before today, formatted as yyyy-MM-dd in the default time
    * zone.
    */
   private String get_Remaining_days(int day)
   {
       Calendar cal = Calendar.getInstance();
       // Subtracting a negative day moves forward, so −3 gives the date three days ahead, and 0
       // gives today.
       cal.add(Calendar.DAY_OF_MONTH, -day);
       SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
       String s=formatter.format(cal.getTime());
       return s;
   }

}
