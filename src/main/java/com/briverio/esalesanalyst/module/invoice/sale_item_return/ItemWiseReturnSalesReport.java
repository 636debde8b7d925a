/*
 * Turns the rows currently listed in an item-wise sale return table into a landscape A4 PDF and
 * opens it. The constructor only stores the table, the search combo and the two date pickers, and
 * reportGenerate reads them when it is called. For each listed return it looks up the paid and
 * balance amounts in tbl_item_wise_return, then lays out the title, the data rows and a totals row
 * with the ReportsFun helpers. In every branch the PDF is first built in memory.
 * pageLandscapeFooter then writes it to a file on the web, to a stream it returns on desktop, or
 * to a stream the user picked on mobile.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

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
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

/**
 * Builds a landscape A4 PDF of the item-wise sale returns currently shown in the return list, one
 * row per return with its cash and credit part and a totals row at the end.
 */
public class ItemWiseReturnSalesReport {

    private final TableView<ItemWiseReturnDetailModel> tblInvoiceDetail;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only in the web branch of reportGenerate and read later by the runAfterUpdate callback
     * to publish the finished PDF; it stays null on desktop and mobile.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * One DbConnection serves the whole report; every data row opens and closes its own connection
     * from it.
     */
    private final DbConnection dbCon;

    public ItemWiseReturnSalesReport(Model model, TableView<ItemWiseReturnDetailModel> table,
            ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(model);
        tblInvoiceDetail = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Nothing queries the list itself, so the table must already hold the rows to print.
     * IOException and DocumentException are logged and end the report quietly. The
     * RuntimeException thrown on mobile when no output stream is available is not caught here and
     * reaches the caller.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;

        try {

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // Running sums over the printed rows; with an empty table they stay 0 and the totals
            // row shows the formatted zero amounts.
            double totalCashReturn = 0, totalCreditReturn = 0, totalReturn = 0;

            // A4 turned to landscape, 842 by 595 points, with a 50-point margin on every side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            // Each branch points the PdfWriter at the in-memory buffer rather than at the final
            // target, because the footer step further down takes the complete bytes after
            // document.close(). The web and mobile branches also open the final stream here.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // choosePdfDir yields an optional stream for the report file name; if the service
                // or the stream is absent, the RuntimeException leaves reportGenerate before
                // anything is drawn.
                outputStream = Services.get(PdfViewerService.class).flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader or any add call, and the header is
            // added first so it sits above the title.
            document.open();
            reportsFun.reportHeader(document);

            PdfPTable my_report_table = new PdfPTable(8);
            // The array needs one entry per column, eight here. With the 100 percent width set
            // below, the entries act as proportions of the page width: the customer name gets 17
            // of 64 parts, about 27 percent, and the serial and bill columns get 4 parts each.
            my_report_table.setTotalWidth(new float[]{4, 4, 7, 17, 8, 8, 8, 8});

            // Any language name other than exactly "Urdu", null included, gives English headers;
            // the same test picks the cell style for every later row and for the totals.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بل #"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("گاہک کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("علاقہ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کیش واپسی"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کریڈٹ واپسی"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کل واپسی"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Bill #"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Area"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Cash Return"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Credit Return"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Total Return"));
            }
            my_report_table.setWidthPercentage(100);

            // One-column table that stacks the report title over the subtitle. It is added to the
            // document before the data table, so it prints above it even though it is built after.
            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The date range is the subtitle only when both pickers hold a date, else the chosen
            // search option is.
            String subTitle;
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                subTitle = dateFormatter.format(dpkStartDate.getValue()) + " - " + dateFormatter.format(dpkEndDate.getValue());
            } else {
                subTitle = cbxSearchRecord.getSelectionModel().getSelectedItem()
                        + ("Urdu".equals(model.getLanguageName()) ? " کی رپورٹ" : " Report");
            }
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("سیلز واپسی رپورٹ"));
                table_For_Title.addCell(reportsFun.headerTextUrdu(subTitle));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Item Wise Return Report"));
                table_For_Title.addCell(reportsFun.headerTextEng(subTitle));
            }
            document.add(table_For_Title);

            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);
            int serial = 0;
            // Rows are read from the table's current items, so the report follows the list's
            // filters and sort.
            for (ItemWiseReturnDetailModel detailModel : tblInvoiceDetail.getItems()) {
                // serial is the 1-based position in the printed list, separate from the bill
                // number taken from getClmNo1.
                serial++;
                // Reset for each row. A return with no matching tbl_item_wise_return row, or whose
                // query fails, prints 0 cash and 0 credit rather than the previous row's amounts.
                double cashReturn = 0, creditReturn = 0;
                try (Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT paid, balance FROM tbl_item_wise_return WHERE id = ?")) {
                    ps.setInt(1, detailModel.getClmNo1());
                    ResultSet rs = ps.executeQuery();
                    // If more than one row came back for the id, the last one read would set both
                    // amounts.
                    while (rs.next()) {
                        cashReturn = rs.getDouble("paid");
                        creditReturn = rs.getDouble("balance");
                    }
                } catch (SQLException ex) {
                    // A database error is only logged; the row is still printed and counted with
                    // its zero amounts.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The total column is taken from the table model as listed, not computed from the
                // looked-up cash and credit amounts.
                double total = detailModel.getClmTotalBill();

                // The array order must match the eight headers: serial, bill, date, customer,
                // area, cash, credit, total. PdfPTable fills cells left to right and wraps after
                // the eighth, so one missing or extra entry would shift every later row.
                String[] cells = {String.valueOf(serial), String.valueOf(detailModel.getClmNo1()),
                    sql.getDateFormat(detailModel.getClmDate()), detailModel.getClmCustomerName(), detailModel.getArea(),
                    formatter.getAmtVal(cashReturn).toPlainString(), formatter.getAmtVal(creditReturn).toPlainString(),
                    formatter.getAmtVal(total).toPlainString()};
                for (String cell : cells) {
                    my_report_table.addCell("Urdu".equals(model.getLanguageName()) ? reportsFun.tDataCellUrdu(cell) : reportsFun.tDataCellEng(cell));
                }
                // The sums use the raw double values, before formatting, so rounding in the
                // printed cells does not build up in the totals.
                totalCashReturn += cashReturn;
                totalCreditReturn += creditReturn;
                totalReturn += total;
            }

            // The label spans the first five columns, so the three totals fall under their
            // headers.
            if ("Urdu".equals(model.getLanguageName())) {
                // 5 + 1 + 1 + 1 cells fill exactly one eight-column row.
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCashReturn).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCreditReturn).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalReturn).toPlainString(), 1));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCashReturn).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCreditReturn).toPlainString(), 1));
                my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalReturn).toPlainString(), 1));
            }

            // The table goes in whole, after all data rows and the totals row. document.close()
            // must come before the buffer is read, since toByteArray is only taken below.
            document.add(my_report_table);
            document.close();

            // Web writes the footed PDF into the file stream and, once the web view updates,
            // publishes that file and opens it by its public path. Desktop passes the buffer
            // itself and opens the stream it gets back. Mobile writes into the picked stream and
            // asks the PDF viewer to open it.
            if (Setting.WEB_RUN) {
                // The footer x is the page width minus 35, 842 - 35 = 807 for landscape A4, and
                // its y is 15 points from the bottom edge.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        // If building the URL fails, path stays null and is still handed to
                        // openReport.
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (IOException | DocumentException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
