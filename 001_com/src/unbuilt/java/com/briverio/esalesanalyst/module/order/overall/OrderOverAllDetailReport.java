/*
 * Builds a PDF detail report for one order and opens it for viewing. The order's number, date,
 * supplier name and advance payment come from one database query, and the item rows come from
 * whatever the given JavaFX TableView holds at call time. Setting flags pick where the PdfWriter
 * writes: a file under Resources/Reports in web mode, an in-memory stream on desktop, and
 * otherwise a file under eSales Analyst/Reports. Labels, fonts and cell direction switch between
 * Urdu (right-to-left) and English, based on the model's language name. The document is opened
 * before any content is added and closed before reportFooterPage re-reads the finished bytes to
 * stamp page footers.
 */
package com.briverio.esalesanalyst.module.order.overall;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Each instance is bound to one order and one table; the file field is set inside reportGenerate
 * and read again later by the web-mode callback.
 */
public class OrderOverAllDetailReport {

    /**
     * Source of the item rows; getItems() is read only during reportGenerate, so the report lists
     * the rows present at that moment, in table order.
     */
    private TableView<OrderOverAllModel> tblOrder;
    /**
     * Stays null on desktop, where output goes to memory; web and mobile mode set it to the report
     * path before the writer is created.
     */
    private File file = null;
    /**
     * Concatenated into the WHERE clause of the header query to select this order's row.
     */
    private int orderNo;

    private Model model;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;

