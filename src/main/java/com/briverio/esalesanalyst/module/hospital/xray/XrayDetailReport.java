/*
 * Builds a PDF summary of the X-ray rows currently held in a table and hands it to the platform's
 * viewer. reportGenerate writes a header, a title and a line naming the date range or the selected
 * search option. It then adds one six-column row per table item and a total of the paid amounts,
 * using English or mirrored Urdu layout according to the model's language name. The PDF is always
 * rendered into an in-memory buffer first. Only after the document is closed is a footer applied,
 * and the result is then published as a file on web runs, opened directly on desktop, or written
 * to a user-chosen stream on other platforms.
 */
package com.briverio.esalesanalyst.module.hospital.xray;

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

public class XrayDetailReport {

    //Variables
    private final TableView<XrayDetailModel> tblXray;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Assigned only in the web branch of reportGenerate and read later by the deferred callback
     * that publishes it, so it stays null on other platforms.
     */
    private File file = null;
    private final Model model;

    private final PlatformSpecific platformSpecific;

    public XrayDetailReport(Model model, TableView<XrayDetailModel> tblXray, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;

        this.platformSpecific = new PlatformSpecific();

        this.tblXray = tblXray;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        SQL sql = new SQL(model);
        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop. On web it is the report file, and on other platforms it is the
        // stream supplied by the PDF viewer service.
        OutputStream outputStream = null;

        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer;

            if (Setting.WEB_RUN) {
                // The file stream is opened before any content exists, because iText writes into
                // the in-memory buffer and those bytes reach this stream only through the footer
                // step after close.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If the service is missing or choosePdfDir yields nothing, this RuntimeException
                // is not caught by the catch below and leaves the method.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(pdfService -> pdfService.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();

            //Report header
            reportsFun.reportHeader(document);

            //Report Title
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            //Header Caption
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("ایکسرے تفصیلی رپورٹس"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("X-Ray Detail Reports"));
            }
            document.add(tableForTitle);

            //Render Search string....
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            //Search on basis of...
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                DatePicker dpkStartDateC = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkEndDateC = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(dateFormatter.format(dpkStartDateC.getValue()) + " - " + dateFormatter.format(dpkEndDateC.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(dateFormatter.format(dpkStartDateC.getValue()) + " - " + dateFormatter.format(dpkEndDateC.getValue())));
                }
            } else {
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                }
            }
            document.add(tableForDate);

            //Render Table....
            PdfPTable myReportTable = new PdfPTable(6);
            // The Urdu branch reverses these relative widths and adds header and data cells in
            // reverse order, so the columns read right to left.
            myReportTable.setTotalWidth(new float[]{3, 6, 7, 20, 20, 8});
            myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.setTotalWidth(new float[]{8, 20, 20, 7, 6, 3});
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کل رقم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مریض کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈاکٹر کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("پرچی #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Report #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Doctor Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Patient Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Net Amount"));
            }

            //Loop Records
            double payableSalaryTotal = 0;
            int tableRows = tblXray.getItems().size();
            for (int i = 0; i < tableRows; i++) {
                // Rows are read in the table's current item order, and the first row is numbered 1
                // through i + 1.
                XrayDetailModel detail = tblXray.getItems().get(i);
                if ("Urdu".equals(model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(detail.getPaid())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(detail.getPatientName()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(detail.getDoctorName()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(sql.getDateFormat(detail.getDate())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(detail.getId())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(i + 1)));
                } else {
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(i + 1)));
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(detail.getId())));
                    myReportTable.addCell(reportsFun.tDataCellEng(sql.getDateFormat(detail.getDate())));
                    myReportTable.addCell(reportsFun.tDataCellEng(detail.getDoctorName()));
                    myReportTable.addCell(reportsFun.tDataCellEng(detail.getPatientName()));
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(detail.getPaid())));
                }
                payableSalaryTotal += detail.getPaid();
            }

            //Show Total
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(payableSalaryTotal).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 5));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 5));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(payableSalaryTotal).toPlainString(), 0));
            }

            document.add(myReportTable);
            // Closing completes the PDF in byteArrayOutputStream, and every footer step below
            // reads that buffer, so they must run after close.
            document.close();

            if (Setting.WEB_RUN) {
                // The footer is placed at the page width minus 35, which is 560 points on A4, with
                // 15 as the second coordinate.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The callback runs after runAfterUpdate and turns the file assigned above into a
                // public path before opening it. If building the URL fails, the error is logged
                // and openReport receives null.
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
                // On desktop the footer helper gets null bytes together with the buffer itself,
                // and the stream it returns replaces the buffer before being opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
