/*
 * Builds a PDF report of the X-ray rate rows currently shown in a table and hands it to the
 * platform's viewer. reportGenerate writes a header, a subtitle and a five-column table into an
 * in-memory buffer. After the document is closed, it passes those bytes through ReportsFun's
 * footer step to a destination picked by the Setting flags: a file published through WebAPI on
 * web, the buffer opened directly on desktop, or a PdfViewerService stream otherwise. The
 * constructor only stores the controls, so their values are read at the moment reportGenerate
 * runs.
 */
package com.briverio.esalesanalyst.module.hospital.xray_rates;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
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

public class XrayRatesDetailReport {

	private final TableView<XrayRatesModel> tblXrayRates;
	private final ComboBox<String> cbxSearchRecord;
	private final DatePicker dpkStartDate, dpkEndDate;
	/**
	 * Assigned only on the web path and read again inside the runAfterUpdate callback, so it must
	 * keep pointing at the written file until that callback runs.
	 */
	private File file = null;
	private final Model model;
	private final PlatformSpecific platformSpecific;

	public XrayRatesDetailReport(Model model, TableView<XrayRatesModel> tblXrayRates, ComboBox<String> cbxSearchRecord,
			DatePicker dpkStartDate, DatePicker dpkEndDate) {

		this.model = model;
		this.platformSpecific = new PlatformSpecific();
		this.tblXrayRates = tblXrayRates;
		this.cbxSearchRecord = cbxSearchRecord;
		this.dpkStartDate = dpkStartDate;
		this.dpkEndDate = dpkEndDate;
	}

	public void reportGenerate() {

		ReportsFun functions = new ReportsFun(model);
		// Every branch renders into this buffer; the destination stream os only receives the bytes
		// after close, via pagePortraitFooter.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Document document;
		PdfWriter writer1;
		OutputStream os = null;

		try {

			DateTimeFormatter dtfDateFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy");

			// A4 page with 50-point left and right margins and 30-point top and bottom margins.
			document = new com.lowagie.text.Document(PageSize.A4, 50f, 50f, 30f, 30f);

			if (Setting.WEB_RUN) {
				// On web the output file lives under Resources/Reports and is named by
				// getPdfName1.
				file = platformSpecific.getFile("Resources/Reports/" + functions.getPdfName1());
				os = new FileOutputStream(file);
				writer1 = PdfWriter.getInstance(document, baos);
			} else if (Setting.IS_DESKTOP) {
				writer1 = PdfWriter.getInstance(document, baos);
			} else {
				// If no PdfViewerService or directory is available this throws a RuntimeException,
				// which the catch below does not handle, so it reaches the caller.
				os = Services.get(PdfViewerService.class)
						.flatMap(s -> s.choosePdfDir(functions.getPdfName1()))
						.orElseThrow(() -> new RuntimeException("OutputStream not available"));
				writer1 = PdfWriter.getInstance(document, baos);
			}

			// Content can only be added between open() and close(), so the header and tables come
			// after this call.
			document.open();
			functions.reportHeader(document);

			PdfPTable headerTable = new PdfPTable(1);
			headerTable.setWidthPercentage(100f);

			if ("Urdu".equals(model.getLanguageName())) {
				headerTable.addCell(functions.headerTextUrdu("ایکسرے کی شرح"));
			} else {
				headerTable.addCell(functions.headerTextEng("X-Ray Rates Reports"));
			}
			document.add(headerTable);

			PdfPTable headerDateTable = new PdfPTable(1);
			headerDateTable.setWidthPercentage(200f);
			headerDateTable.setHorizontalAlignment(Element.ALIGN_CENTER);

			// With both dates set, the subtitle is the range as dd/MM/yyyy - dd/MM/yyyy. Otherwise
			// it is the selected search option plus a report suffix. Here only English gets the
			// English text, so any other language name falls to the Urdu text.
			if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
				DatePicker FromDate = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
				DatePicker ToDate = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

				if ("Urdu".equals(model.getLanguageName())) {
					headerDateTable.addCell(functions.headerTextUrdu(dtfDateFormat.format(FromDate.getValue()) + " - "
							+ dtfDateFormat.format(ToDate.getValue())));
				} else {
					headerDateTable.addCell(functions.headerTextEng(dtfDateFormat.format(FromDate.getValue()) + " - "
							+ dtfDateFormat.format(ToDate.getValue())));
				}
			} else if ("English".equals(model.getLanguageName())) {
				headerDateTable.addCell(functions.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem() + " Report"));
			} else {
				headerDateTable.addCell(functions.headerTextUrdu(cbxSearchRecord.getSelectionModel().getSelectedItem() + " کی رپورٹ"));
			}
			document.add(headerDateTable);

