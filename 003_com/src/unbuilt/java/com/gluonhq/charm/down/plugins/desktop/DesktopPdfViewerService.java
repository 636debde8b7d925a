/*
 * Prints PDF content held in memory straight to a printer with no dialog. PDFBox turns the bytes
 * into pages for a java.awt PrinterJob. getPrintService compares each installed print service
 * against the name read from the barcode attribute of the printer element in Setting.xml, in the
 * working directory. It falls back to the system default service when none matches or the file is
 * absent. Opening a File is not implemented.
 */
package com.gluonhq.charm.down.plugins.desktop;

import com.gluonhq.charm.down.plugins.PdfViewerService;

import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DesktopPdfViewerService implements PdfViewerService {

    @Override
    public void openPdf(File file) {
        // Only the in-memory variant is supported; any caller passing a File gets this exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void openPdf(ByteArrayOutputStream outputStream) {
        PDDocument document;
        try {
            // The whole buffer is copied into a byte array and parsed. A malformed PDF raises
            // IOException, which is logged below, and nothing is printed.
            document = PDDocument.load(outputStream.toByteArray());
            try (document) {
                PrinterJob printJob;
                PrintRequestAttributeSet pset = new HashPrintRequestAttributeSet();
                pset.add(PrintQuality.HIGH);
                printJob = PrinterJob.getPrinterJob();
                // PDFPageable takes the page count and per-page formats from the PDF itself, so no
                // PageFormat is set here.
                printJob.setPageable(new PDFPageable(document));
                printJob.setPrintService(getPrintService());

                // A cancelled job ends quietly. Other PrinterException cases fall to the outer
                // catch and are logged.
                try {
                    printJob.print(pset);
                } catch (PrinterAbortException ex) {
                    // print job was cancelled; nothing to do
                }
                outputStream.close();
            }
        } catch (IOException | PrinterException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    PrintService getPrintService() {
        PrintService[] printServices = PrinterJob.lookupPrintServices();

        for (PrintService printService : printServices) {
            // readPrinterSetting is evaluated again for each service compared. Without a setting
            // file it returns an empty string, which matches only a service whose name is empty,
            // so the default service is used instead.
            if (printService.getName().compareTo(readPrinterSetting()) == 0) {
                return printService;
            }
        }
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    private String readPrinterSetting() {
        File file = new File("Setting.xml");
        String printerName = "";
        if (file.exists()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();
                NodeList list = doc.getElementsByTagName("printer");
                for (int temp = 0; temp < list.getLength(); temp++) {

                    Node node = list.item(temp);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        // If several printer elements exist, the last one's barcode attribute
                        // wins; a missing attribute yields an empty string.
                        printerName = element.getAttribute("barcode");
                    }
                }
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            }
        }

        return printerName;
    }

}
