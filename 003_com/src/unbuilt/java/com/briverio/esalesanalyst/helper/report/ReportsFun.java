/*
 * Builds the shared pieces of PDF reports with iText and shows finished reports to the user.
 * Report code asks for a business header table, registers portrait or landscape footer page
 * events, and gets pre-styled table cells for English (Helvetica) or right-to-left (embedded
 * TrueType) text. A finished report can then be passed back as bytes. manipulatePdf stamps "Page i
 * of n" on every page of those bytes. openReport shows the result in an ICEpdf Swing viewer, or
 * opens a path as a tab through the WebAPI of a JavaFX stage. The Model given to the constructor
 * supplies the business id, the main stage and the database connection settings.
 */
package com.briverio.esalesanalyst.helper.report;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

/**
 * Helper with no static state; each instance holds the Model it was built with and a connection
 * factory derived from it.
 */
public class ReportsFun {

    /**
     * Supplies the business id for the header query and the stage used by openReport(String).
     */
    private Model model;
    /**
     * Created once per instance from the model; reportHeader opens a fresh JDBC connection from it
     * on each call.
     */
    private Connection dbCon;

    /**
     * The model must be non-null, because the Connection helper is built from it right away.
     */
    public ReportsFun(Model model) {

        this.model = model;
        this.dbCon = new Connection(model);

    }

