/*
 * Builds a profit/loss PDF from invoice data, either one row per product for a single company or
 * one row per company, over a chosen period. The constructor keeps the filter controls and creates
 * translation, database and platform helpers. generateReport reads the duration choice to build a
 * SQL date clause and a printed period label. It then queries sales quantity, purchase cost and
 * sales value net of returns, and lays out a title row, an optional company line, and a data table
 * with grand totals. The PDF goes to a file on the web and fallback platforms, or to an in-memory
 * buffer on desktop, before a page footer is stamped and the report is opened.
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

/**
 * Holds references to the filter controls rather than their values, so each generateReport call
 * reads the current selections; monthly and yearly runs also write the computed range back into
 * the date pickers.
 */
public class CompanyWiseProfitLossReport {

    private JFXComboBox cbxType;
    private JFXTextField txtCompany;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;

    /**
     * Target PDF for the web and fallback branches, set inside generateReport and read again after
     * the document closes to stamp the footer; on desktop it is not assigned.
     */
    private File file = null;
    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private PlatformSpecific platformSpecific;


    /**
     * Trans and Connection are built from the same model passed in, so translations and database
     * access share its settings.
     */
    public CompanyWiseProfitLossReport(Model model, JFXComboBox cbxType, JFXTextField txtCompany, JFXComboBox cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        hTrans = new Trans(model);
        dbCon = new Connection(model);
        platformSpecific = new PlatformSpecific();

        this.cbxType = cbxType;
        this.txtCompany = txtCompany;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }


    /**
     * Reads the controls, queries the database, writes the PDF, and opens it, all in one pass;
     * document and IO errors are logged rather than thrown to the caller.
     */
    public void generateReport() {
        // Only the desktop branch writes here; the buffer is later read, reset and refilled with
        // the footer-stamped PDF.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Used only for the printed period label, as two-digit day and month followed by the
            // year.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date = "";
            String statement = "";

            // Each duration option sets statement, a WHERE clause on invoice date appended to the
            // query, and date, the label printed in the title row; if no option matches, both stay
            // empty and the query covers all invoices with a blank label.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(monthFormatter);
                // The filter uses the database server's current time, while the label and picker
                // values below use the Java clock.
                statement = "WHERE MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";

                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());

                // Shows the reported range in the pickers so the screen matches the period the
                // report covers.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                // Whole current year; the label and pickers run from the first of January to
                // today.
                statement = "WHERE YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());

                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + "01" + "-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {

                // If either picker is empty, statement and date stay empty, so the report falls
                // back to all invoices with no period label.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    // LocalDate's toString gives yyyy-MM-dd, so both picker dates enter the clause
                    // as ISO literals, and BETWEEN includes both end days.
                    statement = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }

            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                // An empty statement makes the company filter below start its own WHERE instead of
                // appending with and.
                statement = "";
                date = hTrans.trans("overall");
            }

            // With the company-search entry selected, rows are products of the company typed in
            // txtCompany; otherwise rows are companies, and the selected type text only appears in
            // the title row.
            boolean isCompanyWiseReport = (boolean) cbxType.getValue().equals(hTrans.trans("serch_by_company"));
            String type = isCompanyWiseReport ? "" : cbxType.getSelectionModel().getSelectedItem().toString();

            // A4 portrait with 50-point margins on every side.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer = null;

            // Web and fallback write straight to files in different folders, while desktop keeps
            // the PDF in memory; the writer is kept because its page width positions the footer
            // after closing.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/CompanyWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/CompanyWiseProfitLoss.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            // The document must be open before reportHeader or any table can write into it.
            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);


            // Times New Roman with Identity-H encoding and embedding, so the Urdu text renders;
            // these two fonts are used only by the Urdu branches.
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);

            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(BaseColor.BLACK);

            Font whiteFont = new Font(bf, 12, Font.BOLD);
            whiteFont.setColor(BaseColor.WHITE);


