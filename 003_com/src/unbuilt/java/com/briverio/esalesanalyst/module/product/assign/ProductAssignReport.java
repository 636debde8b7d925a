/*
 * Builds a PDF that lists the products shown in the product table under the name of the selected
 * supplier, in English or Urdu. reportGenerate writes the document to one of three places, chosen
 * by Setting flags: a file for the web run, an in-memory stream on desktop, or a file on other
 * platforms. It then reads the finished bytes back and rewrites them with a page footer. Finally
 * it opens the result through the web API, ReportsFun.openReport, or the platform PDF viewer.
 */
package com.briverio.esalesanalyst.module.product.assign;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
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
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import org.apache.commons.io.FileUtils;

public class ProductAssignReport {
    /**
     * Both tables are read only when the report is generated, so the supplier row selected and the
     * product rows listed at that moment decide the report's content.
     */
    private TableView<ProductAssignModel> tblSupplier, tblProduct;
    /**
     * Set only on the web and non-desktop paths; it stays null on desktop, where the PDF lives in
     * memory instead.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;

    public ProductAssignReport(Model model, TableView<ProductAssignModel> tblSupplier, TableView<ProductAssignModel> tblProduct) {
        this.model = model;
        platformSpecific=new PlatformSpecific();
        this.tblSupplier = tblSupplier;
        this.tblProduct = tblProduct;
    }

    /**
     * All failures are logged and swallowed, so a caller gets no signal that the report was not
     * produced.
     */
    public void reportGenerate() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Formatter formatter = new Formatter();
            PdfPTable tableForTitle = new PdfPTable(1);
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            PdfWriter writer = null;
            
            // WEB_RUN is checked first, so it wins if IS_DESKTOP is also set; the non-desktop
            // fallback uses a different relative folder for the same file name.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductAssignReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            } else if (Setting.IS_DESKTOP){
                writer = PdfWriter.getInstance(document, outputStream);
            }else{
                file = platformSpecific.getFile("eSales Analyst/Reports/ProductAssignReport.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                
            }
            document.open();
            ReportsFun reportsFun = new ReportsFun(model);
            reportsFun.reportHeader(document);
            PdfPTable my_report_table = new PdfPTable(4); // 4 columns.
            my_report_table.setTotalWidth(new float[]{5, 20, 30, 40});
            // Any language other than "Urdu" gets the English title here.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("\u067e\u0631\u0648\u0688\u06a9\u0679 \u0627\u0633\u0627\u0626\u0646\u0679 \u0631\u067e\u0648\u0631\u0679"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Product Assign Report"));
            }
            tableForTitle.setWidthPercentage(100);
            document.add(tableForTitle);

            PdfPTable tableForDate = new PdfPTable(1); // 1 column.
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // This test is the reverse of the title's: any language other than "English" gets the
            // Urdu text. A third language would get an English title but Urdu cells.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("Overall Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }
            document.add(tableForDate);

            String supplierName = "";
            // With several rows selected, the loop keeps only the last one's supplier name; with
            // none selected, the name stays empty.
            ObservableList<ProductAssignModel> selected = tblSupplier.getSelectionModel().getSelectedItems();
            for (ProductAssignModel assignModel : selected) {
                supplierName = assignModel.getClmSupplierName();
            }

            if ("Urdu".equals(model.getLanguageName())) {
                my_report_table.addCell(reportsFun.tHeaderCellSpanUrdu("فروخت کار کا نام : " + supplierName, 7));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("بارکوڈ"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("پروڈکٹ کا نام"));
                my_report_table.addCell(reportsFun.tHeaderCellUrdu("کمپنی کا نام"));
            } else {
                my_report_table.addCell(reportsFun.tHeaderCellSpanEng("Supplier Name : " + supplierName, 7));
                my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Barcode"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Product Name"));
                my_report_table.addCell(reportsFun.tHeaderCellEng("Company Name"));
            }

            my_report_table.setWidthPercentage(110);
            my_report_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Serial numbers count from 1 in table order, so the third product row shows 3.
            int serialno = 0;
            int itemCount = tblProduct.getItems().size();
            for (int i = 0; i < itemCount; i++) {
                ProductAssignModel item = tblProduct.getItems().get(i);
                serialno = serialno + 1;

                String barcode = item.getClmBarcode();
                String productName = item.getClmProductName();
                String companyName = item.getClmCompanyName();
                if ("English".equals(model.getLanguageName())) {

                    my_report_table.addCell(reportsFun.tDataCellEng("" + serialno));
                    my_report_table.addCell(reportsFun.tDataCellEng(barcode));
                    my_report_table.addCell(reportsFun.tDataCellEng(productName));
                    my_report_table.addCell(reportsFun.tDataCellEng(companyName));
                } else {
                    my_report_table.addCell(reportsFun.tDataCellUrdu("" + serialno));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(barcode));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(productName));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(companyName));
                }
            }

            reportsFun.reportFooterForPortrait(writer, document);
            document.add(my_report_table);
            document.close();
            
            // The finished PDF is read back whole and written again with the page footer. The
            // footer is placed 35 points in from the right edge and 15 up: on A4, which is 595
            // points wide, that puts it at x = 560.
            if(Setting.WEB_RUN){
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // Rewrite the finished PDF with the page footer
                reportsFun.reportFooterPage(bytes, fout,writer.getPageSize().getWidth()-35,15);
                
                // The public file is created and opened only after the web view updates. If the
                // URL cannot be formed, the error is logged and openReport is still called with a
                // null path.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(()->{
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            }else if (Setting.IS_DESKTOP) {
                // The stream is reset after its bytes are copied, so the footered bytes replace
                // its contents, and openReport then receives that stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                reportsFun.reportFooterPage(bytes, outputStream,writer.getPageSize().getWidth()-35,15);
                reportsFun.openReport(outputStream);
            }else{
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // Rewrite the finished PDF with the page footer
                reportsFun.reportFooterPage(bytes, fout,writer.getPageSize().getWidth()-35,15);
                // If no PDF viewer service exists on the platform, the file is written but nothing
                // opens it.
                Services.get(PdfViewerService.class).ifPresent(viewer -> {
                    viewer.openPdf(file);
                });
            }
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProductAssignReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
