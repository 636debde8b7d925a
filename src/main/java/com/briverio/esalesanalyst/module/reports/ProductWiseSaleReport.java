/*
 * Builds a landscape PDF listing every invoice line of the product named in the product field,
 * optionally narrowed to one customer and to a date range picked from the duration combo box, and
 * then shows it on the current platform. The constructor only stores the screen's controls;
 * reportGenerate reads them when it runs, and the monthly and yearly choices also write new values
 * back into the two date pickers. The PDF is always rendered into an in-memory buffer first.
 * ReportsFun then stamps a footer and sends the result to a file, a stream chosen by the user, or
 * straight to the viewer, depending on Setting.WEB_RUN and Setting.IS_DESKTOP. Table columns and
 * cells are mirrored when the model's language is Urdu.
 */
package com.briverio.esalesanalyst.module.reports;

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

public class ProductWiseSaleReport {

    /**
     * Assigned only on the web-run path, and read later by the deferred callback that publishes
     * the written PDF.
     */
    private File file = null;
    private final Model model;

    private final Trans hTrans;
    private final DbConnection dbCon;
    private final PlatformSpecific platformSpecific;
    private final JFXComboBox<String> cbxType;
    private final JFXTextField txtCustomerName;
    private final JFXTextField txtProductName;
    private final JFXComboBox<String> cbxDuration;
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;
    private final JFXComboBox<String> cbxProductUom;

    /**
     * Keeps the caller's controls rather than their values, so the report reflects whatever the
     * screen holds at the moment reportGenerate is called; the Trans, DbConnection and
     * PlatformSpecific helpers are built from the same model.
     */
    public ProductWiseSaleReport(Model model, JFXComboBox<String> cbxType, JFXTextField txtCustomerName, JFXTextField txtProductName, JFXComboBox<String> cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate, JFXComboBox<String> cbxProductUom) {
        this.model = model;
        this.txtProductName = txtProductName;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.cbxType = cbxType;
        this.txtCustomerName = txtCustomerName;
        this.cbxProductUom = cbxProductUom;
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        platformSpecific = new PlatformSpecific();
    }

