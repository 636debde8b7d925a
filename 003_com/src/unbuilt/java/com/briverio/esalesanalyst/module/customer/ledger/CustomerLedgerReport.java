/*
 * Builds a PDF ledger statement for the customer selected in one table, listing the ledger rows
 * currently shown in a second table. reportGenrate picks an output target from the Setting flags:
 * a report file on the web and mobile paths, or an in-memory stream on desktop. It then writes the
 * shared ReportsFun header, title rows, a customer block with address, phone and the balance
 * before the chosen period, and one row per entry with a running balance. After closing the
 * document it reads the finished bytes back, has ReportsFun write them out again with page
 * footers, and opens the result through the web API, the desktop viewer or PdfViewerService.
 */
package com.briverio.esalesanalyst.module.customer.ledger;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Keeps references to the screen's controls rather than their values, so every call to
 * reportGenrate reads whatever the tables, combo box and pickers hold at that moment.
 */
public class CustomerLedgerReport {


    /**
     * A row must be selected here before reportGenrate runs; its id, name and phone head the
     * report, and with no selection the first use of it throws.
     */
    private final TableView<CustomerLedgerModel> tblCustomerLedger;
    /**
     * Its items are printed in the order they are listed, and the running balance is built over
     * them in that order.
     */
    private final TableView<CustomerLedgerModel> tblCustomerLedger1;

    /**
     * Its selected item picks the period that sets the opening-balance cutoff, and its text titles
     * the report when the date pickers are not both set.
     */
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Assigned only on the web and mobile paths; it is read again after the document closes and
     * later inside the web callback, so it must stay set until that callback runs.
     */
    private File file = null;

    private Model model;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;
    private Trans hTrans;

    /**
     * Creates the platform, connection and translation helpers from the given Model; the controls
     * are stored exactly as passed.
     */
    public CustomerLedgerReport(Model model, TableView<CustomerLedgerModel> tblLedger, TableView<CustomerLedgerModel> tblCustomerLedger1, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new Connection(model);
        this.hTrans = new Trans(model);

        this.tblCustomerLedger = tblLedger;
        this.tblCustomerLedger1 = tblCustomerLedger1;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }


    /**
     * Runs every step on the calling thread. DocumentException and IOException are logged and stop
     * the report, so nothing is opened in that case.
     */
    public void reportGenrate() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            LocalDate localDate = LocalDate.now();
            // Reused below to print the date range as day/month/year.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            localDate.format(formatter);
            // This local name hides the field: below, this.model is the app-wide Model (language,
            // stage), while bare model is the selected ledger row.
            CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
            // A4 page with 50-point margins on each side.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer = null;

