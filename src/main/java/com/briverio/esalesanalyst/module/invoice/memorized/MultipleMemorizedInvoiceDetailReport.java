package com.briverio.esalesanalyst.module.invoice.memorized;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 *
 * Name :- Multiple Memorized Sales Invoice Detail Report
 */
public class MultipleMemorizedInvoiceDetailReport {

    private final ObservableList<MemorizedInvoiceDetailModel> model;
    private File file = null;
    private final Model hModel;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    private final Trans hTrans;

    public MultipleMemorizedInvoiceDetailReport(Model _hModel, TableView<MemorizedInvoiceDetailModel> table) {
        this.hModel = _hModel;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(hModel);
        this.hTrans = new Trans(hModel);
        this.model = table.getItems();

    }

    /**
     * This builds one PDF that holds every memorized invoice ticked in the table, then opens it
     * according to the platform. SQL failures are logged and leave their section blank or at 0, so
     * the page is still drawn.
     */
    public void reportGenerate() {
        ReportsFun reportsFun = new ReportsFun(hModel);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        String salesName = "";
        SQL sql = new SQL(hModel);
        try {
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            } else {
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(service -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            }
            document.open();

            // Only rows ticked for printing are rendered. Each one becomes its own page, with a
            // page break after it.
            for (MemorizedInvoiceDetailModel model : this.model) {
                if (model.getClmPrintStatus().isSelected()) {

                    /*BELOW CODE IS USED ONLY FOR MULTIPLE INVOICE */
                    if (getMemorizedHeaderStatus()) {
                        reportsFun.reportHeader(document);
                    }
                    /*|END CODE| =========================== MULTIPLE */

                    BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, true);
                    Font font4 = new Font(bf, 11, Font.BOLD);

                    PdfPTable tableForTitle = new PdfPTable(1);
                    tableForTitle.setWidthPercentage(100f);
                    tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

                    if ("Urdu".equals(hModel.getLanguageName())) {
                        tableForTitle.addCell(reportsFun.headerTextUrdu("انوائس کی یادداشت کی رپورٹ"));
                    } else {
                        tableForTitle.addCell(reportsFun.headerTextEng("Invoice Memorize Report"));
                    }
                    tableForTitle.setWidthPercentage(100f);
                    document.add(tableForTitle);

                    PdfPTable tableForCustomerDetails = new PdfPTable(3);
                    // Set Column widths
                    float[] columnWidthcustom = new float[]{30f, 30f, 30f};
                    tableForCustomerDetails.setTotalWidth(columnWidthcustom);
                    tableForCustomerDetails.setWidthPercentage(110f);

                    String description = "";
                    salesName = "";

                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = executePrepared(con, "SELECT inv_description FROM tbl_memorize_invoice WHERE id=?", String.valueOf(model.getClmNo1()));
                        while (rs.next()) {
                            description = rs.getString("inv_description");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Customer information:
                    int customerId = 0;
                    String customerAddress = "", customerCnic = "";
                    boolean addCustomerAddress = false, addCustomerCnic = false, addSalesman = true;

                    try (Connection con = dbCon.getConnection()) {
                        String query34 = "SELECT id, address, cnic FROM tbl_customer WHERE name =" + sql.getPString(model.getClmCustomerName());
                        final ResultSet rs34 = dbCon.csExecuteQuery(con, query34);
                        // When several customers share the same name, the values from the last row
                        // win. An empty or null address or CNIC leaves its flag false, so that
                        // line is skipped.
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

                    // Table For Customer Details:
                    if ("English".equals(hModel.getLanguageName())) {

                        PdfPCell customerNameCell = new PdfPCell(new Phrase("Customer Name : " + model.getClmCustomerName(), ReportsFun.FONT_HEADER_BLACK4));
                        customerNameCell.setBackgroundColor(Color.WHITE);
                        customerNameCell.setFixedHeight(15);
                        customerNameCell.setBorderColor(Color.WHITE);
                        customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        customerNameCell.setColspan(2);
                        tableForCustomerDetails.addCell(customerNameCell);

                        PdfPCell invoiceNoCell = new PdfPCell(new Phrase("M. Invoice No : " + model.getClmNo1(), ReportsFun.FONT_HEADER_BLACK4));
                        invoiceNoCell.setBackgroundColor(Color.WHITE);
                        invoiceNoCell.setFixedHeight(15);
                        invoiceNoCell.setBorderColor(Color.WHITE);
                        invoiceNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tableForCustomerDetails.addCell(invoiceNoCell);

                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = executePrepared(con, "Select sales_man from vew_salesman_memorize_invoice WHERE id=?", String.valueOf(model.getClmNo1()));
                            while (rs.next()) {
                                salesName = rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // The address, CNIC and salesman lines fill the slots that are left in the
                        // three-column grid. Each flag is cleared once its line is printed, so the
                        // later chain prints whatever remains and every line appears at most once.
                        // The row order depends on which of these fields are present.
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

                        // Reached only when both the address and the CNIC took the earlier slots,
                        // so the salesman gets its own full-width row.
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
                        if (description != null && !description.isEmpty()) {
                            PdfPCell descriptionCell = new PdfPCell(new Phrase("Description: " + description, ReportsFun.FONT_HEADER_BLACK4));
                            descriptionCell.setBackgroundColor(Color.WHITE);
                            descriptionCell.setFixedHeight(15);
                            descriptionCell.setBorderColor(Color.WHITE);
                            descriptionCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            descriptionCell.setColspan(3);
                            tableForCustomerDetails.addCell(descriptionCell);

                        }

                    } else {

                        // In the Urdu branch, the invoice number comes before the customer name,
                        // and cells run right to left to match the Urdu layout.
                        PdfPCell invoiceNoCell = new PdfPCell(new Phrase("بل نمبر : " + model.getClmNo1(), font4));
                        invoiceNoCell.setBackgroundColor(Color.WHITE);
                        invoiceNoCell.setFixedHeight(15);
                        invoiceNoCell.setBorderColor(Color.WHITE);
                        invoiceNoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        invoiceNoCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                        tableForCustomerDetails.addCell(invoiceNoCell);

                        PdfPCell customerNameCell = new PdfPCell(new Phrase("گاہک کا نام : " + model.getClmCustomerName(), font4));
                        customerNameCell.setBackgroundColor(Color.WHITE);
                        customerNameCell.setFixedHeight(15);
                        customerNameCell.setBorderColor(Color.WHITE);
                        customerNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        customerNameCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                        customerNameCell.setColspan(2);
                        tableForCustomerDetails.addCell(customerNameCell);

                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = executePrepared(con, "Select sales_man from vew_salesman_memorize_invoice WHERE id=?", String.valueOf(model.getClmNo1()));
                            while (rs.next()) {
                                salesName = rs.getString("sales_man");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        PdfPCell dateCell = new PdfPCell(new Phrase("تاریخ : " + sql.getDateFormat(model.getClmDate()), font4));
                        dateCell.setBackgroundColor(Color.WHITE);
                        dateCell.setFixedHeight(15);
                        dateCell.setBorderColor(Color.WHITE);
                        dateCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        dateCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                        tableForCustomerDetails.addCell(dateCell);

                        if (addCustomerAddress) {
                            PdfPCell addressCell = new PdfPCell(new Phrase("پتہ: " + customerAddress, font4));
                            addressCell.setBackgroundColor(Color.WHITE);
                            addressCell.setFixedHeight(15);
                            addressCell.setBorderColor(Color.WHITE);
                            addressCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            addressCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                            addressCell.setColspan(2);
                            tableForCustomerDetails.addCell(addressCell);
                            addCustomerAddress = false;
                        } else if (addCustomerCnic) {
                            PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                            cnicCell.setBackgroundColor(Color.WHITE);
                            cnicCell.setFixedHeight(15);
                            cnicCell.setBorderColor(Color.WHITE);
                            cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cnicCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                            cnicCell.setColspan(2);
                            tableForCustomerDetails.addCell(cnicCell);
                            addCustomerCnic = false;
                        } else if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                            salesManCell.setColspan(2);
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false;
                        }

                        if (addCustomerCnic) {
                            PdfPCell cnicCell = new PdfPCell(new Phrase("CNIC / NTN: " + customerCnic, font4));
                            cnicCell.setBackgroundColor(Color.WHITE);
                            cnicCell.setFixedHeight(15);
                            cnicCell.setBorderColor(Color.WHITE);
                            cnicCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cnicCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                            cnicCell.setColspan(3);
                            tableForCustomerDetails.addCell(cnicCell);
                            addCustomerCnic = false;
                        } else if (addSalesman) {
                            PdfPCell salesManCell = new PdfPCell(new Phrase("سیلزمین کا نام : " + salesName, font4));
                            salesManCell.setBackgroundColor(Color.WHITE);
                            salesManCell.setFixedHeight(15);
                            salesManCell.setBorderColor(Color.WHITE);
                            salesManCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            salesManCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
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
                            salesManCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                            salesManCell.setColspan(3);
                            tableForCustomerDetails.addCell(salesManCell);
                            addSalesman = false;
                        }
                        if (description != null && !description.isEmpty()) {
                            PdfPCell descriptionCell = new PdfPCell(new Phrase("تفصیل: " + description, font4));
                            descriptionCell.setBackgroundColor(Color.WHITE);
                            descriptionCell.setFixedHeight(15);
                            descriptionCell.setBorderColor(Color.WHITE);
                            descriptionCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            descriptionCell.setRunDirection(com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
                            // As in the English branch, this cell spans all three columns.
                            descriptionCell.setColspan(3);
                            tableForCustomerDetails.addCell(descriptionCell);
                        }

                    }
                    tableForCustomerDetails.setWidthPercentage(110f);

                    // Products Information:
                    // Column widths for Products table
                    float[] columnWidth = {08f, 25f, 10f, 10f, 11f, 10f, 10f, 10f, 10f, 10f, 10f};
                    float[] columnWidthUrdu = {10f, 10f, 10f, 10f, 10f, 10f, 11f, 10f, 10f, 25f, 08f};

                    try {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_bonus_qty, show_uom, show_tax, show_batch_no, show_discount, show_expiry FROM tbl_setting");

                            // Default values to ensure safe execution
                            boolean showUom = true;
                            boolean showBatch = true;
                            boolean showBonus = true;
                            boolean showTax = true;
                            boolean showExpiry = false;
                            String showDiscount = "";

                            // If settings exist, override defaults
                            if (rs.next()) {
                                showUom = rs.getBoolean("show_uom");
                                showBatch = rs.getBoolean("show_batch_no");
                                showBonus = rs.getBoolean("show_bonus_qty");
                                showTax = rs.getBoolean("show_tax");
                                showDiscount = hTrans.transToEng(rs.getString("show_discount"));
                                showExpiry = rs.getBoolean("show_expiry");
                            }

                            // 1. Check actual data usage
                            boolean hasTaxValue = false;
                            boolean hasDiscountValue = false;

                            // Query to get data regardless of settings
                            String query = "SELECT tax, discount, discount_in_amt FROM tbl_memorize_invoice_detail "
                                    + "WHERE invoice_id = ?";
                            ResultSet rsData = executePrepared(con, query, String.valueOf(model.getClmNo1()));

                            // Scan the results for ANY non-zero tax or discount
                            while (rsData.next()) {
                                // A non-zero value in any line forces the tax column to stay
                                // visible even when the setting hides it. The discount column
                                // follows the same rule only in "Show When Used" mode.
                                if (rsData.getDouble("tax") != 0) {
                                    hasTaxValue = true;
                                }

                                if (rsData.getDouble("discount") != 0 || rsData.getDouble("discount_in_amt") != 0) {
                                    hasDiscountValue = true;
                                }

                                // Optimization: if both are already found true, we can stop looking
                                if (hasTaxValue && hasDiscountValue) {
                                    break;
                                }
                            }

                            // 2. Hide columns according to settings and actual data usage
                            if (!showUom) {
                                // Column index 2 (UOM)
                                columnWidth[2] = 0;
                            }

                            if (!showBatch) {
                                // Column index 3 (Batch)
                                columnWidth[3] = 0;
                            }

                            if (!showExpiry) {
                                // Column index 4 (Expiry)
                                columnWidth[4] = 0;
                            }

                            if (!showBonus) {
                                // Column index 6 (Bonus Qty)
                                columnWidth[6] = 0;
                            }

                            // Tax Logic
                            if (!showTax && !hasTaxValue) {
                                columnWidth[8] = 0; // Column index 8
                            }

                            // Discount Logic
                            if (showDiscount.equals("Always Hide")) {
                                columnWidth[9] = 0;
                            } else if (showDiscount.equals("Show When Used")) {
                                if (!hasDiscountValue) {
                                    columnWidth[9] = 0;
                                }
                            }
                            // The Urdu table lists its eleven columns in reverse order, so each
                            // Urdu width is the English width at the mirrored index (Urdu i =
                            // English 10 - i). Hidden columns therefore stay hidden in both
                            // layouts, but only if this copy runs after every zeroing step above.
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

                    PdfPTable myReportTable = new PdfPTable(11);
                    // Both width arrays must keep exactly eleven entries to match the
                    // eleven-column table. A zero width hides a column but still takes a cell from
                    // every row, so header, data and total rows must each add all eleven cells in
                    // the same order as the width arrays.
                    myReportTable.setTotalWidth(columnWidth);
                    // Table For Alignment Of Column's Name
                    if ("Urdu".equals(hModel.getLanguageName())) {
                        myReportTable.setTotalWidth(columnWidthUrdu);
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("مکمل رقم"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("ڈسکاؤنٹ"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("ٹیکس (%)"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("قیمت"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("بونس کی مقدار"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("مقدار"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("ایکسپائری"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("بیچ #"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("\u06cc\u0648\u0646\u0679"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("چیز"));
                        myReportTable.addCell(reportsFun.tHeaderCellUrdu("#"));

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
                    // Set cell properties for spacing-----------------------------------------------------------------------------
                    myReportTable.setSpacingBefore(10f);
                    myReportTable.setSpacingAfter(10f);
                    myReportTable.setWidthPercentage(110f);

                    // Local Variables For Summation----------------------------------------------------------------------------------
                    Formatter formatter = new Formatter();
                    int srNo = 0;
                    double totalQty = 0;
                    double totalAmount = 0;
                    double totalBonusQty = 0;
                    double totalDiscount = 0;
                    double totalTax = 0;
                    double taxInPercent = 0.0;
                    double discount = 0.0, discountInRupees = 0.0;
                    double qty = 0.0, bonusQty = 0.0, totalAmt = 0.0;
                    double taxInRupees = 0;
                    double price = 0.0;
                    double mrpPrice;
                    String saleType;

                    try (Connection con = dbCon.getConnection()) {
                        String query = "SELECT p.p_name, p.sale_type, i.qty, i.bonus_qty, i.price, i.tax, "
                                + "i.discount, i.discount_in_amt, i.amt, i.batch_no, i.mrp, u.category_name, "
                                + "(SELECT s.expiry_date FROM tbl_stock s "
                                + "WHERE s.product_id = i.p_id AND s.batch_no = i.batch_no "
                                + "AND s.stock_type IN ('Opening Stock', 'Stock In', 'Purchase') "
                                + "ORDER BY s.id DESC LIMIT 1) AS expiry_date "
                                + "FROM tbl_memorize_invoice_detail AS i "
                                + "INNER JOIN tbl_product AS p ON i.p_id = p.id "
                                + "INNER JOIN tbl_uom AS u ON i.uom = u.id "
                                + "WHERE i.invoice_id=? ";

                        final ResultSet rs = executePrepared(con, query, String.valueOf(model.getClmNo1()));

                        while (rs.next()) {
                            srNo++;
                            // Fetch values from result set
                            saleType = rs.getString("sale_type");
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

                            if ("3rd Schedule Goods".equals(saleType)) {
                                // For 3rd schedule goods, the tax is the share already included in the MRP
                                taxInRupees = qty * (mrpPrice - (mrpPrice / (1 + (taxInPercent / 100))));
                            } else {
                                // For normal products, tax is calculated on the sale price
                                taxInRupees = price * qty * taxInPercent / 100;
                            }
                            totalTax += taxInRupees;
                            // The line discount is a percentage of price * qty plus tax, as the
                            // invoice entry takes it, and any flat discount_in_amt is added to
                            // that. For example, price 100, qty 3 and tax 10% give 330, so 10% is
                            // 33 and 100% is 330.
                            totalDiscount += (price * qty + taxInRupees) * discount / 100 + discountInRupees;

                            // Formatting values based on the selected language
                            if ("Urdu".equals(hModel.getLanguageName())) {
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(totalAmt).toPlainString()));

                                if (discount > 0) {
                                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discount).toPlainString() + "%"));
                                } else {
                                    myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(discountInRupees).toPlainString()));
                                }
                                myReportTable.addCell(reportsFun.tDataCellUrdu(formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString() + "]"));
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
                                myReportTable.addCell(reportsFun.tDataCellEng((formatter.getAmtVal(taxInPercent).toPlainString() + "% [" + formatter.getAmtVal(taxInRupees).toPlainString()) + "]"));
                                if (discount > 0) {
                                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discount).toPlainString() + "%"));
                                } else {
                                    myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(discountInRupees).toPlainString()));
                                }
                                myReportTable.addCell(reportsFun.tDataCellEng(formatter.getAmtVal(totalAmt).toPlainString()));
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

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
                        // The English total amount uses the quantity format, while the Urdu row
                        // uses the amount format.
                        myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getQtyVal(totalAmount).toPlainString(), 1));

                    }
                    // Bills List End ===================================================================================

                    // Balance & Advise Details Start====================================================================
                    // Proffessional Customer Balance Table
                    PdfPTable balanceDetails = new PdfPTable(1);
                    float[] columnWidth01 = {07f};
                    balanceDetails.setTotalWidth(columnWidth01);
                    balanceDetails.setWidthPercentage(100f);
                    balanceDetails.setHorizontalAlignment(Element.ALIGN_LEFT);
                    // Note Details Fetch From DataBase
                    try (Connection con = dbCon.getConnection()) {

                        String query3 = "SELECT inv_note FROM tbl_memorize_invoice WHERE id=?"
                                + " AND inv_note_status = 'Show' ";
                        final ResultSet rs3 = executePrepared(con, query3, String.valueOf(model.getClmNo1()));

                        // The note block, including the signature, is added only when the invoice
                        // note status is 'Show'. Otherwise balanceDetails stays empty.
                        if (rs3.next()) {

                            /*Start Warranty & Note & Signature =========================== */
                            //Start Note ============================================================ 
                            if (!"Urdu".equals(hModel.getLanguageName())) {
                                balanceDetails.addCell(reportsFun.tHeaderCellEng("Disclaimer / Warranty / Note"));
                            }

                            // Note Description Result Show In PDf
                            PdfPCell cell = new PdfPCell(new Phrase(rs3.getString("inv_note"), ReportsFun.FONT_TEXT_NORMAL));
                            cell.setBackgroundColor(Color.WHITE);
                            cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                            cell.setVerticalAlignment(Element.ALIGN_TOP);
                            balanceDetails.addCell(cell);

                            // End Note ============================================================ 
                            // |END| Warranty & Note & Signature ========================= 
                            // Start Business_Image / Signature
                            Image businessImage = null;
                            // If several rows match, the last non-null signature is used.
                            ResultSet rs = executePrepared(con, "Select signature from tbl_expire_project WHERE business_name_and_id=?", String.valueOf(hModel.getBusinessId()));
                            while (rs.next()) {
                                if (rs.getBytes("signature") != null) {
                                    businessImage = Image.getInstance(rs.getBytes("signature"));
                                }
                            }
                            if (businessImage != null) {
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

                    // Proffesional Invoice Details Table Start ========================================== 
                    PdfPTable invoiceInformationTable = new PdfPTable(2);
                    invoiceInformationTable.setWidthPercentage(50f);
                    float[] columnWidth02 = new float[]{25f, 25f};
                    invoiceInformationTable.setTotalWidth(columnWidth02);

                    // Local valiables for summation--------------
                    double totalInvoiceAmount = 0.0, totalInvoiceDiscount = 0.0, totalInvoiceCharges = 0.0,
                            totalInvoiceTaxInPer = 0.0, totalInvoiceTaxInRs = 0.0, totalAmountAfterCharges = 0.0, invoiceAmountPaid = 0.0,
                            totalInvoiceAmountRemaining = 0.0, totalCustomerAmountBalance = 0.0;

                    // Total Amount Field Start===================================
                    double grandInvoiceAmount;
                    PdfPCell totalAmountCells, totalAmountCellsData, totalDiscountCells, totalDiscountCellsData, totalChargesCells,
                            totalChargesCellsData, totalTaxCells, totalTaxCellsData, totalAmountAfterDiscountCells, totalAmountAfterDiscountCellsData, totalAmountPaidCells,
                            totalAmountPaidCellsData, totalInvoiceAmountCells, totalInvoiceAmountCellsData, totalPreviousAmountCells, totalPreviousAmountCellsData,
                            totalGrandAmountCells, totalGrandAmountCellsData;

                    String query1 = "SELECT * FROM tbl_memorize_invoice WHERE id=? ";
                    // Proffesional Invoice Details Table Setting and Fetch Value From DataBase
                    try (Connection con = dbCon.getConnection()) {
                        final ResultSet rs1 = executePrepared(con, query1, String.valueOf(model.getClmNo1()));
                        while (rs1.next()) {
                            totalInvoiceAmount = rs1.getDouble("total");
                            totalInvoiceDiscount = rs1.getDouble("discount");
                            totalInvoiceCharges = rs1.getDouble("charges");
                            totalInvoiceTaxInPer = rs1.getDouble("tax");
                            // This treats payable as tax-inclusive and backs the tax out of it.
                            // For example, a payable of 1100 at 10% gives 1100 / 110 * 10 = 100.
                            totalInvoiceTaxInRs = (rs1.getDouble("payable") / (100 + rs1.getDouble("tax")) * rs1.getDouble("tax"));
                            invoiceAmountPaid = rs1.getDouble("paid");
                            totalInvoiceAmountRemaining = rs1.getDouble("balance");

                            totalAmountAfterCharges = totalInvoiceAmount + totalInvoiceCharges;
                            // A positive flat discount takes priority. Otherwise the percentage is
                            // applied to subtotal plus charges. For example, (1000 + 100) at 5%
                            // gives 55.
                            if (rs1.getDouble("discount") <= 0) {
                                totalInvoiceDiscount = (totalAmountAfterCharges * rs1.getDouble("discount_in_per") / 100);
                            } else {
                                totalInvoiceDiscount = rs1.getDouble("discount");
                            }
                            // Tax is applied after the discount. For example, (1100 - 55) = 1045
                            // at 10% gives 1045 + 104.5 = 1149.5.
                            totalAmountAfterCharges = (totalAmountAfterCharges - totalInvoiceDiscount) + ((totalAmountAfterCharges - totalInvoiceDiscount)
                                    * totalInvoiceTaxInPer / 100);

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // For an invoice that has a number, the previous balance only counts ledger
                    // rows older than the row that matches this invoice. If no such row is found,
                    // ledgerId stays 0 and the sum covers no rows, so the previous balance becomes
                    // 0.
                    if (model.getClmInvoiceNo() != null) {
                        int ledgerId = 0;
                        // ====== Fetch The Customer Ledger transaction ID of current invoice =====================
                        String query22 = "select id from tbl_customer_ledger WHERE customer_id=?"
                                + " AND description Like ?";

                        try (Connection con = dbCon.getConnection()) {
                            final ResultSet rs22 = executePrepared(con, query22, String.valueOf(customerId),
                                    "%Invoice # " + model.getClmInvoiceNo() + "%");
                            if (rs22.next()) {
                                ledgerId = rs22.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // ====== Fetch Customer last Previous Amount =================================
                        // Till Previous Customer Amount
                        String query23 = "select amount from tbl_customer_ledger WHERE customer_id='" + customerId
                                + "' AND id < " + ledgerId;

                        try (Connection con = dbCon.getConnection()) {
                            final ResultSet rs23 = dbCon.csExecuteQuery(con, query23);
                            while (rs23.next()) {
                                totalCustomerAmountBalance += rs23.getDouble("amount");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Total Customer Amount
                        String query23 = "select amount from tbl_customer_ledger WHERE customer_id='" + customerId + "'";

                        try (Connection con = dbCon.getConnection()) {
                            final ResultSet rs23 = dbCon.csExecuteQuery(con, query23);
                            while (rs23.next()) {
                                totalCustomerAmountBalance += rs23.getDouble("amount");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    // The payable total equals this invoice's remaining balance plus the
                    // customer's earlier balance.
                    grandInvoiceAmount = totalInvoiceAmountRemaining + totalCustomerAmountBalance;
                    if ("English".equals(hModel.getLanguageName())) {

                        // Creating Invoice Information Table Cells
                        totalAmountCells = new PdfPCell(new Phrase("Subtotal", ReportsFun.FONT_HEADER_WHITE));
                        totalAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(),
                                ReportsFun.FONT_HEADER_WHITE));

                        totalDiscountCells = new PdfPCell(new Phrase("Discount", ReportsFun.FONT_TEXT_NORMAL));
                        totalDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(),
                                ReportsFun.FONT_TEXT_NORMAL));

                        totalChargesCells = new PdfPCell(new Phrase("Charges", ReportsFun.FONT_TEXT_NORMAL));
                        totalChargesCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(),
                                ReportsFun.FONT_TEXT_NORMAL));

                        totalTaxCells = new PdfPCell(new Phrase("Tax" + " (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "%)",
                                ReportsFun.FONT_TEXT_NORMAL));
                        totalTaxCellsData = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(), ReportsFun.FONT_TEXT_NORMAL));

                        totalAmountAfterDiscountCells = new PdfPCell(new Phrase("Total Amount", ReportsFun.FONT_HEADER_WHITE));
                        totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(),
                                ReportsFun.FONT_TEXT_NORMAL_WHITE));

                        totalAmountPaidCells = new PdfPCell(new Phrase("Paid Amount", ReportsFun.FONT_TEXT_NORMAL));
                        totalAmountPaidCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(),
                                ReportsFun.FONT_TEXT_NORMAL));

                        totalInvoiceAmountCells = new PdfPCell(new Phrase("Invoice Amount", ReportsFun.FONT_TEXT_NORMAL));
                        totalInvoiceAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(),
                                ReportsFun.FONT_TEXT_NORMAL));
                        totalPreviousAmountCells = new PdfPCell(new Phrase("Previous Bal", ReportsFun.FONT_TEXT_NORMAL));
                        totalPreviousAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(),
                                ReportsFun.FONT_TEXT_NORMAL));
                        totalGrandAmountCells = new PdfPCell(new Phrase("Total Payable", ReportsFun.FONT_HEADER_WHITE));
                        totalGrandAmountCellsData = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(),
                                ReportsFun.FONT_HEADER_WHITE));
                    } else {
                        totalAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmount).toPlainString(),
                                new Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalAmountCellsData = new PdfPCell(new Phrase("کل", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceDiscount).toPlainString(),
                                new Font(bf, 12, Font.NORMAL)));
                        totalDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalDiscountCellsData = new PdfPCell(new Phrase("\u06a9\u0644 \u0631\u0639\u0627\u064a\u062a", new Font(bf, 12, Font.NORMAL)));
                        totalDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalChargesCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceCharges).toPlainString(),
                                new Font(bf, 12, Font.NORMAL)));
                        totalChargesCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalChargesCellsData = new PdfPCell(new Phrase("اخراجات", new Font(bf, 12, Font.NORMAL)));
                        totalChargesCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalTaxCells = new PdfPCell(new Phrase(formatter.getAmtVal(totalInvoiceTaxInRs).toPlainString(),
                                new Font(bf, 12, Font.NORMAL)));
                        totalTaxCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalTaxCellsData = new PdfPCell(new Phrase("ٹیکس (" + formatter.getAmtVal(totalInvoiceTaxInPer).toPlainString() + "\u066a):",
                                new Font(bf, 12, Font.NORMAL)));
                        totalTaxCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalAmountAfterDiscountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalAmountAfterCharges).toPlainString(),
                                new Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountAfterDiscountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalAmountAfterDiscountCellsData = new PdfPCell(new Phrase("مجموعی رقم", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalAmountAfterDiscountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalAmountPaidCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(invoiceAmountPaid).toPlainString(),
                                new Font(bf, 12, Font.NORMAL)));
                        totalAmountPaidCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalAmountPaidCellsData = new PdfPCell(new Phrase("ادائیگی کی رقم ", new Font(bf, 12, Font.NORMAL)));
                        totalAmountPaidCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalInvoiceAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalInvoiceAmountRemaining).toPlainString(),
                                new Font(bf, 12, Font.NORMAL)));
                        totalInvoiceAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalInvoiceAmountCellsData = new PdfPCell(new Phrase("بل کی رقم", new Font(bf, 12, Font.NORMAL)));
                        totalInvoiceAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                        totalPreviousAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(totalCustomerAmountBalance).toPlainString(),
                                new Font(bf, 12, Font.NORMAL)));
                        totalPreviousAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalPreviousAmountCellsData = new PdfPCell(new Phrase("پچھلا بیلنس", new Font(bf, 12, Font.NORMAL)));
                        totalPreviousAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalGrandAmountCells = new PdfPCell(new Phrase(formatter.getValWithoutDecimal(grandInvoiceAmount).toPlainString(),
                                new Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalGrandAmountCells.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        totalGrandAmountCellsData = new PdfPCell(new Phrase("کل قابل ادائیگی", new Font(bf, 12, Font.BOLD, Color.WHITE)));
                        totalGrandAmountCellsData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    }

                    boolean showInvoiceDiscount = true,
                            showInvoiceCharges = true,
                            showInvoiceTax = true,
                            showInvoicePreviousBalance = true;
                    // Settings Get the status
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance FROM tbl_setting");
                        if (rs.next()) {
                            showInvoiceDiscount = rs.getBoolean("show_invoice_discount");
                            showInvoiceCharges = rs.getBoolean("show_invoice_charges");
                            showInvoiceTax = rs.getBoolean("show_invoice_tax");
                            showInvoicePreviousBalance = rs.getBoolean("show_invoice_previous_balance");
                        }
                        // A section hidden by settings is still shown when this invoice has a
                        // non-zero value for it, so that amounts are never silently left out. The
                        // read order matters: this check needs the totals that were loaded from
                        // tbl_memorize_invoice above.
                        showInvoiceDiscount = showInvoiceDiscount || totalInvoiceDiscount > 0;
                        showInvoiceCharges = showInvoiceCharges || totalInvoiceCharges > 0;
                        showInvoiceTax = showInvoiceTax || totalInvoiceTaxInPer > 0 || totalInvoiceTaxInRs > 0;

                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Add cells to the table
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
                        // Add cells to the table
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
                    // This Is Compulsory...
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

                    // This Is Compulsory...
                    totalAmountPaidCells.setFixedHeight(22f);
                    totalAmountPaidCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountPaidCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalAmountPaidCells);
                    totalAmountPaidCellsData.setFixedHeight(22f);
                    totalAmountPaidCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalAmountPaidCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalAmountPaidCellsData);

                    // This Is Compulsory...
                    totalInvoiceAmountCells.setFixedHeight(22f);
                    totalInvoiceAmountCells.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalInvoiceAmountCells.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalInvoiceAmountCells);
                    totalInvoiceAmountCellsData.setFixedHeight(22f);
                    totalInvoiceAmountCellsData.setHorizontalAlignment(Element.ALIGN_CENTER);
                    totalInvoiceAmountCellsData.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    invoiceInformationTable.addCell(totalInvoiceAmountCellsData);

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
                    // | END TABLE | Proffessional Invoice Details Table Start ========================================== 
                    PdfPTable table_Concatenate = new PdfPTable(2);
                    float[] columnWidth_concatenate1 = new float[]{60f, 50f};
                    table_Concatenate.setTotalWidth(columnWidth_concatenate1);
                    table_Concatenate.setWidthPercentage(110f);

                    PdfPCell customer_Balance_table_Cell = new PdfPCell(balanceDetails);
                    customer_Balance_table_Cell.setPaddingRight(5);
                    customer_Balance_table_Cell.setBorder(Rectangle.NO_BORDER);
                    table_Concatenate.addCell(customer_Balance_table_Cell);
                    PdfPCell invoice_Balance_table_Cell = new PdfPCell(invoiceInformationTable);
                    invoice_Balance_table_Cell.setBorder(Rectangle.NO_BORDER);
                    invoice_Balance_table_Cell.setPaddingLeft(5);
                    table_Concatenate.addCell(invoice_Balance_table_Cell);
                    // Add the table to the document
                    document.add(tableForCustomerDetails);
                    // Concatenate the tables and add them to the document
                    document.add(myReportTable);
                    document.add(table_Concatenate);

                    // Add a page break here
                    document.newPage();

                }
            } //Loop End
            document.close();
            // In web and mobile runs, the footer pass writes the PDF to the output stream. Desktop
            // gets a new buffer back and opens it directly.
            if (Setting.WEB_RUN) {
                reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                // The public link is created after the UI update, when the file written above is
                // in place.
                WebAPI.getWebAPI(hModel.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(hModel.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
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
     * This binds every parameter as a string in the given order. The statement is not closed here,
     * so it lives as long as the caller's connection.
     */
    private ResultSet executePrepared(Connection con, String query, String... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    // Method To Check Memorized Invoice Header [Business Header Or Without Header]
    private boolean getMemorizedHeaderStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT memorized_business_header FROM tbl_setting");
            while (rs.next()) {
                if (rs.getString("memorized_business_header") == null) {
                    return true;
                } else if (rs.getString("memorized_business_header").equals("Without Business Header")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }
}
