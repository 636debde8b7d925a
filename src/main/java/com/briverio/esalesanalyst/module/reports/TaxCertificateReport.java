/*
 * Builds a tax collection certificate PDF for the customer named in the text field, covering the
 * period picked in the duration combo box. Customer and business details come from the database,
 * and the tax total is worked out from that customer's invoices. The document is always rendered
 * into an in-memory buffer first. After it is closed, ReportsFun adds the footer and writes the
 * bytes to a platform-specific destination (a public web file, a desktop viewer, or a mobile PDF
 * directory) and opens it. For the monthly and yearly choices, generateReport also writes the
 * computed range back into the two date pickers.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds references to the caller's input controls and reads them only when generateReport runs, so
 * the same instance reflects whatever the user has entered at that moment.
 */
public class TaxCertificateReport {

    /**
     * Assigned only in the web branch and read later inside the runAfterUpdate callback. That
     * callback runs after generateReport has moved on, which is why the file is kept as a field
     * instead of a local.
     */
    private File file = null;
    private final Model model;
    private final PlatformSpecific platformSpecific;

    /**
     * The date pickers are both read and written: the monthly and yearly choices overwrite them,
     * while the custom choice only reads them.
     */
    private final JFXTextField txtCustomerName;
    private final JFXComboBox<String> cbxDuration;
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;

    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Each instance creates its own DbConnection, Trans and PlatformSpecific from the shared
     * model, and the controls are stored as given.
     */
    public TaxCertificateReport(Model model, JFXTextField txtCustomerName, JFXComboBox<String> cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.txtCustomerName = txtCustomerName;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.dbCon = new DbConnection(model);
        this.hTrans = new Trans(model);
        this.platformSpecific = new PlatformSpecific();
    }

    /**
     * Steps run in a fixed order: open the document, add the header, look up the customer, the
     * business and the period, sum the invoices, add the certificate body, close, then stamp the
     * footer and open per platform.
     */
    public void generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Every platform branch points the PdfWriter at this buffer. The footer step needs the
        // finished bytes, so the real destination only receives data after document.close().
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            // A4 page with margins of 50 points left and right and 30 points top and bottom, in
            // iText's left, right, top, bottom order.
            Document document = new Document(PageSize.A4, 50f, 50f, 30f, 30f);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                // The web target file is created and opened for writing up front, but it stays
                // empty until pagePortraitFooter writes the stamped bytes into outputStream.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile, the viewer service supplies the output stream for the chosen
                // directory. If the service is absent or yields nothing, a RuntimeException is
                // thrown; the catch below does not handle it, so it reaches the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader or any add call writes to it.
            document.open();

            reportsFun.reportHeader(document);

            // Issue date is today's date as day/month/four-digit year, taken once at generation
            // time.
            Format format = new SimpleDateFormat("dd/MM/yyyy");
            String dateOfIssue = format.format(new Date());
            // Defaults are shown on the certificate when a lookup fails or finds nothing. Both
            // amounts are 0 and the identity fields are empty.
            double certifySumOf = 0.0;
            String collectedFrom = txtCustomerName.getText();
            String cnic = "";
            String mobileNo = "";

            String period = "";
            double sumOfPayable = 0.0;
            double amt = 0.0;

