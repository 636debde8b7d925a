/*
 * Builds a landscape A4 PDF listing every invoice line with its bonus quantity, tax, line discount
 * and invoice discount, then hands the finished PDF to a viewer that depends on where the app
 * runs. The UI's duration combo box and two date pickers choose the date filter, and an optional
 * company name narrows the rows. generateReport first turns the chosen duration into a SQL
 * condition and a printable range, then writes a header table, an optional company line and a
 * thirteen-column data table with a grand-total row. After the document is closed, it adds a page
 * footer and shows the report.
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds references to live UI controls, so a run both reads the user's choices and overwrites the
 * date pickers for the fixed durations.
 */
public class BonusClaimAndDiscountReport {

    private final JFXComboBox<String> cbxDuration;
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;
    private final String companyName;
    /**
     * Collects the WHERE conditions for the query, joined with AND; the entry ending in "?" is the
     * one whose placeholder gets the company name.
     */
    List<String> companyWise = new ArrayList<>();
    /**
     * Set only on the web path and read later by the deferred callback that publishes the report
     * file.
     */
    private File file = null;

    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;

    /**
     * Creates its own Trans, DbConnection and PlatformSpecific helpers from the shared model; the
     * controls are kept by reference, not copied.
     */
    public BonusClaimAndDiscountReport(Model model, String companyName, JFXComboBox<String> cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.platformSpecific = new PlatformSpecific();
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.companyName = companyName;
    }

