package com.briverio.esalesanalyst.module.invoice.inv_return;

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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class InvoiceReturnDetailReport {

    private final InvoiceReturnDetailModel model;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    private File file = null;
    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    public InvoiceReturnDetailReport(Model hModel, TableView<InvoiceReturnDetailModel> table, ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = table.getSelectionModel().getSelectedItem();
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public InvoiceReturnDetailReport(Model hModel, InvoiceReturnDetailModel model, ComboBox<String> cbxSearchRecord,
            DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.hModel = hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = model;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenerate() {

        ReportsFun reportsFun = new ReportsFun(hModel);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        String salesName = "";

        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        try {
            Document document = new Document(PageSize.A4, 50, 50, 50, 50f);

            PdfWriter writer;
            // Every branch renders the PDF into the byte buffer. Web and mobile builds also copy
            // the buffer to a file or stream at the end, after the footer is added.
            if (Setting.WEB_RUN) {

                file = platformSpecific.getFile("Resources/Reports/" + (reportsFun.getPdfName1()));
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = (PdfWriter.getInstance(document, byteArrayOutputStream));
            } else {

                // On mobile the user picks the target through the PDF viewer service. If the
                // service or the stream is unavailable, a RuntimeException is thrown, and the
                // catch below does not handle it.
                outputStream = Services.
                        get(PdfViewerService.class).
                        flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();

            reportsFun.reportHeader(document);

            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
            Font font4 = new Font(bf, 11, Font.BOLD);

            PdfPTable tableForTitle = new PdfPTable(1);//#title
            tableForTitle.setWidthPercentage(100);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPTable tableForTitle1 = new PdfPTable(1);//#title
            tableForTitle1.setWidthPercentage(100);
            tableForTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);

            tableForTitle.addCell(reportsFun.headerTextEng(hTrans.trans("invoice_return_detail")));

            // With a search range, the subtitle is either the date span or the selected period.
            // With no search controls, it is a daily report title.
            if (cbxSearchRecord != null && dpkStartDate != null && dpkEndDate != null) {

                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {

                    // These copies are only used to read the dates back for formatting.
                    DatePicker dpkFrom1 = new DatePicker(LocalDate.parse(dpkStartDate.getValue().toString()));
                    DatePicker dpkTo1 = new DatePicker(LocalDate.parse(dpkEndDate.getValue().toString()));

                    tableForTitle1.addCell(reportsFun.headerTextEng(dateFormatter.format(dpkFrom1.getValue())
                            + " - " + dateFormatter.format(dpkTo1.getValue())));
                } else {
                    tableForTitle1.addCell(reportsFun.headerTextEng(cbxSearchRecord.getSelectionModel().getSelectedItem()
                            + " " + hTrans.trans("report_of")));
                }
            } else {

                tableForTitle1.addCell(reportsFun.headerTextEng(hTrans.trans("daily_report")));
            }

            document.add(tableForTitle);

            document.add(tableForTitle1);

            SQL sql = new SQL(hModel);

            // To choose which FBR logo is shown
            boolean isDigitalInvoicing = false;
            // This connection decides which logo is used later. On a missing row or an error, the
            // default logo is kept.
            try (Connection con = dbCon.getConnection()) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration_for FROM tbl_setting");
                if (rs.next()) {

                    String integrationFor = rs.getString("fbr_integration_for");

                    // Null and padded values are trimmed before a case-insensitive match.
                    if ("Digital Invoicing".equalsIgnoreCase(integrationFor != null ? integrationFor.trim() : "")) {
                        isDigitalInvoicing = true;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            String description = "";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_description FROM tbl_invoice_return WHERE invoice_id='" + model.getClmNo1() + "'");
                // Keeps the last matching description. If no row matches, the description stays
                // empty and its row is omitted. A NULL column is read as empty.
                while (rs.next()) {
                    description = Objects.toString(rs.getString("inv_description"), "");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            int customerId = 0;
            String customerAddress = "";
            String customerCnic = "";
            boolean addCustomerAddress = false;
            boolean addCustomerCnic = false;
            boolean addSalesman = true;
            try (Connection con = dbCon.getConnection()) {

                // The customer is looked up by name. If several customers share a name, the last
                // row supplies the id, address and CNIC used for the balance.
                String query34 = "SELECT id, address, cnic FROM tbl_customer WHERE name =" + sql.getPString(model.getClmCustomerName());
                ResultSet rs34 = dbCon.csExecuteQuery(con, query34);

                while (rs34.next()) {

                    // #1.Get ID, Address & CNIC for Further Use
                    customerId = rs34.getInt("id");
                    customerAddress = Objects.toString(rs34.getString("address"), "");
                    customerCnic = Objects.toString(rs34.getString("cnic"), "");

                    // #2.Check if Address is Empty
                    if (!customerAddress.isEmpty()) {
                        addCustomerAddress = true;
                    }

                    // #3.Check if CNIC is Empty
                    if (!customerCnic.isEmpty()) {
                        addCustomerCnic = true;
                    }

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The cells fill 3 columns in sequence. The flags are cleared once a cell is emitted,
            // so address, CNIC and salesman each appear at most once, and in that priority order.
            PdfPTable tableForCustomerDetails;
            tableForCustomerDetails = new PdfPTable(3);
            tableForCustomerDetails.setTotalWidth(new float[]{30f, 30f, 30f});
            tableForCustomerDetails.setWidthPercentage(110f);
            if ("English".equals(hModel.getLanguageName())) {

                PdfPCell pCellcustomerName = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), ReportsFun.FONT_HEADER_BLACK4));
                pCellcustomerName.setBackgroundColor(Color.WHITE);
                pCellcustomerName.setFixedHeight(15f);
                pCellcustomerName.setBorderColor(Color.WHITE);
                pCellcustomerName.setHorizontalAlignment(Element.ALIGN_LEFT);
                pCellcustomerName.setColspan(2);
                tableForCustomerDetails.addCell(pCellcustomerName);

                PdfPCell pCellcustomerNo = new PdfPCell(new Phrase("Invoice No : " + model.getClmNo1(), ReportsFun.FONT_HEADER_BLACK4));
                pCellcustomerNo.setBackgroundColor(Color.WHITE);
                pCellcustomerNo.setFixedHeight(15f);
                pCellcustomerNo.setBorderColor(Color.WHITE);
                pCellcustomerNo.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(pCellcustomerNo);

                try (Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman_invoice_return WHERE invoice_id='" + model.getClmNo1() + "'");
                    while (rs.next()) {
                        salesName = rs.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //#4 Ading Address
                if (addCustomerAddress) {
                    PdfPCell pCellcustomerAddress = new PdfPCell(new Phrase("Address: " + customerAddress, ReportsFun.FONT_HEADER_BLACK4));
                    pCellcustomerAddress.setBackgroundColor(Color.WHITE);
                    pCellcustomerAddress.setFixedHeight(15f);
                    pCellcustomerAddress.setBorderColor(Color.WHITE);
                    pCellcustomerAddress.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellcustomerAddress.setColspan(2);
                    tableForCustomerDetails.addCell(pCellcustomerAddress);

                    addCustomerAddress = false;
                } //#5 Adding CNIC
                else if (addCustomerCnic) {

                    PdfPCell pCellcustomerCnic = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    pCellcustomerCnic.setBackgroundColor(Color.WHITE);
                    pCellcustomerCnic.setFixedHeight(15f);
                    pCellcustomerCnic.setBorderColor(Color.WHITE);
                    pCellcustomerCnic.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellcustomerCnic.setColspan(2);
                    tableForCustomerDetails.addCell(pCellcustomerCnic);

                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell pCellsalesName = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    pCellsalesName.setBackgroundColor(Color.WHITE);
                    pCellsalesName.setFixedHeight(15f);
                    pCellsalesName.setBorderColor(Color.WHITE);
                    pCellsalesName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellsalesName.setColspan(2);
                    tableForCustomerDetails.addCell(pCellsalesName);
                    addSalesman = false;
                }

                PdfPCell pCellDate = new PdfPCell(new Phrase("Date :  " + sql.getDateFormat(model.getClmDate()), ReportsFun.FONT_HEADER_BLACK4));
                pCellDate.setBackgroundColor(Color.WHITE);
                pCellDate.setFixedHeight(15f);
                pCellDate.setBorderColor(Color.WHITE);
                pCellDate.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableForCustomerDetails.addCell(pCellDate);

                // Row 3 spans the full width and holds CNIC if it is still pending, otherwise the
                // salesman.
                if (addCustomerCnic) {

                    PdfPCell pCellcustomerCnic = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, ReportsFun.FONT_HEADER_BLACK4));
                    pCellcustomerCnic.setBackgroundColor(Color.WHITE);
                    pCellcustomerCnic.setFixedHeight(15f);
                    pCellcustomerCnic.setBorderColor(Color.WHITE);
                    pCellcustomerCnic.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellcustomerCnic.setColspan(3);
                    tableForCustomerDetails.addCell(pCellcustomerCnic);

                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell pCellsalesName = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    pCellsalesName.setBackgroundColor(Color.WHITE);
                    pCellsalesName.setFixedHeight(15f);
                    pCellsalesName.setBorderColor(Color.WHITE);
                    pCellsalesName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellsalesName.setColspan(3);
                    tableForCustomerDetails.addCell(pCellsalesName);
                    addSalesman = false;
                }

                // The salesman gets a final full-width row if it was not placed earlier.
                if (addSalesman) {
                    PdfPCell pCellsalesName = new PdfPCell(new Phrase("Sales Man : " + salesName, ReportsFun.FONT_HEADER_BLACK4));
                    pCellsalesName.setBackgroundColor(Color.WHITE);
                    pCellsalesName.setFixedHeight(15f);
                    pCellsalesName.setBorderColor(Color.WHITE);
                    pCellsalesName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellsalesName.setColspan(3);
                    tableForCustomerDetails.addCell(pCellsalesName);
                    addSalesman = false;
                }

                if (!description.isEmpty()) {
                    PdfPCell pCellDescription = new PdfPCell(new Phrase("Description: " + description, ReportsFun.FONT_HEADER_BLACK4));
                    pCellDescription.setBackgroundColor(Color.WHITE);
                    pCellDescription.setFixedHeight(15f);
                    pCellDescription.setBorderColor(Color.WHITE);
                    pCellDescription.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellDescription.setColspan(3);
                    tableForCustomerDetails.addCell(pCellDescription);
                }

            } else {

                // The Urdu header puts the invoice number first and the name second, the reverse
                // of the English order.
                PdfPCell pCellcustomerNo = new PdfPCell(new Phrase(":بل نمبر " + model.getClmNo1(), font4));
                pCellcustomerNo.setBackgroundColor(Color.WHITE);
                pCellcustomerNo.setFixedHeight(15f);
                pCellcustomerNo.setBorderColor(Color.WHITE);
                pCellcustomerNo.setHorizontalAlignment(Element.ALIGN_LEFT);
                pCellcustomerNo.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(pCellcustomerNo);

                PdfPCell pCellcustomerName = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                pCellcustomerName.setBackgroundColor(Color.WHITE);
                pCellcustomerName.setFixedHeight(15f);
                pCellcustomerName.setBorderColor(Color.WHITE);
                pCellcustomerName.setHorizontalAlignment(Element.ALIGN_LEFT);
                pCellcustomerName.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                pCellcustomerName.setColspan(2);
                tableForCustomerDetails.addCell(pCellcustomerName);

                PdfPCell pCellDate = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(model.getClmDate()), font4));
                pCellDate.setBackgroundColor(Color.WHITE);
                pCellDate.setFixedHeight(15f);
                pCellDate.setBorderColor(Color.WHITE);
                pCellDate.setHorizontalAlignment(Element.ALIGN_LEFT);
                pCellDate.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                tableForCustomerDetails.addCell(pCellDate);

                try (Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "Select sales_man from vew_salesman_invoice_return WHERE invoice_id='" + model.getClmNo1() + "'");
                    while (rs.next()) {
                        salesName = rs.getString("sales_man");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                //#4 Ading Address
                if (addCustomerAddress) {
                    PdfPCell pCellcustomerAddress = new PdfPCell(new Phrase("پتہ: " + customerAddress, font4));
                    pCellcustomerAddress.setBackgroundColor(Color.WHITE);
                    pCellcustomerAddress.setFixedHeight(15f);
                    pCellcustomerAddress.setBorderColor(Color.WHITE);
                    pCellcustomerAddress.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellcustomerAddress.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellcustomerAddress.setColspan(2);
                    tableForCustomerDetails.addCell(pCellcustomerAddress);

                    addCustomerAddress = false;
                } //#5 Adding CNIC
                else if (addCustomerCnic) {

                    PdfPCell pCellcustomerCnic = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                    pCellcustomerCnic.setBackgroundColor(Color.WHITE);
                    pCellcustomerCnic.setFixedHeight(15f);
                    pCellcustomerCnic.setBorderColor(Color.WHITE);
                    pCellcustomerCnic.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellcustomerCnic.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellcustomerCnic.setColspan(2);
                    tableForCustomerDetails.addCell(pCellcustomerCnic);

                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell pCellsalesName = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    pCellsalesName.setBackgroundColor(Color.WHITE);
                    pCellsalesName.setFixedHeight(15f);
                    pCellsalesName.setBorderColor(Color.WHITE);
                    pCellsalesName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellsalesName.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellsalesName.setColspan(2);
                    tableForCustomerDetails.addCell(pCellsalesName);
                    addSalesman = false;
                }
                if (addCustomerCnic) {

                    PdfPCell pCellcustomerCnic = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                    pCellcustomerCnic.setBackgroundColor(Color.WHITE);
                    pCellcustomerCnic.setFixedHeight(15f);
                    pCellcustomerCnic.setBorderColor(Color.WHITE);
                    pCellcustomerCnic.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellcustomerCnic.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellcustomerCnic.setColspan(3);
                    tableForCustomerDetails.addCell(pCellcustomerCnic);

                    addCustomerCnic = false;
                } else if (addSalesman) {
                    PdfPCell pCellsalesName = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    pCellsalesName.setBackgroundColor(Color.WHITE);
                    pCellsalesName.setFixedHeight(15f);
                    pCellsalesName.setBorderColor(Color.WHITE);
                    pCellsalesName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellsalesName.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellsalesName.setColspan(3);
                    tableForCustomerDetails.addCell(pCellsalesName);
                    addSalesman = false;
                }

                if (addSalesman) {
                    PdfPCell pCellsalesName = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                    pCellsalesName.setBackgroundColor(Color.WHITE);
                    pCellsalesName.setFixedHeight(15f);
                    pCellsalesName.setBorderColor(Color.WHITE);
                    pCellsalesName.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellsalesName.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellsalesName.setColspan(3);
                    tableForCustomerDetails.addCell(pCellsalesName);
                    addSalesman = false;
                }
                if (!description.isEmpty()) {
                    PdfPCell pCellDescription = new PdfPCell(new Phrase("تفصیل: " + description, font4));
                    pCellDescription.setBackgroundColor(Color.WHITE);
                    pCellDescription.setFixedHeight(15f);
                    pCellDescription.setBorderColor(Color.WHITE);
                    pCellDescription.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pCellDescription.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    pCellDescription.setColspan(3);
                    tableForCustomerDetails.addCell(pCellDescription);
                }

            }

            // The indices are fixed: 2 Uom, 3 Batch, 4 Expiry, 6 Bonus, 8 Tax, 9 Discount. Header
            // and data cells must keep this order, and the Urdu arrays keep it reversed.
            float[] columnWidth = new float[]{8f, 25f, 10f, 10f, 11f, 10f, 10f, 10f, 10f, 10f, 10f}; //11 Columns
            float[] columnWidthUrdu = new float[]{10f, 10f, 10f, 10f, 10f, 10f, 11f, 10f, 10f, 25f, 8f}; // 11 Columns

            try {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_bonus_qty, show_uom, show_tax, show_batch_no, show_discount, show_expiry FROM tbl_setting");

                    boolean v_showUOM = true;
                    boolean v_showBatchNo = true;
                    boolean v_showBonus = true;
                    boolean v_showTax = true;
                    boolean v_showExpiry = false;
                    String v_showDiscount = "";

                    if (rs.next()) {
                        v_showUOM = (rs.getBoolean("show_uom"));
                        v_showBatchNo = (rs.getBoolean("show_batch_no"));
                        v_showBonus = (rs.getBoolean("show_bonus_qty"));
                        v_showTax = (rs.getBoolean("show_tax"));
                        v_showDiscount = (hTrans.transToEng(rs.getString("show_discount")));
                        v_showExpiry = (rs.getBoolean("show_expiry"));
                    }

                    boolean hasTaxValue = false;
                    boolean hasDiscountValue = false;

                    // This scan reads tbl_invoice_detail, not the return detail table used for the
                    // rows below, so the tax and discount flags come from that table.
                    String query = "SELECT tax, discount, discount_in_amt FROM tbl_invoice_detail WHERE invoice_id = '" + model.getClmNo1() + "'";

                    ResultSet rsData = dbCon.csExecuteQuery(con, query);

                    while (rsData.next()) {
                        if (rsData.getDouble("tax") != 0) {
                            hasTaxValue = true;
                        }
                        if (rsData.getDouble("discount") != 0 || rsData.getDouble("discount_in_amt") != 0) {
                            hasDiscountValue = true;
                        }

                        // Stops early because both flags only ever turn on, so further rows cannot
                        // change them.
                        if (hasTaxValue && hasDiscountValue) {
                            break; // No need to check further
                        }
                    }

                    // Hide columns based on conditions
                    if (!v_showUOM) {
                        columnWidth[2] = 0f;
                    }
                    if (!v_showBatchNo) {
                        columnWidth[3] = 0f;
                    }
                    if (!v_showExpiry) {
                        columnWidth[4] = 0f;
                    }

                    if (!v_showBonus) {
                        columnWidth[6] = 0f;
                    }
                    // Check if Tax column needs to be hidden
                    if (!v_showTax && !hasTaxValue) {
                        columnWidth[8] = 0f;  // Tax column
                    }

                    // Check if Discount column needs to be hidden for both cases
                    if (v_showDiscount.equals("Always Hide")) {
                        columnWidth[9] = 0f;  // Discount column
                    } else if (v_showDiscount.equals("Show When Used")) {
                        if (!hasDiscountValue) {
                            columnWidth[9] = 0f;  // Hide Discount column if discount is zero
                        }
                    }

                    // The Urdu widths mirror the English ones index by index, so hidden columns
                    // stay hidden after the table is reversed for right-to-left. This copy runs
                    // only when the settings connection succeeds. Otherwise the Urdu array keeps
                    // its defaults.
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
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            PdfPTable myReportTable = new PdfPTable(11); //11 Columns
            // These are the English widths. The Urdu branch replaces them with the mirrored array
            // below.
            myReportTable.setTotalWidth(columnWidth);
            myReportTable.setSpacingBefore(10);
            myReportTable.setSpacingAfter(10);
            myReportTable.setWidthPercentage(110f);

            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.setWidths(columnWidthUrdu);
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مکمل رقم"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بونس کی مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("ایکسپائری"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ #"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("یونٹ"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("چیز"));
                myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));
            } else {
                myReportTable.addCell(reportsFun.tHeaderCellEng("#"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Items"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Uom"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Batch #"));

                myReportTable.addCell(reportsFun.tHeaderCellEng("Expiry"));

                myReportTable.addCell(reportsFun.tHeaderCellEng("R.Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Bonus Qty"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Amount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Tax (%)"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Discount"));
                myReportTable.addCell(reportsFun.tHeaderCellEng("Total Amt"));

            }
            Formatter formatter = new Formatter();
            int srNo = 0;
            double totalQty = 0;
            double totalAmount = 0;
            double totalBonusQty = 0;
            double totalDiscount = 0;
            double totalTax = 0;

            // Declared outside the loop and overwritten on every row, so it only ever holds the
            // tax of the current row.
            double taxInRupees = 0;
            try (Connection con = dbCon.getConnection()) {

                String query = "SELECT p.p_name, p.sale_type, i.batch_no, i.qty, i.bonus_qty, i.amt, i.price, i.tax, i.discount, i.discount_in_amt, i.mrp, u.category_name, "
                        + "(SELECT s.expiry_date FROM tbl_stock s WHERE s.product_id = i.product_id AND s.batch_no = i.batch_no "
                        + "AND s.stock_type IN ('Opening Stock', 'Stock In', 'Purchase') "
                        + "ORDER BY s.id DESC LIMIT 1) AS expiry_date "
                        + "FROM tbl_invoice_return_detail AS i "
                        + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                        + "INNER JOIN tbl_uom AS u ON i.uom = u.id "
                        + "WHERE i.invoice_id = '" + model.getClmNo1() + "' ";

                ResultSet rs = dbCon.csExecuteQuery(con, query);
                while (rs.next()) {
                    srNo++;

                    String saleType = rs.getString("sale_type");
                    double qty = rs.getDouble("qty");
                    double bonusQty = rs.getDouble("bonus_qty");
                    totalBonusQty += bonusQty;
                    double totalAmt = rs.getDouble("amt");
                    totalQty += qty;
                    totalAmount += totalAmt;
                    double discount = (rs.getDouble("discount"));
                    double discountInRupees = rs.getDouble("discount_in_amt");
                    double taxInPercent = rs.getDouble("tax");
                    double price = rs.getDouble("price");
                    double mrpPrice = rs.getDouble("mrp");

                    if ("3rd Schedule Goods".equals(saleType)) {
                        // For this sale type the tax is taken out of the MRP, which already
                        // includes tax. Example: MRP 118 at 18% gives 118 - 118 / 1.18 = 18 per
                        // unit, times qty.
                        taxInRupees = qty * (mrpPrice - (mrpPrice / (1 + (taxInPercent / 100))));
                    } else {
                        // Other lines add tax on top of price times qty. Example: price 100, qty
                        // 2, 18% gives 36.
                        taxInRupees = ((price * qty) * taxInPercent) / 100;
                    }

                    totalTax += taxInRupees;
                    // The percentage discount is taken off price times qty plus tax, as the
                    // return entry takes it, then the flat discount is added. Example: price 100,
                    // qty 3 and tax 10% give 330, so 10% is 33 and 100% is 330; with
                    // discount_in_amt 5 the line adds 5 more.
                    totalDiscount += ((price * qty + taxInRupees) * discount / 100) + discountInRupees;

                    // The Urdu cells are added in reverse column order so they line up with the
                    // mirrored header.
                    if ("Urdu".equals(hModel.getLanguageName())) {

                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(totalAmt).toPlainString()));

                        // if discount is not 0 then show discount_in_per with % else show discount_in_amt
                        if (rs.getDouble("discount") > 0) {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%"));
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString()));
                        }

                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxInPercent).toPlainString() + "%"
                                + " [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));

                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(price).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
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
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getQtyVal(bonusQty).toPlainString()));
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(price).toPlainString()));

                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(taxInPercent).toPlainString()
                                + "%" + " [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));

                        // if discount is not 0 then show discount_in_per with % else show discount_in_amt
                        if (rs.getDouble("discount") > 0) {
                            myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("discount")).toPlainString() + "%"));
                        } else {
                            myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString()));
                        }
                        myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(totalAmt).toPlainString()));
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The totals row spans 5 plus 6 cells to fill all 11 columns. The Urdu order is the
            // English order reversed.
            if ("Urdu".equals(hModel.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل", 5));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total", 5));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalBonusQty).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalTax).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalDiscount).toPlainString(), 1));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAmount).toPlainString(), 1));
            }

            PdfPTable invoiceInformationTable = new PdfPTable(2);
            invoiceInformationTable.setWidthPercentage(50);
            invoiceInformationTable.setTotalWidth(new float[]{25f, 25f});

            double totalInvoiceAmount = 0;
            double totalInvoiceDiscount = 0;
            double totalInvoiceCharges = 0;
            double totalInvoiceTaxInPer = 0;
            double totalInvoiceTaxInRs = 0;
            double totalAmountAfterCharges = 0;
            double invoiceAmountPaid = 0;
            double totalInvoiceAmountRemaining = 0;
            double latestInvoiceBalance = 0;
            double customerBalanceWithInvoice = 0;
            double customerBalanceWithoutInvoice = 0;
            String fbrInvoiceNo = "";

            try (Connection con = dbCon.getConnection()) {

                String query1 = "SELECT * FROM tbl_invoice_return WHERE invoice_id='" + model.getClmNo1() + "' ";

                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);

                // Invoice ids are expected to be unique. If several rows match, the last one wins.
                while (rs1.next()) {
                    totalInvoiceAmount = rs1.getDouble("total");
                    totalInvoiceDiscount = rs1.getDouble("discount");
                    totalInvoiceCharges = rs1.getDouble("charges");
                    totalInvoiceTaxInPer = rs1.getDouble("tax");
                    // Backs the tax amount out of a payable that already includes tax. Example:
                    // payable 118 at 18% gives 118 / 118 * 18 = 18. A tax of -100 would divide by
                    // zero.
                    totalInvoiceTaxInRs = (rs1.getDouble("payable") / (rs1.getDouble("tax") + 100)) * rs1.getDouble("tax");
                    invoiceAmountPaid = rs1.getDouble("paid");
                    totalInvoiceAmountRemaining = rs1.getDouble("balance");

                    // Charges are added before the discount and tax are applied, so a percentage
                    // discount also applies to the charges.
                    double afterCharges = totalInvoiceAmount + totalInvoiceCharges;

                    // if no discount amount is set, derive it from discount_in_per
                    if (rs1.getDouble("discount") <= 0) {
                        totalInvoiceDiscount = (afterCharges * rs1.getDouble("discount_in_per")) / 100;
                    } else {
                        totalInvoiceDiscount = rs1.getDouble("discount");
                    }
                    // The result is net plus tax on net, where net is the total plus charges minus
                    // the discount. Example: 1000 + 50 - 105 = 945, and at 10% tax that gives 945
                    // + 94.5 = 1039.5.
                    totalAmountAfterCharges = (afterCharges - totalInvoiceDiscount) + ((afterCharges - totalInvoiceDiscount) * totalInvoiceTaxInPer) / 100;

                    fbrInvoiceNo = rs1.getString("fbr_invoice_no");
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            double totalCustomerAmountBalance = calcTotalBalance(customerId, model.getClmNo1());
            // Computed as the balance before this return minus the row's stored balance. This is
            // the value labelled Total Payable.
            double grandInvoiceAmount = totalCustomerAmountBalance - totalInvoiceAmountRemaining;

            PdfPCell totalAmountCells;
            PdfPCell totalAmountCellsData;
            PdfPCell totalDiscountCells;
            PdfPCell totalDiscountCellsData;
            PdfPCell totalChargesCells;
            PdfPCell totalChargesCellsData;
            PdfPCell totalTaxCells;
            PdfPCell totalTaxCellsData;

            PdfPCell totalAmountAfterDiscountCells;
            PdfPCell totalAmountAfterDiscountCellsData;

            PdfPCell totalAmountPaidCells;
            PdfPCell totalAmountPaidCellsData;
            PdfPCell totalInvoiceAmountCells;
            PdfPCell totalInvoiceAmountCellsData;
            PdfPCell totalPreviousAmountCells;
            PdfPCell totalPreviousAmountCellsData;
            PdfPCell totalGrandAmountCells;
            PdfPCell totalGrandAmountCellsData;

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

                totalAmountPaidCells = new PdfPCell(new Phrase("Returned", ReportsFun.FONT_TEXT_NORMAL));
                totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCells = new PdfPCell(new Phrase("Invoice Amount", ReportsFun.FONT_TEXT_NORMAL));
                totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));
                totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_WHITE));
                totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(), ReportsFun.FONT_HEADER_WHITE));
            } else {
                // In the Urdu summary the value cell is added before the label, so it sits on the
                // left.
                totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(), new Font(bf, 12, Font.BOLD, Color.WHITE)));
                totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD)));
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
                totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "٪)", new Font(bf, 12, Font.NORMAL)));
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

            boolean showInvoiceDiscount = true;
            boolean showInvoiceCharges = true;
            boolean showInvoiceTax = true;
            boolean showInvoicePreviousBalance = true;

            try (Connection con = dbCon.getConnection()) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance FROM tbl_setting");

                if (rs.next()) {
                    showInvoiceDiscount = rs.getBoolean("show_invoice_discount");
                    showInvoiceCharges = rs.getBoolean("show_invoice_charges");
                    showInvoiceTax = rs.getBoolean("show_invoice_tax");
                    showInvoicePreviousBalance = (rs.getBoolean("show_invoice_previous_balance"));
                }

                // Rows with a value are always shown
                showInvoiceDiscount = showInvoiceDiscount || totalInvoiceDiscount > 0;
                showInvoiceCharges = showInvoiceCharges || totalInvoiceCharges > 0;
                showInvoiceTax = showInvoiceTax || totalInvoiceTaxInPer > 0 || totalInvoiceTaxInRs > 0;

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            totalAmountCells.setFixedHeight(22f);
            totalAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCells);

            totalAmountCellsData.setFixedHeight(22f);
            totalAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountCellsData);

            if (showInvoiceDiscount) {
                totalDiscountCells.setFixedHeight(22f);
                totalDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalDiscountCells);

                totalDiscountCellsData.setFixedHeight(22f);
                totalDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalDiscountCellsData);
            }

            if (showInvoiceCharges) {
                totalChargesCells.setFixedHeight(22f);
                totalChargesCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalChargesCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalChargesCells);

                totalChargesCellsData.setFixedHeight(22f);
                totalChargesCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalChargesCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalChargesCellsData);
            }

            if (showInvoiceTax) {

                totalTaxCells.setFixedHeight(22f);
                totalTaxCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalTaxCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalTaxCells);

                totalTaxCellsData.setFixedHeight(22f);
                totalTaxCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalTaxCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalTaxCellsData);
            }

            totalAmountAfterDiscountCells.setFixedHeight(22f);
            totalAmountAfterDiscountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCells.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCells);

            totalAmountAfterDiscountCellsData.setFixedHeight(22f);
            totalAmountAfterDiscountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountAfterDiscountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalAmountAfterDiscountCellsData.setBackgroundColor(Color.GRAY);
            invoiceInformationTable.addCell(totalAmountAfterDiscountCellsData);

            totalAmountPaidCells.setFixedHeight(22f);
            totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCells);

            totalAmountPaidCellsData.setFixedHeight(22f);
            totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalAmountPaidCellsData);

            totalInvoiceAmountCells.setFixedHeight(22f);
            totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCells);

            totalInvoiceAmountCellsData.setFixedHeight(22f);
            totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
            invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

            // Previous balance and Total Payable are shown or hidden together.
            if (showInvoicePreviousBalance) {
                totalPreviousAmountCells.setFixedHeight(22f);
                totalPreviousAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalPreviousAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalPreviousAmountCells);

                totalPreviousAmountCellsData.setFixedHeight(22f);
                totalPreviousAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalPreviousAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                invoiceInformationTable.addCell(totalPreviousAmountCellsData);

                totalGrandAmountCells.setFixedHeight(22f);
                totalGrandAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalGrandAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalGrandAmountCells.setBackgroundColor(Color.GRAY);
                invoiceInformationTable.addCell(totalGrandAmountCells);

                totalGrandAmountCellsData.setFixedHeight(22f);
                totalGrandAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                totalGrandAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                totalGrandAmountCellsData.setBackgroundColor(Color.GRAY);
                invoiceInformationTable.addCell(totalGrandAmountCellsData);
            }

            PdfPTable tableConcatenate = new PdfPTable(2);
            tableConcatenate.setTotalWidth(new float[]{60f, 50f});
            tableConcatenate.setWidthPercentage(110f);

            // An empty left cell pushes the summary table to the right half.
            PdfPCell customerBalanceTableCell = new PdfPCell();
            customerBalanceTableCell.setPaddingRight(5);
            customerBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            tableConcatenate.addCell(customerBalanceTableCell);

            PdfPCell invoiceBalanceTableCell = new PdfPCell(invoiceInformationTable);
            invoiceBalanceTableCell.setBorder(PdfPCell.NO_BORDER);
            invoiceBalanceTableCell.setPaddingLeft(5);
            tableConcatenate.addCell(invoiceBalanceTableCell);

            document.add(tableForCustomerDetails);
            document.add(myReportTable);
            document.add(tableConcatenate);

            // The FBR block appears only for invoices with an FBR number. The QR code encodes that
            // number.
            if (fbrInvoiceNo != null && !fbrInvoiceNo.isEmpty()) {

                PdfPTable pdfTableFBR = new PdfPTable(3);
                pdfTableFBR.setWidthPercentage(110f);
                pdfTableFBR.setTotalWidth(new float[]{25f, 25f, 60f});
                pdfTableFBR.setSpacingBefore(10f);

                Image imgFBRLogo = Image.getInstance(getClass().getResource(isDigitalInvoicing ? "/assets/image/FBRDigitalLogo.jpg" : "/assets/image/FBRLogo.png"));
                imgFBRLogo.scaleAbsolute(80f, 80f);

                PdfPCell pCellFBRLogo = new PdfPCell(imgFBRLogo);
                pCellFBRLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellFBRLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pCellFBRLogo.setRowspan(2);
                pdfTableFBR.addCell(pCellFBRLogo);

                BarcodeQRCode barcodeQRCode = new BarcodeQRCode(fbrInvoiceNo, 99, 99, null);

                Image imgQRCode = Image.getInstance(barcodeQRCode.createAwtImage(Color.BLACK, Color.WHITE), null);

                PdfPCell pCellQrCode = new PdfPCell(imgQRCode);
                pCellQrCode.setHorizontalAlignment(Element.ALIGN_CENTER);
                pCellQrCode.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pCellQrCode.setRowspan(2);
                pdfTableFBR.addCell(pCellQrCode);

                PdfPCell pCellFBRInvoiceNo = new PdfPCell(new Phrase("FBR Invoice # \n " + fbrInvoiceNo, ReportsFun.FONT_HEADER_BLACK_LARGE));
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
            document.close();

            if (Setting.WEB_RUN) {

                // The footer pass writes the finished document to the stream.
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15f);
                // The public file link is created after the UI update. If the URL fails, a null
                // path is passed to openReport.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {

                    String path = null;

                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    reportsFun.openReport(path);
                });

            } else if (Setting.IS_DESKTOP) {
                byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream,
                        writer.getPageSize().getWidth() - 35, 15f);
                reportsFun.openReport(byteArrayOutputStream);

            } else {

                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream,
                        writer.getPageSize().getWidth() - 35, 15f);
                Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
            }

        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Sums the customer's ledger amounts and returns the balance before this return. It finds the
     * ledger row whose description reads "Invoice Return # <id> (Cash)" or "(Bank)". When that row
     * exists, only rows with a smaller id are summed. When no such row exists, every row for the
     * customer is summed. A SQL failure is logged, and the method returns whatever was computed so
     * far, possibly 0.0.
     */
    private double calcTotalBalance(int customerId, int invoiceId) {

        double totalBalance = 0.0;

        String ledgerIdCondition = "";

        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Invoice Return # " + invoiceId + " (Cash)' "
                    + " OR description = 'Invoice Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            // The result is unordered, so if both a Cash and a Bank row match, whichever comes
            // back first sets the cutoff.
            if (rs.next()) {
                // only ledger entries before this return count towards the balance
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            // SUM over no rows gives SQL NULL, and getDouble reads NULL as 0, so a customer with
            // no ledger rows has a balance of 0.
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return totalBalance;
    }

}
