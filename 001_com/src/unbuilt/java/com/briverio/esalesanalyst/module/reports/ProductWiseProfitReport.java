/*
 * Builds a product-wise profit/loss PDF from invoice data and opens it in the way the current
 * platform allows. The constructor stores the model and the period controls (a combo box and two
 * date pickers) and creates the translation, database and platform helpers, while reportGenerate
 * reads those controls again on every call. It writes an iText document to a file on web and
 * mobile or to an in-memory stream on desktop, then adds a title, a period line and a six-column
 * table filled from one grouped SQL query and closed by a grand-total row. After closing, the
 * finished bytes are read back and passed through ReportsFun.reportFooterPage into the same file
 * or stream, and only then is the result shown.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;

import org.apache.commons.io.FileUtils;

/**
 * The controls passed in are read live, so a report reflects whatever the user has selected at the
 * moment reportGenerate runs.
 */
public class ProductWiseProfitReport {

   /**
    * Its selected item picks the SQL date filter by comparison with the translated period names,
    * and its text becomes the period header when no date range is set.
    */
   private final ComboBox cbxSearchRecord;
   private DatePicker dpkStartDate;
   private DatePicker dpkEndDate;
   /**
    * Set only on the web and mobile paths and kept between calls; on desktop it stays null because
    * output goes to the in-memory stream.
    */
   private File file = null;
   private Model model;
   private Trans hTrans;
   private Connection dbCon;
   private PlatformSpecific platformSpecific;

   public ProductWiseProfitReport(Model model, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
      this.model = model;
      hTrans = new Trans(model);
      this.dbCon = new Connection(model);
      this.platformSpecific = new PlatformSpecific();
      this.cbxSearchRecord = cbxSearchRecord;
      this.dpkStartDate = dpkStartDate;
      this.dpkEndDate = dpkEndDate;
   }

