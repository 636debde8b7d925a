/*
 * Builds an A4 prescription PDF for one patient visit from a PrescriptionDetailModel, adds a few
 * values looked up in the database, and hands the result to the viewer for the current platform.
 * reportGenerate drives the whole run. It lays out a patient header table, draws two divider lines
 * at fixed coordinates, then builds a ten-column detail table with the vitals and notes on the
 * left and the medication table on the right. The cell helpers keep every left-hand row exactly
 * three columns wide. getPrefixMrNo and getReportDetailTable each run their own query through the
 * shared dbCon while the layout is being built.
 */
package com.briverio.esalesanalyst.module.hospital.prescription;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.HeaderFooterWatermarkImage;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance is bound to one PrescriptionDetailModel for its whole life. reportGenerate can be
 * called again, and it rebuilds the PDF from fresh queries each time.
 */
public class PrescriptionReport {

    private final PrescriptionDetailModel prescriptionDetailModel;
    /**
     * Set only in the web branch of reportGenerate and read later by the deferred callback that
     * publishes it, so it must be assigned before that callback runs.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    /**
     * Shared by getPrefixMrNo and getReportDetailTable; each call opens and closes its own
     * connection through it.
     */
    private final DbConnection dbCon;

    public PrescriptionReport(Model model, PrescriptionDetailModel prescriptionDetailModel) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.prescriptionDetailModel = prescriptionDetailModel;
    }

    /**
     * Steps run in a fixed order: choose the output target, register the page event, open the
     * document, add the header table, draw the lines, add the detail table, close, and only then
     * dispatch the buffered bytes.
     */
    public void reportGenerate() {
        ReportsFun myRF = new ReportsFun(model);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream out = null;
        SQL sql = new SQL(model);
        try {
            // Left and right margins are 0, so the 90% wide tables are centred on the full page
            // width. On A4, which is 842 points high, top() returns 842 - 140 = 702, and the
            // divider lines below are measured from that.
            Document MyDocument = new Document(PageSize.A4, 0, 0, 140, 180);
            PdfWriter pdfWriter;
            // Every branch points the PdfWriter at baos, so the whole PDF is built in memory
            // first. The branches differ only in where the bytes go after close(), and out stays
            // null on the desktop path.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + myRF.getPdfName1());
                out = new FileOutputStream(file);
                pdfWriter = PdfWriter.getInstance(MyDocument, baos);
            } else if (Setting.IS_DESKTOP) {
                pdfWriter = PdfWriter.getInstance(MyDocument, baos);
            } else {
                // If the service is absent or choosePdfDir yields nothing, this RuntimeException
                // escapes the method, because the catch at the end handles only DocumentException
                // and IOException.
                out = Services.get(PdfViewerService.class).flatMap(s -> s.choosePdfDir(myRF.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                pdfWriter = PdfWriter.getInstance(MyDocument, baos);
            }
            // Registered before open() so it is already attached when the first page starts.
            pdfWriter.setPageEvent(new HeaderFooterWatermarkImage(model, true,
                    true, true));
            MyDocument.open();
            // Look up the customer id, shown as the MR number
            //SECTION ONE (REPORT HEADER SECTION)
            DbConnection dbCon = new DbConnection(model);
            // Stays 0 when no customer has exactly this name or the query fails; if several
            // customers match, the first row returned is used.
            int mrNumber = 0;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE " + "name " + "= " + sql.getPString(prescriptionDetailModel.getName()));
                if (rs.next()) {
                    mrNumber = rs.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Eight columns as four label/value pairs; the widths act as proportions inside the
            // 90% table width. Each of the three rows below must add up to 8 columns.
            PdfPTable tableHeader = new PdfPTable(8);
            tableHeader.setWidthPercentage(90);
            tableHeader.setSpacingBefore(20);
            tableHeader.setTotalWidth(new float[]{13, 38, 11, 27, 14, 11, 11, 20});

            //ROW ONE
            PdfPCell cellName = new PdfPCell(new Phrase("Name:", ReportsFun.FONT_HEADER_BLACK3));
            cellName.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellName);
            PdfPCell cellNameValue = new PdfPCell(new Phrase(prescriptionDetailModel.getName(), ReportsFun.FONT_TEXT_SMALL2));
            cellNameValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellNameValue);
            PdfPCell cellAge = new PdfPCell(new Phrase("Age:", ReportsFun.FONT_HEADER_BLACK3));
            cellAge.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellAge);
            PdfPCell cellAgeValue = new PdfPCell(new Phrase(prescriptionDetailModel.getAge(), ReportsFun.FONT_TEXT_SMALL2));
            cellAgeValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellAgeValue);
            PdfPCell cellGender = new PdfPCell(new Phrase("Gender:", ReportsFun.FONT_HEADER_BLACK3));
            cellGender.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellGender);
            PdfPCell cellGenderValue = new PdfPCell(new Phrase(prescriptionDetailModel.getGender(), ReportsFun.FONT_TEXT_SMALL2));
            cellGenderValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellGenderValue);
            PdfPCell cellMRNo = new PdfPCell(new Phrase("MR #", ReportsFun.FONT_HEADER_BLACK3));
            cellMRNo.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellMRNo);
            // Prefix and id are joined as text, e.g. prefix "ABC-" and id 42 give "ABC-42"; an
            // empty prefix with no customer match gives "0".
            PdfPCell cellMRNoValue = new PdfPCell(new Phrase(getPrefixMrNo() + mrNumber, ReportsFun.FONT_TEXT_SMALL2));
            cellMRNoValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellMRNoValue);

            //ROW TWO
            PdfPCell cellAddress = new PdfPCell(new Phrase("Address:", ReportsFun.FONT_HEADER_BLACK3));
            cellAddress.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellAddress);
            PdfPCell cellAddressValue = new PdfPCell(new Phrase(prescriptionDetailModel.getAddress(), ReportsFun.FONT_TEXT_SMALL2));
            cellAddressValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellAddressValue);
            PdfPCell cellPhoneNo = new PdfPCell(new Phrase("Phone#", ReportsFun.FONT_HEADER_BLACK3));
            cellPhoneNo.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellPhoneNo);
            PdfPCell cellPhoneNoValue = new PdfPCell(new Phrase(String.valueOf(prescriptionDetailModel.getContactNumber()), ReportsFun.FONT_TEXT_SMALL2));
            cellPhoneNoValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellPhoneNoValue);
            PdfPCell cellOPD = new PdfPCell(new Phrase("OPD/ER#", ReportsFun.FONT_HEADER_BLACK3));
            cellOPD.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellOPD);
            PdfPCell cellOPDValue = new PdfPCell(new Phrase(prescriptionDetailModel.getOpdNumber(), ReportsFun.FONT_TEXT_SMALL2));
            cellOPDValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellOPDValue);

            PdfPCell cellStatus = new PdfPCell(new Phrase("Status:", ReportsFun.FONT_HEADER_BLACK3));
            cellStatus.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellStatus);
            PdfPCell cellStatusValue = new PdfPCell(new Phrase(prescriptionDetailModel.getStatus(), ReportsFun.FONT_TEXT_SMALL2));
            cellStatusValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellStatusValue);

            //ROW THREE
            PdfPCell cellCNIC = new PdfPCell(new Phrase("CNIC:", ReportsFun.FONT_HEADER_BLACK3));
            cellCNIC.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellCNIC);
            PdfPCell cellCNICValue = new PdfPCell(new Phrase(prescriptionDetailModel.getCnic(), ReportsFun.FONT_TEXT_SMALL2));
            cellCNICValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellCNICValue);
            PdfPCell cellDate = new PdfPCell(new Phrase("Date:", ReportsFun.FONT_HEADER_BLACK3));
            cellDate.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellDate);
            // Date and time are formatted separately by sql and joined with a single space.
            PdfPCell cellDateValue = new PdfPCell(new Phrase(sql.getDateFormat(prescriptionDetailModel.getDate()) + " " + sql.getTimeFormat(prescriptionDetailModel.getTime()), ReportsFun.FONT_TEXT_SMALL2));
            cellDateValue.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellDateValue);

            PdfPCell cellDrName = new PdfPCell(new Phrase("Dr Name:", ReportsFun.FONT_HEADER_BLACK3));
            cellDrName.setBorder(PdfPCell.NO_BORDER);
            tableHeader.addCell(cellDrName);
            PdfPCell cellDrNameValue = new PdfPCell(new Phrase(prescriptionDetailModel.getDoctorName(), ReportsFun.FONT_TEXT_SMALL2));
            cellDrNameValue.setBorder(PdfPCell.NO_BORDER);
            // Spans 3 so row three still fills all 8 columns: CNIC, its value, Date, its value and
            // the Dr Name label take one column each, 5 + 3 = 8.
            cellDrNameValue.setColspan(3);
            tableHeader.addCell(cellDrNameValue);

            MyDocument.add(tableHeader);

            // Gives the laid-out height of the header table, used to place both lines just below
            // it; with a 60-point header they sit at 702 - (60 + 10) = 632.
            float headerHeight = tableHeader.calculateHeights(false); // Calculate header height

            // Vertical divider between vitals and prescription
            PdfContentByte cb2 = pdfWriter.getDirectContent();
            cb2.setColorStroke(Color.BLACK);
            cb2.moveTo(140, MyDocument.top() - (headerHeight + 10));
            cb2.lineTo(140, 240);
            cb2.closePathStroke();

            // Horizontal line below the header
            PdfContentByte cb3 = pdfWriter.getDirectContent();
            cb3.setColorStroke(Color.BLACK);
            // Runs from x = 28 to x = 570, inside A4's 595-point width, at the same height where
            // the vertical line starts.
            cb3.moveTo(28, MyDocument.top() - (headerHeight + 10));
            cb3.lineTo(570, MyDocument.top() - (headerHeight + 10));
            cb3.closePathStroke();

            //SECTION TWO
            PdfPTable tableDetail = new PdfPTable(10);
            tableDetail.setWidthPercentage(90);
            tableDetail.setSpacingBefore(3);
            tableDetail.setTotalWidth(new float[]{13, 15, 5, 18, 11, 27, 14, 11, 11, 20});

            //ROW ONE
            PdfPCell cellEmpty1 = new PdfPCell(new Phrase());
            cellEmpty1.setFixedHeight(20f);
            cellEmpty1.setColspan(10);
            cellEmpty1.setBorder(PdfPCell.NO_BORDER);
            tableDetail.addCell(cellEmpty1);

            tableDetail.addCell(createFormattedCell("Temp", prescriptionDetailModel.getTemp(), 70));
            tableDetail.addCell(createEmptyCell());

            // Spans the 7 right-hand columns and 21 rows, so the medicine table sits beside the
            // Temp row and the left-hand rows that follow it; adding or removing left rows changes
            // how the block lines up.
            PdfPCell cellReportDetailTable = new PdfPCell();
            cellReportDetailTable.setColspan(7);
            cellReportDetailTable.setRowspan(21);
            cellReportDetailTable.setBorder(PdfPCell.NO_BORDER);
            // getReportDetailTable runs its own query at this point, during layout.
            cellReportDetailTable.addElement(getReportDetailTable());
            tableDetail.addCell(cellReportDetailTable);

            tableDetail.addCell(createEmptySeparatorCell(12));
            // Longer labels get shorter underlines, e.g. "BP" uses 84 while "HR/Pulse" uses 52, so
            // each right-aligned line starts roughly after its label text.
            tableDetail.addCell(createFormattedCell("BP", prescriptionDetailModel.getBp(), 84));
            tableDetail.addCell(createEmptyCell());

            tableDetail.addCell(createEmptySeparatorCell(12));
            tableDetail.addCell(createFormattedCell("HR/Pulse", prescriptionDetailModel.getHrPulse(), 52));
            tableDetail.addCell(createEmptyCell());
            tableDetail.addCell(createEmptySeparatorCell(12));
            tableDetail.addCell(createFormattedCell("O2 Sat.", prescriptionDetailModel.getO2Sat(), 62));
            tableDetail.addCell(createEmptyCell());

            tableDetail.addCell(createEmptySeparatorCell(12));
            tableDetail.addCell(createFormattedCell("Wt.", prescriptionDetailModel.getWeight(), 80));
            tableDetail.addCell(createEmptyCell());
            tableDetail.addCell(createEmptySeparatorCell(12));
            tableDetail.addCell(createFormattedCell("Ht.", prescriptionDetailModel.getHeight(), 84));
            tableDetail.addCell(createEmptyCell());

            tableDetail.addCell(createEmptySeparatorCell(12));
            tableDetail.addCell(createFormattedCell("RR", prescriptionDetailModel.getRr(), 82));
            tableDetail.addCell(createEmptyCell());

            // A taller 14-point gap separates the vitals from the three text sections below.
            tableDetail.addCell(createEmptySeparatorCell(14));

            PdfPCell cellClinicalHistory = new PdfPCell(new Phrase("Clinical History", ReportsFun.FONT_HEADER_BLACK_UNDERLINE));
            cellClinicalHistory.setBorder(PdfPCell.NO_BORDER);
            cellClinicalHistory.setColspan(3);
            tableDetail.addCell(cellClinicalHistory);
            // The note text sits in a fixed 56-point cell under its heading, so each notes block
            // keeps the same height whatever the text length.
            tableDetail.addCell(createFormattedCell(prescriptionDetailModel.getClinicalHistory()));
            tableDetail.addCell(createEmptyCell());

            PdfPCell cellTestInvestigation = new PdfPCell(new Phrase("Drug Allergies", ReportsFun.FONT_HEADER_BLACK_UNDERLINE));
            cellTestInvestigation.setBorder(PdfPCell.NO_BORDER);
            cellTestInvestigation.setColspan(3);
            tableDetail.addCell(cellTestInvestigation);
            tableDetail.addCell(createFormattedCell(prescriptionDetailModel.getDrugAllergies()));
            tableDetail.addCell(createEmptyCell());

            PdfPCell cellPDiag = new PdfPCell(new Phrase("P. Diag", ReportsFun.FONT_HEADER_BLACK_UNDERLINE));
            cellPDiag.setBorder(PdfPCell.NO_BORDER);
            cellPDiag.setColspan(3);
            tableDetail.addCell(cellPDiag);
            tableDetail.addCell(createFormattedCell(prescriptionDetailModel.getpDiag()));
            tableDetail.addCell(createEmptyCell());

            MyDocument.add(tableDetail);

            // Finishes the PDF in baos; only after this does baos hold a complete file, so every
            // dispatch below must come after this line.
            MyDocument.close();
            if (Setting.WEB_RUN) {
                // The buffered bytes are copied to the file opened earlier. runAfterUpdate defers
                // publishing that file, and createPublicFile turns its local URL into the path
                // given to openReport.
                baos.writeTo(out);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    myRF.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                myRF.openReport(baos);
            } else {
                // On the remaining platform the bytes go through pagePortraitFooter together with
                // the chosen stream. x is the page width minus 35, 595 - 35 = 560 on A4, and y is
                // 15.
                myRF.pagePortraitFooter(baos.toByteArray(), out, pdfWriter.getPageSize().getWidth() - 35, 15);
                // Opens the PDF only if the viewer service is present; otherwise nothing is shown.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one vitals entry: a bold label, then the value after a space, then an underline drawn
     * across linePercentage percent of the cell width, aligned right.
     */
    private PdfPCell createFormattedCell(String label, String value, float linePercentage) {
        // Creating chunks for the cell content
        Chunk chunkLabel = new Chunk(label, ReportsFun.FONT_HEADER_BLACK3); // Label
        Chunk chunkValue = new Chunk(" " + value, ReportsFun.FONT_TEXT_SMALL2); // Value

        // Creating a line separator (right-aligned for underlining)
        LineSeparator underline = new LineSeparator();
        underline.setLineWidth(1f); // Set line thickness
        underline.setPercentage(linePercentage); // Set underline width as a percentage
        underline.setOffset(-2f); // Adjust position of underline
        underline.setAlignment(Element.ALIGN_RIGHT); // Right-align underline

        // Creating a Phrase to combine the label, value, and underline
        Phrase phrase = new Phrase();
        phrase.add(chunkLabel); // Add label
        phrase.add(chunkValue); // Add value after label
        phrase.add(underline);

        // Creating a PdfPCell and adding the phrase to it
        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorder(PdfPCell.NO_BORDER); // Remove borders
        // Span 2 leaves the third left-hand column to the empty cell the caller always adds next.
        cell.setColspan(2); // Set cell to span multiple columns
        return cell;
    }

    /**
     * Holds one free-text note such as the clinical history, with a fixed 56-point height and span
     * 2; the caller adds an empty cell to complete the three columns.
     */
    private PdfPCell createFormattedCell(String value) {
        // Create a new PdfPCell
        PdfPCell cell = new PdfPCell(new Phrase(value, ReportsFun.FONT_TEXT_SMALL2));
        cell.setFixedHeight(56f);
        cell.setBorder(PdfPCell.NO_BORDER); // Remove all borders from the cell
        cell.setColspan(2); // Set cell to span multiple columns
        return cell;
    }

    /**
     * A blank single-column cell, used to complete a three-column left-hand row after a 2-span
     * cell.
     */
    private PdfPCell createEmptyCell() {
        PdfPCell cellTemp = new PdfPCell(new Phrase());
        cellTemp.setBorder(PdfPCell.NO_BORDER);
        return cellTemp;
    }

    /**
     * Takes all 3 left-hand columns, so it forms one whole blank row of the given height in
     * points.
     */
    private PdfPCell createEmptySeparatorCell(int fixedHeight) {
        PdfPCell cell = new PdfPCell(new Phrase());
        cell.setFixedHeight(fixedHeight);
        cell.setColspan(3);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Reads the first non-null prefix_mr_no from the settings table. Returns "" when there is none
     * or the query fails, so the MR number then shows just the id.
     */
    private String getPrefixMrNo() {
        String prefixMrNo = "";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT prefix_mr_no FROM tbl_setting WHERE prefix_mr_no IS NOT NULL");
            if (rs.next()) {
                prefixMrNo = rs.getString("prefix_mr_no");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return prefixMrNo;
    }

    /**
     * Returns a 5-column table of the prescribed items, or null when the query returns no rows or
     * throws, because the table is only created when the first row arrives.
     */
    private PdfPTable getReportDetailTable() {
        ReportsFun myRF = new ReportsFun(model);
        PdfPTable myReportTable = null;

        // The LEFT JOIN keeps detail rows whose product_id has no matching product; their p_name
        // comes back null.
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT p.p_name, pd.frequency, pd.duration, pd.instructions"
                        + " FROM tbl_prescription_detail AS pd LEFT JOIN tbl_product AS p ON pd.product_id=p.id WHERE pd.prescription_id=?")) {
            // The OPD number from the model is bound as the prescription_id to match.
            ps.setString(1, prescriptionDetailModel.getOpdNumber());
            ResultSet rs = ps.executeQuery();
            int sn = 1;
            boolean tableHasData = false;

            while (rs.next()) {
                // The table and its header row are created together on the first row only, so the
                // header never appears without at least one data row.
                if (!tableHasData) {
                    myReportTable = new PdfPTable(5);
                    myReportTable.setTotalWidth(new float[]{5, 35, 13, 13, 13});
                    myReportTable.setWidthPercentage(100);
                    myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER); //center
                    //Table header

                    myReportTable.addCell(myRF.tHeaderCellEng("#"));
                    myReportTable.addCell(myRF.tHeaderCellEng("Product Name"));
                    myReportTable.addCell(myRF.tHeaderCellEng("Frequency"));
                    myReportTable.addCell(myRF.tHeaderCellEng("Duration"));
                    myReportTable.addCell(myRF.tHeaderCellEng("Instruction"));

                    tableHasData = true;
                }

                // Adding data cells
                myReportTable.addCell(myRF.tDataCellEng(String.valueOf(sn++)));
                myReportTable.addCell(myRF.tDataCellEng(rs.getString("p_name")));
                myReportTable.addCell(myRF.tDataCellEng(rs.getString("frequency")));
                myReportTable.addCell(myRF.tDataCellEng(rs.getString("duration")));
                myReportTable.addCell(myRF.tDataCellEng(rs.getString("instructions")));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return myReportTable;
    }

}
