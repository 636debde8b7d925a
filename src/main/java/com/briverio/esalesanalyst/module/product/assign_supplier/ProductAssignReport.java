/*
 * Builds a PDF listing every row of the product table under a heading that names the supplier
 * selected in the supplier table, then delivers it in a way that depends on the platform. The
 * document is always written into an in-memory buffer. After it closes, pagePortraitFooter adds
 * the footer and sends the bytes on. Web runs write to a file under Resources/Reports and publish
 * it, desktop opens the returned buffer, and mobile writes to a stream from a directory picked
 * through PdfViewerService and then opens the viewer. The file field carries the web file from
 * reportGenerate into the deferred publish callback.
 */
package com.briverio.esalesanalyst.module.product.assign_supplier;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

public class ProductAssignReport {

    private final TableView<ProductAssignModel> tblSupplier;
    private final TableView<ProductAssignModel> tblProduct;
    /**
     * Set only on the web path. It is read later inside the runAfterUpdate callback, after
     * reportGenerate has returned.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;

    public ProductAssignReport(Model model, TableView<ProductAssignModel> tblSupplier, TableView<ProductAssignModel> tblProduct) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.tblSupplier = tblSupplier;
        this.tblProduct = tblProduct;
    }

    /**
     * DocumentException and IOException are logged and swallowed, so the caller gets no signal
     * that the report failed. The RuntimeException from the mobile branch is not caught here and
     * reaches the caller.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        PdfWriter writer;
        try {
            //Title
            PdfPTable table_For_Title = new PdfPTable(1);
            // A4 with 50-unit left and right margins and 30-unit top and bottom margins.
            Document document = new Document(PageSize.A4, 50, 50, 30, 30);
            // Every branch points the writer at the same buffer. The branches differ only in the
            // extra output stream that later receives the finished bytes.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If the service is absent or no directory is chosen, the Optional is empty and
                // orElseThrow raises a RuntimeException before the document is opened.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader and the table adds below, and only
            // close at the end flushes the complete PDF into the buffer.
            document.open();

            //Create Header Section
            reportsFun.reportHeader(document);

            //Report Table
            PdfPTable my_report_table = new PdfPTable(4);
            // One width per column, in the order #, barcode, product name, company name.
            float[] columnDefinitionSize = {5F, 20F, 30F, 40F};
            my_report_table.setTotalWidth(columnDefinitionSize);
            // Any language name other than "Urdu" gets the English title.
            if ("Urdu".equals(model.getLanguageName())) {
                table_For_Title.addCell(reportsFun.headerTextUrdu("پروڈکٹ اسائن رپورٹ"));
            } else {
                table_For_Title.addCell(reportsFun.headerTextEng("Product Assign Report"));
            }
            table_For_Title.setWidthPercentage(100);
            document.add(table_For_Title);

            //Report Subtitle 1
            PdfPTable tableForDate = new PdfPTable(1);
            tableForDate.setWidthPercentage(200);
            tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The subtitle test is the reverse of the title test: only "English" gets English
            // text, and any other value gets the Urdu subtitle.
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(reportsFun.headerTextEng("Overall Report"));
            } else {
                tableForDate.addCell(reportsFun.headerTextUrdu("مکمل رپورٹ"));
            }

            document.add(tableForDate);
            String supplierName = ""; // Declare once before the loop
            // The loop keeps overwriting supplierName, so the heading shows the last selected
            // supplier. With nothing selected it stays empty and the label is followed by nothing.
            ObservableList<ProductAssignModel> selected = tblSupplier.getSelectionModel().getSelectedItems();
            for (ProductAssignModel item : selected) {
                supplierName = item.getClmSupplierName(); // Assign without redeclaring

            }
            // The span cell is added first so the supplier line sits above the four column
            // headings.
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

            //Add Data
            int serialNo = 0;
            // Reads all items of the product table, not its selection.
            int rowCount = tblProduct.getItems().size();
            for (int i = 0; i < rowCount; i++) {
                ProductAssignModel productModel = tblProduct.getItems().get(i);
                serialNo++;
                String clmBarcode = productModel.getClmBarcode();
                String clmProductName = productModel.getClmProductName();
                String clmCompanyName = productModel.getClmCompanyName();

                // The language is checked again per row. Any value other than "English" produces
                // Urdu-styled cells.
                if ("English".equals(model.getLanguageName())) {

                    my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialNo)));
                    my_report_table.addCell(reportsFun.tDataCellEng(clmBarcode));
                    my_report_table.addCell(reportsFun.tDataCellEng(clmProductName));
                    my_report_table.addCell(reportsFun.tDataCellEng(clmCompanyName));

                } else {

                    my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialNo)));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(clmBarcode));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(clmProductName));
                    my_report_table.addCell(reportsFun.tDataCellUrdu(clmCompanyName));

                }
            }

            document.add(my_report_table);
            // The buffer only holds a complete PDF after close, which is why every footer call
            // below comes after this line.
            document.close();
            // Web and mobile pass the buffer's bytes to pagePortraitFooter, which writes them to
            // that stream. The footer's x position is the page width minus 35 (about 560 on A4,
            // which is 595 wide), and its y position is 15.
            if (Setting.WEB_RUN) {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing is deferred to runAfterUpdate, after the footer call above has
                // written the file. If the URL conversion fails, path stays null and openReport
                // receives null.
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
                // Desktop passes no byte array and the buffer itself. The buffer returned by the
                // footer call replaces the local one and is what gets opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // If the service is unavailable nothing is opened, although the file has already
                // been written.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
