package com.gluonhq.charm.down.plugins.impl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertSame;

/**
 * The printer that a receipt goes to, chosen as openPdf chooses it: the printer settings read from
 * the working directory's Settings.xml, then the print service looked up by that name.
 */
public class DesktopPdfViewerServiceTest {

    private static final Path SETTINGS = Paths.get("Settings.xml");

    private byte[] settingsBefore;

    @Before
    public void noPrinterSaved() throws Exception {
        settingsBefore = Files.exists(SETTINGS) ? Files.readAllBytes(SETTINGS) : null;
        // With no Settings.xml, no receipt printer has ever been saved.
        Files.deleteIfExists(SETTINGS);
    }

    @After
    public void restoreSettings() throws Exception {
        // Only a file that existed before is written back.
        if (settingsBefore != null) {
            Files.write(SETTINGS, settingsBefore);
        }
    }

    @Test
    public void aReceiptPrinterNeverSavedFallsBackToTheDefaultPrinter() throws Exception {
        // A printer is installed, but no receipt printer was ever saved in Settings.
        PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(
                PrintService.class.getClassLoader(), new Class<?>[]{PrintService.class},
                (printer, method, args) -> switch (method.getName()) {
                    // A proxy printer. equals and hashCode work by identity so lookups can match
                    // it; every other method gives null.
                    case "getName", "toString" -> "Counter Printer";
                    case "isDocFlavorSupported" -> true;
                    case "equals" -> printer == args[0];
                    case "hashCode" -> System.identityHashCode(printer);
                    default -> null;
                }));
        DesktopPdfViewerService pdfViewerService = new DesktopPdfViewerService();
        Method readPrinterSetting = DesktopPdfViewerService.class.getDeclaredMethod("readPrinterSetting");
        readPrinterSetting.setAccessible(true);
        // readPrinterSetting is private, so it is called by reflection.
        readPrinterSetting.invoke(pdfViewerService);

        // The registered printer may or may not be the default. The choice must be whatever the
        // default lookup returns.
        assertSame(PrintServiceLookup.lookupDefaultPrintService(), pdfViewerService.getPrintService());
    }
}
