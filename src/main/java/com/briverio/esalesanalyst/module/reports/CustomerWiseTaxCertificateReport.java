/*
 * Builds a landscape A4 PDF listing each invoice with its tax-inclusive amount, tax rate, derived
 * tax amount and tax-exclusive amount for a period picked in a duration combo box, then hands the
 * result to the platform's viewer. generateReport turns the selected duration into a SQL WHERE
 * fragment and a caption, and resets the date pickers to match. It then writes a three-cell title
 * row and a ten-column table filled from an invoice query joined to customers, and ends with a
 * grand-total row. The finished bytes pass through ReportsFun's footer step, and Setting.WEB_RUN
 * and Setting.IS_DESKTOP choose between a web file, an in-memory stream and a mobile directory.
 * When the model's language is Urdu, columns are mirrored and text runs right to left.
 */
package com.briverio.esalesanalyst.module.reports;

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
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerWiseTaxCertificateReport {

	// Filter vars
	private final JFXComboBox<String> cbxType;
	/**
	 * The duration combo drives the period logic, and its selection is compared against translated
	 * labels, so the combo items must be built from the same Trans keys.
	 */
	private final JFXComboBox<String> cbxDuration;
	/**
	 * These pickers are both read and written: the daily, monthly and yearly cases overwrite them
	 * so the screen shows the period the report used.
	 */
	private final JFXDatePicker dpkStartDate;
	private final JFXDatePicker dpkEndDate;
	/* end */
	private File file = null;
	private final Model model;
	/**
	 * Translator used to match duration labels and to caption the overall period.
	 */
	private final Trans hTrans;
	/**
	 * Supplies the connection and query execution used by generateReport.
	 */
	private final DbConnection dbCon;

	private final PlatformSpecific platformSpecific;

	// Constructor
	public CustomerWiseTaxCertificateReport(Model model, JFXComboBox<String> cbxType, JFXComboBox<String> cbxDuration,
			JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
		super();
		this.model = model;
		this.hTrans = new Trans(this.model);
		this.dbCon = new DbConnection(this.model);
		this.platformSpecific = new PlatformSpecific();

		this.cbxType = cbxType;
		this.cbxDuration = cbxDuration;
		this.dpkStartDate = dpkStartDate;
		this.dpkEndDate = dpkEndDate;
	}

	/**
	 * Runs the whole report in one pass: derive the period, build the document, query the rows,
	 * append totals, then write and open the PDF. The connection is opened and closed inside, so
	 * each call is independent.
	 */
	public void generateReport() {
		var reportsFun = new ReportsFun(model);
		var byteArrayOutputStream = new ByteArrayOutputStream();
		OutputStream outputStream = null;
		try {
			var dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			String date = "";
			String statement = "";
			// Daily forces both pickers to today before the null check, so that check always
			// passes here; LocalDate prints as ISO yyyy-MM-dd inside the quoted BETWEEN bounds.
			if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
				dpkStartDate.setValue(LocalDate.now());
				dpkEndDate.setValue(LocalDate.now());
				if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
					statement = " i.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue()
							+ "'";
					String startDate = dateFormatter.format(dpkStartDate.getValue());
					// Only this branch and the other period captions switch word order for Urdu;
					// the caption text goes into the title row's date cell.
					if ("Urdu".equals(model.getLanguageName())) {
						date = startDate + " سے " + dateFormatter.format(dpkEndDate.getValue()) + " تک";
					} else {
						date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
					}
				}
			} else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
				// Two-digit month keeps the parsed string a valid ISO date, since LocalDate.parse
				// needs "MM" rather than a single digit for months below ten.
				var dateFormatter1 = DateTimeFormatter.ofPattern("MM");
				var localMonth = LocalDate.now().format(dateFormatter1);
				// The filter uses the database clock through CURRENT_TIMESTAMP, while the caption
				// and pickers use the JVM's LocalDate.now.
				statement = " MONTH(i.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
				String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
				if ("Urdu".equals(model.getLanguageName())) {
					date = startDate + " سے " + dateFormatter.format(LocalDate.now()) + " تک";
				} else {
					date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
				}
				// Moves the start picker to the first day of the current month so it agrees with
				// the SQL filter.
				dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
				dpkEndDate.setValue(LocalDate.now());
			} else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
				// Yearly keeps only invoices from the database's current year; the caption runs
				// from the first of January to today.
				statement = " YEAR(i.date) = YEAR(CURRENT_TIMESTAMP)";
				String startDate = "01/01/" + LocalDate.now().getYear();
				if ("Urdu".equals(model.getLanguageName())) {
					date = startDate + " سے " + dateFormatter.format(LocalDate.now()) + " تک";
				} else {
					date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
				}
				dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
				dpkEndDate.setValue(LocalDate.now());
			} else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
				if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
					statement = " i.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue()
							+ "'";
					String startDate = dateFormatter.format(dpkStartDate.getValue());
					date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
				}
			} else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
				// Overall leaves the filter empty so the query returns all invoices, and the
				// caption is the translated label itself; a selection matching no case behaves the
				// same but with an empty caption.
				statement = "";
				date = hTrans.trans("overall");
			}
			String type = cbxType.getSelectionModel().getSelectedItem();
			// Landscape A4 with 50-point margins on every side, giving room for the ten columns.
			var document = new Document(PageSize.A4.rotate(), 50f, 50f, 50f, 50f);
			PdfWriter writer;
			// In every branch the writer targets the in-memory buffer; outputStream is only the
			// final destination that the footer step writes to on web and mobile.
			if (Setting.WEB_RUN) {
				this.file = this.platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
				outputStream = new FileOutputStream(file);
				writer = PdfWriter.getInstance(document, byteArrayOutputStream);
			} else {
				if (Setting.IS_DESKTOP) {
					writer = PdfWriter.getInstance(document, byteArrayOutputStream);
				} else {
					// On mobile the viewer service picks a directory for the named PDF; if the
					// service or stream is absent, a RuntimeException is thrown, which the catch
					// at the end does not handle.
					outputStream = Services.get(PdfViewerService.class)
							.flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
							.orElseThrow(() -> new RuntimeException("OutputStream not available"));

					writer = PdfWriter.getInstance(document, byteArrayOutputStream);

				}
			}
			// The document must be open before reportHeader or any table can be added.
			document.open();
			reportsFun.reportHeader(document);

			// Fonts
			var bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", "Identity-H", true);
			var font = new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD);
			font.setColor(Color.BLACK);
			var font3 = new com.lowagie.text.Font(bf, 12, com.lowagie.text.Font.BOLD);
			font3.setColor(Color.WHITE);
			// Three-cell title row: in Urdu the cells run type, title, date with right-to-left
			// text, and in English date, title, type, so each value lands on the same side after
			// mirroring.
			var tblReportType = new PdfPTable(3);
			if ("Urdu".equals(model.getLanguageName())) {
				var reportType = new PdfPCell(new Phrase(type, font));
				reportType.setBackgroundColor(Color.WHITE);
				reportType.setFixedHeight(30);
				reportType.setBorderColor(Color.WHITE);
				// Right-to-left run direction is what makes iText shape and order the Urdu text
				// correctly in the cell.
				reportType.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
				reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
				tblReportType.addCell(reportType);
				var profitLossTitle = new PdfPCell(new Phrase("ودہولڈنگ ٹیکس کی رپورٹ", font));
				profitLossTitle.setBackgroundColor(Color.WHITE);
				profitLossTitle.setFixedHeight(30);
				profitLossTitle.setBorderColor(Color.WHITE);
				profitLossTitle.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				profitLossTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
				profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
				tblReportType.addCell(profitLossTitle);
				var reportDuration = new PdfPCell(new Phrase(date, font));
				reportDuration.setBackgroundColor(Color.WHITE);
				reportDuration.setFixedHeight(30);
				reportDuration.setBorderColor(Color.WHITE);
				reportDuration.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
				reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
				tblReportType.addCell(reportDuration);

			} else {
				var reportDuration = new PdfPCell(new Phrase(date, ReportsFun.FONT_HEADER_BLACK_LARGE));
				reportDuration.setBackgroundColor(Color.WHITE);
				reportDuration.setFixedHeight(30);
				reportDuration.setBorderColor(Color.WHITE);
				reportDuration.setHorizontalAlignment(Element.ALIGN_LEFT);
				reportDuration.setVerticalAlignment(Element.ALIGN_MIDDLE);
				tblReportType.addCell(reportDuration);
				var profitLossTitle = new PdfPCell(
						new Phrase("Withholding Tax Report", ReportsFun.FONT_HEADER_BLACK_LARGE));
				profitLossTitle.setBackgroundColor(Color.WHITE);
				profitLossTitle.setFixedHeight(30);
				profitLossTitle.setBorderColor(Color.WHITE);
				profitLossTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
				profitLossTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
				tblReportType.addCell(profitLossTitle);
				var reportType = new PdfPCell(new Phrase(type, ReportsFun.FONT_HEADER_BLACK_LARGE));
				reportType.setBackgroundColor(Color.WHITE);
				reportType.setFixedHeight(30);
				reportType.setBorderColor(Color.WHITE);
				reportType.setHorizontalAlignment(Element.ALIGN_RIGHT);
				reportType.setVerticalAlignment(Element.ALIGN_MIDDLE);
				tblReportType.addCell(reportType);
			}
			document.add(tblReportType);
			// Report Header end

			var myReportTable = new PdfPTable(10);
			// Relative widths with customer name at 15 units, the widest column; the Urdu array is
			// the same list reversed.
			myReportTable.setTotalWidth(new float[] { 3, 4, 5, 15, 5, 5, 5, 5, 5, 5 });
			myReportTable.setSpacingBefore(10);
			if ("Urdu".equals(model.getLanguageName())) {
				myReportTable.setTotalWidth(new float[] { 5, 5, 5, 5, 5, 5, 15, 5, 4, 3 });
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس کے بغیر"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس کی رقم"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (٪)"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس کے ساتھ"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("اشیا کی تعداد"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("شناختی کارڈ"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("گاہک کا نام"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("پرچی نمبر"));
				myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
			} else {
				myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Inv No"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Date"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Customer Name"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("CNIC"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("No of Items"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Inclusive Of Tax"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Tax Amount"));
				myReportTable.addCell(reportsFun.tHeaderCellEng("Exclusive of Tax"));
			}
			// A width above 100 percent lets the table extend past the text area into the page
			// margins.
			myReportTable.setWidthPercentage(110);
			myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);
			int srNo = 0;
			// Running totals kept as doubles and summed per row as the result set is read.
			double totalNoOfItems = 0, totalInclusiveTax = 0, totalTaxAmount = 0, totalExclusiveTax = 0;
			var formatter = new Formatter();
			var sql = new SQL(model);
			// The stored tax is a percentage already included in payable, so taxAmt is payable /
			// (100 + tax) * tax; for payable 1150 at tax 15 that gives 1150 / 115 * 15 = 150 tax
			// and 1000 exclusive. The LEFT JOIN keeps invoices with no matching customer.
			String qry = "SELECT  i.id,  i.date,  c.name AS customer_name,  c.cnic,  i.items,  i.payable AS inclusive_of_tax,  i.tax,  (i.payable / (100 + i.tax) * i.tax) AS taxAmt,  (i.payable - (i.payable / (100 + i.tax) * i.tax)) AS exclusive_of_tax FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON c.id = i.customer";
			// WHERE is appended only when a period produced a filter.
			if (!statement.isBlank()) {
				qry += " WHERE" + statement;
			}
			// try-with-resources closes the connection after the loop; an SQLException is logged
			// and the report still finishes with the rows and totals read so far.
			try (var con = dbCon.getConnection();) {
				var rs = dbCon.csExecuteQuery(con, qry);
				while (rs.next()) {
					// Serial numbers start at 1 and follow the query's row order.
					srNo++;
					int invoiceNo = rs.getInt("id");
					String date1 = sql.getDateFormat(rs.getDate("date").toLocalDate());
					// A missing customer name becomes an empty string so the cell has text.
					String name = rs.getString("customer_name") == null ? "" : rs.getString("customer_name");
					var cnic = rs.getString("cnic");
					double noOfItems = rs.getDouble("items");
					double inclusiveTax = rs.getDouble("inclusive_of_tax");
					double taxInPer = rs.getDouble("tax");
					double taxAmount = rs.getDouble("taxAmt");
					double exclusiveTax = rs.getDouble("exclusive_of_tax");
					// The Urdu branch adds the same ten values in reverse so they sit under the
					// mirrored headers.
					if ("Urdu".equals(model.getLanguageName())) {
						myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(exclusiveTax).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxAmount).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxInPer).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(inclusiveTax).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(noOfItems).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellUrdu(cnic));
						myReportTable.addCell(reportsFun.tDataCellUrdu(name));
						myReportTable.addCell(reportsFun.tDataCellUrdu(date1));
						myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(invoiceNo)));
						myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
					} else {
						myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
						myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(invoiceNo)));
						myReportTable.addCell(reportsFun.tDataCellEng(date1));
						myReportTable.addCell(reportsFun.tDataCellEng(name));
						myReportTable.addCell(reportsFun.tDataCellEng(cnic));
						myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(noOfItems).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(inclusiveTax).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(taxInPer).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(taxAmount).toPlainString()));
						myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(exclusiveTax).toPlainString()));
					}
					totalNoOfItems += noOfItems;
					totalInclusiveTax += inclusiveTax;
					totalTaxAmount += taxAmount;
					totalExclusiveTax += exclusiveTax;
				}
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
			// Grand-total row: the label spans 5 columns covering serial number through CNIC, then
			// five single cells fill the rest, giving 10 in all; the tax-percentage cell is left
			// blank because rates are not summed.
			if ("Urdu".equals(model.getLanguageName())) {
				myReportTable.addCell(reportsFun.tCellSpanUrdu(formatter.getAmtVal(totalExclusiveTax).toPlainString(),
						0));
				myReportTable.addCell(reportsFun.tCellSpanUrdu(formatter.getAmtVal(totalTaxAmount).toPlainString(), 0));
				myReportTable.addCell(reportsFun.tCellSpanUrdu("", 0));
				myReportTable.addCell(reportsFun.tCellSpanUrdu(formatter.getAmtVal(totalInclusiveTax).toPlainString(),
						0));
				myReportTable.addCell(reportsFun.tCellSpanUrdu(formatter.getAmtVal(totalNoOfItems).toPlainString(), 0));
				myReportTable.addCell(reportsFun.tCellSpanUrduCenter("گرینڈ ٹوٹل", 5));
			} else {
				myReportTable.addCell(reportsFun.tCellSpanEng("Grand Total:", 5));
				myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalNoOfItems).toPlainString(), 0));
				myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalInclusiveTax).toPlainString(), 0));
				myReportTable.addCell(reportsFun.tCellSpanEng("", 0));
				myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalTaxAmount).toPlainString(), 0));
				myReportTable.addCell(reportsFun.tCellSpanEng(formatter.getAmtVal(totalExclusiveTax).toPlainString(), 0));
			}
			// Closing the document flushes the finished PDF into the in-memory buffer, which the
			// footer step reads next.
			document.add(myReportTable);
			document.close();

			if (Setting.WEB_RUN) {
				// The footer pass writes the PDF, stamped when footers are on, to the file.
				reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
						writer.getPageSize().getWidth() - 35, 15);
				// Publishing the written file and opening it is deferred until the web client has
				// applied updates; if the URL cannot be built, path stays null and is still passed
				// to openReport.
				WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
					String path = null;
					try {
						path = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(this.file.toURI().toURL());
					} catch (MalformedURLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}
					reportsFun.openReport(path);
				});
			} else {
				if (Setting.IS_DESKTOP) {
					// On desktop the footer step receives null bytes and the buffer itself, and
					// its returned stream is what the app opens.
					byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream,
							writer.getPageSize().getWidth() - 35, 15);
					reportsFun.openReport(byteArrayOutputStream);
				} else {
					// Mobile writes the footed PDF into the stream chosen earlier, then asks the
					// viewer service to open it.
					reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
							writer.getPageSize().getWidth() - 35, 15);
					Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
				}

			}
		} catch (DocumentException | IOException ex) {
			// Document and I/O failures are only logged, so the caller gets no report and no
			// error.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

}
