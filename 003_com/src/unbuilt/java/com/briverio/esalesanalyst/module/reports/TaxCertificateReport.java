/*
 * Builds a tax collection certificate as a PDF for the customer named in a text field and opens it
 * for viewing. TaxCertificateReport holds form controls and a model handed in by its caller.
 * generateReport looks up the customer and the issuing business, works out a date range from the
 * selected duration, sums that customer's invoices in the range, and lays the figures out in two
 * tables. The finished PDF goes to a file on the web and mobile paths or to memory on desktop,
 * gets page footers stamped in a second pass, and is then opened. Database and PDF errors are
 * logged, not thrown.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * One instance serves one form: the controls passed in are read on each generateReport call, and
 * the date pickers are also written to, so the form shows the range a monthly or yearly report
 * used.
 */
public class TaxCertificateReport {

    /**
     * Target PDF on the web and mobile paths; left null on desktop, where the report lives only in
     * memory. The same Setting flags pick the branch both when writing and when opening, so this
     * is set on every path that reads it back.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private JFXTextField txtCustomerName;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private Connection dbCon;
    private Trans hTrans;

    /**
     * The database connection helper and the translator used for the duration labels are both
     * built from the given model.
     */
    public TaxCertificateReport(Model model, JFXTextField txtCustomerName, JFXComboBox cbxDuration,
            JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.txtCustomerName = txtCustomerName;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.dbCon = new Connection(model);
        this.hTrans = new Trans(model);
        this.platformSpecific = new PlatformSpecific();
    }

