/*
 * Builds a PDF report for one x-ray record, with a shared header, a title, patient and doctor
 * details, one row per test read from the database and a box of totals. Every run writes the PDF
 * first into an in-memory buffer. After the document closes, a footer step sends the bytes on: to
 * a file on web runs, back as a new buffer on desktop, or to a stream picked through the mobile
 * PDF viewer service. The result is then opened. The language name in the shared model selects
 * English labels or right-to-left Urdu labels with mirrored column order. The record is fixed when
 * the object is built, and every section reads from it.
 */
package com.briverio.esalesanalyst.module.hospital.xray;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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
 * Holds one x-ray record plus the helpers needed to turn it into a PDF; each instance is meant to
 * be used through a single call to reportGenerate.
 */
public class XrayReport {

    /**
     * Record that supplies the id, names, date and totals for every section; when built from a
     * table with no selected row, JavaFX returns null here, and reportGenerate then fails with a
     * NullPointerException that its catch clause does not handle.
     */
    private final XrayDetailModel model;
    /**
     * Set only on web runs, before the document is written; the deferred web callback reads it
     * later to publish the finished file.
     */
    private File file = null;
    private final Model hModel;
    /**
     * Used only on web runs, to resolve where the report file lives.
     */
    private final PlatformSpecific platformSpecific;
    /**
     * Supplies the connection for the per-test query; it is built from the same model that holds
     * the language name and stage.
     */
    private final DbConnection dbCon;

    /**
     * Takes the record from the row currently selected in the table, so the selection must be made
     * before this constructor runs.
     */
    public XrayReport(Model hModel, TableView<XrayDetailModel> table) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.model = table.getSelectionModel().getSelectedItem();
    }

    /**
     * Takes the record directly, for callers that already hold it.
     */
    public XrayReport(Model hModel, XrayDetailModel model) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.model = model;
    }

    /**
     * Builds the whole document in memory in a fixed order (header, title, customer details,
     * tests, totals), closes it, and only then hands the bytes to the footer and open steps for
     * the current platform; failures are logged rather than thrown.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(hModel);
        SQL sql = new SQL(hModel);
        // Every platform branch below points the PdfWriter at this buffer, because the footer step
        // needs the complete PDF bytes before anything reaches the final destination.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays null on desktop, where the footer step returns a new buffer instead of writing to
        // a stream.
        OutputStream outputStream = null;
        PdfWriter writer;
        String salesName = "";

        try {

            // A4 page with 50pt margins on each side, which leaves a text width of 595 - 100 =
            // 495pt that the percentage widths below are measured against.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            // Web runs write to a server file, desktop keeps everything in memory, and any other
            // platform asks the mobile PDF viewer service for an output stream.
            if (Setting.WEB_RUN) {
                // The report file goes under Resources/Reports, with the name taken from the
                // report helper, so the same name is used later when the file is published.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // If the viewer service or a chosen directory is missing, a RuntimeException is
                // thrown; the catch at the end does not handle it, so it reaches the caller before
                // the document is opened.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before the header or any table is added, or the PDF
            // library rejects the additions.
            document.open();
            reportsFun.reportHeader(document);
            // Loads Times New Roman from the assets with Identity-H encoding and embeds it, so
            // Urdu glyphs render in the PDF; font4 is the 11pt bold form used by the Urdu
            // customer-detail cells.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            com.lowagie.text.Font font4 = new com.lowagie.text.Font(bf, 11, com.lowagie.text.Font.BOLD);

            /*
            / Section Report Title
             */
            PdfPTable tableForTitle = new PdfPTable(1);
            // A single full-width column that holds only the title cell.
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Only the exact name "Urdu" selects the Urdu title; any other language name gets the
            // English title.
            if ("Urdu".equals(hModel.getLanguageName())) {
                tableForTitle.addCell(reportsFun.headerTextUrdu("\u0627\u06cc\u06a9\u0633\u0631\u06d2 \u0631\u067e\u0648\u0631\u0679"));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("X-Ray Report"));
            }

            tableForTitle.setWidthPercentage(100f);
            document.add(tableForTitle);

            /*
            /  Customer And Invoice Detail Table
             */
            PdfPTable tableForCustomerDetails = new PdfPTable(3);
            // The array sets three equal relative column widths; because the width is not locked,
            // the 110 percent applies, so the table spans about 495 * 1.1 = 544.5pt and runs past
            // the margins as the notes below describe.
            tableForCustomerDetails.setTotalWidth(new float[]{30, 30, 30});
            tableForCustomerDetails.setWidthPercentage(110);