//            for Report Type
            PdfPTable tblReportType = new PdfPTable(3);

            // Three-cell header row of period label, title and type, with white borders on a white
            // background; the Urdu branch sets right-to-left run direction and the embedded font,
            // the English branch uses built-in Helvetica.
            if (("Urdu").equals(model.getLanguageName())) {

                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));

                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30.0f);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان", font));

                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30.0f);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                // type is empty for a company-wise report, leaving this cell blank; the company
                // name is printed in its own table further down.
                PdfPCell reportType = new PdfPCell(new Phrase(type, font));

                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30.0f);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);

            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));

                reportDuration.setBackgroundColor(BaseColor.WHITE);
                reportDuration.setFixedHeight(30.0f);
                reportDuration.setBorderColor(BaseColor.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss", FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));

                profitLossTitle.setBackgroundColor(BaseColor.WHITE);
                profitLossTitle.setFixedHeight(30.0f);
                profitLossTitle.setBorderColor(BaseColor.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                PdfPCell reportType = new PdfPCell(new Phrase(type, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD, BaseColor.BLACK)));

                reportType.setBackgroundColor(BaseColor.WHITE);
                reportType.setFixedHeight(30.0f);
                reportType.setBorderColor(BaseColor.WHITE);
                reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportType);
            }


            // Six columns with widths 3, 15, 5, 5, 5, 5, giving the name column the largest share.
            PdfPTable my_report_table = new PdfPTable(6);
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5});
            my_report_table.setSpacingBefore(10f);

            // Header labels follow the language; the second column names products for a
            // company-wise report and companies otherwise.
            if (("Urdu").equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));

                if (isCompanyWiseReport) {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
                }

                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));

                if (isCompanyWiseReport) {
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                } else {
                    my_report_table.addCell(reportsFun.tHeaderCellEng("Company Name"));
                }

                my_report_table.addCell(reportsFun.tHeaderCellEng("Sales Qty"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Sales Price"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
            }

            // 110 percent of the width between margins, so with centering the table extends
            // slightly past both margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // srNo numbers rows from 1, and the three totals feed the grand-total row.
            int srNo = 0;
            double totalSalesPrice = 0.0, totalPurchasePrice = 0.0, totalProfitPrice = 0.0;

            Formatter formatter = new Formatter();

            String qry = "", groupStatement = " ";
            SQL sql = new SQL(model);
            String colName;
            // The company filter is joined with WHERE when there is no date clause, or with and
            // after one, then grouped by product; monthly gives the month clause followed by and
            // company_name = the value from sql.getPString, then GROUP BY p.p_name.
            if (isCompanyWiseReport) {
                colName = "p_name";
                if (statement.equals("")) {
                    groupStatement = " WHERE company_name = " + sql.getPString(txtCompany) + " GROUP BY p.p_name";
                } else {
                    groupStatement = " and company_name = " + sql.getPString(txtCompany) + " GROUP BY p.p_name";
                }
            } else {
                colName = "company_name";
                // One row per company name across every product; no company filter is added.
                groupStatement = "GROUP BY p.company_name";
            }

            // Each invoice line's quantity is reduced by the returned quantity for the same
            // invoice and product, or by zero when no return row joins, then multiplied by unit
            // purchase and sale prices and summed per group; 10 sold and 2 returned, bought at 40
            // and sold at 50, gives salesQty 8, purPrice 320 and salesPrice 400.
            qry = "SELECT " +
                    "p. " + colName + " as name, " +
                    "SUM(invDetail.qty - COALESCE(ird.qty, 0)) AS salesQty, " +
                    "SUM((invDetail.qty - COALESCE(ird.qty, 0)) * invDetail.pur_price) AS purPrice, " +
                    "SUM((invDetail.qty - COALESCE(ird.qty, 0)) * invDetail.price) AS salesPrice " +
                    "FROM " +
                    "tbl_invoice AS inv " +
                    "LEFT JOIN tbl_invoice_detail AS invDetail ON " +
                    "invDetail.invoice_id = inv.id " +
                    "LEFT JOIN tbl_product AS p ON " +
                    "p.id = invDetail.product_id " +
                    "LEFT JOIN tbl_invoice_return_detail AS ird ON " +
                    "ird.invoice_id = inv.id " +
                    "AND ird.product_id = invDetail.product_id " +
                    " " + statement + groupStatement;

            String name;
            double purPrice, salesPrice, salesQty, profit;
            // try-with-resources closes the connection after the loop; an SQL error is logged, and
            // the report still finishes with the rows and totals gathered so far.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                while (rs.next()) {
                    srNo += 1;

                    name = rs.getString("name");
                    purPrice = rs.getDouble("purPrice");
                    salesPrice = rs.getDouble("salesPrice");
                    salesQty = rs.getDouble("salesQty");

                    // Profit is worked out here rather than in SQL; the example above gives 400 -
                    // 320 = 80, and a negative result is a loss.
                    profit = salesPrice - purPrice;

                    // The language check runs for every row, choosing the Urdu or English cell
                    // style for all six columns.
                    if (("Urdu").equals(model.getLanguageName())) {
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + name));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(profit).toPlainString()));
                    } else {
                        my_report_table.addCell(reportsFun.tDataCellEng("" + srNo));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + name));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getQtyVal(salesQty).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(purPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(salesPrice).toPlainString()));
                        my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(profit).toPlainString()));
                    }

                    // Totals add the per-group values, so summed profit equals total sales minus
                    // total purchases.
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The label is passed 3, matching the number, name and quantity columns, so the three
            // amounts sit under purchase, sales and profit and quantity gets no total; this row
            // uses the English cell style in both languages.
            my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 3));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalSalesPrice).toPlainString(), 0));
            my_report_table.addCell(reportsFun.tCellSpanEng("" + formatter.getAmtVal(totalProfitPrice).toPlainString(), 0));


            // Called with the writer and the open document after the tables are built but before
            // any of them is added.
            reportsFun.reportFooterForPortrait(writer, document);


            // The order of additions sets the layout: title row, then the company line for a
            // company-wise report, then the data table.
            document.add(tblReportType);

            //        For Company Title
            if (isCompanyWiseReport) {
                // A single full-width column holding the company name from txtCompany, shown only
                // when rows are that company's products.
                PdfPTable table_For_Title = new PdfPTable(1);

                if (("Urdu").equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("کمپنی کا نام: " + txtCompany.getText()));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Company Name: " + txtCompany.getText()));
                }

                table_For_Title.setWidthPercentage(100);

                document.add(table_For_Title);
            }

            document.add(my_report_table);

            // Closing completes the PDF in the file or buffer; the footer stamping below needs the
            // finished bytes.
            document.close();

            // The finished file is read back, overwritten with the footer-stamped copy, and after
            // the UI update it is published as a public file whose path is opened; a bad URL
            // leaves path null, which openReport still receives.
            if (Setting.WEB_RUN) {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35f, 15);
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
                // Bytes are copied out before the reset, because the same buffer then takes the
                // stamped output that is opened.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35f, 15);
                reportsFun.openReport(outputStream);
            } else {
                // Same read-back and overwrite as the web branch, then the file opens in the
                // platform PDF viewer if that service is present; otherwise nothing opens.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35f, 15);
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }

        } catch (DocumentException | IOException ex) {
            // The error is only logged and generateReport returns normally, so the caller gets no
            // signal that the report failed.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
