/*
 * Renders the rows currently shown in a revenue TableView as an A4 PDF and opens it. The
 * constructor only stores the table, a period combo box and two date pickers. reportGenrate reads
 * them at call time and picks an output target from the Setting flags. It then writes a title, a
 * five-column table with a serial number per row and a closing total row. After closing the
 * document it runs a second footer pass over the finished bytes and hands the PDF to the viewer
 * for that target.
 */
package com.briverio.esalesanalyst.module.revenue;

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

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class RevenueReport {
    
    private TableView<RevenueModel> tblRevenue;
    /**
     * Raw ComboBox whose selected item is only turned into text with toString for the report
     * subtitle.
     */
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Set only on the web and non-desktop paths, where the PDF goes to disk. On desktop it stays
     * null and the in-memory stream is used instead.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    
    public RevenueReport(Model model, TableView<RevenueModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        tblRevenue = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    /**
     * Builds the whole report in one call and reports every failure through the logger, without
     * rethrowing. When an exception is caught, no report is opened.
     */
    public void reportGenrate() {
        // Created on every call but written to only on the desktop path, where it holds the entire
        // PDF.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            
            Formatter formatter = new Formatter();
            String expenseDate = "";
            String expenseCategory = "";
            String expenseDescription = "";
            double expenseAmount = 0.0;
            double expenseTotalAmount = 0.0;
            
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            
            // A4 page with a 50 point margin on every side.
            Document document = new Document(PageSize.A4, 50f, 50f, 50f, 50f);
            PdfWriter writer = null;
            // The web flag is checked before the desktop flag, so a web run always writes to the
            // Resources path, whatever IS_DESKTOP holds.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/RevenueDetail.pdf");
                
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, outputStream);
                }else {
                    file = platformSpecific.getFile("eSales Analyst/Reports/RevenueDetail.pdf");
                    
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                }
            }
            document.open();
            
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(5);
            // Five widths for the five columns, summing to 42, so Description (15) gets the
            // largest share and the serial column (4) the smallest. The array length must match
            // the column count given to the table.
            my_report_table.setTotalWidth(new float[]{4f, 7f, 10f, 15f, 6f});

            PdfPTable table_For_Title = new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable table_For_Title1 = new PdfPTable(1);
            table_For_Title1.setWidthPercentage(100);
            table_For_Title1.setHorizontalAlignment(Element.ALIGN_CENTER);
            
            
            // A date range is used only when both pickers hold a value. Otherwise the subtitle
            // comes from the combo box, so a selection is needed whenever either date is empty.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue()!=null) {
                // The picker values are formatted as dd/MM/yyyy, so a start of 5 March appears as
                // 05/03/ followed by the four-digit year, joined to the end date by a dash.
                DatePicker	strDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker	endDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("آمدنی کی تفصیلات"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(dateFormatter.format(strDate.getValue()) + " -  " + dateFormatter.format(endDate.getValue())));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Revenue Details"));
                    table_For_Title.addCell(dateFormatter.format(strDate.getValue()) + " - " + dateFormatter.format(endDate.getValue()));
                }
                
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("آمدنی کی تفصیلات"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Revenue Details"));
                    table_For_Title.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }
            }
            
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            
            table_For_Title1.setWidthPercentage(100);
            document.add(table_For_Title1);

            // Drawing the header here
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("قسم"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("وضاحت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("رقم"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Category"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Amount"));
            }
            
            // table se bat kr k data ko lia jry gha
            int serialno = 0;
            // Column order (number, date, category, description, amount) must match the five
            // headers above.
            SQL sql = new SQL(model);
            // Iterates the table's current items, so the report holds exactly what the table
            // shows, in its current order. An empty table gives only the header and a total of 0.
            int itemCount = tblRevenue.getItems().size();
            for (int i = 0; i < itemCount; i++) {
                RevenueModel revenue = tblRevenue.getItems().get(i);
                expenseDate = sql.getDateFormate(revenue.getDate());
                expenseCategory = revenue.getCategory();
                expenseDescription = revenue.getDescription();
                expenseAmount = revenue.getAmount();
                // Raw doubles are summed before formatting, so rows of 100.5 and 49.5 give a total
                // of 150.0, which is then passed through getAmtVal.
                expenseTotalAmount = expenseTotalAmount + expenseAmount;
                // Incremented before use, so numbering starts at 1 and the last serial equals the
                // row count.
                serialno++;
                if ("Urdu".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseDate));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseCategory));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(expenseDescription));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(expenseAmount).toPlainString()));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseDate));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseCategory));
                    my_report_table.addCell(reportsFun.tDataCellEng(expenseDescription));
                    my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(expenseAmount).toPlainString()));
                }
            }
            
            // Table k last mn tootal amount ki row add krny ka code
            if ("Urdu".equals(model.getLanguageName())) {
                // The total row is added after every data row, so it always ends the table.
                my_report_table.addCell(reportsFun.tCellSpanUrdu("کل آمدنی :  " + formatter.getAmtVal(expenseTotalAmount).toPlainString() + "", 8));
            } else {
                my_report_table.addCell(reportsFun.tCellSpanEng("Total Revenue : " + formatter.getAmtVal(expenseTotalAmount).toPlainString(), 8));
            }
            
            // Called while the document is still open and before the table is added.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // Closing finishes the PDF. Only after this are its bytes complete enough for the
            // footer pass to read.
            document.close();
            if (Setting.WEB_RUN) {
                // The finished file is read into memory first, because opening a FileOutputStream
                // on the same path truncates it.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // Rewrites the PDF with footers placed 35 points from the right edge and 15 points
                // from the bottom. On A4 (595 points wide) that is x = 560.
                reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15f);
                // The public file is created and opened in a callback, after the footer pass has
                // written the file.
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
                    // Desktop keeps the PDF in memory. toByteArray takes a copy of the current
                    // bytes first, the stream is emptied, and the footer output is then written to it.
                    byte[] bytes = outputStream.toByteArray();
                    // reset empties the stream, so the footer output replaces the original bytes
                    // rather than being appended after them.
                    outputStream.reset();
                    reportsFun.reportFooterPage(bytes, outputStream, writer.getPageSize().getWidth() - 35, 15f);
                    reportsFun.openReport(outputStream);
                }else {
                    // Same read-then-truncate order as the web path, on the second file location.
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    FileOutputStream fout = new FileOutputStream(file);
                    reportsFun.reportFooterPage(bytes, fout, writer.getPageSize().getWidth() - 35, 15f);
                    // Opens the file only if a PDF viewer service is available; otherwise nothing
                    // is shown.
                    Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
                }
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(RevenueReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
