/*
 * Renders the rows currently held by the revenue TableView into an A4 PDF with a title, a
 * five-column table and a total row, then opens it. Whatever the table holds is printed, so any
 * filtering must happen before reportGenerate is called. The PdfWriter always writes into an
 * in-memory buffer. After the document is closed, ReportsFun.pagePortraitFooter adds the footer
 * and the result goes to a file on web runs, back into a buffer that is opened directly on
 * desktop, or to a stream chosen through PdfViewerService on other platforms. A language name of
 * "Urdu" switches every text cell to the Urdu cell builders.
 */
package com.briverio.esalesanalyst.module.revenue.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class RevenueReport {

    private final TableView<RevenueModel> tblRevenue;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only on web runs, where it receives the finished PDF and is later turned into a public
     * URL for opening.
     */
    private File file = null;

    private final Model model;
    private final PlatformSpecific platformSpecific;

    public RevenueReport(Model model, TableView<RevenueModel> table, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblRevenue = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop, where the footer step works on the byte buffer instead of a
        // separate stream.
        OutputStream outputStream = null;

        try {
            Formatter formatter = new Formatter();
            double revenueTotalAmount = 0;
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Document document;

            // A4 page with 50-point margins on all four sides.
            document = new Document(PageSize.A4, 50, 50, 50, 50);

            PdfWriter writer;
            if (Setting.WEB_RUN) {
                this.file = this.platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(this.file);
                // On web runs the writer still targets the byte buffer, and the file stream
                // receives the footer-stamped copy only after the document is closed.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {

                // The user chooses the destination through the PDF viewer service. If none is
                // available, a RuntimeException is thrown, and it is not caught by this method's
                // catch clause.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(p -> p.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));

                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            }

            document.open();

            reportsFun.reportHeader(document);

            PdfPTable myReportTable = new PdfPTable(5);
            // Column widths in the ratio 4:7:10:15:6 for number, date, category, description and
            // amount, so the description column gets 15 of the 42 parts, about 36%.
            myReportTable.setTotalWidth(new float[]{4, 7, 10, 15, 6});
            // The table spans 110% of the width between the margins.
            myReportTable.setWidthPercentage(110);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable tableForTitle1 = new PdfPTable(1);
            tableForTitle1.setWidthPercentage(100);
            tableForTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The date-range subtitle is used only when both pickers have values; otherwise the
            // subtitle names the item selected in the search-record combo box.
            if (this.dpkStartDate.getValue() != null && this.dpkEndDate.getValue() != null) {
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(this.dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(this.dpkEndDate.getValue().toString()));

                if ("Urdu".equals(this.model.getLanguageName())) {

                    tableForTitle.addCell(reportsFun.headerTextUrdu("آمدنی کی تفصیلات"));
                    // Both dates use the dd/MM/yyyy pattern: two-digit day and month,
                    // slash-separated, four-digit year.
                    tableForTitle.addCell(reportsFun.headerTextUrdu(dateFormatter.format(datePicker1.getValue())
                            + " -  " + dateFormatter.format(datePicker2.getValue())));

                } else {

                    tableForTitle.addCell(reportsFun.headerTextEng("Revenue Details"));
                    // Unlike the other title cells, the English date range is added as a plain
                    // string rather than through headerTextEng.
                    tableForTitle.addCell(dateFormatter.format(datePicker1.getValue()) + " - "
                            + dateFormatter.format(datePicker2.getValue()));
                }
            } else {
                if ("Urdu".equals(this.model.getLanguageName())) {

                    tableForTitle.addCell(reportsFun.headerTextUrdu("آمدنی کی تفصیلات"));
                    tableForTitle.addCell(reportsFun.headerTextUrdu(this.cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));

                } else {

                    tableForTitle.addCell(reportsFun.headerTextEng("Revenue Details"));
                    tableForTitle.addCell(reportsFun.headerTextEng(this.cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                }
            }

            document.add(tableForTitle);
            document.add(tableForTitle1);

            if ("Urdu".equals(this.model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قسم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("وضاحت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("رقم"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Category"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Description"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));

            }

            // Gives each data row a 1-based number, so the first row shows 1.
            int count = 0;
            SQL sql = new SQL(this.model);

            for (int i = 0, n = this.tblRevenue.getItems().size(); i < n; i++) {

                RevenueModel revenueModel = this.tblRevenue.getItems().get(i);

                // Row dates are formatted by SQL.getDateFormat, not by the dd/MM/yyyy pattern used
                // for the title.
                String revenueDate = sql.getDateFormat(revenueModel.getDate());
                String revenueCategory = revenueModel.getCategory();
                String revenueDescription = revenueModel.getDescription();
                double revenueAmount = revenueModel.getAmount();

                // The total adds the raw double amounts, and each cell and the total are formatted
                // separately. For example, rows of 10.5 and 20.25 give a total of 30.75.
                revenueTotalAmount += revenueAmount;
                count++;

                if ("Urdu".equals(this.model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(count)));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(revenueDate));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(revenueCategory));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(revenueDescription));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(revenueAmount).toPlainString()));
                } else {
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(count)));
                    myReportTable.addCell(reportsFun.tDataCellEng(revenueDate));
                    myReportTable.addCell(reportsFun.tDataCellEng(revenueCategory));
                    myReportTable.addCell(reportsFun.tDataCellEng(revenueDescription));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(revenueAmount).toPlainString()));
                }
            }

            if ("Urdu".equals(this.model.getLanguageName())) {
                // The total cell is added after all data rows, so it appears at the bottom of the
                // table.
                myReportTable.addCell(reportsFun.tCellSpanUrdu("کل آمدنی :  " + formatter.getAmtVal(revenueTotalAmount).toPlainString(), 8));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEng("Total Revenue : " + formatter.getAmtVal(revenueTotalAmount).toPlainString(), 8));
            }

            document.add(myReportTable);
            // Closing writes the complete PDF into the byte buffer, and the footer step below
            // needs those complete bytes, so this must come first.
            document.close();

            if (Setting.WEB_RUN) {
                // Passes the finished bytes and the target file stream, together with the page
                // width less 35 and the value 15, to pagePortraitFooter.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Creating the public file and opening the report are deferred through
                // runAfterUpdate. If building the file URL fails, path stays null and openReport
                // receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(this.file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {
                // On desktop no bytes are passed, and the stream returned by pagePortraitFooter
                // replaces the buffer before it is opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Save PDF to chosen OutputStream
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);

                // Auto-open PDF dialog
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            // Only document and I/O errors are caught; they are logged, and no report is opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
