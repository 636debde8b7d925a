/*
 * Turns the barcode table into a PDF of labels, one label for each copy requested on each row,
 * stacked in a single column on one tall page. The page width is the paper width and the page
 * height is sized from the total label count. Each label shows a business name, the product name,
 * a Code 128 barcode, the code text and the sale price. The finished PDF opens through
 * PdfViewerService when isPrint is true and through ReportsFun otherwise. noOfCods grows on every
 * generate call, so each instance is meant to be generated once.
 */
package com.briverio.esalesanalyst.module.generate_barcode;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.report.ReportsFun;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

public class GenerateBarcodeReport {

    /**
     * Total labels across all rows; generate adds to it and never resets it.
     */
    int noOfCods = 0;

    private final float width;
    private final TableView<GenerateBarcodeModel> tbl;
    private final boolean isPrint;
    private final Model model;
    private final DbConnection dbCon;

    public GenerateBarcodeReport(Model model, TableView<GenerateBarcodeModel> tbl, boolean isPrint, float width) {
        this.model = model;
        this.tbl = tbl;
        this.isPrint = isPrint;
        this.width = width;
        this.dbCon = new DbConnection(this.model);
    }

    public void generate() {
        Formatter formatter = new Formatter();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ReturnValue rv = new ReturnValue();

        for (GenerateBarcodeModel model : tbl.getItems()) {
            noOfCods += rv.getValueInt(model.getNoOfLabel());
        }

        try {
            Document document = new Document();
            // Height in inches: one label takes 2.0787401. Otherwise one inch per label plus
            // 0.08874 per gap, so 3 labels give 3 + 0.17748 = 3.17748 in, or about 228.8 pt.
            float pHeight = noOfCods == 1 ? 2.0787401f : noOfCods + 0.08874f * (noOfCods - 1);
            document.setPageSize(new Rectangle(inch(width), inch(pHeight)));
            document.setMargins(0, 0, 0, 0);
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);

            document.open();

            // A single column at 100% width, so every label cell spans the page width.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);

            // Running 1-based label number across all rows, used to decide which spacer follows
            // each label.
            int j = 1;
            for (GenerateBarcodeModel model : tbl.getItems()) {
                String code = model.getBarcode();
                String productName = model.getProductName();
                double salePrice = rv.getValueDouble(model.getSalePrice());

                int totalNoOfLabel = rv.getValueInt(model.getNoOfLabel());
                for (int i = 1; i <= totalNoOfLabel; i++) {
                    PdfPCell pCell = new PdfPCell();
                    pCell.setBorder(Rectangle.NO_BORDER);
                    pCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pCell.setPaddingLeft(6);
                    pCell.setPaddingRight(6);
                    pCell.setFixedHeight(inch(1));

                    // Looked up again for every label from tbl_expire_project by the model's
                    // business id. It stays empty when no row matches or the query fails.
                    String businessName = "";
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expire_project WHERE business_name_and_id = '" + this.model.getBusinessId() + "'");
                        if (rs.next()) {
                            businessName = rs.getString("business_name");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    Paragraph cellBusinessName = new Paragraph(businessName, ReportsFun.FONT_HEADER_BLACK2);
                    cellBusinessName.setAlignment(Element.ALIGN_CENTER);
                    cellBusinessName.setSpacingBefore(4);
                    cellBusinessName.setLeading(10);
                    cellBusinessName.setSpacingAfter(2);

                    Paragraph cellProductName = new Paragraph(productName, ReportsFun.FONT_TEXT_SMALL);
                    cellProductName.setAlignment(Element.ALIGN_CENTER);
                    cellProductName.setLeading(8);
                    cellProductName.setSpacingAfter(2);

                    PdfContentByte cb = writer.getDirectContent();
                    Barcode128 barcode128 = new Barcode128();
                    barcode128.setCode(code);
                    barcode128.setCodeType(Barcode128.CODE128);
                    barcode128.setFont(null);

                    // Bar height in points depends on code length. On 1.5 in paper, codes longer
                    // than 8 characters get length + 6; on 2 in paper the threshold is 12. Other
                    // codes get 13. For example, a 10-character code gets 16 on 1.5 in paper and
                    // 13 on 2 in paper.
                    int height = code.length() > 8 ? code.length() + 6 : 13;
                    int height1 = code.length() > 12 ? code.length() + 6 : 13;
                    barcode128.setBarHeight(width < 1.6f ? (float) height : (float) height1);
                    Image barcodeImage = barcode128.createImageWithBarcode(cb, null, null);

                    // Longer codes are shrunk to fit: a 10-character code on 1.5 in paper scales
                    // to (24 - 10) * 6 = 84%, while on 2 in paper it stays at 100%.
                    int scale = code.length() > 8 ? (24 - code.length()) * 6 : 100;

                    int scale1 = code.length() > 12 ? (24 - code.length()) * 6 : 100;

                    barcodeImage.scalePercent(width < 1.6f ? scale : scale1);

                    // The chunk's -2 offset and the paragraph's negative spacing move the barcode
                    // up toward the product name.
                    Paragraph cellBarcode = new Paragraph(new Chunk(barcodeImage, 0, -2));
                    cellBarcode.setAlignment(Element.ALIGN_CENTER);
                    cellBarcode.setSpacingBefore(-6);

                    Paragraph cellBarcodeInfo = new Paragraph(code, ReportsFun.FONT_TEXT_SMALL1);
                    cellBarcodeInfo.setAlignment(Element.ALIGN_LEFT);
                    cellBarcodeInfo.setSpacingBefore(-2);
                    // The price paragraph is placed inside the code paragraph, and its -12 spacing
                    // pulls it up toward the code's line, with the price on the right and the code
                    // on the left.
                    Paragraph cellSalePrice = new Paragraph("Rs. " + formatter.getAmtVal(salePrice).toPlainString(), ReportsFun.FONT_TEXT_SMALL1);
                    cellSalePrice.setAlignment(Element.ALIGN_RIGHT);
                    cellSalePrice.setSpacingBefore(-12);
                    cellBarcodeInfo.add(cellSalePrice);

                    pCell.addElement(cellBusinessName);
                    pCell.addElement(cellProductName);
                    pCell.addElement(cellBarcode);
                    pCell.addElement(cellBarcodeInfo);

                    table.addCell(pCell);

                    // Spacers come after every label except the last two, each 0.07874 in tall.
                    // The label before last gets a 0.0786 in spacer and the last label gets none.
                    // With 3 labels, the gaps follow labels 1 and 2 only.
                    if (j != noOfCods && j != noOfCods - 1) {
                        pCell = new PdfPCell(new Phrase("\n"));
                        pCell.setBorder(Rectangle.NO_BORDER);
                        pCell.setFixedHeight(inch(0.07874f));
                        table.addCell(pCell);
                    }
                    if (j == noOfCods - 1) {
                        pCell = new PdfPCell(new Phrase("\n"));
                        pCell.setBorder(Rectangle.NO_BORDER);
                        pCell.setFixedHeight(inch(0.0786f));
                        table.addCell(pCell);
                    }
                    j++;
                }
            }

            document.add(table);

            document.close();
            // The document must be closed before outputStream holds the complete PDF.
            if (isPrint) {
                Services.get(PdfViewerService.class).ifPresent((pdfViewerService) -> {
                    pdfViewerService.openPdf(outputStream);
                });
            } else {
                ReportsFun reportsFun = new ReportsFun(this.model);
                reportsFun.openReport(outputStream);
            }
        } catch (DocumentException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Converts inches to PDF points at 72 per inch, so 2 in becomes 144 pt.
     */
    float inch(float n) {
        return n * 72f;
    }
}
