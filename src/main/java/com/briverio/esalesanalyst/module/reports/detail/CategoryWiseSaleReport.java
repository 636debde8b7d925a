/*
 * Builds a landscape A4 PDF that lists the invoice lines for one category or sub category over a
 * chosen period, and shows it to the user. The constructor only stores the form controls and
 * creates the translation, database and platform helpers. reportGenerate reads those controls when
 * it is called, builds a date filter, queries the invoices and fills a nine-column table that ends
 * in a totals row. It then adds a page footer and passes the result to the web, desktop or mobile
 * viewer. In every mode iText first writes into an in-memory buffer, and the footer step produces
 * the final bytes.
 */
package com.briverio.esalesanalyst.module.reports.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryWiseSaleReport {

    private final Model model;
    private final DbConnection dbCon;
    private final Trans hTrans;
    private final PlatformSpecific platformSpecific;
    private final JFXComboBox<String> cbxType;
    private final JFXTextField txtCategoryOrSubCategory;
    private final JFXComboBox<String> cbxDuration;
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;
    private final JFXComboBox<String> cbxProductUom;
    /**
     * Target file for the web run. Only the WEB_RUN branch sets it, and the deferred callback
     * reads it later to publish the report.
     */
    private File file = null;

    /**
     * Keeps references to the live form controls rather than their values, so each reportGenerate
     * call sees the user's current selections.
     */
    public CategoryWiseSaleReport(Model model, JFXComboBox<String> cbxType, JFXTextField txtCategoryOrSubCategory, JFXComboBox<String> cbxDuration,
            JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate, JFXComboBox<String> cbxProductUom) {
        this.model = model;
        this.cbxType = cbxType;
        this.txtCategoryOrSubCategory = txtCategoryOrSubCategory;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxProductUom = cbxProductUom;
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.platformSpecific = new PlatformSpecific();
    }

    // Generates a category or sub category wise sale Report and displays it.
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;

        try {
            // A one-column table that holds the three title rows: report name with unit, period,
            // and category or sub category name.
            final PdfPTable tableForTitle = new PdfPTable(1);
            // Create Document Reference.
            final Document document = new Document(PageSize.A4.rotate(), 50, 50, 30, 30);
            // In all three branches the writer targets byteArrayOutputStream. outputStream is the
            // final destination, used only in the web and mobile branches once the footer is
            // applied.
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream); //For footer
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream); //For footer               
            } else {
                // On mobile the platform PDF service supplies the output stream. If the service is
                // missing or returns nothing, the RuntimeException escapes this method, because
                // only DocumentException and IOException are caught below.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(res -> res.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream); //For footer
            }

            // The document must be open before the header or any table is added.
            document.open();
            reportsFun.reportHeader(document);

            // Date filter with %s placeholders for the invoice table alias.
            String statement = "";
            String period = "";
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // Each duration branch sets two things. statement is the SQL date condition, with %s
            // standing for the invoice alias. period is the text shown in the title. If no branch
            // matches, both stay empty.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                // Daily forces both pickers to today, so the pickers show the range that is
                // actually queried.
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());
                if ((dpkStartDate.getValue() != null) && (dpkEndDate.getValue() != null)) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    period = "FROM " + startDate + " TO " + dateFormatter.format(dpkEndDate.getValue());

                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MM");
                // The "MM" pattern gives a two-digit month, for example "03". This keeps the
                // "yyyy-MM-01" string below valid for LocalDate.parse and matches the dd/MM/yyyy
                // layout of the period text.
                String localMonth = LocalDate.now().format(monthFormatter);
                // Has two %s placeholders, one for each date expression. Both are filled with the
                // same alias later.
                statement = " AND MONTH(%s.date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01" + "/" + localMonth + "/" + LocalDate.now().getYear();
                period = "FROM " + startDate + " TO " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                statement = " AND YEAR(%s.date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01" + "/" + "01" + "/" + LocalDate.now().getYear();
                period = "FROM " + startDate + " TO " + dateFormatter.format(LocalDate.now());
                // Sets the start picker to the first day of the current year and the end picker to
                // today, matching the YEAR condition.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + "01" + "-01"));
                dpkEndDate.setValue(LocalDate.now());

            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // A custom range needs both pickers set. If either is null, no date condition or
                // period is added, and the report covers every date.
                if ((dpkStartDate.getValue() != null) && (dpkEndDate.getValue() != null)) {
                    statement = " AND %s.date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    period = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());

                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                // Overall adds no date condition, so all matching invoices are listed.
                statement = "";
                period = hTrans.trans("overall");
            }

            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("category_wise_sale_report") + " (" + cbxProductUom.getValue() + ")"));
            tableForTitle.addCell(reportsFun.headerTextEng(period));

            // The selected type decides both the label here and the join column filtered in the
            // query below. Both checks must use the same translation key.
            if (cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("search_by_category"))) {
                tableForTitle.addCell(reportsFun.headerTextEng("Category Name: " + txtCategoryOrSubCategory.getText()));
            } else {
                tableForTitle.addCell(reportsFun.headerTextEng("Sub Category Name: " + txtCategoryOrSubCategory.getText()));
            }
            tableForTitle.setWidthPercentage(100f);
            document.add(tableForTitle);

            // Create table.
            PdfPTable tblDetail = new PdfPTable(9);
            // The nine widths are relative shares in header order. They sum to 121, so Description
            // gets 28/121 of the table width.
            tblDetail.setWidthPercentage(110);
            tblDetail.setTotalWidth(new float[]{4, 8, 10, 28, 25, 20, 8, 8, 10});

            //Add table header
            if (model.getLanguageName().equals("Urdu")) {
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("#"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u0627\u0646\u0648\u0627\u0626\u0633 #"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u062a\u0627\u0631\u06cc\u062e"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u0648\u0636\u0627\u062d\u062a"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u06af\u0627\u06c1\u06a9 \u06a9\u0627 \u0646\u0627\u0645"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u0627 \u0646\u0627\u0645"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u0628\u06cc\u062c \u0646\u0645\u0628\u0631"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u0641\u0631\u0648\u062e\u062a \u06a9\u06cc \u0645\u0642\u062f\u0627\u0631"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("\u0631\u0642\u0645"));

            } else {
                tblDetail.addCell(reportsFun.tHeaderCellEng("#"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Invoice #"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Date"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Description"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Product Name"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Batch #"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("QTY Sold"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Amount"));
            }

            Formatter formatter = new Formatter();
            double totalPrice = 0;
            double totalSale = 0;
            int srNo = 0;
            SQL sql = new SQL(model);

            DateTimeFormatter reportDateFormatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
            // try-with-resources closes the connection when the loop ends or when an SQLException
            // is thrown.
            try (Connection con = dbCon.getConnection()) {
                // The CASE converts quantity into the base unit. When the line's unit equals the
                // product's secondary unit, the stored qty is kept. Otherwise qty is multiplied by
                // the product size. The query ends in WHERE, so one of the two filters below must
                // always follow.
                String qry = "SELECT i.id, i.date, i.inv_description, c.name, p.p_name, id.batch_no, "
                        + "CASE WHEN p.sec_unit = id.uom THEN id.qty ELSE id.qty * CAST(p.size AS INT) END AS qty, "
                        + "id.amt, p.size FROM tbl_invoice AS i "
                        + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                        + "LEFT JOIN tbl_invoice_detail AS id ON i.id = id.invoice_id "
                        + "LEFT JOIN tbl_product AS p ON id.product_id = p.id "
                        + "LEFT JOIN tbl_category AS pc ON p.category = pc.id "
                        + "LEFT JOIN tbl_sub_category AS sc ON p.sub_category = sc.id "
                        + "WHERE";
                if (cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("search_by_category"))) {
                    qry += " pc.category_name = " + sql.getPString(txtCategoryOrSubCategory.getText());
                } else {
                    qry += " sc.name = " + sql.getPString(txtCategoryOrSubCategory.getText());
                }
                // Passing "i" twice fills both placeholders of the monthly filter. The
                // single-placeholder filters ignore the extra argument, and an empty filter stays
                // empty.
                qry += String.format(statement, "i", "i");
                ResultSet rs = dbCon.csExecuteQuery(con, qry);

                while (rs.next()) {
                    srNo++;
                    // packing stays 1 unless the base unit is chosen, which leaves the query's
                    // quantity unchanged. A size of 0 is treated as 1 to avoid dividing by zero.
                    int packing = 1;
                    if (cbxProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                        packing = rs.getInt("size") == 0 ? 1 : rs.getInt("size");
                    }
                    int invoiceNo = rs.getInt("id");
                    LocalDate date = rs.getDate("date").toLocalDate();//invoice date
                    String description = rs.getString("inv_description");
                    String customerName = rs.getString("name");
                    String productName = rs.getString("p_name");
                    String batchNo = rs.getString("batch_no");
                    // Example: size 12 and a line of 2 in the other unit. The SQL qty is 24, and
                    // dividing by packing 12 gives 2.
                    double saleQty = rs.getDouble("qty") / packing; // Calculation of base unit base on packing size
                    double price = rs.getDouble("amt");

                    tblDetail.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                    tblDetail.addCell(reportsFun.tDataCellEng(String.valueOf(invoiceNo)));
                    tblDetail.addCell(reportsFun.tDataCellEng(reportDateFormatter.format(date)));
                    tblDetail.addCell(reportsFun.tDataCellEng(description));
                    tblDetail.addCell(reportsFun.tDataCellEng(customerName));
                    tblDetail.addCell(reportsFun.tDataCellEng(productName));
                    tblDetail.addCell(reportsFun.tDataCellEng(batchNo));
                    tblDetail.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(saleQty).toPlainString()));
                    tblDetail.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(price).toPlainString()));
                    // The totals add the same quantity and amount values shown in each row. They
                    // are formatted only when the totals row is written.
                    totalSale += saleQty;
                    totalPrice += price;
                }
            } catch (SQLException ex) {
                // On an SQL error the exception is logged and the report still finishes, with the
                // rows read so far and their totals.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Spans the first seven columns, so the two totals fall under the QTY Sold and Amount
            // headers.
            tblDetail.addCell(reportsFun.tCellSpanEng("Total", 7));
            tblDetail.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(totalSale).toPlainString()));
            tblDetail.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(totalPrice).toPlainString()));

            document.add(tblDetail);
            // Closing the document completes the PDF bytes in the buffer. The footer step below
            // needs this finished output.
            document.close();
            if (Setting.WEB_RUN) {
                // The footer step writes the buffered bytes to the target stream. The footer is
                // placed 35 points from the right edge of the page and 15 points up.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing and opening are deferred until after the web view updates. The
                // callback turns the saved file into a public path for openReport. If the URL is
                // malformed, the exception is logged and path stays null.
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
                // On desktop no target stream is passed. The footer step returns a new buffer,
                // which replaces the old one and is opened directly.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // On mobile the stamped bytes have already been written to the service's stream,
                // so the viewer only needs to be triggered.
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            // Errors from building the document or from file output are logged, and no report is
            // shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
