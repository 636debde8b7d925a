/*
 * Page event that iText calls at the end of each landscape page to draw a footer made of the
 * current date, a horizontal rule and a footer image. The rule and image positions are computed
 * from the page width, so they follow the page size.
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

//for landscape
class PageFooterForLandscape extends PdfPageEventHelper {

    private Model model;

    public PageFooterForLandscape(Model model) {
        this.model = model;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        //add date on page footer
        try {
            SQL sql = new SQL(model);
            // The date is drawn first, so it stays on the page even if loading the image below
            // fails; such failures are only logged.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    6, new Phrase(sql.getDateFormat(LocalDate.now())),
                    50, 15, 0);
            ImagesPath images = new ImagesPath();
            //add line on footer
            PdfContentByte canves = writer.getDirectContent();
            canves.moveTo(28, 33);
            // The rule runs at height 33 from 28 points in to 30 points short of the right edge,
            // above the date drawn at 15.
            canves.lineTo(writer.getPageSize().getWidth() - 30, 33);
            canves.closePathStroke();

            Image footerImage = Image.getInstance(images.footerImage.getUrl());
            footerImage.scaleAbsolute(320, 20);
            footerImage.setAlignment(Image.ALIGN_CENTER);
            // On a page 842 points wide the image starts at (842 - 63) / 3, about 260 points, and
            // spans y 10 to 30 below the rule.
            footerImage.setAbsolutePosition((writer.getPageSize().getWidth() - 63) / 3, 10);
            document.add(footerImage);
        } catch (BadElementException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | DocumentException | com.lowagie.text.DocumentException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
