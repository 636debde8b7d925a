/*
 * Builds a PDF medical test report for one medical test record and hands it to a platform-specific
 * viewer. reportGenerate lays out a shared header, a title, a patient and doctor details table, a
 * table of tests read from the database by the record's id, and a totals table. It switches labels
 * and column order between English and a right-to-left Urdu layout based on the model's language
 * name. The PDF is first written into an in-memory buffer; a footer step then sends it to a file,
 * back to a buffer, or to a chosen output stream, depending on the running platform.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Holds everything reportGenerate needs. Both constructors set the same helpers and differ only in
 * where the record comes from, so a report object is ready to generate as soon as it is built.
 */
public class MedicalTestReport {

    /**
     * Record whose fields fill every section. When built from a table with nothing selected this
     * is null, and reportGenerate then throws a NullPointerException at the first getter, since
     * only DocumentException and IOException are caught.
     */
    private final MedicalTestDetailModel model;
    /**
     * Set only in the web branch. It is a field rather than a local so the lambda passed to
     * runAfterUpdate can read it after reportGenerate has moved on.
     */
    private File file = null;
    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Reads the table's selection once, here; selecting another row later does not change which
     * record this object reports on.
     */
    public MedicalTestReport(Model hModel, TableView<MedicalTestDetailModel> table) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        // The connection helper is built from the same model as the translator and report helpers,
        // so all of them work against the same application state.
        dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = table.getSelectionModel().getSelectedItem();
    }

    public MedicalTestReport(Model hModel, MedicalTestDetailModel model) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = model;
    }

    /**
     * Builds the whole report in one pass: open document, header, title, details, test rows,
     * totals, close, then a platform-specific footer and open step. Document and IO failures are
     * logged and the method returns without showing anything; a SQL failure only stops the test
     * rows, and the rest of the report is still produced.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(hModel);
        // Every branch points the PdfWriter at this buffer, not at the final destination, because
        // the footer step needs the finished bytes before it can stamp page footers and copy them
        // on.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop; the web branch fills it with a file stream, and the mobile branch
        // fills it with the stream returned by PdfViewerService.
        OutputStream outputStream = null;
        String salesName = "";
        // Used here only to format the record's date for the details table.
        SQL sql = new SQL(hModel);

        try {

            // A4 with 50-point margins on every side gives a text area 495 points wide (595 minus
            // 100), which the width percentages below are measured against.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;

            // WEB_RUN is tested first, so if both flags were true the web path would win.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {

                // The service is asked for a stream under the report's file name. An absent
                // service or an empty choice throws a RuntimeException, which the catch at the end
                // does not handle, so it reaches the caller.
                outputStream = com.gluonhq.attach.util.Services.get(PdfViewerService.class).
                        flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1())).
                        orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be opened before anything is added; the shared header goes in
            // first so it sits at the top of page one.
            document.open();

            reportsFun.reportHeader(document);

            //table font
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            // The embedded Times New Roman base font is created with IDENTITY_H so Urdu glyphs can
            // be drawn. This bold 11-point variant is used only by the Urdu detail cells; a
            // missing font file raises an IOException that ends the whole report.
            com.lowagie.text.Font font4 = new com.lowagie.text.Font(bf, 11, com.lowagie.text.Font.BOLD);

            // A single-column table that makes the translated title span the full text width.
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100.0f);
            tableForTitle.setHorizontalAlignment(PdfPTable.ALIGN_CENTER);
            PdfPCell title = reportsFun.headerTextEng(hTrans.trans("medical_test_report"));
            tableForTitle.addCell(title);
            document.add(tableForTitle);

            // Three equal relative columns at 110 percent of the 495-point text area gives a table
            // of about 544.5 points, so it reaches slightly past both margins.
            PdfPTable tableForCustomerDetails = new PdfPTable(3);
            tableForCustomerDetails.setTotalWidth(new float[]{30, 30, 30});
            tableForCustomerDetails.setWidthPercentage(110);

            // Only the exact name "English" selects this layout; any other value, including null,
            // falls through to the Urdu cells.
            if ("English".equals(hModel.getLanguageName())) {
                // PdfPTable fills cells row by row, so these six cells do not form label pairs on
                // the page: row one shows doctor name, report number and patient name, and row two
                // shows date, address and phone number.
                PdfPCell doctorNameCell = reportsFun.tHeadingCell("Doctor Name", model.getDoctorName(), PdfPCell.ALIGN_RIGHT);
                PdfPCell reportNoCell = reportsFun.tHeadingCell("Report No", String.valueOf(model.getId()), PdfPCell.ALIGN_LEFT);
                tableForCustomerDetails.addCell(doctorNameCell);
                tableForCustomerDetails.addCell(reportNoCell);
                PdfPCell patientNameCell = reportsFun.tHeadingCell("Patient Name", model.getPatientName(), PdfPCell.ALIGN_RIGHT);
                PdfPCell dateCell = reportsFun.tHeadingCell("Date", sql.getDateFormat(model.getDate()), PdfPCell.ALIGN_LEFT);
                tableForCustomerDetails.addCell(patientNameCell);
                tableForCustomerDetails.addCell(dateCell);
                PdfPCell patientAddress = reportsFun.tHeadingCell("Address", model.getPatientAddress(), PdfPCell.ALIGN_RIGHT);
                PdfPCell patientPhoneNo = reportsFun.tHeadingCell("Phone No", model.getPatientPhoneNo(), PdfPCell.ALIGN_LEFT);
                tableForCustomerDetails.addCell(patientAddress);
                tableForCustomerDetails.addCell(patientPhoneNo);
            } else {
                // Right-to-left cells for the Urdu layout
                PdfPCell reportNoCell = new PdfPCell(new Phrase("بل نمبر : " + model.getId(), font4));
                // Each Urdu cell gets white background and border so no grid shows, a fixed
                // 15-point height, and right-to-left run direction so the Urdu label and value
                // read correctly.
                reportNoCell.setBackgroundColor(Color.WHITE);
                reportNoCell.setFixedHeight(15);
                reportNoCell.setBorderColor(Color.WHITE);
                reportNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportNoCell.setColspan(0);
                tableForCustomerDetails.addCell(reportNoCell);

                PdfPCell doctorNameCell = new PdfPCell(new Phrase("ڈاکٹر کا نام : " + model.getDoctorName(), font4));
                doctorNameCell.setBackgroundColor(Color.WHITE);
                doctorNameCell.setFixedHeight(15);
                doctorNameCell.setBorderColor(Color.WHITE);
                doctorNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                // This cell spans two of the three columns, so together with the report number
                // cell before it the row has a full set of columns.
                doctorNameCell.setColspan(2);
                tableForCustomerDetails.addCell(doctorNameCell);

                PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(model.getDate()), font4));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(15);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                dateCell.setColspan(0);
                tableForCustomerDetails.addCell(dateCell);

                PdfPCell patientNameCell = new PdfPCell(new Phrase("مریض کا نام : " + model.getPatientName(), font4));
                patientNameCell.setBackgroundColor(Color.WHITE);
                patientNameCell.setFixedHeight(15);
                patientNameCell.setBorderColor(Color.WHITE);
                patientNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                patientNameCell.setColspan(2);
                tableForCustomerDetails.addCell(patientNameCell);

                PdfPCell patientPhoneNo = new PdfPCell(new Phrase("فون نمبر : " + model.getPatientPhoneNo(), font4));
                patientPhoneNo.setBackgroundColor(Color.WHITE);
                patientPhoneNo.setFixedHeight(15);
                patientPhoneNo.setBorderColor(Color.WHITE);
                patientPhoneNo.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                patientPhoneNo.setColspan(0);
                tableForCustomerDetails.addCell(patientPhoneNo);

                PdfPCell patientAddress = new PdfPCell(new Phrase("پتہ : " + model.getPatientAddress(), font4));
                patientAddress.setBackgroundColor(Color.WHITE);
                patientAddress.setFixedHeight(15);
                patientAddress.setBorderColor(Color.WHITE);
                patientAddress.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                patientAddress.setColspan(2);
                tableForCustomerDetails.addCell(patientAddress);
            }

            tableForCustomerDetails.setWidthPercentage(110);

            // Test list with three equal relative columns; like the details table, it is later
            // widened to 110 percent of the text area.
            PdfPTable myReportTable = new PdfPTable(3);
            myReportTable.setTotalWidth(new float[]{33, 33, 33});

            // The Urdu header order is reversed (price, test name, serial) so that, read right to
            // left, the serial number comes first. The data rows below use the same reversed
            // order. Only the exact name "Urdu" takes this path, so any other non-English language
            // gets Urdu details but English test columns.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیسٹ کا نام"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));

            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("Sr No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Test Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Price"));
            }

            myReportTable.setSpacingBefore(10);
            myReportTable.setSpacingAfter(10);
            myReportTable.setWidthPercentage(110);

            // One formatter serves both tables: getAmtVal for each test price and
            // getValWithoutDecimal for the totals.
            Formatter formatter = new Formatter();

            // Data Calc
            int srNo = 0;

            // The connection is closed by try-with-resources. The query selects all detail rows
            // for this record's id; the LEFT JOIN keeps a detail row even when it has no matching
            // lab test, and its name then comes back as null.
            try (Connection con = dbCon.getConnection();) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT lt.name, mtd.price FROM tbl_medical_test_detail AS mtd "
                        + "LEFT JOIN tbl_lab_test lt ON mtd.test_id = lt.id WHERE mtd.medical_test_id = " + model.getId());

                while (rs.next()) {
                    // Incremented before use, so the first test is numbered 1 and the last number
                    // equals the row count.
                    srNo++;
                    String testName = rs.getString("name");
                    // JDBC getDouble returns 0 for a SQL NULL price, so such a row prints a zero
                    // amount.
                    double price = rs.getDouble("price");

                    if ("Urdu".equals(hModel.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(price).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(testName));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                    } else {
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        myReportTable.addCell(reportsFun.tDataCellEng(testName));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(price).toPlainString()));
                    }

                }
            } catch (SQLException ex) {
                // A SQL failure is logged and the report continues; the test table keeps whatever
                // rows were added before the error, possibly only its header.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // This Invoice data Table will show all bill information
            // Invoice data information
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            // Two-column totals table; each row pairs a label with an amount.
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});

            double totalAmount = 0.0;
            double totalDiscountPer = 0.0;
            double totalDiscount = 0.0;
            double totalAmountAfterDiscount = 0.0;
            double totalAmountPaid = 0.0;

            // All totals are taken straight from the record as stored; this method does no
            // arithmetic on them.
            totalAmount = model.getTotal();
            totalDiscountPer = model.getDiscountInPer();
            totalDiscount = model.getDiscountInRs();
            totalAmountAfterDiscount = model.getPaid();
            totalAmountPaid = model.getPaid();

            double totalBalanceAmount = 0.0;
            double grandTotalAmount = model.getPaid();

            PdfPCell totalAmountCells;
            PdfPCell totalAmountCellsData;
            PdfPCell totalDiscountPerCells;
            PdfPCell totalDiscountPerCellsData;
            PdfPCell totalDiscountCells;
            PdfPCell totalDiscountCellsData;
            PdfPCell totalAmountAfterDiscountCells;
            PdfPCell totalAmountAfterDiscountCellsData;
            PdfPCell totalAmountPaidCells;
            PdfPCell totalAmountPaidCellsData;
            PdfPCell totalPreviousAmountCells;
            PdfPCell totalPreviousAmountCellsData;

            // In the English layout the label is built first and the amount second, so each row
            // reads label then value from left to right.
            if ("English".equals(hModel.getLanguageName())) {
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
                totalDiscountPerCells = new PdfPCell(new Phrase("Discount (%)", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountPerCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalDiscountPer).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCells = new PdfPCell(new Phrase("Discount (Rs)", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Payable Amount", ReportsFun.FONT_HEADER_WHITE));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL_WHITE));
                totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountPaid).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCells = new PdfPCell(new Phrase("Balance", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalBalanceAmount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
            } else {
                // In the Urdu layout the roles of each pair swap: the ...Cells variable holds the
                // amount and the ...Data variable holds the Urdu label. Because both layouts are
                // added in the same order below, the amount lands on the left and the label on the
                // right, which matches right-to-left reading.
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountPerCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalDiscountPer).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountPerCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                // Label cell paired with the discount percentage amount, using the same 12-point
                // font from the embedded base font as the other normal rows.
                totalDiscountPerCellsData = new PdfPCell(new Phrase("\u0631\u0639\u0627\u064a\u062a (%)", new Font(bf, 12, Font.NORMAL)));
                totalDiscountPerCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("\u0631\u0639\u0627\u064a\u062a (\u0631\u0648\u067e\u06d2)", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterDiscount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("قابل ادائیگی رقم", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountPaid).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalBalanceAmount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCellsData = new PdfPCell(new Phrase("بیلنس", new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandTotalAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                PdfPCell totalGrandAmountCellsData = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

            // Shared styling for both layouts: each cell is 22 points high and centred. The twelve
            // cells fill two columns, giving six rows, and only the first row (subtotal) and the
            // fourth row (payable amount) get a gray background to stand out.
            totalAmountCells.setFixedHeight(22);
            totalAmountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);

            totalAmountCellsData.setFixedHeight(22);
            totalAmountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            totalDiscountPerCells.setFixedHeight(22);
            totalDiscountPerCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountPerCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountPerCells);

            totalDiscountPerCellsData.setFixedHeight(22);
            totalDiscountPerCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountPerCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountPerCellsData);

            totalDiscountCells.setFixedHeight(22);
            totalDiscountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCells);

            totalDiscountCellsData.setFixedHeight(22);
            totalDiscountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCellsData);

            totalAmountAfterDiscountCells.setFixedHeight(22);
            totalAmountAfterDiscountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountAfterDiscountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);

            totalAmountAfterDiscountCellsData.setFixedHeight(22);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountAfterDiscountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

            totalAmountPaidCells.setFixedHeight(22);
            totalAmountPaidCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountPaidCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCells);

            totalAmountPaidCellsData.setFixedHeight(22);
            totalAmountPaidCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountPaidCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

            totalPreviousAmountCells.setFixedHeight(22);
            totalPreviousAmountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalPreviousAmountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCells);

            totalPreviousAmountCellsData.setFixedHeight(22);
            totalPreviousAmountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalPreviousAmountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCellsData);

            // Concatenate two tables(Customer Balance and Invoice Balance)
            PdfPTable tableConcatenate = new PdfPTable(2);
            // Relative widths 60 to 50 at 110 percent of 495 points give about 544.5 points, split
            // into roughly 297 points on the left and 247.5 points on the right.
            tableConcatenate.setTotalWidth(new float[]{60, 50});
            tableConcatenate.setWidthPercentage(110);

            // This cell is empty and borderless; it only reserves the left column so the totals
            // table sits on the right.
            PdfPCell customerBalanceTableCell = new PdfPCell();
            customerBalanceTableCell.setPaddingRight(5);
            customerBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            tableConcatenate.addCell(customerBalanceTableCell);

            // Wrapping the totals table in a cell lets it sit beside the empty cell, with 5 points
            // of padding toward the gap.
            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5);
            tableConcatenate.addCell(invoiceBalanceTableCell);

            // add Tables to document
            document.add(tableForCustomerDetails);
            // The sections are added after all of them are built, in the order details, tests,
            // totals; the title was already added after the header.
            document.add(myReportTable);
            document.add(tableConcatenate);
            // Closing writes the complete PDF into the buffer. The footer step below needs these
            // finished bytes, so it must come after close.
            document.close();

            if (Setting.WEB_RUN) {
                // On the web the footer routine writes the buffered bytes to the report file
                // stream. The footer x position is page width minus 35. For A4 (595 points wide)
                // that is 560, with y at 15 points from the bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, (writer.getPageSize().getWidth() - 35), 15);

                //  we need to publish the file to a public folder before downloading
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    // Runs after the web UI updates. If building the file URL fails, path stays
                    // null and openReport is still called with null.
                    String path = null;
                    try {
                        // Publishes the file that the footer step wrote, addressed through its
                        // file URL.
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer step gets no input array and the buffer as its stream; the
                // stream it returns replaces the local buffer, and that stream is what is opened.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, (writer.getPageSize().getWidth() - 35), 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // On mobile the footer step writes into the stream obtained from choosePdfDir, and
                // the viewer service, when present, then opens the PDF.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, (writer.getPageSize().getWidth() - 35), 15);
                Services.get(PdfViewerService.class)
                        .ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            // Document and IO errors from any step are logged here, and the method returns without
            // opening a report.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