    /**
     * Runs the whole pipeline in one call: filter, PDF layout, query, totals, footer and display.
     * Document and I/O errors are logged rather than thrown, and a SQLException is logged inside
     * while the PDF is still finished with zero totals.
     */
    public void generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String duration = "";
            String qry = "";
            // Durations are matched against translated labels, so the combo box items must come
            // from the same hTrans.trans keys. If none matches, qry and duration stay empty and
            // the query runs with no date filter.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                // Daily forces both pickers to today, so the null check below always passes on
                // this branch and the BETWEEN covers a single day.
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());

                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    qry = " i.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String sDate = dtf.format(dpkStartDate.getValue());
                    duration = "From " + sDate + " To " + dtf.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                // The "MM" pattern gives a two-digit month, such as "03" for March, so the text
                // built for the start picker reads year-03-01 and parses as an ISO date.
                DateTimeFormatter dtf1 = DateTimeFormatter.ofPattern("MM");
                String month = LocalDate.now().format(dtf1);
                // Filters by the database's current month and year rather than by the picker
                // values, which are only set afterwards for display.
                qry = " MONTH(i.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";

                String sDate = "01" + "/" + month + "/" + LocalDate.now().getYear();
                duration = "From " + sDate + " To " + dtf.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + month + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                // Same idea for the whole current year: the query compares years only, and the
                // pickers are moved to the first of January and today to match.
                qry = " YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
                String sDate = "01" + "/01/" + LocalDate.now().getYear();
                duration = "From " + sDate + " To " + dtf.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // Custom uses the user's own picker values; if either is empty, no date condition
                // is added and the printed range stays blank.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    qry = " i.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String sDate = dtf.format(dpkStartDate.getValue());
                    duration = "From " + sDate + " To " + dtf.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                // Overall drops the date filter entirely and prints the translated "overall" label
                // in place of a range.
                qry = "";
                duration = hTrans.trans("overall");
            }
            String reportType = "On Sales";

            // Rotating A4 gives landscape pages, which the later footer call also assumes by
            // placing its text from the page width.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            // Every branch renders the PDF into the in-memory buffer first, because the footer is
            // stamped onto the finished bytes after close. Only the target differs: a report file
            // on web, the buffer itself on desktop, and a user-chosen stream on mobile.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                    // If the PDF viewer service is missing or the user picks no directory, the
                    // RuntimeException is not covered by the outer catch and leaves the method.
                    outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be opened before any header or table is added to it.
            document.open();

            reportsFun.reportHeader(document);
            //=============================================Report Others Detail and header================================
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font fontHeader = new Font(bf, 12, Font.BOLD);
            fontHeader.setColor(Color.BLACK);
            Font fontDataWhite = new Font(bf, 12, Font.BOLD);
            fontDataWhite.setColor(Color.WHITE);

            // Three cells in one row: the date range on the left, the report title, and the report
            // type on the right.
            PdfPTable tblReportType = new PdfPTable(3);
            // The Urdu branch sets right-to-left run direction on each cell so the Urdu script
            // renders in order, and right-aligns the title.
            if ("Urdu".equals(model.getLanguageName())) {
                PdfPCell reportDuration = new PdfPCell(new Phrase(duration, fontHeader));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell reporTitle = new PdfPCell(new Phrase("بونس کلیم اور ڈسکاؤنٹ رپورٹ", fontHeader));
                reporTitle.setBackgroundColor(Color.WHITE);
                reporTitle.setFixedHeight(30f);
                reporTitle.setBorderColor(Color.WHITE);
                reporTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reporTitle.setHorizontalAlignment(Element.ALIGN_RIGHT);
                reporTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reporTitle);

                PdfPCell repType = new PdfPCell(new Phrase(reportType, fontHeader));
                repType.setBackgroundColor(Color.WHITE);
                repType.setFixedHeight(30f);
                repType.setBorderColor(Color.WHITE);
                repType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                repType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                repType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(repType);
            } else {
                PdfPCell reportDuration = new PdfPCell(new Phrase(duration, ReportsFun.FONT_HEADER_BLACK_LARGE));
                reportDuration.setBackgroundColor(Color.WHITE);
                reportDuration.setFixedHeight(30f);
                reportDuration.setBorderColor(Color.WHITE);
                reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
                reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reportDuration);

                PdfPCell reporTitle = new PdfPCell(new Phrase("Bonus Claim & Discount Report", ReportsFun.FONT_HEADER_BLACK_LARGE));
                reporTitle.setBackgroundColor(Color.WHITE);
                reporTitle.setFixedHeight(30f);
                reporTitle.setBorderColor(Color.WHITE);
                reporTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                reporTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(reporTitle);

                PdfPCell repType = new PdfPCell(new Phrase(reportType, ReportsFun.FONT_HEADER_BLACK_LARGE));
                repType.setBackgroundColor(Color.WHITE);
                repType.setFixedHeight(30f);
                repType.setBorderColor(Color.WHITE);
                repType.setHorizontalAlignment(Element.ALIGN_RIGHT);
                repType.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblReportType.addCell(repType);
            }
            document.add(tblReportType);

            // A blank or whitespace-only company name skips this line, matching the rule that adds
            // no company filter to the query.
            if (companyName != null && !companyName.trim().isEmpty()) {
                PdfPTable tblCompanyName = new PdfPTable(1);
                tblCompanyName.setWidthPercentage(100f);
                tblCompanyName.setSpacingBefore(5f);

                PdfPCell title;
                if ("Urdu".equals(model.getLanguageName())) {
                    title = new PdfPCell(new Phrase("کمپنی کا نام : " + companyName, ReportsFun.FONT_HEADER_BLACK_LARGE));
                    title.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    title.setHorizontalAlignment(Element.ALIGN_CENTER);
                } else {
                    title = new PdfPCell(new Phrase("Company Name : " + companyName, ReportsFun.FONT_HEADER_BLACK_LARGE));
                    title.setHorizontalAlignment(Element.ALIGN_CENTER);
                }
                title.setBorderColor(Color.WHITE);
                title.setBackgroundColor(Color.WHITE);
                title.setFixedHeight(35f);
                title.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tblCompanyName.addCell(title);

                document.add(tblCompanyName);
            }

            // The thirteen widths must stay in step with the thirteen header cells and thirteen
            // data cells added per row, or cells will wrap onto the wrong row. Out of the total of
            // 73 units, the product name gets 15, the widest share.
            PdfPTable myReportTable = new PdfPTable(13);
            myReportTable.setTotalWidth(new float[]{3, 15, 4, 5, 5, 4, 4, 5, 6, 6, 5, 6, 5});
            myReportTable.setSpacingBefore(10f);

            //Add Header Row            
            if ("Urdu".equals(model.getLanguageName())) {
                // The Urdu header order must match the data cell order below, column for column.
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پرچی کا نمبر"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پرچی کی تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ نمبر"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بونس کی مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("یونٹ کی رقم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکسٹ (٪)"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ (٪)"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ (Rs)"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پرچی ڈسکاؤنٹ (٪)"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("رقم"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Product Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Inv No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Inv Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Batch No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bonus Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Unit Price"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount (Rs)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Inv Discount (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));
            }
            // Set at 110 percent, so the table runs past the 50-point side margins.
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            //=================================================================================================================
            //                                          Fill Report Data into PDF Table =>
            //=================================================================================================================
            int srNo = 0;

            // Running totals that feed the grand-total row; each is summed from the same per-row
            // values that are printed.
            double totalQty = 0, totalBonusQty = 0, totalDiscountInAmt = 0, totalAmtAfterDiscount = 0;

            double totalTaxVal = 0, totalDiscountVal = 0, totalInvDiscountVal = 0;

            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);

            // Left joins give one row per invoice line, and an invoice with no lines still yields
            // a row whose detail columns read as zero through getDouble. The company filter is on
            // the joined product table.
            String strQuery = "SELECT  p.p_name,  i.id,  i.date,  id.batch_no,  id.qty,  id.bonus_qty,  id.price,  id.tax ,"
                    + "  id.discount,  id.discount_in_amt,  i.discount_in_per AS inv_discount,  id.amt FROM tbl_invoice AS i "
                    + "LEFT JOIN tbl_invoice_detail AS id ON id.invoice_id = i.id "
                    + "LEFT JOIN tbl_product AS p ON p.id = id.product_id";

            // The date condition is wrapped in parentheses so its own internal AND stays grouped.
            // For example, monthly plus a company gives WHERE ( MONTH(...) ... AND YEAR(...) ) AND
            // p.company_name = ?.
            if (!qry.isBlank()) {
                companyWise.add("(" + qry + ")");
            }
            if (companyName != null && !companyName.trim().isEmpty()) {
                companyWise.add("p.company_name = ?");
            }
            if (!companyWise.isEmpty()) {
                strQuery += " WHERE " + String.join(" AND ", companyWise);
            }

            try (Connection con = dbCon.getConnection();
                    PreparedStatement pst = con.prepareStatement(strQuery)) {
                // bind the company name to each company placeholder in the filter
                int paramIndex = 1;
                for (String condition : companyWise) {
                    // Only the company condition ends with a placeholder, so at most one parameter
                    // is bound per company entry.
                    if (condition.endsWith("?")) {
                        pst.setString(paramIndex++, companyName);
                    }
                }
                ResultSet rs = pst.executeQuery();
                while (rs.next()) {
                    // The serial number counts returned rows and starts at 1.
                    srNo++; //Serial

                    String productName = rs.getString("p_name");
                    int invoiceNo = rs.getInt("id");
                    // The invoice date is converted through the SQL helper's display format, not
                    // the dd/MM/yyyy pattern used in the header.
                    String invoiceDateStr = sql.getDateFormat(rs.getDate("date").toLocalDate());
                    String batchNo = rs.getString("batch_no");
                    double qty = rs.getDouble("qty");
                    double bonusQty = rs.getDouble("bonus_qty");
                    double perUnitPrice = rs.getDouble("price");
                    double taxPer = rs.getDouble("tax");
                    double discountPer = rs.getDouble("discount");
                    double discountVal = rs.getDouble("discount_in_amt");
                    double invDiscountPer = rs.getDouble("inv_discount");
                    double amount = rs.getDouble("amt");

                    //Tax Value
                    double taxRsVal = (qty * perUnitPrice * taxPer) / 100;
                    //Discount Amt
                    double discountRsVal = discountPer != 0 ? (qty * perUnitPrice + taxRsVal - amount) : 0;

                    //Invoice Discount
                    double invDiscountRsVal = invDiscountPer != 0 ? (amount * invDiscountPer) / 100 : 0;
                    //Amt After Discount
                    double amtAfterDiscount = amount - invDiscountRsVal;

                    // Each percentage cell prints the rate followed by its rupee value in
                    // brackets; rates go through getAmtVal while the bracketed values go through
                    // getQtyVal.
                    if ("Urdu".equals(model.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo))); //Serial
                        myReportTable.addCell(reportsFun.tDataCellUrdu(productName));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(invoiceNo)));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(invoiceDateStr));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(batchNo));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(perUnitPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxPer).toPlainString() + "% [" + formatter.getQtyVal(taxRsVal).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discountPer).toPlainString() + "% [" + formatter.getQtyVal(discountRsVal).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discountVal).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(invDiscountPer).toPlainString() + "% [" + formatter.getQtyVal(invDiscountRsVal).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(amtAfterDiscount).toPlainString()));
                    } else {
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo))); //Serial
                        myReportTable.addCell(reportsFun.tDataCellEng(productName));
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(invoiceNo)));
                        myReportTable.addCell(reportsFun.tDataCellEng(invoiceDateStr));
                        myReportTable.addCell(reportsFun.tDataCellEng(batchNo));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(perUnitPrice).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(taxPer).toPlainString() + "% [" + formatter.getQtyVal(taxRsVal).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountPer).toPlainString() + "% [" + formatter.getQtyVal(discountRsVal).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountVal).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(invDiscountPer).toPlainString() + "% [" + formatter.getQtyVal(invDiscountRsVal).toPlainString() + "]"));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(amtAfterDiscount).toPlainString()));
                    }

                    // Totals add the raw doubles, and formatting happens only when the total row
                    // is printed.
                    totalQty += qty;
                    totalBonusQty += bonusQty;
                    totalDiscountInAmt += discountVal;
                    totalAmtAfterDiscount += amtAfterDiscount;

                    totalTaxVal += taxRsVal;
                    totalDiscountVal += discountRsVal;
                    totalInvDiscountVal += invDiscountRsVal;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The label spans the first five columns (serial through batch), so the eight
            // remaining cells fill columns six to thirteen: qty, bonus qty, a blank under unit
            // price, then the five money totals. The English cell helper is used for both
            // languages.
            myReportTable.addCell(reportsFun.tCellSpanEng("Grand Total:", 5));
            // Quantity totals are formatted with getAmtVal here, unlike the per-row quantity
            // cells.
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalQty).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalBonusQty).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng("", 0));

            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalTaxVal).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalDiscountVal).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalDiscountInAmt).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalInvDiscountVal).toPlainString(), 0));
            myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalAmtAfterDiscount).toPlainString(), 0));

            // Closing the document flushes all pages into the buffer; the footer step below needs
            // the complete bytes.
            document.add(myReportTable);
            document.close();

            if (Setting.WEB_RUN) {

                // The finished bytes are passed to pageLandscapeFooter, which writes them to the
                // chosen stream. The footer sits 35pt in from the right edge and 15pt from the
                // bottom.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35F, 15f);
                // Publishing is deferred until the web view's update, where the saved file is
                // turned into a public URL and opened. If building the URL fails, the error is
                // logged and openReport receives a null path.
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
                // On desktop, null is passed as the byte argument along with the buffer itself,
                // and the stream the footer method returns replaces the buffer before the report
                // is opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35F, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {

                // On mobile, the footer writes the finished bytes into the stream chosen earlier,
                // then the viewer service is asked to show the PDF if it is available.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35F, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Covers font loading, file creation and PDF layout errors; they are only logged, so
            // the caller gets no signal that the report failed.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
