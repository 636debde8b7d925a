/*
 * Stamps optional header, footer and watermark images onto every PDF page as a page event. The
 * constructor reads the three images once from the first row of tbl_setting. onEndPage is called
 * by the PDF writer as each page finishes, and it draws each image that both loaded and was
 * enabled by its constructor flag. An image whose column is null, or that fails to load, stays
 * null and is skipped without notice.
 */
package com.briverio.esalesanalyst.helper.report;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeaderFooterWatermarkImage extends PdfPageEventHelper
{

    private final boolean isShowHeader;
    private final boolean isShowWaterMark;
    private final boolean isShowFooter;
    private Image imgHeader = null;
    private Image imgFooter = null;
    private Image imgWaterMark = null;
    private final DbConnection dbCon;

    public HeaderFooterWatermarkImage(Model model, boolean isShowHeader, boolean isShowFooter, boolean isShowWaterMark)
    {
        dbCon = new DbConnection(model);
        this.isShowHeader = isShowHeader;
        this.isShowFooter = isShowFooter;
        this.isShowWaterMark = isShowWaterMark;

        // The connection is closed by try-with-resources. The images are read in the order header,
        // footer, watermark, so an exception on one leaves it and every later image null, and the
        // failure is only logged.
        try (Connection con = dbCon.getConnection())
        {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT prescription_header, prescription_watermark, prescription_footer FROM tbl_setting");
            if (rs.next())
            {
                if (rs.getBytes("prescription_header") != null)
                {
                    imgHeader = Image.getInstance(rs.getBytes("prescription_header"));
                }
                if (rs.getBytes("prescription_footer") != null)
                {
                    imgFooter = Image.getInstance(rs.getBytes("prescription_footer"));
                }
                if (rs.getBytes("prescription_watermark") != null)
                {
                    imgWaterMark = Image.getInstance(rs.getBytes("prescription_watermark"));
                }
            }
        }
        catch (SQLException | IOException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document)
    {
        PdfContentByte cb = writer.getDirectContent();
        Rectangle pageSize = document.getPageSize();

        float pageWidth = pageSize.getWidth();
        float pageHeight = pageSize.getHeight();

        try
        {
            if (isShowHeader && imgHeader != null)
            {
                // The header is stretched to the full page width and a fixed 140 units high, with
                // its bottom edge 140 below the page top. It fills that top band whatever the
                // image's own aspect ratio.
                imgHeader.setAbsolutePosition(0, pageHeight - 140);
                imgHeader.scaleAbsolute(pageWidth, 140);
                cb.addImage(imgHeader);
            }

            if (isShowFooter && imgFooter != null)
            {
                imgFooter.setAbsolutePosition(0, 0);
                // The footer is anchored at the bottom-left corner and stretched to the page width
                // and 200 units high. Because it is drawn on the direct content layer, it sits
                // above any page text in that band.
                imgFooter.scaleAbsolute(pageWidth, 200);
                cb.addImage(imgFooter);
            }

            if (isShowWaterMark && imgWaterMark != null)
            {
                PdfGState gState = new PdfGState();
                gState.setFillOpacity(0.1f);

                // saveState and restoreState bracket the 10% fill opacity, so the opacity applies
                // only to the watermark and not to anything drawn on the page later.
                cb.saveState();
                cb.setGState(gState);

                // Watermark is centred on the page, shifted slightly to the right
                float width = 200;
                float height = 200;
                // Example: a page with left 0, right 600 and height 800 gives x = (0 + 140 + 600)
                // / 2 = 370, which is 70 units right of the true centre at 300. The 200 by 200
                // square is then drawn from x 270 and y 300, and the width, 0, 0, height matrix
                // scales the image into that square.
                float x = (pageSize.getLeft() + 140 + pageSize.getRight()) / 2;
                float y = (pageSize.getTop() + pageSize.getBottom()) / 2;

                cb.addImage(imgWaterMark, width, 0, 0, height, x - width / 2, y - height / 2);

                cb.restoreState();
            }

        }
        catch (DocumentException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
