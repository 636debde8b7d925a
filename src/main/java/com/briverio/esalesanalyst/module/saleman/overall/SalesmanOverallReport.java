/*
 * Builds a PDF report of salesman overall rows taken from a JavaFX table, with every label in
 * English or in Urdu depending on the model's language name. The report lists one row per item
 * with running totals, followed by a spanning total row. The PDF is first written into memory.
 * Then, depending on whether the app runs on the web, on the desktop or on a mobile device, a
 * footer step sends it to a file, an in-memory stream or a chosen output stream, and the result is
 * opened.
 */
package com.briverio.esalesanalyst.module.saleman.overall;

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
 * One instance is bound to one table, and the table's items are read each time reportGenerate
 * runs, so a call reflects the rows present at that moment.
 */
public class SalesmanOverallReport {

    /**
     * Set only in the web branch of reportGenerate. The deferred web callback reads it later to
     * publish the written PDF.
     */
    private File file = null;
    private final Model model;
    private final TableView<SalesmanOverAllModel> tblSalesmanOverAll;
    private final PlatformSpecific platformSpecific;

    public SalesmanOverallReport(Model model, TableView<SalesmanOverAllModel> tblSalesmanOverAll) {
        this.model = model;
        platformSpecific = new PlatformSpecific();
        this.tblSalesmanOverAll = tblSalesmanOverAll;
    }