    /**
     * Runs in fixed order: choose the output, open the document, write the header lines, build the
     * detail table row by row from the query, add the totals row, close the document, and only
     * then stamp the footer and hand the bytes to the viewer for the platform.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(model);
        // Every branch below points the PdfWriter at this buffer; the real destination is written
        // only after close, when pageLandscapeFooter copies the finished bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            // One column, so the title, period and product-name lines stack full width above the
            // detail table.
            PdfPTable tableForTable = new PdfPTable(1);
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 30, 30);
            PdfWriter writer;

            if (Setting.WEB_RUN) {
                // Web run writes the final PDF under Resources/Reports; the stream is opened here
                // but filled only after the document is closed.
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On other platforms the viewer service supplies the destination stream; if the
                // service or the chosen directory is absent, the RuntimeException is not caught by
                // this method's handler and propagates to the caller.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            // The document must be open before reportHeader or any table can be added to it.
            document.open();
            reportsFun.reportHeader(document);
            PdfPTable myReportTable = new PdfPTable(6);
            myReportTable.setTotalWidth(new float[]{3f, 15f, 5f, 5f, 5f, 5f});
            String statement = "";
            String period = "";
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            // Monthly runs from the first of the current month to today: for month "03" the period
            // reads "01/03/<year> To " plus today's date, and the start picker is set to
            // "<year>-03-01".
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                period = startDate + " To " + dateFormatter.format(LocalDate.now());
                // LocalDate.parse needs ISO yyyy-MM-dd, which works because the MM pattern
                // zero-pads the month.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
                // The filter text uses LocalDate.toString, which is ISO yyyy-MM-dd, not the
                // dd/MM/yyyy form shown in the period line.
                statement = "and i.date between '" + this.dpkStartDate.getValue() + "' and '" + this.dpkEndDate.getValue() + "'";

            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                // Yearly runs from 1 January of the current year to today, and both pickers are
                // overwritten to match.
                String startDate = "01/01/" + LocalDate.now().getYear();
                period = startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
                statement = "and i.date between '" + this.dpkStartDate.getValue() + "' and '" + this.dpkEndDate.getValue() + "'";

            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {

                // If either picker is empty, period and statement stay empty, so the query has no
                // date limit and the period line is blank; the same happens when no duration item
                // matches.
                if (this.dpkStartDate.getValue() != null && this.dpkEndDate.getValue() != null) {
                    String startDate = dateFormatter.format(this.dpkStartDate.getValue());
                    period = startDate + " To " + dateFormatter.format(this.dpkEndDate.getValue());
                    statement = "and i.date between '" + this.dpkStartDate.getValue() + "' and '" + this.dpkEndDate.getValue() + "'";
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                // Overall adds no date clause and prints the translated word as the period.
                period = hTrans.trans("overall");
                statement = "";
            }
            if ("Urdu".equals(model.getLanguageName())) {
                tableForTable.addCell(reportsFun.headerTextUrdu("پروڈکٹ وائز سیل رپورٹ"));
            } else {
                // The English title also shows the selected unit of measure.
                tableForTable.addCell(reportsFun.headerTextEng("Product Wise Sale Report (" + this.cbxProductUom.getValue() + ")"));
            }

            if ("Urdu".equals(model.getLanguageName())) {
                tableForTable.addCell(reportsFun.headerTextUrdu(period));
            } else {
                tableForTable.addCell(reportsFun.headerTextEng(period));
            }
            // Always rendered with the English header style, whatever the language.
            tableForTable.addCell(reportsFun.headerTextEng("Product Name: " + txtProductName.getText()));
            tableForTable.setWidthPercentage(100);
            document.add(tableForTable);
            // report table layout
            PdfPTable tblDetail = new PdfPTable(9);
            tblDetail.setWidthPercentage(110);
            // Relative widths give the customer-name column 30 of 99 parts; the others stay
            // narrow.
            tblDetail.setTotalWidth(new float[]{6f, 10f, 9f, 30f, 8f, 8f, 8f, 10f, 10f});
            if (model.getLanguageName().equals("Urdu")) {
                // The Urdu widths are the English ones reversed, and the headers are added from
                // the net-sale column down to the row number, so the layout reads right to left.
                tblDetail.setTotalWidth(new float[]{10f, 10f, 8f, 8f, 8f, 30f, 9f, 10f, 6f});
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("ٹوٹل سیل"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("رعایت"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("ٹیکس"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("فروخت کی مقدار"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("قیمت/آئٹم"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("گاہک کا نام"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("انوائس #"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("تاریخ"));
                tblDetail.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                tblDetail.addCell(reportsFun.tHeaderCellEng("#"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Date"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Invoice #"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Customer Name"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Price/Item"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Sale Qty"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Tax (Rs)"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Discount (Rs)"));
                tblDetail.addCell(reportsFun.tHeaderCellEng("Net Sale"));
            }
            Formatter formatter1 = new Formatter();
            double totalQty = 0;
            double totalTax = 0;
            double totalDiscount = 0;
            double totalSale = 0;
            // Declared once and reassigned for each result row.
            int packing;
            int packing1;
            int srNo = 0;
            double total;
            double price;
            double tax;
            double discount;
            double saleQty;
            double afterTax;
            double afterDiscount;
            double discountInAmt;
            String customerName;
            int invoiceNo;
            LocalDate date;
            SQL sql = new SQL(model);
            String statement1 = "";
            // A customer condition is appended only for the by-customer type; otherwise lines for
            // every customer of the product are listed.
            if (this.cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("by_customer_name"))) {
                statement1 = " AND c.name = " + sql.getPString(this.txtCustomerName.getText());
            }
            DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
            // Try-with-resources closes the connection after the loop; on SQLException the rows
            // already added stay in the table, and the totals row is still written with what was
            // summed so far.
            try (Connection con = dbCon.getConnection()) {
                // When the line's uom equals the product's sec_unit, the query keeps qty and
                // multiplies price by size; otherwise it multiplies qty by size and keeps price.
                // With size 12, a line of qty 2 in the other unit becomes 24. The customer and
                // date conditions follow the product-name match.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.id, i.date, c.name, CASE WHEN p.sec_unit = invd.uom THEN invd.qty ELSE invd.qty * CAST(p.size AS INT) END AS qty, CASE WHEN p.sec_unit = invd.uom THEN invd.price * CAST(p.size AS INT) ELSE invd.price END AS price, invd.amt, invd.tax, invd.discount, invd.discount_in_amt, p.size FROM tbl_invoice AS i LEFT JOIN tbl_invoice_detail AS invd ON invd.invoice_id = i.id LEFT JOIN tbl_customer AS c ON c.id = i.customer LEFT JOIN tbl_product AS p ON p.id = invd.product_id WHERE p.p_name = " + sql.getPString(this.txtProductName.getText()) + " " + statement1 + " " + statement);
                while (rs.next()) {
                    srNo++;
                    packing = 1;
                    // packing divides quantity and packing1 divides price, and exactly one of them
                    // takes the product size. When the base unit is chosen, quantity is divided by
                    // size, e.g. 24 / 12 = 2; otherwise price is divided by size, e.g. 120 / 12 =
                    // 10. A missing or 0 size counts as 1.
                    if (this.cbxProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                        // getInt returns 0 for a SQL NULL size, which is why NULL also falls back
                        // to 1 here.
                        packing = rs.getInt("size") == 0 ? 1 : rs.getInt("size");
                    }

                    packing1 = 1;
                    if (!this.cbxProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                        packing1 = rs.getInt("size") == 0 ? 1 : rs.getInt("size");
                    }

                    date = rs.getDate("date").toLocalDate();
                    invoiceNo = rs.getInt("id");
                    customerName = rs.getString("name");
                    saleQty = rs.getDouble("qty") / packing;
                    price = rs.getDouble("price") / packing1;
                    tax = rs.getDouble("tax");
                    discount = rs.getDouble("discount");
                    discountInAmt = rs.getDouble("discount_in_amt");
                    // Net Sale is the stored line amount as is; it is not rebuilt from the tax and
                    // discount computed below.
                    total = rs.getDouble("amt");

                    // Tax is a percentage of the line's price times quantity, as the invoice
                    // charges it. For example, 2 at price 100 and 17 give 34.
                    afterTax = price * saleQty * tax / 100;
                    // A percentage discount applies to the taxed line: (200 + 34) * 10 / 100 =
                    // 23.4. When the percentage is zero or negative, the stored fixed amount is
                    // used as it stands.
                    if (discount > 0)
                        afterDiscount = (price * saleQty + afterTax) * discount / 100;
                    else
                        afterDiscount = discountInAmt;
                    //End Calculation Block

                    if ("Urdu".equals(model.getLanguageName())) {
                        // Urdu cells are added in reverse order so each value sits under its
                        // reversed header.
                        tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(total).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(afterDiscount).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(afterTax).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(saleQty).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(price).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(customerName));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(String.valueOf(invoiceNo)));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(dateFormatter1.format(date)));
                        tblDetail.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                    } else {
                        tblDetail.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        tblDetail.addCell(reportsFun.tDataCellEng(dateFormatter1.format(date)));
                        tblDetail.addCell(reportsFun.tDataCellEng(String.valueOf(invoiceNo)));
                        tblDetail.addCell(reportsFun.tDataCellEng(customerName));
                        tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(price).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(saleQty).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(afterTax).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(afterDiscount).toPlainString()));
                        tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(total).toPlainString()));
                    }
                    // Totals sum the values exactly as displayed for each row, after the unit
                    // division.
                    totalQty += saleQty;
                    totalTax += afterTax;
                    totalDiscount += afterDiscount;
                    totalSale += total;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if ("Urdu".equals(model.getLanguageName())) {
                // Urdu totals put the four sums first and the five-column label last, mirroring
                // the English row; 4 + 5 fills all 9 columns.
                tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(totalSale).toPlainString()));
                tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(totalDiscount).toPlainString()));
                tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getAmtVal(totalTax).toPlainString()));
                tblDetail.addCell(reportsFun.tDataCellUrdu(formatter1.getQtyVal(totalQty).toPlainString()));
                tblDetail.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));
            } else {
                // The label spans the row-number, date, invoice, customer and price columns, so
                // the four sums land under quantity, tax, discount and net sale. With no rows, all
                // sums show as zero.
                tblDetail.addCell(reportsFun.tCellSpanEng("Total", 5));
                tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getQtyVal(totalQty).toPlainString()));
                tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(totalTax).toPlainString()));
                tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(totalDiscount).toPlainString()));
                tblDetail.addCell(reportsFun.tDataCellEng(formatter1.getAmtVal(totalSale).toPlainString()));
            }
            // Tables are added in order, so the detail table follows the header block.
            document.add(tblDetail);
            document.add(myReportTable);
            // Closing flushes the writer into the buffer; the byte array read below is complete
            // only after this call.
            document.close();
            //end document
            if (Setting.WEB_RUN) {
                // Web run stamps the footer onto the finished bytes and writes them into the file
                // stream opened earlier, passing the page width minus 35 and 15 as given.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // Publishing and opening are deferred through runAfterUpdate; if the file URL
                // cannot be built, path stays null and openReport receives null.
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
                // On desktop no byte array is passed; the buffer itself goes in, and the returned
                // stream replaces it before being opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                // Other platforms write the footed PDF into the stream chosen at the start, then
                // ask the viewer service to open it.
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            // A document or I/O failure is only logged, so the caller gets no report and no
            // exception.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
