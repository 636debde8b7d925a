/*
 * Builds a printable PDF for one memorized invoice: a title, a customer block, an item table with
 * per-line tax and discount, a note and signature panel, and an amount summary. The layout is
 * English or right-to-left Urdu, chosen from the model's language name. reportGenerate reads
 * everything through short-lived JDBC connections from DbConnection, and each query block catches
 * and logs its own SQLException, so a failed query leaves default values and the report still
 * renders. Only the title goes into the iText Document straight away; the other tables are built
 * in memory and added after all queries have run. The closed document's bytes then get a page
 * footer through ReportsFun and go to a web public file, a desktop viewer or a mobile PDF viewer,
 * depending on the Setting flags.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Each reportGenerate call rebuilds the whole PDF from the database. The only instance state it
 * writes is file, which the deferred web callback reads later.
 */
public class MemorizedInvoiceDetailReport {

    /**
     * The invoice row the report describes. getClmNo1 is the id bound in every query on the
     * memorized invoice tables and the salesman view, and getClmInvoiceNo links the invoice to the
     * customer ledger when it is not null.
     */
    private final MemorizedInvoiceDetailModel model;
    /**
     * Assigned only on the web path. It stays a field so the callback queued with runAfterUpdate
     * can still turn it into a public URL after reportGenerate has returned.
     */
    private File file = null;
    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    /**
     * Supplies a fresh Connection for each query block. The try-with-resources blocks close every
     * connection as soon as its block ends, so no connection is shared between sections.
     */
    private final DbConnection dbCon;
    /**
     * Used only to turn the stored show_discount value into English, so it can be compared with
     * the English literals in the discount column rule.
     */
    private final Trans hTrans;

