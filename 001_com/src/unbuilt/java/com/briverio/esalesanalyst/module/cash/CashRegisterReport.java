/*
 * Builds a PDF cash register report from the rows already loaded in a JavaFX table and the totals
 * already shown in four labels, then hands the result to a viewer. The single method writes a
 * title block, a six-column table with a running balance, and a summary row that spans the table.
 * It picks Urdu or English cells from the model's language name. Where the PDF goes depends on
 * Setting flags: a file for web runs, an in-memory stream on desktop, and a file opened through
 * the PdfViewerService otherwise. After the document is closed, its bytes go through a second
 * page-footer pass before the report is opened.
 */
package com.briverio.esalesanalyst.module.cash;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

/**
 * Holds references to screen controls owned by the caller and reads their values only when a
 * report is generated, so the table and labels must already show the chosen filter.
 */
public class CashRegisterReport {
    private final TableView<CashRegisterModel> tblCashRegister;
    private final ComboBox cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    private final Label lblOpeningValue;
    private final Label lblPaymentInValue;
    private final Label lblPaymentOutValue;
    private final Label lblTotalCashInHand;
    /**
     * Set by the two file-based branches and read again after the document is closed, both for the
     * footer pass and, on web runs, by the deferred callback that publishes the file.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    /**
     * Only stores the controls and creates the PlatformSpecific helper; no report work happens
     * until reportGenrate is called.
     */
    public CashRegisterReport(Model model,TableView<CashRegisterModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, Label lblOpeningValue, Label lblPaymentInValue, Label lblPaymentOutValue, Label lblTotalCashInHand) {
        this.model=model;
        this.platformSpecific=new PlatformSpecific();
        this.tblCashRegister = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.lblOpeningValue = lblOpeningValue;
        this.lblPaymentInValue = lblPaymentInValue;
        this.lblPaymentOutValue = lblPaymentOutValue;
        this.lblTotalCashInHand = lblTotalCashInHand;
    }
    //*************************************/
    //*************REPORTS*****************/
    //*************************************/
    
    public void reportGenrate()
    {   
        // Used only in the desktop branch, where the PDF is built in memory and never written to
        // disk.
        ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
        try {
            ReturnValue rv = new ReturnValue();
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String date="";
            String decription="";
            double  cashIn=0;
            double  cashOut=0;
            // A4 page with 50-point margins on every side.
            Document document =new Document(PageSize.A4,50,50,50,50);
            PdfWriter writer=null;
            // Exactly one target is chosen; the two file branches differ only in the relative path
            // passed to getFile.
            if (Setting.WEB_RUN) {
                 file=platformSpecific.getFile("Resources/Reports/CashRegister.pdf");
                 writer=PdfWriter.getInstance(document, new FileOutputStream(file));
            }else if(Setting.IS_DESKTOP){
                 writer = PdfWriter.getInstance(document, outputStream);
            }else{
                 file=platformSpecific.getFile("eSales Analyst/Reports/CashRegister.pdf");
                 writer=PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The document must be open before ReportsFun adds the header, because an iText
            // document accepts content only after open.
            document.open();
            ReportsFun reportsFun=new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable table_For_Title=null; 
            
            PdfPTable my_report_table = new PdfPTable(6);
            // Once the width percentage below is set, these values act as proportions. They sum to
            // 52, so Description gets 17/52, about a third of the row, and the serial column gets
            // 4/52.
            my_report_table.setTotalWidth(new float[]{4, 7, 17, 8, 8, 8});
            
            
            // The language check is an exact string match, so any other value, including null,
            // falls through to the English cells.
            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("وضاحت"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("جمع کراۓ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("نکالے"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بقیہ"));
            } else {
               my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
               my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
               my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
               my_report_table.addCell(reportsFun.tHeaderCellEng("Pay In"));
               my_report_table.addCell(reportsFun.tHeaderCellEng("Pay Out"));
               my_report_table.addCell(reportsFun.tHeaderCellEng("Balance"));
            }
            my_report_table.setWidthPercentage(100);
            // A one-column table holds the two title lines, and alignment 1 centres it.
            table_For_Title=new PdfPTable(1);
            table_For_Title.setWidthPercentage(100);
            table_For_Title.setHorizontalAlignment(1);
            
            // The date-range title is used only when both pickers have values. Otherwise the title
            // comes from the combo box, which must then have a selected item because its text is
            // written into the heading.
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                // Each picked date goes through its ISO text and back to a LocalDate in a new
                // picker, and dateFormatter then shows it as day/month/year.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("\u06a9\u06cc\u0634 \u0631\u062c\u0633\u0691 \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(dateFormatter.format(datePicker1.getValue()) + " -  " + dateFormatter.format(datePicker2.getValue()) + " تک "));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Cash Register Detail"));
                    table_For_Title.addCell(reportsFun.headerTextEng(dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter.format(datePicker2.getValue())));
                }
            }else{
                if ("Urdu".equals(model.getLanguageName())) {
                    table_For_Title.addCell(reportsFun.headerTextUrdu("\u06a9\u06cc\u0634 \u0631\u062c\u0633\u0691 \u06a9\u06cc \u062a\u0641\u0635\u06cc\u0644\u0627\u062a"));
                    table_For_Title.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                } else {
                    table_For_Title.addCell(reportsFun.headerTextEng("Cash Register Detail"));
                    table_For_Title.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                }
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);
            Formatter formatter = new Formatter();

