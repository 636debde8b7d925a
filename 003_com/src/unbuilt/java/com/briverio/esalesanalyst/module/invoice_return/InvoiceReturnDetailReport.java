package com.briverio.esalesanalyst.module.invoice_return;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class InvoiceReturnDetailReport {

    private InvoiceReturnDetailModel model;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    private File file = null;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;

    /**
     * Both constructors store the same state: the report source row, the search combo box and the
     * two date pickers. The pickers and combo box only choose the subtitle text and are never used
     * to filter the query.
     */
    public InvoiceReturnDetailReport(Model hModel, TableView<InvoiceReturnDetailModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(hModel);
        // Takes the row currently selected in the table. With no selection model is null, and
        // reportGenerate fails as soon as it reads the invoice number.
        model = (InvoiceReturnDetailModel) table.getSelectionModel().getSelectedItem();
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;

    }

    /*Constructor to set all values and class object...*/
    public InvoiceReturnDetailReport(Model hModel, InvoiceReturnDetailModel model, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(hModel);
        this.model = model;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /*------>>>finction______For_______Report_______Generate<<<----------*/
    public void reportGenerate() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        String sales_Name = "";

        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

        try {
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer = null;

            // The order of the checks matters: WEB_RUN is tested before IS_DESKTOP, so a web run
            // never takes the in-memory path even if both flags are set.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/InvoiceReturn.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/InvoiceReturn.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            document.open();

            ReportsFun reportsFun = new ReportsFun(hModel);
            reportsFun.reportHeader(document);

            // This font is embedded with Identity-H encoding so that Urdu glyphs render. The
            // built-in Helvetica font cannot show them.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", "Identity-H", true);
            Font font4 = new Font(bf, 11, Font.BOLD);
            
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
            
            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);
            
            if ("Urdu".equals(hModel.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("انوائس واپسی کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Invoice Return Detail"));
            }
            
            // The subtitle comes from three cases. When both dates are set it shows a dd/MM/yyyy
            // range. When the controls are present but a date is missing it shows the combo
            // selection, which needs a selected item or it fails with a null pointer. When any
            // control is null it shows a fixed daily label.
            if ((cbxSearchRecord != null) && (dpkStartDate != null) && (dpkEndDate != null)) {
                if ((dpkStartDate.getValue() != null) && (dpkEndDate.getValue() != null)) {

                    // The selected dates are parsed into new pickers only to read them back again.
                    // The range text equals the formatted original values.
                    DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                    DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        table_For_Title1.addCell(reportsFun.headerTextUrdu(dateFormatter.format(datePicker1.getValue()) + " -  " + dateFormatter.format(datePicker2.getValue())));
                    } else {
                        table_For_Title1.addCell(reportsFun.headerTextEng(dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter.format(datePicker2.getValue())));
                    }

                } else {
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        table_For_Title1.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                    } else {
                        table_For_Title1.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                    }

                }
            } else {

                if ("Urdu".equals(hModel.getLanguageName())) {
                    table_For_Title1.addCell(reportsFun.headerTextUrdu("روزانہ کی رپورٹ"));
                } else {
                    table_For_Title1.addCell(reportsFun.headerTextEng("Daily Report"));
                }

            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            
            table_For_Title1.setWidthPercentage(100);
            document.add(table_For_Title1);

            PdfPTable table_for_Customer_Details = new PdfPTable(3);
            // Three equal relative widths give each customer detail cell a third of the row. The
            // cells are added in reading order and wrap after every third cell.
            table_for_Customer_Details.setTotalWidth(new float[]{30, 30, 30});
            table_for_Customer_Details.setWidthPercentage(110f);
            
            PdfPTable my_report_table = new PdfPTable(8);
            // Eight relative widths must match the eight header cells and the eight data cells
            // added per row. Otherwise rows shift into the wrong columns.
            my_report_table.setTotalWidth(new float[]{8, 25, 15, 10, 10, 10, 10, 10});
             SQL sql=new SQL(hModel);

            // The header block only has an English branch. Any language other than "English", not
            // only Urdu, takes the right-to-left Urdu layout below.
            if ("English".equals(hModel.getLanguageName())) {

                PdfPCell name = new PdfPCell(new Phrase("Invoice No : " + model.getClmNo1(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                name.setBackgroundColor(BaseColor.WHITE);
                name.setFixedHeight(15);
                name.setBorderColor(BaseColor.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(name);

                PdfPCell totalamount = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                totalamount.setBackgroundColor(BaseColor.WHITE);
                totalamount.setFixedHeight(15);
                totalamount.setBorderColor(BaseColor.WHITE);
                totalamount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(totalamount);

                 PdfPCell empty_data = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                empty_data.setBackgroundColor(BaseColor.WHITE);
                empty_data.setFixedHeight(15);
                empty_data.setBorderColor(BaseColor.WHITE);
                empty_data.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(empty_data);

                PdfPCell contact_cell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormate(model.getClmDate()) + "", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                contact_cell.setBackgroundColor(BaseColor.WHITE);
                contact_cell.setFixedHeight(15);
                contact_cell.setBorderColor(BaseColor.WHITE);
                contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(contact_cell);
                
                PdfPCell no_record = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLACK)));
                no_record.setBackgroundColor(BaseColor.WHITE);
                no_record.setFixedHeight(15);
                no_record.setBorderColor(BaseColor.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(no_record);
                
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("Select sales_man from vew_salesman_invoice_return WHERE invoice_id=?")) {
                ps.setString(1, String.valueOf(model.getClmNo1()));
                ResultSet rs = ps.executeQuery();
                // If the view returns several rows, the last sales_man read is shown. With no rows
                // the name stays empty, and a SQL error is only logged, so the PDF still renders.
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
                table_for_Customer_Details.addCell(paid_Amount);

            } else {
                PdfPCell name = new PdfPCell(new Phrase(":بل نمبر " + model.getClmNo1(), font4));
                name.setBackgroundColor(BaseColor.WHITE);
                name.setFixedHeight(15);
                name.setBorderColor(BaseColor.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(name);

                PdfPCell totalamount = new PdfPCell(new Phrase("", font4));
                totalamount.setBackgroundColor(BaseColor.WHITE);
                totalamount.setFixedHeight(15);
                totalamount.setBorderColor(BaseColor.WHITE);
                totalamount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(totalamount);


                // Unlike the cells around it, this Phrase gets no font4, so it uses the default
                // font, which may not render Urdu glyphs.
                PdfPCell contact_cell = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName()));
                contact_cell.setBackgroundColor(BaseColor.WHITE);
                contact_cell.setFixedHeight(15);
                contact_cell.setBorderColor(BaseColor.WHITE);
                contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                contact_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(contact_cell);

                PdfPCell no_record = new PdfPCell(new Phrase("تاریخ : " +sql.getDateFormate(model.getClmDate()), font4));
                no_record.setBackgroundColor(BaseColor.WHITE);
                no_record.setFixedHeight(15);
                no_record.setBorderColor(BaseColor.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(no_record);
                
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("Select sales_man from vew_salesman_invoice_return WHERE invoice_id=?")) {
                ps.setString(1, String.valueOf(model.getClmNo1()));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    sales_Name = rs.getString("sales_man");
                }
                } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                
                PdfPCell paid_Amount = new PdfPCell(new Phrase("بیچنے والا : " + sales_Name, font4));
                paid_Amount.setBackgroundColor(BaseColor.WHITE);
                paid_Amount.setFixedHeight(15);
                paid_Amount.setBorderColor(BaseColor.WHITE);
                paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(paid_Amount);

            }
            table_for_Customer_Details.setWidthPercentage(110f);
            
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
                my_report_table.addCell(reportsFun.tHeaderCellEng("R.Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Amount"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Discount (%)"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Total Amt"));
            }
            my_report_table.setSpacingBefore(10);
            my_report_table.setSpacingAfter(10);
            my_report_table.setWidthPercentage(110f);

            Formatter formatter = new Formatter();
            /* create table for body */

            int srNo = 0;
            // A failure here is logged and the report goes on with only the header row in the item
            // table.
            try (java.sql.Connection con = dbCon.getConnection();) {
                String qury = "SELECT p.p_name, i.batch_no, i.qty, i.amt, i.price, i.tax, i.discount"
                        + " FROM tbl_invoice_return_detail AS i"
                        + " INNER JOIN tbl_product AS p ON i.product_id = p.id"
                        + " INNER JOIN tbl_uom AS u ON p.uom = u.id"
                        + " WHERE i.invoice_id = ? ";
                PreparedStatement ps = con.prepareStatement(qury);
                ps.setString(1, String.valueOf(model.getClmNo1()));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    srNo++;
               if ("Urdu".equals(hModel.getLanguageName())) {
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + srNo));
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + rs.getString("p_name")));
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + rs.getString("batch_no")));
                // Quantity goes through getQtyVal while money fields go through getAmtVal, so each
                // kind is rounded by its own rule. toPlainString avoids exponent notation for
                // large or small values.
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("price")).toPlainString()));               
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("tax")).toPlainString()));
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("discount")).toPlainString()));
                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
            } else {
                my_report_table.addCell(reportsFun.tDataCellEng("" + srNo));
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

       double customer_Id = 0;

        String qury34 = "select  * from   tbl_customer\n"
                + "WHERE name=?";
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps34 = con.prepareStatement(qury34)) {
            ps34.setString(1, String.valueOf(model.getClmCustomerName()));
            ResultSet rs34 = ps34.executeQuery();
            // The customer is looked up by name. If several customers share that name, the last
            // row read wins; if none match, the id stays 0 and the ledger queries below find no
            // rows for a real customer.
            while (rs34.next()) {
                customer_Id = rs34.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

      PdfPTable invoice_Information_table = new PdfPTable(2);
        invoice_Information_table.setWidthPercentage(50f);
        invoice_Information_table.setTotalWidth(new float[]{25, 25});

        double total_Invoice_amount = 0;
        double total_Invoice_discount = 0;
        double total_Invoice_charges = 0;
        double total_Invoice_tax = 0;
        double total_Amount_after_Charges = 0;
        double invoice_Amount_paid = 0;
        double total_Invoice_amount_Remaining = 0;
        double total_Customer_amount_Balance = 0;
        double latest_Invoice_balance = 0;
        double customer_Balance_with_Invoice = 0;
        double grand_Invoice_amount = 0;
        double customer_Balance_without_Invoice = 0;
        double adjustment_Amount = 0;

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury1 = "SELECT * FROM tbl_invoice_return"
                    + " WHERE invoice_id=? ";
            PreparedStatement ps1 = con.prepareStatement(qury1);
            ps1.setString(1, String.valueOf(model.getClmNo1()));
            ResultSet rs1 = ps1.executeQuery();
            // Every matching return row overwrites the totals, so if several rows share an
            // invoice_id only the last one read shows. With no row, every total stays 0.
            while (rs1.next()) {
                total_Invoice_amount = rs1.getDouble("total");                               
                total_Invoice_discount = rs1.getDouble("discount");
                total_Invoice_charges = rs1.getDouble("charges");
                total_Invoice_tax = rs1.getDouble("tax");
                invoice_Amount_paid = rs1.getDouble("paid");
                total_Invoice_amount_Remaining = (rs1.getDouble("balance"));
              
                double afterChares = total_Invoice_amount + total_Invoice_charges;
                // A stored discount of zero or less means the percentage column applies instead,
                // taken on the subtotal plus charges. Example: total 1000, charges 100, discount
                // 0, discount_in_per 10 gives a discount of 110. Any positive discount value is
                // used as a flat amount.
                if (rs1.getDouble("discount")<= 0) {
                    total_Invoice_discount = (afterChares* rs1.getDouble("discount_in_per")) / 100;
                } else {
                    total_Invoice_discount = rs1.getDouble("discount");
                }
                // Tax is a percentage applied after the discount. Continuing the example with tax
                // 5: (1100 - 110) + (990 * 5 / 100) = 990 + 49.5 = 1039.5.
                total_Amount_after_Charges = (afterChares - total_Invoice_discount)
                        + (((afterChares - total_Invoice_discount) * total_Invoice_tax)
                        / 100);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        int ledger_Id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury23 = "select  *\n"
                    + "from   tbl_customer_ledger\n"
                    + "WHERE customer_id='" + customer_Id + "' AND description Like '%Invoice Return%'";
            ResultSet rs23 = dbCon.csExecuteQuery(con, qury23);
            // The sum covers all of the customer's "Invoice Return" ledger entries. ledger_Id is
            // the id of this return's own entry ("Invoice Return # <no> (Cash)" or "(Bank)").
            while (rs23.next()) {
                customer_Balance_with_Invoice += rs23.getDouble("amount");
                if (rs23.getString("description").startsWith("Invoice Return # " + model.getClmNo1() + " (")) {
                    ledger_Id = rs23.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury22 = "select  *\n"
                    + "from   tbl_customer_ledger\n"
                    + "WHERE customer_id='" + customer_Id + "' AND description Not Like '%Invoice Return%'";
            ResultSet rs22 = dbCon.csExecuteQuery(con, qury22);
            while (rs22.next()) {
                customer_Balance_without_Invoice += rs22.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury25 = "select  *\n"
                    + "from   tbl_customer_ledger\n"
                    + "WHERE customer_id='" + customer_Id + "' AND description Like '%Invoice Return%' AND id< '" + ledger_Id + "'";
            ResultSet rs25 = dbCon.csExecuteQuery(con, qury25);
            while (rs25.next()) {
                latest_Invoice_balance += rs25.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Previous balance is the non-return ledger total plus the earlier return entries.
        // Example: without-invoice 5000 and earlier returns -300 give 4700.
        total_Customer_amount_Balance = customer_Balance_without_Invoice + latest_Invoice_balance;
        // Grand total adds every return entry to every other entry for this customer. Example: 500
        // + 5000 gives 5500.
        grand_Invoice_amount = customer_Balance_with_Invoice + customer_Balance_without_Invoice;

           PdfPCell total_Amount_cells, total_Amount_cells_Data, total_Discount_cells, total_Discount_cells_Data, total_Charges_cells,
                    total_Charges_cells_Data, total_Tax_cells, total_Tax_cells_Data, total_Amount_after_Discount_cells,
                    total_Amount_after_Discount_cells_Data, total_Amount_paid_Cells, total_Amount_paid_Cells_data, total_Invoice_amount_Cells,
                    total_Invoice_amount_Cells_data, total_Previous_amount_Cells, total_Previous_amount_Cells_data, total_Grand_amount_Cells,
                    total_Grand_amount_Cells_data;
            // In the English layout each label comes before its value. The Urdu branch puts the
            // value first and the label second, so with right-to-left cells the label still reads
            // first. The two-column table fills row by row in this add order.
            if ("English".equals(hModel.getLanguageName())) {

                total_Amount_cells = new PdfPCell(new Phrase("Subtotal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                total_Amount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE))));
                total_Discount_cells = new PdfPCell(new Phrase("Discount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL))));
                total_Charges_cells = new PdfPCell(new Phrase("Charges", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Charges_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL))));
                total_Tax_cells = new PdfPCell(new Phrase("Tax (%)", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Tax_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL))));
                total_Amount_after_Discount_cells = new PdfPCell(new Phrase("Total Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL, BaseColor.WHITE))));
                total_Amount_paid_Cells = new PdfPCell(new Phrase("Returned", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Amount_paid_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL))));
                total_Invoice_amount_Cells = new PdfPCell(new Phrase("Invoice Amount", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Invoice_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL))));
                total_Previous_amount_Cells = new PdfPCell(new Phrase("Previous Bal", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL)));
                total_Previous_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL))));
                total_Grand_amount_Cells = new PdfPCell(new Phrase("Total Payable", FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE)));
                total_Grand_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(),
                        (FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.WHITE))));
            } else {
                total_Amount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(),
                         (new Font(bf, 12, Font.BOLD, BaseColor.WHITE))));
                total_Amount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Amount_cells_Data = new PdfPCell(new Phrase("کل", (new Font(bf, 12, Font.BOLD))));
                total_Amount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(),
                        (new Font(bf, 12, Font.NORMAL))));
                total_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Discount_cells_Data = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a", (new Font(bf, 12, Font.NORMAL))));
                total_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Charges_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(),
                        (new Font(bf, 12, Font.NORMAL))));
                total_Charges_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Charges_cells_Data = new PdfPCell(new Phrase("اخراجات", (new Font(bf, 12, Font.NORMAL))));
                total_Charges_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Tax_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(),
                        (new Font(bf, 12, Font.NORMAL))));
                total_Tax_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Tax_cells_Data = new PdfPCell(new Phrase("\u0679\u06cc\u06a9\u0633 (\u066a):", (new Font(bf, 12, Font.NORMAL))));
                total_Tax_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                total_Amount_after_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(),
                        (new Font(bf, 12, Font.BOLD, BaseColor.WHITE))));
                total_Amount_after_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("مجموعی رقم", (new Font(bf, 12, Font.BOLD, BaseColor.WHITE))));
                total_Amount_after_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Amount_paid_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(),
                        (new Font(bf, 12, Font.NORMAL))));
                total_Amount_paid_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Amount_paid_Cells_data = new PdfPCell(new Phrase("ادائیگی کی رقم ", (new Font(bf, 12, Font.NORMAL))));
                total_Amount_paid_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Invoice_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(),
                        (new Font(bf, 12, Font.NORMAL))));
                total_Invoice_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("بل کی رقم", (new Font(bf, 12, Font.NORMAL))));
                total_Invoice_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Previous_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(),
                        (new Font(bf, 12, Font.NORMAL))));
                total_Previous_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Previous_amount_Cells_data = new PdfPCell(new Phrase("پچھلا بیلنس", (new Font(bf, 12, Font.NORMAL))));
                total_Previous_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Grand_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(),
                        (new Font(bf, 12, Font.BOLD, BaseColor.WHITE))));
                total_Grand_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                total_Grand_amount_Cells_data = new PdfPCell(new Phrase("کل قابل ادائیگی", (new Font(bf, 12, Font.BOLD, BaseColor.WHITE))));
                total_Grand_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

            // Gray backgrounds mark the Subtotal, Total Amount and Total Payable rows. Those use
            // white text, so dropping the gray background would make them unreadable.
            total_Amount_cells.setFixedHeight(22f);
            total_Amount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_cells);

            total_Amount_cells_Data.setFixedHeight(22f);
            total_Amount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_cells_Data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_cells_Data);

            total_Discount_cells.setFixedHeight(22f);
            total_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Discount_cells);

            total_Discount_cells_Data.setFixedHeight(22f);
            total_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Discount_cells_Data);

            total_Charges_cells.setFixedHeight(22f);
            total_Charges_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Charges_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Charges_cells);

            total_Charges_cells_Data.setFixedHeight(22f);
            total_Charges_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Charges_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Charges_cells_Data);

            total_Tax_cells.setFixedHeight(22f);
            total_Tax_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Tax_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Tax_cells);

            total_Tax_cells_Data.setFixedHeight(22f);
            total_Tax_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Tax_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Tax_cells_Data);

            total_Amount_after_Discount_cells.setFixedHeight(22f);
            total_Amount_after_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_after_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_after_Discount_cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_after_Discount_cells);

            total_Amount_after_Discount_cells_Data.setFixedHeight(22f);
            total_Amount_after_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_after_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Amount_after_Discount_cells_Data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Amount_after_Discount_cells_Data);

            total_Amount_paid_Cells.setFixedHeight(22f);
            total_Amount_paid_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_paid_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Amount_paid_Cells);

            total_Amount_paid_Cells_data.setFixedHeight(22f);
            total_Amount_paid_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Amount_paid_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Amount_paid_Cells_data);

            total_Invoice_amount_Cells.setFixedHeight(22f);
            total_Invoice_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Invoice_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Invoice_amount_Cells);

            total_Invoice_amount_Cells_data.setFixedHeight(22f);
            total_Invoice_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Invoice_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Invoice_amount_Cells_data);

            total_Previous_amount_Cells.setFixedHeight(22f);
            total_Previous_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Previous_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Previous_amount_Cells);

            total_Previous_amount_Cells_data.setFixedHeight(22f);
            total_Previous_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Previous_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoice_Information_table.addCell(total_Previous_amount_Cells_data);

            total_Grand_amount_Cells.setFixedHeight(22f);
            total_Grand_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Grand_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Grand_amount_Cells.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Grand_amount_Cells);

            total_Grand_amount_Cells_data.setFixedHeight(22f);
            total_Grand_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            total_Grand_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
            total_Grand_amount_Cells_data.setBackgroundColor(BaseColor.GRAY);
            invoice_Information_table.addCell(total_Grand_amount_Cells_data);

        PdfPTable table_Concatenate = new PdfPTable(2);
        // The left cell stays empty, acting as a spacer that pushes the totals table to the right
        // side, in a 60:50 width ratio.
        table_Concatenate.setTotalWidth(new float[]{60, 50});
        table_Concatenate.setWidthPercentage(110f);

        PdfPCell customer_Balance_table_Cell = new PdfPCell();
        customer_Balance_table_Cell.setPaddingRight(5);
        customer_Balance_table_Cell.setBorder(PdfPCell.NO_BORDER);
        table_Concatenate.addCell(customer_Balance_table_Cell);

        PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoice_Information_table);
        invoice_Balance_table_Cell.setBorder(PdfPCell.NO_BORDER);
        invoice_Balance_table_Cell.setPaddingLeft(5);
        table_Concatenate.addCell(invoice_Balance_table_Cell);

            // The footer is registered on the writer before the body tables are added, so it is in
            // place for every page those tables produce. Page numbers are stamped later by
            // reportFooterPage, once the final page count is known.
            reportsFun.reportFooterForPortrait(writer, document);
            
            document.add(table_for_Customer_Details);
            document.add(my_report_table);
            document.add(table_Concatenate);
            document.close();

            if (Setting.WEB_RUN) {
                // On web and mobile the document is first closed to the file and then read fully
                // into memory. The same file is then reopened for writing, because opening the
                // FileOutputStream truncates it. Reading the bytes after that truncation would
                // pass an empty PDF to reportFooterPage.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35.0F, 15.0F);
                // Publishing runs after the next UI update, so the file is already rewritten when
                // createPublicFile exposes it. If the URL conversion fails, path is null and is
                // still passed to openReport.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {

                // On desktop the footer pass reads a snapshot of the finished buffer with
                // toByteArray, the buffer is reset, and the stamped result is written back into
                // the same outputStream, which openReport then receives.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35.0F, 15.0F);
                reportsFun.openReport(outputStream);
            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35.0F, 15.0F);
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the date a given number of days before today as yyyy-MM-dd, based on the default
     * time zone. Example: day 7 on the 10th of a month gives the 3rd.
     */
    private String get_Remaining_days(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }

}
