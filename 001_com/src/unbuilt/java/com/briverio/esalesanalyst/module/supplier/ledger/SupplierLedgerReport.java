/*
 * Builds an A4 accounts-payable PDF for one supplier from the rows currently shown in the ledger
 * table, adds a running balance column, then stamps page footers and opens the result. Headings
 * and cells are in Urdu or English according to the model's language name. The line under the
 * title comes from the date pickers when both hold values, and otherwise from the search combo's
 * selected item. The Setting flags pick the output: on the web a file is published through WebAPI,
 * on desktop an in-memory buffer is used, and on any other platform a file is handed to the PDF
 * viewer.
 */
package com.briverio.esalesanalyst.module.supplier.ledger;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class SupplierLedgerReport {

  /**
   * Its items, in their current order, become the report rows; tblSupplierLedger1 only supplies
   * the supplier name through its selection.
   */
  private TableView<SupplierLedgerModel> tblSupplierLedger;
  private TableView<SupplierLedgerModel> tblSupplierLedger1;
  private final ComboBox cbxSearchRecord;
  private DatePicker dpkStartDate;
  private DatePicker dpkEndDate;
  /**
   * Set in the web and non-desktop branches, then read back after the document closes so the
   * footer stamp can overwrite it.
   */
  private File file = null;

  private Model model;
  private PlatformSpecific platformSpecific;

  public SupplierLedgerReport(Model model, TableView<SupplierLedgerModel> tblSupplierLedger, TableView<SupplierLedgerModel> tblSupplierLedger1, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
    this.model = model;
    this.platformSpecific = new PlatformSpecific();
    this.tblSupplierLedger = tblSupplierLedger;
    this.tblSupplierLedger1 = tblSupplierLedger1;
    this.cbxSearchRecord = cbxSearchRecord;
    this.dpkStartDate = dpkStartDate;
    this.dpkEndDate = dpkEndDate;

  }

  /**
   * Reads the controls at call time, so it must run after the tables and pickers are filled. I/O
   * and iText errors are logged and not passed to the caller.
   */
  public void reportGenerate() {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
      Formatter formatter1 = new Formatter();
      PdfPTable my_report_table;
      PdfPTable table_For_Title = new PdfPTable(1);
      String date = "", description = "";
      int totalAmount = 0;

      // A4 page with 50-point left and right margins and 30-point top and bottom margins.
      Document document = new Document(PageSize.A4, 50, 50, 30, 30);
      PdfWriter writer = null;
      // WEB_RUN is tested first, so it wins if IS_DESKTOP is also set.
      if (Setting.WEB_RUN) {
        file = platformSpecific.getFile("Resources/Reports/SupplierLedger.pdf");
        writer = PdfWriter.getInstance(document, new FileOutputStream(file));
      } else if (Setting.IS_DESKTOP) {
        writer = PdfWriter.getInstance(document, outputStream);
      } else {
        file = platformSpecific.getFile("eSales Analyst/Reports/SupplierLedger.pdf");
        writer = PdfWriter.getInstance(document, new FileOutputStream(file));
      }
      document.open();

      ReportsFun reportsFun = new ReportsFun(model);

      reportsFun.reportHeader(document);
      my_report_table = new PdfPTable(7);
      // Column widths are in the ratio 5:8:15:8:8:8:11, which totals 63, so Description gets
      // 15/63, about 24% of the table width.
      my_report_table.setTotalWidth(new float[]{5, 8, 15, 8, 8, 8, 11});
      // Any language name other than "Urdu" gets the English title here, whereas the sub-heading
      // and data rows below test for "English", so a third language name would give English titles
      // with Urdu cells.
      if ("Urdu".equals(model.getLanguageName())) {
        table_For_Title.addCell(reportsFun.headerTextUrdu("قابل ادائیگی کی تفصیلات"));
      } else {
        table_For_Title.addCell(reportsFun.headerTextEng("Accounts Payable Report"));
      }
      table_For_Title.setWidthPercentage(100);

      document.add(table_For_Title);
      PdfPTable tableForDate = new PdfPTable(1);
      tableForDate.setWidthPercentage(200);
      tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
      // Without both dates, the heading is the combo's selected item followed by " Report"; that
      // path needs an item to be selected, because toString is called on it directly.
      if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
        DatePicker start = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
        // Each date is printed day first by the dd/MM/yyyy formatter.
        DatePicker end = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

        if ("Urdu".equals(model.getLanguageName())) {
          tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format(start.getValue()) + " -  " + formatter.format(end.getValue())));
        } else {
          tableForDate.addCell(reportsFun.headerTextEng(formatter.format(start.getValue()) + " - " + formatter.format(end.getValue())));
        }
      } else {

        if ("English".equals(model.getLanguageName())) {
          tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
        } else {
          tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
        }
      }
      document.add(tableForDate);
      String supplierName = "";
      // The loop variable shadows the model field. After the loop, the name of the last selected
      // row is used, or an empty string when nothing is selected.
      ObservableList<SupplierLedgerModel> selected = tblSupplierLedger1.getSelectionModel().getSelectedItems();
      for (SupplierLedgerModel model : selected) {
        supplierName = model.getClmname();
      }
      if ("Urdu".equals(model.getLanguageName())) {
        // The cell spans all 7 columns, giving a full-width supplier line above the column
        // headers.
        my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("فروخت کار کا نام : " + supplierName, 7));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("قابل ادائیگی"));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("ایڈجسٹمنٹ"));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("بقیہ"));
        my_report_table.addCell(reportsFun.tHeaderCellUrdu("تبصرہ"));

      } else {
        my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Supplier Name : " + supplierName, 7));
        my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
        my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
        my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
        my_report_table.addCell(reportsFun.tHeaderCellEng("Payable"));
        my_report_table.addCell(reportsFun.tHeaderCellEng("Adjustment"));
        my_report_table.addCell(reportsFun.tHeaderCellEng("Balance"));
        my_report_table.addCell(reportsFun.tHeaderCellEng("Comment"));
      }
      // At 110% of the content width, the table reaches slightly past the side margins.
      my_report_table.setWidthPercentage(110);
      my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

      SQL sql = new SQL(model);

      int serialno = 0;

      double payableAmout = 0.0;
      double adjAmout = 0.0;
      double perbalance = 0.0;
      double balance = 0.0;
      // The row count is read once. Rows print in the table's current order, and that order drives
      // the running balance.
      int as = tblSupplierLedger.getItems().size();

      for (int i = 0; i < as; i++) {

        SupplierLedgerModel model1 = tblSupplierLedger.getItems().get(i);
        date = sql.getDateFormate(model1.getClmDate());
        description = model1.getClmDescription();
        double amount = model1.getClmAmount();
        totalAmount += amount;
        serialno++;

        // positive amounts are payable, negative ones are adjustments
        if (model1.getClmAmount() >= 0) {
          // A zero amount takes this branch and prints as 0 payable and 0 adjustment.
          adjAmout = 0;
          payableAmout = model1.getClmAmount();
        } else {
          payableAmout = 0;
          // The negative amount is flipped so that the Adjustment column shows a positive figure.
          adjAmout = model1.getClmAmount() * -1;
        }
        // Running balance: amounts 100, -30 and 50 give balances of 100, then 70 (100 + 0 - 30),
        // then 120.
        balance = perbalance + (payableAmout - adjAmout);
        // perbalance carries this row's balance into the next iteration; it starts at 0, so the
        // first row's balance equals its own net amount.
        perbalance = perbalance + (payableAmout - adjAmout);

        if ("English".equals(model.getLanguageName())) {
          my_report_table.addCell(reportsFun.tDataCellEng("" + serialno));
          my_report_table.addCell(reportsFun.tDataCellEng(date));
          my_report_table.addCell(reportsFun.tDataCellEng(description));
          my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(payableAmout).toPlainString()));
          my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(adjAmout).toPlainString()));
          my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(balance).toPlainString()));
          my_report_table.addCell(reportsFun.tDataCellEng(model1.getClmComment()));

        } else {
          my_report_table.addCell(reportsFun.tDataCellUrdu("" + serialno));
          my_report_table.addCell(reportsFun.tDataCellUrdu(date));
          my_report_table.addCell(reportsFun.tDataCellUrdu(description));
          my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(payableAmout).toPlainString()));
          my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(adjAmout).toPlainString()));
          my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(balance).toPlainString()));
          my_report_table.addCell(reportsFun.tDataCellUrdu(model1.getClmComment()));

        }

      }
      reportsFun.reportFooterForPortrait(writer, document);
      document.add(my_report_table);
      // Closing flushes the finished PDF to the file or buffer; the stamping below reads those
      // bytes, so it must come after this call.
      document.close();

      if (Setting.WEB_RUN) {
        // The whole file is read into memory before the same path is reopened for writing, because
        // opening the FileOutputStream truncates it; the stamped copy then replaces it. The stamp
        // sits at page width minus 35 and 15 points up, which on A4 (595 points wide) puts it at x
        // = 560.
        byte[] bytes = FileUtils.readFileToByteArray(file);
        FileOutputStream fout = new FileOutputStream(file);
        reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
        // Publishing and opening are deferred through runAfterUpdate; if the file URL cannot be
        // formed, path stays null and that null is passed to openReport.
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
        // The stamped pages are written back into the same buffer they were read from; the bytes are
        // copied out and the buffer reset first, so the stamped output replaces the original.
        byte[] bytes = outputStream.toByteArray();
        outputStream.reset();
        reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
        reportsFun.openReport(outputStream);
      } else {
        // Uses the same read-then-overwrite order as the web branch, for the file saved under the
        // app's Reports folder.
        byte[] bytes = FileUtils.readFileToByteArray(file);
        FileOutputStream fout = new FileOutputStream(file);
        reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
        // If no PdfViewerService is available on the platform, the report is saved but not opened.
        Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
      }
    } catch (DocumentException | FileNotFoundException ex) {
      // Errors are only logged here, and no report is opened.
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(SupplierLedgerReport.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
}