			PdfPTable myReportTable = new PdfPTable(5);
			// Relative column proportions 3:5:10:4:15; the Urdu branch reverses both widths and
			// cell order so the table reads right to left.
			myReportTable.setTotalWidth(new float[]{3, 5, 10, 4, 15});
			myReportTable.setWidthPercentage(110f);
			myReportTable.setHorizontalAlignment(Element.ALIGN_CENTER);

			if ("Urdu".equals(model.getLanguageName())) {
				myReportTable.setTotalWidth(new float[]{15, 4, 10, 5, 3});
				myReportTable.addCell(functions.tHeaderCellUrdu("تفصیل"));
				myReportTable.addCell(functions.tHeaderCellUrdu("قیمت"));
				myReportTable.addCell(functions.tHeaderCellUrdu("نام"));
				myReportTable.addCell(functions.tHeaderCellUrdu("تاریخ"));
				myReportTable.addCell(functions.tHeaderCellUrdu("#"));
			} else {
				myReportTable.addCell(functions.tHeaderCellEng("#"));
				myReportTable.addCell(functions.tHeaderCellEng("Date"));
				myReportTable.addCell(functions.tHeaderCellEng("Name"));
				myReportTable.addCell(functions.tHeaderCellEng("Amount"));
				myReportTable.addCell(functions.tHeaderCellEng("Description"));
			}

			Formatter formatter1 = new Formatter();
			// Rows come from the table's current items, so the # column (i + 1) follows the order
			// and filtering as displayed.
			int size1 = tblXrayRates.getItems().size();

			for (int i = 0; i < size1; i++) {
				XrayRatesModel model1 = tblXrayRates.getItems().get(i);

				if ("Urdu".equals(model.getLanguageName())) {
					myReportTable.addCell(functions.tDataCellUrdu(model1.getDescription()));
					// toPlainString keeps the amount out of scientific notation.
					myReportTable.addCell(functions.tDataCellUrdu(formatter1.getAmtVal(model1.getAmount()).toPlainString()));
					myReportTable.addCell(functions.tDataCellUrdu(model1.getName()));
					myReportTable.addCell(functions.tDataCellUrdu(dtfDateFormat.format(model1.getDate())));
					myReportTable.addCell(functions.tDataCellUrdu(String.valueOf(i + 1)));
				} else {
					myReportTable.addCell(functions.tDataCellEng(String.valueOf(i + 1)));
					myReportTable.addCell(functions.tDataCellEng(dtfDateFormat.format(model1.getDate())));
					myReportTable.addCell(functions.tDataCellEng(model1.getName()));
					myReportTable.addCell(functions.tDataCellEng(formatter1.getAmtVal(model1.getAmount()).toPlainString()));
					myReportTable.addCell(functions.tDataCellEng(model1.getDescription()));
				}
			}
			document.add(myReportTable);
			// The buffer holds a complete PDF only after close, which is why the footer step and
			// any reading of baos come afterwards.
			document.close();

			if (Setting.WEB_RUN) {
				// The footer x position is the page width minus 35 points, e.g. 595 − 35 = 560 on
				// A4.
				functions.pagePortraitFooter(baos.toByteArray(), os, writer1.getPageSize().getWidth() - 35f, 15f);
				// Publishing is deferred until the update cycle has run. If the file URL is
				// malformed, url stays null and is still passed to openReport.
				WebAPI.getWebAPI(model.getStageMdi()).runAfterUpdate(() -> {
					String url = null;
					try {
						url = WebAPI.getWebAPI(model.getStageMdi()).createPublicFile(file.toURI().toURL());
					} catch (MalformedURLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}
					functions.openReport(url);
				});
			} else if (Setting.IS_DESKTOP) {
				// On desktop the footer step returns a new stream that replaces baos before
				// opening.
				baos = functions.pagePortraitFooter(null, baos, writer1.getPageSize().getWidth() - 35f, 15f);
				functions.openReport(baos);
			} else {
				functions.pagePortraitFooter(baos.toByteArray(), os, writer1.getPageSize().getWidth() - 35f, 15f);
				Services.get(PdfViewerService.class).ifPresent(p -> p.openPdf());
			}

		} catch (DocumentException | IOException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
}