            if (Setting.WEB_RUN) {
                this.file = platformSpecific.getFile("Resources/Reports/" + "CustomerLedger.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(this.file));

            } else {
                if (Setting.IS_DESKTOP) {
                    // Desktop writes into memory, so no file is created and this.file keeps
                    // whatever value it already had.
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    this.file = platformSpecific.getFile("eSales Analyst/Reports/" + "CustomerLedger.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(this.file));
                }
            }

            // The document must be opened before any content is added; ReportsFun then writes the
            // common header first.
            document.open();
            ReportsFun reportsFun = new ReportsFun(this.model);
            reportsFun.reportHeader(document);

            // Two one-column title tables: the first holds the report title, the second the date
            // range or period label.
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // A date range is shown only when both pickers have values; otherwise the title falls
            // back to the combo box selection.
            if (this.dpkEndDate.getValue() != null && this.dpkStartDate.getValue() != null) {

                // The LocalDate is turned into text and parsed back, which gives an equal date in
                // a new picker.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(this.dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(this.dpkEndDate.getValue().toString()));

                if ("Urdu".equals(this.model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("قابل وصولی کی تفصیلات"));
                    table_For_Title1.addCell(reportsFun.headerTextUrdu(datePicker1.getValue() + " -  " + formatter.format(datePicker2.getValue())));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Accounts Receivable Detail"));
                    table_For_Title1.addCell(reportsFun.headerTextEng(formatter.format(datePicker1.getValue()) + " - " + formatter.format(datePicker2.getValue())));
                }

            } else {

                // Reaches toString on the combo box selection, so a period must be selected
                // whenever either date picker is empty.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("قابل وصولی کی تفصیلات"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(this.cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Accounts Receivable Detail"));
                    table_For_Title1.addCell(reportsFun.headerTextEng(this.cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }
            }

            table_For_Title.setWidthPercentage(100);
            table_For_Title1.setWidthPercentage(100);
            document.add(table_For_Title);
            document.add(table_For_Title1);

            // The float array gives relative column widths 4:8:15:8:9:8:11 (sum 63). Because the
            // width percentage is set to 100 later, Description gets 15/63 of the page width.
            PdfPTable my_report_table = new PdfPTable(7);
            my_report_table.setTotalWidth(new float[]{4f, 8f, 15f, 8f, 9f, 8f, 11f});

            // Only "English" gets the English name cell here; any other language name gets the
            // Urdu one.
            if ("English".equals(this.model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Customer Name : " + model.getName(), 7));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("گاہک کا نام : " + model.getName(), 7));
            }

            // Both stay empty when no customer row matches. If several rows match, the last one
            // read wins.
            String cnic = "";
            String address = "";
            Formatter formatter1 = new Formatter();
            SQL sql = new SQL(this.model);
            // try-with-resources closes the connection. A SQLException is only logged, and the
            // report goes on with a blank address.
            try (java.sql.Connection con = this.dbCon.getConnection()) {
                String qury1 = "SELECT cnic, address FROM tbl_customer WHERE id='" + model.getId() + "'";
                ResultSet rs1 = this.dbCon.csExecuteQuery(con, qury1);
                while (rs1.next()) {
                    cnic = rs1.getString("cnic");
                    address = rs1.getString("address");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Each period maps to a cutoff. Only ledger rows dated before it are summed into the
            // opening balance, and the same date is shown in the balance heading. For example,
            // "monthly" in March gives " AND date < 'YYYY-03-01' ", with the month zero-padded to
            // two digits.
            double openingBalance = 0;
            String statement = "";
            LocalDate localDateForOpeningBalance = null;
            if (this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("daily")) {
                statement = " AND date < '" + LocalDate.now() + "' ";
                localDateForOpeningBalance = LocalDate.now();
            } else if (this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("monthly")) {
                LocalDate localDate1 = LocalDate.now();
                statement = " AND date < '" + localDate1.getYear() + "-" + ((localDate1.getMonthValue() < 10) ? "0" + localDate1.getMonthValue() : localDate1.getMonthValue()) + "-01' ";
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-" + ((localDate1.getMonthValue() < 10) ? "0" + localDate1.getMonthValue() : localDate1.getMonthValue()) + "-01");
            } else if (this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("previous_month")) {
                // minusMonths(1) crosses the year boundary, so in January this gives the first of
                // December of the previous year.
                LocalDate localDate1 = LocalDate.now().minusMonths(1);
                statement = " AND date < '" + localDate1.getYear() + "-" + ((localDate1.getMonthValue() < 10) ? "0" + localDate1.getMonthValue() : localDate1.getMonthValue()) + "-01' ";
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-" + ((localDate1.getMonthValue() < 10) ? "0" + localDate1.getMonthValue() : localDate1.getMonthValue()) + "-01");
            } else if (this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("yearly")) {
                LocalDate localDate1 = LocalDate.now();
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-01-01");
                statement = " AND date < '" + localDate1.getYear() + "-01-01' ";
            } else if (this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("custom")) {
                // If "custom" is chosen without both dates, the statement stays empty, so the
                // opening balance is 0 and the heading shows no date.
                if (this.dpkStartDate.getValue() != null && this.dpkEndDate.getValue() != null) {
                    localDateForOpeningBalance = this.dpkStartDate.getValue();
                    statement = " AND date < '" + this.dpkStartDate.getValue() + "'";
                }
            } else if (this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("overall")) {
                statement = "";
                localDateForOpeningBalance = null;
            }

            // With no cutoff (overall, an incomplete custom range, or an unmatched selection), no
            // query runs and the opening balance stays 0.
            if (!statement.isEmpty()) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // This query uses the row's id directly, like the cnic/address query.
                    int customerId = model.getId();
                    ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_customer_ledger WHERE customer_id = '" + customerId + "' " + statement);
                    // SUM over no rows yields SQL NULL, and getDouble returns 0.0 for NULL, so a
                    // customer with no earlier entries starts at zero.
                    if (rs.next()) {
                        openingBalance = rs.getDouble("amt");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Empty when there is no cutoff, so the heading then reads with no date in
            // parentheses.
            String openingBalanceTitle = localDateForOpeningBalance == null ? "" : " (" + sql.getDateFormate(localDateForOpeningBalance) + ") ";

            if ("Urdu".equals(this.model.getLanguageName())) {
                // The spans 4 + 3 fill one seven-column row and the balance cell fills the next. A
                // span change here would shift every following cell into the wrong column.
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("پتہ : " + address, 4));
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("فون نمبر : " + model.getPhone(), 3));
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("تاریخ پر صارف کا بیلنس " + openingBalanceTitle + ": " + formatter1.getAmtVal(openingBalance).toPlainString(), 7));

                // Urdu counterparts of the seven English column headings below, in the same order.
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قابل وصول"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ایڈجسٹمنٹ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بقیہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تبصرہ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Address : " + address, 4));
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Phone No : " + model.getPhone(), 3));
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Customer Balance On Date " + openingBalanceTitle + ": " + formatter1.getAmtVal(openingBalance).toPlainString(), 7));

                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Receivable"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Adjustment"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Balance"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Comment"));
            }

