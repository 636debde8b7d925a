/*
 * Builds an A4 PDF order-detail report for one order number and opens it on the current platform.
 * It reads the order number, date, supplier name and advance payment from the database, then lays
 * out two title tables, a three-column supplier and payment grid, and a four-column item table
 * filled from the rows in the given TableView. The PDF is first written into an in-memory byte
 * buffer in every mode, and ReportsFun then adds the page footer and sends the result to a web
 * file, a desktop viewer or a stream chosen through the mobile PDF viewer service. When the
 * model's language is Urdu, the code uses Urdu labels and right-to-left cells; otherwise it uses
 * English labels. Build one instance with the model, table and order number, then call
 * reportGenerate.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.overall;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

public class MedicalTestOverAllDetailReport {

    /**
     * Source of the item rows; its items are read only when reportGenerate runs, so the PDF shows
     * the table as it is at that moment.
     */
    private final TableView<MedicalTestOverAllModel> tblMedicalTestOverAll;
    /**
     * Set only in web mode, where it is both the stream target and the file later published as a
     * public URL.
     */
    private File file = null;
    /**
     * Inlined as text into the order query, so it selects the order and supplier row shown in the
     * detail grid.
     */
    private final int orderNo;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Only stores the inputs and creates helper objects; no database or file work happens until
     * reportGenerate.
     */
    public MedicalTestOverAllDetailReport(Model model, TableView<MedicalTestOverAllModel> table, int orderNo) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);

        tblMedicalTestOverAll = table;
        this.orderNo = orderNo;

    }

    /**
     * Failures are logged rather than thrown, with one exception: a missing mobile output stream
     * raises a RuntimeException, which the catch clause does not cover. A database error still
     * produces a report, using the default header values.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            Formatter formatter = new Formatter();
            // Margins in points are left 30, right 30, top 20 and bottom 30.
            Document document = new Document(PageSize.A4, 30, 30, 20, 30);

            PdfWriter writer;
            // Three output modes: web writes a server file, desktop stays in memory, and any other
            // platform writes to a stream picked through the PDF viewer service.
            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());

                outputStream = new FileOutputStream(file);
                // The writer targets the byte buffer, not the file, because the footer step needs
                // the finished document bytes before anything reaches the file.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {

                // Asks the viewer service for a stream named by ReportsFun; if the service or the
                // stream is absent, orElseThrow aborts the method before anything is drawn.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            }

            // The document must be open before the header or any table is added to it.
            document.open();
            reportsFun.reportHeader(document);

            // These defaults are printed as they stand when the query finds no row or fails.
            int order_no = 0;
            String orderDate = "";
            String supplier_name = "";
            double advancePaidAmount = 0;

            SQL sql = new SQL(model);
            try (Connection con = dbCon.getConnection()) {
                // Joins the order to its supplier by supplier id; if several rows match, the loop
                // keeps the values of the last row.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_order,tbl_supplier where tbl_order.supplier_id = tbl_supplier.id  AND order_no = " + orderNo);
                while (rs.next()) {
                    order_no = rs.getInt("order_no");
                    orderDate = sql.getDateFormat(rs.getDate("date").toLocalDate());
                    supplier_name = rs.getString("name");
                    advancePaidAmount = rs.getDouble("adv_payment");
                }
            } catch (SQLException ex) {
                // The error is only logged, and generation continues with the defaults above.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Identity-H encoding with embedding lets the font draw Unicode text such as the Urdu
            // labels below.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font = new Font(bf, 12f, Font.BOLD);
            font.setColor(Color.WHITE);

            // Larger bold font for the Urdu section headings; the 10-point font that follows is
            // for the Urdu detail lines.
            Font font2 = new Font(bf, 15f, Font.BOLD);

            Font font4 = new Font(bf, 10f, Font.BOLD);

            PdfPTable tableForTitle1 = new PdfPTable(1);
            tableForTitle1.setWidthPercentage(100);
            tableForTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The translated title goes into the first table and the order date into the second,
            // so they stack as two full-width rows.
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("order_detail")));
            tableForTitle1.addCell(reportsFun.headerTextEng(hTrans.trans("order_date_c") + " " + orderDate));
            document.add(tableForTitle);
            document.add(tableForTitle1);

            // Cells fill row by row. Row one holds the supplier heading, a blank and the payment
            // heading; row two holds the name spanning two columns plus the advance amount; row
            // three holds the order number and two blanks.
            PdfPTable table_for_Supplier_Details = new PdfPTable(3);
            // Equal relative widths, so each column gets a third.
            table_for_Supplier_Details.setTotalWidth(new float[]{30, 30, 30});

            // Both language branches later reset this to 100 before the table is added.
            table_for_Supplier_Details.setWidthPercentage(110);

            // Relative widths 4:15:6:8 sum to 33, so the product-name column gets 15/33, about 45
            // percent.
            PdfPTable my_report_table = new PdfPTable(4);
            my_report_table.setTotalWidth(new float[]{4, 15, 6, 8});
            // An exact match on "Urdu" is required; any other language value takes the English
            // layout.
            if ("Urdu".equals(model.getLanguageName())) {

                PdfPCell Supplier_Details_Cell = new PdfPCell(new Phrase("فروخت کار کی تفصیلات", font2));
                Supplier_Details_Cell.setBackgroundColor(Color.WHITE);
                Supplier_Details_Cell.setFixedHeight(30);
                Supplier_Details_Cell.setBorderColor(Color.WHITE);
                Supplier_Details_Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Right-to-left run direction makes Urdu glyphs flow in reading order inside the
                // cell.
                Supplier_Details_Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(Supplier_Details_Cell);

                // Blank middle cell that keeps the two headings in the outer columns.
                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setFixedHeight(30);
                empty.setBorderColor(Color.WHITE);
                empty.setHorizontalAlignment(Element.ALIGN_LEFT);
                empty.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(empty);

                PdfPCell payment_details_cell = new PdfPCell(new Phrase("ادائیگی کی تفصیلات", font2));
                payment_details_cell.setBackgroundColor(Color.WHITE);
                payment_details_cell.setFixedHeight(30);
                payment_details_cell.setBorderColor(Color.WHITE);
                payment_details_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                payment_details_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                table_for_Supplier_Details.setWidthPercentage(100);
                table_for_Supplier_Details.addCell(payment_details_cell);

                PdfPCell name = new PdfPCell(new Phrase("فروخت کار کا نام  " + supplier_name, font4));
                name.setBackgroundColor(Color.WHITE);
                name.setFixedHeight(15);
                // Spanning two columns lets this cell and the advance cell fill the three-column
                // row.
                name.setColspan(2);
                name.setBorderColor(Color.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(name);
                PdfPCell advance_paid_cell = new PdfPCell(new Phrase("پیشگی ادائیگی  " + advancePaidAmount, font4));
                advance_paid_cell.setBackgroundColor(Color.WHITE);
                advance_paid_cell.setFixedHeight(15);

                advance_paid_cell.setBorderColor(Color.WHITE);
                advance_paid_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                advance_paid_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Supplier_Details.addCell(advance_paid_cell);

                PdfPCell order_no_cell = new PdfPCell(new Phrase("ترتیبی نمبر  " + order_no, font4));
                order_no_cell.setBackgroundColor(Color.WHITE);
                order_no_cell.setFixedHeight(15);
                order_no_cell.setBorderColor(Color.WHITE);
                order_no_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                order_no_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                table_for_Supplier_Details.addCell(order_no_cell);

                // These two blanks complete the third row; iText does not render a row that has
                // fewer cells than columns.
                PdfPCell no_record = new PdfPCell(new Phrase("", font4));
                no_record.setBackgroundColor(Color.WHITE);
                no_record.setFixedHeight(15);
                no_record.setBorderColor(Color.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(no_record);

                PdfPCell last_blank_cell = new PdfPCell(new Phrase("", font4));
                last_blank_cell.setBackgroundColor(Color.WHITE);
                last_blank_cell.setFixedHeight(15);
                last_blank_cell.setBorderColor(Color.WHITE);
                last_blank_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Supplier_Details.addCell(last_blank_cell);

                // Urdu header row for serial, name, unit and quantity, matching the four column
                // widths.
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقدار"));

                my_report_table.setSpacingBefore(25);
                my_report_table.setSpacingAfter(25);
                my_report_table.setWidthPercentage(100);
                my_report_table.setHorizontalAlignment(4);

                // Serials start at 1 and follow table order; an empty table yields a header row
                // only.
                int serial = 0;
                ObservableList<MedicalTestOverAllModel> list = tblMedicalTestOverAll.getItems();
                // Inside this loop the name model means the current row, hiding the field of the
                // same name.
                for (MedicalTestOverAllModel model : list) {
                    serial++;
                    String itemName = model.getTestName(),
                            uom = model.getTestName();
                    double orderQTY = model.getPrice();

                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(itemName));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(uom));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(orderQTY).toPlainString()));

                }

            } else {

                // Same three-row grid as the Urdu branch, with shared ReportsFun fonts and no
                // right-to-left setting.
                PdfPCell Supplier_Details_Cell = new PdfPCell(new Phrase("Supplier Details", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                Supplier_Details_Cell.setBackgroundColor(Color.WHITE);
                Supplier_Details_Cell.setFixedHeight(30);
                Supplier_Details_Cell.setBorderColor(Color.WHITE);
                Supplier_Details_Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(Supplier_Details_Cell);

                PdfPCell empty = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                empty.setBackgroundColor(Color.WHITE);
                empty.setFixedHeight(30);
                empty.setBorderColor(Color.WHITE);
                empty.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(empty);

                PdfPCell payment_details_cell = new PdfPCell(new Phrase("Payment Details", ReportsFun.FONT_HEADER_BLACK_XLARGE));
                payment_details_cell.setBackgroundColor(Color.WHITE);
                payment_details_cell.setFixedHeight(30);
                payment_details_cell.setBorderColor(Color.WHITE);
                payment_details_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

                table_for_Supplier_Details.setWidthPercentage(100);
                table_for_Supplier_Details.addCell(payment_details_cell);

                PdfPCell name = new PdfPCell(new Phrase("Supplier Name:  " + supplier_name, ReportsFun.FONT_HEADER_BLACK3));
                name.setBackgroundColor(Color.WHITE);
                name.setFixedHeight(15);
                name.setColspan(2);
                name.setBorderColor(Color.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(name);

                PdfPCell advance_paid_cell = new PdfPCell(new Phrase("Advance Paid Amount:" + advancePaidAmount, ReportsFun.FONT_HEADER_BLACK3));
                advance_paid_cell.setBackgroundColor(Color.WHITE);
                advance_paid_cell.setFixedHeight(15);
                advance_paid_cell.setBorderColor(Color.WHITE);
                advance_paid_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Supplier_Details.addCell(advance_paid_cell);

                PdfPCell order_no_cell = new PdfPCell(new Phrase("Order No:  " + order_no, ReportsFun.FONT_HEADER_BLACK3));
                order_no_cell.setBackgroundColor(Color.WHITE);
                order_no_cell.setFixedHeight(15);
                order_no_cell.setBorderColor(Color.WHITE);
                order_no_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(order_no_cell);

                PdfPCell no_record = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                no_record.setBackgroundColor(Color.WHITE);
                no_record.setFixedHeight(15);
                no_record.setBorderColor(Color.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Supplier_Details.addCell(no_record);

                PdfPCell last_blank_cell = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
                last_blank_cell.setBackgroundColor(Color.WHITE);
                last_blank_cell.setFixedHeight(15);
                last_blank_cell.setBorderColor(Color.WHITE);
                last_blank_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Supplier_Details.addCell(last_blank_cell);

                // The four header cells match the four relative widths set on the item table.
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("UOM"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Order Qty"));

                // The English layout leaves 10 points above the item table, against 25 in the Urdu
                // layout.
                my_report_table.setSpacingBefore(10);
                my_report_table.setSpacingAfter(25);
                my_report_table.setWidthPercentage(100);
                my_report_table.setHorizontalAlignment(4);

                // Serials are counted per row from 1, as in the Urdu branch.
                int serial = 0;
                ObservableList<MedicalTestOverAllModel> list = tblMedicalTestOverAll.getItems();
                for (MedicalTestOverAllModel model : list) {
                    serial++;
                    String itemName = model.getTestName(),
                            uom = model.getTestName();
                    double orderQTY = model.getPrice();
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    my_report_table.addCell(reportsFun.tDataCellEng(itemName));
                    my_report_table.addCell(reportsFun.tDataCellEng(uom));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(orderQTY).toPlainString()));

                }

            }

            // Adding order fixes the vertical order: titles, then the detail grid, then the items.
            document.add(table_for_Supplier_Details);
            document.add(my_report_table);

            // Closing finishes the PDF inside the byte buffer; the footer step below reads those
            // bytes, so it must come after this.
            document.close();
            if (Setting.WEB_RUN) {

                // The footer helper receives the raw bytes and the file stream, and writes the file.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35f, 15f);
                // The file is closed before it is published, so the public copy holds the complete
                // PDF.
                outputStream.close();

                // The publish and open steps are deferred through runAfterUpdate; if the URL
                // cannot be formed, path stays null and openReport receives null.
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
                // In desktop mode the footer step returns a new buffer, which replaces the old one
                // before it is opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream,
                        writer.getPageSize().getWidth() - 35f, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {

                // Same footer pass as web mode, but the bytes go to the stream the user picked.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35f, 15f);
                outputStream.close();

                // Opens the PDF viewer only when the service exists.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            // Covers font loading, document building and stream errors; nothing is opened after
            // such a failure.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closes any stream opened above, including when an exception stops the method before
            // the explicit close calls.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }
}
