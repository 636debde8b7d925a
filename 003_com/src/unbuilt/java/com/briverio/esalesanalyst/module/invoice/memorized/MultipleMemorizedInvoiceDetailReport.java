/*
 * Builds one PDF report over the invoice rows ticked in a JavaFX table's print column, reading
 * each invoice's items, notes and totals from the tbl_memorize_invoice tables, and then shows it.
 * reportGenerate walks the table's items in order. For each selected row it writes a header, a
 * title, a customer and salesman block, an item grid, an optional note panel and a totals panel,
 * then starts a new page. Each part comes from its own database query keyed on the row's getClmNo1
 * value. The hModel language name picks either English Helvetica text or right-to-left Urdu text
 * in an embedded font, and the Setting flags choose the output: a file published through WebAPI,
 * an in-memory stream, or a file opened in the Gluon PDF viewer.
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

import javafx.collections.ObservableList;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the inputs captured at construction and builds the report only when asked. reportGenerate
 * rebuilds the whole document on each call, so an instance can be called more than once, and in
 * file modes each call overwrites the same fixed file path for its mode.
 */
public class MultipleMemorizedInvoiceDetailReport {
    /**
     * The live items list of the table given to the constructor, not a copy. Rows added, removed
     * or re-ticked before reportGenerate runs are exactly what get printed.
     */
    private  ObservableList<MemorizedInvoiceDetailModel> model;
    private DatePicker dpkStartDate, dpkEndDate;
    /**
     * Target PDF in web and mobile modes, assigned again on each reportGenerate call. In desktop
     * mode it is never assigned, and only the in-memory stream is used.
     */
    private File file = null;
    private Model hModel;
    private PlatformSpecific platformSpecific;
    /**
     * Database access wrapper built from hModel. Every query in reportGenerate takes its own
     * connection from it inside try-with-resources, so no connection outlives a single lookup.
     */
    private Connection dbCon;

