/*
 * Hands PdfViewerService.class to DefaultServiceFactory, which picks the platform implementation,
 * such as DesktopPdfViewerService.
 */
package com.gluonhq.charm.down.plugins;

import com.gluonhq.attach.util.impl.DefaultServiceFactory;

public class PdfViewerServiceFactory extends DefaultServiceFactory<PdfViewerService> {

    public PdfViewerServiceFactory() {
        super(PdfViewerService.class);
    }
}
