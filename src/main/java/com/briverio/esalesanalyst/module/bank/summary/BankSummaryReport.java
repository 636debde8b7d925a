/*
 * Builds a landscape A4 PDF from the rows the bank summary table currently holds and opens it in a
 * viewer chosen by platform. reportGenerate first picks where the finished bytes go: a file under
 * Resources/Reports on a web run, memory only on desktop, or a directory chosen through
 * PdfViewerService otherwise. It then writes the header, the title and period lines, a six-column
 * table with one row per bank, and a spanning totals cell into an in-memory buffer. After the
 * document closes, a footer pass stamps the pages and delivers the bytes. The date pickers and
 * combo box only shape the heading text.
 */
package com.briverio.esalesanalyst.module.bank.summary;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class BankSummaryReport {

	/**
	 * Rows are read from its items list in index order, so the PDF lists banks in the order the
	 * table holds them.
	 */
	private final TableView<BankSummaryModel> tblBankSummary;
	/**
	 * Its selected item is printed in the period line only when either date picker is empty.
	 */
	private final ComboBox<String> cbxSearchRecord;
	/**
	 * A date range is printed only when both pickers have a value.
	 */
	private final DatePicker dpkStartDate, dpkEndDate;

	/**
	 * Assigned only on a web run, and read later by the deferred publish lambda, so it must still
	 * name the written file when runAfterUpdate fires.
	 */
	private File file = null;
	private final Model model;
	private final PlatformSpecific platformSpecific;
	private final DbConnection dbCon;
	private final Trans hTrans;

	public BankSummaryReport(Model model, TableView<BankSummaryModel> tblBankSummary, ComboBox<String> cbxSearchRecord,
			DatePicker dpkStartDate, DatePicker dpkEndDate) {
		this.model = model;
		platformSpecific = new PlatformSpecific();
		dbCon = new DbConnection(model);
		hTrans = new Trans(model);
		this.tblBankSummary = tblBankSummary;
		this.cbxSearchRecord = cbxSearchRecord;
		this.dpkStartDate = dpkStartDate;
		this.dpkEndDate = dpkEndDate;
	}

	public void reportGenerate() {
		ReportsFun reportsFun = new ReportsFun(model);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		OutputStream outputStream = null;
		try {
			// These hold the current row's values and are overwritten on each loop pass; the
			// totals are kept separately.
			double deposit = 0, withdraw = 0, charges = 0, balance = 0;
			DateTimeFormatter formaterDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			// Page width here drives the footer position later, so the rotation also moves the
			// footer.
			Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
			PdfWriter pdfWriter;
			// In all three branches the writer targets byteArrayOutputStream, because the footer
			// pass needs the complete closed document before anything reaches the real
			// destination.
			if (Setting.WEB_RUN) {
				this.file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
				outputStream = new FileOutputStream(file);
				pdfWriter = PdfWriter.getInstance(document, byteArrayOutputStream);
			} else {
				if (Setting.IS_DESKTOP) {
					pdfWriter = PdfWriter.getInstance(document, byteArrayOutputStream);
				} else {
					// If the service is absent or yields no stream, the RuntimeException is not
					// caught by the handler below and propagates to the caller.
					outputStream = Services.get(PdfViewerService.class)
							.flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
							.orElseThrow(() -> new RuntimeException("OutputStream not available"));
					pdfWriter = PdfWriter.getInstance(document, byteArrayOutputStream);
				}
			}
			// The document must be open before reportHeader or any table can be added.
			document.open();
			reportsFun.reportHeader(document);
			PdfPTable tableTitle = new PdfPTable(1);
			tableTitle.setWidthPercentage(100);
			tableTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
			PdfPTable tableDate = new PdfPTable(1);
			tableDate.setWidthPercentage(100);
			tableDate.setHorizontalAlignment(Element.ALIGN_CENTER);
			// With either date missing, the title uses bank_summary and the second line is the
			// selected combo item followed by the translated report_of text.
			if (dpkEndDate.getValue() == null || dpkStartDate.getValue() == null) {
				tableTitle.addCell(reportsFun.headerTextEng(hTrans.trans("bank_summary")));
				tableDate.addCell(reportsFun.headerTextEng(
						cbxSearchRecord.getSelectionModel().getSelectedItem() + " " + hTrans.trans("report_of")));
			} else {
				// The picked dates are reparsed from their ISO text and printed as day/month/year
				// joined by " - ".
				DatePicker startDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
				DatePicker endDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
				tableTitle.addCell(reportsFun.headerTextEng(hTrans.trans("bank_outstanding_details")));
				tableDate.addCell(reportsFun.headerTextEng(formaterDate.format(startDate.getValue()) + " - "
						+ formaterDate.format(endDate.getValue())));
			}
			document.add(tableTitle);
			document.add(tableDate);
			PdfPTable tableInfo = new PdfPTable(6);
			// Relative widths sum to 51, so the bank name column gets 14/51, about 27% of the
			// table width.
			reportsFun.setTotalWidthsOrReverse(tableInfo, new float[] { 4, 14, 8, 5, 10, 10 });
			tableInfo.setWidthPercentage(100);

			// The translated header row comes first, so the data rows follow it in the same
			// six-column grid.
			reportsFun.addTableRow(tableInfo, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
					reportsFun.tHeaderCellEng(hTrans.trans("bank_name")),
					reportsFun.tHeaderCellEng(hTrans.trans("deposit")),
					reportsFun.tHeaderCellEng(hTrans.trans("withdraw")),
					reportsFun.tHeaderCellEng(hTrans.trans("charges")),
					reportsFun.tHeaderCellEng(hTrans.trans("balance")));
			int i;
			String bankName;
			// Serial number shown in the first column, counting from 1 per printed row.
			int columnNumber = 0;
			double totalDeposit = 0, totalWithdraw = 0, totalCharges = 0, totalBalance = 0;
			Formatter formater = new Formatter();
			new SQL(model);
			int rows = tblBankSummary.getItems().size();
			for (i = 0; i < rows; i++) {
				BankSummaryModel bankSummaryModel = tblBankSummary.getItems().get(i);
				bankName = bankSummaryModel.getBankName();
				deposit = bankSummaryModel.getDeposit();
				withdraw = bankSummaryModel.getWithdraw();
				charges = bankSummaryModel.getCharges();
				balance = bankSummaryModel.getBalance();

				// Totals add the raw doubles and are formatted once at the end; the balance total
				// is the plain sum of each bank's balance.
				totalDeposit += deposit;
				totalWithdraw += withdraw;
				totalCharges += charges;
				totalBalance += balance;
				columnNumber++;

				reportsFun.addTableRow(tableInfo, reportsFun.tDataCellEng(String.valueOf(columnNumber)),
						reportsFun.tDataCellEng(bankName),
						reportsFun.tDataCellEng(formater.getAmtVal(deposit).toPlainString()),
						reportsFun.tDataCellEng(formater.getAmtVal(withdraw).toPlainString()),
						reportsFun.tDataCellEng(formater.getAmtVal(charges).toPlainString()),
						reportsFun.tDataCellEng(formater.getAmtVal(balance).toPlainString()));
			}
			// When the language is Urdu, Urdu labels are used. Either way all four totals go into
			// one spanning cell, separated by runs of spaces.
			if ("Urdu".equals(model.getLanguageName())) {
				tableInfo.addCell(reportsFun.tCellSpanUrdu(
						"جمع کراے: " + formater.getAmtVal(totalDeposit).toPlainString() + "               " + "نکالے: "
								+ formater.getAmtVal(totalWithdraw).toPlainString() + "               " + "چارجز: "
								+ formater.getAmtVal(totalCharges).toPlainString() + "               " + "کل رقم: "
								+ formater.getAmtVal(totalBalance).toPlainString(),
						9));
			} else {
				tableInfo.addCell(reportsFun.tCellSpanEng("Deposit: " + formater.getAmtVal(totalDeposit).toPlainString()
						+ "               " + "Withdraw: " + formater.getAmtVal(totalWithdraw).toPlainString()
						+ "               " + "Charges: " + formater.getAmtVal(totalCharges).toPlainString()
						+ "               " + "Balance: " + formater.getAmtVal(totalBalance).toPlainString(), 9));
			}

			document.add(tableInfo);
			// Closing completes the PDF bytes in the buffer; every footer pass below relies on
			// that.
			document.close();
			// Web run: the footer pass writes the finished bytes to the file stream, and the file
			// is published only after the UI update cycle.
			if (Setting.WEB_RUN) {
				// The footer x is page width minus 35; a landscape A4 page is 842 points wide, so
				// it lands at 807, with y at 15.
				reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
						pdfWriter.getPageSize().getWidth() - 35, 15);
				WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
					String url = null;
					try {
						// On MalformedURLException the url stays null and is still passed to
						// openReport.
						url = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
					} catch (MalformedURLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}
					reportsFun.openReport(url);
				});
			} else {
				if (Setting.IS_DESKTOP) {
					// The footer helper returns a new buffer that replaces the old reference, and
					// the report opens straight from memory.
					byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream,
							pdfWriter.getPageSize().getWidth() - 35, 15);
					reportsFun.openReport(byteArrayOutputStream);
				} else {
					// On mobile the stamped bytes go to the stream from choosePdfDir before the
					// viewer is asked to open the PDF.
					reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream,
							pdfWriter.getPageSize().getWidth() - 35, 15);
					Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
				}
			}
		} catch (DocumentException | IOException ex) {
			// Any DocumentException or IOException anywhere above abandons the report with only a
			// log entry.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

}