            String buizName = "";
            String address = "";
            String buizCnic = "";
            int customerId = 0;
            SQL sql = new SQL(model);
            try (Connection con = dbCon.getConnection()) {
                // Matches the customer by exact name and reads only the first row. With no match,
                // customerId stays 0, so the invoice sum is skipped and both amounts print as 0.
                // An SQLException is only logged, and the report continues with the defaults.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, phone, cnic  FROM tbl_customer WHERE name = " + sql.getPString(txtCustomerName.getText()));
                if (rs.next()) {
                    customerId = rs.getInt("id");
                    cnic = rs.getString("cnic");
                    mobileNo = rs.getString("phone");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                String query;
                // The business details come from the row keyed by the model's business id. The
                // while loop leaves the last row's values if several match.
                query = "Select business_name, business_ntn, address from tbl_expire_project WHERE business_name_and_id='" + model.getBusinessId() + "'";

                ResultSet rs = dbCon.csExecuteQuery(con, query);

                while (rs.next()) {
                    buizName = rs.getString("business_name");
                    buizCnic = rs.getString("business_ntn");
                    address = rs.getString("address");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            String statement = "";
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // The selection is compared against translated labels, so matching follows the active
            // language strings. When nothing matches, such as with no selection, period and
            // statement stay empty and the invoice query covers all dates.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // The displayed start is the first day of the current month. The pickers get the
                // ISO equivalent, because the SQL range below embeds LocalDate.toString(), which
                // is yyyy-MM-dd.
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                period = startDate + " To " + dateFormatter.format(LocalDate.now());
                // localMonth is always two digits from the MM pattern, so the built string parses
                // as ISO, for example year-03-01.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
                // The range is inclusive because of BETWEEN, and it is appended to the invoice
                // query with a leading "and".
                statement = "and date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";

            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                // Yearly runs from January 1 of the current year to today, in both the printed
                // period and the pickers.
                String startDate = "01/01/" + LocalDate.now().getYear();
                period = startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
                statement = "and date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // A custom range needs both pickers set. Otherwise the period prints empty and the
                // invoices are not filtered by date.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    period = startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                    statement = "and date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                // The overall choice prints the translated label as the period and applies no date
                // condition.
                period = hTrans.trans("overall");
                statement = "";
            }
            // Invoices are only summed for a customer that was found, since ids are taken to be
            // positive.
            if (customerId > 0) {
                try (Connection con = dbCon.getConnection()) {
                    // The period condition in statement is appended after the customer filter.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payable, tax FROM tbl_invoice WHERE customer='" + customerId + "' " + statement);
                    while (rs.next()) {
                        sumOfPayable = sumOfPayable + (rs.getDouble("payable"));
                        // Payable is treated as tax-inclusive at the tax percentage, so the tax
                        // share is payable / (100 + tax) * tax. For example, payable 1170 at tax
                        // 17 gives 1170 / 117 * 17 = 170.
                        certifySumOf = certifySumOf + (rs.getDouble("payable") / (100 + rs.getDouble("tax")) * rs.getDouble("tax"));
                    }
                    // This is the gross value before tax. In the example, 1170 - 170 = 1000.
                    amt = sumOfPayable - certifySumOf;
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    // On a query failure the method returns with the document still open and
                    // unclosed, so no PDF is finished or opened.
                    return;
                }
            }

            Formatter formatter = new Formatter();

            // Centered title with 20 points of space above and 50 points below, so the detail
            // table starts well clear of the header.
            Paragraph taxCertificateTitle = new Paragraph("CERTIFICATE OF COLLECTION OF TAX \nU/S 164(1) OF THE INCOME TAX ORDINANCE, 2001", ReportsFun.FONT_HEADER_BLACK_XLARGE);
            taxCertificateTitle.setSpacingBefore(20f);
            taxCertificateTitle.setAlignment(Element.ALIGN_CENTER);
            taxCertificateTitle.setSpacingAfter(50f);
            document.add(taxCertificateTitle);

            // Two-column label/value table. With widthPercentage 100 and the width not locked, the
            // column widths act as a 35:65 ratio of the page's text width.
            PdfPTable pdfTableDetail = new PdfPTable(2);
            pdfTableDetail.setTotalWidth(new float[]{35, 65});
            pdfTableDetail.setWidthPercentage(100);

            // Cells fill left to right, so each label/value pair of addCell calls forms one row.
            // Adding an unpaired cell would leave an incomplete row that iText does not render.
            PdfPCell pCellDateTitle = new PdfPCell(new Paragraph("Date of Issue", ReportsFun.FONT_HEADER_BLACK4));
            pCellDateTitle.setMinimumHeight(30f);
            pCellDateTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDateTitle);
            PdfPCell pCellDateValue = new PdfPCell(new Paragraph(dateOfIssue, ReportsFun.FONT_TEXT_NORMAL));
            pCellDateValue.setMinimumHeight(30f);
            pCellDateValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDateValue);