    /**
     * PdfWriter always targets the in-memory stream out. The platform-specific os is written only
     * later, by the footer step, after the document is closed. A RuntimeException from the mobile
     * stream lookup is outside the caught types, so it reaches the caller.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream os = null;
        PdfWriter pdfWriter;

        try {
            // Quantity totals are doubles, so each row's fractional quantity is kept on every
            // addition; for example, 2.5 plus 1.5 gives a total of 4.
            double tIssueQty = 0;
            double tReturnQty = 0;
            double tSaleQty = 0;
            double tAmount = 0;

            Formatter formatter = new Formatter();

            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            // The three branches differ only in where os comes from. The web branch creates a file
            // under Resources/Reports, the desktop branch leaves os null, and the mobile branch
            // asks the PDF viewer service for a directory.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                os = new FileOutputStream(file);
                pdfWriter = PdfWriter.getInstance(document, out);
            } else if (Setting.IS_DESKTOP) {
                pdfWriter = PdfWriter.getInstance(document, out);
            } else {
                // If the service is absent or no directory is chosen, the Optional is empty and
                // the RuntimeException aborts the report before anything is written.
                os = Services.get(PdfViewerService.class)
                        .flatMap(s -> s.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                pdfWriter = PdfWriter.getInstance(document, out);
            }

            // The document must be opened before any content is added. The header step runs first,
            // so it sits above the title tables.
            document.open();
            reportsFun.reportHeader(document);

            PdfPTable dataTable = new PdfPTable(7);
            dataTable.setWidthPercentage(100);
            // The seven widths act as proportions of the full page width. The item name gets 13 of
            // 53 parts, about 24.5 percent, and the serial column gets 3 of 53, about 5.7 percent.
            dataTable.setTotalWidth(new float[]{3, 13, 7, 7, 7, 9, 7});

            PdfPTable headerTable = new PdfPTable(1);
            headerTable.setWidthPercentage(100);
            headerTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable olhTable = new PdfPTable(1);
            olhTable.setWidthPercentage(100);
            olhTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Any language name other than exactly "Urdu", including null, produces English
            // labels.
            if ("Urdu".equals(model.getLanguageName())) {
                headerTable.addCell(reportsFun.headerTextUrdu("سیلزمین کی مکمل تفصیلات"));
                headerTable.addCell(reportsFun.headerTextUrdu("مکل رپورٹ"));
            } else {
                headerTable.addCell(reportsFun.headerTextEng("Salesman Overall Details"));
                headerTable.addCell(reportsFun.headerTextEng("Overall Report"));
            }

            document.add(headerTable);
            document.add(olhTable);

            //================= Data Table Header ==================
            if ("Urdu".equals(model.getLanguageName())) {
                dataTable.addCell(reportsFun.tHeaderCellUrdu("#"));
                dataTable.addCell(reportsFun.tHeaderCellUrdu("آئٹم کا نام"));
                dataTable.addCell(reportsFun.tHeaderCellUrdu("اشو کی گئی مقدار"));
                dataTable.addCell(reportsFun.tHeaderCellUrdu("قابل واپسی کی مقدار"));
                dataTable.addCell(reportsFun.tHeaderCellUrdu("سیل کی مقدار"));
                dataTable.addCell(reportsFun.tHeaderCellUrdu("ریٹ"));
                dataTable.addCell(reportsFun.tHeaderCellUrdu("رقم"));
            } else {
                dataTable.addCell(reportsFun.tHeaderCellEng("#"));
                dataTable.addCell(reportsFun.tHeaderCellEng("Item Name"));
                dataTable.addCell(reportsFun.tHeaderCellEng("Issue Qty"));
                dataTable.addCell(reportsFun.tHeaderCellEng("Return Qty"));
                dataTable.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                dataTable.addCell(reportsFun.tHeaderCellEng("Rate"));
                dataTable.addCell(reportsFun.tHeaderCellEng("Amount"));
            }

            new SQL(model);
            int serial = 0;
            // An empty table adds no data rows. The report then holds only the header row and a
            // total row of zeros.
            int size = tblSalesmanOverAll.getItems().size();
            for (int i = 0; i < size; i++) {
                SalesmanOverAllModel saleman = tblSalesmanOverAll.getItems().get(i);
                // Serial numbers start at 1 and follow the table's current order. For example, the
                // third visible item is printed as 3.
                serial++;

                String itemName = saleman.getItemName();
                double iQty = saleman.getIssueQty();
                double rQty = saleman.getReturnQty();
                double sQty = saleman.getSaleQty();
                double rate = saleman.getRate();
                double amt = saleman.getAmount();

                tIssueQty += iQty;
                tReturnQty += rQty;
                tSaleQty += sQty;
                tAmount += amt;

                // Each row adds exactly seven cells in column order, with quantities formatted by
                // getQtyVal and rate and amount by getAmtVal.
                if ("Urdu".equals(model.getLanguageName())) {
                    dataTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(serial)));
                    dataTable.addCell(reportsFun.tDataCellUrdu(itemName));
                    dataTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(iQty).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(rQty).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(sQty).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rate).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(amt).toPlainString()));
                } else {
                    dataTable.addCell(reportsFun.tDataCellEng(String.valueOf(serial)));
                    dataTable.addCell(reportsFun.tDataCellEng(itemName));
                    dataTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(iQty).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(rQty).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(sQty).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rate).toPlainString()));
                    dataTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(amt).toPlainString()));
                }

            }

            // The label cell spans 2 columns, and the five cells after it make up the remaining 5
            // of 7. The empty cell keeps the rate column blank, since summed rates are not shown.
            if ("Urdu".equals(model.getLanguageName())) {
                dataTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 2));
                dataTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tIssueQty).toPlainString(), 0));
                dataTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tReturnQty).toPlainString(), 0));
                dataTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tSaleQty).toPlainString(), 0));
                dataTable.addCell(reportsFun.tCellSpanUrduCenter("", 0));
                dataTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(tAmount).toPlainString(), 0));
            } else {
                dataTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 2));
                dataTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tIssueQty).toPlainString(), 0));
                dataTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tReturnQty).toPlainString(), 0));
                dataTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tSaleQty).toPlainString(), 0));
                dataTable.addCell(reportsFun.tCellSpanEngCenter("", 0));
                dataTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(tAmount).toPlainString(), 0));
            }

            // Closing the document completes the PDF in out. The footer step reads out only after
            // this point, so every page is present.
            document.add(dataTable);
            document.close();

            if (Setting.WEB_RUN) {
                // The footer step writes the document to os. The footer's x position is 35 units in
                // from the right edge of the page, and its y position is 15.
                reportsFun.pagePortraitFooter(out.toByteArray(), os, pdfWriter.getPageSize().getWidth() - 35, 15);

                // Publishing is deferred until the web view has updated. Inside the callback, file
                // holds the path set in the web branch above.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String furl = null;
                    try {
                        // If the file URL cannot be built, furl stays null and is still passed to
                        // openReport.
                        furl = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(furl);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop mode passes no byte array. The stream returned by the footer step
                // replaces out and is handed directly to the report opener.
                out = reportsFun.pagePortraitFooter(null, out, pdfWriter.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(out);
            } else {
                // Same footer position as the other branches: 35 units in from the right edge and
                // 15 up. On A4, whose width is 595 units, x is 560.
                reportsFun.pagePortraitFooter(out.toByteArray(), os, pdfWriter.getPageSize().getWidth() - 35, 15);
                // Nothing is opened if the PDF viewer service is unavailable at this point.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Document and I/O failures are only logged. No report is opened and the caller gets
            // no signal.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
