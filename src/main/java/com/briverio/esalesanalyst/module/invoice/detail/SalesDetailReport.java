/*
 * Builds the detailed sales report as a landscape A4 PDF with one row per invoice in the given
 * table, then shows it in the way that suits the running platform. reportGenerate writes the
 * document into an in-memory buffer. Each row is filled from the table item plus that invoice's
 * charges, discount and tax read from tbl_invoice, and a totals row closes the table. After the
 * document is closed, the buffer goes through ReportsFun.pageLandscapeFooter and is then opened:
 * as a public file on the web build, straight from memory on desktop, or through the PDF viewer
 * service otherwise.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class SalesDetailReport {

    private final TableView<InvoiceDetailModel> tblInvoiceDetail;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate, dpkEndDate;
    /**
     * Set only on the web path, where the finished PDF is written to it and later published by its
     * URL.
     */
    private File file = null;

    private final Model model;
    private final PlatformSpecific platformSpecific;        
    private final DbConnection dbCon;

    public SalesDetailReport(Model model, TableView<InvoiceDetailModel> table, ComboBox<String> cbxSearchRecord, 
            DatePicker dptStartDate, DatePicker dptEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.tblInvoiceDetail = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dptStartDate;
        this.dpkEndDate = dptEndDate;
    }

    /**
     * Runs the whole build in one call; IO and document errors are logged and end it quietly, but
     * a missing PDF viewer stream on the mobile path throws a RuntimeException that is not caught
     * here.
     */
    public void reportGenerate() {
        final ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // These per-invoice values are declared outside the loop and are reset for each row. If
            // an invoice id finds no database row or the query fails, that row prints zero
            // figures.
            double subTotal = 0.0, charges = 0.0, discountInRs = 0.0, discountInPer = 0.0, tax = 0.0,
                    discountVal = 0.0, taxVal = 0.0, tSubTotal = 0.0, tCharges = 0.0, tDiscountInRs = 0.0,
                    tDiscountVal = 0.0, tTaxVal = 0.0, tTotal=0.0;            
            // PageSize.A4.rotate() swaps width and height for landscape, with 50-point margins on
            // every side; the page width minus 35 is later passed to the footer call.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                // Every branch points the PdfWriter at the same byte buffer; outputStream, when
                // set, is only the final target that receives the footered copy.
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                if (Setting.IS_DESKTOP) {
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                } else {
                    // On runs that are neither web nor desktop, the user picks where to save
                    // through PdfViewerService; if the service or a stream is absent, orElseThrow
                    // aborts with a RuntimeException.
                    outputStream = Services.get(PdfViewerService.class).flatMap(pdfService
                            -> pdfService.choosePdfDir(reportsFun.getPdfName1())).orElseThrow(()
                            -> new RuntimeException("OutputStream not available"));
                    writer = PdfWriter.getInstance(document, byteArrayOutputStream);
                }
            }
            document.open();
            reportsFun.reportHeader(document);
            // Ten columns: the header cells here, the ten data cells per invoice and the totals
            // row (a four-column label plus six values) must each add up to ten, or the rows
            // shift.
            PdfPTable myReportTable = new PdfPTable(10);
            myReportTable.setWidthPercentage(100);
            // One width per column, used as proportions; the customer name is widest at 17 and
            // each amount column gets 8.
            myReportTable.setTotalWidth(new float[]{4, 4, 7, 17, 8, 8, 8, 8, 8, 8});
            // The language name picks between Urdu and English labels and cell styles; the same
            // check repeats for the title, each row and the totals.
            if ("Urdu".equals(model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بل #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("گاہک کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ذیلی کل"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("چارجز"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ روپے"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ %"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس %"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("کل"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bill #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Subtotal"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Charges"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount Rs"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount %"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Tax %"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Total"));
            }
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            // With both dates chosen, the title shows the range as day/month/year; otherwise it
            // names the selected search-combo entry, so that combo needs a selection when no dates
            // are set.
            if (dpkEndDate.getValue() != null && dpkStartDate.getValue() != null) {
                // These new DatePicker controls only carry the values to dateFormatter;
                // LocalDate.toString gives ISO text, which LocalDate.parse reads back to the same
                // date.
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportsFun.headerTextUrdu("سیلز رپورٹ"));
                    tableForTitle.addCell(reportsFun.headerTextUrdu(dateFormatter.format(datePicker1.getValue()) + " -  " + dateFormatter.format(datePicker2.getValue())));
                } else {
                    tableForTitle.addCell(reportsFun.headerTextEng("Sales Report"));
                    tableForTitle.addCell(reportsFun.headerTextEng(dateFormatter.format(datePicker1.getValue()) + " - " + dateFormatter.format(datePicker2.getValue())));
                }
            } else {
                if ("Urdu".equals(model.getLanguageName())) {
                    tableForTitle.addCell(reportsFun.headerTextUrdu("سیلز رپورٹ"));
                    tableForTitle.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
                } else {
                    tableForTitle.addCell(reportsFun.headerTextEng("Sales Report"));
                    tableForTitle.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
                }
            }
            document.add(tableForTitle);
            Formatter formatter = new Formatter();
            SQL sql = new SQL(model);
            int serial = 0;
            // Inside this loop, model names the table row and hides the Model field, which is why
            // the language check below uses this.model.
            for (InvoiceDetailModel model: tblInvoiceDetail.getItems()) {
                final String date = sql.getDateFormat(model.getClmDate());
                final String customer = model.getClmCustomerName();
                final double total = model.getClmTotalBill();
                serial++;
                subTotal = 0.0; charges = 0.0; discountInRs = 0.0; discountInPer = 0.0; tax = 0.0; taxVal = 0.0; discountVal = 0.0;
                // A connection is opened and closed for each invoice through try-with-resources; a
                // SQLException is logged and the row keeps the zero values just reset.
                try (Connection con = dbCon.getConnection();) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT total, charges, discount_in_per, discount, tax, payable, paid, balance "
                                 + "FROM tbl_invoice WHERE id = '" + model.getClmNo1() + "'");
                    // If the query returned several rows, the last one would win; an id with no
                    // row leaves every figure at zero.
                    while (rs.next()) {
                        subTotal = rs.getDouble("total");
                        charges = rs.getDouble("charges");
                        discountInRs = rs.getDouble("discount");
                        discountInPer = rs.getDouble("discount_in_per");
                        // For tax 15 and payable 1150, taxVal below is 1150 / 115 × 15 = 150.
                        tax = rs.getDouble("tax");
                        // tax portion contained in the tax-inclusive payable amount
                        taxVal = ((rs.getDouble("payable"))/(100 + tax))*tax;
                        // The percentage discount applies to subtotal plus charges: subtotal 1000,
                        // charges 100 and 10% give 110; a zero percentage gives zero without the
                        // multiplication.
                        discountVal = discountInPer != 0 ? (((subTotal + charges) * discountInPer)/100) : 0d;
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                if ("Urdu".equals(this.model.getLanguageName())) {
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));                    
                    myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(model.getClmNo1())));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(date));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(customer));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(subTotal).toPlainString()));     
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(charges).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discountInRs).toPlainString()));   
                    // In Urdu mode the two percentage columns still use the English cell style;
                    // each shows the formatted percent and a % sign, then the computed amount in
                    // brackets, and that amount goes through getQtyVal rather than getAmtVal.
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountInPer).toPlainString() + "% ["+formatter.getQtyVal(discountVal).toPlainString()+"]"));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(tax).toPlainString() + "% ["+formatter.getQtyVal(taxVal).toPlainString()+"]"));
                    // The Total column comes from the table row's bill total, not from the
                    // database query.
                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(model.getClmTotalBill()).toPlainString()));     
                } else {
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));            
                    myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(model.getClmNo1())));
                    myReportTable.addCell(reportsFun.tDataCellEng(date));
                    myReportTable.addCell(reportsFun.tDataCellEng(customer));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(subTotal).toPlainString()));     
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(charges).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountInRs).toPlainString()));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountInPer).toPlainString() + "% ["+formatter.getQtyVal(discountVal).toPlainString()+"]"));
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(tax).toPlainString() + "% ["+formatter.getQtyVal(taxVal).toPlainString()+"]"));               
                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(model.getClmTotalBill()).toPlainString()));
                }
                // Subtotal, charges and rupee discount add the fetched figures, the total adds the
                // table value, and the two percentage columns add up the computed discount and tax
                // amounts, not the percentages.
                tSubTotal = tSubTotal + subTotal;
                tCharges = tCharges + charges;
                tDiscountInRs = tDiscountInRs + discountInRs;
                tTotal = tTotal + total;
                tDiscountVal = tDiscountVal + discountVal;
                tTaxVal = tTaxVal + taxVal;
            }
            if ("Urdu".equals(model.getLanguageName())) {
                // The label spans four columns, covering serial, bill number, date and customer,
                // so the six totals line up under Subtotal through Total.
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 4));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tSubTotal).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tCharges).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tDiscountInRs).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tDiscountVal).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tTaxVal).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tTotal).toPlainString(), 1));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 4));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tSubTotal).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tCharges).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tDiscountInRs).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tDiscountVal).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tTaxVal).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tTotal).toPlainString(), 1));
            }
            document.add(myReportTable);
            // The document must be closed before the buffer holds a complete PDF; every branch
            // below reads the buffer only after this point.
            document.close();
            if (Setting.WEB_RUN) {
                // pageLandscapeFooter writes the footered PDF to the output.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35f, 15f);
                // The public file is created and opened only inside runAfterUpdate; if the URL
                // cannot be formed, path stays null and openReport receives null.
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
                    // On desktop no byte array is passed; the buffer itself goes in as the second
                    // argument, and the returned stream replaces it before it is opened.
                    byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream,
                            writer.getPageSize().getWidth() - 35f, 15f);
                    reportsFun.openReport(byteArrayOutputStream);
                } else {
                    // The footered PDF goes to the stream chosen through the PDF viewer service,
                    // which is then asked to open it.
                    reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
                            writer.getPageSize().getWidth() - 35f, 15f);
                    Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                }
            }
        } catch (IOException | DocumentException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