    /**
     * Shows an in-memory PDF in a new maximized Swing window. The viewer panel and its key
     * bindings are built first. The window is shown next, and only then is the document opened
     * into the controller. The stream's bytes are copied into a ByteArrayInputStream, so the
     * caller's stream is read but not changed.
     */
    public void openReport(ByteArrayOutputStream outputStream) {

        // build a component controller
        SwingController controller = new SwingController();

        // Build a SwingViewFactory configured with the controller
        SwingViewBuilder factory = new SwingViewBuilder(controller, null, null, false, 2, null, 2, 3);

        // Use the factory to build a JPanel that is pre-configured
        // with a complete, active Viewer UI.
        JPanel viewerComponentPanel = factory.buildViewerPanel();

        // add keyboard bindings for the viewer
        ComponentKeyBinding.install(controller, viewerComponentPanel);
        JFrame window = new JFrame("eSales Analyst - Acme Software");
        // DISPOSE_ON_CLOSE releases only this window, not the application, so several report
        // windows can be open at once.
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // windowClosed fires after the frame is disposed. Disposing the controller there frees the
        // ICEpdf document and viewer resources tied to this window.
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                controller.dispose();
            }
        });
        window.getContentPane().add(viewerComponentPanel);
        window.pack();
        window.setExtendedState(JFrame.MAXIMIZED_BOTH);
        // The icon is looked up on the classpath relative to this class; the path is absolute
        // because it starts with a slash.
        window.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/res/image/pos.png")));
        window.setVisible(true);


        // toByteArray returns everything written to the stream so far, so the caller must finish
        // writing the PDF before calling this method.
        InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

        // Use the controller to open the document
        // We can open documents from a variety of sources,
        // a local file, a URL, or an input stream
        controller.openDocument(inputStream, "", "");

    }

    /**
     * Opens the given path as a tab through the WebAPI of the model's main stage.
     */
    public void openReport(String path) {
        WebAPI.getWebAPI(model.getStageMdi()).openURLAsTab(path);
    }

    /**
     * Same as the single-argument form, but the caller picks the stage that hosts the tab.
     */
    public void openReport(String path, Stage stage) {
        WebAPI.getWebAPI(stage).openURLAsTab(path);
    }

    /**
     * Adds a three-row by three-column header table to an open document, holding the business
     * name, then the address, then the phone number. Any SQL or document error is logged, and the
     * header is then left out rather than failing the report.
     */
    public void reportHeader(Document document) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            new SQL(model);
            String businessName = "";
            String phoneNo = "";
            String address_For_business = "";
            // The business id is bound as a string parameter, so its value is never spliced into
            // the SQL text.
            PreparedStatement ps = con.prepareStatement("Select * from tbl_expire_project WHERE business_name_and_id=?");
            ps.setString(1, String.valueOf(model.getBuizId()));
            ResultSet rs = ps.executeQuery();
            // If several rows match, each one overwrites the last, so the final row wins. If none
            // match, all three values stay empty strings and the header prints blank rows.
            while (rs.next()) {
                businessName = rs.getString("business_name");
                phoneNo = rs.getString("phone_no");
                address_For_business = rs.getString("address");
            }

            // Three equal relative widths of 65 split the row into thirds. The text always sits in
            // the middle cell, and the outer cells only pad it on both sides.
            PdfPTable table_for_image = new PdfPTable(3);
            table_for_image.setTotalWidth(new float[]{65, 65, 65});
            table_for_image.setWidthPercentage(200);


            // The left cell of the first row is empty. Its fixed height of 25 sets the minimum
            // height of the business-name row.
            PdfPCell pCellbusinessName = new PdfPCell();
            pCellbusinessName.setBackgroundColor(BaseColor.WHITE);
            pCellbusinessName.setFixedHeight(25);
            pCellbusinessName.setBorderColor(BaseColor.WHITE);
            pCellbusinessName.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table_for_image.addCell(pCellbusinessName);

            // The business name is the largest text in the header, at 20 pt bold and centered.
            pCellbusinessName = new PdfPCell(new Phrase(businessName, FontFactory.getFont("Helvetica", 20, Font.BOLD, BaseColor.BLACK)));
            pCellbusinessName.setBorderColor(BaseColor.WHITE);
            pCellbusinessName.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table_for_image.addCell(pCellbusinessName);

            pCellbusinessName = new PdfPCell(new Phrase("", FontFactory.getFont("Helvetica", 10, Font.NORMAL, BaseColor.BLACK)));
            pCellbusinessName.setBorderColor(BaseColor.WHITE);
            pCellbusinessName.setBorderColor(BaseColor.WHITE);
            pCellbusinessName.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            table_for_image.addCell(pCellbusinessName);


            // The second row follows the same pattern: a blank cell, then the address in 15 pt
            // bold centered, then a blank cell.
            PdfPCell address = new PdfPCell();
            address.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            address.setBorderColor(BaseColor.WHITE);
            table_for_image.addCell(address);

            address = new PdfPCell(new Phrase(address_For_business, FontFactory.getFont("Helvetica", 15, Font.BOLD, BaseColor.BLACK)));
            address.setBorderColor(BaseColor.WHITE);
            address.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table_for_image.addCell(address);

            address = new PdfPCell(new Phrase("", FontFactory.getFont("Helvetica", 10, Font.NORMAL, BaseColor.BLACK)));
            address.setBorderColor(BaseColor.WHITE);
            address.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            table_for_image.addCell(address);

            // The third row places the phone number the same way. White borders on a white
            // background keep all nine cells free of visible grid lines.
            PdfPCell phNo = new PdfPCell();
            phNo.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            phNo.setBorderColor(BaseColor.WHITE);
            table_for_image.addCell(phNo);

            phNo = new PdfPCell(new Phrase(phoneNo, FontFactory.getFont("Helvetica", 15, Font.BOLD, BaseColor.BLACK)));
            phNo.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            phNo.setBorderColor(BaseColor.WHITE);
            table_for_image.addCell(phNo);

            phNo = new PdfPCell(new Phrase("", FontFactory.getFont("Helvetica", 10, Font.NORMAL, BaseColor.BLACK)));
            phNo.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            phNo.setBorderColor(BaseColor.WHITE);
            table_for_image.addCell(phNo);

            // The table is added at the document's current position, so this method must run after
            // the document is opened and before the report body is added.
            document.add(table_for_image);

        } catch (DocumentException | SQLException ex) {
            // The cause is logged at SEVERE with no message. Any header content not yet added is
            // skipped.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Sets a portrait footer event on the writer; the document argument is not used. setPageEvent
     * replaces any event set earlier, so calling this method and reportFooterForLandscape on the
     * same writer leaves only the later one active.
     */
    public void reportFooterForPortrait(PdfWriter writer, Document document) {

        PageFooterForPortrait event = new PageFooterForPortrait(model);
        writer.setPageEvent(event);

    }

    public void reportFooterPage(ByteArrayOutputStream outputStream, float x, float y) {
        System.out.println("dummy method.");

    }

    /**
     * Wrapper around manipulatePdf that logs I/O and PDF errors instead of throwing them. After a
     * failure the output stream may hold a partial PDF or nothing.
     */
    public void reportFooterPage(byte[] byteArray, OutputStream outputStream, float x, float y) {

        try {
            manipulatePdf(byteArray, outputStream, x, y);
        } catch (IOException | DocumentException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Reads a finished PDF from bytes and writes a copy to outputStream with right-aligned "Page i
     * of n" text on top of each page. The text's right edge sits at (x, y) in PDF points. The loop
     * raises i before each use because stamper pages are numbered from 1. For a 3-page input it
     * writes "Page 1 of 3", "Page 2 of 3" and "Page 3 of 3".
     */
    public void manipulatePdf(byte[] byteArray, OutputStream outputStream, float x, float y) throws IOException, DocumentException {
        // Create a reader for the original document
        PdfReader reader = new PdfReader(byteArray);
        //Original Page Count
        int n = reader.getNumberOfPages();
        // Create a stamper to manipulate the document
        PdfStamper stamper = new PdfStamper(reader, outputStream);
        // Iterate over all the pages and add "Page i of n" to each
        for (int i = 0; i < n; ) {
            // Get the content stream that allows you to add content"on top of" existing page
            PdfContentByte pagecontent = stamper.getOverContent(++i);
            //Adds the text, aligned to right
            ColumnText.showTextAligned(pagecontent, Element.ALIGN_RIGHT, new Phrase(String.format("Page %s of %s", i, n)), x, y, 0);
        }
        System.out.println(n);
        // Closing the stamper writes the stamped PDF to outputStream. It must come before the
        // reader is closed, because the stamper still reads page data from it.
        stamper.close();
        reader.close();
    }

    /**
     * Landscape version of reportFooterForPortrait. The same rule applies: the event set last is
     * the only one kept on the writer.
     */
    public void reportFooterForLandscape(PdfWriter writer, Document document) {

        PageFooterForLandscape event = new PageFooterForLandscape(model);
        writer.setPageEvent(event);

    }

    /**
     * Column header cell for Latin text: white 11 pt bold Helvetica on black, centered both ways,
     * 30 pt tall.
     */
    public PdfPCell tHeaderCellEng(String header) {

        PdfPCell tempHeaderCellEng = new PdfPCell(new Phrase(header, FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.WHITE)));
        tempHeaderCellEng.setBackgroundColor(BaseColor.BLACK);
        tempHeaderCellEng.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        tempHeaderCellEng.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tempHeaderCellEng.setFixedHeight(30);
        return tempHeaderCellEng;

    }

    /**
     * Right-to-left version of the column header, in white 12 pt bold on black. It uses an
     * embedded TrueType font with Identity-H encoding, so Unicode glyphs outside the Helvetica
     * range render correctly. If the font file cannot be loaded, the error is logged and null is
     * returned, so callers must not add the result blindly.
     */
    public PdfPCell tHeaderCellUrdu(String header) {
        PdfPCell tempHeaderCellUrdu = null;
        try {

            //Column Header
            BaseFont bf1 = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font headFont = new Font(bf1, 12, Font.BOLD);
            headFont.setColor(BaseColor.WHITE);
            tempHeaderCellUrdu = new PdfPCell(new Phrase(header, headFont));
            tempHeaderCellUrdu.setBackgroundColor(BaseColor.BLACK);
            // In iText, run direction only takes effect inside table cells and column text.
            // Setting it here makes the RTL text lay out right to left.
            tempHeaderCellUrdu.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tempHeaderCellUrdu.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            tempHeaderCellUrdu.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            tempHeaderCellUrdu.setFixedHeight(30);

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tempHeaderCellUrdu;
    }

    /**
     * Plain data cell in 10 pt Helvetica with default borders. Its height grows to fit the text.
     */
    public PdfPCell tDataCellEng(String data) {

        PdfPCell tempDataCellEng = new PdfPCell(new Phrase(data, FontFactory.getFont("Helvetica", 10, Font.NORMAL)));
        tempDataCellEng.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        tempDataCellEng.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        return tempDataCellEng;

    }

    /**
     * Same as tDataCellEng, but pinned to the given height in points. Text that does not fit that
     * height is cut off, not wrapped onto a taller row.
     */
    public PdfPCell tDataCellEng(String data, int fixedHeight) {

        PdfPCell tempDataCellEngWithHeight = new PdfPCell(new Phrase(data, FontFactory.getFont("Helvetica", 10, Font.NORMAL)));
        tempDataCellEngWithHeight.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        tempDataCellEngWithHeight.setFixedHeight(fixedHeight);
        tempDataCellEngWithHeight.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        return tempDataCellEngWithHeight;

    }

    /**
     * Data cell for RTL text in 10 pt using the embedded font, with no fixed height. It returns
     * null if the font fails to load.
     */
    public PdfPCell tDataCellUrdu(String data) {
        PdfPCell tempDataCellUrdu = null;
        try {
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font dataFont = new Font(bf, 10, Font.NORMAL);
            dataFont.setColor(BaseColor.BLACK);

            tempDataCellUrdu = new PdfPCell(new Phrase(data, dataFont));
            tempDataCellUrdu.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            // With RTL run direction, ALIGN_LEFT is applied in reading order, so the text sits
            // against the right edge of the cell.
            tempDataCellUrdu.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            tempDataCellUrdu.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return tempDataCellUrdu;
    }

    /**
     * Bold 12 pt RTL cell spanning colspan columns, 30 pt tall on white. The span must not exceed
     * the columns left in the table row. It returns null on a font error.
     */
    public PdfPCell tCellSpanUrdu(String data, int colspan) {
        PdfPCell cellSpanUrdu = null;
        try {
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font cellSpanUrduFont = new Font(bf, 12, Font.BOLD);
            cellSpanUrduFont.setColor(BaseColor.BLACK);
            cellSpanUrdu = new PdfPCell(new Phrase(data, cellSpanUrduFont));
            cellSpanUrdu.setBackgroundColor(BaseColor.WHITE);
            cellSpanUrdu.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cellSpanUrdu.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellSpanUrdu.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellSpanUrdu.setFixedHeight(30);
            cellSpanUrdu.setColspan(colspan);

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return cellSpanUrdu;
    }

    /**
     * Same as tCellSpanUrdu except the text is centered within the span.
     */
    public PdfPCell tCellSpanUrduCenter(String data, int colspan) {

        PdfPCell cellSpanUrdu = null;
        try {
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font cellSpanUrduFont = new Font(bf, 12, Font.BOLD);
            cellSpanUrduFont.setColor(BaseColor.BLACK);
            cellSpanUrdu = new PdfPCell(new Phrase(data, cellSpanUrduFont));
            cellSpanUrdu.setBackgroundColor(BaseColor.WHITE);
            cellSpanUrdu.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            cellSpanUrdu.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            cellSpanUrdu.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            cellSpanUrdu.setFixedHeight(30);
            cellSpanUrdu.setColspan(colspan);

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return cellSpanUrdu;

    }

    /**
     * Bold 11 pt Helvetica cell spanning colspan columns, centered, 30 pt tall, with default
     * borders. Its output matches tCellSpanEngCenter.
     */
    public PdfPCell tCellSpanEng(String data, int colspan) {

        PdfPCell cellSpanEng = new PdfPCell(new Phrase(data, FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
        cellSpanEng.setBackgroundColor(BaseColor.WHITE);
        cellSpanEng.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cellSpanEng.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cellSpanEng.setFixedHeight(30);
        cellSpanEng.setColspan(colspan);
        return cellSpanEng;

    }

    /**
     * Borderless spanned RTL label: its borders and background are both white, so only the text
     * shows. It returns null if the font cannot be loaded.
     */
    public PdfPCell tHeaderCellSpanUrdu(String data, int colspan) {

        PdfPCell headerCellSpanUrdu = null;
        try {
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font headerCellSpanUrduFont = new Font(bf, 12, Font.BOLD);
            headerCellSpanUrduFont.setColor(BaseColor.BLACK);
            headerCellSpanUrdu = new PdfPCell(new Phrase(data, headerCellSpanUrduFont));
            headerCellSpanUrdu.setBorderColor(BaseColor.WHITE);
            headerCellSpanUrdu.setBackgroundColor(BaseColor.WHITE);
            headerCellSpanUrdu.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            headerCellSpanUrdu.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            headerCellSpanUrdu.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            headerCellSpanUrdu.setFixedHeight(30);
            headerCellSpanUrdu.setColspan(colspan);
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return headerCellSpanUrdu;

    }

    /**
     * Same styling as tCellSpanEng: centered bold 11 pt text spanning colspan columns.
     */
    public PdfPCell tCellSpanEngCenter(String data, int colspan) {

        PdfPCell cellSpanEng = new PdfPCell(new Phrase(data, FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
        cellSpanEng.setBackgroundColor(BaseColor.WHITE);
        cellSpanEng.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cellSpanEng.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cellSpanEng.setFixedHeight(30);
        cellSpanEng.setColspan(colspan);
        return cellSpanEng;
    }

    /**
     * Borderless spanned Latin label, left-aligned, used where a caption should sit above a table
     * without grid lines.
     */
    public PdfPCell tHeaderCellSpanEng(String data, int colspan) {

        PdfPCell headerCellSpanEng = new PdfPCell(new Phrase(data, FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
        headerCellSpanEng.setBackgroundColor(BaseColor.WHITE);
        headerCellSpanEng.setBorderColor(BaseColor.WHITE);
        headerCellSpanEng.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        headerCellSpanEng.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        headerCellSpanEng.setFixedHeight(30);
        headerCellSpanEng.setColspan(colspan);
        return headerCellSpanEng;
    }

    /**
     * Borderless 15 pt bold centered title cell, fixed at 30 pt tall.
     */
    public PdfPCell headerTextEng(String text) {
        PdfPCell tempHeaderCellEng = new PdfPCell(new Phrase(text, FontFactory.getFont("Helvetica", 15, Font.BOLD, BaseColor.BLACK)));
        tempHeaderCellEng.setBorderColor(BaseColor.WHITE);
        tempHeaderCellEng.setBackgroundColor(BaseColor.WHITE);
        tempHeaderCellEng.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        tempHeaderCellEng.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tempHeaderCellEng.setFixedHeight(30);
        return tempHeaderCellEng;
    }

    /**
     * Title cell like the one-argument form, but with a caller-chosen fixed height. Too small a
     * height clips the 15 pt text.
     */
    public PdfPCell headerTextEng(String text, int fixedHeight) {
        PdfPCell tempdata = new PdfPCell(new Phrase(text, FontFactory.getFont("Helvetica", 15, Font.BOLD, BaseColor.BLACK)));
        tempdata.setBorderColor(BaseColor.WHITE);
        tempdata.setBackgroundColor(BaseColor.WHITE);
        tempdata.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        tempdata.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        tempdata.setFixedHeight(fixedHeight);
        return tempdata;
    }

    /**
     * RTL title in the embedded font at 15 pt bold, borderless and centered, 30 pt tall. It
     * returns null if the font fails to load.
     */
    public PdfPCell headerTextUrdu(String text) {
        PdfPCell ret = null;
        try {
            BaseFont bf = BaseFont.createFont("res/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font headerTextFont = new Font(bf, 15, Font.BOLD);
            headerTextFont.setColor(BaseColor.BLACK);
            ret = new PdfPCell(new Phrase(text, headerTextFont));
            ret.setBorderColor(BaseColor.WHITE);
            ret.setBackgroundColor(BaseColor.WHITE);
            ret.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            ret.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            ret.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            ret.setFixedHeight(30);

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }

}