    /**
     * Only stores references and creates the helpers; no query runs and no PDF work happens until
     * reportGenerate is called. The two date pickers are kept as given.
     */
    public MultipleMemorizedInvoiceDetailReport(Model hModel,TableView<MemorizedInvoiceDetailModel> table, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.hModel=hModel;
        platformSpecific=new PlatformSpecific();
        this.dbCon = new Connection(hModel);
        this.model = table.getItems();
        this.dpkStartDate=dpkStartDate;
        this.dpkEndDate=dpkEndDate;
    }
    /**
     * Renders every selected row and then displays the result. An SQLException inside any lookup
     * is logged and the affected value keeps its default (0, an empty name or missing cells), so
     * the report is still produced. A DocumentException or IOException, from the font, the PDF
     * writer or file handling, ends the whole run after logging, and no report is opened.
     */
    public void reportGenerate(){
        // Receives the PDF bytes only in desktop mode; the web and mobile paths write to a file
        // instead and leave this stream unused.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String sales_Name = "";
        SQL sql = new SQL(hModel);

        try {
            // A4 portrait with 50-point margins on all four sides, which leaves 595 - 100 = 495
            // points of the page width for content.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);

            PdfWriter writer = null;
            // The flags are checked in this order, so WEB_RUN takes priority if both it and
            // IS_DESKTOP are true. Any run with neither flag set is handled as the mobile file
            // case.
            if (Setting.WEB_RUN) {
                file=platformSpecific.getFile("Resources/Reports/MemorizedInvoice.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                // Desktop builds the PDF in memory, so no file is created and the file field stays
                // null for the rest of this call.
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file=platformSpecific.getFile("eSales Analyst/Reports/MemorizedInvoice.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The document must be open before any header or table is added. The writer was bound
            // above, so all pages go to the sink chosen by the mode flags.
            document.open();

            // One helper serves all invoices in the run. It supplies the page header, the header
            // and data cell factories, the portrait footer, the footer pass and the viewer call.
            ReportsFun reportsFun = new ReportsFun(hModel);


            // The loop variable shadows the model field, so inside the loop model means the
            // current row. Rows are printed in table order, and unticked rows are skipped with
            // nothing written for them.
            for (MemorizedInvoiceDetailModel model : model) {
                if (model.getClmPrintStatus().isSelected()) {
                    reportsFun.reportHeader(document);
                    // Cleared for each invoice so that an invoice whose salesman lookup finds
                    // nothing, or fails, does not show the previous invoice's salesman.
                    sales_Name = "";


                    // Loaded from res/font/TimesNewRoman.ttf with IDENTITY_H encoding and embedded
                    // in the PDF, so Unicode Urdu text can be drawn with its glyphs. It is created
                    // again for every selected invoice, and a missing file raises an IOException
                    // that ends the run.
                    BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
                    Font font4 = new Font(bf, 11,Font.BOLD);

                    //Report Title
                    PdfPTable table_For_Title = new PdfPTable(1);
                    table_For_Title.setWidthPercentage(100);
                    table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);
                    // Only the exact name Urdu gives the Urdu title. Every other language name
                    // falls through to the English title.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        table_For_Title.addCell(reportsFun.headerTextUrdu("\u0627\u0646\u0648\u0627\u0626\u0633 \u06a9\u06cc \u06cc\u0627\u062f\u062f\u0627\u0634\u062a \u06a9\u06cc \u0631\u067e\u0648\u0631\u0679"));
                    } else {
                        table_For_Title.addCell(reportsFun.headerTextEng("Invoice Memorize Report"));
                    }
                    table_For_Title.setWidthPercentage(100);
                    document.add(table_For_Title);

                    //Customer information
                    PdfPTable table_for_Customer_Details = new PdfPTable(3);
                    // Three equal relative widths (30:30:30), so each column takes a third of the
                    // block. The cells below fill it as a two-column cell followed by a one-column
                    // cell on each row.
                    table_for_Customer_Details.setTotalWidth(new float[]{30,30,30});
                    // At 110 percent the block is wider than the 495-point text area: 495 × 1.1 =
                    // 544.5 points. Centred by default, it reaches 24.75 points past each side
                    // margin.
                    table_for_Customer_Details.setWidthPercentage(110);

                    //Create table for Report Data
                    PdfPTable my_report_table = new PdfPTable(8);
                    // Relative widths 8:25:15:10:10:10:10:10 add up to 98. At the 110 percent
                    // width set below (544.5 points), the item column gets 25/98 of that, about
                    // 139 points, and each ten-unit column gets about 55.6 points.
                    my_report_table.setTotalWidth(new float[] { 8, 25, 15, 10, 10, 10, 10, 10 });


                    //Customer information
                    Font myFont = FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK);
                    // Unlike the title and grid, this block tests for the exact name English, so
                    // any other language, not only Urdu, takes the right-to-left branch. In
                    // English, row one has the customer name over two columns and the invoice
                    // number in the third. Row two has the salesman over two columns and the date.
                    if ("English".equals(hModel.getLanguageName())){
                        PdfPCell empty_data = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), myFont));
                        empty_data.setBackgroundColor(BaseColor.WHITE);
                        empty_data.setFixedHeight(15);
                        empty_data.setBorderColor(BaseColor.WHITE);
                        empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                        empty_data.setColspan(2);
                        table_for_Customer_Details.addCell(empty_data);
                        PdfPCell name= new PdfPCell(new Phrase("M. Invoice No : " + model.getClmNo1(), myFont));
                        name.setBackgroundColor(BaseColor.WHITE);
                        name.setFixedHeight(15);
                        name.setBorderColor(BaseColor.WHITE);
                        name.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_for_Customer_Details.addCell(name);

                        //get SalesMan
                        String qury30 = "Select sales_man from vew_salesman_memorize_invoice WHERE id=?";
                        // Finds the salesman using the same getClmNo1 value that serves as the
                        // invoice id in the other queries. If several rows match, the last one
                        // read wins; if none match, sales_Name stays empty.
                        try (java.sql.Connection con = dbCon.getConnection()){
                            PreparedStatement ps30 = con.prepareStatement(qury30);
                            ps30.setString(1, String.valueOf(model.getClmNo1()));
                            ResultSet rs = ps30.executeQuery();
                            while (rs.next()) {
                                sales_Name=rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        PdfPCell paid_Amount  = new PdfPCell(new Phrase("Sales Man : " + sales_Name, myFont));
                        paid_Amount.setBackgroundColor(BaseColor.WHITE);
                        paid_Amount.setFixedHeight(15);
                        paid_Amount.setBorderColor(BaseColor.WHITE);
                        paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
                        paid_Amount.setColspan(2);
                        table_for_Customer_Details.addCell(paid_Amount);
                        // The date text comes from SQL.getDateFormate applied to the row's date
                        // value. The Urdu branch uses the same call, so both languages show the
                        // same date format.
                        PdfPCell contact_cell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormate(model.getClmDate()) + "", myFont));
                        contact_cell.setBackgroundColor(BaseColor.WHITE);
                        contact_cell.setFixedHeight(15);
                        contact_cell.setBorderColor(BaseColor.WHITE);
                        contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_for_Customer_Details.addCell(contact_cell);
                    }else {
                        // The layout differs from the English branch. Row one has the invoice
                        // number first, then the customer name over two columns. Row two has the
                        // date, then the salesman over two columns. Each cell runs right to left
                        // in the embedded bold 11-point font.
                        PdfPCell name= new PdfPCell(new Phrase("\u0628\u0644 \u0646\u0645\u0628\u0631 : " + model.getClmNo1(), font4));
                        name.setBackgroundColor(BaseColor.WHITE);
                        name.setFixedHeight(15);
                        name.setBorderColor(BaseColor.WHITE);
                        name.setHorizontalAlignment(Element.ALIGN_LEFT);
                        name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        table_for_Customer_Details.addCell(name);

                        PdfPCell empty_data = new PdfPCell(new Phrase("\u06af\u0627\u06c1\u06a9 \u06a9\u0627 \u0646\u0627\u0645 : " + model.getClmCustomerName(),font4));
                        empty_data.setBackgroundColor(BaseColor.WHITE);
                        empty_data.setFixedHeight(15);
                        empty_data.setBorderColor(BaseColor.WHITE);
                        empty_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                        empty_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        empty_data.setColspan(2);
                        table_for_Customer_Details.addCell(empty_data);

                        //get SalesMan
                        String qury30 = "Select sales_man from vew_salesman_memorize_invoice WHERE id=?";
                        // The same salesman lookup as in the English branch, repeated here. Any
                        // change to the query or to its key has to be made in both places.
                        try (java.sql.Connection con = dbCon.getConnection()){
                            PreparedStatement ps30 = con.prepareStatement(qury30);
                            ps30.setString(1, String.valueOf(model.getClmNo1()));
                            ResultSet rs = ps30.executeQuery();
                            while (rs.next()) {
                                sales_Name=rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        PdfPCell contact_cell = new PdfPCell(new Phrase("\u062a\u0627\u0631\u06cc\u062e : " + sql.getDateFormate(model.getClmDate()) + "", font4));
                        contact_cell.setBackgroundColor(BaseColor.WHITE);
                        contact_cell.setFixedHeight(15);
                        contact_cell.setBorderColor(BaseColor.WHITE);
                        contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        contact_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        table_for_Customer_Details.addCell(contact_cell);
                        PdfPCell paid_Amount  = new PdfPCell(new Phrase("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645 : " + sales_Name, font4));
                        paid_Amount.setBackgroundColor(BaseColor.WHITE);
                        paid_Amount.setFixedHeight(15);
                        paid_Amount.setBorderColor(BaseColor.WHITE);
                        paid_Amount.setHorizontalAlignment(Element.ALIGN_LEFT);
                        paid_Amount.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        paid_Amount.setColspan(2);
                        table_for_Customer_Details.addCell(paid_Amount);
                    }
                    table_for_Customer_Details.setWidthPercentage(110);

                    //Create table for Report Data Header
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0686\u06cc\u0632"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0628\u06cc\u0686 #"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0645\u0642\u062f\u0627\u0631"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0642\u06cc\u0645\u062a"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0679\u06cc\u06a9\u0633 (%)"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0688\u0633\u06a9\u0627\u0624\u0646\u0679 (%)"));
                        my_report_table.addCell(reportsFun.tHeaderCellUrdu("\u0645\u06a9\u0645\u0644 \u0631\u0642\u0645"));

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
                    // Ten points of space above and below keep the item grid apart from the
                    // customer block and from the totals panel that follows.
                    my_report_table.setSpacingBefore(10f);
                    my_report_table.setSpacingAfter(10f);
                    my_report_table.setWidthPercentage(110);

                    // Formats every quantity and money value in the grid and in the totals panel.
                    // Quantities go through getQtyVal and amounts through getAmtVal, and the
                    // result is printed with toPlainString.
                    Formatter formatter = new Formatter();

                    //Report Data
                    int srNo = 0;
                    // Reads the detail rows where invoice_id equals the row's getClmNo1 value.
                    // srNo is raised before each row is written, so items are numbered 1, 2, 3 in
                    // query order. An invoice with no detail rows leaves only the header row in
                    // the grid.
                    try (java.sql.Connection con = dbCon.getConnection()){
                        String qury = "SELECT * FROM tbl_memorize_invoice_detail WHERE invoice_id=? ";
                        PreparedStatement ps = con.prepareStatement(qury);
                        ps.setString(1, String.valueOf(model.getClmNo1()));
                        ResultSet rs = ps.executeQuery();
                        while (rs.next()) {
                            //new row
                            srNo++;
                            // The batch is read from the detail row before the nested product
                            // lookup runs, so it is printed next to the product name.
                            String batchNo = rs.getString("batch_no");
                            if ("Urdu".equals(hModel.getLanguageName())) {
                                my_report_table.addCell(reportsFun.tDataCellUrdu(""+ srNo+""));
                                String qury1 = "SELECT * FROM tbl_product WHERE id=? ";
                                // Opens a second connection for each detail row while the outer
                                // result set is still being read. The name and batch cells are
                                // added once per matching product row: one match gives the full
                                // eight cells, no match gives six, and several matches give extra
                                // pairs, which shifts the later cells in the eight-column grid.
                                try (java.sql.Connection con1 = dbCon.getConnection()){
                                    PreparedStatement ps1 = con1.prepareStatement(qury1);
                                    ps1.setString(1, rs.getString("p_id"));
                                    ResultSet rs1 = ps1.executeQuery();
                                    while (rs1.next()) {
                                        my_report_table.addCell(reportsFun.tDataCellUrdu(""+rs1.getString("p_name") + ""));
                                        my_report_table.addCell(reportsFun.tDataCellUrdu(""+batchNo + ""));
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // The five numeric columns follow in a fixed order: quantity, then
                                // price, tax, discount and line amount. This matches the last five
                                // headers.
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                                my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("price")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("tax")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString() + ""));
                            } else {
                                my_report_table.addCell(reportsFun.tDataCellEng("" + srNo+ ""));
                                String qury1 = "SELECT * FROM tbl_product WHERE id=? ";
                                try (java.sql.Connection con1 = dbCon.getConnection()){
                                    PreparedStatement ps1 = con1.prepareStatement(qury1);
                                    ps1.setString(1, rs.getString("p_id"));
                                    ResultSet rs1 = ps1.executeQuery();
                                    while (rs1.next()) {
                                        my_report_table.addCell(reportsFun.tDataCellEng("" + rs1.getString("p_name") + ""));
                                        my_report_table.addCell(reportsFun.tDataCellEng("" + batchNo + ""));
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Mirrors the Urdu branch column for column; only the cell factory
                                // changes, from tDataCellUrdu to tDataCellEng.
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("price")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("tax")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + ""));
                                my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(rs.getDouble("amt")).toPlainString() + ""));
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    //get customer ID
                    double customer_Id = 0;
                    // Finds the customer by the name shown on the row, not by an id. The name goes
                    // through getPString and the query runs through csExecuteQuery. If several
                    // customers share the name, the last row read wins; if none match, customer_Id
                    // stays 0 and the ledger sums below use that value.
                    String qury34 = "select  * from   tbl_customer\n" +
                            "WHERE name=" + sql.getPString(model.getClmCustomerName()) + "";
                    try (java.sql.Connection con = dbCon.getConnection()){
                        ResultSet rs34 = dbCon.csExecuteQuery(con, qury34);
                        while (rs34.next()) {
                            customer_Id = rs34.getInt("id");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    //Create table for customer Balance
                    PdfPTable balance_Details = new PdfPTable(5);
                    // Five equal columns at full width. The panel holds nothing unless a note
                    // flagged for display exists; in that case it gets a heading row and then the
                    // note row.
                    balance_Details.setTotalWidth(new float[]{7, 7, 7, 7, 7});
                    balance_Details.setWidthPercentage(100);
                    balance_Details.setHorizontalAlignment(Element.ALIGN_LEFT);

                    //get Invoice Note
                    String qury3 = "SELECT inv_note FROM tbl_memorize_invoice WHERE id=? AND inv_note_status = 'Show' ";
                    // Only a note whose inv_note_status is exactly 'Show' is fetched. Any other
                    // status leaves the left panel empty while the totals panel still prints.
                    try (java.sql.Connection con = dbCon.getConnection()){
                        PreparedStatement ps3 = con.prepareStatement(qury3);
                        ps3.setString(1, String.valueOf(model.getClmNo1()));
                        ResultSet rs3 = ps3.executeQuery();
                        // Only the first matching note is used. The heading cell spans 3 columns
                        // and the four blank cells fill out the 5-column grid. In Urdu a blank
                        // cell takes the place of the heading. The note
                        // cell then spans all 5 columns at a fixed height of 32 points, and longer
                        // text is cut off.
                        if (rs3.next()) {
                            if (!"Urdu".equals(hModel.getLanguageName())) {
                                balance_Details.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note")).setColspan(3);
                            } else {
                                balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            }
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            balance_Details.addCell(reportsFun.tHeaderCellEng(""));
                            // The note text is always set in Helvetica 11 whatever the language,
                            // unlike the other Urdu content, which uses the embedded font.
                            PdfPCell cell4 = new PdfPCell(new Phrase(rs3.getString("inv_note"), FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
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

                    //Create Invoice Balance Details table
                    PdfPTable invoice_Information_table= new PdfPTable(2);
                    invoice_Information_table.setWidthPercentage(50f);
                    invoice_Information_table.setTotalWidth(new float[]{25f,25f});

                    //get invoice totals
                    double total_Invoice_amount = 0;
                    // Every total starts at 0. Those zeros are printed if the invoice header row
                    // is missing or its query fails.
                    double total_Invoice_discount = 0;
                    double total_Invoice_charges  = 0;
                    double total_Invoice_tax = 0;
                    double total_Amount_after_Charges = 0;
                    double invoice_Amount_paid = 0;
                    double total_Invoice_amount_Remaining = 0;
                    double total_Customer_amount_Balance  = 0;
                    double total_Customer_amount   = 0;
                    double customer_Balance_with_Invoice = 0;
                    double grand_Invoice_amount  = 0;
                    double adjustment_Amount = 0;

                    // Reads the invoice header row by id. If more than one row matches, the values
                    // from the last row read are the ones printed.
                    String qury1 = "SELECT * FROM tbl_memorize_invoice WHERE id=? ";
                    try (java.sql.Connection con = dbCon.getConnection()){
                        PreparedStatement ps1 = con.prepareStatement(qury1);
                        ps1.setString(1, String.valueOf(model.getClmNo1()));
                        ResultSet rs1 = ps1.executeQuery();
                        while (rs1.next()) {
                            total_Invoice_amount  = rs1.getDouble("total");
                            total_Invoice_discount = rs1.getDouble("discount");
                            total_Invoice_charges = rs1.getDouble("charges");
                            total_Invoice_tax = rs1.getDouble("tax");
                            invoice_Amount_paid = rs1.getDouble("paid");
                            total_Invoice_amount_Remaining = rs1.getDouble("balance");

                            //calcultaion
                            double afterChares = (total_Invoice_amount + total_Invoice_charges);
                            // A stored discount of zero or less means the percentage column
                            // applies to the total plus charges; a positive stored discount is
                            // used as an amount. Example: total 1000, charges 50, discount 0 and
                            // discount_in_per 10 give afterChares 1050 and a discount of 105,
                            // which is what the Discount row then shows.
                            if (rs1.getDouble("discount") <= 0) {
                                total_Invoice_discount = afterChares * (rs1.getDouble("discount_in_per") / 100);
                            } else {
                                total_Invoice_discount = rs1.getDouble("discount");
                            }
                            // Tax is treated as a percent of the discounted amount. Continuing the
                            // example with tax 5: 1050 - 105 = 945, plus 945 × 0.05 = 47.25, so
                            // Total Amount shows 992.25. The Subtotal, Charges, Tax, Paid and
                            // Invoice Amount rows show stored columns directly.
                            total_Amount_after_Charges = ((afterChares - total_Invoice_discount)) + (((afterChares) - total_Invoice_discount) * (total_Invoice_tax / 100));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // With an invoice number on the row, the previous balance is the sum of the
                    // ledger amounts recorded before this invoice's ledger entry. Without one, it
                    // is the sum of the customer's whole ledger.
                    if (model.getClmInvoiceNo() != null) {
                        // calculation for grand total invoice amount
                        int ledgerId = 0;
                        // The first ledger row whose description contains "Invoice # " followed by
                        // the number is taken as this invoice's own entry. Its id marks where the
                        // previous balance stops.
                        String qury22 = "select id from tbl_customer_ledger WHERE customer_id='" + customer_Id + "' AND description Like ?";
                        try (java.sql.Connection con = dbCon.getConnection()){
                            PreparedStatement ps22 = con.prepareStatement(qury22);
                            ps22.setString(1, "%Invoice # " + model.getClmInvoiceNo() + "%");
                            ResultSet rs22 = ps22.executeQuery();
                            if (rs22.next()) {
                                ledgerId = rs22.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Sums the amounts whose ledger ids are below the invoice's entry, so the
                        // result depends on ids rising in posting order. Example: ids 3, 7 and 12
                        // with amounts 200, 500 and 800, and the invoice at id 12, give 200 + 500
                        // = 700. If no entry matched, ledgerId stays 0 and only ids below 0 are
                        // summed.
                        String qury23 = "select amount from tbl_customer_ledger WHERE customer_id='" + customer_Id + "' AND id < " + ledgerId + "";
                        try (java.sql.Connection con = dbCon.getConnection()){
                            ResultSet rs23 = dbCon.csExecuteQuery(con,qury23);
                            while (rs23.next()) {
                                total_Customer_amount_Balance  += rs23.getDouble("amount");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {
                        // calculation for only grand total amount
                        String qury23 = "select amount from tbl_customer_ledger WHERE customer_id='" + customer_Id + "'";
                        // Totals the customer's whole ledger. This branch runs when the row
                        // carries no invoice number.
                        try (java.sql.Connection con = dbCon.getConnection()){
                            ResultSet rs23 = dbCon.csExecuteQuery(con,qury23);
                            while (rs23.next()) {
                                total_Customer_amount_Balance  += rs23.getDouble("amount");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    //calculation of Grand invoice total
                    grand_Invoice_amount = total_Invoice_amount_Remaining + total_Customer_amount_Balance;

                    //Adding data values
                    PdfPCell total_Amount_cells;
                    // Each label and value pair below becomes one row of the two-column totals
                    // table. The Total Payable value is the stored remaining balance plus the
                    // previous balance found above; for example, a stored balance of 300 and a
                    // previous balance of 700 give 300 + 700 = 1000.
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

                    // Like the customer block, this tests for English. The English branch puts the
                    // label in the left cell and the value in the right, in Helvetica 11. The
                    // other branch swaps them, value first and label second, so its variables
                    // named ..._Data hold the Urdu labels; it uses the embedded font at 12 points
                    // with right-to-left runs.
                    if ("English".equals(hModel.getLanguageName())) {
                        //Adding data values
                        total_Amount_cells = new PdfPCell(new Phrase("Subtotal",FontFactory.getFont("Helvetica",11, Font.BOLD,BaseColor.WHITE)));
                        total_Amount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(),FontFactory.getFont("Helvetica",11, Font.BOLD,BaseColor.WHITE)));
                        total_Discount_cells = new PdfPCell(new Phrase("Discount",FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(),FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Charges_cells = new PdfPCell(new Phrase("Charges",FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Charges_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(),FontFactory.getFont("Helvetica",11, Font.NORMAL)));
                        total_Tax_cells = new PdfPCell(new Phrase("Tax (%)",FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Tax_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(),FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Amount_after_Discount_cells = new PdfPCell(new Phrase("Total Amount",FontFactory.getFont("Helvetica",11, Font.BOLD,BaseColor.WHITE)));
                        total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(),FontFactory.getFont("Helvetica",11, Font.NORMAL,BaseColor. WHITE)));
                        total_Amount_paid_Cells = new PdfPCell(new Phrase("Paid Amount",FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Amount_paid_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(),FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Invoice_amount_Cells = new PdfPCell(new Phrase("Invoice Amount",FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Invoice_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(),FontFactory.getFont("Helvetica",11, Font.NORMAL)));
                        total_Previous_amount_Cells = new PdfPCell(new Phrase("Previous Bal",FontFactory.getFont("Helvetica", 11, Font.NORMAL)));
                        total_Previous_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(),FontFactory.getFont("Helvetica",11, Font.NORMAL)));
                        total_Grand_amount_Cells = new PdfPCell(new Phrase("Total Payable",FontFactory.getFont("Helvetica",11, Font.BOLD,BaseColor.WHITE)));
                        total_Grand_amount_Cells_data = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(),FontFactory.getFont("Helvetica",11, Font.BOLD,BaseColor.WHITE)));
                    } else {
                        total_Amount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount).toPlainString(),new Font(bf, 12, Font.BOLD,BaseColor.WHITE)));
                        total_Amount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_cells_Data = new PdfPCell(new Phrase("\u06a9\u0644",new Font(bf, 12, Font.BOLD,BaseColor.WHITE)));
                        total_Amount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_discount).toPlainString(),new Font(bf, 12, Font.NORMAL)));
                        total_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Discount_cells_Data = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a",new Font(bf, 12, Font.NORMAL)));
                        total_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Charges_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_charges).toPlainString(),new Font(bf, 12, Font.NORMAL)));
                        total_Charges_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Charges_cells_Data = new PdfPCell(new Phrase("\u0627\u062e\u0631\u0627\u062c\u0627\u062a",new Font(bf, 12, Font.NORMAL)));
                        total_Charges_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Tax_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_tax).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Tax_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Tax_cells_Data = new PdfPCell(new Phrase("\u0679\u06cc\u06a9\u0633 (\u066a):", new Font(bf, 12, Font.NORMAL)));
                        total_Tax_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_after_Discount_cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Amount_after_Charges).toPlainString(), new Font(bf, 12, Font.BOLD,BaseColor.WHITE)));
                        total_Amount_after_Discount_cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_after_Discount_cells_Data = new PdfPCell(new Phrase("\u0645\u062c\u0645\u0648\u0639\u06cc \u0631\u0642\u0645", new Font(bf, 12, Font.BOLD,BaseColor.WHITE)));
                        total_Amount_after_Discount_cells_Data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_paid_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(invoice_Amount_paid).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Amount_paid_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Amount_paid_Cells_data = new PdfPCell(new Phrase("\u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u06a9\u06cc \u0631\u0642\u0645 ", new Font(bf, 12, Font.NORMAL)));
                        total_Amount_paid_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Invoice_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Invoice_amount_Remaining).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Invoice_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Invoice_amount_Cells_data = new PdfPCell(new Phrase("\u0628\u0644 \u06a9\u06cc \u0631\u0642\u0645", new Font(bf, 12, Font.NORMAL)));
                        total_Invoice_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Previous_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(total_Customer_amount_Balance).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                        total_Previous_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Previous_amount_Cells_data = new PdfPCell(new Phrase("\u067e\u0686\u06be\u0644\u0627 \u0628\u06cc\u0644\u0646\u0633", new Font(bf, 12, Font.NORMAL)));
                        total_Previous_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Grand_amount_Cells = new PdfPCell(new Phrase(formatter.getAmtVal(grand_Invoice_amount).toPlainString(), new Font(bf, 12, Font.BOLD,BaseColor.WHITE)));
                        total_Grand_amount_Cells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        total_Grand_amount_Cells_data = new PdfPCell(new Phrase("\u06a9\u0644 \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", new Font(bf, 12, Font.BOLD,BaseColor.WHITE)));
                        total_Grand_amount_Cells_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    }


                    // setting
                    total_Amount_cells.setFixedHeight(22);//row_height
                    // Every pair is styled the same way: 22-point fixed height, centred
                    // horizontally and vertically. Gray backgrounds mark the Subtotal, Total
                    // Amount and Total Payable rows, and the fonts chosen for those rows are white
                    // so they stay readable on the gray.
                    total_Amount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Amount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    total_Amount_cells.setBackgroundColor(BaseColor.GRAY);
                    invoice_Information_table.addCell(total_Amount_cells);
                    total_Amount_cells_Data.setFixedHeight(22);//row_height
                    total_Amount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Amount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    total_Amount_cells_Data.setBackgroundColor(BaseColor.GRAY);
                    invoice_Information_table.addCell(total_Amount_cells_Data);

                    //discount
                    total_Discount_cells.setFixedHeight(22);//row_height
                    total_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Discount_cells);
                    total_Discount_cells_Data.setFixedHeight(22);//row_height
                    total_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Discount_cells_Data);

