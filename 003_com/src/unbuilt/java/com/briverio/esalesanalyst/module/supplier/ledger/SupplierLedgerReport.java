/*
 * Builds a supplier ledger PDF with iText from rows already loaded in a JavaFX table, headed by
 * the supplier's balance before the chosen period. reportGenerate writes the header, title and
 * date-range line, then queries the sum of earlier ledger amounts for the selected supplier. It
 * emits one row per ledger entry with a running balance. The output goes to a file on web and
 * mobile runs or to memory on desktop, is reread once for a page-footer pass, and is then opened
 * in a viewer.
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
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Holds the UI controls whose current state drives one report; every value is read at generation
 * time, so the tables, combo box and pickers must already be filled when reportGenerate runs.
 */
public class SupplierLedgerReport {

    /**
     * Supplies the ledger rows printed in the report, in table order.
     */
    private TableView<SupplierLedgerModel> tblSupplierLedger;
    /**
     * Supplies the supplier whose name heads the report and keys the opening-balance query.
     */
    private TableView<SupplierLedgerModel> tblSupplierLedger1;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Target PDF on web and mobile runs; it stays null on desktop, where the report is built in
     * memory.
     */
    private java.io.File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private Connection dbCon;
    private Trans hTrans;

    /**
     * Builds its own PlatformSpecific, Connection and Trans helpers from the given model, and
     * keeps the controls by reference.
     */
    public SupplierLedgerReport(Model model, TableView<SupplierLedgerModel> tblLedger, TableView<SupplierLedgerModel> tblSupplier, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new Connection(model);
        hTrans = new Trans(model);
        this.tblSupplierLedger = tblLedger;
        this.tblSupplierLedger1 = tblSupplier;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Writes the whole report in one pass; any DocumentException or IOException is logged and no
     * viewer is opened.
     */
    public void reportGenerate() {
        // Receives the PDF only in the desktop branch; the other branches write straight to a
        // file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter objFormatter = new Formatter();
            String date = "";
            String description = "";
            int totalAmount = 0;

            PdfPTable table_For_Title = new PdfPTable(1);

            // A4 with 50-point left and right margins and 30-point top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            // The writer must be bound to its output before document.open, so the platform is
            // chosen first.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/SupplierLedger.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, out);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/SupplierLedger.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }

            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            // Seven columns with relative widths 5,8,15,8,8,8,11 (sum 63), so Description gets
            // about 24% of the table width and # about 8%.
            PdfPTable my_report_table = new PdfPTable(7);//column
            //table width
            my_report_table.setTotalWidth(new float[]{5, 8, 15, 8, 8, 8, 11});

            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("قابل ادائیگی کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Accounts Payable Report"));
            }

            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable TableForDate = new PdfPTable(1);
            TableForDate.setWidthPercentage(200);
            TableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            //datePicker
            if ((dpkStartDate.getValue() != null && dpkEndDate.getValue() != null)) {
                // With both pickers set, the range line shows both dates as dd/MM/yyyy; otherwise
                // it names the selected period option followed by a "Report" suffix.
                DatePicker sDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker eDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    TableForDate.addCell(reportsFun.headerTextUrdu(pattern.format(sDate.getValue()) + " -  " + pattern.format(eDate.getValue())));
                } else {
                    TableForDate.addCell(reportsFun.headerTextEng(pattern.format(sDate.getValue()) + " - " + pattern.format(eDate.getValue())));
                }
            } else if ("English".equals(model.getLanguageName())) {
                TableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
            } else {
                TableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
            }

            document.add(TableForDate);

            String Name = "";
            // If several suppliers are selected, the loop leaves the last one's name; with none
            // selected, Name stays empty.
            ObservableList<SupplierLedgerModel> dataSelected = tblSupplierLedger1.getSelectionModel().getSelectedItems();
            for (SupplierLedgerModel model : dataSelected) {
                Name = model.getClmname();
            }

            // Opening balance is the sum of ledger entries before the start of the selected period
            double openingBalance = 0;
            // Holds an extra SQL condition limiting the sum to entries before the period start; an
            // empty value means no opening balance is queried.
            String statement = "";
            LocalDate openingBalanceDate = null;
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
                statement = " AND date < '" + LocalDate.now() + "' ";
                openingBalanceDate = LocalDate.now();
            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                LocalDate currentDate = LocalDate.now();
                // The month is zero-padded, so month 3 gives a cutoff of the first day written as
                // YYYY-03-01.
                statement = " AND date < '" + currentDate.getYear() + "-" + (currentDate.getMonthValue() < 10 ? "0" + currentDate.getMonthValue() : currentDate.getMonthValue()) + "-01' ";
                openingBalanceDate = LocalDate.parse(currentDate.getYear() + "-" + (currentDate.getMonthValue() < 10 ? "0" + currentDate.getMonthValue() : currentDate.getMonthValue()) + "-01");
            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("previous_month")) {
                // Previous month starts at day 1 of the month before now, and the same date is
                // used as the cutoff.
                openingBalanceDate = LocalDate.now().minusMonths(1).withDayOfMonth(1);
                statement = " AND date < '" + openingBalanceDate + "' ";
            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                LocalDate currentDate = LocalDate.now();
                openingBalanceDate = LocalDate.parse(currentDate.getYear() + "-01-01");
                statement = " AND date < '" + currentDate.getYear() + "-01-01' ";
            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                // A custom period without both dates leaves the condition empty, so the opening
                // balance stays 0 and no date is shown.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    openingBalanceDate = dpkStartDate.getValue();
                    statement = " AND date < '" + dpkStartDate.getValue() + "'";
                }
            } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                // Overall covers the whole ledger, so there is no earlier balance and no date
                // label.
                statement = "";
                openingBalanceDate = null;
            }
            SQL objSQL = new SQL(model);
            if (!statement.isEmpty()) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // The supplier id is looked up by the selected name, and the sum is limited to
                    // that id plus the cutoff condition.
                    int selectedID = objSQL.getEntityId("tbl_supplier", "name = " + objSQL.getPString(Name));
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_supplier_ledger"
                            + " WHERE supplier_id = '" + selectedID + "' " + statement);
                    // A SUM over no rows gives SQL NULL, which getDouble reads as 0.
                    if (rs.next()) {
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    // On a database error the opening balance stays 0 and the report is still
                    // produced.
                    java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The balance line shows the cutoff date in brackets only when a period start exists.
            String balanceOnDate = openingBalanceDate == null ? "" : " (" + objSQL.getDateFormate(openingBalanceDate) + ") ";
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("فروخت کار کا نام : " + Name, 7));
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("سپلائر کی تاریخ پر بیلنس " + balanceOnDate + ": " + objFormatter.getAmtVal(openingBalance).toPlainString(), 7));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قابل ادائیگی"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ایڈجسٹمنٹ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بقیہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تبصرہ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Supplier Name : " + Name, 7));
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Supplier Balance On Date " + balanceOnDate + ": " + objFormatter.getAmtVal(openingBalance).toPlainString(), 7));
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Payable"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Adjustment"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Balance"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Comment"));
            }
            // A width percentage above 100 lets the table extend into the page margins.
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            int sNo = 0;
            double clmPayable = 0.0;
            double clmAdjustment = 0.0;
            double clmBalance = 0.0;
            // Running sum of all earlier rows' net amounts, with the opening balance included
            // once; it differs from clmBalance only in case.
            double clmbalance = 0.0;
            int itemCount = tblSupplierLedger.getItems().size();
            // Rows are printed in table order, so the running balance follows whatever sort the
            // table currently shows.
            for (int i = 0; i < itemCount; i++) {
                SupplierLedgerModel di = tblSupplierLedger.getItems().get(i);
                date = objSQL.getDateFormate(di.getClmDate());
                description = di.getClmDescription();
                double amount = di.getClmAmount();
                totalAmount += amount;
                sNo += 1;
                // Positive and zero amounts go to Payable and negative amounts go to Adjustment as
                // a positive figure; amount -20 gives Payable 0 and Adjustment 20.
                if (di.getClmAmount() >= 0) {
                    clmAdjustment = 0.0;
                    clmPayable = di.getClmAmount();
                } else {
                    clmPayable = 0.0;
                    clmAdjustment = (di.getClmAmount() * (-1));
                }
                // Opening 100 with amounts 50 then -20 gives Balance 150 on row one, then 130 on
                // row two, because the opening balance is zeroed after the first row.
                clmBalance = ((clmPayable - clmAdjustment) + openingBalance) + clmbalance;
                clmbalance += (clmPayable - clmAdjustment) + openingBalance;
                if ("English".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellEng("" + sNo));
                    my_report_table.addCell(reportsFun.tDataCellEng(date));
                    my_report_table.addCell(reportsFun.tDataCellEng(description));
                    my_report_table.addCell(reportsFun.tDataCellEng(objFormatter.getAmtVal(clmPayable).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(objFormatter.getAmtVal(clmAdjustment).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(objFormatter.getAmtVal(clmBalance).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellEng(di.getClmComment()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + sNo));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(date));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(description));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(objFormatter.getAmtVal(clmPayable).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(objFormatter.getAmtVal(clmAdjustment).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(objFormatter.getAmtVal(clmBalance).toPlainString()));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(di.getClmComment()));
                }
                // the opening balance is carried into the first row only
                openingBalance = 0;
            }

            // Called before the table is added and before the document is closed.
            reportsFun.reportFooterForPortrait(writer, document);
            //finally, row to the table
            document.add(my_report_table);

            document.close();

            // Each branch rereads the finished PDF and writes it again through reportFooterPage at
            // x = page width minus 35 and y = 15; for A4, whose width is 595 points, x is 560.
            if (Setting.WEB_RUN) {
                byte[] document_by_array = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(document_by_array, fout, writer.getPageSize().getWidth() - 35, 15);
                // The public file URL is created and opened in a callback scheduled through the
                // web API rather than inline.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String url = null;
                    try {
                        // If the file path cannot be turned into a URL, the error is logged and
                        // openReport receives null.
                        url = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(url);
                });
            } else if (Setting.IS_DESKTOP) {
                // The desktop output exists only in memory. A byte snapshot of the finished
                // document is taken and the stream reset before the footer pass writes to it.
                byte[] document_by_array = out.toByteArray();
                out.reset();
                reportsFun.reportFooterPage(document_by_array, out, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(out);
            } else {
                // The whole file is read into memory first because the FileOutputStream on the
                // next line truncates the same file.
                byte[] document_by_array = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(document_by_array, fout, writer.getPageSize().getWidth() - 35, 15);

                // The PDF opens only when the platform provides a viewer service; otherwise the
                // file is left on disk without being shown.
                Services.get(PdfViewerService.class)
                        .ifPresent((t) -> {
                            t.openPdf(file);
                        });
            }
        } catch (DocumentException | FileNotFoundException ex) {
            // Failures are only logged, and the caller gets no sign that the report was not
            // produced.
            java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(SupplierLedgerReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
