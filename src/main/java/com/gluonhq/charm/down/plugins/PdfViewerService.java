/*
 * Declares PDF output: getting a target stream for a named file, and opening a PDF, optionally
 * from in-memory bytes.
 */
package com.gluonhq.charm.down.plugins;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Optional;

public interface PdfViewerService {

    Optional<OutputStream> choosePdfDir(String pdfFileName);

    void openPdf();

    void openPdf(ByteArrayOutputStream outputStream);
}