                    //charges
                    total_Charges_cells.setFixedHeight(22);//row_height
                    total_Charges_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Charges_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Charges_cells);
                    total_Charges_cells_Data.setFixedHeight(22);//row_height
                    total_Charges_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Charges_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Charges_cells_Data);

                    //tax
                    total_Tax_cells.setFixedHeight(22);//row_height
                    total_Tax_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Tax_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Tax_cells);
                    total_Tax_cells_Data.setFixedHeight(22);//row_height
                    total_Tax_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Tax_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Tax_cells_Data);

                    //invoice amount after Discount , Charges and Tax
                    total_Amount_after_Discount_cells.setFixedHeight(22);//row_height
                    total_Amount_after_Discount_cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Amount_after_Discount_cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    total_Amount_after_Discount_cells.setBackgroundColor(BaseColor.GRAY);
                    invoice_Information_table.addCell(total_Amount_after_Discount_cells);
                    total_Amount_after_Discount_cells_Data.setFixedHeight(22);//row_height
                    total_Amount_after_Discount_cells_Data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Amount_after_Discount_cells_Data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    total_Amount_after_Discount_cells_Data.setBackgroundColor(BaseColor.GRAY);
                    invoice_Information_table.addCell(total_Amount_after_Discount_cells_Data);

                    //Amount paid Invoice
                    total_Amount_paid_Cells.setFixedHeight(22);//row_height
                    total_Amount_paid_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Amount_paid_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Amount_paid_Cells);
                    total_Amount_paid_Cells_data.setFixedHeight(22);//row_height
                    total_Amount_paid_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Amount_paid_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Amount_paid_Cells_data);

                    //Amount Remaining Invoice
                    total_Invoice_amount_Cells.setFixedHeight(22);//row_height
                    total_Invoice_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Invoice_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Invoice_amount_Cells);
                    total_Invoice_amount_Cells_data.setFixedHeight(22);//row_height
                    total_Invoice_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Invoice_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Invoice_amount_Cells_data);

                    //previous Balance
                    total_Previous_amount_Cells.setFixedHeight(22);//row_height
                    total_Previous_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Previous_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Previous_amount_Cells);
                    total_Previous_amount_Cells_data.setFixedHeight(22);//row_height
                    total_Previous_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Previous_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoice_Information_table.addCell(total_Previous_amount_Cells_data);

                    //Grand Total Amount
                    total_Grand_amount_Cells.setFixedHeight(22);//row_height
                    total_Grand_amount_Cells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Grand_amount_Cells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    total_Grand_amount_Cells.setBackgroundColor(BaseColor.GRAY);
                    invoice_Information_table.addCell(total_Grand_amount_Cells);
                    total_Grand_amount_Cells_data.setFixedHeight(22);//row_height
                    total_Grand_amount_Cells_data.setHorizontalAlignment(Element.ALIGN_CENTER);
                    total_Grand_amount_Cells_data.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    total_Grand_amount_Cells_data.setBackgroundColor(BaseColor.GRAY);
                    invoice_Information_table.addCell(total_Grand_amount_Cells_data);

                    // combine 2 table into 1 with place individual position
                    PdfPTable table_Concatenate = new PdfPTable(2);
                    // Two side-by-side holding cells with relative widths 60:50. The note panel
                    // gets 60/110, about 54.5 percent, and the totals panel about 45.5 percent of
                    // the 544.5-point width.
                    table_Concatenate.setTotalWidth(new float[] {60, 50});
                    table_Concatenate.setWidthPercentage(110);

                    //table 1
                    PdfPCell customer_Balance_table_Cell = new PdfPCell(balance_Details);
                    // Both holding cells have borders turned off. Five points of padding on the
                    // sides that face each other keep the two panels apart.
                    customer_Balance_table_Cell.setPaddingRight(5);
                    customer_Balance_table_Cell.setBorder(0);
                    table_Concatenate.addCell(customer_Balance_table_Cell);
                    //table 2
                    PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoice_Information_table);
                    invoice_Balance_table_Cell.setBorder(0);
                    invoice_Balance_table_Cell.setPaddingLeft(5);
                    table_Concatenate.addCell(invoice_Balance_table_Cell);



                    //add all table to pdf
                    reportsFun.reportFooterForPortrait(writer, document);
                    // reportFooterForPortrait receives the writer and document before this
                    // invoice's tables are added. The three tables then go in top to bottom, after
                    // the header and title written at the start of this iteration.
                    document.add(table_for_Customer_Details);
                    document.add(my_report_table);
                    // After the totals, newPage starts a fresh page so the next selected invoice
                    // begins at the top. A long item grid can still flow over several pages before
                    // that happens.
                    document.add(table_Concatenate);

                    //create new page
                    document.newPage();
                }
            }

            // Closing writes the last page to the chosen sink. Each footer pass below reads the
            // finished bytes, so it must come after this call.
            document.close();

            if (Setting.WEB_RUN) {
                // Web mode reads the closed file back into memory first. Opening the
                // FileOutputStream on the next line truncates the file, so without this copy the
                // footer pass would have nothing to read.
                byte[] bytes = FileUtils.readFileToByteArray(file);

                FileOutputStream fout = new FileOutputStream(file);
                // Writes a new version of the file built from the saved bytes. The footer x
                // position is the page width minus 35 and y is 15 points; on A4 that is x = 595 -
                // 35 = 560.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15f);
                // Publishing and opening are deferred through runAfterUpdate. The lambda turns the
                // file into a URL, asks WebAPI for a public file and passes the result to
                // openReport. If building the URL fails, path stays null and openReport receives
                // null.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The finished bytes are copied out and the stream reset first, and the footer
                // pass then writes into the same stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // The viewer gets the stream holding the footer-processed PDF.
                reportsFun.openReport(outputStream);
            } else {
                // Mobile mode repeats the web read-back and rewrite on its own file path. It then
                // opens the file in the PdfViewerService if that service is available; otherwise
                // nothing is shown.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15f);
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }


        } catch (DocumentException | IOException ex) {
            // Catches failures from font loading, PDF building and file reading or writing
            // anywhere above. Any pages already written are not shown to the user.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Returns the date day days before now in yyyy-MM-dd form, using the default calendar and time
     * zone. A day of 0 gives today, and a negative value moves the date forward instead.
     */
    private String get_Remaining_days(int day){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -day );
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }
}
