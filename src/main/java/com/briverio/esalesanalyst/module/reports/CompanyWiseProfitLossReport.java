/*
 * Builds a landscape A4 PDF profit/loss report from stock, invoice and return tables. Rows are
 * either the products of one company or all companies grouped together. generateReport reads the
 * duration, type, company and unit controls. It turns the duration into an SQL date-filter
 * template plus a printed range, and resets the date pickers for fixed periods. It then renders
 * the PDF into an in-memory buffer and hands the bytes to ReportsFun, which stamps a footer and
 * writes, publishes or opens the result according to Setting.WEB_RUN and Setting.IS_DESKTOP. For
 * each group it runs one stock aggregate and three amount queries on one connection, then derives
 * sales value, profit and profit percent and adds them to grand totals.
 */
package com.briverio.esalesanalyst.module.reports;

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
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the report's filter controls and helpers; all the work happens in one call to
 * generateReport, which can be repeated with new control values.
 */
public class CompanyWiseProfitLossReport {

    /**
     * Report type selector; the "search_by_company" entry switches to per-product rows for the
     * company typed in txtCompany.
     */
    private final JFXComboBox<String> cbxType;
    private final JFXTextField txtCompany;
    /**
     * Duration selector compared against the translated "daily", "monthly", "yearly", "custom" and
     * "overall" labels.
     */
    private final JFXComboBox<String> cbxDuration;
    /**
     * Read for the custom range and overwritten by generateReport for the daily, monthly and
     * yearly choices.
     */
    private final JFXDatePicker dpkStartDate, dpkEndDate;
    /**
     * Unit selector; the "base_unit" entry makes quantities get divided by the product packing
     * size.
     */
    private final JFXComboBox<String> cbxProductUom;
    /**
     * Set only in web mode and read later inside the deferred callback that publishes the file.
     */
    private File file = null;

    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;

