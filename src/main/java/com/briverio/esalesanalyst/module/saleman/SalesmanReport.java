/*
 * Builds a PDF report from the rows currently shown in a salesman table and delivers it in a way
 * that depends on the platform. The constructor keeps the model, which supplies the language
 * choice and the stage, and the table whose items become report rows. reportGenerate lays out a
 * titled seven-column table with one row per item and a totals row, adding to running sums as it
 * goes. In every case the PDF is first written into an in-memory buffer. After the document is
 * closed, the buffer goes through ReportsFun.pagePortraitFooter and is then published as a web
 * file, opened directly on desktop, or written to a stream chosen through the PDF viewer service.
 */
package com.briverio.esalesanalyst.module.saleman;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 *
 * <h2>SalesmanReport</h2>
 */
public class SalesmanReport {

    private final Model model;
    private final TableView<SalesManModel> tblSalesman;
    /**
     * Set only on the web path and read later by the callback scheduled after closing, so it is
     * held in a field rather than a local.
     */
    private File file = null;
    private final PlatformSpecific platformSpecific;

    /**
     * Constructor of class
     *
     * @param model
     * @param tblSalesman
     */
    public SalesmanReport(Model model, TableView<SalesManModel> tblSalesman) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.tblSalesman = tblSalesman;
    }

    /**
     * Generate Salesman Report
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);

        // Every branch points the PdfWriter at this buffer; the destination stream, where there is
        // one, receives bytes only later through the footer step.
        ByteArrayOutputStream pdfByte = new ByteArrayOutputStream();
        // Stays null on desktop; it is a file stream on the web and a stream from the viewer
        // service on other platforms.
        OutputStream outputStream = null;
        try {
            // The invoice count total is a double like the money totals, so it can go through the
            // same getAmtVal formatting in the totals row.
            double noOfInvTotal = 0;
            double saleTotal = 0;
            double saleReturnTotal = 0;
            double netSaleTotal = 0;
            double expenseTotal = 0;

            Formatter dFormat = new Formatter();

            Document document = new Document(PageSize.A4, 50, 50, 50, 50);

            PdfWriter writer;
            // WEB_RUN is checked before IS_DESKTOP, so the web path wins if both are set; the same
            // order is repeated after closing and the two chains must stay in step, since each
            // branch sets up the output stream its later step expects.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, pdfByte);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, pdfByte);
            } else {
                // If the viewer service is absent or choosePdfDir yields an empty Optional, a
                // RuntimeException is thrown; it is not caught by the
                // DocumentException/IOException handler below, so it reaches the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(viewer -> viewer.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, pdfByte);
            }

            document.open();

            reportsFun.reportHeader(document);
            // Seven columns must match the seven header cells, the seven cells of each data row,
            // and the totals row's two-column label plus five value cells.
            PdfPTable table = new PdfPTable(7);

            table.setWidthPercentage(100);
            // These widths give the name column 13 of the 53 width units and the row number column
            // only 3.
            table.setTotalWidth(new float[]{3f, 13f, 7f, 7f, 7f, 9f, 7f});

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100f);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable tableForTitle1 = new PdfPTable(1);
            tableForTitle1.setWidthPercentage(100f);
            tableForTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Only an exact "Urdu" selects the Urdu cell builders; any other language name,
            // including null, falls back to English.
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("سیلزمین کی تفصیلات"));
                tableForTitle.addCell(reportsFun.headerTextUrdu("مکل رپورٹ"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Salesman Details"));
                tableForTitle.addCell(reportsFun.headerTextEng("Overall Report"));
            }

            document.add(tableForTitle);
            document.add(tableForTitle1);

            if ("Urdu".equals(model.getLanguageName())) {
                table.addCell(reportsFun.tHeaderCellUrdu("#"));
                table.addCell(reportsFun.tHeaderCellUrdu("نام"));
                table.addCell(reportsFun.tHeaderCellUrdu("انوائس کی تعداد"));
                table.addCell(reportsFun.tHeaderCellUrdu("سیل"));
                table.addCell(reportsFun.tHeaderCellUrdu("سیل قابل واپسی"));
                table.addCell(reportsFun.tHeaderCellUrdu("کل سیل"));
                table.addCell(reportsFun.tHeaderCellUrdu("اخراجات"));

            } else {
                table.addCell(reportsFun.tHeaderCellEng("#"));
                table.addCell(reportsFun.tHeaderCellEng("Name"));
                table.addCell(reportsFun.tHeaderCellEng("No. of Inv"));
                table.addCell(reportsFun.tHeaderCellEng("Sale"));
                table.addCell(reportsFun.tHeaderCellEng("Sale Return"));
                table.addCell(reportsFun.tHeaderCellEng("Net Sale"));
                table.addCell(reportsFun.tHeaderCellEng("Expense"));
            }

            new SQL(model);

            // i is incremented before it is printed, so the "#" column counts from 1: the item at
            // index 0 appears as row 1.
            int i = 0;
            // The size is read once before the loop. With an empty table, the report still has the
            // header row and a totals row of zeros.
            int size = tblSalesman.getItems().size();
            while (i < size) {
                SalesManModel smModel = tblSalesman.getItems().get(i);
                i++;

                String name = smModel.getName();
                int noOfInv = smModel.getNoOfInvoices();
                double sale = smModel.getSale();
                double saleReturn = smModel.getSaleReturn();
                double netSale = smModel.getNetSale();
                double expense = smModel.getExpense();

                // Sums are built from the same values printed in the row, so the totals row always
                // agrees with the rows above it.
                noOfInvTotal = noOfInvTotal + noOfInv;
                saleTotal = saleTotal + sale;
                saleReturnTotal = saleReturnTotal + saleReturn;
                netSaleTotal = netSaleTotal + netSale;
                expenseTotal = expenseTotal + expense;

                if ("Urdu".equals(model.getLanguageName())) {
                    table.addCell(reportsFun.tDataCellUrdu(String.valueOf(i)));
                    table.addCell(reportsFun.tDataCellUrdu(name));
                    table.addCell(reportsFun.tDataCellUrdu(String.valueOf(noOfInv)));
                    table.addCell(reportsFun.tDataCellUrdu(dFormat.getAmtVal(sale).toPlainString()));
                    table.addCell(reportsFun.tDataCellUrdu(dFormat.getAmtVal(saleReturn).toPlainString()));
                    table.addCell(reportsFun.tDataCellUrdu(dFormat.getAmtVal(netSale).toPlainString()));
                    table.addCell(reportsFun.tDataCellUrdu(dFormat.getAmtVal(expense).toPlainString()));
                } else {
                    table.addCell(reportsFun.tDataCellEng(String.valueOf(i)));
                    table.addCell(reportsFun.tDataCellEng(name));
                    table.addCell(reportsFun.tDataCellEng(String.valueOf(noOfInv)));
                    table.addCell(reportsFun.tDataCellEng(dFormat.getAmtVal(sale).toPlainString()));
                    table.addCell(reportsFun.tDataCellEng(dFormat.getAmtVal(saleReturn).toPlainString()));
                    table.addCell(reportsFun.tDataCellEng(dFormat.getAmtVal(netSale).toPlainString()));
                    table.addCell(reportsFun.tDataCellEng(dFormat.getAmtVal(expense).toPlainString()));
                }

            }

            if ("Urdu".equals(model.getLanguageName())) {
                // The label spans the "#" and name columns, leaving five cells for the totals so
                // the row fills all seven columns.
                table.addCell(reportsFun.tCellSpanUrduCenter("کل ", 2));
                table.addCell(reportsFun.tCellSpanUrduCenter(dFormat.getAmtVal(noOfInvTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanUrduCenter(dFormat.getAmtVal(saleTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanUrduCenter(dFormat.getAmtVal(saleReturnTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanUrduCenter(dFormat.getAmtVal(netSaleTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanUrduCenter(dFormat.getAmtVal(expenseTotal).toPlainString(), 0));
            } else {
                table.addCell(reportsFun.tCellSpanEngCenter("Total ", 2));
                table.addCell(reportsFun.tCellSpanEngCenter(dFormat.getAmtVal(noOfInvTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanEngCenter(dFormat.getAmtVal(saleTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanEngCenter(dFormat.getAmtVal(saleReturnTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanEngCenter(dFormat.getAmtVal(netSaleTotal).toPlainString(), 0));
                table.addCell(reportsFun.tCellSpanEngCenter(dFormat.getAmtVal(expenseTotal).toPlainString(), 0));
            }

            document.add(table);
            // Closing must come before any use of pdfByte. Only then does the buffer hold a
            // complete PDF for pagePortraitFooter.
            document.close();
            if (Setting.WEB_RUN) {
                // On the web the footer step reads the finished buffer and writes to the file
                // stream. The public file is then created from that file once the UI update has
                // run. If URL conversion fails, the error is logged and openReport is still called
                // with a null name.
                reportsFun.pagePortraitFooter(pdfByte.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String fileName = null;
                    try {
                        fileName = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(fileName);

                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer step gets no byte array, only the buffer, and returns a
                // new buffer that replaces pdfByte and is opened directly.
                pdfByte = reportsFun.pagePortraitFooter(null, pdfByte, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(pdfByte);
            } else {
                // The footer call writes the PDF to the stream.
                reportsFun.pagePortraitFooter(pdfByte.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The viewer opens the PDF only if the service is present; otherwise the file is
                // written but nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(viewer -> viewer.openPdf());
            }

        } catch (DocumentException | IOException ex) {
            // Document and I/O failures are only logged; the method returns normally, so the
            // caller cannot tell that no report was produced.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