    /**
     * Reads the table's selected item once, here, so a later change of selection does not change
     * which invoice this instance prints. A row must be selected, because every section of
     * reportGenerate dereferences model.
     */
    public MemorizedInvoiceDetailReport(Model hModel, TableView<MemorizedInvoiceDetailModel> table) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = table.getSelectionModel().getSelectedItem();
    }

    /**
     * Used when the caller already holds the invoice row and no table selection is involved. Apart
     * from that, it sets up the same helpers as the table constructor.
     */
    public MemorizedInvoiceDetailReport(Model hModel, MemorizedInvoiceDetailModel model) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = model;
    }

    /**
     * Runs the whole report in one pass: it picks an output target, opens the document, runs the
     * queries and builds the tables, closes the document, then adds the footer and opens the
     * result. DocumentException and IOException are logged and end the method. The
     * RuntimeException thrown on the mobile path when no output stream is available is not caught
     * here, so it reaches the caller.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(hModel);
        // Every path first writes the PDF into this in-memory buffer. pagePortraitFooter can only
        // stamp the footer after the document is complete, so the bytes must be re-read once the
        // document is closed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Receives the final, footed PDF on the web and mobile paths. The desktop path leaves it
        // null and works on the buffer alone.
        OutputStream invoiceOutputStream = null;

        String salesName = "";

        SQL sql = new SQL(hModel);

        try {
            // A4 with 50-point margins on each side. The tables below use width percentages above
            // 100 and so reach past these margins.
            Document hPDFDocument = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer = null;

            if (Setting.WEB_RUN) {
                // The web target is a file under Resources/Reports named by ReportsFun. It is
                // opened now, but nothing is written to it until the footer step copies the
                // finished buffer into it.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                invoiceOutputStream = new FileOutputStream(file);

                writer = PdfWriter.getInstance(hPDFDocument, out);
            } else if (Setting.IS_DESKTOP) {
                // The desktop path needs no file. The footed bytes are handed straight to the
                // report opener at the end.
                writer = PdfWriter.getInstance(hPDFDocument, out);
            } else {
                // On other platforms the PdfViewerService lets the user choose a directory, and
                // that returns the output stream. If the service is absent or returns nothing, the
                // RuntimeException stops the method before any content is built.
                invoiceOutputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException(
                        "OutputStream not available"));
                writer = PdfWriter.getInstance(hPDFDocument, out);
            }

            /* ********************************** Creating Table Start ********************************** */
            hPDFDocument.open();

            // The business header block is optional. It is printed unless the setting reads
            // exactly Without Business Header, as decided in getMemorizedHeaderStatus.
            if (getMemorizedHeaderStatus()) {
                reportsFun.reportHeader(hPDFDocument);
            }

            // The Times New Roman file is loaded with Identity-H encoding and embedded, so the
            // Urdu text in font4 and in the Urdu summary fonts has glyphs in the PDF whatever
            // fonts the viewer has.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font4 = new Font(bf, 11, Font.BOLD);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The title is a single full-width cell. The header helper for each language supplies
            // its own font and run direction.
            if ("Urdu".equals(hModel.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("انوائس کی یادداشت کی رپورٹ"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Invoice Memorize Report"));
            }

            // Only the title is added before the queries. The customer, item and summary tables
            // are added near the end, after all their data has been read.
            hPDFDocument.add(tableForTitle);

            /* ********************************** Customer Information Cell Start ********************************** */
            String description = "";

            try (Connection con = dbCon.getConnection()) {
                // If the memorized invoice row is missing or the column is null, description keeps
                // its empty or null value, and the description row is skipped later.
                ResultSet rs = executeQuery(con, "SELECT inv_description FROM tbl_memorize_invoice WHERE id = ?", String.valueOf(model.getClmNo1()));
                while (rs.next()) {
                    description = rs.getString("inv_description");
                }
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
            int customerId = 0;
            String customerAddress = "";
            String customerCnic = "";
            // These flags mark items still waiting for a slot in the customer block. Each print
            // clears its flag, so later rows skip what has already been placed. The salesman
            // starts pending, so it is always printed exactly once.
            boolean addCustomerAddress = false, addCustomerCnic = false, addSalesman;
            addSalesman = true;
            try (Connection con = dbCon.getConnection()) {
                // Customers are looked up by the name shown on the invoice. With no match,
                // customerId stays 0, and the ledger sums later run for customer 0.
                String query34 = "SELECT id, address, cnic FROM tbl_customer WHERE name =" + sql.getPString(model.getClmCustomerName());
                ResultSet rs34 = dbCon.csExecuteQuery(con, query34);
                // If several customers share the name, the id, address and CNIC of the last row
                // are kept. A flag becomes true as soon as any row has a non-empty value.
                while (rs34.next()) {
                    customerId = rs34.getInt("id");
                    customerAddress = rs34.getString("address");
                    customerCnic = rs34.getString("cnic");
                    if (customerAddress != null && !customerAddress.isEmpty()) {
                        addCustomerAddress = true;
                    }
                    if (customerCnic != null && !customerCnic.isEmpty()) {
                        addCustomerCnic = true;
                    }
                }
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }

            // Three columns of equal relative width. Each row is either a two-column cell beside a
            // one-column cell, or a single cell spanning all three.
            PdfPTable tableForCustomerDetails = new PdfPTable(3);
            tableForCustomerDetails.setTotalWidth(new float[]{30, 30, 30});
            tableForCustomerDetails.setWidthPercentage(110);

            if ("English".equals(hModel.getLanguageName())) {
                // First row: the customer name spans two columns and the memorized invoice number
                // fills the third.
                PdfPCell pdfFirstTableCell1 = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), ReportsFun.FONT_HEADER_BLACK4));
                pdfFirstTableCell1.setBackgroundColor(Color.WHITE);
                pdfFirstTableCell1.setFixedHeight(15);
                pdfFirstTableCell1.setBorderColor(Color.WHITE);
                pdfFirstTableCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                pdfFirstTableCell1.setColspan(2);
                tableForCustomerDetails.addCell(pdfFirstTableCell1);

                PdfPCell pdfFirstTableCell2 = new PdfPCell(new Phrase("M. Invoice No : " + model.getClmNo1(), ReportsFun.FONT_HEADER_BLACK4));
                pdfFirstTableCell2.setBackgroundColor(Color.WHITE);
                pdfFirstTableCell2.setFixedHeight(15);
                pdfFirstTableCell2.setBorderColor(Color.WHITE);
                pdfFirstTableCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(pdfFirstTableCell2);

                try (Connection con = dbCon.getConnection()) {
                    // salesName stays empty when the view has no row for this invoice, so the line
                    // then prints with a blank name.
                    ResultSet rs = executeQuery(con, "Select sales_man from vew_salesman_memorize_invoice WHERE id = ?", String.valueOf(model.getClmNo1()));
                    while (rs.next()) {
                        salesName = rs.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }

                // The first free slot goes to the address, otherwise the CNIC, otherwise the salesman
                if (addCustomerAddress) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("Address: " + customerAddress, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(2);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    // Clearing the flag stops the address from being considered again further
                    // down.
                    addCustomerAddress = false;
                } else if (addCustomerCnic) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(2);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(2);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addSalesman = false;
                }
                // The date fills the third column, next to the two-column item chosen above,
                // completing the second row.
                PdfPCell pdfFirstTableCell3 = new PdfPCell(new Phrase("Date :  " + sql.getDateFormat(model.getClmDate()), ReportsFun.FONT_HEADER_BLACK4));
                pdfFirstTableCell3.setBackgroundColor(Color.WHITE);
                pdfFirstTableCell3.setFixedHeight(15);
                pdfFirstTableCell3.setBorderColor(Color.WHITE);
                pdfFirstTableCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(pdfFirstTableCell3);

                // The third row takes the next pending item across all three columns. Example:
                // with no address but a CNIC, the CNIC sat beside the date, so the salesman lands
                // here. With both an address and a CNIC, the CNIC lands here and the salesman goes
                // to the next row.
                if (addCustomerCnic) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(3);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(3);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addSalesman = false;
                }
                // Still pending only when the address and the CNIC took the earlier slots, so the
                // salesman gets a fourth full-width row.
                if (addSalesman) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(3);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addSalesman = false;
                }

                // The description gets a full-width row only when the memorized invoice has
                // non-empty text. Null and the empty string both skip it.
                if (description != null && !description.isEmpty()) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("Description: " + description, ReportsFun.FONT_HEADER_BLACK4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setColspan(3);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                }

            } else {

                // The Urdu first row puts the bill number before the customer name, which spans
                // two columns. Each cell is set right-to-left so the Urdu label and the value read
                // in the correct order.
                PdfPCell cell1 = new PdfPCell(new Phrase("بل نمبر : " + model.getClmNo1(), font4));
                cell1.setBackgroundColor(Color.WHITE);
                cell1.setFixedHeight(15);
                cell1.setBorderColor(Color.WHITE);
                cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(cell1);

                PdfPCell cell2 = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                cell2.setBackgroundColor(Color.WHITE);
                cell2.setFixedHeight(15);
                cell2.setBorderColor(Color.WHITE);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                cell2.setColspan(2);
                tableForCustomerDetails.addCell(cell2);
                // Same salesman lookup as in the English branch; on failure the name stays empty.
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = executeQuery(con, "Select sales_man from vew_salesman_memorize_invoice WHERE id = ?", String.valueOf(model.getClmNo1()));
                    while (rs.next()) {
                        salesName = rs.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // In the Urdu layout the date comes before the two-column item on the second row,
                // mirroring the English order, where the date sits last.
                PdfPCell cell3 = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(model.getClmDate()), font4));
                cell3.setBackgroundColor(Color.WHITE);
                cell3.setFixedHeight(15);
                cell3.setBorderColor(Color.WHITE);
                cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(cell3);

                // Same priority as in English: address, then CNIC, then salesman, each clearing
                // its flag once printed.
                if (addCustomerAddress) {
                    PdfPCell cell4 = new PdfPCell(new Phrase("پتہ: " + customerAddress, font4));
                    cell4.setBackgroundColor(Color.WHITE);
                    cell4.setFixedHeight(15);
                    cell4.setBorderColor(Color.WHITE);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    cell4.setColspan(2);
                    tableForCustomerDetails.addCell(cell4);
                    addCustomerAddress = false;
                } else if (addCustomerCnic) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pdfFirstTableCell.setColspan(2);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell cell4 = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    cell4.setBackgroundColor(Color.WHITE);
                    cell4.setFixedHeight(15);
                    cell4.setBorderColor(Color.WHITE);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    cell4.setColspan(2);
                    tableForCustomerDetails.addCell(cell4);
                    addSalesman = false;
                }

                // The following full-width rows repeat the English rule: next pending CNIC or
                // salesman, then the salesman if still pending, so the salesman appears exactly
                // once here too.
                if (addCustomerCnic) {
                    PdfPCell pdfFirstTableCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                    pdfFirstTableCell.setBackgroundColor(Color.WHITE);
                    pdfFirstTableCell.setFixedHeight(15);
                    pdfFirstTableCell.setBorderColor(Color.WHITE);
                    pdfFirstTableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfFirstTableCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pdfFirstTableCell.setColspan(3);
                    tableForCustomerDetails.addCell(pdfFirstTableCell);
                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell cell4 = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    cell4.setBackgroundColor(Color.WHITE);
                    cell4.setFixedHeight(15);
                    cell4.setBorderColor(Color.WHITE);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    cell4.setColspan(3);
                    tableForCustomerDetails.addCell(cell4);
                    addSalesman = false;
                }

                if (addSalesman) {
                    PdfPCell cell4 = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    cell4.setBackgroundColor(Color.WHITE);
                    cell4.setFixedHeight(15);
                    cell4.setBorderColor(Color.WHITE);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    cell4.setColspan(3);
                    tableForCustomerDetails.addCell(cell4);
                    addSalesman = false;
                }
                // The Urdu description row follows the same empty and null check as the English
                // one.
                if (description != null && !description.isEmpty()) {
                    PdfPCell cell5 = new PdfPCell(new Phrase("تفصیل: " + description, font4));
                    cell5.setBackgroundColor(Color.WHITE);
                    cell5.setFixedHeight(15);
                    cell5.setBorderColor(Color.WHITE);
                    cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    cell5.setColspan(3);
                    tableForCustomerDetails.addCell(cell5);
                }
            }

            /* ********************************** Customer Information Cell End ********************************** */
            /* ********************************** Data Table Start ********************************** */
            float[] columnWidth = {8f, 25f, 10f, 10F, 11f, 10f, 10f, 10f, 10f, 10f, 10f};
            // Already the exact mirror of columnWidth, so the Urdu table still lines up if the
            // settings block fails before the copy below.
            float[] columnWidthUrdu = {10f, 10f, 10f, 10f, 10F, 10f, 11f, 10f, 10f, 25f, 8f};

            try {
                try (Connection con = dbCon.getConnection()) {
                    // Only the first settings row is read. Without one, the defaults below apply:
                    // unit, batch, bonus and tax shown, expiry hidden, and discount shown because
                    // the empty mode matches neither hide rule.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_bonus_qty, show_uom, show_tax, show_batch_no, show_discount, show_expiry FROM tbl_setting");
                    boolean showUom = true, showBatch = true, showBonus = true, showTax = true;
                    String showDiscount = "";
                    boolean showExpiry = false;
                    if (rs.next()) {
                        showUom = rs.getBoolean("show_uom");
                        showBatch = rs.getBoolean("show_batch_no");
                        showBonus = rs.getBoolean("show_bonus_qty");
                        showTax = rs.getBoolean("show_tax");
                        // Translated to English so the mode can be compared with the English
                        // literals whatever language it was stored in.
                        showDiscount = hTrans.transToEng(rs.getString("show_discount"));
                        showExpiry = rs.getBoolean("show_expiry");                        
                    }
                    
                    boolean hasTaxValue = false;
                    boolean hasDiscountValue = false;
                    
                    // Scans this invoice's detail lines to learn whether any of them uses tax or
                    // discount. A column can then stay visible when its value is in use, even if
                    // the setting says otherwise.
                    String query = "SELECT tax, discount, discount_in_amt FROM tbl_memorize_invoice_detail WHERE invoice_id = ?";
                    ResultSet rsData = executeQuery(con, query, String.valueOf(model.getClmNo1()));
                    while (rsData.next()) {
                        if (rsData.getDouble("tax") != 0) {
                            hasTaxValue = true;
                        }
                        if (rsData.getDouble("discount") != 0 || rsData.getDouble("discount_in_amt") != 0) {
                            hasDiscountValue = true;
                        }

                        // Once both facts are known, the remaining lines cannot change the result,
                        // so the scan stops early.
                        if (hasTaxValue && hasDiscountValue) {
                            break;
                        }
                    }

                    // Indices follow the column order of columnWidth: 2 is the unit, 3 the batch,
                    // 4 the expiry and 6 the bonus. These columns follow their setting alone.
                    if (!showUom) {
                        columnWidth[2] = 0f;
                    }
                    if (!showBatch) {
                        columnWidth[3] = 0f;
                    }
                    if (!showExpiry) {
                        columnWidth[4] = 0f;
                    }
                    if (!showBonus) {
                        columnWidth[6] = 0f;
                    }
                    
                    // The tax column hides only when the setting is off and no line carries a
                    // non-zero tax. Any taxed line keeps it visible.
                    if (!showTax && !hasTaxValue) {
                        columnWidth[8] = 0f;
                    }

                    // Always Hide removes the discount column whatever the data. Show When Used
                    // removes it only when no line has a percentage or an amount discount. Any
                    // other mode keeps it.
                    if (showDiscount.equals("Always Hide")) {
                        columnWidth[9] = 0f;
                    } else {
                        if (showDiscount.equals("Show When Used") && !hasDiscountValue) {
                            columnWidth[9] = 0f;
                        }
                    }
                    
                    // Urdu layout uses the same widths in reverse column order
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
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
            // Eleven columns, matching the 11 header cells, the 11 cells per data row and the 5+6
            // spans of the totals row.
            PdfPTable myReportTable = new PdfPTable(11);
            // Applies the English widths. The Urdu branch replaces them just below, so hidden
            // columns line up with the reversed header order.
            myReportTable.setTotalWidth(columnWidth);
            myReportTable.setSpacingBefore(10);
            myReportTable.setSpacingAfter(10);
            // The table is set to 110 percent of the space between the margins, the same as the
            // customer block and the footer panel, so these blocks share one width.
            myReportTable.setWidthPercentage(110);

            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.setWidths(columnWidthUrdu);
                // The Urdu headers run from Total back to #, the reverse of the English list. Each
                // data row below is written in the same reversed order.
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
                myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Total Amt"));
            }
            Formatter formatter = new Formatter();
            // Counts lines as they are read, giving the 1-based serial shown in the # column.
            int srNo = 0;
            // Running totals for the footer row of the item table. taxInRupees is reassigned for
            // each line before being added to totalTax.
            double totalQty = 0, totalAmount = 0, totalBonusQty = 0, totalDiscount = 0, totalTax = 0, taxInRupees = 0;
            try (Connection con = dbCon.getConnection()) {
                // Each line is joined to its product, for the name and sale type, and to its unit,
                // for the unit name. The expiry comes from the most recent stock-in, opening or
                // purchase row, by highest id, for the same product and batch, and is null when
                // none exists.
                String query = "SELECT p.p_name, p.sale_type, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, i.batch_no, i.mrp, u.category_name, "
                        + "(SELECT s.expiry_date FROM tbl_stock s WHERE s.product_id = i.p_id AND s.batch_no = i.batch_no AND s.stock_type IN ('Opening Stock', 'Stock In', 'Purchase') ORDER BY s.id DESC LIMIT 1) AS expiry_date "
                        + "FROM tbl_memorize_invoice_detail AS i "
                        + "INNER JOIN tbl_product AS p ON i.p_id = p.id "
                        + "INNER JOIN tbl_uom AS u ON i.uom = u.id "
                        + "WHERE i.invoice_id = ? ";
                ResultSet rs = executeQuery(con, query, String.valueOf(model.getClmNo1()));
                while (rs.next()) {
                    srNo++;
                    String saleType = rs.getString("sale_type");
                    double qty = rs.getDouble("qty");
                    double bonusQty = rs.getDouble("bonus_qty");
                    // totalAmount sums the stored line amount column, not a value computed here,
                    // so the table total matches what was saved for each line.
                    totalBonusQty += bonusQty;
                    double totalAmt = rs.getDouble("amt");
                    totalQty += qty;
                    totalAmount += totalAmt;
                    double discount = rs.getDouble("discount");
                    double discountInRupees = rs.getDouble("discount_in_amt");

                    double taxInPercent = rs.getDouble("tax");
                    double price = rs.getDouble("price");
                    double mrpPrice = rs.getDouble("mrp");

                    // 3rd schedule goods are taxed on the retail price, tax already included in it
                    if ("3rd Schedule Goods".equals(saleType)) {
                        // Extracts the tax already contained in the retail price. Example: mrp
                        // 110, tax 10%, qty 2 gives 110 / 1.1 = 100, so 10 per unit and 20 for the
                        // line.
                        taxInRupees = (qty * (mrpPrice - (mrpPrice / (1 + (taxInPercent / 100)))));
                    } else {
                        // Ordinary goods are taxed on the sale price. Example: price 100, qty 3,
                        // tax 10% gives 30.
                        taxInRupees = price * qty * taxInPercent / 100;
                    }
                    totalTax += taxInRupees;
                    // The percentage discount is taken off price * qty plus tax, as the invoice
                    // entry takes it. Example: price 100, qty 3, tax 10% give 330, so 10% is 33
                    // and 100% is 330. The fixed discount_in_amt is then added on top.
                    totalDiscount += (price * qty + taxInRupees) * discount / 100 + discountInRupees;

                    // Each row re-checks the language and writes the 11 cells in the same order as
                    // the headers: reversed for Urdu, natural for English.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("amt")).toPlainString()));
                        // A positive percentage is shown with a % sign. Otherwise the fixed amount
                        // is shown. totalDiscount still counts both parts of a line.
                        if (rs.getDouble("discount") > 0) {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%"));
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString()));
                        }
                        // The tax cell shows the rate followed by the computed rupee amount in
                        // brackets, so the reader sees both the rate and its effect on the line.
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(price).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                        // The expiry is formatted by Formatter and may come from a null value when
                        // no matching stock row exists.
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.formatDate(rs.getDate("expiry_date"))));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("batch_no")));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("category_name")));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("p_name")));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                    } else {
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("p_name")));
                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("category_name")));
                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("batch_no")));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.formatDate(rs.getDate("expiry_date"))));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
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
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }

            // The totals row spans 5 columns for the label and then 6 single cells, 11 in all. The
            // empty cell sits under the price column, which has no meaningful total. The Urdu
            // order is the mirror image.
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
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));

            }
            /* ********************************** Data Table End ********************************** */
            /* ********************************** Balance Details Cell Start ********************************** */
            PdfPTable balanceDetails = new PdfPTable(1);
            // A single-column panel that stays empty unless the invoice note is marked for
            // display. It later sits to the left of the amount summary.
            balanceDetails.setTotalWidth(new float[]{7});
            balanceDetails.setWidthPercentage(100);
            balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);

            try (Connection con = dbCon.getConnection()) {
                // A row comes back only when the note status is exactly Show, so hidden notes
                // leave the panel without content.
                String query3 = "SELECT inv_note FROM tbl_memorize_invoice WHERE id = ? AND inv_note_status = 'Show' ";
                ResultSet rs3 = executeQuery(con, query3, String.valueOf(model.getClmNo1()));
                if (rs3.next()) {
                    // The English heading is added only for non-Urdu languages. Urdu shows the
                    // note text alone.
                    if (!"Urdu".equals(hModel.getLanguageName())) {
                        balanceDetails.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note"));
                    }
                    PdfPCell cell = new PdfPCell(new Phrase(rs3.getString("inv_note"), ReportsFun.FONT_TEXT_NORMAL));
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                    cell.setVerticalAlignment(Element.ALIGN_TOP);
                    balanceDetails.addCell(cell);
                    Image businessImage = null;
                    // The signature image is looked up by the business id from the model. It is
                    // only read when a note is shown, so a signature never appears without the
                    // note.
                    ResultSet rs = executeQuery(con, "Select signature from tbl_expire_project WHERE business_name_and_id = ?", String.valueOf(hModel.getBusinessId()));
                    while (rs.next()) {
                        if (rs.getBytes("signature") != null) {
                            // Rows with a null signature are skipped. If several rows have one,
                            // the last row's image is used.
                            businessImage = Image.getInstance(rs.getBytes("signature"));
                        }
                    }
                    if (businessImage != null) {
                        // Scaled to a fixed 50 by 50 points whatever the stored image size, so the
                        // panel height stays predictable.
                        businessImage.scaleAbsolute(50f, 50f);
                        PdfPCell cell1 = new PdfPCell(businessImage);
                        cell1.setBackgroundColor(Color.WHITE);
                        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        balanceDetails.addCell(cell1);
                    }
                }
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
            /* ********************************** Balance Details Cell End ********************************** */
            /* ********************************** Invoice Information Cell Start ********************************** */
            double totalInvoiceAmount = 0.0, totalInvoiceDiscount = 0.0, totalInvoiceCharges = 0.0, totalInvoiceTaxInPer = 0.0, totalInvoiceTaxInRs = 0.0, totalAmountAfterCharges = 0.0, invoiceAmountPaid = 0.0, totalInvoiceAmountRemaining = 0.0, totalCustomerAmountBalance = 0.0;
            // Reads the stored header totals of the memorized invoice. If several rows came back,
            // the last one would win, since the loop overwrites every value.
            String query1 = "SELECT * FROM tbl_memorize_invoice WHERE id = ? ";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = executeQuery(con, query1, String.valueOf(model.getClmNo1()));
                while (rs1.next()) {
                    totalInvoiceAmount = rs1.getDouble("total");                    
                    totalInvoiceDiscount = rs1.getDouble("discount");
                    totalInvoiceCharges = rs1.getDouble("charges");
                    totalInvoiceTaxInPer = rs1.getDouble("tax");
                    // Takes the tax contained in the payable amount. Example: payable 1100 at tax
                    // 10 gives 1100 / 110 * 10 = 100.
                    totalInvoiceTaxInRs = (rs1.getDouble("payable") / (100 + rs1.getDouble("tax")) * rs1.getDouble("tax"));
                    invoiceAmountPaid = rs1.getDouble("paid");
                    totalInvoiceAmountRemaining = rs1.getDouble("balance");
                    double amtAfterCharges = (totalInvoiceAmount + totalInvoiceCharges);
                    // When no fixed discount is stored, the discount is derived from the
                    // percentage of the subtotal plus charges. Example: total 1000, charges 50,
                    // 10% gives 105.
                    if (rs1.getDouble("discount") <= 0) {
                        totalInvoiceDiscount = ((amtAfterCharges) * rs1.getDouble("discount_in_per")) / 100;
                    } else {
                        totalInvoiceDiscount = rs1.getDouble("discount");
                    }
                    // Tax is applied after the discount. Continuing the example: 1050 - 105 = 945,
                    // plus 10% of 945 (94.5), gives 1039.5.
                    totalAmountAfterCharges = (amtAfterCharges - totalInvoiceDiscount + ((amtAfterCharges - totalInvoiceDiscount) * totalInvoiceTaxInPer / 100));
                }
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }

            // Previous balance: ledger sum before this invoice's entry, or the whole ledger when not invoiced yet
            if (model.getClmInvoiceNo() != null) {
                // Stays 0 when no ledger entry matches the invoice descriptions built below, and
                // that then limits the following sum to entries with an id below 0.
                int ledgerId = 0;
                String qry = "SELECT id FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND description = ? "
                        + "OR description = ?";
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = executeQuery(con, qry, "Invoice # " + model.getClmInvoiceNo() + " (Cash)", "Invoice # " + model.getClmInvoiceNo() + " (Bank)");
                    // Only the first returned row is used for the cut-off id, even if both the
                    // cash and the bank descriptions match.
                    if (rs.next()) {
                        ledgerId = rs.getInt("id");
                    }
                } catch (SQLException ex) {
                    java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }

                // Sums the ledger amounts with an id smaller than the invoice's own entry, giving
                // the balance owed before this invoice. A sum over no rows is SQL NULL, which
                // getDouble reads as 0.
                String qry1 = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id < " + ledgerId + "";
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con, qry1);
                    while (rs1.next()) {
                        totalCustomerAmountBalance = rs1.getDouble("total");
                    }
                } catch (SQLException ex) {
                    java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }
            } else {
                // Without an invoice number there is no ledger entry to stop at, so the whole
                // ledger of the customer counts as previous balance.
                String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId;
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    while (rs.next()) {
                        totalCustomerAmountBalance = rs.getDouble("total");
                    }
                } catch (SQLException ex) {
                    java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }
            }

            // Total payable adds the invoice balance still owed to the previous ledger balance.
            // Example: a balance of 300 and a previous balance of 1200 give 1500.
            double grandInvoiceAmount = (totalInvoiceAmountRemaining + totalCustomerAmountBalance);

            PdfPCell totalAmountCells, totalAmountCellsData, totalDiscountCells, totalDiscountCellsData, totalChargesCells, totalChargesCellsData, totalTaxCells, totalTaxCellsData, totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData,
                    totalAmountPaidCells, totalAmountPaidCellsData, totalInvoiceAmountCells, totalInvoiceAmountCellsData, totalPreviousAmountCells, totalPreviousAmountCellsData, totalGrandAmountCells, totalGrandAmountCellsData;

            // In English the label cell is created first and the value second. In the Urdu branch
            // the two names swap roles, so the shared add order below puts the value on the left
            // and the label on the right.
            if ("English".equals(hModel.getLanguageName())) {
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                // Amounts here pass through getValWithoutDecimal, but the tax rate and the tax
                // amount use getAmtVal, so the tax row keeps the amount format of the item table.
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));

                totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalChargesCells = new PdfPCell(new Phrase("Charges", ReportsFun.FONT_TEXT_NORMAL));
                totalChargesCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalTaxCells = new PdfPCell(new Phrase("Tax (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "%)", ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_WHITE));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL_WHITE));

                totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalInvoiceAmountCells = new PdfPCell(new Phrase("Invoice Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_WHITE));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
            } else {
                // In the Urdu branch each "Cells" variable holds the number and each "CellsData"
                // variable the Urdu label, all right-to-left in the embedded font.
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("کل رعايت", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalChargesCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalChargesCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalChargesCellsData = new PdfPCell(new Phrase("اخراجات", new Font(bf, 12, Font.NORMAL)));
                totalChargesCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "٪):", new Font(bf, 12, Font.NORMAL)));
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

            // These default to true when tbl_setting has no row, so every optional summary row is
            // shown.
            boolean showInvoiceDiscount = true, showInvoiceCharges = true, showInvoiceTax = true, showInvoicePreviousBalance = true;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance FROM tbl_setting");
                if (rs.next()) {
                    showInvoiceDiscount = rs.getBoolean("show_invoice_discount");
                    showInvoiceCharges = rs.getBoolean("show_invoice_charges");
                    showInvoiceTax = rs.getBoolean("show_invoice_tax");
                    showInvoicePreviousBalance = rs.getBoolean("show_invoice_previous_balance");
                }

                // Rows with a non-zero value are shown regardless of the setting
                showInvoiceDiscount = showInvoiceDiscount || totalInvoiceDiscount > 0;
                showInvoiceCharges = showInvoiceCharges || totalInvoiceCharges > 0;
                // The previous balance has no such override: it follows its setting alone. If the
                // settings query throws, these override lines are skipped as well and the defaults
                // stand.
                showInvoiceTax = showInvoiceTax || totalInvoiceTaxInPer > 0 || totalInvoiceTaxInRs > 0;
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }

            // Two equal columns at half the width of the cell that holds this table.
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});
            // Every summary row uses the same fixed 22-point height with centred text. The gray
            // rows mark the subtotal, the total after charges and the grand total.
            totalAmountCells.setFixedHeight(22);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);

            totalAmountCellsData.setFixedHeight(22);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            // The optional discount, charges and tax rows are added only when their flag is set,
            // which keeps the two-cells-per-row pairing intact.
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

            // Total amount, paid amount and invoice amount are always printed, whatever the
            // settings.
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

            // The previous balance and the grand total appear or disappear together, because the
            // grand total includes the previous balance.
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

            /* ********************************** Invoice Information Cell End ********************************** */
            /* ********************************** Concatenate Cell Start ********************************** */
            PdfPTable table_Concatenate = new PdfPTable(2);
            // Places the note panel and the amount summary side by side at relative widths of 60
            // to 50, spanning the same 110 percent as the item table.
            table_Concatenate.setTotalWidth(new float[]{60f, 50f});
            table_Concatenate.setWidthPercentage(110);

            // Each nested table is wrapped in a borderless cell. The 5-point paddings keep a gap
            // between the two panels.
            PdfPCell customer_Balance_table_Cell = new PdfPCell(balanceDetails);
            customer_Balance_table_Cell.setPaddingRight(5);
            customer_Balance_table_Cell.setBorder(PdfPCell.NO_BORDER);
            table_Concatenate.addCell(customer_Balance_table_Cell);

            PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoiceInformationTable);
            invoice_Balance_table_Cell.setBorder(PdfPCell.NO_BORDER);
            invoice_Balance_table_Cell.setPaddingLeft(5);
            table_Concatenate.addCell(invoice_Balance_table_Cell);
            /* ********************************** Concatenate Cell End ********************************** */
            hPDFDocument.add(tableForCustomerDetails);

            hPDFDocument.add(myReportTable);
            hPDFDocument.add(table_Concatenate);
            // Closing finishes the PDF in the buffer. The footer step below reads the complete
            // bytes, so it has to run after this line.
            hPDFDocument.close();

            /* ********************************** Creating Table End ********************************** */
            if (Setting.WEB_RUN) {

                // The footer is stamped about 35 points in from the right edge of the page and 15
                // points up. The footed result goes into the file stream opened at the start.
                reportsFun.pagePortraitFooter(out.toByteArray(), invoiceOutputStream, writer.getPageSize().getWidth() - 35, 15);

                // Publishing is deferred with runAfterUpdate. The callback then turns the saved
                // file into a public URL and opens that URL through ReportsFun.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {

                // On desktop the footer step receives the in-memory stream and returns a new
                // stream. That stream, not the original buffer, is the one opened.
                out = reportsFun.pagePortraitFooter(null, out, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(out);
            } else {
                // The mobile path writes the footed bytes to the stream from the chosen directory,
                // then asks the PDF viewer service to display it, if the service is present.
                reportsFun.pagePortraitFooter(out.toByteArray(), invoiceOutputStream, writer.getPageSize().getWidth() - 35, 15);

                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Font loading, image decoding and document errors end up here. The output target may
            // already be created, but the PDF is not opened.
            java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }

    /**
     * Binds each argument in order to the placeholders of the statement and runs the query on the
     * caller's connection. The caller owns that connection, and closing it ends the returned
     * ResultSet.
     */
    private ResultSet executeQuery(Connection con, String query, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        // JDBC placeholders are 1-based, hence i + 1. setObject passes each value as given, so the
        // invoice ids bound by the callers go in as strings.
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Decides whether the business header is printed on memorized invoice reports.
     */
    private boolean getMemorizedHeaderStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT memorized_business_header FROM tbl_setting");
            if (rs.next()) {
                // A null setting means the header is shown. Only the exact text Without Business
                // Header turns it off.
                if (rs.getString("memorized_business_header") == null) {
                    return true;
                } else if (rs.getString("memorized_business_header").equals("Without Business Header")) {
                    return false;
                }
            }
        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        // The header is also shown when tbl_setting has no row, when the value is anything else,
        // or when the query fails.
        return true;
    }
}
