/*
 * Builds one A4 PDF holding an invoice-detail section for each row of a JavaFX table whose
 * print-status control is selected, reading each invoice, its lines, the settings and the customer
 * ledger through DbConnection queries. The constructor captures the table's item list and the
 * helpers, and reportGenerate does all the work in one pass. It picks an output route by platform
 * (web file, desktop viewer or the mobile PDF viewer service), but always renders first into an
 * in-memory buffer. Each selected invoice gets a header, a customer block, an item table with
 * totals, a note panel beside an amount summary and, when an FBR number exists, a logo and QR
 * block, followed by a page break. After the document closes, ReportsFun stamps a footer and the
 * result is opened or published; calcTotalBalance supplies the prior ledger balance shown in each
 * summary.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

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

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 * Keeps no report data between calls except the web output file, so the same instance can build
 * the report again and each call reads the table's current items and the current database
 * contents.
 */
public class MultipleInvoiceDetailReport {

    /**
     * The table's own item list as returned by getItems, held by reference, so rows added to the
     * table or selected for printing after construction are seen when reportGenerate runs.
     */
    private final ObservableList<InvoiceDetailModel> model;
    /**
     * Shared application model that supplies the language name, business id and stage; the
     * DbConnection, Trans, ReportsFun and SQL helpers built in this class are all given it.
     */
    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;
    /**
     * Set only on the web route to the report file under Resources/Reports, and read again inside
     * the deferred callback that publishes it; it stays null on the desktop and mobile routes.
     */
    private File file = null;

