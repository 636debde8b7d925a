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

import javafx.collections.ObservableList;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class MultipleInvoiceDetailReport  {

    private ObservableList<InvoiceDetailModel> model;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    private File file = null;
    private Model hModel; 
    private PlatformSpecific platformSpecific;
    private Connection dbCon;
    
    public MultipleInvoiceDetailReport(Model hModel, TableView<InvoiceDetailModel> table,DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new Connection(hModel);
        this.model = table.getItems();
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String sales_Name = "";
        SQL sql = new SQL(hModel);
        try {
            Document document = new Document(PageSize.A4,  50, 50, 50, 50);
            PdfWriter writer = null;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/InvoiceDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/InvoiceDetail.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            ReportsFun reportsFun = new ReportsFun(hModel);
            document.open();
            for(InvoiceDetailModel model:this.model){
                if(model.getClmPrintStatus().isSelected()){
                sales_Name = "";
                reportsFun.reportHeader(document);
                    BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                    Font font4 = new Font(bf, 11, Font.BOLD);
                    PdfPTable table_For_Title = new PdfPTable(1);
                    table_For_Title.setWidthPercentage(100);
                    table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        table_For_Title.addCell(reportsFun.headerTextUrdu("بل کی تفصیلات"));
                    } else {
                        table_For_Title.addCell(reportsFun.headerTextEng("Invoice Detail"));
                    }
                    table_For_Title.setWidthPercentage(100);

                    document.add(table_For_Title);

                    
                    PdfPTable table_for_Customer_Details = new PdfPTable(3);
                    table_for_Customer_Details.setTotalWidth(new float[]{30, 30, 30});
                    table_for_Customer_Details.setWidthPercentage(110);

                    PdfPTable my_report_table = new PdfPTable(8);
                    my_report_table.setTotalWidth(new float[]{8, 25, 15, 10, 10, 10, 10, 10});
                    if ("English".equals(hModel.getLanguageName())) {
                        PdfPCell empty_data = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                        empty_data.setBackgroundColor(BaseColor.WHITE);
                        empty_data.setFixedHeight(15);
                        empty_data.setBorderColor(BaseColor.WHITE);
                        empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                        empty_data.setColspan(2);
                        table_for_Customer_Details.addCell(empty_data);

                        PdfPCell name = new PdfPCell(new Phrase("Invoice No : " + model.getClmNo1(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                        name.setBackgroundColor(BaseColor.WHITE);
                        name.setFixedHeight(15);
                        name.setBorderColor(BaseColor.WHITE);
                        name.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_for_Customer_Details.addCell(name);

                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman WHERE id='"+model.getClmNo1()+"'");
                            while (rs.next()) {
                                sales_Name = rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        PdfPCell paid_Amount = new PdfPCell(new Phrase("Sales Man : " + sales_Name, FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                        paid_Amount.setBackgroundColor(BaseColor.WHITE);
                        paid_Amount.setFixedHeight(15);
                        paid_Amount.setBorderColor(BaseColor.WHITE);
                        paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
                        paid_Amount.setColspan(2);
                        table_for_Customer_Details.addCell(paid_Amount);
                        
                        PdfPCell contact_cell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormate(model.getClmDate()) + "", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                        contact_cell.setBackgroundColor(BaseColor.WHITE);
                        contact_cell.setFixedHeight(15);
                        contact_cell.setBorderColor(BaseColor.WHITE);
                        contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_for_Customer_Details.addCell(contact_cell); 
                    } else {

                        PdfPCell name = new PdfPCell(new Phrase("بل نمبر : " + model.getClmNo1(), font4));
                        name.setBackgroundColor(BaseColor.WHITE);
                        name.setFixedHeight(15);
                        name.setBorderColor(BaseColor.WHITE);
                        name.setHorizontalAlignment(Element.ALIGN_LEFT);
                        name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        table_for_Customer_Details.addCell(name);

                        PdfPCell empty_data = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                        empty_data.setBackgroundColor(BaseColor.WHITE);
                        empty_data.setFixedHeight(15);
                        empty_data.setBorderColor(BaseColor.WHITE);
                        empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                        empty_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        empty_data.setColspan(2);
                        table_for_Customer_Details.addCell(empty_data);
                        
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman WHERE id='"+model.getClmNo1()+"'");
                            while (rs.next()) {
                                sales_Name = rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        
                        
                        
                        PdfPCell contact_cell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormate(model.getClmDate()) + "", font4));
                        contact_cell.setBackgroundColor(BaseColor.WHITE);
                        contact_cell.setFixedHeight(15);
                        contact_cell.setBorderColor(BaseColor.WHITE);
                        contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        contact_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        table_for_Customer_Details.addCell(contact_cell);

                        PdfPCell paid_Amount = new PdfPCell(new Phrase("سیلزمین کا نام : " + sales_Name, font4));
                        paid_Amount.setBackgroundColor(BaseColor.WHITE);
                        paid_Amount.setFixedHeight(15);
                        paid_Amount.setBorderColor(BaseColor.WHITE);
                        paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
                        paid_Amount.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        paid_Amount.setColspan(2);
                        table_for_Customer_Details.addCell(paid_Amount);

                    }
                    table_for_Customer_Details.setWidthPercentage(110);

                    
                    if ("Urdu".equals(hModel.getLanguageName())) {      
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
                    my_report_table.setSpacingBefore(10);
                    my_report_table.setSpacingAfter(10);
                    my_report_table.setWidthPercentage(110);
                    Formatter formatter = new Formatter();
                    
                    
                    int srNo = 0;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt, i.batch_no FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id INNER JOIN tbl_uom AS u ON p.uom = u.id WHERE i.invoice_id='"+model.getClmNo1()+"' ";
                        ResultSet rs = dbCon.csExecuteQuery(con, qury);
                        while (rs.next()) {
                            srNo = srNo + 1;
                            if ("Urdu".equals(hModel.getLanguageName())) {
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + (srNo)));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + rs.getString("p_name")));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + rs.getString("batch_no")));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("price")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
                            } else {
                                my_report_table.addCell(reportsFun.tDataCellEng("" + (srNo)));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + rs.getString("p_name")));   
                                my_report_table.addCell(reportsFun.tDataCellEng("" + rs.getString("batch_no")));   
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("price")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
                            }
                        } 
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                     int customer_Id =0;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                    String  qury34 = "select  * from   tbl_customer\n"
                                    + "WHERE name=" + sql.getPString(model.getClmCustomerName()) + "";
                    
                            ResultSet rs34 = dbCon.csExecuteQuery(con, qury34);
                            while (rs34.next()) {
                                customer_Id = rs34.getInt("id");
                    }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    PdfPTable balance_Details = new PdfPTable(5);
                    balance_Details.setTotalWidth(new float[]{7, 7, 7, 7, 7});
                    balance_Details.setWidthPercentage(100);
                    balance_Details.setHorizontalAlignment(Element.ALIGN_LEFT);

                    try (java.sql.Connection con = dbCon.getConnection()) {
                        String qury3 = "SELECT inv_note FROM tbl_invoice WHERE id='"+model.getClmNo1()+"' AND inv_note_status = 'Show' ";
                        ResultSet rs3 = dbCon.csExecuteQuery(con, qury3);
                        if (rs3.next()) {

                            if (!("Urdu".equals(hModel.getLanguageName()))) {
                                balance_Details.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note")).setColspan(3);
                            } else {
                                balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            }
                            
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            

                            PdfPCell cell4 = new PdfPCell(new Phrase(rs3.getString("inv_note"), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL, BaseColor.BLACK)));
                            cell4.setBackgroundColor(BaseColor.WHITE);
                            cell4.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                            cell4.setVerticalAlignment(Element.ALIGN_TOP);
                            cell4.setFixedHeight(32);
                            cell4.setColspan(5);
                            balance_Details.addCell(cell4);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    PdfPTable invoice_Information_table = new PdfPTable(2);
                    invoice_Information_table.setWidthPercentage(50);
                    invoice_Information_table.setTotalWidth(new float[]{25, 25});
                    
                    double total_Invoice_amount = 0;
                    double total_Invoice_discount = 0;
                    double total_Invoice_charges = 0;
                    double total_Invoice_tax = 0;
                    double total_Amount_after_Charges = 0;
                    double invoice_Amount_paid = 0;
                    double total_Invoice_amount_Remaining = 0;
                    double total_Customer_amount_Balance = 0;
                    double grand_Invoice_amount = 0;
                    double adjustment_Amount = 0;

                    try (java.sql.Connection con = dbCon.getConnection()) {
                        String qury1 = "SELECT * FROM tbl_invoice WHERE id='"+model.getClmNo1()+"' ";
                        ResultSet rs1 = dbCon.csExecuteQuery(con, qury1);
                        while (rs1.next()) {

                            total_Invoice_amount = rs1.getDouble("total");
                            total_Invoice_discount = rs1.getDouble("discount");
                            total_Invoice_charges = rs1.getDouble("charges");
                            total_Invoice_tax = rs1.getDouble("tax");
                            invoice_Amount_paid = rs1.getDouble("paid");
                            total_Invoice_amount_Remaining = rs1.getDouble("balance");
                            double afterChares = total_Invoice_amount + total_Invoice_charges;
                            if (rs1.getDouble("discount") <= 0) {

                                total_Invoice_discount = (afterChares * rs1.getDouble("discount_in_per")) / 100;
                            } else {
                                total_Invoice_discount = rs1.getDouble("discount");
                            }

                            total_Amount_after_Charges =(afterChares - total_Invoice_discount)
                                    + ((afterChares - total_Invoice_discount) * total_Invoice_tax) / 100;
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    
                    total_Customer_amount_Balance = calcTotalBalance(customer_Id, model.getClmNo1());
                    grand_Invoice_amount = (total_Customer_amount_Balance) - (total_Invoice_amount_Remaining);
                    

                    PdfPCell total_Amount_cells;
                    PdfPCell total_Amount_cells_Data;
                    PdfPCell total_Discount_cells;
                    PdfPCell total_Discount_cells_Data;
                    PdfPCell total_Charges_cells;
                    PdfPCell total_Charges_cells_Data;
                    PdfPCell total_Tax_cells;
                    PdfPCell total_Tax_cells_Data;
                    PdfPCell total_Amount_after_Discount_cells;
                    PdfPCell total_Amount_after_Discount_cells_Data;
                    PdfPCell total_Amount_paid_Cells;
                    PdfPCell total_Amount_paid_Cells_data;
                    PdfPCell total_Invoice_amount_Cells;
                    PdfPCell total_Invoice_amount_Cells_data;
                    PdfPCell total_Previous_amount_Cells;
                    PdfPCell total_Previous_amount_Cells_data;
                    PdfPCell total_Grand_amount_Cells;
                    PdfPCell total_Grand_amount_Cells_data;

                    if ("English".equals(hModel.getLanguageName())) {
                        total_Amount_cells = new PdfPCell(new Phrase("Subtotal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                        total_Amount_cells_Data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_amount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));

                        total_Discount_cells = new PdfPCell(new Phrase("Discount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                        total_Discount_cells_Data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_discount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                        total_Charges_cells = new PdfPCell(new Phrase("Charges", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                        total_Charges_cells_Data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_charges).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                        total_Tax_cells = new PdfPCell(new Phrase("Tax (%)", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                        total_Tax_cells_Data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_tax).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                        total_Amount_after_Discount_cells = new PdfPCell(new Phrase("Total Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                        total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Amount_after_Charges).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL, BaseColor.WHITE)));

                        total_Amount_paid_Cells = new PdfPCell(new Phrase("Paid Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                        total_Amount_paid_Cells_data = new PdfPCell(new Phrase("" + formatter.getAmtVal(invoice_Amount_paid).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                        total_Invoice_amount_Cells = new PdfPCell(new Phrase("Invoice Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                        total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                        total_Previous_amount_Cells = new PdfPCell(new Phrase("Previous Bal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                        total_Previous_amount_Cells_data = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));

                        total_Grand_amount_Cells = new PdfPCell(new Phrase("Total Payable", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                        total_Grand_amount_Cells_data = new PdfPCell(new Phrase("" + formatter.getAmtVal(grand_Invoice_amount).toPlainString(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                    } else {
                        total_Amount_cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_amount).toPlainString(), new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                        total_Amount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_cells_Data = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                        total_Amount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Discount_cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_discount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Discount_cells_Data = new PdfPCell(new Phrase("کل رعایت", new Font(bf, 12, Font.NORMAL)));
                        total_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Charges_cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_charges).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Charges_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Charges_cells_Data = new PdfPCell(new Phrase("اخراجات", new Font(bf, 12, Font.NORMAL)));
                        total_Charges_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Tax_cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_tax).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Tax_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Tax_cells_Data = new PdfPCell(new Phrase("ٹیکس (٪):", new Font(bf, 12, Font.NORMAL)));
                        total_Tax_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Amount_after_Discount_cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Amount_after_Charges).toPlainString(), new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                        total_Amount_after_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                        total_Amount_after_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Amount_paid_Cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(invoice_Amount_paid).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Amount_paid_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_paid_Cells_data = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                        total_Amount_paid_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Invoice_amount_Cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Invoice_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                        total_Invoice_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Previous_amount_Cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Previous_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Previous_amount_Cells_data = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                        total_Previous_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        total_Grand_amount_Cells = new PdfPCell(new Phrase("" + formatter.getAmtVal(grand_Invoice_amount).toPlainString(), new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                        total_Grand_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Grand_amount_Cells_data = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD, BaseColor.WHITE)));
                        total_Grand_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    }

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

                    PdfPTable table_Concatenate = new PdfPTable(2);
                    table_Concatenate.setTotalWidth(new float[]{60, 50});
                    table_Concatenate.setWidthPercentage(110);

                    PdfPCell customer_Balance_table_Cell = new PdfPCell(balance_Details);
                    customer_Balance_table_Cell.setPaddingRight(5);
                    customer_Balance_table_Cell.setBorder(0);
                    table_Concatenate.addCell(customer_Balance_table_Cell);

                    PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoice_Information_table);
                    invoice_Balance_table_Cell.setBorder(0);
                    invoice_Balance_table_Cell.setPaddingLeft(5);
                    table_Concatenate.addCell(invoice_Balance_table_Cell);

                    reportsFun.reportFooterForPortrait(writer, document);

                    document.add(table_for_Customer_Details);
                    document.add(my_report_table);

                    document.add(table_Concatenate);   
                         document.newPage();
                }
            }
           
            document.close();
            if (Setting.WEB_RUN) {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth()-35, 15);
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }             
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth()-35, 15);
                    reportsFun.openReport(outputStream);
                } else {
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth()-35, 15);
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }

            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

   // Sums the customer's ledger amounts up to (excluding) this invoice's cash or bank entry
   private  double calcTotalBalance(int customerId,int invoiceId){
       
       double totalBalance =0.0;
       String oprationledgerId = "= 0";
       try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con,"SELECT * FROM tbl_customer_ledger");
            while (rs2.next()) {
                if (rs2.getString("description").equals("Invoice # " + invoiceId + " (Cash)") || rs2.getString("description").equals("Invoice # " + invoiceId + " (Bank)")) {
                    oprationledgerId = " < " + rs2.getInt("id");
                    break;
                } else {
                    oprationledgerId = " <= " + rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

            String  qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId;
       try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con,qry1);
            while (rs2.next()) {
                totalBalance += rs2.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
            return totalBalance;
    }  
    private String get_Remaining_days(int day) {
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.add(Calendar.DATE, -day); // subtracts remaining days
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }
}
