/*
 * Builds PDF reports from tables and cells, stamps page footers onto finished PDFs, and shows the
 * result in an embedded ICEpdf viewer window or through a web view tab. Paper size, footer on/off,
 * logo display and the body font size are each read from the single-row tbl_setting table through
 * DbConnection; the font size is read once, in the constructor. Cells come from the factory
 * methods and are added through addTableRow so their order can be mirrored, and the finished bytes
 * can pass through a footer method before openReport shows them. When the model's language is
 * "Urdu", cells switch to right-to-left run direction and larger header fonts, and rows and column
 * widths are reversed so the first column lands on the right.
 */
package com.briverio.esalesanalyst.helper.report;

import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.ImagesPath;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.stage.Stage;

import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.ViewerPropertiesManager;

public class ReportsFun {

    /**
     * Supplies the business id, the language name and the MDI stage used below.
     */
    private final Model model;
    /**
     * Opens a fresh connection for each settings lookup; every method here closes it with
     * try-with-resources.
     */
    private final DbConnection dbCon;
    /**
     * Translates keys for headerText.
     */
    private final Trans hTrans;
    /**
     * Point size for getReportFont, set by loadReportsFontSize; it stays 0 if tbl_setting has no
     * row or the query fails.
     */
    private int reportsFontSize;

    /**
     * Border values are bit masks as iText's Rectangle defines them (top 1, bottom 2, left 4,
     * right 8), so combined sides are sums: RIGHT_BOTTOM is 8 + 2 = 10 and BOTTOM_LEFT is 2 + 4 =
     * 6. Pass them to the border-taking cell methods.
     */
    public static final int NO_BORDER = 0;
    public static final int RIGHT = 8;
    public static final int BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 10;
    public static final int BOTTOM_LEFT = 6;

    /**
     * Builds a new Font on each call, sized from reportsFontSize as last loaded; a changed setting
     * is seen only after loadReportsFontSize runs again or a new ReportsFun is built.
     */
    public Font getReportFont() {
        return new Font(ReceiptsFun.FONT_ARIAL(), reportsFontSize, Font.NORMAL, Color.BLACK);
    }

    public ReportsFun(Model model) {
        this.model = model;
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
        // The font size is read here, so getReportFont and the data cells that use it rely on this
        // query having run.
        loadReportsFontSize();
    }