//        relWidth - Relative widths, you can only specify the relative widths of all columns.
//
//        absWidth - Absolute widths, you can specify the width of the columns, as well as of the whole table.
//        The width of the table might be different than the sum of the columns' widths; in that case, the bigger table will actually overlap the page margins, and a smaller table will be surrounded by an "air zone" and will not begin at the left margin (though it will end at the right margin!)
            if ("English".equals(hModel.getLanguageName())) {
                // The helper builds each labelled cell from a label, a value and an alignment; the
                // six cells fill two rows of the three-column table in the order they are added,
                // with alignment alternating right and left.
                PdfPCell doctorNameCell = reportsFun.tHeadingCell("Doctor Name", model.getDoctorName(), Element.ALIGN_RIGHT);
                PdfPCell reportNoCell = reportsFun.tHeadingCell("Report No", String.valueOf(model.getId()), Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(doctorNameCell);
                tableForCustomerDetails.addCell(reportNoCell);
                
                PdfPCell patientNameCell = reportsFun.tHeadingCell("Patient Name", model.getPatientName(), Element.ALIGN_RIGHT);
                // The stored date goes through the SQL helper's formatter before it is printed.
                PdfPCell dateCell = reportsFun.tHeadingCell("Date", sql.getDateFormat(model.getDate()), Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(patientNameCell);
                tableForCustomerDetails.addCell(dateCell);
                
                PdfPCell patientAddress = reportsFun.tHeadingCell("Address", model.getPatientAddress(), Element.ALIGN_RIGHT);
                PdfPCell patientPhoneNo = reportsFun.tHeadingCell("Phone No", model.getPatientPhoneNo(), Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(patientAddress);
                tableForCustomerDetails.addCell(patientPhoneNo);

            } else {

                // Urdu cells are built by hand: the label is joined to the value in one phrase
                // using the embedded font, white background and border hide the cell lines, a
                // fixed 15pt height keeps rows even, and RTL run direction lays the text out right
                // to left.
                PdfPCell reportNoCell = new PdfPCell(new Phrase("\u0628\u0644 \u0646\u0645\u0628\u0631 : " + model.getId(), font4));
                reportNoCell.setBackgroundColor(Color.WHITE);
                reportNoCell.setFixedHeight(15f);
                reportNoCell.setBorderColor(Color.WHITE);
                reportNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                reportNoCell.setColspan(0);
                tableForCustomerDetails.addCell(reportNoCell);

                // Same styling as the cell above; the colspan values on these cells decide how the
                // six cells spread across the three columns, so change them together.
                PdfPCell doctorNameCell = new PdfPCell(new Phrase("\u0688\u0627\u06a9\u0679\u0631 \u06a9\u0627 \u0646\u0627\u0645 : " + model.getDoctorName(), font4));
                doctorNameCell.setBackgroundColor(Color.WHITE);
                doctorNameCell.setFixedHeight(15f);
                doctorNameCell.setBorderColor(Color.WHITE);
                doctorNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                doctorNameCell.setColspan(2);
                tableForCustomerDetails.addCell(doctorNameCell);

                PdfPCell dateCell = new PdfPCell(new Phrase("\u062a\u0627\u0631\u06cc\u062e : " + sql.getDateFormat(model.getDate()), font4));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(15f);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                dateCell.setColspan(0);
                tableForCustomerDetails.addCell(dateCell);

                PdfPCell patientNameCell = new PdfPCell(new Phrase("\u0645\u0631\u06cc\u0636 \u06a9\u0627 \u0646\u0627\u0645 : " + model.getPatientName(), font4));
                patientNameCell.setBackgroundColor(Color.WHITE);
                patientNameCell.setFixedHeight(15f);
                patientNameCell.setBorderColor(Color.WHITE);
                patientNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                patientNameCell.setColspan(2);
                tableForCustomerDetails.addCell(patientNameCell);

                PdfPCell patientPhoneNo = new PdfPCell(new Phrase("\u0641\u0648\u0646 \u0646\u0645\u0628\u0631 : " + model.getPatientPhoneNo(), font4));
                patientPhoneNo.setBackgroundColor(Color.WHITE);
                patientPhoneNo.setFixedHeight(15f);
                patientPhoneNo.setBorderColor(Color.WHITE);
                patientPhoneNo.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                patientPhoneNo.setColspan(0);
                tableForCustomerDetails.addCell(patientPhoneNo);

                PdfPCell patientAddress = new PdfPCell(new Phrase("\u067e\u062a\u06c1 : " + model.getPatientAddress(), font4));
                patientAddress.setBackgroundColor(Color.WHITE);
                patientAddress.setFixedHeight(15f);
                patientAddress.setBorderColor(Color.WHITE);
                patientAddress.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                patientAddress.setColspan(2);
                tableForCustomerDetails.addCell(patientAddress);
            }

            tableForCustomerDetails.setWidthPercentage(110);

            /*
            /** Report Detail Table
             */
            PdfPTable myReportTable = new PdfPTable(3);
            myReportTable.setTotalWidth(new float[]{33, 33, 33});

            // Urdu reverses the columns (price, test name, serial number) so that, read from the
            // right, the serial number comes first as it does in English.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0642\u06cc\u0645\u062a"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u0679\u06cc\u0633\u0679 \u06a9\u0627 \u0646\u0627\u0645"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));

            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("Sr No"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Test Name"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Price"));

            }
            // Leaves 10pt of space above and below the test table to separate it from the sections
            // around it.
            myReportTable.setSpacingBefore(10);
            myReportTable.setSpacingAfter(10);
            myReportTable.setWidthPercentage(110);

            Formatter formatter = new Formatter();
            // Serial numbers start at 1 and increase by one for each returned row, so three tests
            // are numbered 1, 2 and 3.
            int srNo = 0;
            // Try-with-resources closes the connection even when the query throws.
            try (Connection con = dbCon.getConnection()) {
                // The left join keeps a detail row that has no matching rate, giving a null name;
                // a null price reads as 0.0 through getDouble, as JDBC specifies.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT xr.name, xd.price FROM tbl_xray_detail AS xd "
                        + "LEFT JOIN tbl_xray_rates xr ON xd.xray_rates_id = xr.id WHERE xd.xray_id = "
                        + model.getId());
                while (rs.next()) {
                    srNo = srNo + 1;
                    String testName = rs.getString("name");
                    double price = rs.getDouble("price");

                    // Each row follows the header order of its language, so Urdu adds price first
                    // and English adds the serial number first.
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
                // A database failure is only logged, so the PDF is still produced with just the
                // header row in the test table.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            /**
             * Section Invoice Detail
             */
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            // Two columns for label and value, taking half the width it is given; the totals box
            // is nested inside the right cell of the layout table further down.
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});

            double totalAmount = 0.00,
                    totalDiscountPer = 0.00,
                    totalDiscount = 0.00,
                    totalAmountAfterDiscount = 0.00,
                    totalAmountPaid = 0.00,
                    totalBalanceAmount = 0.00,
                    grandTotalAmount = 0.00;

            // The values come straight from the record: payable amount and grand total both show
            // the paid figure, and the balance is always printed as zero.
            totalAmount = model.getTotal();
            totalDiscountPer = model.getDiscountInPer();
            totalDiscount = model.getDiscountInRs();
            totalAmountAfterDiscount = model.getPaid();
            totalAmountPaid = model.getPaid();
            totalBalanceAmount = 0.0;
            grandTotalAmount = model.getPaid();

            // Left without initial values; both language branches assign all twelve, so the
            // styling code after the branch can use them.
            PdfPCell totalAmountCells, totalAmountCellsData, 
                    totalDiscountPerCells, totalDiscountPerCellsData,
                    totalDiscountCells, totalDiscountCellsData,
                    totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData,
                    totalAmountPaidCells, totalAmountPaidCellsData,
                    totalPreviousAmountCells, totalPreviousAmountCellsData;
            
            // English puts the label in each …Cells variable and the value in …CellsData; the Urdu
            // branch swaps them, so in the two-column box the Urdu label lands on the right.
            if ("English".equals(hModel.getLanguageName())) {
                // English
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                // Amounts are printed through the formatter without decimals, so a total of 1500.0
                // prints as 1500.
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

                // Urdu
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmount).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD, Color.WHITE)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("\u06a9\u0644", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD, Color.WHITE)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountPerCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalDiscountPer).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalDiscountPerCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountPerCellsData = new PdfPCell(new Phrase("\u0631\u0639\u0627\u064a\u062a (\u066a)", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalDiscountPerCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalDiscount).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("\u0631\u0639\u0627\u064a\u062a (\u0631\u0648\u067e\u06d2)", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterDiscount).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("\u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u0631\u0642\u0645", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountPaid).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("\u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u06a9\u06cc \u0631\u0642\u0645 ", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalBalanceAmount).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCellsData = new PdfPCell(new Phrase("\u0628\u06cc\u0644\u0646\u0633", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.NORMAL)));
                totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                PdfPCell totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandTotalAmount).toPlainString(), new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD, Color.WHITE)));
                totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                PdfPCell totalGrandAmountCellsData = new PdfPCell(new Phrase("\u06a9\u0644 \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc", new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD, Color.WHITE)));
                totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }
            
            // Styling shared by both languages: each of the six label and value pairs gets a 22pt
            // fixed height and centred text, and only the subtotal and payable rows get a gray
            // background; cells are added in pairs, so the two-column box fills one row per pair.
            totalAmountCells.setFixedHeight(22f);
            totalAmountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);
            totalAmountCellsData.setFixedHeight(22f);
            totalAmountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            totalDiscountPerCells.setFixedHeight(22f);
            totalDiscountPerCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountPerCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountPerCells);
            totalDiscountPerCellsData.setFixedHeight(22f);
            totalDiscountPerCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountPerCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountPerCellsData);

            totalDiscountCells.setFixedHeight(22f);
            totalDiscountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCells);
            totalDiscountCellsData.setFixedHeight(22f);
            totalDiscountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalDiscountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalDiscountCellsData);

            totalAmountAfterDiscountCells.setFixedHeight(22f);
            totalAmountAfterDiscountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountAfterDiscountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);
            totalAmountAfterDiscountCellsData.setFixedHeight(22f);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountAfterDiscountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

            totalAmountPaidCells.setFixedHeight(22f);
            totalAmountPaidCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountPaidCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCells);
            totalAmountPaidCellsData.setFixedHeight(22f);
            totalAmountPaidCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalAmountPaidCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

            totalPreviousAmountCells.setFixedHeight(22f);
            totalPreviousAmountCells.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalPreviousAmountCells.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCells);
            totalPreviousAmountCellsData.setFixedHeight(22f);
            totalPreviousAmountCellsData.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            totalPreviousAmountCellsData.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalPreviousAmountCellsData);

            /*
                concentate Part before table
             */

            PdfPTable tableConcatenate = new PdfPTable(2);
            tableConcatenate.setTotalWidth(new float[]{60, 50});
            tableConcatenate.setWidthPercentage(110);

            // Empty, borderless placeholder on the left that pushes the totals box to the right
            // side.
            PdfPCell customerBalanceTableCell = new PdfPCell();
            customerBalanceTableCell.setPaddingRight(5f);
            customerBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            tableConcatenate.addCell(customerBalanceTableCell);

            // Wraps the totals table in a borderless cell with 5pt left padding, so the box sits
            // slightly apart from the placeholder.
            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5f);
            tableConcatenate.addCell(invoiceBalanceTableCell);

            // Tables go into the document in reading order after the title: customer details,
            // tests, then totals.
            document.add(tableForCustomerDetails);
            document.add(myReportTable);
            document.add(tableConcatenate);
            // Closing finishes the PDF in the buffer; the bytes read from it below would be
            // incomplete without this step.
            document.close();

            /**
             * sends output to a {@link java.io.OutputStream}, sends output to a
             * {@link WebAPI}, sends output to a {@link java.io.ByteArrayOutputStream},
             * sends output to a {@link javafx.stage.Stage} or Open The File
             */
            if (Setting.WEB_RUN) {
                // The footer call writes the finished PDF to the stream. The footer is placed at
                // page width minus 35, which is 560pt on A4 (595 - 35), and at 15pt from the
                // bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), 
                        outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // Publishing is deferred to the web API's after-update callback, which reads the
                // file field set at the start; on a MalformedURLException the path stays null and
                // openReport still receives it.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop passes no byte array and the buffer itself, then opens the buffer the
                // footer step returns, using the same footer position as the web branch.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Mobile writes the finished PDF to the stream chosen earlier, then asks the
                // viewer service, if present, to open it.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), 
                        outputStream, writer.getPageSize().getWidth() - 35, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Document and IO failures, including a font that cannot be loaded or a column-width
            // array of the wrong length, are only logged, so no report is opened and the caller
            // gets no signal.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
