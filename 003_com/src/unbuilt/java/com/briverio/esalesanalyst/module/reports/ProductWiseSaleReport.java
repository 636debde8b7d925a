/*
 * Builds a landscape PDF sale report for one product: a title block with the chosen date range and
 * product name, then one table row per invoice line whose product name matches, with computed tax
 * and discount and running totals. The constructor keeps the form controls and creates the Trans,
 * Connection and PlatformSpecific helpers. reportGenerate reads those controls, queries the
 * database, lays out the document through ReportsFun, passes the finished bytes through
 * ReportsFun.reportFooterPage, and opens the result. Setting.WEB_RUN and Setting.IS_DESKTOP decide
 * where the PDF goes: a file for web and mobile runs, an in-memory stream for desktop. The
 * duration choice also writes dates back into the two pickers.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.io.FileNotFoundException;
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

public class ProductWiseSaleReport {

    /**
     * Target PDF on web and mobile runs, where it is read back after closing to add the footer and
     * then opened. It stays null on desktop, which writes to the in-memory stream instead.
     */
    private File file = null;
    private Model model;
    private Trans hTrans;
    private Connection dbCon;
    private PlatformSpecific platformSpecific;

    private JFXTextField txtProductName;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;

    /**
     * Keeps references to the caller's controls, not their values, so reportGenerate reads
     * whatever they hold when it runs and may change the date pickers.
     */
    public ProductWiseSaleReport(Model model, JFXTextField txtProductName, JFXComboBox cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.txtProductName = txtProductName;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        hTrans = new Trans(this.model);
        dbCon = new Connection(this.model);
        platformSpecific = new PlatformSpecific();
    }

    /**
     * The steps must run in this order: bind the writer, open the document, add content, close it,
     * then run the footer pass. Every failure is logged and nothing is thrown, so the caller gets
     * no signal.
     */
    public void reportGenerate() {
        // Declared outside the try so the desktop branch can still read and reset it after the
        // document is closed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            PdfPTable table_For_Title = new PdfPTable(1);
            // ---- Create Object of 'Document' class
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 30, 30);
            PdfWriter writer = null;
            // WEB_RUN is checked first, so it takes precedence over IS_DESKTOP when both are set.
            if (Setting.WEB_RUN) {
                // A fixed file name, so each web run overwrites the previous report. Mobile uses a
                // different folder with the same name.
                file = platformSpecific.getFile("Resources/Reports/ProductWiseProfit.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file)); //Write PDF
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream); //Write PDF

                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/ProductWiseProfit.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file)); //Write PDF
                }

            }

            // Opening must follow PdfWriter.getInstance so the writer receives everything added
            // afterwards, including the header from reportHeader.
            document.open();
            // -------------------------------------------------------------------------
            ReportsFun rf = new ReportsFun(model);
            rf.reportHeader(document);
            // -------------------------------------------------------------------------
            //Create Table for report with column number
            PdfPTable my_report_table = new PdfPTable(6);
            //Define cells width 
            my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5});
            //**********************Get Report Detail Info********************
            String wData = "";
            // sRange is the readable range printed in the title, and wData is appended to the
            // query's WHERE clause. Both stay empty when no option matches, or when custom is
            // missing a date, so the report then covers all dates and shows an empty range line.
            String sRange = "";
            DateTimeFormatter dtFun = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // The selected item is tested against each option's translated label in turn.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                DateTimeFormatter dtm = DateTimeFormatter.ofPattern("MM");
                // The MM pattern always gives two digits, so a day in March gives "03" and the
                // start parses from the year plus "-03-01".
                String month = LocalDate.now().format(dtm);
                //When select (select mmonth option in 'Duration' combo box)
                sRange = "01/" + month + "/" + LocalDate.now().getYear() + " To " + dtFun.format(LocalDate.now());
                // Writing the start back into the picker lets the clause below read it through
                // getValue. LocalDate prints as yyyy-MM-dd, which is the form quoted into the SQL.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + month + "-01"));
                dpkEndDate.setValue(LocalDate.now());
                wData = "and i.date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
            } else {
                if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                    // Yearly runs from 1 January of the current year through today, both ends
                    // included by between.
                    sRange = "01/01/" + LocalDate.now().getYear() + " To " + dtFun.format(LocalDate.now());
                    dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                    dpkEndDate.setValue(LocalDate.now());
                    wData = "and i.date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
                } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                    //When select (select custom option in 'Duration' combo box)
                    if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                        // Custom uses the pickers exactly as the user set them. Their order is not
                        // checked.
                        sRange = dtFun.format(dpkStartDate.getValue()) + " To " + dtFun.format(dpkEndDate.getValue());
                        wData = "and i.date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
                    }
                } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                    //this is for when select so all data from begn to current date
                    sRange = hTrans.trans("overall");
                    // Overall adds no date condition, so every matching invoice line is listed.
                    wData = "";
                }

            }
            //**********************End code for duration************************        
            if ("Urdu".equals(model.getLanguageName())) {
                // Only the exact language name "Urdu" selects the Urdu header style. Any other
                // value gets English.
                table_For_Title.addCell(rf.headerTextUrdu("پروڈکٹ وائز سیل رپورٹ"));
            } else {
                table_For_Title.addCell(rf.headerTextEng("Product Wise Sale Report"));
            }
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(rf.headerTextUrdu(sRange));
            } else {
                table_For_Title.addCell(rf.headerTextEng(sRange));
            }
            // The product line always uses the English cell style, whatever the language.
            table_For_Title.addCell(rf.headerTextEng("Product Name: " + txtProductName.getText()));
            //Set Table Width
            table_For_Title.setWidthPercentage(100f);
            document.add(table_For_Title);
            //-------------------------------------------------Body-----------------------------------------------------------------
            PdfPTable tblDetail = new PdfPTable(9);
            // At 110 percent the table is wider than the text area between the 50-point margins.
            tblDetail.setWidthPercentage(110f);
            // iText requires one width per column, so this array must stay at nine entries.
            // Customer name gets the largest share, 30 of 99.
            tblDetail.setTotalWidth(new float[]{6, 10, 9, 30, 8, 8, 8, 10, 10});
            // Header cells fix the column order, and every data row below must add its nine cells
            // in the same order.
            if (model.getLanguageName().equals("Urdu")) {
                tblDetail.addCell(rf.tHeaderCellUrdu("#"));
                tblDetail.addCell(rf.tHeaderCellUrdu("تاریخ"));
                tblDetail.addCell(rf.tHeaderCellUrdu("انوائس #"));
                tblDetail.addCell(rf.tHeaderCellUrdu("گاہک کا نام"));
                tblDetail.addCell(rf.tHeaderCellUrdu("قیمت/آئٹم"));
                tblDetail.addCell(rf.tHeaderCellUrdu("فروخت کی مقدار"));
                tblDetail.addCell(rf.tHeaderCellUrdu("ٹیکس"));
                tblDetail.addCell(rf.tHeaderCellUrdu("رعایت"));
                tblDetail.addCell(rf.tHeaderCellUrdu("ٹوٹل سیل"));
            } else {
                tblDetail.addCell(rf.tHeaderCellEng("#"));
                tblDetail.addCell(rf.tHeaderCellEng("Date"));
                tblDetail.addCell(rf.tHeaderCellEng("Invoice #"));
                tblDetail.addCell(rf.tHeaderCellEng("Customer Name"));
                tblDetail.addCell(rf.tHeaderCellEng("Price/Item"));
                tblDetail.addCell(rf.tHeaderCellEng("Sale Qty"));
                tblDetail.addCell(rf.tHeaderCellEng("Tax (Rs)"));
                tblDetail.addCell(rf.tHeaderCellEng("Discount (Rs)"));
                tblDetail.addCell(rf.tHeaderCellEng("Net Sale"));
            }
            Formatter fm1 = new Formatter();
            // count numbers the rows, and the four totals accumulate one row at a time.
            int count = 0;
            double ttl_Qty = 0.0, ttl_tax = 0.0, ttl_Disc = 0.0, ttl_amt = 0.0;

            SQL sql = new SQL(model);
            DateTimeFormatter dtf1 = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Joins each invoice with its detail lines, customer and product, and keeps lines
                // whose product name equals the text field as quoted by getPString. The date
                // clause from wData is appended last.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.id, i.date, c.name, invd.qty,"
                        + " invd.price, invd.amt, invd.tax, invd.discount FROM tbl_invoice AS "
                        + "i LEFT JOIN tbl_invoice_detail AS invd ON invd.invoice_id = id LEFT "
                        + "JOIN tbl_customer AS c ON c.id = i.customer LEFT JOIN tbl_product AS "
                        + "p ON p.id = invd.product_id WHERE p.p_name = " + sql.getPString(txtProductName.getText()) + " " + wData);
                while (rs.next()) {
                    // Converted to LocalDate so dtf1 can print it as day, abbreviated month and
                    // year.
                    LocalDate rsDt = rs.getDate("date").toLocalDate();
                    int id = rs.getInt("id");
                    double qty = rs.getDouble("qty");
                    double price = rs.getDouble("price");
                    double tValue = rs.getDouble("tax");
                    double dValue = rs.getDouble("discount");
                    double amt = rs.getDouble("amt");
                    String cName = rs.getString("name");
                    // Incremented before the cells are added, so numbering starts at 1.
                    ++count;
                    // Tax is a percentage of price times qty. Discount is a percentage of the taxed
                    // line. For example, 1 at price 200 with tax 5 gives tax 10, and discount 10
                    // then gives (200 + 10) * 10 / 100 = 21.
                    double tax = (price * qty * tValue) / 100;
                    // Both values are for the whole line, as amt is, which is taken as stored.
                    double disc = ((price * qty + tax) * dValue) / 100;

                    // The cells follow the header order. Data cells use the English style in both
                    // languages.
                    tblDetail.addCell(rf.tDataCellEng("" + count));
                    tblDetail.addCell(rf.tDataCellEng(dtf1.format(rsDt)));
                    tblDetail.addCell(rf.tDataCellEng("" + id));
                    tblDetail.addCell(rf.tDataCellEng(cName));
                    tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(price).toPlainString()));
                    tblDetail.addCell(rf.tDataCellEng(fm1.getQtyVal(qty).toPlainString()));
                    tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(tax).toPlainString()));
                    tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(disc).toPlainString()));                    
                    tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(amt).toPlainString()));

                    // Totals add the raw doubles, not the rounded printed values, so a total can
                    // differ from the sum of its column by rounding.
                    ttl_Qty = ttl_Qty + qty;
                    ttl_tax = ttl_tax + tax;
                    ttl_Disc = ttl_Disc + disc;
                    ttl_amt = ttl_amt + amt;
                }
            } catch (SQLException ex) {
                // Returning here skips document.close and the footer step, so no report is opened.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                return;
            }
            //Show total value in table 
            tblDetail.addCell(rf.tCellSpanEng("Total", 5));
            tblDetail.addCell(rf.tDataCellEng(fm1.getQtyVal(ttl_Qty).toPlainString()));
            tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(ttl_tax).toPlainString()));
            tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(ttl_Disc).toPlainString()));
            tblDetail.addCell(rf.tDataCellEng(fm1.getAmtVal(ttl_amt).toPlainString()));
            document.add(tblDetail);

            // -------------------------------------------------------------------------
            rf.reportFooterForLandscape(writer, document);
            document.add(my_report_table);
            // Closing finalises the PDF. In the file branches it is written out before being read
            // back below.
            document.close();
            if (Setting.WEB_RUN) {
                // read reference before writing footer
                byte[] existingPdfData = FileUtils.readFileToByteArray(file);
                FileOutputStream fos = new FileOutputStream(file);
                // Passes x as page width minus 35 and y as 15. On a rotated A4 page, 842 points
                // wide, x is 807.
                rf.reportFooterPage(existingPdfData, fos, writer.getPageSize().getWidth() - 35, 15);
                // The public file is created only after the web page updates. If the URL fails,
                // the exception is logged and openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String pdfUrl = null;
                    try {
                        pdfUrl = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    rf.openReport(pdfUrl);
                });

            } else {
                if (Setting.IS_DESKTOP) {
                    //Running Using Desktop
                    byte[] existingPdfData = outputStream.toByteArray();
                    outputStream.reset();
                    rf.reportFooterPage(existingPdfData, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    rf.openReport(outputStream);
                } else {
                    //Running Using Mobile
                    // read reference before writing footer
                    byte[] existingPdfData = FileUtils.readFileToByteArray(file);
                    FileOutputStream fos = new FileOutputStream(file);
                    rf.reportFooterPage(existingPdfData, fos, writer.getPageSize().getWidth() - 35, 15);
                    // Opens the file only if a PdfViewerService is available. Otherwise nothing is
                    // shown.
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }

            }

        } catch (BadElementException ex) {
            // Each of these handlers logs at SEVERE and returns normally.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductWiseSaleReport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
