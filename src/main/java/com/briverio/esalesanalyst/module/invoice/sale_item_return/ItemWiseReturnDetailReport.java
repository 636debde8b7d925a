/*
 * Builds a PDF report for one sale item return and hands it to the platform's viewer. The report
 * has a title, a customer block, an 11-column item table with a totals row, a note panel beside an
 * invoice totals panel, and an optional FBR invoice block. The return row comes from either
 * constructor, and its getClmNo1 value keys every lookup in tbl_item_wise_return, its detail table
 * and the salesman view, while the customer is matched by name. Each database read opens its own
 * connection; on SQLException it logs and keeps its defaults, so a failed query shrinks the report
 * instead of stopping it. The Model's language chooses English or right-to-left Urdu cells,
 * tbl_setting flags decide which columns and total rows appear, and calcTotalBalance supplies the
 * ledger balance for the Previous Bal and Total Payable rows.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BarcodeQRCode;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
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
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Holds one return row plus helpers built from the Model. reportGenerate reads everything else
 * from the database on each call, so calling it twice re-runs every query and builds a fresh PDF.
 * The file field is only filled on the web path, and the deferred callback that publishes the
 * report reads it later.
 */
public class ItemWiseReturnDetailReport {

    /**
     * ItemWiseReturnDetailModel Class Object
     */
    private final ItemWiseReturnDetailModel model;

    /**
     * File Class Object
     */
    private File file = null;
    /**
     * Model Class Object
     */
    private final Model hModel;

    /**
     * PlatformSpecific Class Object
     */
    private final PlatformSpecific platformSpecific;

    /**
     * DbCon Class Object
     */
    private final DbConnection dbCon;
    /**
     * Trans Class Object
     */
    private final Trans hTrans;

    /**
     * ItemWiseReturnDetailReport Class Constructor
     *
     * @param hModel Model Object
     * @param table Data passing from Item Wise Return Detail List table by user by selecting item from table
     */
    public ItemWiseReturnDetailReport(Model hModel, TableView<ItemWiseReturnDetailModel> table) {
        // Both constructors build PlatformSpecific, DbConnection and Trans the same way from the
        // given Model; they differ only in where the return row comes from.
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(this.hModel);
        hTrans = new Trans(hModel);

        // getSelectedItem returns null when no row is selected, which leaves model null.
        // reportGenerate reads the row's number, customer name and date early, so a row must be
        // selected before it is called.
        this.model = table.getSelectionModel().getSelectedItem();
        
    }

    /**
     * ItemWiseReturnDetailReport Class Constructor
     *
     * @param hModel Model Object
     * @param model ItemWiseReturnDetailModel Object
     */
    public ItemWiseReturnDetailReport(Model hModel, ItemWiseReturnDetailModel model) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(this.hModel);
        hTrans = new Trans(hModel);

