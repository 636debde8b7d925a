/*
 * Builds a landscape A4 PDF of the purchases currently in the table, looks up each row's supplier
 * CNIC/NTN and payable amount in the database, and opens the result. The constructor only stores
 * the table, the search combo box and the date pickers. reportGenrate reads them when called, so
 * the table must already hold the rows. Labels come out in Urdu or English depending on the
 * model's language. Setting flags choose a file or in-memory target, and a page footer is then
 * stamped onto the finished PDF.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.report.ReportsFun;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class PurchaseReport {

	/**
	 * Set only on the file-based paths (web run and the last else branch); it stays null on
	 * desktop, where the PDF lives in memory.
	 */
	private File file = null;
	private Model model;
	private PlatformSpecific platformSpecific;
	private Connection dbCon;

	private final TableView<PurchaseDetailModel> tblInvoiceDetail;
	private final ComboBox cbxSearchRecord;
	private final DatePicker dpkStartDate;
	private final DatePicker dpkEndDate;

	public PurchaseReport(Model model, TableView<PurchaseDetailModel> table, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
		this.model = model;
		platformSpecific = new PlatformSpecific();
		dbCon = new Connection(model);
		this.tblInvoiceDetail = table;
		this.cbxSearchRecord = cbxSearchRecord;
		this.dpkStartDate = dpkStartDate;
		this.dpkEndDate = dpkEndDate;

	}

	/**
	 * Works in one pass: choose the output target, write the header, title and table, close the
	 * document, then re-stamp the closed PDF and open it. An IOException or DocumentException is
	 * logged and ends the run, so no report opens. A per-row SQLException is only logged.
	 */
	public void reportGenrate() {
		ByteArrayOutputStream my_report_outputStream = new ByteArrayOutputStream();
		try {

			int i = 0;
			int serialno = 0;
			int rowCount;
			String date = "";
			String supplier = "";
			String description = "";
			double balance = 0;
			double totalBalance = 0;
			double cashPurchase = 0;
			double totalPurchaseSales = 0;
			double creditPurchase = 0;
			double totalCreditPurchase = 0;

			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

			Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
			PdfWriter writer = null;
			// Three targets: web run writes to a file under Resources/Reports, desktop writes to
			// the in-memory stream, and any other platform writes to a file under its own reports
			// folder. The same flags are tested again after closing to decide how to stamp and
			// open the PDF.
			if (Setting.WEB_RUN) {
				file = platformSpecific.getFile("Resources/Reports/PurchaseDetail.pdf");
				writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			} else if (Setting.IS_DESKTOP) {
				writer = PdfWriter.getInstance(document, my_report_outputStream);
			} else {
				file = platformSpecific.getFile("eSales Analyst/Reports/PurchaseDetail.pdf");
				writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			}

			document.open();

			ReportsFun reportsFun = new ReportsFun(model);
			reportsFun.reportHeader(document);

			PdfPTable my_report_table = new PdfPTable(9);  //create table

			// These are relative widths summing to 72. At width percentage 100 the supplier column
			// gets 17/72 (about 24%) of the width and each of the first two columns gets 4/72
			// (about 5.6%).
			my_report_table.setTotalWidth(new float[]{4, 4, 7, 17, 8, 8, 8, 8, 8});
			// The Urdu branch adds nine headers in the same positions using the Urdu cell helper;
			// the header count must stay at nine to match the table's column count.
			if ("Urdu".equals(model.getLanguageName())) {
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("#"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("بل #"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("فروخت کار کا نام"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("CNIC/NTN"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("تفصیل"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("کیش خریداری"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("کریڈٹ خرید"));
				my_report_table.addCell(reportsFun.tHeaderCellUrdu("کل خریداری"));
			} else {
				//add columns sequence
				my_report_table.addCell(reportsFun.tHeaderCellEng("#"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Bill #"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Date"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Supplier Name"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("CNIC/NTN"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Description"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Cash Purchase"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Credit Purchase"));
				my_report_table.addCell(reportsFun.tHeaderCellEng("Total Purchase"));
			}

			my_report_table.setWidthPercentage(100);

			PdfPTable table_For_Title = new PdfPTable(1);//create table
			table_For_Title.setWidthPercentage(100);
			table_For_Title.setHorizontalAlignment(Element.ALIGN_CENTER);

			// If either picker is empty, the subtitle is the selected search item followed by
			// Report. Only when both dates are set does it show start - end in dd/MM/yyyy.
			if (dpkEndDate.getValue() == null || dpkStartDate.getValue() == null) {
				if ("Urdu".equals(model.getLanguageName())) {
					table_For_Title.addCell(reportsFun.headerTextUrdu("خریداری کی رپورٹ"));
					table_For_Title.addCell(reportsFun.headerTextUrdu((cbxSearchRecord.getSelectionModel().getSelectedItem().toString()) + " کی رپورٹ"));
				} else {
					table_For_Title.addCell(reportsFun.headerTextEng("Purchase Report"));
					table_For_Title.addCell(reportsFun.headerTextEng((cbxSearchRecord.getSelectionModel().getSelectedItem().toString()) + " Report"));
				}

			} else {
				DatePicker start = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
				DatePicker end = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));
				if ("Urdu".equals(model.getLanguageName())) {
					table_For_Title.addCell(reportsFun.headerTextUrdu("خریداری کی رپورٹ"));
					table_For_Title.addCell(reportsFun.headerTextUrdu(dateFormatter.format(start.getValue()) + " - " + dateFormatter.format(end.getValue())));
				} else {
					table_For_Title.addCell(reportsFun.headerTextEng("Purchase Report"));
					table_For_Title.addCell(reportsFun.headerTextEng(dateFormatter.format(start.getValue()) + " - " + dateFormatter.format(end.getValue())));
				}

			}

			table_For_Title.setWidthPercentage(100);
			// The title table goes into the document right away, after the header written by
			// reportHeader. The main table is filled first and added only at the end.
			document.add(table_For_Title);
			Formatter formatter = new Formatter();
			rowCount = tblInvoiceDetail.getItems().size();
			SQL sql = new SQL(model);

			for (i = 0; i < rowCount; i++) {
				// Reset on every row, so a purchase with no matching supplier row prints an empty
				// CNIC/NTN cell.
				String cnic = "";
				PurchaseDetailModel detail = tblInvoiceDetail.getItems().get(i);
				date = sql.getDateFormate(detail.getDate());
				supplier = detail.getSupplierName();
				cashPurchase = detail.getPaid();
				creditPurchase = detail.getBalance();
				description = detail.getDescription();
				// Counts from 1, so the # column reads 1, 2, 3 for the first three rows whatever
				// their bill ids are.
				serialno++;

				// Each lookup opens its own connection in try-with-resources, which closes it
				// after the query. A failure is logged and the row is still printed. If several
				// rows match, the last one read wins.
				try (java.sql.Connection con = dbCon.getConnection()) {
					String query = "SELECT cnic FROM tbl_supplier AS s INNER JOIN tbl_purchase AS p ON p.supplier_id = s.id WHERE p.id = '" + detail.getId() + "'";
					ResultSet rs = dbCon.csExecuteQuery(con, query);
					while (rs.next()) {
						cnic = rs.getString("cnic");
					}
				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}

				try (java.sql.Connection con = dbCon.getConnection()) {
					// payable from tbl_purchase fills the Total Purchase column, separately from
					// the paid and balance values carried by the table row.
					String query = "SELECT payable FROM tbl_purchase WHERE id = '" + detail.getId() + "'";
					ResultSet rs = dbCon.csExecuteQuery(con, query);
					while (rs.next()) {
						balance = rs.getDouble("payable");
					}
				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}

				if ("Urdu".equals(model.getLanguageName())) {
					my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(serialno)));
					// The Bill # column prints the record id, not the invoiceNo field.
					my_report_table.addCell(reportsFun.tDataCellUrdu(String.valueOf(detail.getId())));
					my_report_table.addCell(reportsFun.tDataCellUrdu(date));
					my_report_table.addCell(reportsFun.tDataCellUrdu(supplier));
					my_report_table.addCell(reportsFun.tDataCellUrdu(cnic));
					my_report_table.addCell(reportsFun.tDataCellUrdu(description));
					my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(cashPurchase).toPlainString()));
					my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(creditPurchase).toPlainString()));
					my_report_table.addCell(reportsFun.tDataCellUrdu("" + formatter.getAmtVal(balance).toPlainString()));
				} else {
					my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(serialno)));
					my_report_table.addCell(reportsFun.tDataCellEng(String.valueOf(detail.getId())));
					my_report_table.addCell(reportsFun.tDataCellEng(date));
					my_report_table.addCell(reportsFun.tDataCellEng(supplier));
					my_report_table.addCell(reportsFun.tDataCellEng(cnic));
					my_report_table.addCell(reportsFun.tDataCellEng(description));
					my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(cashPurchase).toPlainString()));
					my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(creditPurchase).toPlainString()));
					my_report_table.addCell(reportsFun.tDataCellEng("" + formatter.getAmtVal(balance).toPlainString()));
				}

				// Running totals for the three amount columns, printed in the total row after the
				// loop; with no rows all three stay 0.
				totalPurchaseSales += cashPurchase;
				totalCreditPurchase += creditPurchase;
				totalBalance += balance;

			}
			if ("Urdu".equals(model.getLanguageName())) {
				// The label spans 6 columns and the three totals take one column each, 6 + 3 = 9,
				// so the total row fills exactly one table row.
				my_report_table.addCell(reportsFun.tCellSpanUrduCenter("کل", 6));
				my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalPurchaseSales).toPlainString(), 1));
				my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalCreditPurchase).toPlainString(), 1));
				my_report_table.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
			} else {
				my_report_table.addCell(reportsFun.tCellSpanEngCenter("Total", 6));
				my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalPurchaseSales).toPlainString(), 1));
				my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalCreditPurchase).toPlainString(), 1));
				my_report_table.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 1));
			}
			reportsFun.reportFooterForLandscape(writer, document);
			// The main table is added only after every data row and the total row are in it; close
			// then finishes the PDF in the chosen target.
			document.add(my_report_table);
			document.close();
			if (Setting.WEB_RUN) {
				// The finished file is read into memory before a new FileOutputStream truncates
				// it. reportFooterPage then writes the stamped copy back into the same file.
				byte[] pdfContent = org.apache.commons.io.FileUtils.readFileToByteArray(file);
				FileOutputStream fout = new FileOutputStream(file);
				// The stamp goes at x = page width - 35, y = 15. For landscape A4, which is 842
				// points wide, that is x = 807, near the bottom-right corner.
				reportsFun.reportFooterPage(pdfContent, fout, writer.getPageSize().getWidth() - 35, 15);
				// The public URL is created inside the runAfterUpdate callback. If toURL throws,
				// the error is logged and openReport receives a null path.
				WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
					String path = null;
					try {
						path = WebAPI.getWebAPI(model.getStageMdi())
								.createPublicFile(file.toURI().toURL());
					} catch (MalformedURLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}
					reportsFun.openReport(path);
				});
			} else if (Setting.IS_DESKTOP) {
				// The unstamped bytes are copied out first by toByteArray, then the stream is reset
				// so it holds only the stamped PDF.
				byte[] pdfContent = my_report_outputStream.toByteArray();
				my_report_outputStream.reset();
				reportsFun.reportFooterPage(pdfContent, my_report_outputStream, writer.getPageSize().getWidth() - 35, 15);
				reportsFun.openReport(my_report_outputStream);
			} else {

				byte[] pdfContent = org.apache.commons.io.FileUtils.readFileToByteArray(file);
				FileOutputStream fout = new FileOutputStream(file);
				reportsFun.reportFooterPage(pdfContent, fout, writer.getPageSize().getWidth() - 35, 15);
				// Opens the stamped file through PdfViewerService if the platform provides one;
				// otherwise nothing is shown.
				Services.get(PdfViewerService.class)
						.ifPresent(t -> t.openPdf(file));

			}

		} catch (IOException | DocumentException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}

	}
}