            PdfPCell pCellCertifyThatTitle = new PdfPCell(new Paragraph("Certify that a sum of", ReportsFun.FONT_HEADER_BLACK4));
            pCellCertifyThatTitle.setMinimumHeight(30f);
            pCellCertifyThatTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCertifyThatTitle);
            // The value is the tax share summed above, prefixed with "RS".
            PdfPCell pCellCertifyThatValue = new PdfPCell(new Paragraph("RS " + formatter.getAmtVal(certifySumOf).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
            pCellCertifyThatValue.setMinimumHeight(30f);
            pCellCertifyThatValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCertifyThatValue);

            PdfPCell pCellCollectedFromTitle = new PdfPCell(new Paragraph("Has been collected from", ReportsFun.FONT_HEADER_BLACK4));
            pCellCollectedFromTitle.setMinimumHeight(30f);
            pCellCollectedFromTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCollectedFromTitle);
            // The name shown is the text typed in the field, not the stored customer name,
            // although the lookup requires them to match exactly.
            PdfPCell pCellCollectedFromValue = new PdfPCell(new Paragraph(collectedFrom, ReportsFun.FONT_TEXT_NORMAL));
            pCellCollectedFromValue.setMinimumHeight(30f);
            pCellCollectedFromValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCollectedFromValue);

            PdfPCell pCellHoldingCNICTitle = new PdfPCell(new Paragraph("Holding NTN/CNIC Number", ReportsFun.FONT_HEADER_BLACK4));
            pCellHoldingCNICTitle.setMinimumHeight(30f);
            pCellHoldingCNICTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellHoldingCNICTitle);
            // The CNIC and phone come from the matched customer row and stay empty when no
            // customer matched.
            PdfPCell pCellHoldingCNICValue = new PdfPCell(new Paragraph(cnic, ReportsFun.FONT_TEXT_NORMAL));
            pCellHoldingCNICValue.setMinimumHeight(30f);
            pCellHoldingCNICValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellHoldingCNICValue);

            PdfPCell pCellMobileNoTitle = new PdfPCell(new Paragraph("for mobile no", ReportsFun.FONT_HEADER_BLACK4));
            pCellMobileNoTitle.setMinimumHeight(30f);
            pCellMobileNoTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellMobileNoTitle);
            PdfPCell pCellMobileNoValue = new PdfPCell(new Paragraph(mobileNo, ReportsFun.FONT_TEXT_NORMAL));
            pCellMobileNoValue.setMinimumHeight(30f);
            pCellMobileNoValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellMobileNoValue);

            PdfPCell pCellDuringPeriodTitle = new PdfPCell(new Paragraph("During the period", ReportsFun.FONT_HEADER_BLACK4));
            pCellDuringPeriodTitle.setMinimumHeight(30f);
            pCellDuringPeriodTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDuringPeriodTitle);
            // The period text was set by the duration branch above and is empty when no branch
            // applied.
            PdfPCell pCellDuringPeriodValue = new PdfPCell(new Paragraph(period, ReportsFun.FONT_TEXT_NORMAL));
            pCellDuringPeriodValue.setMinimumHeight(30f);
            pCellDuringPeriodValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDuringPeriodValue);

            PdfPCell pCellUnderSectionTitle = new PdfPCell(new Paragraph("Under Section", ReportsFun.FONT_HEADER_BLACK4));
            pCellUnderSectionTitle.setMinimumHeight(30f);
            pCellUnderSectionTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellUnderSectionTitle);
            PdfPCell pCellUnderSectionValue = new PdfPCell(new Paragraph("236 of the Income Tax Ordinance, 2001", ReportsFun.FONT_TEXT_NORMAL));
            pCellUnderSectionValue.setMinimumHeight(30f);
            pCellUnderSectionValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellUnderSectionValue);
            
            PdfPCell pCellOnAccountOfTitle = new PdfPCell(new Paragraph("On account of", ReportsFun.FONT_HEADER_BLACK4));
            pCellOnAccountOfTitle.setMinimumHeight(30f);
            pCellOnAccountOfTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellOnAccountOfTitle);
            PdfPCell pCellOnAccountOfValue = new PdfPCell(new Paragraph("Sale to Retailer", ReportsFun.FONT_TEXT_NORMAL));
            pCellOnAccountOfValue.setMinimumHeight(30f);
            pCellOnAccountOfValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellOnAccountOfValue);
            
             PdfPCell pCellOnTheValueTitle = new PdfPCell(new Paragraph("on the gross value/amount of", ReportsFun.FONT_HEADER_BLACK4));
            pCellOnTheValueTitle.setMinimumHeight(30f);
            pCellOnTheValueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellOnTheValueTitle);
            // The value is the tax-exclusive gross amount (payable minus the tax share), not the
            // total payable.
            PdfPCell pCellTheValue = new PdfPCell(new Paragraph( "RS " + formatter.getAmtVal(amt).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
            pCellTheValue.setMinimumHeight(30f);
            pCellTheValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellTheValue);

            // 72 points, or one inch, of space separates the detail table from the "issued by"
            // section.
            pdfTableDetail.setSpacingAfter(72f);

            document.add(pdfTableDetail);

            //ISSUED BY
            Paragraph paragraphIssuedBy = new Paragraph("Certificate issued by:", ReportsFun.FONT_HEADER_BLACK_XLARGE_UNDERLINE);
            paragraphIssuedBy.setAlignment(Element.ALIGN_LEFT);
            paragraphIssuedBy.setSpacingAfter(10f);
            document.add(paragraphIssuedBy);

            PdfPTable pdfTableIssuedBy = new PdfPTable(2);
            // set defaults
            pdfTableIssuedBy.setWidthPercentage(100);
            // Narrow labels and wide values at a 20:80 ratio, filling the page's text width.
            pdfTableIssuedBy.setTotalWidth(new float[]{20f, 80f});

            pdfTableIssuedBy.setSpacingAfter(5f);

            //ROW1
            PdfPCell pdfPCellName = new PdfPCell(new Paragraph("Name:", ReportsFun.FONT_HEADER_BLACK_LARGE1));
            // Borderless cells with bottom padding make this block read as plain text lines, not a
            // grid.
            pdfPCellName.setBorder(ReportsFun.NO_BORDER);
            pdfPCellName.setPaddingBottom(10f);
            pdfTableIssuedBy.addCell(pdfPCellName);
            // The issuer name, address and NTN come from the business query and print empty if it
            // failed or found no row.
            PdfPCell pdfPCellBizName = new PdfPCell(new Paragraph(buizName, ReportsFun.FONT_HEADER_BLACK_LARGE1));
            pdfPCellBizName.setBorder(ReportsFun.NO_BORDER);
            pdfPCellBizName.setPaddingBottom(10f);
            pdfTableIssuedBy.addCell(pdfPCellBizName);
            //ROW2
            PdfPCell pdfPCellAddressTitle = new PdfPCell(new Paragraph("Address:", ReportsFun.FONT_HEADER_BLACK_LARGE1));
            pdfPCellAddressTitle.setBorder(ReportsFun.NO_BORDER);
            pdfPCellAddressTitle.setPaddingBottom(10f);
            pdfTableIssuedBy.addCell(pdfPCellAddressTitle);
            PdfPCell pdfPCellAddress = new PdfPCell(new Paragraph(address, ReportsFun.FONT_HEADER_BLACK_LARGE1));
            pdfPCellAddress.setBorder(ReportsFun.NO_BORDER);
            pdfPCellAddress.setPaddingBottom(10f);
            pdfTableIssuedBy.addCell(pdfPCellAddress);
            //ROW3
            PdfPCell pdfPCellCNICTitle = new PdfPCell(new Paragraph("CNIC/NTN:", ReportsFun.FONT_HEADER_BLACK_LARGE1));
            pdfPCellCNICTitle.setBorder(ReportsFun.NO_BORDER);
            pdfPCellCNICTitle.setPaddingBottom(10f);
            pdfTableIssuedBy.addCell(pdfPCellCNICTitle);
            PdfPCell pdfPCellCNIC = new PdfPCell(new Paragraph(buizCnic, ReportsFun.FONT_HEADER_BLACK_LARGE1));
            pdfPCellCNIC.setBorder(ReportsFun.NO_BORDER);
            pdfPCellCNIC.setPaddingBottom(10f);
            pdfTableIssuedBy.addCell(pdfPCellCNIC);

            document.add(pdfTableIssuedBy);

            //NOTE
            Paragraph pdfPCellNote = new Paragraph("Note: This is a system generated certificate and does not require signature", ReportsFun.FONT_HEADER_BLACK_LARGE1);
            // The note is the last element added, so it follows the "issued by" block.
            document.add(pdfPCellNote);

            // The buffer holds a complete PDF only after close, so every toByteArray or footer
            // call must come after this line.
            document.close();

            if (Setting.WEB_RUN) {
                // Both the web and mobile branches hand the buffer's bytes and outputStream to
                // pagePortraitFooter, which writes them there. In the desktop branch, a new buffer
                // returned by that call replaces the old one. The footer is placed 35 points in
                // from the right edge of the page and 15 points up from the bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // The rest is just to make it a downloadable link
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    // Runs after the web page update, turning the written file into a public URL.
                    // If the URL is malformed, path stays null and openReport receives null.
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // Desktop opens the stamped buffer directly and writes no file.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35f, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35f, 15f);
                // The PDF is opened only if the viewer service is present; otherwise the written
                // file is left unopened.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            // Document and IO failures are only logged, so the caller sees no error and no report
            // opens.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
