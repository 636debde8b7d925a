/*
 * Page event that iText calls at the end of each portrait page to draw the date, a horizontal rule
 * and a footer image at the bottom. Unlike the landscape footer, every position here is fixed and
 * does not depend on the page width.
 */
package com.briverio.esalesanalyst.helper.report;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.ImagesPath;
import com.briverio.esalesanalyst.helper.Model;

import java.io.IOException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

class PageFooterForPortrait extends PdfPageEventHelper {

    private Model model;

    public PageFooterForPortrait(Model model) {
        this.model = model;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        //add date on page footer
        try {
            SQL sql = new SQL(model);
            // The date is drawn first at x 50 and y 15, so a failure while loading the image still
            // leaves it; such errors are only logged.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    6, new Phrase(sql.getDateFormat(LocalDate.now())),
                    50, 15, 0);
            ImagesPath images = new ImagesPath();
            //add line on footer
            PdfContentByte canves = writer.getDirectContent();
            canves.moveTo(28, 33);
            // The rule ends at a fixed 570, so on a 595-point-wide page it stops 25 points short
            // of the right edge.
            canves.lineTo(570, 33);
            canves.closePathStroke();

            Image footerImage = Image.getInstance(images.footerImage.getUrl());
            footerImage.scaleAbsolute(320, 20);
            // The 320-point-wide image placed at x 150 ends at x 470 and spans y 10 to 30, just
            // under the rule at 33.
            footerImage.setAbsolutePosition(150, 10);
            footerImage.setAlignment(Image.ALIGN_CENTER);
            document.add(footerImage);
        } catch (BadElementException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | DocumentException | com.lowagie.text.DocumentException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
