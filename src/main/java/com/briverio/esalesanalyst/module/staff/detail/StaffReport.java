/*
 * Renders the rows currently in a staff TableView as an A4 PDF report and opens it in the way the
 * current platform supports. The document is always written into an in-memory buffer. The footer
 * step then copies that buffer either to the file or stream chosen for the platform, or, on
 * desktop, into a new buffer. The layout is a shared header, a title, a date line and a
 * seven-column table with one row for each table item. Building and formatting the cells is left
 * to ReportsFun.
 */
package com.briverio.esalesanalyst.module.staff.detail;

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
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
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

import javafx.scene.control.TableView;

public class StaffReport {

	private final Model model;
	private final PlatformSpecific platformSpecific;
	private final Trans hTrans;
	
        /**
         * Assigned only on a web run, and read later by the deferred callback that publishes the
         * file.
         */
        private File file = null;
          public StaffReport(final Model model) {
        this.model = model;
        platformSpecific=new PlatformSpecific();
        hTrans=new Trans(model);
       
    }
          /**
           * The report covers the items in the order the table holds them, so any sorting or
           * filtering applied to the table is reflected in the PDF; an empty table yields only the
           * header row.
           */
          public void reportGenerate(final TableView<StaffModel> table) {
       ReportsFun reportsFun=new ReportsFun(model);
       ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          OutputStream outputStream = null;
        try {
          LocalDate localDate =  LocalDate.now();
          DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
          String formattedString = localDate.format(formatter);
          // Margins are 50 points on the left and right and 30 on the top and bottom; A4 is 595
          // points wide, which is why the footer x below works out to 560.
          Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer ;
            // On every branch the writer targets the in-memory buffer; the web and mobile branches
            // also prepare a final output stream that the footer step writes to afterwards.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                 writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                 writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
              // If the PDF viewer service is missing or no directory is chosen, a RuntimeException
              // is thrown; the catch at the end handles only document and IO errors, so this
              // escapes to the caller.
              outputStream = Services.get(PdfViewerService.class)
                .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();
            reportsFun.reportHeader(document);
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
             // The title is in Urdu only when the language name is exactly "Urdu"; any other value
             // gives the English title.
             if ("Urdu".equals(model.getLanguageName())) {
             tableForTitle.addCell(reportsFun.headerTextUrdu("عملہ کی تفصیلات"));
         }else{
              tableForTitle.addCell(reportsFun.headerTextEng("Staff Details"));
        }
             document.add(tableForTitle);
        	PdfPTable tableForDate = new PdfPTable(1);
               
         tableForDate.setWidthPercentage(200);
         tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
         // The date line uses the opposite test: English only for exactly "English", so a language
         // that is neither one gets an English title with an Urdu date line.
         if ("English".equals(model.getLanguageName())) {
            
             tableForDate.addCell(reportsFun.headerTextEng("Date:" + formattedString + "  " + ""));
         }else{
           tableForDate.addCell(reportsFun.headerTextUrdu("تاریخ :" + formattedString + "  " + ""));
         }
  		document.add(tableForDate);
                // Seven columns match the seven header cells and the seven data cells in each row;
                // the widths add up to 50, so the serial column takes 3/50, or 6%, of the table
                // width.
                PdfPTable myReportTable = new PdfPTable(7);
                reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{3.0f, 8.0f, 8.0f,8.0f, 10.0f, 7.0f, 6.0f });
                myReportTable.setWidthPercentage(110);
            myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
			reportsFun.addTableRow(myReportTable, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                                reportsFun.tHeaderCellEng(hTrans.trans("name")),
                                reportsFun.tHeaderCellEng(hTrans.trans("designation")),
                                reportsFun.tHeaderCellEng(hTrans.trans("phone_no")),
                                reportsFun.tHeaderCellEng(hTrans.trans("cnic")),
                                reportsFun.tHeaderCellEng(hTrans.trans("address")),
                                reportsFun.tHeaderCellEng(hTrans.trans("date_of_joining")));
                        SQL sql = new SQL(model);
                        int serial = 0;
                        // The serial number starts at 1 and goes up by one per row, whatever the
                        // staff id is; salary, salary type and basic pay are not printed.
                        for (int i = 0, size = table.getItems().size(); i < size; i++) {
                       final StaffModel staff = table.getItems().get(i);
                            String name= staff.getClmName();
                            String designation=staff.getClmDesignation();
                            String Contact=staff.getClmPhone();
                            String cnic=staff.getClmCnic();
                            String address=staff.getClmAddress();
                            String DOJ=sql.getDateFormat(staff.getClmDateJoining());

                            serial++;
				reportsFun.addTableRow(myReportTable, reportsFun.tDataCellEng(String.valueOf(serial)),
                                        reportsFun.tDataCellEng(name), reportsFun.tDataCellEng(designation),
                                        reportsFun.tDataCellEng(Contact),
                                        reportsFun.tDataCellEng(cnic), reportsFun.tDataCellEng(address),reportsFun.tDataCellEng(DOJ));
                        }
                document.add(myReportTable);
                document.close();
                if (Setting.WEB_RUN) {
                     // The footer position is the page width minus 35, which is 560 on A4, and a y
                     // of 15 points.
                     reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(),outputStream,writer.getPageSize().getWidth() - 35, 35 - 20);                   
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
                   // The desktop footer call returns a new buffer, which replaces the old one and
                   // is the one handed to openReport.
                   byteArrayOutputStream = reportsFun.pagePortraitFooter(null,byteArrayOutputStream,writer.getPageSize().getWidth() - 35, 35 - 20);
                  reportsFun.openReport(byteArrayOutputStream);
                }else {
          reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(),outputStream,writer.getPageSize().getWidth() - 35, 35 - 20);
           Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                   
                }

        } catch (DocumentException | IOException ex) {
             Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
	}
}
