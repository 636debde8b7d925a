/*
 * Prints an in-memory PDF on desktop. openPdf loads the bytes with PDFBox, reads the receipt
 * printer name and copy count from the XML settings through readPrinterSetting, and sends the
 * pages to the print service of that name or else to the default printer. choosePdfDir and the
 * no-argument openPdf throw UnsupportedOperationException.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;

import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrintQuality;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class DesktopPdfViewerService implements PdfViewerService {
    private String printerName = "";
    /**
     * Overwritten by readPrinterSetting before every print, as is printerName.
     */
    private int printCopies = 1;

    @Override
    public Optional<OutputStream> choosePdfDir(String pdfFileName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void openPdf() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void openPdf(ByteArrayOutputStream outputStream) {
        // try-with-resources closes the loaded document after printing or on any error.
        try (PDDocument document = Loader.loadPDF(outputStream.toByteArray())) {
            try {
                // Settings are reread for every print, so a changed printer or copy count applies
                // to the next job without a restart.
                readPrinterSetting();
                PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
                printRequestAttributeSet.add(new Copies(printCopies));
                printRequestAttributeSet.add(PrintQuality.HIGH);
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPageable(new PDFPageable(document));
                job.setPrintService(getPrintService());
                // An aborted job throws PrinterAbortException, which the inner catch swallows, so
                // the stream is still closed and nothing is logged.
                job.print(printRequestAttributeSet);
            } catch (PrinterAbortException ignored) {
            }
            outputStream.close();
        } catch (IOException | PrinterException ex) {
            // Other load and print errors are only logged; the caller gets no signal that printing
            // failed.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    PrintService getPrintService() {
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        for (PrintService printService : printServices) {
            // The name must match exactly, case included, and the first match wins; a null
            // printerName matches nothing and falls through to the default.
            if (printService.getName().equals(printerName)) {
                return printService;
            }
        }
        // lookupDefaultPrintService returns null when the system has no default printer.
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    private void readPrinterSetting() {
        XMLSettingManager xmlSettingManager = new XMLSettingManager();
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readPrinterSettings(xmlSettingModel);
        printerName = xmlSettingModel.getReceipt();
        // A copy count never saved, or of zero or less, becomes 1; for example 0 gives 1 and 3 stays 3.
        printCopies = Math.max(java.util.Objects.requireNonNullElse(xmlSettingModel.getPrintNoOfCopies(), 1), 1);
    }
}