    /**
     * Stores the caller's controls; Trans and DbConnection are built from the same model.
     */
    public CompanyWiseProfitLossReport(Model model, JFXComboBox<String> cbxType,
                                       JFXTextField txtCompany, JFXComboBox<String> cbxDuration,
                                       JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate, JFXComboBox<String> cbxProductUom) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        platformSpecific = new PlatformSpecific();
        this.cbxType = cbxType;
        this.txtCompany = txtCompany;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxProductUom = cbxProductUom;
    }


    /**
     * Errors are logged rather than thrown, so the caller gets no signal when the report fails,
     * except for the RuntimeException of the mobile branch, which the catch at the end does not
     * cover.
     */
    public void generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // statement is a format template whose %s slots take a table alias: "s" for the stock
            // query and "inv" for the amount queries. Extra String.format arguments are ignored,
            // so the yearly template with one slot still works. With "overall" or an unmatched
            // choice it stays empty and no date filter is applied.
            String statement = "", date = "";

            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                // Today is forced into both pickers, so the daily case becomes a one-day BETWEEN
                // range. LocalDate renders as ISO yyyy-MM-dd in the SQL literal, while the label
                // uses dd/MM/yyyy.
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                // The "MM" pattern gives a two-digit month, so the string built below is in the
                // ISO form that LocalDate.parse accepts.
                DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(monthFormatter);
                // The filter compares against the database clock (CURRENT_TIMESTAMP), while the
                // label and the pickers use the local clock.
                statement = " AND MONTH(%s.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                statement = " AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // If either picker is empty, statement and date stay empty, so a custom report
                // covers all dates and prints a blank range.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                statement = "";
                date = hTrans.trans("overall");
            }

            // True means rows are products of the typed company; false means rows are grouped by
            // company, and the selected type text is printed in the header instead of a blank.
            boolean isCompanyWiseReport = cbxType.getValue().equals(hTrans.trans("search_by_company"));
            String type = isCompanyWiseReport ? "" : cbxType.getSelectionModel().getSelectedItem();

            // A4 is rotated to landscape with 50-point margins on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;

            // Every branch renders into byteArrayOutputStream; outputStream is only the final
            // destination for web and mobile. Web writes a file under Resources/Reports named by
            // getPdfName1, and desktop keeps the bytes in memory.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If no PdfViewerService is available, or no directory is chosen, the
                // RuntimeException escapes generateReport, because the outer catch handles only
                // DocumentException and IOException.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document has to be opened before any content is added; reportHeader adds its
            // content first, so it comes before the title and data tables.
            document.open();
            reportsFun.reportHeader(document);

            // The font is embedded with Identity-H encoding so the Urdu labels and data can be
            // drawn.
            BaseFont baseFont = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);

            Font font = new Font(baseFont, 12, Font.BOLD);
            font.setColor(Color.BLACK);

            Font whiteFont = new Font(baseFont, 12, Font.BOLD);
            whiteFont.setColor(Color.WHITE);
            // Three-column title strip: the date range on the left, the report title, and the
            // report type on the right.
            PdfPTable tblReportType = new PdfPTable(3);
            PdfPCell reportType;
            // The Urdu layout uses the embedded font with right-to-left run direction. The English
            // layout uses the shared large header font and adds the chosen unit to the title.
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, font));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("نفع نقصان", font));
                profitLossTitle.setBackgroundColor(Color.WHITE);
                profitLossTitle.setFixedHeight(30f);
                profitLossTitle.setBorderColor(Color.WHITE);
                profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                reportType = new PdfPCell(new Phrase(type, font));
                reportType.setBackgroundColor(Color.WHITE);
                reportType.setFixedHeight(30f);
                reportType.setBorderColor(Color.WHITE);
                reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(date, ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell profitLossTitle = new PdfPCell(new Phrase("Profit/Loss (" + cbxProductUom.getValue() + ")", ReportsFun.FONT_HEADER_BLACK_LARGE));
                profitLossTitle.setBackgroundColor(Color.WHITE);
                profitLossTitle.setFixedHeight(30f);
                profitLossTitle.setBorderColor(Color.WHITE);
                profitLossTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(profitLossTitle);

                reportType = new PdfPCell(new Phrase(type, ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportType.setBackgroundColor(Color.WHITE);
                reportType.setFixedHeight(30f);
                reportType.setBorderColor(Color.WHITE);
            }

            // Alignment for the type cell is set here because both language branches leave it
            // unset.
            reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
            reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblReportType.addCell(reportType);


            // Nine columns in header order. The relative widths sum to 53, so the name column gets
            // 15/53 of the table and the serial column 3/53.
            PdfPTable myReportTable = new PdfPTable(9);
            myReportTable.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5, 5, 5, 5});
            myReportTable.setSpacingBefore(10f);

            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                if (isCompanyWiseReport) {
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                } else {
                    myReportTable.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("واپسی کی مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("نیٹ سیلز"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان (٪)"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                if (isCompanyWiseReport) {
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Product Name"));
                } else {
                    myReportTable.addCell(reportsFun.tHeaderCellEng("Company Name"));
                }
                myReportTable.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Net Sale Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Pur Price"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Sale Price"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Profit/Loss (%)"));
            }
            // 110 percent makes the table wider than the text area, so it reaches into the side
            // margins.
            myReportTable.setWidthPercentage(110f);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Running sums shown in the Grand Total row; quantities are summed after division by
            // packing.
            int srNo = 0;
            double totalSalesQty = 0, totalReturnQty = 0, totalNetSales = 0, totalSalesPrice = 0, totalPurchasePrice = 0, totalProfitPrice = 0;
            Formatter formatter = new Formatter();

            int packing;
            String colName, companyFilter = " ";

            SQL sql = new SQL(model);
            // Company-wise rows group by product name inside one company. Otherwise rows group by
            // company name with no company filter, and companyFilter stays a single space.
            if (isCompanyWiseReport) {
                colName = "p_name";
                companyFilter = " AND company_name = " + sql.getPString(txtCompany) + " ";
            } else {
                colName = "company_name";
            }

            // In tbl_stock, sales are negative quantities and returns are positive. For example,
            // -10, -5 and +3 give saleQty 15 and returnQty 3. SUM over the CASE without ELSE
            // yields NULL when there are no sales, and getDouble reads that as 0. The balance sum
            // is negated to serve as purchase cost, and packing is the average product size cast
            // to an integer.
            String qry = "SELECT SUM(CASE WHEN s.quantity > 0 THEN s.quantity ELSE 0 END) AS returnQty, SUM(CASE WHEN s.quantity < 0 THEN s.quantity END) * -1 AS saleQty, p." + colName + ", SUM(balance) * -1 AS balance, " +
                    "AVG(CAST(p.size AS integer)) AS packing FROM tbl_stock AS s LEFT JOIN tbl_product AS p ON p.id = s.product_id WHERE s.stock_type IN ('Invoice', 'Invoice Return', 'Sale Item Return')" +
                    String.format(statement, "s", "s") + companyFilter + " GROUP BY p." + colName;

            // The connection is closed by try-with-resources after the loop; all per-row queries
            // reuse it while the outer result set is still being read.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                while (rs.next()) {
                    ++srNo;
                    // name can be null when a stock row has no matching product, because of the
                    // LEFT JOIN.
                    String name = rs.getString(colName);
                    // Quote-escaped for the literal in the per-name queries below
                    String sqlName = name == null ? null : name.replace("'", "''");

                    // With the base unit chosen, quantities are divided by packing; for example,
                    // 48 with packing 12 gives 4. A packing of 0, including a NULL average, is
                    // treated as 1 to avoid dividing by zero.
                    if (cbxProductUom.getValue().equals(hTrans.trans("base_unit"))) {
                        packing = rs.getInt("packing") == 0 ? 1 : rs.getInt("packing");
                    } else {
                        packing = 1;
                    }

                    double purPrice, salesQty, returnQty, netSales, salesPrice, profit;
                    purPrice = rs.getDouble("balance"); // purchase price comes from the stock balance
                    salesQty = rs.getDouble("saleQty") / packing;
                    returnQty = rs.getDouble("returnQty") / packing;
                    // Net quantity is sales minus returns, in the same unit as the two inputs.
                    netSales = salesQty - returnQty;

                    double invPrice = 0, invReturnPrice = 0, saleItemReturnPrice = 0;

                    // Sums invoice line amounts for this product or company, filtered on the
                    // invoice date through the "inv" alias. With no matching lines SUM returns
                    // NULL, which reads as 0.
                    ResultSet invoiceRs = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_detail AS inv_detail LEFT JOIN tbl_invoice AS inv ON inv.id = inv_detail.invoice_id INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id WHERE " + colName + " = '" + sqlName + "' " + String.format(statement, "inv", "inv"));
                    if (invoiceRs.next()) {
                        invPrice = invoiceRs.getDouble("amt");
                    }

                    // Invoice-return lines are joined to their header through invoice_id rather
                    // than the header id.
                    ResultSet invoiceReturnRs = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_invoice_return_detail AS inv_detail LEFT JOIN tbl_invoice_return AS inv ON inv.invoice_id = inv_detail.invoice_id INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id WHERE " + colName + " = '" + sqlName + "' " + String.format(statement, "inv", "inv"));
                    if (invoiceReturnRs.next()) {
                        invReturnPrice = invoiceReturnRs.getDouble("amt");
                    }

                    // Item-wise return lines are joined to their header through return_id.
                    ResultSet itemReturnRs = dbCon.csExecuteQuery(con, "SELECT SUM(amt) AS amt FROM tbl_item_wise_return_detail AS inv_detail LEFT JOIN tbl_item_wise_return AS inv ON inv.id = inv_detail.return_id INNER JOIN tbl_product AS p ON p.id = inv_detail.product_id WHERE " + colName + " = '" + sqlName + "' " + String.format(statement, "inv", "inv"));
                    if (itemReturnRs.next()) {
                        saleItemReturnPrice = itemReturnRs.getDouble("amt");
                    }

                    // Net sales value; for example, invoices 1000 minus returns 100 and 50 give
                    // 850.
                    salesPrice = (invPrice - (invReturnPrice + saleItemReturnPrice));

                    profit = salesPrice - purPrice;
                    double profitInPer;
                    // The percent is profit over purchase cost. Zero sales and zero cost give 0,
                    // zero cost alone gives a flat 100, and for example 850 against 680 gives
                    // profit 170 and 25 percent.
                    if (salesPrice == 0 && purPrice == 0) {
                        profitInPer = 0.0;
                    } else if (purPrice == 0) {
                        profitInPer = 100.0;
                    } else {
                        profitInPer = (profit / purPrice * 100.0);
                    }

                    // Writes the nine values in header order, using the Urdu or English cell style
                    // to match the header row.
                    if ("Urdu".equals(model.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(name));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(salesQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(returnQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(netSales).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(purPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(salesPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(profit).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(profitInPer).toPlainString()));
                    } else {
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        myReportTable.addCell(reportsFun.tDataCellEng(name));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(salesQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(returnQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(netSales).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(purPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(salesPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(profit).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(profitInPer).toPlainString()));
                    }

                    // The percent is not accumulated; the total row recomputes it from the summed
                    // profit and cost.
                    totalSalesQty += salesQty;
                    totalReturnQty += returnQty;
                    totalNetSales += netSales;
                    totalSalesPrice += salesPrice;
                    totalPurchasePrice += purPrice;
                    totalProfitPrice += profit;
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            double profitInPer;
            // Same rule as per row, applied to totals. Costs 100 and 300 with profits 10 and 150
            // give 160/400, which is 40 percent, not the 30 percent average of the row percents.
            if (totalSalesPrice == 0 && totalPurchasePrice == 0) {
                profitInPer = 0.0;
            } else if (totalPurchasePrice == 0) {
                profitInPer = 100.0;
            } else {
                profitInPer = (totalProfitPrice / totalPurchasePrice * 100.0);
            }

            // The label spans the serial and name columns, so the seven value cells after it fill
            // the remaining nine-column row.
            myReportTable.addCell(reportsFun.tCellSpanEng("Grand Total:", 2));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesQty).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalReturnQty).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalNetSales).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalPurchasePrice).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalSalesPrice).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalProfitPrice).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(profitInPer).toPlainString(), 0));

            // Content order is title strip, then the company line for company-wise reports, then
            // the data table.
            document.add(tblReportType);
            if (isCompanyWiseReport) {
                PdfPTable tableForTitle = new PdfPTable(1);
                tableForTitle.setWidthPercentage(100);
                tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("company_name_c") + " " + txtCompany.getText()));
                document.add(tableForTitle);
            }
            document.add(myReportTable);
            // Closing finishes the PDF in the buffer; toByteArray is only called after this, so
            // the footer pass gets a complete document.
            document.close();

            if (Setting.WEB_RUN) {
                // In web mode the footer pass writes the bytes to the file stream.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);

                // Publishing and opening are deferred to runAfterUpdate. If the URL conversion
                // fails, path stays null and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // In desktop mode the footer pass takes no byte array, returns a new stream that
                // replaces the buffer, and that stream is opened directly.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // In mobile mode the footer pass writes into the stream chosen through
                // PdfViewerService, and the service then opens the PDF.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
