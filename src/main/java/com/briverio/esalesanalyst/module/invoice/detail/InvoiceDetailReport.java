package com.briverio.esalesanalyst.module.invoice.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BarcodeQRCode;
import com.lowagie.text.pdf.BaseFont;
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
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.TableView;

/**
 * Builds the sales tax invoice PDF for one invoice, in English or Urdu, and hands it to the viewer
 * for the current platform (web, desktop or mobile).
 */
public class InvoiceDetailReport {

    private final InvoiceDetailModel model;
    private File file = null;

    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Takes the invoice from the table's selected row, so a row must be selected; with no
     * selection the model is null and report generation fails on first use.
     */
    public InvoiceDetailReport(Model hModel, TableView<InvoiceDetailModel> table) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(hModel);
        hTrans = new Trans(hModel);

        // Get the model from the selected row
        this.model = table.getSelectionModel().getSelectedItem();
    }
    /**
     * Use this constructor when the invoice row is already at hand and no table is involved.
     */
    public InvoiceDetailReport(Model hModel,InvoiceDetailModel model) {
        this.hModel = hModel;
        platformSpecific = new PlatformSpecific();
        dbCon = new DbConnection(hModel);
        hTrans = new Trans(hModel);
        this.model=model;
    }

    /**
     * Builds the whole report in order: header, title, customer block, item table with totals,
     * note and signature beside the balance summary, then the optional FBR QR block. Every
     * database step logs its SQLException and carries on, so a failed query leaves that part empty
     * or at its default value instead of stopping the report.
     */
    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(hModel);
        SQL sql = new SQL(hModel);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        PdfWriter writer;
        String description = "";
        String salesName = "";
        int customerId = 0;
        String customerAddress = "";
        String customerCnic = "";
        String fbrInvoiceNo = "";
        boolean isDigitalInvoicing = false;


        try {
            // A4 with 50pt margins on every side.
            Document document = new Document(PageSize.A4, 50f, 50f, 50f, 50f);

            /* Write Pdf Format */
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // Mobile asks the user for a target through PdfViewerService. A missing service or
                // choice throws a RuntimeException, which the catch below doesn't handle.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            document.open();

            // Report header
            reportsFun.reportHeader(document);

            // An Identity-H font with embedding is needed to render the Urdu labels. This file
            // must be present in assets.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font4 = new Font(bf, 11, Font.BOLD);
            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("sales_tax_invoice")));
            document.add(tableForTitle);

            try (Connection con = dbCon.getConnection()) {
                String query4 = "SELECT fbr_integration_for FROM tbl_setting";
                ResultSet rs4 = dbCon.csExecuteQuery(con, query4);
                if (rs4.next()) {
                    String invoiceFor = rs4.getString("fbr_integration_for");
                    // Trimmed and matched case-insensitively. With no settings row or a null
                    // value, the standard FBR logo is used.
                    isDigitalInvoicing = "Digital Invoicing".equalsIgnoreCase(invoiceFor != null ? invoiceFor.trim() : "");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (Connection con = dbCon.getConnection()) {
                String query45 = "SELECT inv_description FROM tbl_invoice WHERE id = '" + model.getClmNo1() + "'";
                ResultSet rs45 = dbCon.csExecuteQuery(con, query45);
                // If several rows come back, the last one read wins. An empty description prints
                // no description row.
                while (rs45.next()) {
                    description = Objects.toString(rs45.getString("inv_description"), "");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            boolean addCustomerAddress = false;
            boolean addCustomerCnic = false;
            boolean addSalesman = true;

            try (Connection con = dbCon.getConnection()) {
                // The customer is found by name. If several rows match, the last one read supplies
                // id, address and CNIC, and that id drives the previous balance.
                String query34 = "SELECT id, address, cnic FROM tbl_customer WHERE name =" + sql.getPString(model.getClmCustomerName());
                ResultSet rs34 = dbCon.csExecuteQuery(con, query34);
                while (rs34.next()) {
                    customerId = rs34.getInt("id");
                    customerAddress = rs34.getString("address");
                    customerCnic = rs34.getString("cnic");

                    if (customerAddress != null && !customerAddress.isEmpty()) {
                        addCustomerAddress = true;
                    }
                    if (customerCnic != null && !customerCnic.isEmpty()) {
                        addCustomerCnic = true;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Add table for customer details
            PdfPTable tableForCustomerDetails = new PdfPTable(3);
            // Three equal relative widths. setWidthPercentage(110) widens the table past the page
            // margins.
            tableForCustomerDetails.setTotalWidth(new float[]{30f, 30f, 30f});
            tableForCustomerDetails.setWidthPercentage(110);

            if ("English".equals(hModel.getLanguageName())) {

                // Ensure the header for customer details is in English if selected language is English
                PdfPCell customerNameCell = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), ReportsFun.FONT_HEADER_BLACK4));
                customerNameCell.setBackgroundColor(Color.WHITE);
                customerNameCell.setFixedHeight(15);
                customerNameCell.setBorderColor(Color.WHITE);
                customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                customerNameCell.setColspan(2);
                tableForCustomerDetails.addCell(customerNameCell);

                PdfPCell invoiceNoCell = new PdfPCell(new Phrase("Invoice No : " + model.getClmNo1(), ReportsFun.FONT_HEADER_BLACK4));
                invoiceNoCell.setBackgroundColor(Color.WHITE);
                invoiceNoCell.setFixedHeight(15);
                invoiceNoCell.setBorderColor(Color.WHITE);
                invoiceNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(invoiceNoCell);

                // The salesman is looked up by invoice id. An empty result leaves the name blank
                // but still prints the label.
                try (Connection con = dbCon.getConnection()) {
                    String query3 = "SELECT sales_man FROM vew_salesman WHERE id = '" + model.getClmNo1() + "'";
                    ResultSet rs3 = dbCon.csExecuteQuery(con, query3);
                    while (rs3.next()) {
                        salesName = rs3.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The two-column slot beside the date takes the first available of address, CNIC
                // and salesman. Each flag is cleared once printed, so no field appears twice.
                if (addCustomerAddress) {
                    PdfPCell addressCell = new PdfPCell(new Phrase("Address: " + customerAddress, ReportsFun.FONT_HEADER_BLACK4));
                    addressCell.setBackgroundColor(Color.WHITE);
                    addressCell.setFixedHeight(15);
                    addressCell.setBorderColor(Color.WHITE);
                    addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    addressCell.setColspan(2);
                    tableForCustomerDetails.addCell(addressCell);

                    addCustomerAddress = false;
                } else if (addCustomerCnic) {
                    PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    cnicCell.setBackgroundColor(Color.WHITE);
                    cnicCell.setFixedHeight(15);
                    cnicCell.setBorderColor(Color.WHITE);
                    cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cnicCell.setColspan(2);
                    tableForCustomerDetails.addCell(cnicCell);

                    addCustomerCnic = false;

                } else if (addSalesman) {
                    PdfPCell salesManCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    salesManCell.setBackgroundColor(Color.WHITE);
                    salesManCell.setFixedHeight(15);
                    salesManCell.setBorderColor(Color.WHITE);
                    salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    salesManCell.setColspan(2);
                    tableForCustomerDetails.addCell(salesManCell);

                    addSalesman = false;
                }

                PdfPCell dateCell = new PdfPCell(new Phrase("Date :  " + sql.getDateFormat(model.getClmDate()), ReportsFun.FONT_HEADER_BLACK4));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(15);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(dateCell);

                // Additional customer details
                if (addCustomerCnic) {
                    PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    cnicCell.setBackgroundColor(Color.WHITE);
                    cnicCell.setFixedHeight(15);
                    cnicCell.setBorderColor(Color.WHITE);
                    cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cnicCell.setColspan(3);
                    tableForCustomerDetails.addCell(cnicCell);

                    addCustomerCnic = false;

                } else if (addSalesman) {
                    PdfPCell salesManCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    salesManCell.setBackgroundColor(Color.WHITE);
                    salesManCell.setFixedHeight(15);
                    salesManCell.setBorderColor(Color.WHITE);
                    salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    salesManCell.setColspan(3);
                    tableForCustomerDetails.addCell(salesManCell);

                    addSalesman = false;
                }
                // The salesman gets a row of its own only if both earlier slots were used by
                // address and CNIC.
                if (addSalesman) {
                    PdfPCell salesManCell = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    salesManCell.setBackgroundColor(Color.WHITE);
                    salesManCell.setFixedHeight(15);
                    salesManCell.setBorderColor(Color.WHITE);
                    salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    salesManCell.setColspan(3);
                    tableForCustomerDetails.addCell(salesManCell);

                    addSalesman = false;
                }

                if (!description.isEmpty()) {
                    PdfPCell descriptionCell = new PdfPCell(new Phrase("Description: " + description, ReportsFun.FONT_HEADER_BLACK4));
                    descriptionCell.setBackgroundColor(Color.WHITE);
                    descriptionCell.setFixedHeight(15);
                    descriptionCell.setBorderColor(Color.WHITE);
                    descriptionCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    descriptionCell.setColspan(3);
                    tableForCustomerDetails.addCell(descriptionCell);
                }
            } else {
                // If the selected language is Urdu, display labels in Urdu
                PdfPCell invoiceNoCell = new PdfPCell(new Phrase("بل نمبر : " + model.getClmNo1(), font4));
                invoiceNoCell.setBackgroundColor(Color.WHITE);
                invoiceNoCell.setFixedHeight(15);
                invoiceNoCell.setBorderColor(Color.WHITE);
                invoiceNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                invoiceNoCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(invoiceNoCell);

                PdfPCell customerNameCell = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                customerNameCell.setBackgroundColor(Color.WHITE);
                customerNameCell.setFixedHeight(15);
                customerNameCell.setBorderColor(Color.WHITE);
                customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                customerNameCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                customerNameCell.setColspan(2);
                tableForCustomerDetails.addCell(customerNameCell);

                try (Connection con = dbCon.getConnection()) {
                    String query3 = "Select sales_man from vew_salesman WHERE id='" + model.getClmNo1() + "'";
                    ResultSet rs3 = dbCon.csExecuteQuery(con, query3);
                    while (rs3.next()) {
                        salesName = rs3.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(model.getClmDate()), font4));
                dateCell.setBackgroundColor(Color.WHITE);
                dateCell.setFixedHeight(15);
                dateCell.setBorderColor(Color.WHITE);
                dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(dateCell);

                if (addCustomerAddress) {
                    PdfPCell addressCell = new PdfPCell(new Phrase("پتہ: " + customerAddress, font4));
                    addressCell.setBackgroundColor(Color.WHITE);
                    addressCell.setFixedHeight(15);
                    addressCell.setBorderColor(Color.WHITE);
                    addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    addressCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    addressCell.setColspan(2);
                    tableForCustomerDetails.addCell(addressCell);
                    addCustomerAddress = false;
                } else if (addCustomerCnic) {
                    PdfPCell addressCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                    addressCell.setBackgroundColor(Color.WHITE);
                    addressCell.setFixedHeight(15);
                    addressCell.setBorderColor(Color.WHITE);
                    addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    addressCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    addressCell.setColspan(2);
                    tableForCustomerDetails.addCell(addressCell);

                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell salesManCell = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    salesManCell.setBackgroundColor(Color.WHITE);
                    salesManCell.setFixedHeight(15);
                    salesManCell.setBorderColor(Color.WHITE);
                    salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    salesManCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    salesManCell.setColspan(2);
                    tableForCustomerDetails.addCell(salesManCell);

                    addSalesman = false;
                }

                // Additional customer details
                if (addCustomerCnic) {
                    PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                    cnicCell.setBackgroundColor(Color.WHITE);
                    cnicCell.setFixedHeight(15);
                    cnicCell.setBorderColor(Color.WHITE);
                    cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cnicCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    cnicCell.setColspan(3);
                    tableForCustomerDetails.addCell(cnicCell);

                    addCustomerCnic = false;

                } else if (addSalesman) {
                    PdfPCell salesManCell = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    salesManCell.setBackgroundColor(Color.WHITE);
                    salesManCell.setFixedHeight(15);
                    salesManCell.setBorderColor(Color.WHITE);
                    salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    salesManCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    salesManCell.setColspan(3);
                    tableForCustomerDetails.addCell(salesManCell);

                    addSalesman = false;
                }
                if (addSalesman) {
                    PdfPCell salesManCell = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    salesManCell.setBackgroundColor(Color.WHITE);
                    salesManCell.setFixedHeight(15);
                    salesManCell.setBorderColor(Color.WHITE);
                    salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    salesManCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    salesManCell.setColspan(3);
                    tableForCustomerDetails.addCell(salesManCell);

                    addSalesman = false;
                }

                if (!description.isEmpty()) {
                    PdfPCell descriptionCell = new PdfPCell(new Phrase("تفصیل: " + description, font4));
                    descriptionCell.setBackgroundColor(Color.WHITE);
                    descriptionCell.setFixedHeight(15);
                    descriptionCell.setBorderColor(Color.WHITE);
                    descriptionCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    descriptionCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    descriptionCell.setColspan(3);
                    tableForCustomerDetails.addCell(descriptionCell);
                }

            }

            // Report table column widths; a width of 0 hides the column
            float[] columnWidth = new float[]{8, 25, 10, 10, 11, 10, 10, 10, 10, 10, 10};
            float[] columnWidthUrdu = new float[]{10, 10, 10, 10, 10, 10, 11, 10, 10, 25, 8};

            try (Connection con = dbCon.getConnection()) {
                String query = "SELECT show_bonus_qty, show_uom, show_tax, show_batch_no, show_discount, show_expiry FROM tbl_setting";
                ResultSet rs = dbCon.csExecuteQuery(con, query);
                // These defaults apply when tbl_setting has no row.
                boolean uom = true;
                boolean batch = true;
                boolean bonus = true;
                boolean tax = true;
                boolean expiry = false;

                String discount = "";
                if (rs.next()) {
                    uom = rs.getBoolean("show_uom");
                    batch = rs.getBoolean("show_batch_no");
                    bonus = rs.getBoolean("show_bonus_qty");
                    tax = rs.getBoolean("show_tax");
                    expiry = rs.getBoolean("show_expiry");
                    discount = hTrans.transToEng(rs.getString("show_discount"));

                }

                boolean taxIsPresent = false;
                boolean disIsPresent = false;

                String query2 = "SELECT tax, discount, discount_in_amt FROM tbl_invoice_detail WHERE invoice_id = '" + model.getClmNo1() + "'";
                ResultSet rs2 = dbCon.csExecuteQuery(con, query2);
                while (rs2.next()) {

                    double taxValue = rs2.getDouble("tax");
                    if (taxValue != 0) {
                        taxIsPresent = true;
                    }

                    double dis1 = rs2.getDouble("discount");
                    double dis2 = rs2.getDouble("discount_in_amt");
                    if (dis1 != 0 || dis2 != 0) {
                        disIsPresent = true;
                    }

                    // Once both flags are set, further lines can't change anything.
                    if (taxIsPresent && disIsPresent) {
                        break;
                    }

                }

                if (!uom) {
                    columnWidth[2] = 0;
                }
                if (!batch) {
                    columnWidth[3] = 0;
                }
                if (!expiry) {
                    columnWidth[4] = 0;
                }
                if (!bonus) {
                    columnWidth[6] = 0;
                }
                // The tax column is hidden only when the setting is off and no line of this
                // invoice carries tax.
                if (!tax && !taxIsPresent) {
                    columnWidth[8] = 0;
                }
                // The setting is translated to English first, so these comparisons work whatever
                // the stored language is. Any other value keeps the column shown.
                if (discount.equals("Always Hide")) {
                    columnWidth[9] = 0;
                } else if (discount.equals("Show When Used") && !disIsPresent) {
                    columnWidth[9] = 0;

                }

                // Urdu columns are laid out in reverse order
                columnWidthUrdu[0] = columnWidth[10];
                columnWidthUrdu[1] = columnWidth[9];
                columnWidthUrdu[2] = columnWidth[8];
                columnWidthUrdu[3] = columnWidth[7];
                columnWidthUrdu[4] = columnWidth[6];
                columnWidthUrdu[5] = columnWidth[5];
                columnWidthUrdu[6] = columnWidth[4];
                columnWidthUrdu[7] = columnWidth[3];
                columnWidthUrdu[8] = columnWidth[2];
                columnWidthUrdu[9] = columnWidth[1];
                columnWidthUrdu[10] = columnWidth[0];

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            PdfPTable myReportTable = new PdfPTable(11);
            myReportTable.setTotalWidth(columnWidth);
            myReportTable.setSpacingBefore(10);
            myReportTable.setSpacingAfter(10);
            myReportTable.setWidthPercentage(110);

            // Urdu headers are added in reverse so that column 0 is the rightmost English column.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.setTotalWidth(columnWidthUrdu);
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مکمل رقم")); //"مکمل رقم" amount
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ")); // ڈسکاؤنٹ "discount"
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (%)")); // ٹیکس (%)" tax
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت"));  // "قیمت" price
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بونس کی مقدار")); //  "بونس کی مقدار" bonus quantity
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار")); // مقدار "quantity"
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ایکسپائری")); //"ایکسپائری" expiry date
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ #")); // "بیچ #" batch
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("یونٹ")); // "یونٹ" unit
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("چیز")); // "چیز" item name
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#")); // "#" serial no

            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Items"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Uom"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Batch #"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Expiry"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bonus Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Total Amt"));
            }

            // Fetch Invoice Details
            Formatter formatter = new Formatter();
            int srNo = 0;
            double totalQty = 0.0;
            double totalAmount = 0.0;
            double totalBonusQty = 0.0;
            double totalDiscount = 0.0;
            double totalTax = 0.0, taxInPercent, taxInRupees = 0.0, qty, bonusQty, totalAmt, discount, price, discountInRupees,
                    mrpPrice, totalAmtAfterDisInRs;

            try (Connection con = dbCon.getConnection()) {

                String query = "SELECT p.p_name, p.sale_type, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, i.batch_no, i.mrp, u.category_name, "
                        + "(SELECT s.expiry_date FROM tbl_stock s "
                        + "WHERE s.product_id = i.product_id "
                        + "AND s.batch_no = i.batch_no "
                        + "AND s.stock_type IN ('Opening Stock', 'Stock In', 'Purchase') "
                        + "ORDER BY s.id DESC LIMIT 1) AS expiry_date "
                        + "FROM tbl_invoice_detail AS i "
                        + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                        + "INNER JOIN tbl_uom AS u ON i.uom = u.id "
                        + "WHERE i.invoice_id = '" + model.getClmNo1() + "'";

                ResultSet rs = dbCon.csExecuteQuery(con, query);
                while (rs.next()) {

                    srNo++;
                    String saleType = rs.getString("sale_type");

                    qty = rs.getDouble("qty");
                    bonusQty = rs.getDouble("bonus_qty");
                    totalBonusQty += bonusQty;

                    totalAmt = rs.getDouble("amt");
                    totalQty += qty;
                    totalAmount += totalAmt;

                    discount = rs.getDouble("discount");
                    discountInRupees = rs.getDouble("discount_in_amt");
                    taxInPercent = rs.getDouble("tax");
                    price = rs.getDouble("price");
                    mrpPrice = rs.getDouble("mrp");

                    // For 3rd Schedule goods the MRP already includes tax, so only the tax part is
                    // taken out of it. For example, MRP 117 at 17% gives 117 - 117 / 1.17 = 17 per
                    // unit, and 34 for qty 2.
                    if ("3rd Schedule Goods".equals(saleType)) {
                        // Tax calculation for 3rd Schedule Goods
                        taxInRupees = qty * (mrpPrice - mrpPrice / (1 + taxInPercent / 100));
                    } else {
                        // General tax calculation for other types
                        taxInRupees = (price * qty * taxInPercent / 100);
                    }

                    totalTax += taxInRupees;
                    // The percent discount is taken off price * qty plus tax, as the invoice entry
                    // takes it, then the fixed-amount discount is added. For example, price 100,
                    // qty 3 and tax 10% give 330, so 10% is 33 and 100% is 330.
                    totalAmtAfterDisInRs = (price * qty + taxInRupees) * (discount) / 100 + (discountInRupees);
                    totalDiscount += totalAmtAfterDisInRs;

                    // The cell order here must follow the header order above. Changing one without
                    // the other misaligns the columns.
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(totalAmt).toPlainString()));
                        // A percent discount is shown with a % sign. Otherwise the fixed amount is
                        // shown, which is 0 when the line has no discount.
                        if (rs.getDouble("discount") > 0) {
                            String dis1 = formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%";
                            myReportTable.addCell(reportsFun.tDataCellUrdu(dis1));
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString()));
                        }

                        String tax = formatter.getAmtVal(taxInPercent).toPlainString() + "%" + " [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]";
                        myReportTable.addCell(reportsFun.tDataCellUrdu(tax));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(price).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(qty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.formatDate(rs.getDate("expiry_date"))));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("batch_no")));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("category_name")));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(rs.getString("p_name")));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(String.valueOf(srNo)));
                    } else {
                        myReportTable.addCell(reportsFun.tDataCellEng(String.valueOf(srNo)));
                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("p_name")));
                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("category_name")));
                        myReportTable.addCell(reportsFun.tDataCellEng(rs.getString("batch_no")));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.formatDate(rs.getDate("expiry_date"))));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(qty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(price).toPlainString()));

                        String tax = formatter.getAmtVal(taxInPercent).toPlainString() + "%" + " [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]";
                        myReportTable.addCell(reportsFun.tDataCellEng(tax));

                        if (rs.getDouble("discount") > 0) {
                            String dis1 = formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%";
                            myReportTable.addCell(reportsFun.tDataCellEng(dis1));
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString()));
                        }

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(totalAmt).toPlainString()));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The Urdu totals row is the English one mirrored, with the span-5 label last.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 5)); // "کل" for Total (Item summary)
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalAmount).toPlainString(), 1));
            }

            // Invoice Balance Details
            PdfPTable balanceDetails = new PdfPTable(1);
            balanceDetails.setTotalWidth(new float[]{7f});
            balanceDetails.setWidthPercentage(100);
            balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);
            try (Connection con = dbCon.getConnection()) {
                // The note block, and the signature beneath it, appear only when the invoice's
                // note status is 'Show'. Otherwise the left side stays empty.
                String query3 = "SELECT inv_note FROM tbl_invoice WHERE id = '" + model.getClmNo1() + "' AND inv_note_status = 'Show'";
                ResultSet rs3 = dbCon.csExecuteQuery(con, query3);
                if (rs3.next()) {
                    if (!"Urdu".equals(hModel.getLanguageName())) {
                        balanceDetails.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note"));
                    }

                    PdfPCell cell1 = new PdfPCell(new Phrase(rs3.getString("inv_note"), ReportsFun.FONT_TEXT_NORMAL));
                    cell1.setBackgroundColor(Color.WHITE);
                    cell1.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                    cell1.setVerticalAlignment(Element.ALIGN_TOP);
                    balanceDetails.addCell(cell1);

                    Image businessImage = null;
                    String query = "Select signature from tbl_expire_project WHERE business_name_and_id='" + hModel.getBusinessId() + "'";
                    ResultSet rs = dbCon.csExecuteQuery(con, query);
                    // The last non-null signature read is used.
                    while (rs.next()) {
                        if (rs.getBytes("signature") != null) {
                            businessImage = Image.getInstance((rs.getBytes("signature")));
                        }
                    }

                    if (businessImage != null) {
                        // The signature is drawn at a fixed 50x50pt, whatever its aspect ratio.
                        businessImage.scaleAbsolute(50f, 50f);
                        PdfPCell cell11 = new PdfPCell(businessImage);
                        cell11.setBackgroundColor(Color.WHITE);
                        cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        balanceDetails.addCell(cell11);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Table for invoice information
            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25, 25});

            // Initialize variables to store invoice details
            double totalInvoiceAmount = 0.0;
            double totalInvoiceDiscount = 0.0;
            double totalInvoiceCharges = 0.0;
            double totalInvoiceTaxInPer = 0.0;
            double totalInvoiceTaxInRs = 0.0;
            double totalAmountAfterCharges = 0.0;
            double invoiceAmountPaid = 0.0;
            double totalInvoiceAmountRemaining = 0.0;

            // Fetch Invoice Data
            try (Connection con = dbCon.getConnection()) {
                String query = "SELECT * FROM tbl_invoice WHERE id='" + model.getClmNo1() + "' ";
                ResultSet rs = dbCon.csExecuteQuery(con, query);

                while (rs.next()) {
                    // Update values with results from the query
                    totalInvoiceAmount = rs.getDouble("total");
                    totalInvoiceDiscount = rs.getDouble("discount");
                    totalInvoiceCharges = rs.getDouble("charges");
                    totalInvoiceTaxInPer = rs.getDouble("tax");
                    // Treats payable as tax-inclusive and extracts the tax amount from it. For
                    // example, payable 1170 at 17% gives 1170 / 117 * 17 = 170.
                    totalInvoiceTaxInRs = (rs.getDouble("payable") / (100 + rs.getDouble("tax"))) * rs.getDouble("tax");
                    invoiceAmountPaid = rs.getDouble("paid");
                    totalInvoiceAmountRemaining = rs.getDouble("balance");

                    // Calculate total amount after charges
                    double afterCharges = totalInvoiceAmount + totalInvoiceCharges;

                    // Determine discount amount based on invoice details
                    if (rs.getDouble("discount") <= 0) {
                        totalInvoiceDiscount = afterCharges * rs.getDouble("discount_in_per") / 100;
                    } else {
                        totalInvoiceDiscount = rs.getDouble("discount");
                    }

                    // Calculate final amount after discount and tax
                    totalAmountAfterCharges = (afterCharges - totalInvoiceDiscount)
                            + ((afterCharges - totalInvoiceDiscount) * totalInvoiceTaxInPer / 100);

                    // Retrieve FBR invoice number
                    fbrInvoiceNo = rs.getString("fbr_invoice_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Calculate total previous balance
            double totalCustomerAmountBalance = calcTotalBalance(customerId, model.getClmNo1());

            // Calculate grand invoice amount
            double grandInvoiceAmount = totalInvoiceAmountRemaining + totalCustomerAmountBalance;

            // Declare PdfPCells
            PdfPCell totalAmountCells, totalAmountCellsData, totalDiscountCells, totalDiscountCellsData;
            PdfPCell totalChargesCells, totalChargesCellsData, totalTaxCells, totalTaxCellsData;
            PdfPCell totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData, totalAmountPaidCells, totalAmountPaidCellsData;
            PdfPCell totalInvoiceAmountCells, totalInvoiceAmountCellsData, totalPreviousAmountCells, totalPreviousAmountCellsData;
            PdfPCell totalGrandAmountCells, totalGrandAmountCellsData;

// Populate PdfPCells based on language setting
            if ("English".equals(hModel.getLanguageName())) {
                totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
                totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalChargesCells = new PdfPCell(new Phrase("Charges", ReportsFun.FONT_TEXT_NORMAL));
                totalChargesCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCells = new PdfPCell(new Phrase("Tax (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "%)", ReportsFun.FONT_TEXT_NORMAL));
                totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_WHITE));
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), ReportsFun.FONT_TEXT_NORMAL_WHITE));
                totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCells = new PdfPCell(new Phrase("Invoice Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_WHITE));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
            } else {
                // In Urdu the value cell comes first and the label second, so each pair reads
                // right to left.
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalDiscountCellsData = new PdfPCell(new Phrase("کل رعايت", new Font(bf, 12, Font.NORMAL)));
                totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalChargesCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalChargesCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalChargesCellsData = new PdfPCell(new Phrase("اخراجات", new Font(bf, 12, Font.NORMAL)));
                totalChargesCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "٪):", new Font(bf, 12, Font.NORMAL)));
                totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                totalInvoiceAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalPreviousAmountCellsData = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalGrandAmountCellsData = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            }