            my_report_table.setSpacingBefore(10.0f);       // Space before the table, like margin-top in CSS
            my_report_table.setSpacingAfter(10.0f);        // Space after the table, like margin-bottom in CSS
            my_report_table.setWidthPercentage(100);


            // Zero and positive amounts go to Receivable, and negative ones go to Adjustment as
            // positive values. Example with an opening balance of 100 and amounts 50 then -20: row
            // 1 shows 50, 0, 150, and row 2 shows 0, 20, 130.
            int srNo = 0;
            ObservableList<CustomerLedgerModel> selected1 = this.tblCustomerLedger1.getItems();
            double recAmout = 0.0;
            double adjAmout = 0.0;
            double perbalance = 0.0;
            double balance = 0.0;
            for (CustomerLedgerModel model1 : selected1) {
                srNo++;
                if (model1.getAmount() >= 0.0) {
                    adjAmout = 0.0;
                    recAmout = model1.getAmount();
                } else {
                    recAmout = 0.0;
                    adjAmout = model1.getAmount() * -1;
                }
                // The opening balance is carried into the first row only
                balance = perbalance + recAmout - adjAmout + openingBalance;
                // perbalance carries the running total into the next row; after each step it
                // equals the balance just printed.
                perbalance = perbalance + recAmout - adjAmout + openingBalance;
                if ("Urdu".equals(this.model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + srNo));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(sql.getDateFormate(model1.getDate())));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(model1.getDescription()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(recAmout).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(adjAmout).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(balance).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(model1.getComment()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng("" + srNo));
                    my_report_table.addCell(reportsFun.tDataCellEng(sql.getDateFormate(model1.getDate())));
                    my_report_table.addCell(reportsFun.tDataCellEng(model1.getDescription()));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(recAmout).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(adjAmout).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(balance).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(model1.getComment()));
                }
                openingBalance = 0.0;

            }

            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);

            // Closing flushes the last page, so the stream or file holds a complete PDF for the
            // footer pass below.
            document.close();

            if (Setting.WEB_RUN) {
                // The finished file is read fully before it is reopened for writing, because
                // opening the FileOutputStream truncates it. reportFooterPage then writes the
                // stamped copy back, placing the footer 35 points from the right edge and 15
                // points from the bottom.
                byte[] bytes = FileUtils.readFileToByteArray(this.file);
                FileOutputStream fout = new FileOutputStream(this.file);
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15.0f);
                // The public URL is made in a callback after the web UI updates. If the file URI
                // cannot become a URL, the error is logged and openReport receives null.
                WebAPI.getWebAPI(this.model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;

                    try {
                        path = WebAPI.getWebAPI(this.model.getStageMdi()).createPublicFile(this.file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    // The bytes are copied out and the stream is reset, so the footer output
                    // replaces the original PDF rather than being appended to it.
                    byte[] bytes = outputStream.toByteArray();
                    outputStream.reset();
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15.0f);
                    reportsFun.openReport(outputStream);
                } else {
                    // Same read-then-rewrite step as the web path. The PDF opens only where the
                    // platform provides PdfViewerService; otherwise it is just saved.
                    byte[] bytes = FileUtils.readFileToByteArray(this.file);
                    FileOutputStream fout = new FileOutputStream(this.file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15.0f);
                    Services.get(PdfViewerService.class).ifPresent(t -> {
                        t.openPdf(file);
                    });
                }
            }


        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CustomerLedgerReport.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    /**
     * Returns the date Day days before today as yyyy-MM-dd; for example, Day = 7 gives the date
     * one week ago, and a negative Day gives a future date.
     */
    private String getRemainingDays(int Day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -Day);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }
}
