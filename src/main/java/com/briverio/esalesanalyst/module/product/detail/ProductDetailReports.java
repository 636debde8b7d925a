/*
 * Builds an A4 product-details PDF from the rows in a JavaFX product table and opens it. The
 * layout is a title, a date-range or search line, then a five-column table of serial number,
 * barcode, product name, company and secondary unit. On the web, output goes to a file published
 * through WebAPI, and on the desktop to an in-memory stream. On a device it goes to an in-memory
 * stream whose stamped copy is written to a stream chosen through PdfViewerService.
 */
package com.briverio.esalesanalyst.module.product.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class ProductDetailReports {

    private TableView<ProductModel> tblProduct;
    private final ComboBox cbxSearchRecord;
    private DatePicker dpkStartDate;
    private DatePicker dpkEndDate;
    /**
     * Set only in the web branch; the desktop and device branches create no file here.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    //Constructor
    public ProductDetailReports(Model model, TableView<ProductModel> table, ComboBox cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        // Keeps references to the caller's controls, so the report reads their current values when
        // reportGenerate runs.
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.tblProduct = table;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Set only on the device path; the writer still fills outputStream, and this stream
        // receives the stamped bytes at the end.
        OutputStream pdfOutputStream = null;
        PdfWriter writer;
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            //Title
            PdfPTable table_For_Title = new PdfPTable(1);
            // Reassigned for each row in the loop; the empty starting values are never printed.
            String barCode = "";
            String product = "";
            String company = "";
            String productModel = "";
            Document document = new Document(PageSize.A4, 50f, 50f, 30f, 30f);
            writer = null;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, outputStream);

            } else {
                // If the viewer service is absent or choosePdfDir returns empty, the IOException
                // thrown here is caught below and logged, and no document is produced.
                pdfOutputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir("ProductDetail.pdf"))
                        .orElseThrow(() -> new IOException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, outputStream);
            }

            document.open();

            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);

            PdfPTable my_report_table = new PdfPTable(5);
            // With the percentage width applied below, these act as proportions summing to 32, so
            // the product-name column gets 10/32, about 31%, and the serial column 3/32.
            my_report_table.setTotalWidth(new float[]{3, 5, 10, 8, 6});
            //language setting
            if ("Urdu".equals(model.getLanguageName())) {
                //set language to urdu
                table_For_Title.addCell(reportsFun.headerTextUrdu("مصنوعات کی تفصیلات"));//set title here

            } else {
                //set language to English
                table_For_Title.addCell(reportsFun.headerTextEng("Product Details"));//set title here
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            //For Date
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // A range is printed only when both pickers hold a value; otherwise the line uses the
            // search combo's selection, which must not be null or toString throws a
            // NullPointerException that no catch clause handles.
            if ((dpkStartDate.getValue() != null) && (dpkEndDate.getValue() != null)) {
                DatePicker datePicker1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                DatePicker datePicker2 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
                if ("Urdu".equals(model.getLanguageName())) {
                    // The Urdu line puts two spaces after the dash, the English line one.
                    tableForDate.addCell(reportsFun.headerTextUrdu(formatter.format(datePicker1.getValue()) + " -  " + formatter.format(datePicker2.getValue())));
                } else {
                    tableForDate.addCell(reportsFun.headerTextEng(formatter.format((datePicker1.getValue())) + " - " + formatter.format(datePicker2.getValue())));
                }
            } else {
                // Tests for English, so any language name other than English falls to the Urdu
                // text here, while the title and headings test for Urdu.
                if ("English".equals(model.getLanguageName())) {
                    tableForDate.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " Report"));
                } else {
                    tableForDate.addCell(reportsFun.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem().toString() + " کی رپورٹ"));
                }
            }
            document.add(tableForDate);

            if ("Urdu".equals(model.getLanguageName())) {
                //language setting
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بارکوڈ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("مصنوعات کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("ماڈل"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Barcode"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Company Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Secondary Unit"));
            }
            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            //adding table rows and cells

            int serialno = 0;
            int itemCount = tblProduct.getItems().size();
            // Reads the table's items in their current order; an empty table still yields a PDF
            // with headings and no data rows.
            for (int i = 0; i < itemCount; i++) {
                ProductModel productItem = tblProduct.getItems().get(i);
                barCode = productItem.getBarcode();
                product = productItem.getProductName();
                company = productItem.getCompanyName();
                productModel = productItem.getSecondaryUnit();

                serialno++;
                // Cell style follows the language: only the exact name English gets English cells,
                // and anything else gets Urdu cells.
                if ("English".equals(model.getLanguageName())) {
                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellEng(barCode));
                    my_report_table.addCell(reportsFun.tDataCellEng(product));
                    my_report_table.addCell(reportsFun.tDataCellEng(company));
                    my_report_table.addCell(reportsFun.tDataCellEng(productModel));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(barCode));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(product));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(company));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(productModel));
                }
            }

            //report table add
            document.add(my_report_table);
            // Closing finishes the PDF before the footer and page-number pass reads it back.
            document.close();

            // Web: reads the finished file, then reopens it for writing, which truncates it, so
            // the read must come first and the stamped copy replaces the original. The stamp sits
            // at the page width less 35 points, 15 points up, so x = 560 on a 595-point A4 page.
            if (Setting.WEB_RUN) {

                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.pagePortraitFooter(bytes, fout, writer.getPageSize().getWidth() - 35f, 15f);
                // Publishing waits for WebAPI's update callback; a malformed URL is logged and
                // openReport then gets a null path.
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
                // Reads the finished bytes and returns the stamped copy in a new stream.
                outputStream = reportsFun.pagePortraitFooter(null, outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // The desktop report opens from the returned stream, not the one the writer
                // filled.
                reportsFun.openReport(outputStream);
            } else {
                // Device: the buffered bytes are stamped and written to the destination chosen
                // earlier through choosePdfDir, and the viewer is then asked to open its PDF only
                // if the service is present.
                reportsFun.pagePortraitFooter(outputStream.toByteArray(), pdfOutputStream, writer.getPageSize().getWidth() - 35f, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (BadElementException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductDetailReports.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
