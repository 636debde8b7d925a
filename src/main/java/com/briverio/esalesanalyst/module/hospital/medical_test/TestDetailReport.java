/*
 * Builds an A4 PDF lab report for one medical test record and then delivers it in a way that
 * depends on the platform. reportGenerate writes a patient header table. It then runs one query
 * for the tests attached to the record and calls addReportDetailTable once per returned row; each
 * call appends a parameter table grouped by sub-heading, followed by an interpretation and remarks
 * table. All pages are written into an in-memory buffer. After the document is closed, that buffer
 * is written to a published file when running on the web, opened directly on desktop, or stamped
 * with page footers into a viewer-chosen stream otherwise. The record id from
 * medicalTestDetailModel filters every query.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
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
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TestDetailReport {

    /**
     * Supplies the patient header values and the record id used in every query.
     */
    private final MedicalTestDetailModel medicalTestDetailModel;
    /**
     * Passed to the page event, which receives it together with the model on each page.
     */
    private final boolean chkShowHeader;
    /**
     * Set only in the web branch; the runAfterUpdate callback reads it later to build the URL it
     * publishes.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    /**
     * Overwritten with each row's name in the test loop; addReportDetailTable receives the value
     * as a parameter rather than reading this field.
     */
    String testName = "";

    /**
     * Only stores the inputs and creates its own PlatformSpecific and DbConnection from the model;
     * no query or I/O runs until reportGenerate is called.
     */
    public TestDetailReport(Model model, MedicalTestDetailModel medicalTestDetailModel, boolean chkShowHeader) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(this.model);
        this.medicalTestDetailModel = medicalTestDetailModel;
        this.chkShowHeader = chkShowHeader;
    }

    /**
     * Runs the whole report in one pass: layout, per-test blocks, close, then delivery. Checked
     * DocumentException and IOException are logged and nothing is opened; a RuntimeException from
     * the viewer branch is not caught here.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        SQL sql = new SQL(model);
        try {
            // A4 page with 30pt side margins, a 140pt top margin and a 180pt bottom margin, so
            // body tables flow only inside those bounds.
            Document document = new Document(PageSize.A4, 30f, 30f, 140f, 180f);
            PdfWriter writer;

            // Every branch points the writer at the byte buffer. The branches differ only in where
            // the bytes go after close.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If the viewer service is missing or no directory is chosen, the RuntimeException
                // escapes this method before any content is written.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The page event must be registered before document.open() so that the first page also
            // receives it.
            writer.setPageEvent(new HeaderFooterWatermarkImage(model, chkShowHeader, true, false));
            document.open();
            // This connection helper serves only the test-name query further down.
            DbConnection dbCon = new DbConnection(model);

            // Table for main details
            PdfPTable tableDetail = new PdfPTable(10);
            tableDetail.setWidthPercentage(90f);
            tableDetail.setSpacingBefore(20f);
            // Ten columns in the proportions 13:15:5:18:11:27:14:11:11:20 (sum 145). Each label
            // spans 2 columns and each value spans 3, so one row holds two label/value pairs. For
            // example, the Name pair uses columns 1–5 (62 of 145) and the Printing Date pair uses
            // columns 6–10 (83 of 145).
            tableDetail.setTotalWidth(new float[]{13.00f, 15.00f, 5.00f, 18.00f, 11.00f, 27.00f, 14.00f, 11.00f, 11.00f, 20.00f});

            // Name Section
            PdfPCell cellName = new PdfPCell(new Phrase("Name:", ReportsFun.FONT_HEADER_BLACK3));
            cellName.setBorder(PdfPCell.NO_BORDER);
            cellName.setColspan(2);
            tableDetail.addCell(cellName);
            PdfPCell cellNameValue = new PdfPCell(new Phrase(medicalTestDetailModel.getPatientName(), ReportsFun.FONT_TEXT_SMALL2));
            cellNameValue.setBorder(PdfPCell.NO_BORDER);
            cellNameValue.setColspan(3);
            tableDetail.addCell(cellNameValue);

            // Printing Date Section
            PdfPCell cellDate = new PdfPCell(new Phrase("Printing Date:", ReportsFun.FONT_HEADER_BLACK3));
            cellDate.setBorder(PdfPCell.NO_BORDER);
            cellDate.setColspan(2);
            tableDetail.addCell(cellDate);
            PdfPCell cellDateValue = new PdfPCell(new Phrase(sql.getDateFormat(LocalDate.now()) + " " + sql.getTimeFormat(Time.valueOf(LocalTime.now())), ReportsFun.FONT_TEXT_SMALL2));
            cellDateValue.setBorder(PdfPCell.NO_BORDER);
            cellDateValue.setColspan(3);
            tableDetail.addCell(cellDateValue);

            // MR Number Section
            PdfPCell cellMRNo = new PdfPCell(new Phrase("MR #", ReportsFun.FONT_HEADER_BLACK3));
            cellMRNo.setBorder(PdfPCell.NO_BORDER);
            cellMRNo.setColspan(2);
            tableDetail.addCell(cellMRNo);
            PdfPCell cellMRNoValue = new PdfPCell(new Phrase(medicalTestDetailModel.getMrNo(), ReportsFun.FONT_TEXT_SMALL2));
            cellMRNoValue.setBorder(PdfPCell.NO_BORDER);
            cellMRNoValue.setColspan(3);
            tableDetail.addCell(cellMRNoValue);

            // Report Date Section
            PdfPCell cellReportDate = new PdfPCell(new Phrase("Report Date:", ReportsFun.FONT_HEADER_BLACK3));
            cellReportDate.setBorder(PdfPCell.NO_BORDER);
            cellReportDate.setColspan(2);
            tableDetail.addCell(cellReportDate);
            PdfPCell cellReportDateValue = new PdfPCell(new Phrase(sql.getDateFormat(medicalTestDetailModel.getDate()) + " " + sql.getTimeFormat(medicalTestDetailModel.getTime()), ReportsFun.FONT_TEXT_SMALL2));
            cellReportDateValue.setBorder(PdfPCell.NO_BORDER);
            cellReportDateValue.setColspan(3);
            tableDetail.addCell(cellReportDateValue);

            // Phone Number Section
            PdfPCell cellPhoneNo = new PdfPCell(new Phrase("Phone#", ReportsFun.FONT_HEADER_BLACK3));
            cellPhoneNo.setBorder(PdfPCell.NO_BORDER);
            cellPhoneNo.setColspan(2);
            tableDetail.addCell(cellPhoneNo);
            PdfPCell cellPhoneNoValue = new PdfPCell(new Phrase(String.valueOf(medicalTestDetailModel.getPatientPhoneNo()), ReportsFun.FONT_TEXT_SMALL2));
            cellPhoneNoValue.setBorder(PdfPCell.NO_BORDER);
            cellPhoneNoValue.setColspan(3);
            tableDetail.addCell(cellPhoneNoValue);

            // Doctor Name Section
            PdfPCell cellDoctorName = new PdfPCell(new Phrase("Doctor's Name:", ReportsFun.FONT_HEADER_BLACK3));
            cellDoctorName.setBorder(PdfPCell.NO_BORDER);
            cellDoctorName.setColspan(2);
            tableDetail.addCell(cellDoctorName);
            PdfPCell cellDoctorNameValue = new PdfPCell(new Phrase(medicalTestDetailModel.getDoctorName(), ReportsFun.FONT_TEXT_SMALL2));
            cellDoctorNameValue.setBorder(PdfPCell.NO_BORDER);
            cellDoctorNameValue.setColspan(3);
            tableDetail.addCell(cellDoctorNameValue);

            // CNIC Section
            PdfPCell cellCNIC = new PdfPCell(new Phrase("CNIC:", ReportsFun.FONT_HEADER_BLACK3));
            cellCNIC.setBorder(PdfPCell.NO_BORDER);
            cellCNIC.setColspan(2);
            tableDetail.addCell(cellCNIC);
            PdfPCell cellCNICValue = new PdfPCell(new Phrase(medicalTestDetailModel.getPatientCNIC(), ReportsFun.FONT_TEXT_SMALL2));
            cellCNICValue.setBorder(PdfPCell.NO_BORDER);
            cellCNICValue.setColspan(3);
            tableDetail.addCell(cellCNICValue);

            // Seven pairs leave the CNIC row half filled, and this 5-column blank completes it so
            // the spacer and rule rows below start on a fresh row.
            PdfPCell cellEmpty1 = new PdfPCell(new Phrase("", ReportsFun.FONT_HEADER_BLACK3));
            cellEmpty1.setBorder(PdfPCell.NO_BORDER);
            cellEmpty1.setColspan(5);
            tableDetail.addCell(cellEmpty1);

            // A 10pt blank, a 4pt cell whose bottom border draws a full-width 1pt rule, and
            // another 10pt blank separate the header block from the test blocks.
            PdfPCell cellEmpty2 = new PdfPCell(new Phrase());
            cellEmpty2.setFixedHeight(10f);
            cellEmpty2.setColspan(10);
            cellEmpty2.setBorder(PdfPCell.NO_BORDER);
            tableDetail.addCell(cellEmpty2);

            PdfPCell lineCell = new PdfPCell(new Phrase(""));
            lineCell.setColspan(10);
            lineCell.setBorder(PdfPCell.BOTTOM);
            lineCell.setBorderWidthBottom(1f);
            lineCell.setFixedHeight(4f);
            lineCell.setPadding(0);
            tableDetail.addCell(lineCell);

            PdfPCell cellEmpty3 = new PdfPCell(new Phrase());
            cellEmpty3.setFixedHeight(10f);
            cellEmpty3.setColspan(10);
            cellEmpty3.setBorder(PdfPCell.NO_BORDER);
            tableDetail.addCell(cellEmpty3);

            document.add(tableDetail);

            // Retrieve and add test names
            String query = "SELECT lt.name, lt.description, mtd.remarks FROM tbl_medical_test_detail AS mtd LEFT JOIN tbl_lab_test AS lt ON mtd.test_id = lt.id WHERE mtd.medical_test_id = " + medicalTestDetailModel.getId();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, query);
                // Each returned row appends its own block, so a record with three tests produces
                // three parameter tables, each followed by its comments table.
                while (rs.next()) {
                    testName = rs.getString("name");
                    addReportDetailTable(document, testName);
                }
            } catch (SQLException ex) {
                // On a query failure the error is logged and execution still reaches
                // document.close(), so a header-only PDF is delivered.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Closing flushes the last page into the buffer, so the buffer must not be read before
            // this line.
            document.close();
            // Web: the bytes are copied into the report file, and once the UI has updated, the
            // file is published and its public path is opened. If the URL cannot be formed, path
            // stays null and openReport receives null.
            if (Setting.WEB_RUN) {
                byteArrayOutputStream.writeTo(outputStream);
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // The footer is placed at x = page width − 35 and y = 15; for A4 (595pt wide) that
                // gives x = 560.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Produces a cell spanning 2 columns with the label in the header font, then the value after
     * one space in the small text font. A right-aligned rule follows, covering linePercentage
     * percent of the cell width. For example, label "Name:" with value "X" and 50 renders "Name:
     * X" above a rule over the right half.
     */
    private PdfPCell createFormattedCell(String label, String value, float linePercentage) {
        Chunk chunkLabel = new Chunk(label, ReportsFun.FONT_HEADER_BLACK3);
        Chunk chunkValue = new Chunk(" " + value, ReportsFun.FONT_TEXT_SMALL2);

        LineSeparator underline = new LineSeparator();
        underline.setLineWidth(1f);
        underline.setPercentage(linePercentage);
        underline.setOffset(-2f); // Bring the line closer to the text
        underline.setAlignment(Element.ALIGN_RIGHT);

        Phrase phrase = new Phrase();
        phrase.add(chunkLabel);
        phrase.add(chunkValue);
        phrase.add(underline);

        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setColspan(2);
        return cell;
    }

    /**
     * Appends two tables for one test name: first the parameter rows with units, ranges and
     * results for this record, then the interpretation and remarks block. Query failures are
     * logged and the tables are still added with whatever cells were built.
     */
    private void addReportDetailTable(Document document, String testName) {
        ReportsFun reportsFun = new ReportsFun(model);

        PdfPTable compositeTable = new PdfPTable(1);
        compositeTable.setWidthPercentage(100);
        compositeTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

        // Create a cell for the test name
        PdfPCell cellTestName = new PdfPCell(new Phrase(testName, ReportsFun.FONT_HEADER_BLACK3));
        cellTestName.setBorder(PdfPCell.NO_BORDER);
        cellTestName.setColspan(10);

        PdfPTable myReportTable = new PdfPTable(4);
        // Test, Unit, Normal Range and Result are laid out in the proportions 28:13:22:13 (sum
        // 76), so the test column takes about 37% of the width.
        myReportTable.setTotalWidth(new float[]{28, 13, 22, 13});
        myReportTable.setWidthPercentage(100);
        myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

        myReportTable.addCell(cellTestName);
        myReportTable.spacingAfter();
        myReportTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

        // Column headers come immediately after the test-name cell, before any data rows.
        myReportTable.addCell(reportsFun.tHeaderCellEng("Test"));
        myReportTable.addCell(reportsFun.tHeaderCellEng("Unit"));
        myReportTable.addCell(reportsFun.tHeaderCellEng("Normal Range"));
        myReportTable.addCell(reportsFun.tHeaderCellEng("Result"));

        try {
            // Query to get lab test details
            String query = "SELECT ltd.test, mtdp.result, ltd.unit, ltd.low_range, ltd.high_range, ltd.sub_heading "
                    + "FROM tbl_lab_test_detail AS ltd "
                    + "LEFT JOIN tbl_lab_test AS lt ON ltd.lab_test_id = lt.id "
                    + "LEFT JOIN tbl_medical_test_detail_parameters AS mtdp ON ltd.lab_test_id = mtdp.lab_test_id AND mtdp.lab_test_detail_id = ltd.id "
                    + "WHERE lt.name = ? AND mtdp.medical_test_id=? "
                    + "ORDER BY ltd.sub_heading, ltd.id";
            // Because the WHERE clause tests mtdp.medical_test_id, only parameters with a stored
            // row for this record are listed. Sorting by sub_heading then id keeps rows of the
            // same sub-heading contiguous, which the grouping loop depends on.
            PreparedStatement ps = dbCon.prepareStatement(query);
            ps.setString(1, testName);
            ps.setInt(2, medicalTestDetailModel.getId());

            ResultSet rs = ps.executeQuery();
            ps.getConnection().close();

            // Starting from null guarantees the first data row always emits a sub-heading row.
            String lastSubHeading = null; // Track the last sub-heading to group rows

            while (rs.next()) {
                String test = rs.getString("test");
                String subHeading = rs.getString("sub_heading");
                String unit = rs.getString("unit");
                // getDouble returns 0 for SQL NULL, so a missing bound prints as 0.0. For example,
                // low 4.5 and high 11 render as "4.5 - 11.0", and two null bounds render as "0.0 -
                // 0.0".
                String lowRange = String.valueOf(rs.getDouble("low_range"));
                String highRange = String.valueOf(rs.getDouble("high_range"));
                String result = rs.getString("result");

                // Null or blank sub-headings are grouped under the label "Others".
                if (subHeading == null || subHeading.trim().isEmpty()) {
                    subHeading = "Others";
                }

                // Add a sub-heading row if it's different from the last one
                if (lastSubHeading == null || !lastSubHeading.equals(subHeading)) {
                    PdfPCell subHeadingCell = new PdfPCell(new Phrase(subHeading, ReportsFun.FONT_HEADER_BLACK3));
                    subHeadingCell.setColspan(4);  // Span across all columns
                    subHeadingCell.setBorder(PdfPCell.NO_BORDER);
                    myReportTable.addCell(subHeadingCell);
                    lastSubHeading = subHeading;
                }

                // Add rows for the test details
                PdfPCell testCell = reportsFun.tDataCellEng(test);
                testCell.setBorder(PdfPCell.NO_BORDER);
                myReportTable.addCell(testCell);
                PdfPCell unitCell = reportsFun.tDataCellEngCenter(unit);
                unitCell.setBorder(PdfPCell.NO_BORDER);
                myReportTable.addCell(unitCell);
                PdfPCell rangeCell = reportsFun.tDataCellEngCenter(lowRange + " - " + highRange);
                rangeCell.setBorder(PdfPCell.NO_BORDER);
                myReportTable.addCell(rangeCell);
                PdfPCell resultCell = reportsFun.tDataCellEngCenter(result);
                resultCell.setBorder(PdfPCell.NO_BORDER);
                myReportTable.addCell(resultCell);
            }
        } catch (SQLException ex) {
            // The table built so far is still added below, so a failure leaves a table holding
            // only the header row.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        document.add(myReportTable);

        // Uses the same column proportions as the parameter table. The 20pt spacing after it
        // separates consecutive test blocks.
        PdfPTable myReportTable1 = new PdfPTable(4);
        myReportTable1.setTotalWidth(new float[]{28, 13, 22, 13});
        myReportTable1.setWidthPercentage(100);
        myReportTable1.setSpacingAfter(20.0f);
        myReportTable1.setHorizontalAlignment(Element.ALIGN_CENTER);
        myReportTable1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

        try (Connection con = dbCon.getConnection()) {
            String description = ""; // Initialize a variable to hold the description

            // Prepare and execute the query to get the description
            String query = "SELECT description FROM tbl_lab_test WHERE name = ?";
            PreparedStatement ps = dbCon.prepareStatement(query);
            ps.setString(1, testName); // Set the test name

            // Execute the query and retrieve the result
            ResultSet rs = ps.executeQuery();
            ps.getConnection().close();
            if (rs.next()) {
                description = rs.getString("description"); // Get the description from the result
            }

            // Add a cell for the description
            PdfPCell cellComments = new PdfPCell(new Phrase("Interpretation / Comments:", ReportsFun.FONT_HEADER_BLACK3));
            cellComments.setBorder(PdfPCell.NO_BORDER);
            cellComments.setColspan(4);
            myReportTable1.addCell(cellComments);

            PdfPCell cellCommentsData = new PdfPCell(new Phrase(description, ReportsFun.FONT_TEXT_SMALL2));
            cellCommentsData.setBorder(PdfPCell.NO_BORDER);
            cellCommentsData.setColspan(4);
            myReportTable1.addCell(cellCommentsData);
            // Remarks are found in two steps: the test id is looked up by name (it stays 0 if no
            // row matches), then the remarks for this record and that id are read. With no match,
            // remarks stays empty.
            try (Connection con1 = dbCon.getConnection()) {
                String remarks = "";
                int testId = 0;
                PreparedStatement psTestId = con1.prepareStatement("SELECT id FROM tbl_lab_test WHERE name = ?");
                psTestId.setString(1, testName);
                ResultSet rs1 = psTestId.executeQuery();
                if (rs1.next()) {
                    testId = rs1.getInt("id");
                }
                try (Connection con2 = dbCon.getConnection()) {
                    // Execute the query to get the remarks
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT remarks from tbl_medical_test_detail WHERE medical_test_id = " + medicalTestDetailModel.getId() + " AND test_id = " + testId);
                    if (rs2.next()) {
                        remarks = rs2.getString("remarks"); // Get the remarks from the result
                    }
                } catch (SQLException e) {
                    // This rethrow is caught by the enclosing catch and logged. The Remarks cells
                    // are then skipped, while the description cells already added remain.
                    throw new RuntimeException(e);
                }

                // Add a cell for the remarks
                PdfPCell cellRemarks = new PdfPCell(new Phrase("Remarks:", ReportsFun.FONT_HEADER_BLACK3));
                cellRemarks.setBorder(PdfPCell.NO_BORDER);
                cellRemarks.setColspan(4);
                myReportTable1.addCell(cellRemarks);

                PdfPCell cellRemarksData = new PdfPCell(new Phrase(remarks, ReportsFun.FONT_TEXT_SMALL2));
                cellRemarksData.setBorder(PdfPCell.NO_BORDER);
                cellRemarksData.setColspan(4);
                myReportTable1.addCell(cellRemarksData);

            } catch (Exception ex) {
                // Log any exceptions that occur during the execution
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (Exception ex) {
            // Log any exceptions that occur during the execution
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Added regardless of earlier failures, so every test block ends with this table, which
        // may be partly filled.
        document.add(myReportTable1);
    }
}