   /**
    * SQL errors are logged inside, so the table still gets a grand-total row built from the rows
    * read so far; iText and IO errors are logged at the end and never reach the caller.
    */
   public void reportGenerate() {

      // Used only on desktop, where it first receives the raw PDF and is later reset and refilled
      // with the footered copy.
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      try {

         DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
         // CREATING PDF OBJECT ---------------------------
         PdfPTable table_For_Title = new PdfPTable(1);
         // A4 page with left and right margins of 50 points and top and bottom margins of 30
         // points.
         Document document = new Document(PageSize.A4, 50, 50, 30, 30);
         PdfWriter writer = null;

         // The web flag is checked first, so if both flags are set the web path is taken.
         if (Setting.WEB_RUN) {
            file = platformSpecific.getFile("Resources/Reports/ProductWiseProfit.pdf");
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
         } else if (Setting.IS_DESKTOP) {
            writer = PdfWriter.getInstance(document, outputStream);
         } else {//ANDROID & IOS
            file = platformSpecific.getFile("eSales Analyst/Reports/ProductWiseProfit.pdf");
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
         }

         // The writer must already be bound to the document by getInstance, and the document must
         // be opened before any header or table is added.
         document.open();
         ReportsFun reportsFun = new ReportsFun(model);

         reportsFun.reportHeader(document);  //Add Header

         PdfPTable my_report_table = new PdfPTable(6);
         // These act as relative proportions because the table width is later set as a percentage;
         // the name column gets 15 of the 38 parts, about 39 percent.
         my_report_table.setTotalWidth(new float[]{3, 15, 5, 5, 5, 5});//Set column widths

         if ("Urdu".equals(model.getLanguageName())) {
            table_For_Title.addCell(reportsFun.headerTextUrdu("مصنوعات کے حساب سے نفع / نقصان"));
         } else {
            table_For_Title.addCell(reportsFun.headerTextEng("Product Wise Profit/Loss"));
         }

         table_For_Title.setWidthPercentage(100);
         document.add(table_For_Title);

         PdfPTable tableForDate = new PdfPTable(1);
         tableForDate.setWidthPercentage(200);
         tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

         // With both dates set, the period line shows the range; otherwise it shows the selected
         // combo box text, which then needs a selection, since toString on a null item throws an
         // exception that no catch here handles.
         if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
            // LocalDate.toString gives ISO yyyy-MM-dd, which parse reads back to the same date.
            DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
            DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

            if ("Urdu".equals(model.getLanguageName())) {
               // Only the end date goes through the dd/MM/yyyy formatter here, so the start date
               // prints in ISO form.
               tableForDate.addCell(reportsFun.headerTextUrdu(String.valueOf(datePicker1.getValue()) + " -  " + String.valueOf(formatter.format(datePicker2.getValue()))));
            } else {
               tableForDate.addCell(reportsFun.headerTextEng(String.valueOf(formatter.format(datePicker1.getValue())) + " - " + String.valueOf(formatter.format(datePicker2.getValue()))));
            }

         } else {
            // This branch tests for English, so any language name other than English gets the Urdu
            // suffix.
            if ("English".equals(model.getLanguageName())) {
               tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
            } else {
               tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));//Urdu Report
            }

         }
         document.add(tableForDate);
         // REPORT TABLE --------------------
         if ("Urdu".equals(model.getLanguageName())) {
            my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
            my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
            my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
            my_report_table.addCell(reportsFun.tHeaderCellUrdu("قیمت خرید"));
            my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کی قیمت"));
            my_report_table.addCell(reportsFun.tHeaderCellUrdu("نفع نقصان"));
         } else {
            my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
            my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
            my_report_table.addCell(reportsFun.tHeaderCellEng("Sales Qty"));
            my_report_table.addCell(reportsFun.tHeaderCellEng("Pur Price"));
            my_report_table.addCell(reportsFun.tHeaderCellEng("Sales Price"));
            my_report_table.addCell(reportsFun.tHeaderCellEng("Profit/Loss"));
         }

         // -----------------------------------------------
         my_report_table.setWidthPercentage(110);
         my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

         int srNo = 0;
         double totalSalesPrice = 0;
         double totalPurchasePrice = 0;
         double totalProfitPrice = 0;
         //DATE FILTER FOR SELECTED PERIOD
         String statement = "";
         String statement1 = "";
         // If no translated name matches, both filter strings stay empty and all dates are
         // included, exactly as with overall; custom with a missing date behaves the same way.
         if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
            statement = "WHERE MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
            statement1 = "AND MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
         } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
            statement = "WHERE YEAR(date) = YEAR(CURRENT_TIMESTAMP) ";
            statement1 = "AND YEAR(date) = YEAR(CURRENT_TIMESTAMP) ";

         } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
               // The picker values are inserted in ISO form inside quotes, and BETWEEN includes
               // both end dates.
               statement = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
               statement1 = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "' ";
            }
         } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
            statement = "";
            statement1 = "";
         }

         Formatter formatter1 = new Formatter();
         // Try-with-resources closes the connection only after the loop has read every row.
         try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs;
            // Net quantity per invoice line is its quantity minus the returned quantity for the
            // same invoice and product, taken as 0 when there is no return; for example quantity
            // 10, returned 3, purchase price 50 and sale price 70 give salesQty 7, purPrice 350
            // and salesPrice 490. The date filter is placed before GROUP BY, so it restricts rows
            // before they are summed per product.
            rs = dbCon.csExecuteQuery(con, "SELECT "
                    + "\tinvDetail.product_id, "
                    + "\tp.p_name, "
                    + "\tSUM(invDetail.qty - COALESCE(ird.qty, 0)) AS salesQty, "
                    + "\tSUM((invDetail.qty - COALESCE(ird.qty, 0)) * invDetail.pur_price) AS purPrice, "
                    + "\tSUM((invDetail.qty - COALESCE(ird.qty, 0)) * invDetail.price) AS salesPrice "
                    + "FROM "
                    + "\ttbl_invoice AS inv "
                    + "LEFT JOIN tbl_invoice_detail AS invDetail ON "
                    + "\tinvDetail.invoice_id = inv.id "
                    + "LEFT JOIN tbl_product AS p ON "
                    + "\tp.id = invDetail.product_id "
                    + "LEFT JOIN tbl_invoice_return_detail AS ird ON "
                    + " ird.invoice_id = inv.id "
                    + "\tAND ird.product_id = invDetail.product_id "
                    + " " + statement + ""
                    + "GROUP BY "
                    + "\tinvDetail.product_id, "
                    + "\tp.p_name");
            while (rs.next()) {
               // Incremented before use, giving a 1-based serial number per product row.
               srNo += 1;
               String pName = rs.getString("p_name");
               double purPrice = rs.getDouble("purPrice");
               double salesPrice = rs.getDouble("salesPrice");
               double salesQty = rs.getDouble("salesQty");
               // A negative result means the product sold below cost; in the example above the
               // profit is 490 minus 350, which is 140.
               double profit = salesPrice - purPrice;

               if ("Urdu".equals(model.getLanguageName())) {
                  my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf("" + srNo)));
                  my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf("" + pName)));
                  my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf("" + formatter1.getQtyVal(salesQty).toPlainString())));
                  my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf("" + formatter1.getAmtVal(purPrice).toPlainString())));
                  my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf("" + formatter1.getAmtVal(salesPrice).toPlainString())));
                  my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf("" + formatter1.getAmtVal(profit).toPlainString())));
               } else {
                  my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf("" + srNo)));
                  my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf("" + pName)));
                  my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf("" + formatter1.getQtyVal(salesQty).toPlainString())));
                  my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf("" + formatter1.getAmtVal(purPrice).toPlainString())));
                  my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf("" + formatter1.getAmtVal(salesPrice).toPlainString())));
                  my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf("" + formatter1.getAmtVal(profit).toPlainString())));
               }

               // The totals add up the raw doubles rather than the formatted strings shown in the
               // rows.
               totalSalesPrice += salesPrice;
               totalPurchasePrice += purPrice;
               totalProfitPrice += profit;

            }
         } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
         }

         // The label spans the first three columns, so the three totals that follow fall under
         // purchase price, sales price and profit/loss, which completes the six-cell row; the
         // label stays English whatever the language.
         my_report_table.addCell(reportsFun.tCellSpanEng("Grand Total:", 3));
         my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalPurchasePrice).toPlainString(), 0));
         my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalSalesPrice).toPlainString(), 0));
         my_report_table.addCell(reportsFun.tCellSpanEng(formatter1.getAmtVal(totalProfitPrice).toPlainString(), 0));

         reportsFun.reportFooterForPortrait(writer, document);//FOR ADD FOOTER PARMANANT

         document.add(my_report_table);

         // Closing flushes the PDF into the file or stream and must happen before the bytes are
         // read back below.
         document.close();

         if (Setting.WEB_RUN) {

            // The bytes are read before the file is reopened, because opening a FileOutputStream
            // truncates it; the footer x position is the page width minus 35, which is 560 for
            // A4's 595-point width, and y is 15.
            byte[] bytes = FileUtils.readFileToByteArray(file);
            FileOutputStream fout = new FileOutputStream(file);
            reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
            // If the URL conversion fails, path stays null and openReport receives null.
            WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
               String path = null;
               try {
                  path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
               } catch (MalformedURLException ex1) {
                  Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
               }
               reportsFun.openReport(path);
            });

         } else if (Setting.IS_DESKTOP) {//FOR DESKTOP

            // The bytes are copied before reset, because reset discards the content and the same
            // stream then takes the footered output.
            byte[] bytes = outputStream.toByteArray();
            outputStream.reset();
            reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
            reportsFun.openReport(outputStream);

         } else {//ANDROID & IOS 

            byte[] bytes = FileUtils.readFileToByteArray(file);
            FileOutputStream fout = new FileOutputStream(file);
            reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
            // The PDF opens only when a PdfViewerService is available on the device; otherwise
            // nothing is shown.
            Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
         }

      } catch (BadElementException ex) {
         // Each failure is only logged, so the caller gets no sign that the report was not
         // produced.
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      } catch (DocumentException | FileNotFoundException ex) {
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      } catch (IOException ex) {
         Logger.getLogger(ProductWiseProfitReport.class.getName()).log(Level.SEVERE, null, ex);
      }
   }
}
