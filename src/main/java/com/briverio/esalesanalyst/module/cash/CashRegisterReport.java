/*
 * Builds a portrait A4 cash register statement PDF from the table rows, starting from the opening
 * balance shown in a label. reportGenerate chooses the output target by platform (web file,
 * desktop memory, mobile PdfViewerService stream), and always writes the document into a byte
 * buffer first. It fills a six-column table with an opening-balance row, the headers, one row per
 * entry with a running balance, and a totals row. After closing, a footer pass stamps the pages
 * and delivers the bytes.
 */
package com.briverio.esalesanalyst.module.cash;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class CashRegisterReport {

	/**
	 * Entries are printed in the order of its items list, and that order decides the running
	 * balance on every row.
	 */
	private final TableView<CashRegisterModel> tblCashRegister;
	private final ComboBox<String> cbxSearchRecord;
	private final DatePicker dpkStartDate, dpkEndDate;
	/**
	 * Its text is parsed as the starting balance, once for the heading row and again as the
	 * running-balance seed.
	 */
	private final Label lblOpeningValue;

	private File file = null;
	private final Model model;
	private final PlatformSpecific platformSpecific;
	private final Trans hTrans;

	public CashRegisterReport(Model model, TableView<CashRegisterModel> tblCashRegister,
			ComboBox<String> cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate, Label lblOpeningValue) {
		this.model = model;
		platformSpecific = new PlatformSpecific();
		hTrans = new Trans(model);
		this.tblCashRegister = tblCashRegister;
		this.cbxSearchRecord = cbxSearchRecord;
		this.dpkStartDate = dpkStartDate;
		this.dpkEndDate = dpkEndDate;
		this.lblOpeningValue = lblOpeningValue;
	}

	public void reportGenerate() {
		ReportsFun reportsFun = new ReportsFun(model);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		OutputStream outputStream = null;
		try {
			// Turns the label text into a double for the opening balance.
			ReturnValue rv = new ReturnValue();

			DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);
			PdfWriter pdfWriter;
			if (Setting.WEB_RUN) {
				this.file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
				outputStream = new FileOutputStream(file);
				pdfWriter = PdfWriter.getInstance(document, byteArrayOutputStream);
			} else {
				if (Setting.IS_DESKTOP) {
					pdfWriter = PdfWriter.getInstance(document, byteArrayOutputStream);
				} else {
					// If the service is absent or gives no stream, this RuntimeException escapes
					// the catch below.
					outputStream = Services.get(PdfViewerService.class)
							.flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
							.orElseThrow(() -> new RuntimeException("OutputStream not available"));
					pdfWriter = PdfWriter.getInstance(document, byteArrayOutputStream);
				}
			}
			document.open();
			Formatter formater = new Formatter();
			reportsFun.reportHeader(document);
			PdfPTable tableInfo = new PdfPTable(6);
			// Relative widths sum to 52, so the description column gets 17/52, about 33% of the
			// width.
			reportsFun.setTotalWidthsOrReverse(tableInfo, new float[] { 4, 7, 17, 8, 8, 8 });

			// The opening balance is a header cell spanning all six columns, so it sits above the
			// column headings.
			if ("Urdu".equals(model.getLanguageName())) {
				tableInfo.addCell(
						reportsFun.tHeaderCellSpanUrdu(
								"سپلائر کی تاریخ پر بیلنس: "
										+ formater.getAmtVal(rv.getValueDouble(lblOpeningValue.getText()))
												.toPlainString(),
								6));
			} else {
				tableInfo.addCell(reportsFun.tHeaderCellSpanEng(
						"Opening Balance : " + formater.getAmtVal(rv.getValueDouble(lblOpeningValue.getText())).toPlainString(), 6));
			}

			reportsFun.addTableRow(tableInfo, reportsFun.tHeaderCellEng(hTrans.trans("serial")),
					reportsFun.tHeaderCellEng(hTrans.trans("date")),
					reportsFun.tHeaderCellEng(hTrans.trans("description")),
					reportsFun.tHeaderCellEng(hTrans.trans("payment_in")),
					reportsFun.tHeaderCellEng(hTrans.trans("payment_out")),
					reportsFun.tHeaderCellEng(hTrans.trans("balance")));
			tableInfo.setWidthPercentage(100);
			// tableDate is added to the document before tableInfo, so the heading lines print
			// above the table even though tableInfo was started first.
			PdfPTable tableDate = new PdfPTable(1);
			tableDate.setWidthPercentage(100);
			tableDate.setHorizontalAlignment(Element.ALIGN_CENTER);

			// Both branches print the same title; only the second line switches between the combo
			// text and the day/month/year range.
			if (dpkEndDate.getValue() == null || dpkStartDate.getValue() == null) {
				tableDate.addCell(reportsFun.headerTextEng(hTrans.trans("cash_register_detail")));
				tableDate.addCell(reportsFun.headerTextEng(
						cbxSearchRecord.getSelectionModel().getSelectedItem() + " " + hTrans.trans("report_of")));
			} else {
				DatePicker startDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
				DatePicker endDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
				tableDate.addCell(reportsFun.headerTextEng(hTrans.trans("cash_register_detail")));
				tableDate.addCell(reportsFun.headerTextEng(formatterDate.format(startDate.getValue()) + " - "
						+ formatterDate.format(endDate.getValue())));
			}
			document.add(tableDate);
			SQL sql = new SQL(model);
			int i;
			int columnNumber = 0;
			int rows = tblCashRegister.getItems().size();
			double perBalance = rv.getValueDouble(lblOpeningValue.getText());
			String date, description;
			double totalPaymentIn = 0, totalPaymentOut = 0, totalBalance = 0;
			for (i = 0; i < rows; i++) {
				CashRegisterModel cashRegisterModel = tblCashRegister.getItems().get(i);
				// Each entry's date is rendered through SQL.getDateFormat rather than the
				// day/month/year formatter used in the heading.
				date = sql.getDateFormat(cashRegisterModel.getDate());
				description = cashRegisterModel.getDescription();
				double ciAmount = cashRegisterModel.getPaymentIn();
				double coAmount = cashRegisterModel.getPaymentOut();

				columnNumber++;

				// Each row's balance carries forward: with an opening balance of 1000, a row of in
				// 200 and out 50 shows 1150, and a next row of in 0 and out 300 shows 850.
				double balance = perBalance + ciAmount - coAmount;
				perBalance = balance;

				totalPaymentIn += ciAmount;
				totalPaymentOut += coAmount;
				// The balance total is the last running balance, not a sum, so with no rows it
				// stays 0 rather than the opening value.
				totalBalance = balance;

				reportsFun.addTableRow(tableInfo, reportsFun.tDataCellEng(String.valueOf(columnNumber)),
						reportsFun.tDataCellEng(date), reportsFun.tDataCellEng(description),
						reportsFun.tDataCellEng(formater.getAmtVal(ciAmount).toPlainString()),
						reportsFun.tDataCellEng(formater.getAmtVal(coAmount).toPlainString()),
						reportsFun.tDataCellEng(formater.getAmtVal(balance).toPlainString()));

			}

			// The Urdu totals row adds its cells in the reverse of the English order (balance,
			// out, in, then the label spanning three), mirroring the English row for right-to-left
			// reading.
			if ("Urdu".equals(model.getLanguageName())) {
				tableInfo.addCell(reportsFun.tCellSpanUrduCenter(formater.getAmtVal(totalBalance).toPlainString(), 0));
				tableInfo.addCell(reportsFun.tCellSpanUrduCenter(formater.getAmtVal(totalPaymentOut).toPlainString(), 0));
				tableInfo.addCell(reportsFun.tCellSpanUrduCenter(formater.getAmtVal(totalPaymentIn).toPlainString(), 0));
				tableInfo.addCell(reportsFun.tCellSpanUrduCenter("کل ", 3));
			} else {
				tableInfo.addCell(reportsFun.tCellSpanEngCenter("Total ", 3));
				tableInfo.addCell(reportsFun.tCellSpanEngCenter(formater.getAmtVal(totalPaymentIn).toPlainString(), 0));
				tableInfo.addCell(reportsFun.tCellSpanEngCenter(formater.getAmtVal(totalPaymentOut).toPlainString(), 0));
				tableInfo.addCell(reportsFun.tCellSpanEngCenter(formater.getAmtVal(totalBalance).toPlainString(), 0));
			}
			document.add(tableInfo);
			// Closing completes the PDF in the buffer, which every footer pass below reads.
			document.close();
			// Web run: the footer pass writes the bytes to the file stream, and the file is
			// published after the UI update.
			if (Setting.WEB_RUN) {
				// The footer x is page width minus 35; portrait A4 is 595 points wide, giving 560,
				// with y at 15.
				reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
						pdfWriter.getPageSize().getWidth() - 35, 15);
				WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
					String url = null;
					try {
						// If building the URL fails, url stays null and openReport still receives
						// it.
						url = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
					} catch (MalformedURLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}
					reportsFun.openReport(url);
				});
			} else {
				if (Setting.IS_DESKTOP) {
					// The returned buffer replaces the old one, and the desktop viewer opens it
					// from memory.
					byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream,
							pdfWriter.getPageSize().getWidth() - 35, 15);
					reportsFun.openReport(byteArrayOutputStream);
				} else {
					// The stamped bytes go to the chosen mobile stream before the viewer is asked
					// to open the PDF.
					reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
							pdfWriter.getPageSize().getWidth() - 35, 15);
					Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
				}
			}
		} catch (DocumentException | IOException ex) {
			// Document and I/O failures end the report with only a log entry.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}

	}

}
