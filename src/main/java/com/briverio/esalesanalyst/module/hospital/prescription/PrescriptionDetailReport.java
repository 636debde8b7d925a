/*
 * Builds a landscape A4 PDF from the rows currently in the prescription table, with a title block,
 * one line per row and a closing total of doctor fees, then passes it to the platform's viewer.
 * The caller builds it with the shared Model and the screen's table, search combo and two date
 * pickers, then calls reportGenerate. The PDF is first written to an in-memory buffer. Those bytes
 * then go through ReportsFun.pageLandscapeFooter to a file, a chosen stream or back to memory,
 * depending on Setting.WEB_RUN and Setting.IS_DESKTOP. Every label switches between Urdu and
 * English by model.getLanguageName().
 */
package com.briverio.esalesanalyst.module.hospital.prescription;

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

public class PrescriptionDetailReport {

    private final TableView<PrescriptionDetailModel> tblPrescription;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only in the web branch and read again inside the runAfterUpdate callback to build the
     * public file URL.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;

    /**
     * Keeps references to the live controls, so reportGenerate reads whatever rows, selection and
     * dates they hold at the moment it is called.
     */
    public PrescriptionDetailReport(Model model, TableView<PrescriptionDetailModel> table, ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblPrescription = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Returns nothing. IOException and DocumentException are logged, while the RuntimeException
     * thrown on mobile when no output stream is available is not caught here and reaches the
     * caller.
     */
    public void reportGenerate() {
        ReportsFun reportFun = new ReportsFun(model);
        ByteArrayOutputStream pdfByteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop, where the finished PDF never leaves memory.
        OutputStream fileOutputStream = null;
        try {
            DateTimeFormatter dtFmt = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            double totaldoctorfee = 0;

            // Rotating A4 gives a landscape page, and the four 50-point margins are left, right,
            // top and bottom.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            // In every branch the writer targets the memory buffer. The web and mobile branches
            // also prepare a second stream, which later receives the footered bytes.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportFun.getPdfName1());
                fileOutputStream = new FileOutputStream(file);                           
                writer = PdfWriter.getInstance(document, pdfByteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {                           
                writer = PdfWriter.getInstance(document, pdfByteArrayOutputStream);
            } else {
                // If PdfViewerService is missing or choosePdfDir yields nothing, the orElseThrow
                // aborts before the document is opened.
                fileOutputStream = Services.get(PdfViewerService.class)
                        .flatMap(service->service.choosePdfDir(reportFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, pdfByteArrayOutputStream);
            }
            // The document must be open before the header or any table is added.
            document.open();
            reportFun.reportHeader(document);            
            PdfPTable myReportTable = new PdfPTable(9);
            // The widths act as proportions of the 100% width set below. They total 80 units, so
            // the name, address and doctor columns each get 15/80 (about 19%) and the OPD column
            // 3/80.
            myReportTable.setTotalWidth(new float[]{4, 3, 6, 15, 8, 9, 15, 15, 5});
            // The order of the header cells must match the order of the data cells in the loop, or
            // values land under the wrong headings.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("او پی ڈی #"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("نام"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("فون نمبر"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("شناختی کارڈ نمبر"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("پتہ"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("ڈاکٹر کا نام"));
                myReportTable.addCell(reportFun.tHeaderCellUrdu("ڈاکٹر کی فیس"));
            } else {
                myReportTable.addCell(reportFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportFun.tHeaderCellEng("OPD #"));
                myReportTable.addCell(reportFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportFun.tHeaderCellEng("Patient Name"));
                myReportTable.addCell(reportFun.tHeaderCellEng("Phone No"));
                myReportTable.addCell(reportFun.tHeaderCellEng("CNIC"));
                myReportTable.addCell(reportFun.tHeaderCellEng("Address"));
                myReportTable.addCell(reportFun.tHeaderCellEng("Doctor Name"));
                myReportTable.addCell(reportFun.tHeaderCellEng("Doctor Fee"));
            }
            myReportTable.setWidthPercentage(100f);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100f);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The date range is used only when both pickers hold a value. If either is empty, the
            // title uses the combo's selection, and with nothing selected, string concatenation
            // prints "null".
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                // Parsing the date's ISO text gives back the same LocalDate, and dtFmt then prints
                // it as two-digit day, two-digit month and four-digit year, separated by slashes.
                DatePicker dpkStartDate1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker dpkEndDate1 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportFun.headerTextUrdu("نسخہ رپورٹ"));
                    tableForTitle.addCell(reportFun.headerTextUrdu(dtFmt.format(dpkStartDate1.getValue()) + " -  " + dtFmt.format(dpkEndDate1.getValue())));
                } else {
                    tableForTitle.addCell(reportFun.headerTextEng("Prescription Report"));
                    tableForTitle.addCell(reportFun.headerTextEng(dtFmt.format(dpkStartDate1.getValue()) + " - " + dtFmt.format(dpkEndDate1.getValue())));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportFun.headerTextUrdu("نسخہ رپورٹ"));
                    tableForTitle.addCell(reportFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                } else {
                    tableForTitle.addCell(reportFun.headerTextEng("Prescription Report"));
                    tableForTitle.addCell(reportFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                }
            }
            tableForTitle.setWidthPercentage(100f);
            // The title table is added before the data table, so it prints above the rows.
            document.add(tableForTitle);

            Formatter format = new Formatter();
            int srno = 0;
            int size = tblPrescription.getItems().size();
            SQL sql = new SQL(model);
            // Walks the table's items list in its current order. srno numbers the printed rows
            // from 1, whatever the model's own fields hold.
            for (int x = 0; x < size; x++) {
                PrescriptionDetailModel row = tblPrescription.getItems().get(x);
                srno++;
                // The raw fee is read once for the total, while the cell shows the value formatted
                // through getAmtVal.
                double doctorFee = row.getDoctorFee();                
                if ("Urdu".equals(model.getLanguageName())) {
                    myReportTable.addCell(reportFun.tDataCellUrdu(String.valueOf(srno)));
                    myReportTable.addCell(reportFun.tDataCellUrdu(String.valueOf(row.getOpdNumber())));
                    myReportTable.addCell(reportFun.tDataCellUrdu(sql.getDateFormat(row.getDate())));
                    myReportTable.addCell(reportFun.tDataCellUrdu(row.getName()));
                    myReportTable.addCell(reportFun.tDataCellUrdu(row.getContactNumber()));
                    myReportTable.addCell(reportFun.tDataCellUrdu(row.getCnic()));
                    myReportTable.addCell(reportFun.tDataCellUrdu(row.getAddress()));
                    myReportTable.addCell(reportFun.tDataCellUrdu(row.getDoctorName()));
                    myReportTable.addCell(reportFun.tDataCellUrdu(format.getAmtVal(row.getDoctorFee()).toPlainString()));
                } else {
                    myReportTable.addCell(reportFun.tDataCellEng(String.valueOf(srno)));
                    myReportTable.addCell(reportFun.tDataCellEng(String.valueOf(row.getOpdNumber())));
                    myReportTable.addCell(reportFun.tDataCellEng(sql.getDateFormat(row.getDate())));
                    myReportTable.addCell(reportFun.tDataCellEng(row.getName()));
                    myReportTable.addCell(reportFun.tDataCellEng(row.getContactNumber()));
                    myReportTable.addCell(reportFun.tDataCellEng(row.getCnic()));
                    myReportTable.addCell(reportFun.tDataCellEng(row.getAddress()));
                    myReportTable.addCell(reportFun.tDataCellEng(row.getDoctorName()));
                    myReportTable.addCell(reportFun.tDataCellEng(format.getAmtVal(row.getDoctorFee()).toPlainString()));
                }                
                // The total adds raw doubles and is formatted only once, after the loop. For
                // example, fees of 500.0 and 750.0 pass 1250.0 to getAmtVal. An empty table still
                // prints a total row for 0.
                totaldoctorfee = totaldoctorfee + doctorFee;
            }
            if ("Urdu".equals(model.getLanguageName())) {
                // A label spanning 8 columns plus a 1-column amount fills exactly the 9 columns,
                // which completes the last row.
                myReportTable.addCell(reportFun.tCellSpanUrduCenter("کل", 8));
                myReportTable.addCell(reportFun.tCellSpanUrduCenter(format.getAmtVal(totaldoctorfee).toPlainString(), 1));
            } else {
                myReportTable.addCell(reportFun.tCellSpanEngCenter("Total", 8));
                myReportTable.addCell(reportFun.tCellSpanEngCenter(format.getAmtVal(totaldoctorfee).toPlainString(), 1));
            }
            document.add(myReportTable);
            // Closing the document completes the bytes in pdfByteArrayOutputStream, so the footer
            // step must come after this call.
            document.close();

            if (Setting.WEB_RUN) {
                // The footer x position is the page width minus 35. For rotated A4 that width is
                // 842 points, so x is 807, at y = 15.
                reportFun.pageLandscapeFooter(pdfByteArrayOutputStream.toByteArray(), fileOutputStream, writer.getPageSize().getWidth() - 35, 15);
                // After the footered file is written, the callback publishes it through WebAPI and
                // opens the returned path. If the URL cannot be formed, path stays null and
                // openReport receives null.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());                                                                                                          
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }                   
                    reportFun.openReport(path);                    
                });
            } else if (Setting.IS_DESKTOP) {
                // The returned stream replaces the buffer, so the desktop viewer opens the
                // footered bytes rather than the raw ones.
                pdfByteArrayOutputStream = reportFun.pageLandscapeFooter(null, pdfByteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportFun.openReport(pdfByteArrayOutputStream);                
            } else {                                   
                // Writes the footered PDF to the stream chosen earlier, then asks the viewer
                // service, if present, to open it.
                reportFun.pageLandscapeFooter(pdfByteArrayOutputStream.toByteArray(), fileOutputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);                
            }
            
        } catch (IOException | DocumentException ex) {
            // Logged at SEVERE with no message, and the method returns without opening any report.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