    /**
     * Only stores the helpers and the table's item list; no query runs and no document is created
     * until reportGenerate is called.
     */
    public MultipleInvoiceDetailReport(Model hModel, TableView<InvoiceDetailModel> table) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(hModel);
        hTrans = new Trans(hModel);
        model = table.getItems();
    }

    /**
     * Renders every selected invoice into a single PDF in the order of the table's items.
     * DocumentException and IOException from any step end the whole report with a log entry and
     * nothing is opened. A SQLException inside one query block is logged there and that block's
     * variables keep their defaults, so a failed query shows zeros, blanks or default visibility
     * rather than stopping the report.
     */
    public void reportGenerate() {

        // One ReportsFun serves the whole report: it names the PDF, draws the page header, builds
        // styled header and data cells, adds the footer and opens the result.
        ReportsFun reportsFun = new ReportsFun(hModel);
        // Every route renders the document into this buffer first; after document.close the footer
        // pass reads these complete bytes and writes the final output.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Destination for the footered bytes on the web route (the report file) and the mobile
        // route (the stream the viewer service returns); on desktop it stays null because the
        // footer pass returns a new buffer instead.
        OutputStream outputStream = null;
        String salesName = "";
        // SQL supplies the quoted customer name for the customer query and the date formatting for
        // the date cells.
        SQL sql = new SQL(hModel);

        try {
            PdfWriter writer;
            // A4 with 50-point margins on all four sides; this one Document receives every
            // selected invoice, each ending with a page break.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            // Web route: the output file is created up front, but the writer still targets the
            // buffer, and the file is filled only by the footer pass after closing.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                // Desktop route needs no destination stream because the footered result is
                // returned as a new buffer and opened directly.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Mobile route: the PDF viewer service is asked for an output stream for the PDF
                // name. If the service is unavailable or returns none, the RuntimeException thrown
                // here leaves this method, since the catch at the end handles only
                // DocumentException and IOException.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // Opened once, before the loop; all selected invoices share this document and are kept
            // apart by the newPage call at the end of each.
            document.open();
            // Inside the loop the variable model is the current row and shadows the field of the
            // same name, so model.getClmNo1() is this row's invoice id. Rows whose print status is
            // not selected are skipped with no output.
            for (InvoiceDetailModel model : this.model) {
                if (model.getClmPrintStatus().isSelected()) {
                    // The shared report header opens each invoice's section, so every selected
                    // invoice repeats it on its first page.
                    reportsFun.reportHeader(document);
                    // The font file is loaded again for every selected invoice. Identity-H
                    // encoding with an embedded font lets the Urdu text in the cells below render
                    // in the PDF.
                    BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                    // Bold 11-point font for the Urdu customer-block cells; the English customer
                    // block uses the ReportsFun header font instead.
                    com.lowagie.text.Font font4 = new com.lowagie.text.Font(bf, 11, com.lowagie.text.Font.BOLD);
                    PdfPTable tableForTitle = new PdfPTable(1);
                    tableForTitle.setWidthPercentage(100f);
                    tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                    // Title, item headers, data rows and totals branch on the language name being
                    // exactly Urdu, while the customer block and the summary cells branch on it
                    // being exactly English; with only these two names in use the branches always
                    // agree.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        tableForTitle.addCell(reportsFun.headerTextUrdu("\u0628\u0644 \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
                    } else {
                        tableForTitle.addCell(reportsFun.headerTextEng("Invoice Detail"));
                    }
                    // Repeats the 100% width set above, so the title spans the full text width
                    // between the margins.
                    tableForTitle.setWidthPercentage(100);
                    // The title goes into the document now; the customer table built next is only
                    // added later, just before the item table, after the summary tables are built.
                    document.add(tableForTitle);

                    // Three equal columns. Every row is either a two-column cell plus a one-column
                    // cell, or a single three-column cell; iText fills cells left to right in the
                    // order they are added, so the add order below fixes the layout.
                    PdfPTable tableForCustomerDetails = new PdfPTable(3);
                    tableForCustomerDetails.setTotalWidth(new float[]{30, 30, 30});
                    // A width above 100% makes the table reach past the page margins; the item
                    // table and the note-and-summary table use the same 110%, so their edges line
                    // up.
                    tableForCustomerDetails.setWidthPercentage(110);

                    // Fetch the description for the current invoice
                    String description = "";
                    // Reads the invoice description by id. If several rows came back the last
                    // would win, and a SQL null becomes an empty string, so the later isEmpty test
                    // needs no null check. On a query failure the description stays empty and no
                    // description row is printed.
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_description FROM tbl_invoice WHERE id='" + model.getClmNo1() + "'");
                        while (rs.next()) {
                            description = Objects.toString(rs.getString("inv_description"), "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Whether the FBR integration is set to digital invoicing
                    boolean isDigitalInvoicing = false;
                    // Reads only the first settings row. The value is trimmed and compared without
                    // regard to case, so a stored value such as " digital invoicing " also counts.
                    // The result only chooses which logo the FBR block shows.
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration_for FROM tbl_setting");
                        if (rs.next()) {
                            String integrationFor = rs.getString("fbr_integration_for");
                            integrationFor = (integrationFor != null) ? integrationFor.trim() : "";
                            if ("Digital Invoicing".equalsIgnoreCase(integrationFor)) {
                                isDigitalInvoicing = true;
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // customerId stays 0 when no customer name matches or the query fails, and
                    // that 0 is what calcTotalBalance then sums the ledger for.
                    int customerId = 0;
                    String customerAddress = "";
                    String customerCnic = "";
                    boolean addCustomerAddress = false;
                    boolean addCustomerCnic = false;
                    // addSalesman starts true while the other two flags start false until the
                    // customer row sets them; the layout code clears each flag once its cell has
                    // been placed, which keeps any item from printing twice.
                    boolean addSalesman = true;

                    try (Connection con = dbCon.getConnection()) {
                        // Matches the customer by name, quoted through SQL.getPString. If several
                        // customers share the name, id, address and CNIC come from the last row,
                        // while each flag stays true if any row had a value.
                        String query34 = "SELECT id, address, cnic FROM tbl_customer WHERE name =" + sql.getPString(model.getClmCustomerName());
                        ResultSet rs34 = dbCon.csExecuteQuery(con, query34);
                        while (rs34.next()) {
                            customerId = rs34.getInt("id");
                            customerAddress = rs34.getString("address");
                            customerCnic = rs34.getString("cnic");

                            // A null or empty address leaves its flag false, so no empty address
                            // row appears; the same rule applies to the CNIC below.
                            if (customerAddress != null && !customerAddress.isEmpty()) {
                                addCustomerAddress = true;
                            }
                            if (customerCnic != null && !customerCnic.isEmpty()) {
                                addCustomerCnic = true;
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // English layout, row one: customer name across two columns, then the invoice
                    // number in the third column.
                    if ("English".equals(hModel.getLanguageName())) {

                        PdfPCell customerNameCell = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), ReportsFun.FONT_HEADER_BLACK4));
                        customerNameCell.setBackgroundColor(Color.WHITE);
                        // Every cell in the customer block uses this same 15-point fixed height,
                        // so all rows of the block are equally tall whatever their text length.
                        customerNameCell.setFixedHeight(15);
                        // A white border on a white background hides the grid, so the block reads
                        // as plain text lines.
                        customerNameCell.setBorderColor(Color.WHITE);
                        customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        customerNameCell.setColspan(2);
                        tableForCustomerDetails.addCell(customerNameCell);

                        PdfPCell invoiceNoCell = new PdfPCell(new Phrase("Invoice No : " + model.getClmNo1(), ReportsFun.FONT_HEADER_BLACK4));
                        invoiceNoCell.setBackgroundColor(Color.WHITE);
                        invoiceNoCell.setFixedHeight(15);
                        invoiceNoCell.setBorderColor(Color.WHITE);
                        invoiceNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tableForCustomerDetails.addCell(invoiceNoCell);

                        // The salesman name is looked up by the invoice id in vew_salesman; both
                        // language branches run this lookup before any salesman cell is built. If
                        // no row comes back, salesName keeps the value it already had.
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman WHERE id='" + model.getClmNo1() + "'");
                            while (rs.next()) {
                                salesName = rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Row two's two-column cell takes the first available of address, CNIC and
                        // salesman, and each printed item clears its flag so the later checks
                        // place the rest. Example: with address and CNIC both set, row two is
                        // address plus date, row three CNIC and row four salesman. With neither
                        // set, row two is salesman plus date and nothing else follows.
                        if (addCustomerAddress) {
                            PdfPCell addressCell = new PdfPCell(new Phrase("Address: " + customerAddress, ReportsFun.FONT_HEADER_BLACK4));
                            addressCell.setBackgroundColor(Color.WHITE);
                            addressCell.setFixedHeight(15);
                            addressCell.setBorderColor(Color.WHITE);
                            addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            addressCell.setColspan(2);  // Span 2 columns
                            tableForCustomerDetails.addCell(addressCell);
                            addCustomerAddress = false; // Set to false after adding
                        } else if (addCustomerCnic) {
                            PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                            cnicCell.setBackgroundColor(Color.WHITE);
                            cnicCell.setFixedHeight(15);
                            cnicCell.setBorderColor(Color.WHITE);
                            cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cnicCell.setColspan(2);  // Span 2 columns
                            tableForCustomerDetails.addCell(cnicCell);
                            addCustomerCnic = false; // Set to false after adding
                        } else if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setColspan(2);  // Span 2 columns
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false; // Set to false after adding
                        }
                        // Date fills the third column of the second row
                        PdfPCell dateCell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormat(model.getClmDate()), ReportsFun.FONT_HEADER_BLACK4));
                        // The date is always the one-column cell that completes row two, whichever
                        // item took the two-column slot before it.
                        dateCell.setBackgroundColor(Color.WHITE);
                        dateCell.setFixedHeight(15);
                        dateCell.setBorderColor(Color.WHITE);
                        dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tableForCustomerDetails.addCell(dateCell);

                        // Row three spans all three columns with whatever is still pending, CNIC
                        // before salesman. When nothing is pending (address and CNIC both absent)
                        // no row three is added.
                        if (addCustomerCnic) {
                            PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                            cnicCell.setBackgroundColor(Color.WHITE);
                            cnicCell.setFixedHeight(15);
                            cnicCell.setBorderColor(Color.WHITE);
                            cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cnicCell.setColspan(3);  // Span 3 columns
                            tableForCustomerDetails.addCell(cnicCell);
                            addCustomerCnic = false; // Set to false after adding
                        } else if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setColspan(3);  // Span 3 columns
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false; // Set to false after adding
                        }

                        // Places the salesman when row three went to the CNIC, which happens only
                        // when address and CNIC both exist. Traced over all four combinations, the
                        // salesman is printed exactly once.
                        if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setColspan(3);  // Span 3 columns
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false; // Set to false after adding
                        }

                        // The description comes last, spanning all three columns, and only when
                        // the earlier query found non-empty text.
                        if (!description.isEmpty()) {
                            PdfPCell descriptionCell = new PdfPCell(new Phrase("Description: " + description, ReportsFun.FONT_HEADER_BLACK4));
                            descriptionCell.setBackgroundColor(Color.WHITE);
                            descriptionCell.setFixedHeight(15);
                            descriptionCell.setBorderColor(Color.WHITE);
                            descriptionCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            descriptionCell.setColspan(3);  // Span 3 columns
                            tableForCustomerDetails.addCell(descriptionCell);
                        }
                    } else {
                        // Invoice No Cell
                        PdfPCell InvoiceNoCell = new PdfPCell(new Phrase("\u0628\u0644 \u0646\u0645\u0628\u0631 : " + model.getClmNo1(), font4));
                        // Urdu layout places cells in mirror order to the English block: invoice
                        // number in the left column and customer name across the right two. Each
                        // cell sets right-to-left run direction for its text.
                        InvoiceNoCell.setBackgroundColor(Color.WHITE);
                        InvoiceNoCell.setFixedHeight(15);
                        InvoiceNoCell.setBorderColor(Color.WHITE);
                        InvoiceNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        // iText lays out and joins Arabic-script letters in a cell only when its
                        // run direction is right to left, so every Urdu cell in this branch sets
                        // it.
                        InvoiceNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        tableForCustomerDetails.addCell(InvoiceNoCell);

                        // Customer Name Cell
                        PdfPCell customerNameCell = new PdfPCell(new Phrase("\u06af\u0627\u06c1\u06a9 \u06a9\u0627 \u0646\u0627\u0645 : " + model.getClmCustomerName(), font4));
                        customerNameCell.setBackgroundColor(Color.WHITE);
                        customerNameCell.setFixedHeight(15);
                        customerNameCell.setBorderColor(Color.WHITE);
                        customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        customerNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        customerNameCell.setColspan(2);
                        tableForCustomerDetails.addCell(customerNameCell);

                        // Same salesman lookup as in the English branch, by invoice id, done
                        // before the row-two slot may need the name.
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman WHERE id='" + model.getClmNo1() + "'");
                            while (rs.next()) {
                                salesName = rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Date Cell
                        PdfPCell dateCell = new PdfPCell(new Phrase("\u062a\u0627\u0631\u06cc\u062e : " + sql.getDateFormat(model.getClmDate()), font4));
                        // In the Urdu layout the date comes before the two-column item, so row two
                        // reads date then address, CNIC or salesman, the mirror image of the
                        // English row two.
                        dateCell.setBackgroundColor(Color.WHITE);
                        dateCell.setFixedHeight(15);
                        dateCell.setBorderColor(Color.WHITE);
                        dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        tableForCustomerDetails.addCell(dateCell);

                        // The same flag-consuming order as the English block: address, then CNIC,
                        // then salesman for row two, with whatever remains placed on full-width
                        // rows afterwards.
                        if (addCustomerAddress) {
                            PdfPCell addressCell = new PdfPCell(new Phrase("\u067e\u062a\u06c1: " + customerAddress, font4));
                            addressCell.setBackgroundColor(Color.WHITE);
                            addressCell.setFixedHeight(15);
                            addressCell.setBorderColor(Color.WHITE);
                            addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            addressCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            addressCell.setColspan(2);
                            tableForCustomerDetails.addCell(addressCell);
                            addCustomerAddress = false;
                        } else if (addCustomerCnic) {
                            // The CNIC label stays in Latin script even in the Urdu layout; only
                            // its run direction changes.
                            PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                            cnicCell.setBackgroundColor(Color.WHITE);
                            cnicCell.setFixedHeight(15);
                            cnicCell.setBorderColor(Color.WHITE);
                            cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cnicCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            cnicCell.setColspan(2);
                            tableForCustomerDetails.addCell(cnicCell);
                            addCustomerCnic = false;
                        } else if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645 : " + salesName, font4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            salesManCell.setColspan(2);
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false;
                        }
                        // Full-width row three: CNIC first, else the salesman if it is still
                        // pending.
                        if (addCustomerCnic) {
                            PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                            cnicCell.setBackgroundColor(Color.WHITE);
                            cnicCell.setFixedHeight(15);
                            cnicCell.setBorderColor(Color.WHITE);
                            cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cnicCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            cnicCell.setColspan(3);
                            tableForCustomerDetails.addCell(cnicCell);
                            addCustomerCnic = false;
                        } else if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645 : " + salesName, font4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            salesManCell.setColspan(3);
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false;
                        }

                        // Prints the salesman when the CNIC took row three, so here too the
                        // salesman appears exactly once.
                        if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645 : " + salesName, font4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            salesManCell.setColspan(3);
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false;
                        }

                        // The Urdu description row, shown under the same non-empty rule as the
                        // English one.
                        if (!description.isEmpty()) {
                            PdfPCell descriptionCell = new PdfPCell(new Phrase("\u062a\u0641\u0635\u06cc\u0644: " + description, font4));
                            descriptionCell.setBackgroundColor(Color.WHITE);
                            descriptionCell.setFixedHeight(15);
                            descriptionCell.setBorderColor(Color.WHITE);
                            descriptionCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            descriptionCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                            descriptionCell.setColspan(3);
                            tableForCustomerDetails.addCell(descriptionCell);
                        }
                    }

                    // Repeats the 110% width given when the table was created.
                    tableForCustomerDetails.setWidthPercentage(110);
                    // First array corresponds to English, second one to Urdu
                    float[] columnWidth = {8, 25, 10, 10, 11, 10, 10, 10, 10, 10, 10};
                    // Index 0 to 10 of the English array maps to #, Items, Uom, Batch #, Expiry,
                    // Qty, Bonus Qty, Amount, Tax, Discount and Total Amt, as in the header order
                    // below. This Urdu array starts as the exact reverse, so if the settings query
                    // fails the two still agree.
                    float[] columnWidthUrdu = {10, 10, 10, 10, 10, 10, 11, 10, 10, 25, 8};

                    // Catches SQLException from the inner try-with-resources, including one raised
                    // while the connection closes; the widths then keep whatever values they had
                    // at that point.
                    try {
                        try (Connection con = dbCon.getConnection()) {
                            // Fetch settings from tbl_setting
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_bonus_qty, show_uom, show_tax, show_batch_no, show_discount, show_expiry FROM tbl_setting");
                            // Defaults apply when tbl_setting has no row: Uom, batch, bonus and
                            // tax shown, expiry hidden, and the discount column kept, because an
                            // empty showDiscount matches neither hide rule.
                            boolean showUom = true, showBatch = true, showBonus = true, showTax = true;
                            String showDiscount = "";
                            boolean showExpiry = false;

                            if (rs.next()) {
                                showUom = rs.getBoolean("show_uom");
                                showBatch = rs.getBoolean("show_batch_no");
                                showBonus = rs.getBoolean("show_bonus_qty");
                                showTax = rs.getBoolean("show_tax");
                                // The discount mode goes through Trans.transToEng before it is
                                // compared with the English phrases below.
                                showDiscount = hTrans.transToEng(rs.getString("show_discount"));
                                showExpiry = rs.getBoolean("show_expiry");
                            }

                            // Logic to determine if tax or discount exists
                            boolean hasTaxValue = false;
                            boolean hasDiscountValue = false;

                            // Scans this invoice's lines for any non-zero tax or discount; either
                            // one can keep its column visible even when the settings would hide
                            // it.
                            String query = "SELECT tax, discount, discount_in_amt FROM tbl_invoice_detail WHERE invoice_id = '" + model.getClmNo1() + "'";
                            ResultSet rsData = dbCon.csExecuteQuery(con, query);

                            // Loop through data to check for non-zero tax and discount values
                            while (rsData.next()) {
                                // A negative tax or discount also counts, since the tests are for
                                // non-zero rather than positive values.
                                if (rsData.getDouble("tax") != 0) {
                                    hasTaxValue = true;
                                }
                                if (rsData.getDouble("discount") != 0 || rsData.getDouble("discount_in_amt") != 0) {
                                    hasDiscountValue = true;
                                }
                                // Stops early once both facts are known, because later rows cannot
                                // turn either flag back to false.
                                if (hasTaxValue && hasDiscountValue) {
                                    break;
                                }
                            }

                            // Hide columns based on settings or data
                            if (!showUom) {
                                // A width of zero collapses the column, but header, data and total
                                // cells are still added for all 11 columns, so hiding never shifts
                                // cells into a neighbouring column.
                                columnWidth[2] = 0; // Uom column
                            }

                            if (!showBatch) {
                                columnWidth[3] = 0; // Batch # column
                            }

                            if (!showExpiry) {
                                columnWidth[4] = 0; // Expiry column
                            }

                            // The Qty, Amount and Total Amt columns at indexes 5, 7 and 10 have no
                            // setting and always keep their widths.
                            if (!showBonus) {
                                columnWidth[6] = 0; // Bonus Qty column
                            }

                            // Tax is hidden only when the setting is off and no line has tax; a
                            // single taxed line keeps the column.
                            if (!showTax && !hasTaxValue) {
                                columnWidth[8] = 0; // Tax column
                            }

                            // Three discount modes: Always Hide removes the column; Show When Used
                            // removes it only when no line has a percent or amount discount; any
                            // other value keeps it.
                            if (showDiscount.equals("Always Hide")) {
                                columnWidth[9] = 0; // Discount column
                            } else if (showDiscount.equals("Show When Used") && !hasDiscountValue) {
                                columnWidth[9] = 0; // Discount column
                            }

                            // Adjust Urdu array based on English array
                            columnWidthUrdu[0] = columnWidth[10];
                            // Urdu index i takes English index 10 − i, so any column hidden in
                            // English is hidden at its mirrored position in Urdu; for example,
                            // English Uom at index 2 becomes Urdu index 8.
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

                    // Column headers based on language
                    PdfPTable myReportTable = new PdfPTable(11);
                    // Because the table width is not locked, the array sets relative column
                    // proportions, and the 110% width below sets the real size. For Urdu the
                    // mirrored array replaces it on the next lines.
                    myReportTable.setTotalWidth(columnWidth);

                    // Urdu headers are added in the reverse of the English order, so each one sits
                    // over the width at the same index of columnWidthUrdu; # is last.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        myReportTable.setTotalWidth(columnWidthUrdu);
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0645\u06a9\u0645\u0644 \u0631\u0642\u0645"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0688\u0633\u06a9\u0627\u0624\u0646\u0679"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0679\u06cc\u06a9\u0633 (%)"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0642\u06cc\u0645\u062a"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0628\u0648\u0646\u0633 \u06a9\u06cc \u0645\u0642\u062f\u0627\u0631"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0645\u0642\u062f\u0627\u0631"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0627\u06cc\u06a9\u0633\u067e\u0627\u0626\u0631\u06cc"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0628\u06cc\u0686 #"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u06cc\u0648\u0646\u0679"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0686\u06cc\u0632"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                    } else {
                        // This header order must match the cell order of the English data and
                        // total rows and the indexes used in columnWidth.
                        myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Items"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Uom"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Batch #"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Expiry"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Qty"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Bonus Qty"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Discount"));
                        myReportTable.addCell(reportsFun.tHeaderCellEng("Total Amt"));
                    }

                    // 10 points of space above and below separate the item table from the customer
                    // block and the note-and-summary table.
                    myReportTable.setSpacingBefore(10);
                    myReportTable.setSpacingAfter(10);
                    myReportTable.setWidthPercentage(110);

                    Formatter formatter = new Formatter();
                    // All totals are declared inside the loop, so each invoice starts from zero.
                    int srNo = 0;
                    double totalQty = 0.0;
                    double totalAmount = 0.0;
                    double totalBonusQty = 0.0;
                    double totalDiscount = 0.0;
                    double totalTax = 0.0;
                    // Holds the current line's tax amount; it is recomputed for every line before
                    // being added to totalTax or shown.
                    double taxInRupees = 0;
                    try (Connection con = dbCon.getConnection()) {
                        // Joins each line to its product and unit. The expiry comes from a
                        // correlated subquery that takes the newest stock entry (highest id) of an
                        // inbound type for the same product and batch, and is null when none
                        // exists. Inner joins leave out any line whose product or unit row is
                        // missing.
                        String query = "SELECT p.p_name, p.sale_type, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, i.batch_no, "
                                + "i.mrp, u.category_name, "
                                + "(SELECT s.expiry_date FROM tbl_stock s "
                                + "WHERE s.product_id = i.product_id AND s.batch_no = i.batch_no "
                                + "AND s.stock_type IN ('Opening Stock', 'Stock In', 'Purchase') "
                                + "ORDER BY s.id DESC LIMIT 1) AS expiry_date "
                                + "FROM tbl_invoice_detail AS i "
                                + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                                + "INNER JOIN tbl_uom AS u ON i.uom = u.id "
                                + "WHERE i.invoice_id = '" + model.getClmNo1() + "'";
                        ResultSet rs = dbCon.csExecuteQuery(con, query);

                        // One row of 11 cells per invoice line; the cell order must match the
                        // header order of the same language, or values fall under the wrong
                        // headers.
                        while (rs.next()) {
                            // Serial numbers count from 1 in query order; no ORDER BY is given.
                            srNo += 1;
                            String saleType = rs.getString("sale_type");
                            double qty = rs.getDouble("qty");
                            double bonusQty = rs.getDouble("bonus_qty");
                            totalBonusQty += bonusQty;
                            double totalAmt = rs.getDouble("amt");
                            totalQty += qty;
                            totalAmount += totalAmt;
                            double discount = rs.getDouble("discount");
                            double discountInRupees = rs.getDouble("discount_in_amt");
                            double taxInPercent = rs.getDouble("tax");
                            double price = rs.getDouble("price");
                            double mrpPrice = rs.getDouble("mrp");
                            // For 3rd Schedule Goods the tax is taken out of the tax-inclusive
                            // MRP, as qty × (mrp − mrp / (1 + rate / 100)). Example: MRP 110, rate
                            // 10% and qty 2 give 2 × (110 − 100) = 20.
                            if ("3rd Schedule Goods".equals(saleType)) {
                                taxInRupees = qty * (mrpPrice - (mrpPrice / (1 + (taxInPercent / 100))));
                            } else {
                                // Any other sale type adds tax on top of price × qty. Example:
                                // price 100, qty 3 and rate 10% give 30.
                                taxInRupees = (price * qty) * (taxInPercent / 100);
                            }
                            totalTax += taxInRupees;
                            // The percent discount is taken off price * qty plus tax, as the
                            // invoice entry takes it, and the flat amount is added. Example: price
                            // 100, qty 3 and tax 10% give 330, so 10% is 33 and 100% is 330.
                            totalDiscount += (price * qty + taxInRupees) * discount / 100 + discountInRupees;

                            // Urdu data rows add the same 11 values in reverse column order, Total
                            // Amt first and serial number last.
                            if ("Urdu".equals(hModel.getLanguageName())) {
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(totalAmt).toPlainString()));
                                // The cell shows the percent discount when it is positive,
                                // otherwise the flat amount; a line with both shows only the
                                // percent, while totalDiscount counts both.
                                if (discount > 0) {
                                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discount).toPlainString() + "%"));
                                } else {
                                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discountInRupees).toPlainString()));
                                }
                                // The tax cell shows the rate with a percent sign and the computed
                                // amount in brackets.
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(price).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(bonusQty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString()));
                                // expiry_date is null when no inbound stock entry matched; how
                                // that prints is left to Formatter.formatDate.
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.formatDate(rs.getDate("expiry_date"))));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("batch_no")));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("category_name")));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("p_name")));
                                myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                            } else {
                                // English rows follow the header order from # to Total Amt.
                                myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                                myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("p_name")));
                                myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("category_name")));
                                myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("batch_no")));
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.formatDate(rs.getDate("expiry_date"))));
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(bonusQty).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(price).toPlainString()));
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));
                                if (discount > 0) {
                                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discount).toPlainString() + "%"));
                                } else {
                                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountInRupees).toPlainString()));
                                }
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(totalAmt).toPlainString()));
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Totals row. The 5-wide label cell covers the leading columns in English and
                    // the trailing ones in Urdu. The empty cell sits under the Amount or price
                    // column, which has no total.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        // Six single cells plus the five-column label make 11 cells, one full row.
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanUrduCenter("\u06a9\u0644", 5));
                    } else {
                        // The five-column label covers #, Items, Uom, Batch # and Expiry, so the
                        // quantity total lands under Qty and the others follow in header order.
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 1));
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                    }

                    // Single-column left panel for the optional note heading, note text and
                    // signature image; it stays empty when the note is not shown.
                    PdfPTable balanceDetails = new PdfPTable(1);
                    balanceDetails.setTotalWidth(new float[]{7});
                    balanceDetails.setWidthPercentage(100);
                    balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);

                    try (Connection con = dbCon.getConnection()) {
                        // A note is printed only when its status is exactly Show; with no matching
                        // row the panel stays empty and the signature is not looked up.
                        String query3 = "SELECT inv_note FROM tbl_invoice WHERE id='" + model.getClmNo1() + "' AND inv_note_status = 'Show' ";
                        ResultSet rs3 = dbCon.csExecuteQuery(con, query3);
                        if (rs3.next()) {

                            // The heading is added only for languages other than Urdu; Urdu output
                            // shows the note without a heading.
                            if (!"Urdu".equals(hModel.getLanguageName())) {
                                balanceDetails.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note"));
                            }
                            // Note and image cell
                            PdfPCell cell = new PdfPCell(new Phrase(rs3.getString("inv_note"), ReportsFun.FONT_TEXT_NORMAL));
                            cell.setBackgroundColor(Color.WHITE);
                            // Justified text aligned to the top so the note fills the panel from
                            // its upper edge down.
                            cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                            cell.setVerticalAlignment(Element.ALIGN_TOP);
                            balanceDetails.addCell(cell);

                            // Business image logic
                            Image businessImage = null;
                            // Reads the business signature by business id over the same
                            // connection; when several rows carry an image, the last non-null one
                            // is used.
                            ResultSet rs = dbCon.csExecuteQuery(con, "Select signature from tbl_expire_project WHERE business_name_and_id='" + hModel.getBusinessId() + "'");
                            while (rs.next()) {
                                if (rs.getBytes("signature") != null) {
                                    // Image.getInstance parses the stored bytes; bytes it cannot
                                    // read raise an exception that ends the whole report through
                                    // the catch at the end of reportGenerate.
                                    businessImage = Image.getInstance(rs.getBytes("signature"));
                                }
                            }
                            // Add the image cell if businessImage is not null
                            if (businessImage != null) {
                                // Scaled to exactly 50 by 50 points, whatever its original aspect
                                // ratio.
                                businessImage.scaleAbsolute(50f, 50f);
                                PdfPCell cell11 = new PdfPCell(businessImage);
                                cell11.setBackgroundColor(Color.WHITE);
                                cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                balanceDetails.addCell(cell11);
                            }
                        }

                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Invoice summary table setup
                    PdfPTable invoiceInformationTable = new PdfPTable(2);
                    // Two-column summary at half the text width; the order of label and value
                    // swaps between the languages when the cells are built below.
                    invoiceInformationTable.setWidthPercentage(50);
                    invoiceInformationTable.setTotalWidth(new float[]{25, 25});

                    // All these stay zero if the invoice row is missing or the query fails, so the
                    // summary then shows zeros.
                    double totalInvoiceAmount = 0.0;
                    double totalInvoiceDiscount = 0.0;
                    double totalInvoiceCharges = 0.0;
                    double totalInvoiceTaxInPer = 0.0;
                    double totalInvoiceTaxInRs = 0.0;
                    double totalAmountAfterCharges = 0.0;
                    double invoiceAmountPaid = 0.0;
                    double totalInvoiceAmountRemaining = 0.0;
                    // Stays empty unless the invoice has an FBR number; the FBR block at the end
                    // is printed only when it is non-empty.
                    String fbrInvoiceNo = "";

                    try (Connection con = dbCon.getConnection()) {
                        // SELECT * because many invoice columns are read; with several matching
                        // rows the last one's values would remain.
                        String query1 = "SELECT * FROM tbl_invoice WHERE id='" + model.getClmNo1() + "' ";
                        ResultSet rs1 = dbCon.csExecuteQuery(con, query1);

                        while (rs1.next()) {
                            totalInvoiceAmount = rs1.getDouble("total");
                            totalInvoiceDiscount = rs1.getDouble("discount");
                            totalInvoiceCharges = rs1.getDouble("charges");
                            totalInvoiceTaxInPer = rs1.getDouble("tax");
                            // Backs the tax out of the tax-inclusive payable, as payable / (100 +
                            // rate) × rate. Example: payable 1100 at 10% gives 1100 / 110 × 10 =
                            // 100.
                            totalInvoiceTaxInRs = (rs1.getDouble("payable") / (100 + rs1.getDouble("tax")) * rs1.getDouble("tax"));
                            invoiceAmountPaid = rs1.getDouble("paid");
                            // Invoice Amount and the grand total are both based on this remaining
                            // balance, not on the invoice total.
                            totalInvoiceAmountRemaining = rs1.getDouble("balance"); // This is the current invoice balance

                            // Subtotal plus charges, the base for the percent discount and for
                            // Total Amount.
                            double afterCharges = totalInvoiceAmount + totalInvoiceCharges;

                            // A positive stored amount discount is used as it is; when it is zero
                            // or negative, the discount is the percent of subtotal plus charges.
                            // Example: total 1000, charges 100 and 5% give 1100 × 5 / 100 = 55.
                            if (rs1.getDouble("discount") <= 0) {
                                totalInvoiceDiscount = afterCharges * rs1.getDouble("discount_in_per") / 100;
                            } else {
                                totalInvoiceDiscount = rs1.getDouble("discount");
                            }

                            // Total Amount is (afterCharges − discount) plus tax at the invoice
                            // rate on that amount. Example: 1100 − 55 = 1045, and at 10% the
                            // result is 1045 + 104.5 = 1149.5.
                            totalAmountAfterCharges = (afterCharges - totalInvoiceDiscount) + ((afterCharges - totalInvoiceDiscount) * totalInvoiceTaxInPer / 100);
                            fbrInvoiceNo = rs1.getString("fbr_invoice_no");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Previous balance is the customer's ledger sum before this invoice's own
                    // ledger entry; calcTotalBalance explains the cutoff.
                    double totalCustomerAmountBalance = calcTotalBalance(customerId, model.getClmNo1());

                    // Grand amount: remaining invoice balance + previous customer balance
                    double grandInvoiceAmount = (totalInvoiceAmountRemaining + totalCustomerAmountBalance);

                    // Cells for displaying invoice amounts in English or Urdu
                    PdfPCell totalAmountCells, totalAmountCellsData;
                    // Each summary row is a pair of cells, one label and one value, added in the
                    // two-column table's reading order.
                    PdfPCell totalDiscountCells, totalDiscountCellsData;
                    PdfPCell totalChargesCells, totalChargesCellsData;
                    PdfPCell totalTaxCells, totalTaxCellsData;
                    PdfPCell totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData;
                    PdfPCell totalAmountPaidCells, totalAmountPaidCellsData;
                    PdfPCell totalInvoiceAmountCells, totalInvoiceAmountCellsData;
                    PdfPCell totalPreviousAmountCells, totalPreviousAmountCellsData;
                    PdfPCell totalGrandAmountCells, totalGrandAmountCellsData;

                    // English rows put the label in the first column and the value in the second.
                    if ("English".equals(hModel.getLanguageName())) {
                        // English Cells
                        totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                        // Amounts here are printed without decimals through getValWithoutDecimal,
                        // except the tax amount and rate, which use getAmtVal.
                        totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));

                        totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                        totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        totalChargesCells = new PdfPCell(new Phrase("Charges", ReportsFun.FONT_TEXT_NORMAL));
                        totalChargesCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        // The tax label carries the invoice tax rate, and the value cell the
                        // amount backed out of payable above.
                        totalTaxCells = new PdfPCell(new Phrase("Tax (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "%)", ReportsFun.FONT_TEXT_NORMAL));
                        totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_WHITE));
                        totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL_WHITE));

                        totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                        totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        // Invoice Amount shows this invoice's remaining balance, not its subtotal
                        // or total.
                        totalInvoiceAmountCells = new PdfPCell(new Phrase("Invoice Amount", ReportsFun.FONT_TEXT_NORMAL));
                        totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal((totalInvoiceAmountRemaining)).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                        totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_WHITE));
                        totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));

                    } else {
                        // Urdu Cells
                        totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalAmountCellsData = new PdfPCell(new Phrase("\u06a9\u0644", new com.lowagie.text.Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalDiscountCellsData = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a", new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalChargesCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalChargesCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalChargesCellsData = new PdfPCell(new Phrase("\u0627\u062e\u0631\u0627\u062c\u0627\u062a", new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalChargesCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalTaxCellsData = new PdfPCell(new Phrase("\u0679\u06cc\u06a9\u0633 (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "\u066a):", new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("\u0645\u062c\u0645\u0648\u0639\u06cc \u0631\u0642\u0645", new com.lowagie.text.Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalAmountPaidCellsData = new PdfPCell(new Phrase("\u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u06a9\u06cc \u0631\u0642\u0645 ", new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal((totalInvoiceAmountRemaining)).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalInvoiceAmountCellsData = new PdfPCell(new Phrase("\u0628\u0644 \u06a9\u06cc \u0631\u0642\u0645", new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalInvoiceAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalPreviousAmountCellsData = new PdfPCell(new Phrase("\u067e\u0686\u06be\u0644\u0627 \u0628\u06cc\u0644\u0646\u0633", new com.lowagie.text.Font(bf, 12, Font.NORMAL)));
                        totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), new com.lowagie.text.Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalGrandAmountCellsData = new PdfPCell(new Phrase("\u06a9\u0644 \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", new com.lowagie.text.Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    }

                    // Database setting from tbl_setting for visibility of rows
                    boolean showInvoiceDiscount = true;
                    // All four rows default to shown when tbl_setting has no row or the query
                    // fails.
                    boolean showInvoiceCharges = true;
                    boolean showInvoiceTax = true;
                    boolean showInvoicePreviousBalance = true;

                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance FROM tbl_setting");
                        if (rs.next()) {
                            showInvoiceDiscount = rs.getBoolean("show_invoice_discount");
                            showInvoiceCharges = rs.getBoolean("show_invoice_charges");
                            showInvoiceTax = rs.getBoolean("show_invoice_tax");
                            showInvoicePreviousBalance = rs.getBoolean("show_invoice_previous_balance");
                        }

                        // A positive discount, charge or tax forces its row visible even when the
                        // setting hides it; the previous balance has no such override.
                        showInvoiceDiscount = showInvoiceDiscount || totalInvoiceDiscount > 0.0;
                        showInvoiceCharges = showInvoiceCharges || totalInvoiceCharges > 0.0;
                        showInvoiceTax = showInvoiceTax || totalInvoiceTaxInPer > 0.0 || totalInvoiceTaxInRs > 0.0;
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Set cell alignment and styling for data cells
                    totalAmountCells.setFixedHeight(22);
                    // Subtotal and Total Amount always appear, with grey fill; the other rows
                    // depend on the flags. Every row adds two cells, so the two-column table never
                    // gets out of step.
                    totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    totalAmountCells.setBackgroundColor(Color.GRAY);
                    invoiceInformationTable.addCell(totalAmountCells);

                    totalAmountCellsData.setFixedHeight(22);
                    totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    totalAmountCellsData.setBackgroundColor(Color.GRAY);
                    invoiceInformationTable.addCell(totalAmountCellsData);

                    // Both cells of a row are added together, so hiding a row removes both its
                    // label and its value.
                    if (showInvoiceDiscount) {
                        totalDiscountCells.setFixedHeight(22);
                        totalDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalDiscountCells);

                        totalDiscountCellsData.setFixedHeight(22);
                        totalDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalDiscountCellsData);
                    }

                    if (showInvoiceCharges) {
                        totalChargesCells.setFixedHeight(22);
                        totalChargesCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalChargesCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalChargesCells);

                        totalChargesCellsData.setFixedHeight(22);
                        totalChargesCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalChargesCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalChargesCellsData);
                    }

                    if (showInvoiceTax) {
                        totalTaxCells.setFixedHeight(22);
                        totalTaxCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalTaxCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalTaxCells);

                        totalTaxCellsData.setFixedHeight(22);
                        totalTaxCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalTaxCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalTaxCellsData);
                    }

                    totalAmountAfterDiscountCells.setFixedHeight(22);
                    totalAmountAfterDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountAfterDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
                    invoiceInformationTable.addCell(totalAmountAfterDiscountCells);

                    totalAmountAfterDiscountCellsData.setFixedHeight(22);
                    totalAmountAfterDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountAfterDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
                    invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

                    // Paid Amount and Invoice Amount are always shown, whatever the settings say.
                    totalAmountPaidCells.setFixedHeight(22);
                    totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalAmountPaidCells);

                    totalAmountPaidCellsData.setFixedHeight(22);
                    totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalAmountPaidCellsData);

                    totalInvoiceAmountCells.setFixedHeight(22);
                    totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalInvoiceAmountCells);

                    totalInvoiceAmountCellsData.setFixedHeight(22);
                    totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

                    // Total Payable sits inside the same condition as the previous balance, so
                    // hiding the previous balance also hides the grand total row.
                    if (showInvoicePreviousBalance) {
                        totalPreviousAmountCells.setFixedHeight(22);
                        totalPreviousAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalPreviousAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalPreviousAmountCells);

                        totalPreviousAmountCellsData.setFixedHeight(22);
                        totalPreviousAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalPreviousAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        invoiceInformationTable.addCell(totalPreviousAmountCellsData);

                        totalGrandAmountCells.setFixedHeight(22);
                        totalGrandAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalGrandAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        totalGrandAmountCells.setBackgroundColor(Color.GRAY);
                        invoiceInformationTable.addCell(totalGrandAmountCells);

                        totalGrandAmountCellsData.setFixedHeight(22);
                        totalGrandAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                        totalGrandAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        totalGrandAmountCellsData.setBackgroundColor(Color.GRAY);
                        invoiceInformationTable.addCell(totalGrandAmountCellsData);
                    }

                    // Create final table to concatenate balance details and invoice information table
                    PdfPTable tableConcatenate = new PdfPTable(2);
                    // Relative widths 60 to 50 at 110% of the text width, matching the item
                    // table's width; each nested table goes into a borderless cell, with 5 points
                    // of padding on each side of the gap between them.
                    tableConcatenate.setTotalWidth(new float[]{60, 50});
                    tableConcatenate.setWidthPercentage(110);

                    PdfPCell customerBalanceTableCell = new PdfPCell(balanceDetails);
                    customerBalanceTableCell.setPaddingRight(5);
                    customerBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
                    tableConcatenate.addCell(customerBalanceTableCell);

                    PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
                    invoiceBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
                    invoiceBalanceTableCell.setPaddingLeft(5);
                    tableConcatenate.addCell(invoiceBalanceTableCell);

                    // Add tables for customer, product, and invoice details
                    document.add(tableForCustomerDetails);
                    // Items follow the customer block added just above, then the note-and-summary
                    // pair, whatever the order in which they were built.
                    document.add(myReportTable);
                    document.add(tableConcatenate);

                    // The FBR block needs a non-empty number; a null from the database skips it
                    // too.
                    if (fbrInvoiceNo != null && !fbrInvoiceNo.isEmpty()) {
                        // Three columns in relative widths 25, 25 and 60: logo and QR code each
                        // span two rows, so the invoice number and the note stack in the third
                        // column.
                        PdfPTable pdfTableFBR = new PdfPTable(3);
                        pdfTableFBR.setWidthPercentage(110);
                        pdfTableFBR.setTotalWidth(new float[]{25, 25, 60});
                        pdfTableFBR.setSpacingBefore(10f);

                        // The logo depends on whether the setting said Digital Invoicing. A
                        // missing resource makes requireNonNull throw a NullPointerException,
                        // which the catch at the end does not handle.
                        Image imgFBRLogo = Image.getInstance(Objects.requireNonNull(getClass().getResource(isDigitalInvoicing ? "/assets/image/FBRDigitalLogo.jpg" : "/assets/image/FBRLogo.png")));
                        imgFBRLogo.scaleAbsolute(80, 80);
                        PdfPCell pCellFBRLogo = new PdfPCell(imgFBRLogo);
                        pCellFBRLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pCellFBRLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        pCellFBRLogo.setRowspan(2);
                        pdfTableFBR.addCell(pCellFBRLogo);

                        // The QR code encodes the FBR invoice number with width and height
                        // arguments of 99 and no extra hints.
                        BarcodeQRCode barcodeQRCode = new BarcodeQRCode(fbrInvoiceNo, 99, 99, null);
                        // Drawn as an AWT image in black on white, then wrapped as an iText image
                        // for the cell.
                        Image imgQRCode = Image.getInstance(barcodeQRCode.createAwtImage(Color.BLACK, Color.WHITE), null);
                        PdfPCell pCellQrCode = new PdfPCell(imgQRCode);
                        pCellQrCode.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pCellQrCode.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        pCellQrCode.setRowspan(2);
                        pdfTableFBR.addCell(pCellQrCode);

                        PdfPCell pCellFBRInvoiceNo = new PdfPCell(new Phrase("FBR Invoice # \n " + fbrInvoiceNo, ReportsFun.FONT_HEADER_BLACK_LARGE));
                        pCellFBRInvoiceNo.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pCellFBRInvoiceNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        // The number and the note each take a fixed 50-point height, together
                        // forming the two rows the logo and QR cells span.
                        pCellFBRInvoiceNo.setFixedHeight(50);
                        pdfTableFBR.addCell(pCellFBRInvoiceNo);

                        PdfPCell pCellFBRNote = new PdfPCell(new Phrase("Verify this invoice through FBR TaxAsaan MobileApp or SMS at 9966 and win exciting prizes in draw", ReportsFun.FONT_TEXT_NORMAL1));
                        pCellFBRNote.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pCellFBRNote.setFixedHeight(50);
                        pCellFBRNote.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        pdfTableFBR.addCell(pCellFBRNote);

                        document.add(pdfTableFBR);
                    }
                    // Ends each invoice's section with a page break, so the next selected invoice
                    // begins on a fresh page with its own header.
                    document.newPage();
                }
            }
            // Closing completes the PDF in the buffer; every footer pass below needs the finished
            // bytes.
            document.close();
            // Web runs write the footered bytes to the report file, then publish the file and open
            // it once the UI has updated.
            if (Setting.WEB_RUN) {
                // Passes the complete bytes, the report file stream, and an x of the A4 page width
                // minus 35 with a y of 15.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // createPublicFile turns the saved file's URL into a public path; if the
                        // URL cannot be formed, path stays null and openReport receives null.
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // Desktop: the footer pass takes the buffer itself and returns a new buffer,
                    // which replaces the local one before it is opened.
                    byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(byteArrayOutputStream);
                } else {
                    // Mobile: the footered bytes go to the stream the viewer service returned
                    // earlier, and the service then opens the PDF if it is present.
                    reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                    Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                }
            }
        } catch (DocumentException | IOException ex) {
            // A font, image or document failure at any point ends the report here with only a log
            // entry; nothing is opened or published.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the customer's ledger total before the given invoice. It finds this invoice's Cash
     * or Bank ledger entry by its exact description text and sums the customer's amounts with
     * smaller ids. With no such entry the condition stays empty and the whole ledger is summed.
     * Example: entries with ids 1 to 5 and the invoice's entry at id 4 sum ids 1 to 3.
     */
    private double calcTotalBalance(int customerId, int invoiceId) {
        double totalBalance = 0.00;
        String ledgerIdCondition = "";

        try (Connection con = dbCon.getConnection()) {
            // First query: Get the id from tbl_customer_ledger for the specific description
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Invoice # " + invoiceId + " (Cash)' "
                    + " OR description = 'Invoice # " + invoiceId + " (Bank)'";
            // If both a Cash and a Bank entry match, only the first row returned sets the cutoff,
            // and with no ORDER BY the database decides which row that is.
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                // The leading space and AND let this condition be appended directly after the
                // customer filter in the second query.
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            // Second query: Get the total balance (amount) up to the id fetched from the first query
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            // SUM over no rows gives SQL null, which getDouble reads as 0, so a customer with no
            // earlier entries, or a customerId of 0 that matches none, gets 0.
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Stays 0.00 if either query fails, so the summary then shows no previous balance.
        return totalBalance;
    }
}
