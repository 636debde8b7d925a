/*
 * Builds a landscape A4 PDF of profit and loss per customer and opens it in a viewer.
 * generateReport reads the duration, report type and area from the controls given to the
 * constructor and turns the duration into an SQL date condition. It then runs one grouped stock
 * query for quantities and purchase cost, and for each resulting customer three more queries for
 * invoice, invoice-return and item-return amounts. Rows and a grand total fill an iText table,
 * which is written after a title strip to a file or an in-memory stream, depending on
 * Setting.WEB_RUN and Setting.IS_DESKTOP. The closed PDF is read back to stamp page footers and
 * then opened through the web, desktop or mobile path.
 */
package com.briverio.esalesanalyst.module.reports;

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
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class CustomerWiseProfitLossReport {

    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private PlatformSpecific platformSpecific;

    private JFXComboBox cbxType;
    private JFXTextField txtCustomerArea;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    /**
     * Output file for the web and mobile paths, read back after the document is closed and used
     * again inside the deferred web callback; on the desktop path the PDF stays in memory instead.
     */
    private File file = null;

    /**
     * Keeps references to the controls rather than their current values, so each generateReport
     * call reads whatever they hold at that moment.
     */
    public CustomerWiseProfitLossReport(Model model, JFXComboBox cbxType,
            JFXTextField txtCustomerArea, JFXComboBox cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {

        this.model = model;
        hTrans = new Trans(this.model);
        dbCon = new Connection(this.model);
        platformSpecific = new PlatformSpecific();

        this.cbxType = cbxType;
        this.txtCustomerArea = txtCustomerArea;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * PDF and IO errors are logged here and not rethrown, so a failed run leaves no report open
     * and gives the caller no signal.
     */
    public void generateReport() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            String globalQueryCondition = "";
            String searchquery = "";
            // Each duration branch sets three things: the condition appended to the per-customer
            // queries, the period text in the header, and, for the fixed periods, date pickers
            // moved to match. globalQueryCondition starts with "and" because it always follows an
            // existing WHERE clause. If no branch matches, all three strings stay empty, so no
            // date filter applies and the period cell is blank.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // MONTH and YEAR are computed by the database against its own clock, while the
                // header text uses the local date.
                globalQueryCondition = "and MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                searchquery = "WHERE MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                // The ISO text is year, then the zero-padded month from the "MM" pattern, then
                // "01". For month 03 this gives "<year>-03-01", which LocalDate.parse accepts only
                // because the month has two digits.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                globalQueryCondition = "and YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                searchquery = "WHERE YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {

                // Under custom with either picker empty, nothing is set, so the report covers all
                // dates with an empty period label.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {

                    // LocalDate.toString yields yyyy-MM-dd for the SQL literal, and BETWEEN
                    // includes both end dates.
                    globalQueryCondition = "and date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    searchquery = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                globalQueryCondition = "";
                searchquery = "";
                date = hTrans.trans("overall");
            }

            // If no type is selected, toString throws a NullPointerException, which none of the
            // catch clauses here handles.
            String type = cbxType.getSelectionModel().getSelectedItem().toString();

            // Landscape A4 with 50-point margins on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer = null;
            // Three targets: a file under Resources/Reports for web runs, the in-memory
            // outputStream on desktop, and a file under the app's Reports folder elsewhere. The
            // choice here decides which reading-back branch must run after close.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CustomerWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/CustomerWiseProfitLoss.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            // The document has to be open before reportHeader or any table can add content to it.
            document.open();
            ReportsFun r = new ReportsFun(model);
            r.reportHeader(document);

            // The embedded Times New Roman with Identity-H encoding is what lets the Urdu title
            // cells render. The English branch uses Helvetica instead. font3 is built but not used
            // below.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(BaseColor.BLACK);

            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(BaseColor.WHITE);

            // A three-cell strip holding period, title and report type. White borders on a white
            // background make it look unboxed.
            PdfPTable tblReportType = new PdfPTable(3);

            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(BaseColor.WHITE);
                // Right-to-left run direction makes iText shape and order the Urdu glyphs
                // correctly.
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان", font));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30f);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                PdfPCell reportType = new PdfPCell(new Phrase(type, font));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30f);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss", FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30f);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                PdfPCell reportType = new PdfPCell(new Phrase(type, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));
                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30f);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }

            PdfPTable my_report_table = new PdfPTable(8);

            // The widths act as proportions: they sum to 48, so the customer name gets 15/48,
            // about 31%, of the table width, and the # column 3/48, about 6%.
            float[] columnWidths = new float[]{3f, 15f, 5f, 5f, 5f, 5f, 5f, 5f};

            my_report_table.setTotalWidth(columnWidths);
            my_report_table.setSpacingBefore(10);

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(r.tHeaderCellUrdu("#"));
                my_report_table.addCell(r.tHeaderCellUrdu("گاہک کا نام"));
                my_report_table.addCell(r.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(r.tHeaderCellUrdu("واپسی کی مقدار"));
                my_report_table.addCell(r.tHeaderCellUrdu("نیٹ سیلز"));
                my_report_table.addCell(r.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(r.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(r.tHeaderCellUrdu("نفع نقصان"));
            } else {
                my_report_table.addCell(r.tHeaderCellEng("#"));
                my_report_table.addCell(r.tHeaderCellEng("Customer Name"));
                my_report_table.addCell(r.tHeaderCellEng("Sale Qty"));
                my_report_table.addCell(r.tHeaderCellEng("Return Qty"));
                my_report_table.addCell(r.tHeaderCellEng("Net Sale Qty"));
                my_report_table.addCell(r.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(r.tHeaderCellEng("Sale Price"));
                my_report_table.addCell(r.tHeaderCellEng("Profit/Loss"));
            }

            // At 110% the table is wider than the space between the margins; centring spreads the
            // overflow equally into both margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // These accumulators gather every data row's values for the grand-total row added
            // after the loop.
            int srNo = 0;

            double totalSalesQty = 0;
            double totalReturnQty = 0;
            double totalNetSales = 0;
            double totalSalesPrice = 0;
            double totalPurchasePrice = 0;
            double totalProfitPrice = 0;

            Formatter formatter = new Formatter();
            String qry = "";
            String filter = "";
            SQL sql = new SQL(model);
            // The area filter applies only to the grouped stock query, through qry, and not to the
            // three per-customer amount queries. It compares c.area with the text field's value as
            // produced by sql.getPString.
            if (type.equals(hTrans.trans("by_customer_area"))) {
                if (globalQueryCondition.isEmpty()) {
                    filter = "and c.area = " + sql.getPString(txtCustomerArea);
                } else {
                    filter = "and c.area = " + sql.getPString(txtCustomerArea);
                }
            }

            // Stock rows of the three invoice-related types are grouped by customer name. A
            // negative quantity counts as a sale, sign-flipped to positive, and a positive one as
            // a return. The negated balance sum becomes the purchase cost. The invoice id comes
            // from s.ids after removing "SIR" and then "I": both "I42" and "SIR42" become 42. Rows
            // whose invoice or customer does not join fall into one group with a NULL name.
            qry = "SELECT"
                    + "\tc.name as name,"
                    + "\tsum(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, "
                    + "\tsum(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, "
                    + "\tSUM(balance) *-1 as balance "
                    + "FROM"
                    + "\ttbl_stock AS s "
                    + "LEFT JOIN tbl_invoice AS inv ON"
                    + "\tinv.id = cast(REPLACE(REPLACE(s.ids, 'SIR', ''), 'I', '') AS INTEGER) "
                    + "LEFT JOIN tbl_customer AS c ON"
                    + "\tc.id = inv.customer "
                    + "WHERE stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return') "
                    + globalQueryCondition + " " + filter + " "
                    + "GROUP BY c.name";

            try {
                // Try-with-resources closes the connection after the loop. Every per-row query
                // reuses this connection while rs is still being read.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    while (rs.next()) {
                        srNo++;
                        // The unmatched-customer group from the LEFT JOIN arrives with a NULL name
                        // and is shown as an empty string.
                        String name = rs.getString("name") == null ? "" : rs.getString("name");
                        double purPrice = rs.getDouble("balance");
                        // If a customer has only returns, saleQty is SQL NULL because its CASE has
                        // no ELSE; getDouble then reads it as 0.
                        double salesQty = rs.getDouble("saleQty");
                        double returnQty = rs.getDouble("returnQty");
                        // For example, 10 sold and 2 returned give a net of 8.
                        double netsales = salesQty - returnQty;
                        double salesPrice = 0;
                        double invPrice = 0;
                        double invReturnPrice = 0;
                        double saleItemReturnPrice = 0;

                        // The customer id is looked up by name. customerId ends up equal to cId in
                        // both branches and is then used by the three amount queries.
                        int cId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(name));
                        int customerId;
                        if (cId == 0) {
                            customerId = 0;
                        } else {
                            customerId = cId;
                        }

                        // Sums the invoice line amounts for this customer within the chosen
                        // period. When no rows match, SUM returns NULL and getDouble yields 0, so
                        // invPrice stays 0.
                        ResultSet rs1Detail = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail "
                                + "LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id "
                                + "WHERE customer = " + customerId + " " + globalQueryCondition);
                        if (rs1Detail.next()) {
                            invPrice = rs1Detail.getDouble("amt");
                        }

                        // Invoice-return lines are joined to their header through invoice_id, not
                        // through the header's id.
                        ResultSet rs2Detail = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail "
                                + "LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id "
                                + "WHERE customer = " + customerId + " " + globalQueryCondition);
                        if (rs2Detail.next()) {
                            invReturnPrice = rs2Detail.getDouble("amt");
                        }

                        ResultSet rs3Detail = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail "
                                + "LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id "
                                + "WHERE customer = " + customerId + " " + globalQueryCondition);
                        if (rs3Detail.next()) {
                            saleItemReturnPrice = rs3Detail.getDouble("amt");
                        }

                        // Returns reduce the sale value. For example, invoices of 1000, invoice
                        // returns of 100 and item returns of 50 give 850; with a purchase cost of
                        // 600, profit is 250, and a negative result is a loss.
                        salesPrice = invPrice - (invReturnPrice + saleItemReturnPrice);
                        double profit = salesPrice - purPrice;
                        if ("Urdu".equals(model.getLanguageName())) {
                            my_report_table.addCell(r.tDataCellUrdu("" + srNo));
                            my_report_table.addCell(r.tDataCellUrdu("" + name));
                            my_report_table.addCell(r.tDataCellUrdu(formatter.getQtyVal(salesQty).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellUrdu(formatter.getQtyVal(returnQty).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellUrdu(formatter.getQtyVal(netsales).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellUrdu(formatter.getAmtVal(purPrice).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellUrdu(formatter.getAmtVal(salesPrice).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellUrdu(formatter.getAmtVal(profit).toPlainString() + ""));
                        } else {
                            my_report_table.addCell(r.tDataCellEng("" + srNo));
                            my_report_table.addCell(r.tDataCellEng("" + name));
                            my_report_table.addCell(r.tDataCellEng(formatter.getQtyVal(salesQty).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellEng(formatter.getQtyVal(returnQty).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellEng(formatter.getQtyVal(netsales).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellEng(formatter.getAmtVal(purPrice).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellEng(formatter.getAmtVal(salesPrice).toPlainString() + ""));
                            my_report_table.addCell(r.tDataCellEng(formatter.getAmtVal(profit).toPlainString() + ""));
                        }
                        totalSalesQty += salesQty;
                        totalReturnQty += returnQty;
                        totalNetSales += netsales;
                        totalSalesPrice += salesPrice;
                        totalPurchasePrice += purPrice;
                        totalProfitPrice += profit;
                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // "Grand Total:" spans the # and name columns, so this cell plus six value cells fill
            // exactly the 8 columns of one row.
            my_report_table.addCell(r.tCellSpanEng("Grand Total:", 2));
            my_report_table.addCell(r.tCellSpanEng(formatter.getAmtVal(totalSalesQty).toPlainString(), 0));
            my_report_table.addCell(r.tCellSpanEng(formatter.getAmtVal(totalReturnQty).toPlainString(), 0));
            my_report_table.addCell(r.tCellSpanEng(formatter.getAmtVal(totalNetSales).toPlainString(), 0));
            my_report_table.addCell(r.tCellSpanEng(formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(r.tCellSpanEng(formatter.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(r.tCellSpanEng(formatter.getAmtVal(totalProfitPrice).toPlainString(), 0));

            r.reportFooterForLandscape(writer, document);

            // Content order: the title strip, then the area line if the report is by area, then
            // the data table.
            document.add(tblReportType);

            if (type.equals(hTrans.trans("by_customer_area"))) {
                PdfPTable table_For_Title = new PdfPTable(1);

                if ("Urdu".equals(model.getLanguageName())) {
                    // The area line shows the text field's raw text, the same value used by the
                    // SQL filter.
                    table_For_Title.addCell(r.headerTextUrdu("علاقہ: " + txtCustomerArea.getText()));
                } else {
                    table_For_Title.addCell(r.headerTextEng("Area: " + txtCustomerArea.getText()));
                }
                table_For_Title.setWidthPercentage(100);
                document.add(table_For_Title);
            }

            document.add(my_report_table);
            // Closing flushes the finished PDF to the file or stream. This must happen before the
            // bytes are read back for footer stamping.
            document.close();
            if (Setting.WEB_RUN) {
                // The file is read fully into memory before the FileOutputStream truncates it, so
                // reportFooterPage reads the old bytes while writing the stamped copy. On
                // landscape A4, 842 points wide, the footer x position is 842 - 35 = 807, with y
                // at 15.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                r.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The public file and the open call are deferred until WebAPI's next update. If
                // building the URL fails, path stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (final MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    r.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // The same ByteArrayOutputStream is both read and written here. toByteArray
                    // takes a copy first and the stream is reset, so the stamped output replaces
                    // the original bytes.
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    r.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    r.openReport(outputStream);
                } else {
                    // The mobile path uses the same read-then-truncate stamping as the web path,
                    // then hands the file to the platform PDF viewer.
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    r.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                    // When no PdfViewerService is available, nothing opens, and the stamped file
                    // stays on disk.
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