    /**
     * Only stores inputs and builds its own PlatformSpecific and Connection from the model; no
     * database or file access happens until reportGenerate.
     */
    public OrderOverAllDetailReport(Model model, TableView<OrderOverAllModel> table, int orderNo) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(model);
        this.tblOrder = table;
        this.orderNo = orderNo;
    }

    /**
     * Failures are logged and not rethrown, so callers get no signal. If the header query throws
     * SQLException, the report is still built with the default header values.
     */
    public void reportGenerate() {
        // Used only when running on desktop; it first receives the raw PDF and is later reset and
        // refilled with the footer-stamped copy.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Formatter formatter = new Formatter();

            PdfPTable table_For_Title = new PdfPTable(1);
            // A4 page with margins of 30 left, 30 right, 20 top and 30 bottom, in points.
            Document document = new Document(PageSize.A4, 30, 30, 20, 30);

            PdfWriter writer = null;
            // WEB_RUN is tested first, so it wins if IS_DESKTOP is also set; the final branch
            // covers every other platform.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/OrderOverallDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {

                writer = PdfWriter.getInstance(document, outputStream);

            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/OrderOverallDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // Must come before reportHeader and any document.add, which iText only accepts on an
            // open document.
            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            // These defaults stay if no row matches; for example, an unknown orderNo prints order
            // number 0, a blank date and a blank supplier name.
            int order_no = 0;
            String orderDate = "", supplier_name = "";
            double advancePaidAmount = 0;

            String uom = "";
            double orderQTY = 0;
            String itemName = "";
            SQL sql = new SQL(model);

            // Try-with-resources closes the connection when the block ends, including when the
            // query throws.
            try (java.sql.Connection con = dbCon.getConnection()) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_order,tbl_supplier where tbl_order.supplier_id = tbl_supplier.id  AND order_no = " + orderNo + "");
                // If several rows match, each pass overwrites the fields, so the last row's values
                // are the ones printed.
                while (rs.next()) {
                    order_no = rs.getInt("order_no");
                    // The SQL date is turned into a LocalDate and formatted by SQL.getDateFormate
                    // before it goes into the title row.
                    orderDate = sql.getDateFormate(rs.getDate("date").toLocalDate());
                    supplier_name = rs.getString("name");
                    advancePaidAmount = rs.getDouble("adv_payment");

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            table_For_Title = new PdfPTable(1);

            table_For_Title.setWidthPercentage(100);

            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Identity-H encoding with embedding (true) lets this TrueType font show Unicode text
            // such as the Urdu labels; the English branch uses Helvetica from FontFactory instead.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font
                    = new Font(bf, 12, Font.BOLD);
            Font font_data
                    = new Font(bf, 11);
            font.setColor(BaseColor.WHITE);
            Font font2
                    = new Font(bf, 15, Font.BOLD);
            Font font4
                    = new Font(bf, 10, Font.BOLD);

            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Exact match on "Urdu"; any other language name, including null, takes the English
            // layout.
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
            // Three-column block laid out as three rows: a supplier heading, a blank cell and a
            // payment heading; the supplier name spanning two columns, then the advance payment;
            // then the order number and two blank cells.
            PdfPTable table_for_Customer_Details = new PdfPTable(3);
            table_for_Customer_Details.setTotalWidth(new float[]{30, 30, 30});
            // Both language branches reset this to 100 before the table is added.
            table_for_Customer_Details.setWidthPercentage(110);

            // Relative column widths for number, product, unit and quantity; of the 33 units in
            // total, the product column gets 15, about 45 percent of the table width.
            PdfPTable my_report_table = new PdfPTable(4);
            my_report_table.setTotalWidth(new float[]{4, 15, 6, 8});

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell Customer_Details_Cell = new PdfPCell(new Phrase("فروخت کار کی تفصیلات", font2));
                Customer_Details_Cell.setBackgroundColor(BaseColor.WHITE);

                Customer_Details_Cell.setFixedHeight(30);
                Customer_Details_Cell.setBorderColor(BaseColor.WHITE);
                Customer_Details_Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // Right-to-left run direction makes iText shape and order the Urdu text correctly
                // inside the cell.
                Customer_Details_Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(Customer_Details_Cell);

                PdfPCell empty = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
                empty.setBackgroundColor(BaseColor.WHITE);

                empty.setFixedHeight(30);
                empty.setBorderColor(BaseColor.WHITE);
                empty.setHorizontalAlignment(Element.ALIGN_LEFT);
                empty.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(empty);

                PdfPCell payment_details_cell = new PdfPCell(new Phrase("ادائیگی کی تفصیلات", font2));
                payment_details_cell.setBackgroundColor(BaseColor.WHITE);

                payment_details_cell.setFixedHeight(30);
                payment_details_cell.setBorderColor(BaseColor.WHITE);
                payment_details_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                payment_details_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.setWidthPercentage(100);
                table_for_Customer_Details.addCell(payment_details_cell);

                // Spanning two columns puts the advance payment cell that follows into the third
                // column of the same row.
                PdfPCell name = new PdfPCell(new Phrase("فروخت کار کا نام " + " " + supplier_name + "", font4));
                name.setBackgroundColor(BaseColor.WHITE);

                name.setFixedHeight(15);
                name.setColspan(2);
                name.setBorderColor(BaseColor.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                name.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(name);

                // The amount is appended as a raw double, so 1500 prints as "1500.0"; quantities
                // in the item table go through Formatter instead.
                PdfPCell empty_data = new PdfPCell(new Phrase("پیشگی ادائیگی " + " " + advancePaidAmount + "", font4));
                empty_data.setBackgroundColor(BaseColor.WHITE);

                empty_data.setFixedHeight(15);
                empty_data.setBorderColor(BaseColor.WHITE);
                empty_data.setHorizontalAlignment(Element.ALIGN_RIGHT);
                empty_data.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(empty_data);

                PdfPCell contact_cell = new PdfPCell(new Phrase("ترتیبی نمبر " + " " + order_no + "", font4));
                contact_cell.setBackgroundColor(BaseColor.WHITE);

                contact_cell.setFixedHeight(15);
                contact_cell.setBorderColor(BaseColor.WHITE);
                contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                contact_cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                table_for_Customer_Details.addCell(contact_cell);

                // Blank cells fill out the third row; iText does not render a PdfPTable row until
                // all of its columns are filled.
                PdfPCell no_record = new PdfPCell(new Phrase("", font4));
                no_record.setBackgroundColor(BaseColor.WHITE);

                no_record.setFixedHeight(15);
                no_record.setBorderColor(BaseColor.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(no_record);

                PdfPCell paid_Amount = new PdfPCell(new Phrase("", font4));
                paid_Amount.setBackgroundColor(BaseColor.WHITE);

                paid_Amount.setFixedHeight(15);
                paid_Amount.setBorderColor(BaseColor.WHITE);
                paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(paid_Amount);

                // Header cells are added in the same order as the data cells in the loop below, so
                // each value lines up under its heading.
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                my_report_table.setSpacingBefore(25);
                my_report_table.setSpacingAfter(25);

                my_report_table.setWidthPercentage(100);

                my_report_table.setHorizontalAlignment(4);

                // Serial numbers start at 1 for the first table row and increase by one for each
                // item.
                int serial = 0;
                ObservableList<OrderOverAllModel> list = tblOrder.getItems();
                // The loop variable hides the model field inside the loop body, so model here is
                // the table row, not the app model.
                for (OrderOverAllModel model : list) {

                    serial = serial + 1;
                    itemName = model.getProductName();
                    uom = model.getUom();
                    orderQTY = model.getQty();
                    my_report_table.addCell(reportsFun.tDataCellUrdu(serial + ""));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(itemName + ""));

                    my_report_table.addCell(reportsFun.tDataCellUrdu(uom + ""));

                    // The quantity is passed through Formatter.getQtyVal and printed with
                    // toPlainString.
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(orderQTY).toPlainString() + ""));

                }
            } else {
                // The English labels use built-in Helvetica at 14 point for headings and 10 point
                // for the detail rows.
                PdfPCell Customer_Details_Cell = new PdfPCell(new Phrase("Supplier Details", FontFactory.getFont(FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
                Customer_Details_Cell.setBackgroundColor(BaseColor.WHITE);

                Customer_Details_Cell.setFixedHeight(30);
                Customer_Details_Cell.setBorderColor(BaseColor.WHITE);
                Customer_Details_Cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table_for_Customer_Details.addCell(Customer_Details_Cell);

                PdfPCell empty = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
                empty.setBackgroundColor(BaseColor.WHITE);

                empty.setFixedHeight(30);
                empty.setBorderColor(BaseColor.WHITE);
                empty.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(empty);

                PdfPCell payment_details_cell = new PdfPCell(new Phrase("Payment Details", FontFactory.getFont(FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLACK)));
                payment_details_cell.setBackgroundColor(BaseColor.WHITE);

                payment_details_cell.setFixedHeight(30);
                payment_details_cell.setBorderColor(BaseColor.WHITE);
                payment_details_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

                table_for_Customer_Details.setWidthPercentage(100);
                table_for_Customer_Details.addCell(payment_details_cell);

                PdfPCell name = new PdfPCell(new Phrase("Supplier Name:  " + supplier_name + "", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK)));
                name.setBackgroundColor(BaseColor.WHITE);

                name.setFixedHeight(15);
                name.setColspan(2);
                name.setBorderColor(BaseColor.WHITE);
                name.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(name);

                PdfPCell empty_data = new PdfPCell(new Phrase("Advance Paid Amount:" + advancePaidAmount + "", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK)));
                empty_data.setBackgroundColor(BaseColor.WHITE);
                empty_data.setFixedHeight(15);
                empty_data.setBorderColor(BaseColor.WHITE);
                empty_data.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(empty_data);

                PdfPCell contact_cell = new PdfPCell(new Phrase("Order No:  " + order_no + "", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK)));
                contact_cell.setBackgroundColor(BaseColor.WHITE);
                contact_cell.setFixedHeight(15);
                contact_cell.setBorderColor(BaseColor.WHITE);
                contact_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(contact_cell);

                PdfPCell no_record = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK)));
                no_record.setBackgroundColor(BaseColor.WHITE);
                no_record.setFixedHeight(15);
                no_record.setBorderColor(BaseColor.WHITE);
                no_record.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_for_Customer_Details.addCell(no_record);

                PdfPCell paid_Amount = new PdfPCell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK)));
                paid_Amount.setBackgroundColor(BaseColor.WHITE);
                paid_Amount.setFixedHeight(15);
                paid_Amount.setBorderColor(BaseColor.WHITE);
                paid_Amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_for_Customer_Details.addCell(paid_Amount);

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));

                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("UOM"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Order Qty"));
                // Less space above the item table than in the Urdu layout, which uses 25.
                my_report_table.setSpacingBefore(10);
                my_report_table.setSpacingAfter(25);

                my_report_table.setWidthPercentage(100);

                my_report_table.setHorizontalAlignment(4);
                int serial = 0;
                ObservableList<OrderOverAllModel> list = tblOrder.getItems();
                for (OrderOverAllModel model : list) {
                    serial = serial + 1;
                    itemName = model.getProductName();
                    uom = model.getUom();
                    orderQTY = model.getQty();
                    my_report_table.addCell(reportsFun.tDataCellEng(serial + ""));
                    my_report_table.addCell(reportsFun.tDataCellEng(itemName));
                    my_report_table.addCell(reportsFun.tDataCellEng(uom));

                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(orderQTY).toPlainString() + ""));

                }

            }

            // Called with the writer while the document is still open, before the two body tables
            // are added.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(table_for_Customer_Details);

            document.add(my_report_table);

            // Closing writes the complete PDF to the file or stream; the footer stamping below
            // needs the finished bytes.
            document.close();
            if (Setting.WEB_RUN) {
                // The bytes must be read before the FileOutputStream is opened on the same path,
                // because opening it truncates the file. The footer x is the page width minus 35,
                // which is about 560 points on A4.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);

                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // Publishing runs later through runAfterUpdate. If the URL conversion fails, path
                // stays null and openReport is called with null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {

                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());

                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {

                // The raw PDF is copied out before the reset, so the stamped version can be
                // written back into the same buffer that openReport then receives.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(outputStream);

            } else {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);

                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The PDF is opened only if a PdfViewerService is available; otherwise the stamped
                // file is left on disk and nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));

            }

        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught before
            // the multi-catch below; both are logged at SEVERE.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