        // The row is stored as given. It must not be null, because reportGenerate reads its
        // number, customer name and date.
        this.model = model;
    }

    /**
     * Assembles the whole report in one pass. In every branch the PdfWriter writes into
     * byteArrayOutputStream; after document.close() those bytes go through the footer step to the
     * destination chosen at the start. Only the title is added to the document right away.
     * Customer details, the item table and the combined note and totals table are added together
     * near the end, followed by the optional FBR block. DocumentException and IOException end the
     * run after logging, so no report opens. The mobile RuntimeException and a missing logo image
     * throw exception types that this catch does not list, so they reach the caller.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(hModel);
        // Each branch below points the PdfWriter at this in-memory buffer. The platform stream in
        // outputStream is only the final destination for the footered bytes.
        ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream();
        // Stays null on desktop, where the footer step returns a new buffer instead of writing to
        // a stream.
        OutputStream outputStream = null;
        // Filled by the salesman query in whichever language branch runs, and stays empty when the
        // view has no row for this return.
        String salesName ="";
        SQL sql = new SQL(hModel);
        try {
 
            // A4 page with 50-point margins on all four sides.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;
            // Web run: the report is backed by a file under Resources/Reports so that it can later
            // be published as a public URL.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                // The file stream opens here, before any content exists, and receives bytes only
                // at the end through the footer step.
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                // Desktop keeps the report in memory, and nothing is written to disk in this
                // branch.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Mobile: the PDF viewer service supplies the output stream for the chosen
                // directory. If the service or the stream is absent, the RuntimeException is
                // thrown before document.open() and is outside the caught exception types.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before anything is added, and the ReportsFun header is the
            // first content placed on the page.
            document.open();

            reportsFun.reportHeader(document);

            // The TrueType font is embedded with Identity-H encoding so it can carry the Urdu
            // glyphs used in the customer block and the totals panel. font4 is its 11-point bold
            // form, used for the Urdu customer cells.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font4 = new Font(bf, 11, Font.BOLD);

            // One full-width column holds the translated title cell, which is added before any
            // database lookup runs.
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The title text comes from a translation key, so it follows the selected language,
            // unlike the hard-coded labels further down.
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("item_wise_return_detail")));
            document.add(tableForTitle);
 
            // Decides which of the two FBR logos the final block uses. It stays false when
            // tbl_setting has no row or the query fails.
            boolean isDigitalInvoicing = false;
            try (Connection con = dbCon.getConnection()) {
                String query = "SELECT fbr_integration_for FROM tbl_setting";
                ResultSet rs = dbCon.csExecuteQuery(con, query);
                if (rs.next()) {
                    String fbrIntegrationFor = rs.getString("fbr_integration_for");
                    // Trim the value to remove any leading or trailing whitespace  
                    fbrIntegrationFor = (fbrIntegrationFor != null) ? fbrIntegrationFor.trim() : "";

                    // The match ignores case and, after the trim, surrounding spaces, so " digital
                    // invoicing " also counts. Any other value, including empty, keeps the
                    // standard logo.
                    if ("Digital Invoicing".equalsIgnoreCase(fbrIntegrationFor)) {
                        isDigitalInvoicing = true;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Getting Description from Item Wise Return
            String description = "";
            // The while loop keeps the last row's value. A null column becomes an empty string, so
            // the later isEmpty check leaves out the Description row.
            try (Connection con = dbCon.getConnection()) {
                String queries = "SELECT inv_description FROM tbl_item_wise_return WHERE id='" + model.getClmNo1() + "'";
                ResultSet rs = dbCon.csExecuteQuery(con, queries);
                while (rs.next()) {
                    description = Objects.toString(rs.getString("inv_description"), "");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // customerId stays 0 when no customer matches the name, and calcTotalBalance is then
            // asked for the ledger of customer 0.
            int customerId = 0;
            String customerAddress = "";
            String customerCnic = "";
            // These flags place address, CNIC and salesman in the customer block. Each is cleared
            // once its cell is added, so each item appears at most once. addSalesman starts true,
            // so the salesman always gets a cell.
            boolean addCustomerAddress = false;
            boolean addCustomerCnic = false;
            boolean addSalesman = true;

            // Customers are matched by name, not by id. When several rows share the name, id,
            // address and CNIC come from the last row, while each flag stays true if any row had a
            // non-empty value.
            try (Connection con = dbCon.getConnection()) {
                String query34 = "SELECT id, address, cnic FROM tbl_customer WHERE name =" + sql.getPString(model.getClmCustomerName());
                ResultSet rs34 = dbCon.csExecuteQuery(con, query34);
                while (rs34.next()) {
                    customerId = rs34.getInt("id");
                    customerAddress = Objects.toString(rs34.getString("address"), "");
                    customerCnic = Objects.toString(rs34.getString("cnic"), "");
                    // A null column was already turned into an empty string, so null and blank
                    // both count as absent here.
                    if (!customerAddress.isEmpty()) {
                        addCustomerAddress = true;
                    }
                    if (!customerCnic.isEmpty()) {
                        addCustomerCnic = true;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Three equal relative columns. Cells fill rows left to right, so the colspans below
            // are chosen so that each row adds up to 3.
            PdfPTable tableForCustomerDetails = new PdfPTable(3);
            tableForCustomerDetails.setTotalWidth(new float[]{30f, 30f, 30f});
            // The same 110 percent width is used by the item table, the bottom panel and the FBR
            // block.
            tableForCustomerDetails.setWidthPercentage(110);

            // Only the exact value English gets these cells. Every other language name, not only
            // Urdu, takes the right-to-left branch below, while the item table tests for Urdu
            // instead.
            if ("English".equals(hModel.getLanguageName())) {
                // Row one holds the customer name across two columns and the invoice number in the
                // third.
                PdfPCell headerCell1 = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), ReportsFun.FONT_HEADER_BLACK4));
                headerCell1.setBackgroundColor(Color.WHITE);
                headerCell1.setFixedHeight(15);
                headerCell1.setBorderColor(Color.WHITE);
                headerCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                headerCell1.setColspan(2);
                tableForCustomerDetails.addCell(headerCell1);

                PdfPCell headerCell6 = new PdfPCell(new Phrase("Invoice No : " + model.getClmNo1(), ReportsFun.FONT_HEADER_BLACK4));
                headerCell6.setBackgroundColor(Color.WHITE);
                headerCell6.setFixedHeight(15);
                headerCell6.setBorderColor(Color.WHITE);
                headerCell6.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(headerCell6);

                try (Connection con = dbCon.getConnection()) {
                    // Looks up the salesman for this return; if several rows come back, the last
                    // one is kept.
                    String query5 = "Select sales_man from vew_salesman_item_return WHERE id='" + model.getClmNo1() + "'";
                    ResultSet rs5 = dbCon.csExecuteQuery(con, query5);
                    while (rs5.next()) {
                        salesName = rs5.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

               // Row two starts with the first present item among address, CNIC and salesman, two
               // columns wide, and the date cell completes it. For a customer with only a CNIC,
               // row two is CNIC and date, and the salesman then gets a full row below.
               if (addCustomerAddress) {
                    PdfPCell headerCell7 = new PdfPCell(new Phrase("Address: "+customerAddress, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell7.setBackgroundColor(Color.WHITE);
                    headerCell7.setFixedHeight(15);
                    headerCell7.setBorderColor(Color.WHITE);
                    headerCell7.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell7.setColspan(2);
                    tableForCustomerDetails.addCell(headerCell7);
                    addCustomerAddress = false;
                } else if (addCustomerCnic) {
                    PdfPCell headerCell8 = new PdfPCell(new Phrase("CNIC: "+customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell8.setBackgroundColor(Color.WHITE);
                    headerCell8.setFixedHeight(15);
                    headerCell8.setBorderColor(Color.WHITE);
                    headerCell8.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell8.setColspan(2);
                    tableForCustomerDetails.addCell(headerCell8);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell headerCell9 = new PdfPCell(new Phrase("Sales Man : "+salesName, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell9.setBackgroundColor(Color.WHITE);
                    headerCell9.setFixedHeight(15);
                    headerCell9.setBorderColor(Color.WHITE);
                    headerCell9.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell9.setColspan(2);
                    tableForCustomerDetails.addCell(headerCell9);
                    addSalesman = false;
                }

                // This date cell is the third column of row two, whichever item took the first two
                // columns.
                PdfPCell headerCell11 = new PdfPCell(new Phrase("Date :  " + sql.getDateFormat(model.getClmDate()), ReportsFun.FONT_HEADER_BLACK4));
                headerCell11.setBackgroundColor(Color.WHITE);
                headerCell11.setFixedHeight(15);
                headerCell11.setBorderColor(Color.WHITE);
                headerCell11.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(headerCell11);
                
                // Row three takes whichever of CNIC or salesman is still pending, at full width.
                // With both address and CNIC present, the rows are address and date, then CNIC,
                // then salesman. With neither present, the salesman already took row two and
                // nothing is added here.
                if (addCustomerCnic) {
                    PdfPCell headerCell10 = new PdfPCell(new Phrase("CNIC: "+customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell10.setBackgroundColor(Color.WHITE);
                    headerCell10.setFixedHeight(15);
                    headerCell10.setBorderColor(Color.WHITE);
                    headerCell10.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell10.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell10);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell headerCell12 = new PdfPCell(new Phrase("Sales Man : "+salesName, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell12.setBackgroundColor(Color.WHITE);
                    headerCell12.setFixedHeight(15);
                    headerCell12.setBorderColor(Color.WHITE);
                    headerCell12.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell12.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell12);
                    addSalesman = false;
                }
                // addSalesman is still true here only when row two was the address and row three
                // the CNIC, so the salesman gets a fourth full-width row.
                if (addSalesman) {
                    PdfPCell headerCell33 = new PdfPCell(new Phrase("Sales Man : "+salesName, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell33.setBackgroundColor(Color.WHITE);
                    headerCell33.setFixedHeight(15);
                    headerCell33.setBorderColor(Color.WHITE);
                    headerCell33.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell33.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell33);
                    addSalesman = false;
                }
                // The description is added only when non-empty, and is always the last full-width
                // row of the block.
                if (!description.isEmpty()) {
                    PdfPCell headerCell13 = new PdfPCell(new Phrase("Description: "+description, ReportsFun.FONT_HEADER_BLACK4));
                    headerCell13.setBackgroundColor(Color.WHITE);
                    headerCell13.setFixedHeight(15);
                    headerCell13.setBorderColor(Color.WHITE);
                    headerCell13.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell13.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell13);
                }
            } else {
                // Right-to-left branch: the invoice number comes first and the name takes the
                // other two columns. setRunDirection makes the Urdu text in each cell read right
                // to left, using the embedded font.
                PdfPCell headerCell1 = new PdfPCell(new Phrase("بل نمبر : " + model.getClmNo1(), font4));
                headerCell1.setBackgroundColor(Color.WHITE);
                headerCell1.setFixedHeight(15);
                headerCell1.setBorderColor(Color.WHITE);
                headerCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                headerCell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(headerCell1);

                PdfPCell headerCell2 = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                headerCell2.setBackgroundColor(Color.WHITE);
                headerCell2.setFixedHeight(15);
                headerCell2.setBorderColor(Color.WHITE);
                headerCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                headerCell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                headerCell2.setColspan(2);
                tableForCustomerDetails.addCell(headerCell2);

                try (Connection con = dbCon.getConnection()) {
                    String query5 = "Select sales_man from vew_salesman_item_return WHERE id='" + model.getClmNo1() + "'";
                    ResultSet rs5 = dbCon.csExecuteQuery(con, query5);
                    while (rs5.next()) {
                        salesName = rs5.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The date fills the first column of row two and the next pending item takes the
                // other two, mirroring the English layout.
                PdfPCell headerCell3 = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(model.getClmDate()), font4));
                headerCell3.setBackgroundColor(Color.WHITE);
                headerCell3.setFixedHeight(15);
                headerCell3.setBorderColor(Color.WHITE);
                headerCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                headerCell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(headerCell3);

                if (addCustomerAddress) {
                    PdfPCell headerCell4 = new PdfPCell(new Phrase("پتہ: "+customerAddress, font4));
                    headerCell4.setBackgroundColor(Color.WHITE);
                    headerCell4.setFixedHeight(15);
                    headerCell4.setBorderColor(Color.WHITE);
                    headerCell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell4.setColspan(2);
                    tableForCustomerDetails.addCell(headerCell4);
                    addCustomerAddress = false;
                } else if (addCustomerCnic) {
                    PdfPCell headerCell5 = new PdfPCell(new Phrase("cnic: "+customerCnic, font4));
                    headerCell5.setBackgroundColor(Color.WHITE);
                    headerCell5.setFixedHeight(15);
                    headerCell5.setBorderColor(Color.WHITE);
                    headerCell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell5.setColspan(2);
                    tableForCustomerDetails.addCell(headerCell5);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell headerCell6 = new PdfPCell(new Phrase("سیلزمین کا نام : "+salesName, font4));
                    headerCell6.setBackgroundColor(Color.WHITE);
                    headerCell6.setFixedHeight(15);
                    headerCell6.setBorderColor(Color.WHITE);
                    headerCell6.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell6.setColspan(2);
                    tableForCustomerDetails.addCell(headerCell6);
                    addSalesman = false;
                }

                // Follows the same cascade as the English branch: the next pending item after row
                // two takes a full row, and the salesman is added last if it is still pending.
                if (addCustomerCnic) {
                    PdfPCell headerCell7 = new PdfPCell(new Phrase("cnic: "+customerCnic, font4));
                    headerCell7.setBackgroundColor(Color.WHITE);
                    headerCell7.setFixedHeight(15);
                    headerCell7.setBorderColor(Color.WHITE);
                    headerCell7.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell7.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell7.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell7);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell headerCell8 = new PdfPCell(new Phrase("سیلزمین کا نام : "+salesName, font4));
                    headerCell8.setBackgroundColor(Color.WHITE);
                    headerCell8.setFixedHeight(15);
                    headerCell8.setBorderColor(Color.WHITE);
                    headerCell8.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell8.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell8.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell8);
                    addSalesman = false;
                }

                if (addSalesman) {
                    PdfPCell headerCell9 = new PdfPCell(new Phrase("سیلزمین کا نام : "+salesName, font4));
                    headerCell9.setBackgroundColor(Color.WHITE);
                    headerCell9.setFixedHeight(15);
                    headerCell9.setBorderColor(Color.WHITE);
                    headerCell9.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell9.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell9.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell9);
                    addSalesman = false;
                }
                if (!description.isEmpty()) {
                    PdfPCell headerCell10 = new PdfPCell(new Phrase("تفصیل: "+description, font4));
                    headerCell10.setBackgroundColor(Color.WHITE);
                    headerCell10.setFixedHeight(15);
                    headerCell10.setBorderColor(Color.WHITE);
                    headerCell10.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headerCell10.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    headerCell10.setColspan(3);
                    tableForCustomerDetails.addCell(headerCell10);
                }

            }

            // Relative widths by column: 0 serial, 1 item, 2 unit, 3 batch, 4 expiry, 5 qty, 6
            // bonus, 7 price, 8 tax, 9 discount, 10 line total. The Urdu array holds the same
            // widths in reverse order, because Urdu header and data cells are added from the last
            // column to the first.
            float[] columnWidth = {8f, 25f, 10f, 10f, 11f, 10f, 10f, 10f, 10f, 10f, 10f};
            float[] columnWidthUrdu = {10f, 10f, 10f, 10f, 10f, 10f, 11f, 10f, 10f, 25f, 8f};
            // These defaults apply when tbl_setting has no row. If a query in the block below
            // throws, no widths are zeroed and every column shows, expiry included. An empty
            // showDiscount matches neither discount rule, so the discount column shows.
            boolean showUom = true;
            boolean showBatch = true;
            boolean showBonus = true;
            boolean showTax = true;
            boolean showExpiry = false;
            String showDiscount = "";

            try {
                try (Connection con = dbCon.getConnection()) {
                    String query = "SELECT show_bonus_qty, show_uom, show_tax, show_batch_no, show_discount, show_expiry FROM tbl_setting";
                    ResultSet rs = dbCon.csExecuteQuery(con, query);
                    if (rs.next()) {
                        showUom = rs.getBoolean("show_uom");
                        showBatch = rs.getBoolean("show_batch_no");
                        showBonus = rs.getBoolean("show_bonus_qty");
                        showTax = rs.getBoolean("show_tax");
                        showDiscount = hTrans.transToEng(rs.getString("show_discount"));
                        showExpiry = rs.getBoolean("show_expiry");
                    }
                    // Check whether any item has a non-zero tax or discount value
                    boolean hasTaxValue = false;
                    boolean hasDiscountValue = false;
                    // Scans this return's detail rows. A row counts for discount if either the
                    // percent or the fixed amount is non-zero. The break stops early once both
                    // flags are set, since neither can go back to false.
                    String query1 = "SELECT tax, discount, discount_in_amt FROM tbl_item_wise_return_detail WHERE return_id = '" + model.getClmNo1() + "'";
                    ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                    while (rs1.next()) {
                        if (rs1.getDouble("tax") != 0) {
                            hasTaxValue = true;
                        }
                        if (rs1.getDouble("discount") != 0 || rs1.getDouble("discount_in_amt") != 0) {
                            hasDiscountValue = true;
                        }
                        if (hasTaxValue && hasDiscountValue) {
                            break; // Exit loop if both tax and discount values are found  
                        }
                    }
                    // A width of 0 leaves that column no space, while each row still adds 11
                    // cells, so the order of cells never changes.
                    if (!showUom) {
                        columnWidth[2] = 0;
                    }
                    if (!showBatch) {
                        columnWidth[3] = 0;
                    }
                    if (!showExpiry) {
                        columnWidth[4] = 0;
                    }
                    if (!showBonus) {
                        columnWidth[6] = 0;
                    }
                    // The tax column shows if the setting is on or any line has tax, and is hidden
                    // only when both are false.
                    if (!showTax && !hasTaxValue) {
                        columnWidth[8] = 0;
                    }
                    // The comparison is made after hTrans.transToEng. Always Hide removes the
                    // column, Show When Used removes it only when no line has a discount, and any
                    // other value keeps it.
                    if (showDiscount.equals("Always Hide")) {
                        columnWidth[9] = 0;
                    } else if (showDiscount.equals("Show When Used") && !hasDiscountValue) {
                        columnWidth[9] = 0;

                    }
                    // Mirror copy: Urdu column i takes the width of English column 10 minus i, so
                    // Urdu 0 gets the line total width and Urdu 10 the serial width. It runs only
                    // when the whole block succeeds; otherwise the Urdu defaults stay.
                    columnWidthUrdu[0] = columnWidth[10];
                    columnWidthUrdu[1] = columnWidth[9];
                    columnWidthUrdu[2] = columnWidth[8];
                    columnWidthUrdu[3] = columnWidth[7];
                    columnWidthUrdu[4] = columnWidth[6];
                    columnWidthUrdu[5] = columnWidth[5];
                    columnWidthUrdu[6] = columnWidth[4];
                    columnWidthUrdu[7] = columnWidth[3];
                    columnWidthUrdu[8] = columnWidth[2];
                    columnWidthUrdu[9] = columnWidth[1];
                    columnWidthUrdu[10] = columnWidth[0];
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The table has 11 columns. setTotalWidth supplies the relative widths, and the 110
            // percent width sets the real size. The Urdu branch replaces the widths with the
            // mirrored array.
            PdfPTable myReportTable = new PdfPTable(11);

            myReportTable.setTotalWidth(columnWidth);
            myReportTable.setSpacingBefore(10);
            myReportTable.setSpacingAfter(10);
            myReportTable.setWidthPercentage(110);

            // Urdu headers are added from line total down to serial, so on the page the serial
            // column sits at the right for right-to-left reading.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.setWidths(columnWidthUrdu);
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مکمل رقم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بونس کی مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ایکسپائری"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("چیز"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Items"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Uom"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Batch #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Expiry"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bonus Qty"));
                // The column titled Amount holds the unit price; the stored line amount goes in
                // Total Amt.
                myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Total Amt"));
            }

            // Running totals cover every line, including values in hidden columns, so the totals
            // row still shows them.
            Formatter formatter = new Formatter();
            int srNo = 0;
            double totalQty = 0;
            double totalAmount = 0;
            double totalBonusQty = 0;
            double totalDiscount = 0;
            double totalTax = 0;
            // Declared outside the loop, but reassigned for every line before it is used.
            double taxInRupees = 0;
            try (Connection con = dbCon.getConnection()) {

                // Returns one row per returned line, joined to the product's name and sale type
                // and to the unit name. Because the joins are inner joins, a line without a
                // matching product or unit is left out. Expiry comes from the newest stock row
                // (highest id) for the same product and batch among Opening Stock, Stock In and
                // Purchase records, and is NULL when there is none.
                String query = "SELECT p.p_name, p.sale_type, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, i.batch_no, i.mrp, u.category_name, " +
"(SELECT s.expiry_date FROM tbl_stock s WHERE s.product_id = i.product_id AND s.batch_no = i.batch_no " +
"AND s.stock_type IN ('Opening Stock', 'Stock In', 'Purchase') " +
"ORDER BY s.id DESC LIMIT 1) AS expiry_date " +
"FROM tbl_item_wise_return_detail AS i " +
"INNER JOIN tbl_product AS p ON i.product_id = p.id " +
"INNER JOIN tbl_uom AS u ON i.uom = u.id " +
"WHERE i.return_id='" + model.getClmNo1() + "' ";
                ResultSet rs = dbCon.csExecuteQuery(con, query);
                // Each result row adds one table row of 11 cells, in the header's column order,
                // and adds its values to the running totals.
                while (rs.next()) {

                    // Serial numbers count rows in query order, starting at 1.
                    srNo++;

                    String saleType = rs.getString("sale_type");
                    double qty = rs.getDouble("qty");
                    double bonusQty = rs.getDouble("bonus_qty");
                    totalBonusQty = totalBonusQty + bonusQty;
                    double totalAmt = rs.getDouble("amt");
                    // Line totals use the stored amt, so totalAmount does not depend on the tax
                    // and discount computed below.
                    totalQty = totalQty + qty;
                    totalAmount = totalAmount + totalAmt;

                    double discount = rs.getDouble("discount");
                    double discountInRupees = rs.getDouble("discount_in_amt");
                    
                    double taxInPercent = rs.getDouble("tax");
                    double price = rs.getDouble("price");
                    double mrpPrice = rs.getDouble("mrp");
                    // Third schedule goods carry tax inside the retail price
                    if ("3rd Schedule Goods".equals(saleType)) {
                        // The MRP includes tax, so the tax-free price is mrp / (1 + rate / 100),
                        // and the tax is the per-unit difference times qty. For mrp 118, tax 18
                        // and qty 2: 118 / 1.18 = 100, so the tax is 2 × 18 = 36.
                        double singleItemPrice = mrpPrice / (1 + taxInPercent / 100);
                        taxInRupees = qty * (mrpPrice - singleItemPrice);
                    } else {
                        // For other goods, tax is the rate percent of price times qty; for
                        // example, price 100, qty 3 and tax 10 give 30.
                        taxInRupees = ((price * qty) * taxInPercent) / 100;
                    }

                    // The tax total sums these computed amounts, not a stored tax amount.
                    totalTax = totalTax + taxInRupees;
                    // The percentage discount is taken off price times qty plus tax, as the
                    // return entry takes it, then any fixed discount is added. For example, price
                    // 100, qty 3 and 10% tax give 330, so 10% is 33 and 100% is 330. With
                    // discount_in_amt 20 the line contributes 20 more.
                    totalDiscount += ((price * qty + taxInRupees) * discount / 100) + discountInRupees;

                    // Urdu rows add the same values in reverse column order, from line total to
                    // serial, matching the mirrored header.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));

                        // The discount cell shows the percent with a % sign when one is set, and
                        // otherwise the fixed amount. A line with discount 5 and discount_in_amt
                        // 20 shows 5%, while totalDiscount still counted the 20.
                        if (rs.getDouble("discount") > 0) {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%")); // discount  
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString())); // discount  
                        }

                        // The tax cell shows the rate followed by the computed tax amount in
                        // brackets.
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]")); // tax (%)  

                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(price).toPlainString())); // price  
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(bonusQty).toPlainString())); // bonus qty  
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString())); // qty  
                        
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.formatDate(rs.getDate("expiry_date")))); //expiry

                       
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("batch_no")));//batch
                        
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("category_name"))); // p_uom  
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("p_name"))); // p_name  
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo))); // sr_no  

                    } else {
                        // English rows follow the header order from serial to line total.
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));

                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("p_name")));

                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("category_name")));

                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("batch_no")));

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.formatDate(rs.getDate("expiry_date"))));

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(bonusQty).toPlainString()));

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(price).toPlainString()));

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));

                        if (rs.getDouble("discount") > 0) {
                            myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%"));
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString()));
                        }

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Totals row: the label spans the first five columns (serial through expiry), followed
            // by qty, bonus, a blank under price, tax, discount and total, making 5 + 6 = 11
            // cells. The Urdu row adds the same cells mirrored and ends with the label span.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));

            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalAmount).toPlainString(), 1));

            }
            // Left panel: five equal columns for the note block, which is filled only when the
            // return's note is marked Show.
            PdfPTable balanceDetails = new PdfPTable(5);
            balanceDetails.setTotalWidth(new float[]{7f, 7f, 7f, 7f, 7f});
            balanceDetails.setWidthPercentage(100);
            balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);

        try (Connection con = dbCon.getConnection()) {
                // Only the first matching row is read. When the note is hidden or absent, the
                // panel gets no cells.
                String query3 = "SELECT inv_note FROM tbl_item_wise_return WHERE id='" + model.getClmNo1() + "' AND inv_note_status = 'Show' ";
                ResultSet rs3 = dbCon.csExecuteQuery(con, query3);
                if (rs3.next()) {
                    // Only non-Urdu reports get the titled header cell spanning three columns; the
                    // blank header cells that follow are added in both languages.
                    if (!"Urdu".equals(hModel.getLanguageName())) {
                    PdfPCell headerCell4 = reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note");
                    headerCell4.setColspan(3);
                    balanceDetails.addCell(headerCell4);
                    }

                    PdfPCell headerCell3 = reportsFun.tHeaderCellEng("");
                    balanceDetails.addCell(headerCell3);
                    PdfPCell headerCell1 = reportsFun.tHeaderCellEng("");
                    balanceDetails.addCell(headerCell1);
                    PdfPCell headerCell2 = reportsFun.tHeaderCellEng("");
                    balanceDetails.addCell(headerCell2);

                    PdfPCell headerCell5 = reportsFun.tHeaderCellEng("");
                    balanceDetails.addCell(headerCell5); 

                    // The note text is justified and top-aligned in a 32-point fixed-height cell
                    // spanning all five columns.
                    PdfPCell cell5 = new PdfPCell(new Phrase(rs3.getString("inv_note"), ReportsFun.FONT_TEXT_NORMAL));
                    cell5.setBackgroundColor(Color.WHITE);
                    cell5.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                    cell5.setVerticalAlignment(Element.ALIGN_TOP);
                    cell5.setFixedHeight(32f);
                    cell5.setColspan(5);
                    balanceDetails.addCell(cell5);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Right panel: each row is a two-cell label and value pair, and the table takes 50
            // percent of its cell.
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});
            // These zeros and the empty FBR number are kept when the return row is missing or the
            // query fails; in that case the FBR block is also left out.
            double totalInvoiceAmount = 0;
            double totalInvoiceDiscount = 0;
            double totalInvoiceCharges = 0;
            double totalInvoiceTaxInPer = 0;
            double totalInvoiceTaxInRs = 0;
            double totalAmountAfterCharges = 0;
            double invoiceAmountPaid = 0;
            double totalInvoiceAmountRemaining = 0;
            String fbrInvoiceNo = "";

            try (Connection con = dbCon.getConnection()) {
                String query1 = "SELECT * FROM tbl_item_wise_return WHERE id='" + model.getClmNo1()+ "' ";
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                while (rs1.next()) {
                    totalInvoiceAmount = rs1.getDouble("total");
                    totalInvoiceDiscount = rs1.getDouble("discount");
                    totalInvoiceCharges = rs1.getDouble("charges");

                    totalInvoiceTaxInPer = rs1.getDouble("tax");
                    // Takes the tax back out of payable, treating payable as tax-inclusive:
                    // payable / (100 + rate) × rate. For payable 1180 and rate 18: 1180 / 118 × 18
                    // = 180.
                    totalInvoiceTaxInRs = (rs1.getDouble("payable") / (100 + rs1.getDouble("tax"))) * rs1.getDouble("tax");

                    invoiceAmountPaid = rs1.getDouble("paid");
                    totalInvoiceAmountRemaining = rs1.getDouble("balance");
                    // Charges are added to the subtotal before the discount is taken.
                    totalAmountAfterCharges = (totalInvoiceAmount + totalInvoiceCharges);
                    // Fall back to the percentage discount when no amount discount is stored
                    if (rs1.getDouble("discount") <= 0) {
                        // For total 1000, charges 50, stored discount 0 and discount_in_per 10,
                        // the discount is 1050 × 10 / 100 = 105. Both branches replace the value
                        // read at the top of the loop.
                        totalInvoiceDiscount = totalAmountAfterCharges * rs1.getDouble("discount_in_per") / 100;
                    } else {
                        totalInvoiceDiscount = rs1.getDouble("discount");
                    }

                    // Net after discount plus tax on that net: continuing the example with tax 18,
                    // 1050 − 105 = 945, and 945 + 945 × 18 / 100 = 1115.1. This figure is computed
                    // from its parts, not read from payable.
                    totalAmountAfterCharges = totalAmountAfterCharges - totalInvoiceDiscount + ((totalAmountAfterCharges - totalInvoiceDiscount) * totalInvoiceTaxInPer / 100);

                     fbrInvoiceNo = rs1.getString("fbr_invoice_no");

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Previous balance is the customer's ledger sum before this return's own entry, and
            // Total Payable subtracts the return's stored balance from it. For a previous balance
            // of 5000 and a balance of 300, it shows 4700.
            double totalCustomerAmountBalance = calcTotalBalance(customerId, model.getClmNo1());
            double grandInvoiceAmount = totalCustomerAmountBalance -totalInvoiceAmountRemaining;

            PdfPCell totalAmountCells;
            PdfPCell totalAmountCellsData;
            PdfPCell totalDiscountCells;
            PdfPCell totalDiscountCellsData;
            PdfPCell totalChargesCells;
            PdfPCell totalChargesCellsData;
            PdfPCell totalTaxCells;
            PdfPCell totalTaxCellsData;

            PdfPCell totalAmountAfterDiscountCells;
            PdfPCell totalAmountAfterDiscountCellsData;
            PdfPCell totalAmountPaidCells;
            PdfPCell totalAmountPaidCellsData;
            PdfPCell totalInvoiceAmountCells;
            PdfPCell totalInvoiceAmountCellsData;
            PdfPCell totalPreviousAmountCells;
            PdfPCell totalPreviousAmountCellsData;
            PdfPCell totalGrandAmountCells;
            PdfPCell totalGrandAmountCellsData;
            // English pairs put the label first and the amount second. The white-font pairs are
            // the ones later given a gray background: subtotal, total amount and total payable.
            if ("English".equals(hModel.getLanguageName())) {
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                // Money rows use getValWithoutDecimal, except the tax amount, which keeps
                // getAmtVal as in the item table.
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
                totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalChargesCells = new PdfPCell(new Phrase("Charges", ReportsFun.FONT_TEXT_NORMAL));
                totalChargesCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCells = new PdfPCell(new Phrase("Tax (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "%)", ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_WHITE));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL_WHITE));
                // The paid column is labelled Returned, and the Invoice Amount row shows the
                // stored balance.
                totalAmountPaidCells = new PdfPCell(new Phrase("Returned", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCells = new PdfPCell(new Phrase("Invoice Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_WHITE));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
                
            } else {
                
                // Other languages build each pair amount first and label second, right-to-left
                // with the embedded font, so the label ends up in the right-hand column. The names
                // are swapped here: each ...Cells variable holds the amount and each ...CellsData
                // variable holds the label.
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalChargesCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalChargesCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalChargesCellsData = new PdfPCell(new Phrase("اخراجات", new Font(bf, 12, Font.NORMAL)));
                totalChargesCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "\u066a):", new Font(bf, 12, Font.NORMAL)));
                totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCellsData = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalGrandAmountCellsData = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
            // Which invoice total rows to show; discount, charges and tax rows also show when used
            boolean showInvoiceDiscount = true;
            boolean showInvoiceCharges = true;
            boolean showInvoiceTax = true;
            boolean showInvoicePreviousBalance = true;
            try (Connection con = dbCon.getConnection()) {
                String query = "SELECT show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance FROM tbl_setting";
                ResultSet rs = dbCon.csExecuteQuery(con, query);
                if (rs.next()) {
                    showInvoiceDiscount = rs.getBoolean("show_invoice_discount");
                    showInvoiceCharges = rs.getBoolean("show_invoice_charges");
                    showInvoiceTax = rs.getBoolean("show_invoice_tax");
                    showInvoicePreviousBalance = rs.getBoolean("show_invoice_previous_balance");
                }
                // A setting that is off is overridden by a non-zero value, so a discount of 105
                // shows even when show_invoice_discount is false. Previous balance has no such
                // override. If the query throws, these lines are skipped and the defaults, all
                // true, stand.
                showInvoiceDiscount = showInvoiceDiscount || totalInvoiceDiscount > 0;
                showInvoiceCharges = showInvoiceCharges || totalInvoiceCharges > 0;
                showInvoiceTax = showInvoiceTax || totalInvoiceTaxInPer > 0 || totalInvoiceTaxInRs > 0;
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Add each cell to the table
// 0-Total Amount
            totalAmountCells.setFixedHeight(22);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalAmountCells
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalAmountCells
            // The subtotal pair is gray. Every pair is 22 points high and centered, and only the
            // discount, charges, tax and previous balance pairs are optional.
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);

            totalAmountCellsData.setFixedHeight(22);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalAmountCellsData
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalAmountCellsData
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            // Rows are added in pairs, so leaving out a pair keeps labels and values aligned in
            // the two-column table.
            if (showInvoiceDiscount) {
// 1-Discount
                totalDiscountCells.setFixedHeight(22);
                totalDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalDiscountCells
                totalDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalDiscountCells
                invoiceInformationTable.addCell(totalDiscountCells);

                totalDiscountCellsData.setFixedHeight(22);
                totalDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalDiscountCellsData
                totalDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalDiscountCellsData
                invoiceInformationTable.addCell(totalDiscountCellsData);
            }

            if (showInvoiceCharges) {
// 2-Charges
                totalChargesCells.setFixedHeight(22);
                totalChargesCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalChargesCells
                totalChargesCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalChargesCells
                invoiceInformationTable.addCell(totalChargesCells);

                totalChargesCellsData.setFixedHeight(22);
                totalChargesCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalChargesCellsData
                totalChargesCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalChargesCellsData
                invoiceInformationTable.addCell(totalChargesCellsData);
            }

            if (showInvoiceTax) {
// 3-Tax
                totalTaxCells.setFixedHeight(22);
                totalTaxCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalTaxCells
                totalTaxCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalTaxCells
                invoiceInformationTable.addCell(totalTaxCells);

                totalTaxCellsData.setFixedHeight(22);
                totalTaxCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalTaxCellsData
                totalTaxCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalTaxCellsData
                invoiceInformationTable.addCell(totalTaxCellsData);
            }

// 4-Total_Amt_After_dis
            totalAmountAfterDiscountCells.setFixedHeight(22);
            totalAmountAfterDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalAmountAfterDiscountCells
            totalAmountAfterDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalAmountAfterDiscountCells
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);

            totalAmountAfterDiscountCellsData.setFixedHeight(22);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalAmountAfterDiscountCellsData
            totalAmountAfterDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalAmountAfterDiscountCellsData
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

// 5-Paid Amount
            totalAmountPaidCells.setFixedHeight(22);
            totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalAmountPaidCells
            totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalAmountPaidCells
            invoiceInformationTable.addCell(totalAmountPaidCells);

            totalAmountPaidCellsData.setFixedHeight(22);
            totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalAmountPaidCellsData
            totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalAmountPaidCellsData
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

// 6-Balance Amount
            totalInvoiceAmountCells.setFixedHeight(22);
            totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalInvoiceAmountCells
            totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalInvoiceAmountCells
            invoiceInformationTable.addCell(totalInvoiceAmountCells);

            totalInvoiceAmountCellsData.setFixedHeight(22);
            totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalInvoiceAmountCellsData
            totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalInvoiceAmountCellsData
            invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

            // One flag controls both the previous balance and the total payable rows, so hiding
            // the balance also hides the grand total.
            if (showInvoicePreviousBalance) {
// 7-Previous Balance
                totalPreviousAmountCells.setFixedHeight(22);
                totalPreviousAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalPreviousAmountCells
                totalPreviousAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalPreviousAmountCells
                invoiceInformationTable.addCell(totalPreviousAmountCells);

                totalPreviousAmountCellsData.setFixedHeight(22);
                totalPreviousAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalPreviousAmountCellsData
                totalPreviousAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalPreviousAmountCellsData
                invoiceInformationTable.addCell(totalPreviousAmountCellsData);

// 8-Total Payable
                totalGrandAmountCells.setFixedHeight(22);
                totalGrandAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalGrandAmountCells
                totalGrandAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalGrandAmountCells
                totalGrandAmountCells.setBackgroundColor(Color.GRAY);
                invoiceInformationTable.addCell(totalGrandAmountCells);

                totalGrandAmountCellsData.setFixedHeight(22);
                totalGrandAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER); // Horizontal center alignment for totalGrandAmountCellsData
                totalGrandAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE); // Middle vertical alignment for totalGrandAmountCellsData
                totalGrandAmountCellsData.setBackgroundColor(Color.GRAY);
                invoiceInformationTable.addCell(totalGrandAmountCellsData);
            }
            // Places the note panel and the totals panel side by side in relative widths 60 and
            // 50, both borderless, with 5 points of padding between them.
            PdfPTable tableConcatenate = new PdfPTable(2);
            tableConcatenate.setTotalWidth(new float[]{60, 50});
            tableConcatenate.setWidthPercentage(110);

            PdfPCell customerBalanceTableCell = new PdfPCell(balanceDetails);
            customerBalanceTableCell.setPaddingRight(5);
            customerBalanceTableCell.setBorder(Rectangle.NO_BORDER);
            tableConcatenate.addCell(customerBalanceTableCell);

            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(Rectangle.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5);
            tableConcatenate.addCell(invoiceBalanceTableCell);          

            // Adding the blocks here, after every query, sets their page order below the title:
            // customer details, items, the side-by-side panels, then the FBR block.
            document.add(tableForCustomerDetails);
            document.add(myReportTable);
            document.add(tableConcatenate);
            // The FBR block appears only for a non-empty FBR invoice number; a null from the
            // database also leaves it out.
            if (fbrInvoiceNo != null && !fbrInvoiceNo.isEmpty()) {
                PdfPTable pdfTableFBR = new PdfPTable(3);
                pdfTableFBR.setWidthPercentage(110);
                pdfTableFBR.setTotalWidth(new float[]{25, 25, 60});
                pdfTableFBR.setSpacingBefore(10);

                // The logo follows the Digital Invoicing setting read at the start. If the image
                // is not on the classpath, requireNonNull throws NullPointerException here.
                Image imgFBRLogo = Image.getInstance(
                        Objects.requireNonNull(
                                getClass().getResource(
                                        isDigitalInvoicing ? "/assets/image/FBRDigitalLogo.jpg"
                                        : "/assets/image/FBRLogo.png"
                                )
                        )
                );
                imgFBRLogo.scaleAbsolute(80, 80);
                PdfPCell pCellFBRLogo = new PdfPCell(imgFBRLogo);
                pCellFBRLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // The logo and the QR code each span two rows, so the invoice number and the
                // verification note stack in the third column, one per row.
                pCellFBRLogo.setRowspan(2);
                pdfTableFBR.addCell(pCellFBRLogo);

                // The QR code encodes the FBR invoice number at 99 by 99 with default hints, and
                // is drawn through an AWT image in black on white.
                BarcodeQRCode barcodeQRCode = new BarcodeQRCode(fbrInvoiceNo, 99, 99, null);
                Image imgQRCode = Image.getInstance(barcodeQRCode.createAwtImage(Color.BLACK, Color.WHITE), null);
                PdfPCell pCellQrCode = new PdfPCell(imgQRCode);
                pCellQrCode.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellQrCode.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pCellQrCode.setRowspan(2);
                pdfTableFBR.addCell(pCellQrCode);

                PdfPCell pCellFBRInvoiceNo = new PdfPCell(new Phrase("FBR Invoice # \n " + fbrInvoiceNo, ReportsFun.FONT_HEADER_BLACK_LARGE));
                pCellFBRInvoiceNo.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRInvoiceNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pCellFBRInvoiceNo.setFixedHeight(50f);
                pdfTableFBR.addCell(pCellFBRInvoiceNo);

                PdfPCell pCellFBRNote = new PdfPCell(new Phrase("Verify this invoice through FBR TaxAsaan MobileApp or SMS at 9966 and win exciting prizes in draw", ReportsFun.FONT_TEXT_NORMAL1));
                pCellFBRNote.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRNote.setFixedHeight(50f);
                pCellFBRNote.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfTableFBR.addCell(pCellFBRNote);

                document.add(pdfTableFBR);
            }
            // Closing writes the end of the PDF into the buffer, which is why toByteArray is
            // called only after this line.
            document.close();
            if (Setting.WEB_RUN) {
                // The footer step writes the finished bytes to the file stream.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // Deferred through runAfterUpdate: the file filled by the footer step is published
                // as a public URL and opened. If the URL cannot be formed, path stays null and is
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
                // Desktop passes null bytes together with the buffer, and uses the returned buffer
                // as the finished report.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35f, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Mobile writes the footered bytes to the stream from the viewer service, then
                // asks the service to show the PDF.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
        /**
         * Sums the customer's ledger amounts up to, but not including, this return's own ledger
         * entry, which is found by its Cash or Bank description text. For a matching entry with id
         * 57, the filter becomes AND id < 57, so later entries are left out. With no matching
         * entry, the sum covers every ledger row for the customer. A SUM over no rows is SQL NULL,
         * which getDouble reads as 0, and a failed query also leaves 0.
         */
        private double calcTotalBalance(int customerId, int invoiceId) {
        double totalBalance = 0.00;
        String ledgerIdCondition = "";
        // Only ledger entries before this return's own entry count as previous balance
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Sale Item Return # " + invoiceId + " (Cash)' "
                    + " OR description = 'Sale Item Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // Only the first matching id is used when both a Cash and a Bank entry exist.
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            // With an empty filter, this sums every ledger entry for the customer; for customerId
            // 0, it sums the rows stored under id 0.
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

}