            SQL sql= new SQL(model);
            // Rows are read in the table's current item order, so the running balance follows that
            // order.
            int serialno=0;int as=tblCashRegister.getItems().size();
            double perbalance=0.0,balance=0.0;
            for (int i=0;i<as;i++)
            {
                // This local variable shadows the model field inside the loop, which is why the
                // language check below uses this.model.
                CashRegisterModel model=(CashRegisterModel)tblCashRegister.getItems().get(i);
                date=sql.getDateFormate(model.getDate());
		decription=model.getDescription();
                cashIn=model.getPaymentIn();
                cashOut=model.getPaymentOut();
			serialno=serialno+1;
                        // The balance starts from zero, not from the opening cash. A first row
                        // with 500 in and 0 out shows 500, and a second row with 0 in and 200 out
                        // then shows 300.
                        balance=perbalance+cashIn-cashOut;
                        perbalance=perbalance+cashIn-cashOut;
                        if ("Urdu".equals(this.model.getLanguageName())) {
                            my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(date));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(decription));
                            my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(cashIn).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(cashOut).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(balance).toPlainString()));
                        } else {
                            my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                            my_report_table.addCell(reportsFun.tDataCellEng(date));
                            my_report_table.addCell(reportsFun.tDataCellEng(decription));
                            my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(cashIn).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(cashOut).toPlainString()));
                            my_report_table.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()));
                        }}
            // The summary figures come from the label text as displayed, not summed from the rows.
            // They therefore match the screen rather than the last balance cell.
            long openingCash=rv.getValuInt(lblOpeningValue.getText());
            long paymentIn=rv.getValuInt(lblPaymentInValue.getText());
            long paymentOut=rv.getValuInt(lblPaymentOutValue.getText());
            long toalCash=rv.getValuInt(lblTotalCashInHand.getText());
                // The summary is one cell spanning all six columns, placed after the last data
                // row.
                if ("Urdu".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tCellSpanUrdu("ابتدائی کیش : " + formatter.getAmtVal(openingCash).toPlainString() + "          کیش میں اضافہ: " + formatter.getAmtVal(paymentIn).toPlainString() + "          کیش میں کمی: " + formatter.getAmtVal(paymentOut).toPlainString() + "          اختتامی رقم: " + formatter.getAmtVal(toalCash).toPlainString() + "",6));
                } else {
                    my_report_table.addCell(reportsFun.tCellSpanEng("Opening Cash : " + formatter.getAmtVal(openingCash).toPlainString() + "          Cash In: " + formatter.getAmtVal(paymentIn).toPlainString() + "          Cash Out: " + formatter.getAmtVal(paymentOut).toPlainString() + "          Closing Cash: " + formatter.getAmtVal(toalCash).toPlainString() + "",6));
                }  
            // Called while the document is still open and before the finished table is added to
            // it.
            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            // Closing writes out the whole PDF, and the footer pass below needs those complete
            // bytes.
            document.close();
            
            // Each branch takes the finished PDF bytes and writes them again through
            // reportFooterPage. The x position is the page width minus 35, which is 560 for A4's
            // 595 points, and y is 15.
            if (Setting.WEB_RUN) {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                // Opening a FileOutputStream on the same file truncates it, which is why its bytes
                // were read into memory first.
                FileOutputStream  fout=new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes,fout,writer.getPageSize().getWidth()-35, 15);
                // Publishing the file and opening it wait until the web update runs, and the
                // callback reads the file field at that time.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(()->{
                   String path=null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if(Setting.IS_DESKTOP){
                // The finished bytes are copied out and the stream is reset before it is handed
                // back as the target, so it holds only the document with its page footers.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes,outputStream,writer.getPageSize().getWidth()-35, 15);
                reportsFun.openReport(outputStream);
            }else{
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream  fout=new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes,fout,writer.getPageSize().getWidth()-35, 15);
                // The file is opened only when the platform provides a PdfViewerService; without
                // one, nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(t -> t.openPdf(file));
            }
        } catch (BadElementException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }  catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CashRegisterReport.class.getName()).log(Level.SEVERE, null, ex);
        }    
    }
    
}