    /**
     * Runs on the caller's thread, including the three database queries; only the web path defers
     * its final opening step to the web API's runAfterUpdate callback.
     */
    public void generateReport() {
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            Document document = null;
            PdfWriter writer = null;
            //document formatting
            document = new Document(PageSize.A4, 50, 50, 30, 30);
            // Three output targets: web and mobile write to a file that is read back after
            // closing, while desktop writes to the in-memory stream so nothing touches disk.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/ProductDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }else if(Setting.IS_DESKTOP){
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                file = platformSpecific.getFile("eSales Analyst/Reports/ProductDetail.pdf");
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The writer must be attached before the document is opened, and the document must be
            // open before the header or any content is added.
            document.open();
            //report header
            ReportsFun reportsFun = new ReportsFun(model);
            // The shared header is drawn before the title so it comes first on the page.
            reportsFun.reportHeader(document);

            //define date format
            Format formatter = new SimpleDateFormat("dd/MM/yyyy");
            /*------------------fetch values from text field------------------------------------*/
            //get date of issue
            String dateOfIssue = formatter.format(new Date());
            
            // Running total of the tax part contained in each invoice's payable amount; this is
            // the certified sum printed in the table.
            double certifySumOf = 0;
            
            // Taken as typed; the same text is printed as the payer and used as the exact name
            // looked up in tbl_customer.
            String collectedFrom = txtCustomerName.getText();
            String cnic = "";
            
            String mobileNo = "";
            String period = "";
            // Gross total of payable amounts, tax included.
            double sumOfPayable = 0;
            // Net amount, gross minus the extracted tax, printed as the gross value/amount row.
            double amt = 0;
            String buizName = "";
            String address = "";
            String buizCnic = "";
            
            /*----------------define database objects--------------------*/
            int customerId = 0;
            SQL sql = new SQL(model);
            try (var con = dbCon.getConnection()) {
                    // Matches by exact name and reads only the first row; if no customer matches,
                    // customerId stays 0, the CNIC and phone cells print empty, and the invoice
                    // query then looks for customer 0.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, phone, cnic  FROM tbl_customer WHERE name = " + sql.getPString(txtCustomerName.getText()) + "");
                    if (rs.next()) {
                        customerId = rs.getInt("id");
                        cnic = rs.getString("cnic");
                        mobileNo = rs.getString("phone");
                    }
                } catch (SQLException ex) {
                // A failed lookup is logged and generation carries on with the defaults above, so
                // a certificate is still produced.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (var con = dbCon.getConnection()) {
                    // Reads the issuing business details for the model's business id.
                    ResultSet rs = dbCon.csExecuteQuery(con, "Select business_name, business_ntn, address from tbl_expire_project WHERE business_name_and_id='" + model.getBuizId() + "'");
                    // If several rows match, each overwrites the previous, so the last row
                    // returned supplies the printed name, NTN and address.
                    while (rs.next()) {
                        buizName = rs.getString("business_name");
                        buizCnic = rs.getString("business_ntn");
                        address = rs.getString("address");
                    }
                } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            //set dates  according to duration selected
            String statement = "";
            
            DateTimeFormatter dateFormatter2 = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // The branch depends on which translated label is selected; each branch sets both the
            // printed period and the SQL date filter. If no branch matches, both stay empty and
            // every invoice of the customer is summed.
            if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // The month is formatted as two digits, so for month 03 the start prints as 01/03/
                // plus the year, and the text given to LocalDate.parse is year-03-01, the
                // zero-padded ISO form parse requires.
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                period = startDate + " To " + dateFormatter2.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-" + "01"));
                // The pickers are overwritten with the computed range so the form reflects it and
                // the filter below can read it back.
                dpkEndDate.setValue(LocalDate.now());
                // LocalDate.toString gives yyyy-MM-dd, so the filter uses ISO dates while the
                // period string uses dd/MM/yyyy for display; the leading "and" lets it follow the
                // customer condition.
                statement = "and date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
                // Runs from the first day of the current year to today.
                String startDate = "01/01/" + LocalDate.now().getYear();
                period = startDate + " To " + dateFormatter2.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
                statement = "and date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                // Both pickers must hold a value; if either is empty, period and filter stay
                // empty, so the certificate covers all of the customer's invoices while the period
                // cell prints blank.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    String startDate = dateFormatter2.format(dpkStartDate.getValue());
                    period = startDate + " To " + dateFormatter2.format(dpkEndDate.getValue());
                    statement = "and date between '" + dpkStartDate.getValue() + "' and '" + dpkEndDate.getValue() + "'";
                }
            } else if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
                // Uses the translated label itself as the period text and applies no date filter.
                period = hTrans.trans("overall");
                statement = "";
            }
            //fetch payable and tax values

            try (var con = dbCon.getConnection()) {
                    // The customer id is quoted as text, and the date filter, if any, is appended
                    // after it.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payable, tax FROM tbl_invoice WHERE customer='" + customerId + "' " + statement);
                    // Each payable is treated as tax inclusive, so its tax share is payable
                    // divided by (100 + tax) times tax: payable 1150 at tax 15 gives 1150 / 115 ×
                    // 15 = 150, leaving 1000 net. Rates are applied per invoice, so mixed rates
                    // add up correctly.
                    while (rs.next()) {
                        //calculate sum of payable
                        sumOfPayable += rs.getDouble("payable");
                        //calculate certify sum of
                        certifySumOf += rs.getDouble("payable") / (100.00d + rs.getDouble("tax")) * rs.getDouble("tax");
                    }
                    // Computed once after the loop; with no matching invoices both totals stay 0,
                    // and if the query fails amt stays 0.
                    amt = sumOfPayable - certifySumOf;
                } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            /*----------------define create objects------------------------*/
            Formatter formatter1 = new Formatter();

            //Title
            Paragraph taxCertificateTitle = new Paragraph("CERTIFICATE OF COLLECTION OF TAX \nU/S 164(1) OF THE INCOME TAX ORDINANCE, 2001", FontFactory.getFont("Helvetica", 14, Font.BOLD, BaseColor.BLACK));
            // Spacing before and after separates the title from the header above and the details
            // table below.
            taxCertificateTitle.setSpacingBefore(20);
            taxCertificateTitle.setAlignment(Element.ALIGN_CENTER);
            taxCertificateTitle.setSpacingAfter(50);
            document.add(taxCertificateTitle);
            //define table for details
            PdfPTable pdfTableDetail = new PdfPTable(2);
            // Column widths are relative, 35 to 65, and the 100 percent width stretches the table
            // across the 495 points between the 50-point margins of a 595-point A4 page.
            pdfTableDetail.setTotalWidth(new float[]{35, 65});
            pdfTableDetail.setWidthPercentage(100);
            //date of issue
            PdfPCell pCellDateTitle = new PdfPCell(new Paragraph("Date of Issue", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            // Every label and value cell gets the same 30-point minimum height and middle
            // alignment, so rows stay even when a value is empty.
            pCellDateTitle.setMinimumHeight(30);
            pCellDateTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDateTitle);
            PdfPCell pCellDateValue = new PdfPCell(new Paragraph(dateOfIssue, FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellDateValue.setMinimumHeight(30);
            pCellDateValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDateValue);
            //certify that a sum of
            PdfPCell pCellCertifyThatTitle = new PdfPCell(new Paragraph("Certify that a sum of", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellCertifyThatTitle.setMinimumHeight(30);
            pCellCertifyThatTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCertifyThatTitle);
            // toPlainString prints the formatted tax sum without exponent notation.
            PdfPCell pCellCertifyThatValue = new PdfPCell(new Paragraph("RS " + formatter1.getAmtVal(certifySumOf).toPlainString(), FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellCertifyThatValue.setMinimumHeight(30);
            pCellCertifyThatValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCertifyThatValue);
            //has been collected from
            PdfPCell pCellCollectedFromTitle = new PdfPCell(new Paragraph("Has been collected from", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellCollectedFromTitle.setMinimumHeight(30);
            pCellCollectedFromTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCollectedFromTitle);
            // The name typed in the field is printed even when the lookup found no matching
            // customer.
            PdfPCell pCellCollectedFromValue = new PdfPCell(new Paragraph(collectedFrom, FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellCollectedFromValue.setMinimumHeight(30);
            pCellCollectedFromValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellCollectedFromValue);
            //holding CNIC :	
            PdfPCell pCellHoldingCNICTitle = new PdfPCell(new Paragraph("Holding NTN/CNIC Number", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellHoldingCNICTitle.setMinimumHeight(30);
            pCellHoldingCNICTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellHoldingCNICTitle);
            PdfPCell pCellHoldingCNICValue = new PdfPCell(new Paragraph(cnic, FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellHoldingCNICValue.setMinimumHeight(30);
            pCellHoldingCNICValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellHoldingCNICValue);
            //for mobile no	
            PdfPCell pCellMobileNoTitle = new PdfPCell(new Paragraph("for mobile no", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellMobileNoTitle.setMinimumHeight(30);
            pCellMobileNoTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellMobileNoTitle);
            PdfPCell pCellMobileNoValue = new PdfPCell(new Paragraph(mobileNo, FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellMobileNoValue.setMinimumHeight(30);
            pCellMobileNoValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellMobileNoValue);
            //during the period
            PdfPCell pCellDuringPeriodTitle = new PdfPCell(new Paragraph("During the period", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellDuringPeriodTitle.setMinimumHeight(30);
            pCellDuringPeriodTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDuringPeriodTitle);
            // Set in the duration branch; it may be empty for a custom range without both dates.
            PdfPCell pCellDuringPeriodValue = new PdfPCell(new Paragraph(period, FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellDuringPeriodValue.setMinimumHeight(30);
            pCellDuringPeriodValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellDuringPeriodValue);
            //under section	
            PdfPCell pCellUnderSectionTitle = new PdfPCell(new Paragraph("Under Section", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellUnderSectionTitle.setMinimumHeight(30);
            pCellUnderSectionTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellUnderSectionTitle);
            PdfPCell pCellUnderSectionValue = new PdfPCell(new Paragraph("236 of the Income Tax Ordinance, 2001", FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellUnderSectionValue.setMinimumHeight(30);
            pCellUnderSectionValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellUnderSectionValue);
            //on account of	
            PdfPCell pCellOnAccountOfTitle = new PdfPCell(new Paragraph("On account of", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellOnAccountOfTitle.setMinimumHeight(30);
            pCellOnAccountOfTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellOnAccountOfTitle);
            PdfPCell pCellOnAccountOfValue = new PdfPCell(new Paragraph("Sale to Retailer", FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellOnAccountOfValue.setMinimumHeight(30);
            pCellOnAccountOfValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellOnAccountOfValue);
            //on the gross value/amount of
            PdfPCell pCellOnTheValueTitle = new PdfPCell(new Paragraph("on the gross value/amount of", FontFactory.getFont("Helvetica", 11, Font.BOLD, BaseColor.BLACK)));
            pCellOnTheValueTitle.setMinimumHeight(30);
            pCellOnTheValueTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellOnTheValueTitle);
            // Net amount, that is gross payable less the extracted tax.
            PdfPCell pCellTheValue = new PdfPCell(new Paragraph("RS " + formatter1.getAmtVal(amt).toPlainString(), FontFactory.getFont("Helvetica", 11, Font.NORMAL, BaseColor.BLACK)));
            pCellTheValue.setMinimumHeight(30);
            pCellTheValue.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfTableDetail.addCell(pCellTheValue);

            // 72 points, one inch, separates the details from the issuer block.
            pdfTableDetail.setSpacingAfter(72);
            document.add(pdfTableDetail);

            //Certificate issued by
            Paragraph paragraphIssuedBy = new Paragraph("Certificate issued by:", FontFactory.getFont("Helvetica", 14, Font.BOLD | Font.UNDERLINE, BaseColor.BLACK));
            paragraphIssuedBy.setAlignment(Element.ALIGN_LEFT);
            paragraphIssuedBy.setSpacingAfter(10);
            document.add(paragraphIssuedBy);
            //define table for details
            PdfPTable pdfTableIssuedBy = new PdfPTable(2);
            //table formatting
            pdfTableIssuedBy.setWidthPercentage(100);
            // Issuer labels get 20 percent of the width and values 80 percent.
            pdfTableIssuedBy.setTotalWidth(new float[]{20, 80});
            pdfTableIssuedBy.setSpacingAfter(5);
            //Name
            PdfPCell pdfPCellName = new PdfPCell(new Paragraph("Name:", FontFactory.getFont("Helvetica", 13, Font.BOLD, BaseColor.BLACK)));
            // Issuer rows are borderless and use bottom padding instead of a grid to separate
            // them.
            pdfPCellName.setBorder(PdfPCell.NO_BORDER);
            pdfPCellName.setPaddingBottom(10);
            pdfTableIssuedBy.addCell(pdfPCellName);
            // Business details come from tbl_expire_project and stay empty strings if that lookup
            // found nothing.
            PdfPCell pdfPCellBizName = new PdfPCell(new Paragraph(buizName, FontFactory.getFont("Helvetica", 13, Font.NORMAL, BaseColor.BLACK)));
            pdfPCellBizName.setBorder(PdfPCell.NO_BORDER);
            pdfPCellBizName.setPaddingBottom(10);
            pdfTableIssuedBy.addCell(pdfPCellBizName);
            //Address
            PdfPCell pdfPCellAddressTitle = new PdfPCell(new Paragraph("Address:", FontFactory.getFont("Helvetica", 13, Font.BOLD, BaseColor.BLACK)));
            pdfPCellAddressTitle.setBorder(PdfPCell.NO_BORDER);
            pdfPCellAddressTitle.setPaddingBottom(10);
            pdfTableIssuedBy.addCell(pdfPCellAddressTitle);
            PdfPCell pdfPCellAddress = new PdfPCell(new Paragraph(address, FontFactory.getFont("Helvetica", 13, Font.NORMAL, BaseColor.BLACK)));
            pdfPCellAddress.setBorder(PdfPCell.NO_BORDER);
            pdfPCellAddress.setPaddingBottom(10);
            pdfTableIssuedBy.addCell(pdfPCellAddress);
            //CNIC
            PdfPCell pdfPCellCNICTitle = new PdfPCell(new Paragraph("CNIC/NTN:", FontFactory.getFont("Helvetica", 13, Font.BOLD, BaseColor.BLACK)));
            pdfPCellCNICTitle.setBorder(PdfPCell.NO_BORDER);
            pdfPCellCNICTitle.setPaddingBottom(10);
            pdfTableIssuedBy.addCell(pdfPCellCNICTitle);
            PdfPCell pdfPCellCNIC = new PdfPCell(new Paragraph(buizCnic, FontFactory.getFont("Helvetica", 13, Font.NORMAL, BaseColor.BLACK)));
            pdfPCellCNIC.setBorder(PdfPCell.NO_BORDER);
            pdfPCellCNIC.setPaddingBottom(10);
            pdfTableIssuedBy.addCell(pdfPCellCNIC);
            document.add(pdfTableIssuedBy);
            //note
            Paragraph pdfPCellNote = new Paragraph("Note: This is a system generated certificate and does not require signature", FontFactory.getFont("Helvetica", 13, Font.BOLD, BaseColor.BLACK));
            document.add(pdfPCellNote);

            //report footer
            reportsFun.reportFooterForPortrait(writer, document);

            // Closing flushes the PDF to the file or stream; the page stamping below needs these
            // complete bytes.
            document.close();
            if (Setting.WEB_RUN) {
                // The file is read fully into memory first, because the new FileOutputStream on
                // the next line truncates it.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                // Rewrites the bytes into the stream with footers placed 35 points in from the
                // right edge and 15 up; on A4, 595 points wide, that is x = 560.
                reportsFun.reportFooterPage(bytes, fout,  writer.getPageSize().getWidth() - 35, 15);
                // Publishing the file and opening it are deferred to the web API's runAfterUpdate
                // callback.
                WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        //create the public file
                        path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        // If the URL cannot be built, path stays null and is still passed to
                        // openReport.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    //open the report 
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // The finished bytes are copied out and the stream reset before the stamped copy
                // is written back through the same stream.
                byte[] bytes = outputStream.toByteArray();
                outputStream.reset();
                // Uses the same footer position as the file-based paths.
                reportsFun.reportFooterPage(bytes, outputStream,  writer.getPageSize().getWidth() - 35, 15);
                // The desktop report is opened straight from the in-memory bytes.
                reportsFun.openReport(outputStream);
            } else {
                // As on the web path, the bytes are read before the stream reopens and truncates
                // the file.
                byte[] bytes = FileUtils.readFileToByteArray(file);
                FileOutputStream fout = new FileOutputStream(file);
                reportsFun.reportFooterPage(bytes, fout,  writer.getPageSize().getWidth() - 35, 15);
                // If no PDF viewer service is available, ifPresent does nothing and the file stays
                // on the device unopened.
                Services.get(PdfViewerService.class).ifPresent(viewer -> viewer.openPdf(file));
            }
        } catch (BadElementException ex) {
            // PDF and file errors end generation after logging, so no report is opened.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException | FileNotFoundException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TaxCertificateReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
