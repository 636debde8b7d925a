/*
 * Builds a PDF list of the suppliers shown in a JavaFX table and then opens it. reportGenerate
 * adds a title and a period line, taken from the two date pickers or else from the combo box
 * selection. It then adds a seven-column table with one row per supplier, labelled in Urdu or
 * English according to the model's language. The closed PDF is read back, passed through
 * reportsFun.reportFooterPage, and opened in one of three ways chosen by the Setting flags: as a
 * public web file, from an in-memory stream on desktop, or as a file handed to the platform PDF
 * viewer.
 */
package com.briverio.esalesanalyst.module.supplier;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Keeps references to the screen's controls, not snapshots, so each call reads the rows, dates and
 * selection they hold at that moment.
 */
public class SupplierDetailReports {

    private TableView<SupplierModel> tblSupplier;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Assigned on web runs and on non-desktop runs, where the PDF goes to disk; the desktop path
     * writes to memory and never assigns it.
     */
    private File file = null;
    private Model model;

    private PlatformSpecific platformSpecific;

    public SupplierDetailReports(Model model, TableView<SupplierModel> table,
            ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {

        this.model = model;
        platformSpecific = new PlatformSpecific();

        this.tblSupplier = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Writes the whole report in a single pass. Any DocumentException or IOException is logged,
     * and nothing is opened after it.
     */
    public void reportGenerate() {
        // Used only on desktop, where the PDF is built in memory and the same stream later
        // receives the footer-stamped copy.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            PdfPTable table_For_Title = new PdfPTable(1);
            String name = "", company = "", email = "", phoneNo = "", address = "", cnic = "";

            // Margins are in points: 50 on each side and 30 at top and bottom.
            Document document = new Document(PageSize.A4,
                    50F, // left
                    50F, // right
                    30f, // top
                    30f); // bottom
            PdfWriter writer = null;
            // WEB_RUN takes priority over IS_DESKTOP; a file path is used for web and for
            // non-desktop runs.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/SupplierDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                } else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/SupplierDetail.pdf");
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            // The document must be open before any header, table or footer content is added.
            document.open();
            //Object Initialized 
            ReportsFun reportsFun = new ReportsFun(model);
            //HEADER
            reportsFun.reportHeader(document);
            //Table Initialization
            PdfPTable my_report_table = new PdfPTable(7);
            // The widths act as proportions of the table width: they sum to 46, so the company
            // column gets 10/46, about 22%, and the serial column 3/46, about 6.5%.
            my_report_table.setTotalWidth(new float[]{3, 5, 10, 8, 6, 8, 6});

            // The title is in Urdu only when the language name is exactly "Urdu"; any other value
            // gives the English title.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("فروخت کار کی تفصیلات"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Supplier Details"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Both pickers must hold a value for the period line to show the dates, each formatted
            // as dd/MM/yyyy and joined with a dash.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {//Checking DatePicker Is Selected or not
                DatePicker startPicker = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));//Copy of the start date
                DatePicker endPicker = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));//Copy of the end date
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format(startPicker.getValue()) + " -  " + formatter.format(endPicker.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format(startPicker.getValue()) + " - " + formatter.format(endPicker.getValue())));
                }
            } else if ("English".equals(model.getLanguageName())) {//If DatePicker is not selected
                tableForDate.addCell(reportsFun.headerTextEng((cbxSearchRecord.getSelectionModel().getSelectedItem()).toString() + " Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu((cbxSearchRecord.getSelectionModel().getSelectedItem()).toString() + " کی رپورٹ"));
            }

            document.add(tableForDate);

            // The header cells are added first, so they fill the first seven cells of the table
            // and appear above the data rows.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کار"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ای میل"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("فون نمبر"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("شناختی کارڈ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("پتہ"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Supplier"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Company Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Email"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Phone No"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("CNIC"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Address"));
            }
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Serial numbers run from 1 in table order, so they ignore each supplier's own stored
            // serial number.
            int serialno = 0;
            final int itemCount = tblSupplier.getItems().size();
            // Six of each supplier's fields are printed, one cell each, so every row completes
            // exactly one line of the seven-column table.
            for (int i = 0; i < itemCount; i++) {

                SupplierModel supplier = tblSupplier.getItems().get(i);
                name = supplier.getClmName();
                company = supplier.getClmCompany();
                email = supplier.getClmemail();
                phoneNo = supplier.getClmPhone();
                cnic = supplier.getClmCNIC();
                address = supplier.getClmAddress();

                serialno++;
                if ("English".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(name));
                    my_report_table.addCell(reportsFun.tDataCellEng(company));
                    my_report_table.addCell(reportsFun.tDataCellEng(email));
                    my_report_table.addCell(reportsFun.tDataCellEng(phoneNo));
                    my_report_table.addCell(reportsFun.tDataCellEng(cnic));
                    my_report_table.addCell(reportsFun.tDataCellEng(address));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(name));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(company));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(email));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(phoneNo));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(cnic));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(address));
                }

            }
            // Receives the writer and document before the supplier table is added.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // Closing finishes writing the PDF; the bytes read back below are complete only after
            // this call.
            document.close();
            if (Setting.WEB_RUN) {
                // The file is read fully into memory before it is reopened for writing, because
                // the FileOutputStream below truncates it.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // The footer position is 35 points left of the page's right edge and 15 points
                // above the bottom: on A4, 595 − 35 = 560.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                // The public file is created only after the WebAPI update runs; if the URL cannot
                // be built, the error is logged and openReport receives a null path.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else {
                if (Setting.IS_DESKTOP) {
                    byte[] bytes = outputStream.toByteArray();
                    // Reset empties the stream so the stamped copy replaces the raw PDF instead of
                    // being appended after it.
                    outputStream.reset();
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(outputStream);
                } else {
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15);
                    // The PDF opens only if a PdfViewerService is available on this platform;
                    // otherwise the file is written but not shown.
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }

            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SupplierDetailReports.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
