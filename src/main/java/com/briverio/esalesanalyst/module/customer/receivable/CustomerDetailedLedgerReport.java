/*
 * Builds a landscape A4 PDF of one customer's receivable ledger and hands it to the platform's
 * viewer. reportGenrate takes the customer selected in the first table and looks up the address.
 * It sums ledger amounts dated before the chosen period to get an opening balance. It then walks
 * the rows shown in the second table, expanding invoice and return entries into product lines read
 * from their detail tables. The PDF always goes to an in-memory buffer first, and the platform
 * branch picked by Setting decides where the footer-stamped bytes land and how the report is
 * opened.
 */
package com.briverio.esalesanalyst.module.customer.receivable;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

public class CustomerDetailedLedgerReport {

    /**
     * Supplies only the selected customer (id, name, phone); its rows are read through the
     * four-argument CustomerLedgerModel constructor's fields.
     */
    private final TableView<CustomerLedgerModel> tblCustomerLedger;
    /**
     * Supplies the ledger rows printed, in their current table order, which also fixes the
     * running-balance order.
     */
    private final TableView<CustomerLedgerModel> tblCustomerLedger1;
    private final ComboBox<String> cbxSearchRecord;
    private final DatePicker dpkStartDate;
    private final DatePicker dpkEndDate;
    /**
     * Set only in the web branch; the deferred publish callback reads it after generation
     * finishes.
     */
    private File file = null;
    private Model model;
    private PlatformSpecific platformSpecific;
    private DbConnection dbCon;
    private Trans hTrans;


    /**
     * Controls are kept by reference, so the report uses their selection and dates at generation
     * time, not at construction.
     */
    public CustomerDetailedLedgerReport(Model model, TableView<CustomerLedgerModel> tblLedger,
                                        TableView<CustomerLedgerModel>  tblCustomerLedger1, ComboBox cbxSearchRecord, DatePicker dpkStartDate, DatePicker dpkEndDate) {
        this.model = model;
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.hTrans = new Trans(model);
        this.tblCustomerLedger = tblLedger;
        this.tblCustomerLedger1 = tblCustomerLedger1;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
    }