    /**
     * Shows an in-memory PDF in a maximized Swing window: the stream's bytes are copied into a
     * ByteArrayInputStream and opened by the viewer controller, with printing preset to the paper
     * size from tbl_setting. The stream must already hold a complete PDF, such as the one
     * pagePortraitFooter returns on the desktop.
     */
    public void openReport(ByteArrayOutputStream outputStream) {
        /**
         * Create a new document viewer controller, embedded in our own frame.
         */
        SwingController controller = new SwingController();
        controller.setIsEmbeddedComponent(true);

        ViewerPropertiesManager viewerProperties = ViewerPropertiesManager.getInstance();
        // Turns off regular-expression matching in the viewer's search, so typed text is not read
        // as a pattern.
        viewerProperties.getPreferences()
                .putBoolean("application.viewer.utility.search.regex.enabled", false);

        /**
         * Create a view builder that will build our view so that we can get a
         * reference to a jpanel.
         *
         */
        SwingViewBuilder factory = new SwingViewBuilder(controller, viewerProperties);

        /**
         * Use the factory to build a JPanel that is pre-configured with
         * everything needed for a basic viewer.
         *
         */
        JPanel viewerPanel = factory.buildViewerPanel();

        /**
         * Store the callback procedure in a document view controller. The
         * callback handles stuff like new window and launch URL annotations.
         *
         */
        controller.getDocumentViewController()
                .setAnnotationCallback(new MyAnnotationCallback(controller.getDocumentViewController()));

        // Adds the viewer's keyboard shortcuts to the panel.
        ComponentKeyBinding.install(controller, viewerPanel);

        /**
         * Now that the GUI is all in place, we can try openning a PDF
         *
         */
        InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        // getPdfName must be called directly from here: it reads a fixed stack depth that, from
        // this line, resolves to the method that called openReport, so the document is named after
        // that caller's source file.
        controller.openDocument(inputStream, "", getPdfName());

        // Sets only the default media offered for printing; the page size stored in the PDF is not
        // changed.
        controller.setPrintDefaultMediaSizeName(getReportPaperSize());
        controller.setPageViewMode(2, false);

        final JFrame viewerFrame = new JFrame("eSales Analyst - Acme Softworks");
        viewerFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The frame already disposes on close. This listener also releases the controller and its
        // document, and disposes the frame again, so closing one viewer never ends the application.
        viewerFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                controller.dispose();
                viewerFrame.dispose();
            }
        });

        viewerFrame.getContentPane().add(viewerPanel);
        viewerFrame.pack();
        viewerFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        viewerFrame.setIconImage(
                Toolkit.getDefaultToolkit().getImage(getClass().getResource("/assets/image/pos.png")));
        viewerFrame.setVisible(true);
    }

    /**
     * Stack element 0 is getStackTrace, 1 is this method, 2 is openReport and 3 is whoever called
     * openReport; its source file, for example SalesReport.java, becomes \SalesReport.pdf. Calling
     * this from any other depth names a different file.
     */
    private String getPdfName() {
        String callerClass = Thread.currentThread().getStackTrace()[3].getFileName();
        return "\\" + callerClass.replace(".java", ".pdf");
    }

    /**
     * Same lookup without the leading backslash; element 3 is two calls above this method, so the
     * name depends on who called this method's caller.
     */
    public String getPdfName1() {
        String callerClass = Thread.currentThread().getStackTrace()[3].getFileName();
        return callerClass.replace(".java", ".pdf");
    }

    /**
     * Maps report_default_size to a print media name: "Double Postcard", "A5" and "Legal" must
     * match exactly, including case, and any other value or null gives A4. A4 is also returned
     * when the table is empty or the query throws.
     */
    private MediaSizeName getReportPaperSize() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT report_default_size FROM tbl_setting");
            if (rs.next()) {
                if ("Double Postcard".equals(rs.getString("report_default_size"))) {
                    return MediaSizeName.JAPANESE_DOUBLE_POSTCARD;
                } else if ("A5".equals(rs.getString("report_default_size"))) {
                    return MediaSizeName.ISO_A5;
                } else if ("Legal".equals(rs.getString("report_default_size"))) {
                    return MediaSizeName.NA_LEGAL;
                } else {
                    return MediaSizeName.ISO_A4;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return MediaSizeName.ISO_A4;
    }

    /**
     * Opens a path or URL as a tab through WebAPI on the model's MDI stage; the overload below
     * targets a stage the caller supplies.
     */
    public void openReport(String path) {
        WebAPI.getWebAPI(model.getStageMdi()).openURLAsTab(path);
    }

    public void openReport(String path, Stage stage) {
        WebAPI.getWebAPI(stage).openURLAsTab(path);
    }

    /**
     * Shared static fonts: FONT_HEADER_* use the bold base font and FONT_TEXT_* the regular one,
     * from 6 to 20 points for headers and 7 to 12 for text; within a family a higher suffix means
     * a larger size.
     */
    public static final Font FONT_HEADER_WHITE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 11f, Font.NORMAL,
            Color.WHITE);
    public static final Font FONT_HEADER_WHITE_LARGE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 12f, Font.NORMAL,
            Color.WHITE);
    public static final Font FONT_HEADER_BLACK = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 6f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_HEADER_BLACK1 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 7f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_HEADER_BLACK2 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 8f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_HEADER_BLACK3 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 10f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_UNDERLINE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 10f,
            Font.UNDERLINE, Color.BLACK);
    public static final Font FONT_HEADER_BLACK4 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 11f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_LARGE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 12f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_LARGE1 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 13f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_XLARGE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 14f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_XLARGE_UNDERLINE = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 14f,
            Font.UNDERLINE, Color.BLACK);
    public static final Font FONT_HEADER_BLACK_XLARGE1 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 15f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_XLARGE2 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 16f, Font.NORMAL,
            Color.BLACK);
    public static final Font FONT_HEADER_BLACK_XLARGE3 = new Font(ReceiptsFun.FONT_ARIAL_BOLD(), 20f, Font.NORMAL,
            Color.BLACK);

    public static final Font FONT_TEXT_SMALL = new Font(ReceiptsFun.FONT_ARIAL(), 7f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_TEXT_SMALL1 = new Font(ReceiptsFun.FONT_ARIAL(), 8f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_TEXT_SMALL2 = new Font(ReceiptsFun.FONT_ARIAL(), 10f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_TEXT_NORMAL = new Font(ReceiptsFun.FONT_ARIAL(), 11f, Font.NORMAL, Color.BLACK);
    public static final Font FONT_TEXT_NORMAL_WHITE = new Font(ReceiptsFun.FONT_ARIAL(), 11f, Font.NORMAL, Color.WHITE);
    public static final Font FONT_TEXT_NORMAL1 = new Font(ReceiptsFun.FONT_ARIAL(), 12f, Font.NORMAL, Color.BLACK);

    /**
     * Adds a table with the business name, address and phone number, plus the logo when an image
     * is stored and show_logo_in_invoice is true. Any SQL, image or document error is logged and
     * the header is left out rather than thrown to the caller.
     */
    public void reportHeader(Document document) {
        try (Connection con = dbCon.getConnection()) {
            String businessName = "";
            String phoneNo = "";
            String address = "";
            Image businessImage = null;
            PreparedStatement ps = con.prepareStatement(
                    "SELECT business_name, phone_no, address, buiz_image FROM tbl_expire_project WHERE business_name_and_id = ?");
            // business_name_and_id is compared with the id's string form, so the stored value must
            // equal String.valueOf of the model's id exactly.
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = ps.executeQuery();
            // If several rows match, the last row's texts win and the logo keeps the last non-null
            // image seen; no row leaves all three texts empty and no logo.
            while (rs.next()) {
                businessName = rs.getString("business_name");
                phoneNo = rs.getString("phone_no");
                address = rs.getString("address");
                if (rs.getBytes("buiz_image") != null) {
                    businessImage = Image.getInstance(rs.getBytes("buiz_image"));
                }
            }
            boolean showLogo = false;
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT show_logo_in_invoice FROM tbl_setting");
            if (rs1.next()) {
                showLogo = rs1.getBoolean("show_logo_in_invoice");
            }
            int col = 1;
            float[] width;
            int alignText;
            // With a logo, two columns at relative widths 80:20 with left-aligned texts; otherwise
            // one full-width column with centered texts.
            if (businessImage != null && showLogo) {
                col = 2;
                width = new float[]{80, 20};
                alignText = Element.ALIGN_LEFT;
            } else {
                width = new float[]{100};
                alignText = Element.ALIGN_CENTER;
            }
            PdfPTable businessInfo = new PdfPTable(col);
            // These widths are relative; setWidthPercentage(100) stretches the table to the full
            // text width, so 80:20 gives the texts four fifths of it.
            businessInfo.setTotalWidth(width);
            businessInfo.setWidthPercentage(100);
            PdfPCell pCellBusinessName = new PdfPCell(new Phrase(businessName, FONT_HEADER_BLACK_XLARGE3));
            pCellBusinessName.setBackgroundColor(Color.WHITE);
            pCellBusinessName.setFixedHeight(25);
            pCellBusinessName.setBorderColor(Color.WHITE);
            pCellBusinessName.setHorizontalAlignment(alignText);
            businessInfo.addCell(pCellBusinessName);
            // The logo cell spans three rows, so after the name, the address and phone cells fill
            // the left column of the next two rows while the 70 by 70 point logo occupies the
            // right column.
            if (col == 2) {
                businessImage.scaleAbsolute(70f, 70f);
                pCellBusinessName = new PdfPCell(businessImage);
                pCellBusinessName.setBorderColor(Color.WHITE);
                pCellBusinessName.setRowspan(3);
                pCellBusinessName.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pCellBusinessName.setVerticalAlignment(Element.ALIGN_RIGHT);
                businessInfo.addCell(pCellBusinessName);
            }
            PdfPCell pCellAddress = new PdfPCell(new Phrase(address, FONT_HEADER_BLACK_XLARGE1));
            pCellAddress.setHorizontalAlignment(alignText);
            pCellAddress.setBorderColor(Color.WHITE);
            businessInfo.addCell(pCellAddress);
            PdfPCell pCellPhoneNo = new PdfPCell(new Phrase(phoneNo, FONT_HEADER_BLACK_XLARGE1));
            pCellPhoneNo.setHorizontalAlignment(alignText);
            pCellPhoneNo.setBorderColor(Color.WHITE);
            businessInfo.addCell(pCellPhoneNo);
            document.add(businessInfo);

        } catch (DocumentException | SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stamps each page of a finished portrait PDF with the current date at the bottom left, a rule
     * from x 28 to 570 at y 33, the footer image scaled to 320 by 20 points at x 150 (spanning 150
     * to 470), and "Page i of n" right-aligned at the caller's x and y. In desktop mode os must be
     * a ByteArrayOutputStream holding the PDF and the stamped copy comes back in a new stream;
     * otherwise bs is the PDF, the result goes to os, and null is returned.
     */
    public ByteArrayOutputStream pagePortraitFooter(byte[] bs, OutputStream os, float x, float y)
            throws IOException, DocumentException {
        // When footers are off, nothing is stamped. On the desktop the incoming stream is returned
        // unchanged; otherwise bs is written to os as it is and null is returned.
        if (!getFooterStatus()) {
            if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
                return (ByteArrayOutputStream) os;
            } else {
                os.write(bs);
                return null;
            }
        }
        SQL sql = new SQL(model);
        PdfReader reader;
        // Closing a ByteArrayOutputStream keeps its bytes, so they are read as the source PDF and
        // os is swapped for a new stream; writing into the stream being read would append after
        // the original bytes.
        if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
            os.close();
            reader = new PdfReader(((ByteArrayOutputStream) os).toByteArray());
            os = new ByteArrayOutputStream();
        } else {
            reader = new PdfReader(bs);
        }
        PdfStamper stamper = new PdfStamper(reader, os);
        // Pages are numbered from 1, so the loop runs 1 to n inclusive; n is read before stamping
        // so each page can show the total, e.g. a 3-page report gets Page 1 of 3 through Page 3 of
        // 3.
        int n = reader.getNumberOfPages();
        for (int i = 1; i <= n; i++) {
            PdfContentByte pageContent = stamper.getOverContent(i);
            // The date text from SQL.getDateFormat is drawn again on each page at x 50, y 15.
            ColumnText.showTextAligned(pageContent, Element.ALIGN_LEFT, new Phrase(sql.getDateFormat(LocalDate.now())),
                    50, 15, 0);

            ImagesPath images = new ImagesPath();
            PdfContentByte canvas = pageContent;
            canvas.moveTo(28, 33);
            canvas.lineTo(570, 33);
            // closePathStroke strokes the two-point path as one line.
            canvas.closePathStroke();
            Image footerImage = Image.getInstance(images.footerImage);
            footerImage.scaleAbsolute(320, 20);
            footerImage.setAbsolutePosition(150, 10);
            footerImage.setAlignment(Image.MIDDLE);
            pageContent.addImage(footerImage);
            ColumnText.showTextAligned(pageContent, Element.ALIGN_RIGHT,
                    new Phrase(String.format("Page %s of %s", i, n)),
                    x, y, 0);
        }
        // The stamper must be closed before the stream is used, because closing is what writes the
        // stamped PDF to os.
        stamper.close();
        reader.close();
        os.close();
        if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
            return (ByteArrayOutputStream) os;
        } else {
            return null;
        }

    }

    /**
     * Same flow and return rules as pagePortraitFooter, but the rule and image are placed from the
     * height of the writer's page size instead of fixed x values.
     */
    public ByteArrayOutputStream pageLandscapeFooter(byte[] bs, OutputStream os, float x, float y)
            throws IOException, DocumentException {
        if (!getFooterStatus()) {
            if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
                return (ByteArrayOutputStream) os;
            } else {
                os.write(bs);
                return null;
            }
        }
        SQL sql = new SQL(model);
        PdfReader reader;
        if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
            os.close();
            reader = new PdfReader(((ByteArrayOutputStream) os).toByteArray());
            os = new ByteArrayOutputStream();
        } else {
            reader = new PdfReader(bs);
        }
        PdfStamper stamper = new PdfStamper(reader, os);
        int n = reader.getNumberOfPages();
        for (int i = 1; i <= n; i++) {
            PdfContentByte pageContent = stamper.getOverContent(i);
            ColumnText.showTextAligned(pageContent, Element.ALIGN_LEFT, new Phrase(sql.getDateFormat(LocalDate.now())),
                    50, 15, 0);

            ImagesPath images = new ImagesPath();
            PdfContentByte canvas = pageContent;
            canvas.moveTo(28, 33);
            // The rule ends 30 points short of that height; for a height of 842 it runs from x 28
            // to 812.
            canvas.lineTo(pageContent.getPdfWriter().getPageSize().getHeight() - 30, 33);
            canvas.closePathStroke();
            Image footerImage = Image.getInstance(images.footerImage);
            footerImage.scaleAbsolute(320, 20);
            footerImage.setAlignment(Image.MIDDLE);
            // The image starts at a third of (height - 63); for a height of 842 that is 779 / 3,
            // about x 259.7.
            footerImage.setAbsolutePosition(
                    (pageContent.getPdfWriter().getPageSize().getHeight() - 63) / 3, 10);
            pageContent.addImage(footerImage);
            ColumnText.showTextAligned(pageContent, Element.ALIGN_RIGHT,
                    new Phrase(String.format("Page %s of %s", i, n)),
                    x, y, 0);
        }
        stamper.close();
        reader.close();
        os.close();
        if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
            return (ByteArrayOutputStream) os;
        } else {
            return null;
        }

    }

    /**
     * When tbl_setting has no row or the query fails, true is returned, so footers are stamped by
     * default.
     */
    private boolean getFooterStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT footer_status FROM tbl_setting");
            if (rs.next()) {
                return rs.getBoolean("footer_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Black header cell with white text, 30 points high; Urdu selects the 12-point font and
     * right-to-left direction, any other language 11 points and left-to-right.
     */
    public PdfPCell tHeaderCellEng(String text) {
        PdfPCell cell = !"Urdu".equals(model.getLanguageName())
                ? new PdfPCell(new Phrase(text, FONT_HEADER_WHITE))
                : new PdfPCell(new Phrase(text, FONT_HEADER_WHITE_LARGE));
        cell.setBackgroundColor(Color.BLACK);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        return cell;
    }

    /**
     * The Urdu variants here and below delegate to the English methods, which already switch font
     * and direction by the model's language, so both names give the same cell.
     */
    public PdfPCell tHeaderCellUrdu(String text) {
        return tHeaderCellEng(text);
    }

    /**
     * Uses getReportFont, so data text follows the reports_font_size setting, unlike the border
     * and height overloads below, which are fixed at 10 points.
     */
    public PdfPCell tDataCellEng(String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text, getReportFont()));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        return cell;
    }

    /**
     * border is a bit mask such as NO_BORDER or RIGHT_BOTTOM above; unlike tDataCellEng, no run
     * direction is set here.
     */
    public PdfPCell tDataCellWithBorderEng(String text, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_TEXT_SMALL2));
        cell.setBorder(border);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Covers two rows, so the row below has this column already filled at this position.
     */
    public PdfPCell tDataCellSpannedWithBorderEng(String text, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_TEXT_SMALL2));
        cell.setBorder(border);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setRowspan(2);
        return cell;
    }

    public PdfPCell tDataCellEngCenter(String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_TEXT_SMALL2));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * height is a fixed cell height in points; the font is the fixed 10-point one, not the
     * configured report size.
     */
    public PdfPCell tDataCellEng(String text, int height) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_TEXT_SMALL2));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFixedHeight(height);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Like tDataCellEng but text sits at the top of the cell, for rows whose other cells are
     * taller.
     */
    public PdfPCell tDataCellEngTop(String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text, getReportFont()));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        return cell;
    }

    public PdfPCell tDataCellUrdu(String text) {
        return tDataCellEng(text);
    }

    public PdfPCell tCellSpanUrdu(String text, int colSpan) {
        return tCellSpanEng(text, colSpan);
    }

    public PdfPCell tCellSpanUrduCenter(String text, int colSpan) {
        return tCellSpanEngCenter(text, colSpan);
    }

    /**
     * Centered, white, 30-point-high cell spanning colSpan columns; font and direction follow the
     * language as in tHeaderCellEng, with black text.
     */
    public PdfPCell tCellSpanEng(String text, int colSpan) {
        PdfPCell cell = !"Urdu".equals(model.getLanguageName())
                ? new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4))
                : new PdfPCell(new Phrase(text, FONT_HEADER_BLACK_LARGE));
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    public PdfPCell tHeaderCellSpanUrdu(String text, int colSpan) {
        return tHeaderCellSpanEng(text, colSpan);
    }

    /**
     * Left-aligned span cell with the fixed 11-point bold font and no language switch.
     */
    public PdfPCell tCellSpanEngLeft(String text, int colSpan) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4));
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    public PdfPCell tCellSpanEngCenter(String text, int colSpan) {
        PdfPCell cell = !"Urdu".equals(model.getLanguageName())
                ? new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4))
                : new PdfPCell(new Phrase(text, FONT_HEADER_BLACK_LARGE));
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    /**
     * Overload with a border mask; it keeps the 11-point font in every language and sets no run
     * direction.
     */
    public PdfPCell tCellSpanEngCenter(String text, int colSpan, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4));
        cell.setBorder(border);
        cell.setBackgroundColor(Color.WHITE);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    /**
     * Spans colSpan columns and two rows, with a border mask and the fixed 11-point bold font.
     */
    public PdfPCell tCellSpawnedEngCenter(String text, int colSpan, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4));
        cell.setBorder(border);
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        cell.setRowspan(2);
        return cell;
    }

    /**
     * Right-aligned counterpart of tCellSpanEngLeft.
     */
    public PdfPCell tCellSpanEngRight(String text, int colSpan) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4));
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    /**
     * White border and background make this span look borderless; text is left-aligned and, for
     * Urdu, right-to-left.
     */
    public PdfPCell tHeaderCellSpanEng(String text, int colSpan) {
        PdfPCell cell = !"Urdu".equals(model.getLanguageName())
                ? new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4))
                : new PdfPCell(new Phrase(text, FONT_HEADER_BLACK_LARGE));
        cell.setBackgroundColor(Color.WHITE);
        cell.setBorderColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    public PdfPCell tHeaderCellSpan(String text, int colSpan) {
        return null;
    }

    /**
     * Centered title cell in the 15-point bold font, borderless by its white border colour, 30
     * points high; the overload below takes its height and sets no run direction.
     */
    public PdfPCell headerTextEng(String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_HEADER_BLACK_XLARGE1));
        cell.setBorderColor(Color.WHITE);
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        cell.setFixedHeight(30);
        return cell;
    }

    public PdfPCell headerTextEng(String text, int height) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_HEADER_BLACK_XLARGE1));
        cell.setBorderColor(Color.WHITE);
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(height);
        return cell;
    }

    public PdfPCell headerTextUrdu(String text) {
        return headerTextEng(text);
    }

    /**
     * Writes heading and data in one cell as "heading : data", the heading bold and the data
     * regular, both 11 points, in a 15-point-high borderless cell.
     */
    public PdfPCell tHeadingCell(String heading, String data, int colSpan) {
        Phrase headingDataPhrase = new Phrase();
        headingDataPhrase.add(new Chunk(heading + " : ", FONT_HEADER_BLACK4));
        headingDataPhrase.add(new Chunk(data, FONT_TEXT_NORMAL));
        PdfPCell cell;
        cell = new PdfPCell(headingDataPhrase);
        cell.setBackgroundColor(Color.WHITE);
        cell.setBorderColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setFixedHeight(15);
        cell.setColspan(colSpan);
        return cell;
    }

    /**
     * Blank borderless cell of the same 15-point height, filling colSpan columns of a tHeadingCell
     * row with nothing.
     */
    public PdfPCell tHeadingEmptyCell(int colSpan) {
        PdfPCell cell = new PdfPCell(new Phrase());
        cell.setBackgroundColor(Color.WHITE);
        cell.setBorderColor(Color.WHITE);
        cell.setFixedHeight(15);
        cell.setColspan(colSpan);
        return cell;
    }

    /**
     * Left-aligned span cell with default borders whose font and direction follow the language.
     */
    public PdfPCell tCellHeading(String text, int colSpan) {
        PdfPCell cell = !"Urdu".equals(model.getLanguageName())
                ? new PdfPCell(new Phrase(text, FONT_HEADER_BLACK4))
                : new PdfPCell(new Phrase(text, FONT_HEADER_BLACK_LARGE));
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if ("Urdu".equals(model.getLanguageName())) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        } else {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        }
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    public PdfPCell tCellHeadingUrdu(String text, int colSpan) {
        return tCellHeading(text, colSpan);
    }

    /**
     * Centered, 11-point regular text spanning colSpan columns at 30 points high.
     */
    public PdfPCell tCellHeadingData(String text, int colSpan) {
        PdfPCell cell = new PdfPCell(new Phrase(text, FONT_TEXT_NORMAL));
        cell.setBackgroundColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        cell.setColspan(colSpan);
        return cell;
    }

    public PdfPCell tCellHeadingDataUrdu(String text, int colSpan) {
        return tCellHeadingData(text, colSpan);
    }

    /**
     * Pairs with addTableRow: for Urdu the widths are reversed to match cells added in reversed
     * order, e.g. {10, 30, 60} becomes {60, 30, 10}.
     */
    public void setTotalWidthsOrReverse(PdfPTable pdfPTable, float[] columnWidth) {
        float[] adjustedWidths = "Urdu".equals(model.getLanguageName()) ? reverseArray(columnWidth) : columnWidth;
        pdfPTable.setTotalWidth(adjustedWidths);
    }

    /**
     * Returns a new array, so the caller's widths are left as they were; an empty array gives an
     * empty array.
     */
    public float[] reverseArray(float[] array) {
        int arrayLength = array.length;
        float[] reversed = new float[arrayLength];

        for (int i = 0; i < arrayLength; i++) {
            reversed[i] = array[arrayLength - 1 - i];
        }

        return reversed;
    }

    /**
     * Arrays.asList is backed by the varargs array, so for Urdu the array itself is reversed and
     * the cells are added last to first; a caller passing its own PdfPCell[] sees that array
     * reversed after the call.
     */
    public void addTableRow(PdfPTable tableForDate, PdfPCell... columns) {
        if ("Urdu".equals(model.getLanguageName())) {
            Collections.reverse(Arrays.asList(columns));
        }
        for (PdfPCell column : columns) {
            tableForDate.addCell(column);
        }
    }

    /**
     * Either branch ends in headerTextEng, since headerTextUrdu delegates to it; the language
     * still chooses the direction inside that method.
     */
    public PdfPCell headerText(String key) {
        if ("English".equals(model.getLanguageName())) {
            return headerTextEng(hTrans.trans(key));
        } else {
            return headerTextUrdu(hTrans.trans(key));
        }
    }

    /**
     * One-cell title: when both pickers have dates it shows the range as day/month/four-digit year
     * on each side of a dash; otherwise it shows the selected combo box text followed by "
     * Report", or by an Urdu suffix for other languages. One date alone falls back to the combo
     * text.
     */
    public Element getDateHeader(ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        PdfPTable tableForDate = new PdfPTable(1);
        tableForDate.setWidthPercentage(100);
        tableForDate.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
            DatePicker startDatePicker = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
            DatePicker endDatePicker = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
            if ("English".equals(model.getLanguageName())) {
                tableForDate.addCell(headerTextEng(formatter.format(startDatePicker.getValue()) + " - "
                        + formatter.format(endDatePicker.getValue())));
            } else {
                tableForDate.addCell(headerTextUrdu(formatter.format(startDatePicker.getValue()) + " -  "
                        + formatter.format(endDatePicker.getValue())));
            }
        } else if ("English".equals(model.getLanguageName())) {
            tableForDate.addCell(headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
        } else {
            tableForDate.addCell(headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
        }
        return tableForDate;
    }

    /**
     * Full-width single-column table holding the translated title from headerText.
     */
    public PdfPTable getHeaderTitle(String key) {
        PdfPTable tableForTitle = new PdfPTable(1);
        tableForTitle.setWidthPercentage(100);
        addTableRow(tableForTitle,
                headerText(key));
        return tableForTitle;
    }

    /**
     * Can be called again to pick up a changed reports_font_size, since getReportFont reads the
     * field on each call; if no row comes back or the query fails, the previous value is kept.
     */
    public void loadReportsFontSize() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT reports_font_size FROM tbl_setting");
            if (rs.next()) {
                reportsFontSize = rs.getInt("reports_font_size");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