//Initialize variables
            boolean showInvoiceDiscount = true;
            boolean showInvoiceCharges = true;
            boolean showInvoiceTax = true;
            boolean showInvoicePreviousBalance = true;

// Fetch values from tbl_setting
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance FROM tbl_setting");
                if (rs.next()) {
                    showInvoiceDiscount = rs.getBoolean("show_invoice_discount");
                    showInvoiceCharges = rs.getBoolean("show_invoice_charges");
                    showInvoiceTax = rs.getBoolean("show_invoice_tax");
                    showInvoicePreviousBalance = rs.getBoolean("show_invoice_previous_balance");
                }

                // Check conditions and override values if necessary
                showInvoiceDiscount = showInvoiceDiscount || totalInvoiceDiscount > 0;
                showInvoiceCharges = showInvoiceCharges || totalInvoiceCharges > 0;
                showInvoiceTax = showInvoiceTax || totalInvoiceTaxInPer > 0 || totalInvoiceTaxInRs > 0;
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

// Add components to invoiceInformationTable
            totalAmountCells.setFixedHeight(22);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);

            totalAmountCellsData.setFixedHeight(22);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            if (showInvoiceDiscount) {
                totalDiscountCells.setFixedHeight(22);
                totalDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalDiscountCells);

                totalDiscountCellsData.setFixedHeight(22);
                totalDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalDiscountCellsData);
            }

            if (showInvoiceCharges) {
                totalChargesCells.setFixedHeight(22);
                totalChargesCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalChargesCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalChargesCells);

                totalChargesCellsData.setFixedHeight(22);
                totalChargesCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalChargesCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalChargesCellsData);
            }

            if (showInvoiceTax) {
                totalTaxCells.setFixedHeight(22);
                totalTaxCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalTaxCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalTaxCells);

                totalTaxCellsData.setFixedHeight(22);
                totalTaxCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalTaxCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalTaxCellsData);
            }

            totalAmountAfterDiscountCells.setFixedHeight(22);
            totalAmountAfterDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);

            totalAmountAfterDiscountCellsData.setFixedHeight(22);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

            totalAmountPaidCells.setFixedHeight(22);
            totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCells);

            totalAmountPaidCellsData.setFixedHeight(22);
            totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

            totalInvoiceAmountCells.setFixedHeight(22);
            totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCells);

            totalInvoiceAmountCellsData.setFixedHeight(22);
            totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

            // Turning off previous balance also drops the Total Payable row, since that total
            // includes it.
            if (showInvoicePreviousBalance) {
                totalPreviousAmountCells.setFixedHeight(22);
                totalPreviousAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalPreviousAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalPreviousAmountCells);

                totalPreviousAmountCellsData.setFixedHeight(22);
                totalPreviousAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalPreviousAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalPreviousAmountCellsData);

                totalGrandAmountCells.setFixedHeight(22);
                totalGrandAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalGrandAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalGrandAmountCells.setBackgroundColor(Color.GRAY);
                invoiceInformationTable.addCell(totalGrandAmountCells);

                totalGrandAmountCellsData.setFixedHeight(22);
                totalGrandAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalGrandAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalGrandAmountCellsData.setBackgroundColor(Color.GRAY);
                invoiceInformationTable.addCell(totalGrandAmountCellsData);
            }

            //Concatenate balanceDetails and invoiceInformationTable in tableConcatenate
            PdfPTable tableConcatenate = new PdfPTable(2);
            // The note/signature side and the balance summary share the width 60:50.
            tableConcatenate.setTotalWidth(new float[]{60f, 50f});
            tableConcatenate.setWidthPercentage(110);

            PdfPCell customerBalanceTableCell = new PdfPCell(balanceDetails);
            customerBalanceTableCell.setPaddingRight(5);
            customerBalanceTableCell.setBorder(Rectangle.NO_BORDER);
            tableConcatenate.addCell(customerBalanceTableCell);

            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(Rectangle.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5);
            tableConcatenate.addCell(invoiceBalanceTableCell);

            // The customer block is added only here, after the item table has been built, but it
            // is still placed before the item table in the page order.
            document.add(tableForCustomerDetails);
            document.add(myReportTable);
            document.add(tableConcatenate);

            /* PRINT FBR QR CODE IN INVOICE*/
            if (fbrInvoiceNo != null && !fbrInvoiceNo.isEmpty()) {

                /*Show FBR Invoice No if not empty */
                PdfPTable pdfTableFBR = new PdfPTable(3);
                pdfTableFBR.setWidthPercentage(110);
                pdfTableFBR.setTotalWidth(new float[]{25, 25, 60});
                pdfTableFBR.setSpacingBefore(10);

                // requireNonNull turns a missing logo resource into a NullPointerException instead
                // of a silent blank.
                Image imgFBRLogo = Image.getInstance(Objects.requireNonNull(getClass().getResource(
                        isDigitalInvoicing ? "/assets/image/FBRDigitalLogo.jpg" : "/assets/image/FBRLogo.png")));
                imgFBRLogo.scaleAbsolute(80f, 80f);
                PdfPCell pCellFBRLogo = new PdfPCell(imgFBRLogo);
                pCellFBRLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // The logo and QR code span two rows so that the number and the note can stack in
                // the third column.
                pCellFBRLogo.setRowspan(2);
                pdfTableFBR.addCell(pCellFBRLogo);

                // The QR code encodes the FBR invoice number at a 99x99 size, with no extra hints.
                BarcodeQRCode barcodeQRCode = new BarcodeQRCode(fbrInvoiceNo, 99, 99, null);
                Image imgQRCode = Image.getInstance(barcodeQRCode.createAwtImage(Color.BLACK, Color.WHITE), null);

                PdfPCell pCellQrCode = new PdfPCell(imgQRCode);
                pCellQrCode.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellQrCode.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pCellQrCode.setRowspan(2);
                pdfTableFBR.addCell(pCellQrCode);

                PdfPCell pCellFBRInvoiceNo = new PdfPCell(new Phrase("FBR Invoice # \n "+fbrInvoiceNo, ReportsFun.FONT_HEADER_BLACK_LARGE));
                pCellFBRInvoiceNo.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRInvoiceNo.setVerticalAlignment(Element.ALIGN_MIDDLE);

                pCellFBRInvoiceNo.setFixedHeight(50f);
                pdfTableFBR.addCell(pCellFBRInvoiceNo);

                PdfPCell pCellFBRNote = new PdfPCell(new Phrase("Verify this invoice through FBR TaxAsaan MobileApp or SMS at 9966 and win exciting prizes in draw", ReportsFun.FONT_TEXT_NORMAL1));
                pCellFBRNote.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRNote.setFixedHeight(50f);
                pCellFBRNote.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfTableFBR.addCell(pCellFBRNote);

                document.add(pdfTableFBR);
            }
            // Must be closed before the buffer is read for the footer, or the PDF is incomplete.
            document.close();

            if (Setting.WEB_RUN) {
                // The footer is placed 35pt from the right edge and 15pt from the bottom.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);

                // Runs after the UI update so the written file exists before it is exposed as a
                // public URL and opened.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {

                    // Create Public File
                    String path = null;

                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {
                // Desktop keeps everything in memory: the stamped buffer replaces the original and
                // is opened directly.
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Returns the customer's ledger balance before this invoice, or the full balance when the
     * invoice has no ledger row.
     */
    private double calcTotalBalance(int customerId, int invoiceId) {
        double totalBalance = 0.00;
        String ledgerIdCondition = "";

        // Get the ledger ID associated with the given invoice ID to exclude records from this ledger ID onwards
        try (Connection con = dbCon.getConnection()) {
            // The invoice's own ledger row is found by its description text, which must match
            // exactly with a (Cash) or (Bank) suffix. If no row matches, no cutoff is added and
            // every ledger row of the customer is summed.
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Invoice # " + invoiceId + " (Cash)'  OR description = 'Invoice # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                // Only ledger rows created before this invoice's row count toward the previous
                // balance.
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Calculate the total balance for the given customer ID and ledger ID condition
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                // SUM over no rows gives SQL NULL, which getDouble reads as 0.
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return totalBalance;
    }


}