    public void reportGenrate() {
        ReportsFun reportsFun = new ReportsFun(model);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        try {
            DateTimeFormatter df = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // This local shadows the Model field, so the application Model (language, stage) is
            // reached as this.model for the rest of the method.
            CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
            // A4 rotated to landscape with 50pt margins on each side.
            Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);

            PdfWriter writer;

            // In every branch the writer targets the in-memory buffer; the file or chosen stream
            // only receives bytes later, when the footer step runs.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);

            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On mobile the viewer service supplies the destination stream; if the service or
                // stream is absent a RuntimeException is thrown, which the catch below does not
                // handle.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap((PdfViewerService service) -> service.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }

            // The document must be opened before anything is added, and the shared header is
            // written first.
            document.open();
            reportsFun.reportHeader(document);

            PdfPTable tableForTitle = new PdfPTable(1);
            tableForTitle.setWidthPercentage(100f);
            tableForTitle.setHorizontalAlignment(Element.ALIGN_CENTER);

            tableForTitle.addCell(customTitleHeight(hTrans.trans("accounts_receivable_details"), 20));

            document.add(tableForTitle);

            document.add(reportsFun.getDateHeader(cbxSearchRecord, dpkStartDate, dpkEndDate));


            // Ten columns: every row's cell spans must add up to 10 or the row is left incomplete.
            // Widths are relative units.
            PdfPTable myReportTable = new PdfPTable(10);
            reportsFun.setTotalWidthsOrReverse(myReportTable, new float[]{4f, 7f, 15f, 14f, 5f, 6f, 8f, 9f, 8f, 11f});
            myReportTable.setWidthPercentage(100f);
            myReportTable.setSpacingBefore(10f);
            myReportTable.setSpacingAfter(10f);
            if ("English".equals(this.model.getLanguageName())) {
                myReportTable.addCell(customCellHeight("Customer Name : " + model.getName() , 10, 20));
            } else {
                myReportTable.addCell(customCellHeight("گاہک کا نام : " + model.getName() , 10, 20));
            }
            String cnic = "",  address = "";
            Formatter formatter = new Formatter();
            SQL sql = new SQL(this.model);

            /*Customer Record*/
            try (Connection con = dbCon.getConnection()) {
                String qury1 = "SELECT cnic, address " +
                        "FROM tbl_customer " +
                        "WHERE id='" + model.getId() + "'";
                ResultSet rs1 = dbCon.csExecuteQuery(con, qury1);
                while (rs1.next()) {
                    cnic = rs1.getString("cnic");
                    address = rs1.getString("address");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Opening balance before the selected period
            double openingBalance = 0;
            String statement = "";
            LocalDate localDateForOpeningBalance = null;
            LocalDate localDate1 = LocalDate.now();
            // Each period picks a cutoff: daily is today, monthly the first of this month,
            // previous_month the first of last month, yearly January 1 and custom the start date.
            // Rows dated before the cutoff form the opening balance.
            String selectedItem = this.cbxSearchRecord.getSelectionModel().getSelectedItem();
            // The selection is compared with translated labels, so the match works in whichever
            // language the combo box shows.
            if (selectedItem.equals(hTrans.trans("daily"))) {
                statement = " AND date < '" + localDate1 + "' ";
                localDateForOpeningBalance = localDate1;
            } else if (selectedItem.equals(hTrans.trans("monthly"))) {
                // %02d pads the month so the string is a valid ISO date, for example month 3
                // becomes "03"; LocalDate.parse below needs that form.
                statement = " AND date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01");
            } else if (selectedItem.equals(hTrans.trans("previous_month"))) {
                LocalDate previousMonthStart = localDate1.minusMonths(1).withDayOfMonth(1);
                statement = " AND date < '" + previousMonthStart + "' ";
                localDateForOpeningBalance = previousMonthStart;
            } else if (selectedItem.equals(hTrans.trans("yearly"))) {
                localDateForOpeningBalance = LocalDate.parse(localDate1.getYear() + "-01-01");
                statement = " AND date < '" + localDate1.getYear() + "-01-01' ";
            } else if (selectedItem.equals(hTrans.trans("custom"))) {
                // Custom needs both pickers set; otherwise the statement stays empty and no
                // opening balance is computed.
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    localDateForOpeningBalance = this.dpkStartDate.getValue();
                    statement = " AND date < '" + this.dpkStartDate.getValue() + "'";
                }
            } else if (selectedItem.equals(hTrans.trans("overall"))) {
                statement = "";
                localDateForOpeningBalance = null;
            }

            // An empty statement (overall, or no match) skips the query and leaves the opening
            // balance at 0.
            if (!statement.isEmpty()) {
                try (Connection con = dbCon.getConnection()) {
                    // The customer id is taken from the selected row.
                    int customerId = model.getId();
                    // Sums signed amounts before the cutoff. If no rows match, SUM yields SQL
                    // NULL, which getDouble reads as 0.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) AS amt FROM tbl_customer_ledger WHERE customer_id = '" + customerId + "'" + statement);
                    if (rs.next()) {
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // The cutoff date is shown in the balance label; with no cutoff the label has no date
            // part.
            String openingBalanceTitle = (localDateForOpeningBalance == null) ? "" : " (" + sql.getDateFormat(localDateForOpeningBalance) + ") ";


            // Urdu puts phone (4) before address (6), reversing the English order; both lines fill
            // exactly 10 columns.
            if ("Urdu".equals(this.model.getLanguageName())) {
                myReportTable.addCell(customCellHeight("فون نمبر : " + model.getPhone(), 4, 20));
                myReportTable.addCell(customCellHeight("پتہ : " + address, 6, 20));
                myReportTable.addCell(customCellHeight("تاریخ پر صارف کا بیلنس " + openingBalanceTitle + ": " + formatter.getAmtVal(openingBalance).toPlainString(), 10, 20));
            } else {
                myReportTable.addCell(customCellHeight("Address : " + address, 6, 20));
                myReportTable.addCell(customCellHeight("Phone No : " + model.getPhone(), 4, 20));
                myReportTable.addCell(customCellHeight("Customer Balance On Date " + openingBalanceTitle + ": " + formatter.getAmtVal(openingBalance).toPlainString(), 10, 20));
            }

            // A 5pt-high spacer across all 10 columns separates the customer block from the ledger
            // header.
            myReportTable.addCell(customCellHeight("", 10, 5));


            // Four header labels are fixed English strings; the others are translated.
            reportsFun.addTableRow(myReportTable,
                    reportsFun.tHeaderCellEng(hTrans.trans("serial")),
                    reportsFun.tHeaderCellEng(hTrans.trans("date")),
                    reportsFun.tHeaderCellEng(hTrans.trans("description")),
                    reportsFun.tHeaderCellEng("Product Name"),
                    reportsFun.tHeaderCellEng("QTY"),
                    reportsFun.tHeaderCellEng("Total"),

                    reportsFun.tHeaderCellEng(hTrans.trans("receivable")),
                    reportsFun.tHeaderCellEng(hTrans.trans("adjustment")),
                    reportsFun.tHeaderCellEng(hTrans.trans("balance")),
                    reportsFun.tHeaderCellEng(hTrans.trans("comment")));

            int srNo = 0;
            ObservableList<CustomerLedgerModel> ledgerItems = tblCustomerLedger1.getItems();
            double recAmout = 0;
            double adjAmout = 0;
            double perbalance = 0;
            double balance = 0;
            double totalReceivable = 0;
            double totalAdjustment = 0;
            double totalBalance = 0;
            for (CustomerLedgerModel model1 : ledgerItems) {
                srNo++;
                // Splits the signed amount into two columns: 50 becomes receivable 50 with
                // adjustment 0, and -30 becomes receivable 0 with adjustment 30.
                if (model1.getAmount() >= 0) {
                    adjAmout = 0;
                    recAmout = model1.getAmount();
                } else {
                    recAmout = 0;
                    adjAmout = model1.getAmount() * -1;
                }

                totalReceivable = totalReceivable + recAmout;
                totalAdjustment = totalAdjustment + adjAmout;

                // Running balance. With opening 100 and rows +50 then -30: the first row gives
                // 0+50-0+100=150, and after the reset below the second gives 150+0-30=120.
                balance = perbalance + recAmout - adjAmout + openingBalance;
                // The grand total shows the last running balance, not a sum; with no rows it stays
                // 0.
                totalBalance = (balance);
                perbalance = perbalance + recAmout - adjAmout + openingBalance;

                String desc = model1.getDescription();
                boolean hasDetails = false;
                List<String[]> detailRows = new ArrayList<>();
                
                try (Connection con = dbCon.getConnection()) {
                    String query = null;
                    // "Invoice Return #..." does not match this prefix, since the text differs
                    // after "Invoice ". For "Invoice #125 x", splitting on '#' and then on space
                    // gives "125".
                    if (desc.startsWith("Invoice #")) {
                        String[] parts = desc.split("#");
                        if (parts.length > 1) {
                            String idPart = parts[1].trim().split(" ")[0];
                            // A non-numeric id throws NumberFormatException, which the catch below
                            // logs; the entry is then printed as a plain row.
                            int invoiceId = Integer.parseInt(idPart);
                            query = "SELECT p.p_name AS product_name, d.qty, d.amt FROM tbl_invoice_detail d JOIN tbl_product p ON d.product_id = p.id WHERE d.invoice_id = " + invoiceId;
                        }
                    } else if (desc.startsWith("Invoice Return #")) {
                        String[] parts = desc.split("#");
                        if (parts.length > 1) {
                            String idPart = parts[1].trim().split(" ")[0];
                            int invoiceId = Integer.parseInt(idPart);
                            query = "SELECT p.p_name AS product_name, d.qty, d.amt FROM tbl_invoice_return_detail d JOIN tbl_product p ON d.product_id = p.id WHERE d.invoice_id = " + invoiceId;
                        }
                    } else if (desc.startsWith("Sale Item Return #")) {
                        String[] parts = desc.split("#");
                        if (parts.length > 1) {
                            String idPart = parts[1].trim().split(" ")[0];
                            int returnId = Integer.parseInt(idPart);
                            query = "SELECT p.p_name AS product_name, d.qty, d.amt FROM tbl_item_wise_return_detail d JOIN tbl_product p ON d.product_id = p.id WHERE d.return_id = " + returnId;
                        }
                    }
                    // Only the three recognised description prefixes produce a query; other
                    // entries get no product lines.
                    if (query != null) {
                        ResultSet rs = dbCon.csExecuteQuery(con, query);
                        while (rs.next()) {
                            hasDetails = true;
                            String prodName = rs.getString("product_name");
                            double qty = rs.getDouble("qty");
                            double total = rs.getDouble("amt");
                            detailRows.add(new String[] {prodName, formatter.getAmtVal(qty).toPlainString(), formatter.getAmtVal(total).toPlainString()});
                        }
                    }
                } catch(Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }

                // Multi-product layout: the seven entry-level cells span one row per product, so
                // the entry's amounts appear once beside all its product lines.
                if (hasDetails && !detailRows.isEmpty()) {
                    int rowspan = detailRows.size();
                    
                    PdfPCell rowSrNo = reportsFun.tDataCellEngTop(String.valueOf(srNo));
                    PdfPCell rowDate = reportsFun.tDataCellEngTop(sql.getDateFormat(model1.getDate()));
                    PdfPCell rowDescription = reportsFun.tDataCellEngTop(desc);
                    PdfPCell rowReceivable = reportsFun.tDataCellEngTop(formatter.getAmtVal(recAmout).toPlainString());
                    PdfPCell rowAdjustment = reportsFun.tDataCellEngTop(formatter.getAmtVal(adjAmout).toPlainString());
                    PdfPCell rowBalance = reportsFun.tDataCellEngTop(formatter.getAmtVal(balance).toPlainString());
                    PdfPCell rowComment = reportsFun.tDataCellEngTop(model1.getComment());

                    rowSrNo.setRowspan(rowspan);
                    rowDate.setRowspan(rowspan);
                    rowDescription.setRowspan(rowspan);
                    rowReceivable.setRowspan(rowspan);
                    rowAdjustment.setRowspan(rowspan);
                    rowBalance.setRowspan(rowspan);
                    rowComment.setRowspan(rowspan);

                    String[] firstRow = detailRows.get(0);
                    myReportTable.addCell(rowSrNo);
                    myReportTable.addCell(rowDate);
                    myReportTable.addCell(rowDescription);
                    myReportTable.addCell(reportsFun.tDataCellEng(firstRow[0]));
                    myReportTable.addCell(reportsFun.tDataCellEng(firstRow[1]));
                    myReportTable.addCell(reportsFun.tDataCellEng(firstRow[2]));
                    myReportTable.addCell(rowReceivable);
                    myReportTable.addCell(rowAdjustment);
                    myReportTable.addCell(rowBalance);
                    myReportTable.addCell(rowComment);

                    // Continuation rows add only the three product cells, because the spanning
                    // cells already fill the other seven columns of those rows.
                    for (int i = 1; i < detailRows.size(); i++) {
                        String[] row = detailRows.get(i);
                        myReportTable.addCell(reportsFun.tDataCellEng(row[0]));
                        myReportTable.addCell(reportsFun.tDataCellEng(row[1]));
                        myReportTable.addCell(reportsFun.tDataCellEng(row[2]));
                    }
                } else {
                    // Entries without product details get one row with blank product, quantity and
                    // total cells.
                    reportsFun.addTableRow(myReportTable,
                            reportsFun.tDataCellEng(String.valueOf(srNo)),
                            reportsFun.tDataCellEng(sql.getDateFormat(model1.getDate())),
                            reportsFun.tDataCellEng(desc),
                            reportsFun.tDataCellEng(""),
                            reportsFun.tDataCellEng(""),
                            reportsFun.tDataCellEng(""),
                            reportsFun.tDataCellEng(formatter.getAmtVal(recAmout).toPlainString()),
                            reportsFun.tDataCellEng(formatter.getAmtVal(adjAmout).toPlainString()),
                            reportsFun.tDataCellEng(formatter.getAmtVal(balance).toPlainString()),
                            reportsFun.tDataCellEng(model1.getComment()));
                }

                // Cleared after the first row so the opening balance enters the running balance
                // only once.
                openingBalance = 0;

            }

            // The Urdu total row runs in reverse order. Both variants are 10 columns: the label
            // spans 6, and the four amount or blank cells use colspan 0.
            if ("Urdu".equals(this.model.getLanguageName())) {
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("", 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalBalance).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalAdjustment).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter(formatter.getAmtVal(totalReceivable).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanUrduCenter("کل ", 6));
            } else {
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("Total ", 6));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalReceivable).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalAdjustment).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter(formatter.getAmtVal(totalBalance).toPlainString(), 0));
                myReportTable.addCell(reportsFun.tCellSpanEngCenter("", 0));
            }

            document.add(myReportTable);
            // Closing finalises the PDF in the buffer; it must come before toByteArray or the
            // bytes are incomplete.
            document.close();
            // The web and mobile branches pass the buffer's bytes to the footer step, which writes
            // them to the output stream. The desktop branch instead replaces the buffer with the
            // footer result before opening it.
            if (Setting.WEB_RUN) {
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // Publishing runs after the UI update and reads the file written by the footer
                // step. If the URL conversion fails, path stays null and is still passed to
                // openReport.
                WebAPI.getWebAPI(this.model.getStageMdi()).runAfterUpdate(() -> {
                    String path = null;
                    try {
                        path = WebAPI.getWebAPI(this.model.getStageMdi()).createPublicFile(file.toURI().toURL());
                    } catch (MalformedURLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    reportsFun.openReport(path);
                });
            } else if (Setting.IS_DESKTOP) {
                // On desktop the footer step's returned buffer replaces the original before it is
                // opened.
                byteArrayOutputStream = reportsFun.pageLandscapeFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15f);
                reportsFun.openReport(byteArrayOutputStream);
            } else {
                reportsFun.pageLandscapeFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15f);
                // Opens the PDF only if the viewer service is present; otherwise nothing is shown.
                Services.get(PdfViewerService.class)
                        .ifPresent(PdfViewerService::openPdf);
            }
        } catch (DocumentException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Header-style cell spanning colSpan columns with a fixed height, so these rows have a set
     * height.
     */
    private PdfPCell customCellHeight(String text, int colSpan, float height) {
        ReportsFun reportsFun = new ReportsFun(model);
        PdfPCell cell = reportsFun.tHeaderCellSpanEng(text, colSpan);
        cell.setFixedHeight(height);
        return cell;
    }

    private PdfPCell customTitleHeight(String text, float height) {
        ReportsFun reportsFun = new ReportsFun(model);
        PdfPCell cell = reportsFun.headerTextEng(text);
        cell.setFixedHeight(height);
        return cell;
    }

    /**
     * Returns the date `day` days before today as yyyy-MM-dd; day 0 gives today.
     */
    private String getRemainingDays(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }

}
