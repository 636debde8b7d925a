/*
 * Builds a profit and loss statement for a chosen period and accounting basis, prints it as a
 * three-column PDF table and returns the net figure. The constructor only stores the combo boxes,
 * date pickers and helper objects; all work happens in generateReport. That method first turns the
 * duration selection into SQL date filters and, for most durations, overwrites the date pickers as
 * a side effect. It then runs one aggregate query per figure, each on its own connection, lays the
 * figures out row by row through the two private cell builders, and finally adds a footer and
 * opens the PDF in a way that depends on the platform. When the balance-sheet flag is set, the
 * footer and opening steps are skipped and only the returned number is used.
 */
package com.briverio.esalesanalyst.module.reports;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.PdfViewerService;
import com.dalnodor.webapi.WebAPI;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.DbConnection;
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

/**
 * Each instance is bound to one set of UI controls. generateReport reads those controls on every
 * call and may overwrite the date pickers, so callers see the resolved period after it returns.
 */
public class ProfitLossReport {

    /**
     * Basis selector, compared against the translated word for cash. Any other value makes the
     * report use the payable columns instead of the paid columns.
     */
    private final JFXComboBox<String> cbxType;
    /**
     * Duration selector, matched against the translated words daily, monthly, yearly, custom and
     * overall. A value matching none of them leaves every SQL filter empty.
     */
    private final JFXComboBox<String> cbxDuration;
    /**
     * Start of the period. It is written for daily, monthly and yearly, and read for custom. Later
     * filters are built from it, so it must be resolved before they are.
     */
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;
    /**
     * Set only on the web path before the PDF is written. The deferred callback reads it
     * afterwards to publish the file, so it must not be reset between those two points.
     */
    private File file = null;

    private final Model model;
    private final Trans hTrans;
    private final PlatformSpecific platformSpecific;
    private final DbConnection dbCon;
    /**
     * When true, the PDF is still built but no footer is added and nothing is opened. The caller
     * uses only the returned net profit or loss.
     */
    private final boolean isGenerateBalanceSheet;

    /**
     * Creates the translation, platform and database helpers from the same model, so queries and
     * labels follow that model's settings.
     */
    public ProfitLossReport(Model model, JFXComboBox<String> cbxType, JFXComboBox<String> cbxDuration, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate, boolean isGenerateBalanceSheet) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.platformSpecific = new PlatformSpecific();
        this.dbCon = new DbConnection(model);
        this.cbxType = cbxType;
        this.cbxDuration = cbxDuration;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.isGenerateBalanceSheet = isGenerateBalanceSheet;
    }

    /**
     * Returns the net profit or loss shown on the last row of the report. The value stays 0 if a
     * document or IO error happens before that figure is computed. A failed query is logged and
     * its figure simply counts as 0.
     */
    public double generateReport() {
        ReportsFun reportsFun = new ReportsFun(model);
        Formatter formatter = new Formatter();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = null;
        double netProfitLossAmount = 0;
        try {
            // Used only for the printed period label. The SQL filters embed the LocalDate string
            // form, which is year-month-day.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // A selection is required here. The value is compared at the cash check below, and a
            // null would throw an exception that the catch clauses do not cover.
            Object type = cbxType.getSelectionModel().getSelectedItem();
            // whereQry starts a WHERE clause for queries that have none of their own, and andQry
            // extends a WHERE clause that already exists. date is the printed label. All three
            // stay empty if no duration branch matches, so those queries then cover every row.
            String date = "", whereQry = "", andQry = "";
            // Daily forces both pickers to today before reading them, so the null check always
            // passes and the filter is BETWEEN today AND today.
            if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {
                dpkStartDate.setValue(LocalDate.now());
                dpkEndDate.setValue(LocalDate.now());
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    whereQry = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    andQry = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
                // A two-digit month pattern is used so that the year-MM-01 string built below
                // parses as an ISO date. For example, month 3 becomes "03".
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern("MM");
                String localMonth = LocalDate.now().format(dateFormatter1);
                // The monthly and yearly SQL filters use the database clock (CURRENT_TIMESTAMP),
                // while the pickers below use the Java clock.
                whereQry = "WHERE MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                andQry = "AND MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/" + localMonth + "/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                // The pickers are moved to the first of the month and today. The picker-based
                // filters built later then cover the same range as whereQry.
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-" + localMonth + "-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {
                whereQry = "WHERE YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                andQry = "AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)";
                String startDate = "01/01/" + LocalDate.now().getYear();
                date = "From " + startDate + " To " + dateFormatter.format(LocalDate.now());
                dpkStartDate.setValue(LocalDate.parse(LocalDate.now().getYear() + "-01-01"));
                dpkEndDate.setValue(LocalDate.now());
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                    whereQry = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    andQry = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                    String startDate = dateFormatter.format(dpkStartDate.getValue());
                    date = "From " + startDate + " To " + dateFormatter.format(dpkEndDate.getValue());
                }
            } else if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
                whereQry = "";
                andQry = "";
                date = hTrans.trans("overall");
            }
            // Every figure starts at 0, so a failed or empty query adds nothing. netPurchase has
            // no initial value because both basis branches assign it.
            double salesRevenueAmount = 0,
                    salesReturnAmount = 0,
                    saleItemReturnAmount = 0,
                    saleRecoveryAmount = 0,
                    otherRevenueAmount = 0,
                    totalExpenseAmount = 0,
                    totalEmployeeSalary = 0,
                    openingStock = 0,
                    stockIn = 0,
                    closingStock = 0,
                    stockOut = 0,
                    employeeOutstandingAdjustment = 0,
                    discountAllowed = 0,
                    discountReceived = 0,
                    taxReceivable = 0,
                    taxPayable = 0,
                    netPurchase;
            // Cash basis sums the amounts actually paid. The other branch sums the payable amounts
            // instead.
            if (type.equals(hTrans.trans("cash"))) {
                // Each query opens its own connection that closes when the block ends. The result
                // therefore has to be read inside the block.
                try ( Connection con = dbCon.getConnection()) {
                    // SUM over no matching rows yields SQL NULL. JDBC getDouble reads NULL as 0,
                    // so an empty period gives 0 rather than an error.
                    String qry = "SELECT SUM(paid) AS paid FROM tbl_invoice " + whereQry;
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    if (rs.next()) {
                        salesRevenueAmount = rs.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(paid) AS paid FROM tbl_invoice_return " + whereQry;
                    ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
                    if (rs1.next()) {
                        salesReturnAmount = rs1.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(paid) AS paid FROM tbl_item_wise_return " + whereQry;
                    ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
                    if (rs1.next()) {
                        saleItemReturnAmount = rs1.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    // Customer ledger rows whose description begins with Adjustment are summed and
                    // negated. For example, entries of -200 and -300 give a recovery of 500. This
                    // figure is only filled on the cash basis and stays 0 otherwise.
                    String qry = "SELECT SUM(amount) * -1 AS amt FROM tbl_customer_ledger  WHERE description LIKE 'Adjustment%' " + andQry;
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    if (rs.next()) {
                        saleRecoveryAmount = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    // Employee ledger adjustments are summed and negated the same way. The figure
                    // is only filled on the cash basis and later adds to both the printed salary
                    // total and the deductions in net profit.
                    String qry = "SELECT SUM(amount) * -1 AS amt FROM tbl_employee_ledger  WHERE description LIKE 'Adjustment%' " + andQry;
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    if (rs.next()) {
                        employeeOutstandingAdjustment = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // These purchase figures are local to the branch. Only their combination,
                // netPurchase, is used after it.
                double purchasePrice = 0, purchaseReturnPrice = 0, purchaseItemReturnPrice = 0;
                try ( Connection con = dbCon.getConnection()) {
                    // The paid column is cast to DECIMAL before summing. The result is still read
                    // as a double.
                    String qry = "SELECT SUM(CAST(paid AS DECIMAL)) AS paid FROM tbl_purchase " + whereQry;
                    ResultSet rs2 = dbCon.csExecuteQuery(con, qry);
                    if (rs2.next()) {
                        purchasePrice = rs2.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(CAST(paid AS DECIMAL)) AS paid FROM tbl_purchase_return " + whereQry;
                    ResultSet rs3 = dbCon.csExecuteQuery(con, qry);
                    if (rs3.next()) {
                        purchaseReturnPrice = rs3.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(CAST(paid AS DECIMAL)) AS paid FROM tbl_purchase_item_return " + whereQry;
                    ResultSet rs3 = dbCon.csExecuteQuery(con, qry);
                    if (rs3.next()) {
                        purchaseItemReturnPrice = rs3.getDouble("paid");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Net purchase is purchases minus both kinds of return. For example, 10000 paid,
                // 1500 returned by invoice and 500 returned by item gives 8000.
                netPurchase = purchasePrice - (purchaseReturnPrice + purchaseItemReturnPrice);
            } else {
                try ( Connection con = dbCon.getConnection()) {
                    // Non-cash basis uses the payable totals, so credit sales count in full.
                    String qry = "SELECT SUM(payable) AS payable FROM tbl_invoice " + whereQry;
                    ResultSet rs = dbCon.csExecuteQuery(con, qry);
                    if (rs.next()) {
                        salesRevenueAmount = rs.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(payable) AS payable FROM tbl_invoice_return " + whereQry;
                    ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
                    if (rs1.next()) {
                        salesReturnAmount = rs1.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(payable) AS payable FROM tbl_item_wise_return " + whereQry;
                    ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
                    if (rs1.next()) {
                        saleItemReturnAmount = rs1.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                double purchasePrice = 0, purchaseReturnPrice = 0, purchaseItemReturnPrice = 0;
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(payable) AS payable FROM tbl_purchase " + whereQry;
                    ResultSet rs2 = dbCon.csExecuteQuery(con, qry);
                    if (rs2.next()) {
                        purchasePrice = rs2.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    // Advance payments on purchases are added to the payable total. For example,
                    // 8000 payable plus 2000 advance gives 10000 before returns.
                    String qry = "SELECT SUM(adv_payment) AS adv_payment FROM tbl_purchase " + whereQry;
                    ResultSet rs2 = dbCon.csExecuteQuery(con, qry);
                    if (rs2.next()) {
                        purchasePrice += rs2.getDouble("adv_payment");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(payable) AS payable FROM tbl_purchase_return " + whereQry;
                    ResultSet rs3 = dbCon.csExecuteQuery(con, qry);
                    if (rs3.next()) {
                        purchaseReturnPrice = rs3.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try ( Connection con = dbCon.getConnection()) {
                    String qry = "SELECT SUM(payable) AS payable FROM tbl_purchase_item_return " + whereQry;
                    ResultSet rs3 = dbCon.csExecuteQuery(con, qry);
                    if (rs3.next()) {
                        purchaseItemReturnPrice = rs3.getDouble("payable");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                netPurchase = purchasePrice - (purchaseReturnPrice + purchaseItemReturnPrice);
            }
            // These filters come from the pickers, not from the duration branches. qry extends an
            // existing WHERE, qry2 is a bare "before start" condition, qry3 is a WHERE for dates
            // up to and including the end, and qry4 is a WHERE for the range.
            String qry = "", qry2 = "", qry3 = "", qry4 = "";
            // Daily, monthly and yearly have already filled the pickers above, so only overall or
            // a custom range with an empty picker leaves these empty. An empty qry2 skips the
            // earlier-stock query, and an empty qry3 makes the closing stock cover all rows.
            if (!Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("overall")) && dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                qry = "AND date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
                qry2 = " date < '" + dpkStartDate.getValue() + "'";
                qry3 = " WHERE DATE <= '" + dpkEndDate.getValue() + "' ";
                qry4 = "WHERE date BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'";
            }
            try (Connection con = dbCon.getConnection()) {
                // Opening Stock entries inside the period form the first part of opening stock.
                // There is no GROUP BY, so at most one row is added here.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(balance) as balance FROM tbl_stock WHERE stock_type IN ('Opening Stock') " + qry);
                while (rs1.next()) {
                    openingStock += rs1.getDouble("balance");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                // Tax receivable is purchase tax minus tax on both kinds of purchase return. For
                // example, 500 - 80 - 20 gives 400. These queries use qry4, so they span all dates
                // when it is empty.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(tax) as tax FROM tbl_purchase " + qry4);
                if (rs1.next()) {
                    taxReceivable = rs1.getDouble("tax");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(tax) as tax FROM tbl_purchase_return " + qry4);
                if (rs1.next()) {
                    taxReceivable -= rs1.getDouble("tax");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(tax) as tax FROM tbl_purchase_item_return " + qry4);
                if (rs1.next()) {
                    taxReceivable -= rs1.getDouble("tax");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                // The formula treats the tax column as a percentage already included in payable
                // and extracts it. For example, payable 1150 at tax 15 gives 1150 / 115 * 15 =
                // 150.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payable / (100 + tax) * tax) as tax FROM tbl_invoice " + qry4);
                if (rs1.next()) {
                    taxPayable = rs1.getDouble("tax");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                // Tax on invoice-wise returns is extracted with the same formula and subtracted
                // from the sales tax.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payable / (100 + tax) * tax) AS tax FROM tbl_invoice_return " + qry4);
                if (rs1.next()) {
                    taxPayable -= rs1.getDouble("tax");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payable / (100 + tax) * tax) as tax FROM tbl_item_wise_return " + qry4);
                if (rs1.next()) {
                    taxPayable -= rs1.getDouble("tax");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // This query needs a start date, so it runs only when the picker filters were built.
            // It adds every stock balance dated before the start. The rows are grouped by product
            // and batch, and the loop adds each group, so the total is the sum of all earlier
            // rows. For example, groups of 40 and 60 add 100.
            if (!qry2.isEmpty()) {
                try ( Connection con = dbCon.getConnection()) {
                    String qry5 = "SELECT SUM(balance) AS opening_stock FROM tbl_stock AS s WHERE " + qry2 + " GROUP BY product_id, batch_no";
                    ResultSet rs2 = dbCon.csExecuteQuery(con, qry5);
                    while (rs2.next()) {
                        openingStock += rs2.getDouble("opening_stock");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            try ( Connection con = dbCon.getConnection()) {
                // Stock In rows in the period are grouped by product, and the loop adds each
                // group's sum. An empty qry means all dates.
                String qry6 = "SELECT SUM(balance) AS stockIn FROM tbl_stock WHERE stock_type IN ('Stock In') " + qry + " GROUP BY product_id";
                ResultSet rs4 = dbCon.csExecuteQuery(con, qry6);
                while (rs4.next()) {
                    stockIn += rs4.getDouble("stockIn");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try ( Connection con = dbCon.getConnection()) {
                // Closing stock is every balance dated on or before the end date. With qry3 empty
                // it is every balance.
                String qry6 = "SELECT SUM(balance) AS closing_stock FROM tbl_stock " + qry3 + " GROUP BY product_id";
                ResultSet rs4 = dbCon.csExecuteQuery(con, qry6);
                while (rs4.next()) {
                    closingStock += rs4.getDouble("closing_stock");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try ( Connection con = dbCon.getConnection()) {
                // Stock Out balances are summed per product and negated so the figure prints as
                // positive. For example, groups of -30 and -20 give 50.
                String qry6 = "SELECT SUM(balance) * -1 AS stock_out FROM tbl_stock WHERE stock_type IN ('Stock Out') " + qry + " GROUP BY product_id";
                ResultSet rs4 = dbCon.csExecuteQuery(con, qry6);
                while (rs4.next()) {
                    stockOut += rs4.getDouble("stock_out");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try ( Connection con = dbCon.getConnection()) {
                // Customer ledger rows whose description matches Discount are summed and negated
                // to give the discount allowed, which is later deducted from profit.
                String qry7 = "SELECT SUM(amount)*-1 AS amt FROM tbl_customer_ledger WHERE description LIKE 'Discount'" + qry;
                ResultSet rs = dbCon.csExecuteQuery(con, qry7);
                if (rs.next()) {
                    discountAllowed = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try ( Connection con = dbCon.getConnection()) {
                // Supplier ledger Discount rows are summed and negated to give the discount
                // received, which is later added to profit.
                String qry8 = "SELECT SUM(amount)*-1 AS amt FROM tbl_supplier_ledger WHERE description LIKE 'Discount' " + qry;
                ResultSet rs = dbCon.csExecuteQuery(con, qry8);
                if (rs.next()) {
                    discountReceived = rs.getDouble("amt");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // A4 portrait page with 50-point margins on each side.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter writer;
            // Every path writes the PDF into byteArrayOutputStream first. outputStream, when set,
            // is where the footer step later writes the final bytes. Web writes to a file under
            // Resources/Reports. Desktop keeps the PDF in memory.
            if (Setting.WEB_RUN) {
                file = platformSpecific.getFile("Resources/Reports/" + reportsFun.getPdfName1());
                outputStream = new FileOutputStream(file);
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else if (Setting.IS_DESKTOP) {
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            } else {
                // On other platforms the PDF viewer service picks the destination. If the service
                // or stream is missing, a RuntimeException is thrown, which the catch below does
                // not cover, so it leaves generateReport.
                outputStream = Services.get(PdfViewerService.class)
                        .flatMap(f -> f.choosePdfDir(reportsFun.getPdfName1()))
                        .orElseThrow(() -> new RuntimeException("OutputStream not available"));
                writer = PdfWriter.getInstance(document, byteArrayOutputStream);
            }
            document.open();
            reportsFun.reportHeader(document);
            // The bundled TrueType font is loaded with IDENTITY_H encoding and embedded, so text
            // outside the Latin range can be drawn.
            BaseFont bf = BaseFont.createFont("assets/font/TimesNewRoman.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font font = new Font(bf, 12, Font.BOLD);
            font.setColor(Color.BLACK);
            Font font3 = new Font(bf, 12, Font.BOLD);
            font3.setColor(Color.WHITE);

            // This flag decides both which label text each row shows and whether cells run right
            // to left.
            boolean isUrdu = "Urdu".equals(model.getLanguageName());
            Font fontTitle = ReportsFun.FONT_HEADER_BLACK_LARGE;
            Font fontValue = ReportsFun.FONT_TEXT_NORMAL1;

            // Three columns split in the proportions 21, 54 and 25 across the full width. Every
            // row must fill all three columns: a full-width heading, a label spanning two columns
            // plus a value, or three single cells.
            PdfPTable tblReportType = new PdfPTable(3);
            tblReportType.setWidthPercentage(100);
            tblReportType.setTotalWidth(new float[]{21, 54, 25});
            // The first row holds the period label, the report title and the basis.
            tblReportType.addCell(createPdfPCell(date, fontTitle));

            // Header
            PdfPCell reportTitle = createPdfPCellWithLanguage("نفع نقصان کی رپورٹ", "Profit Loss Report", fontTitle, isUrdu);
            reportTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            tblReportType.addCell(reportTitle);
            tblReportType.addCell(createPdfPCellWithLanguage(type + " ", "Based", fontTitle, isUrdu));
            // Section headings span all three columns, so they take a whole row by themselves.
            PdfPCell salesTitle = createPdfPCellWithLanguage("فروخت", "Sale", fontTitle, isUrdu);
            salesTitle.setColspan(3);
            tblReportType.addCell(salesTitle);

            // Sales Revenue
            tblReportType.addCell(createPdfPCell("", fontValue));
            // Detail rows leave the first column blank so the label and value sit indented under
            // their heading.
            tblReportType.addCell(createPdfPCellWithLanguage("سیلز ریونیو", "Sales Revenue", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(salesRevenueAmount).toPlainString(), fontValue));

            // Sales Returns
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("انوائس وائز ریٹرن", "Invoice Wise Return", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(salesReturnAmount).toPlainString(), fontValue));

            // Sales Item Returns
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("آئٹم کے مطابق واپسی", "Item Wise Return", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(saleItemReturnAmount).toPlainString(), fontValue));

            // Sale Recoveries
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("فروخت کی وصولی", "Sale Recoveries", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(saleRecoveryAmount).toPlainString(), fontValue));

            // Net Sales
            double netSales = (salesRevenueAmount + saleRecoveryAmount) - (salesReturnAmount + saleItemReturnAmount);
            // Net sales adds revenue and recoveries, then subtracts both kinds of return. For
            // example, 50000 + 1000 - (3000 + 2000) = 46000.
            PdfPCell cellTotalSale = createPdfPCellWithLanguage("کل فروخت", "Net Sale", fontTitle, isUrdu);
            cellTotalSale.setColspan(2);
            tblReportType.addCell(cellTotalSale);
            // Totals are padded with leading spaces so they stand apart from the detail values in
            // the same left-aligned column.
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal(netSales).toPlainString(), fontTitle));

            // Other Revenue
            PdfPCell otherRevenueTitle = createPdfPCellWithLanguage("دیگر ریونیو", "Other Revenue", fontTitle, isUrdu);
            otherRevenueTitle.setColspan(3);
            tblReportType.addCell(otherRevenueTitle);
            try ( Connection con = dbCon.getConnection()) {
                // Other revenue is grouped by category name through the join on category id. This
                // query uses whereQry, so it follows the duration filter rather than the pickers.
                // Each category gets its own row and adds to the total.
                String qry9 = "SELECT rc.category_name, SUM(r.amount) AS amount FROM tbl_revenue AS r INNER JOIN tbl_revenue_category AS rc ON r.category_name = rc.id " + whereQry + " GROUP BY rc.category_name";
                ResultSet rs5 = dbCon.csExecuteQuery(con, qry9);
                while (rs5.next()) {
                    String revenueCategory = rs5.getString("category_name");
                    double revenueAmount = rs5.getDouble("amount");
                    tblReportType.addCell(createPdfPCell("", fontValue));
                    tblReportType.addCell(createPdfPCell(revenueCategory, fontValue));
                    tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(revenueAmount).toPlainString(), fontValue));
                    otherRevenueAmount += revenueAmount;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The total is only known after the category loop, so this row must come after it.
            PdfPCell otherRevenueValue = createPdfPCellWithLanguage("کل دیگر ریونیو", "Total Other Revenue", fontTitle, isUrdu);
            otherRevenueValue.setColspan(2);
            tblReportType.addCell(otherRevenueValue);
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal(otherRevenueAmount).toPlainString(), fontTitle));

            // COGS
            PdfPCell cogsTitle = createPdfPCellWithLanguage("فروخت سامان کی قیمت", "Cost of Goods Sold", fontTitle, isUrdu);
            // Every cost-of-goods figure printed below must already be final, because the table is
            // written in order.
            cogsTitle.setColspan(3);
            tblReportType.addCell(cogsTitle);

            // Opening Stock
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("افتتاحی اسٹاک", "Opening Stock", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(openingStock).toPlainString(), fontValue));

            // Stock In
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("اسٹاک ان", "Stock In (+)", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(stockIn).toPlainString(), fontValue));

            // Net Purchasing
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("نیٹ خریداری", "Net Purchasing (+)", fontValue, isUrdu));
            // The value comes from whichever basis branch ran.
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(netPurchase).toPlainString(), fontValue));

            // Stock Out
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("اسٹاک آؤٹ", "Stock Out (-)", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(stockOut).toPlainString(), fontValue));

            // Closing Stock
            tblReportType.addCell(createPdfPCell("", fontValue));
            // Closing stock is shown with a minus sign because it is subtracted in the total
            // below.
            tblReportType.addCell(createPdfPCellWithLanguage("اختتامی اسٹاک", "Closing Stock (-)", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(closingStock).toPlainString(), fontValue));

            // Tax Receivable
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("ٹیکس قابل وصول", "Tax Receivable (-)", fontValue, isUrdu));
            // Tax receivable is subtracted from cost of goods, and tax payable is added.
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(taxReceivable).toPlainString(), fontValue));

            // Tax Payable
            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("قابل ادائیگی ٹیکس", "Tax Payable (+)", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(taxPayable).toPlainString(), fontValue));

            // Total COGS
            double totalCostOfGoodsSold = (openingStock + stockIn + netPurchase) - closingStock - stockOut - taxReceivable + taxPayable;
            // Total COGS is opening stock plus stock in plus net purchase, minus closing stock,
            // stock out and tax receivable, plus tax payable. For example, 10000 + 2000 + 8000 -
            // 9000 - 500 - 400 + 150 = 10250.
            PdfPCell totalRevenueValue = createPdfPCellWithLanguage("ٹوٹل سی او ایس", "Total COGS", fontTitle, isUrdu);
            totalRevenueValue.setColspan(2);
            tblReportType.addCell(totalRevenueValue);
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal(totalCostOfGoodsSold).toPlainString(), fontTitle));

            // Operating Profit/Loss
            double operatingProfitLoss = (netSales + otherRevenueAmount) - totalCostOfGoodsSold;
            // Operating result is net sales plus other revenue minus COGS. For example, 46000 +
            // 1000 - 10250 = 36750.
            PdfPCell operatingProfitLossTitle = createPdfPCellWithLanguage("آپریٹنگ منافع / نقصان", "Operating Profit/Loss", fontTitle, isUrdu);
            operatingProfitLossTitle.setColspan(2);
            tblReportType.addCell(operatingProfitLossTitle);
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal(operatingProfitLoss).toPlainString(), fontTitle));

            // Expenses
            PdfPCell expenseTitle = createPdfPCellWithLanguage("اخراجات", "Expenses", fontTitle, isUrdu);
            expenseTitle.setColspan(3);
            tblReportType.addCell(expenseTitle);
            try ( Connection con = dbCon.getConnection()) {
                // Expenses are grouped by category through the join on category id and filtered by
                // whereQry. Each category is printed and added to the expense total.
                String qry10 = "SELECT ec.category_name, SUM(e.amount) AS amount FROM tbl_expense AS e INNER JOIN tbl_expense_category AS ec ON e.category_name = ec.id " + whereQry + " GROUP BY ec.category_name";
                ResultSet rs6 = dbCon.csExecuteQuery(con, qry10);
                while (rs6.next()) {
                    String expenseCategory = rs6.getString("category_name");
                    double expenseAmount = rs6.getDouble("amount");
                    tblReportType.addCell(createPdfPCell("", fontValue));
                    tblReportType.addCell(createPdfPCell(expenseCategory, fontValue));
                    tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(expenseAmount).toPlainString(), fontValue));
                    totalExpenseAmount += expenseAmount;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            PdfPCell totalExpenseTitle = createPdfPCellWithLanguage("کل اخراجات", "Total Expenses", fontTitle, isUrdu);
            totalExpenseTitle.setColspan(2);
            tblReportType.addCell(totalExpenseTitle);
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal(totalExpenseAmount).toPlainString(), fontTitle));

            // Employee Salaries
            PdfPCell employeeSalaryTitle = createPdfPCellWithLanguage("ملازمین کی تنخواہیں", "Employee Salaries", fontTitle, isUrdu);
            employeeSalaryTitle.setColspan(3);
            tblReportType.addCell(employeeSalaryTitle);
            try (Connection con = dbCon.getConnection()) {
                String qry11;
                // The basis is read again from the combo box. Cash sums the paid salary, any other
                // basis the payable salary, per staff name.
                if (cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash"))) {
                    qry11 = "SELECT name, SUM(paid) AS amt FROM tbl_salary AS s INNER JOIN tbl_staff AS st ON s.employee_id = st.id " + whereQry + " GROUP BY st.name";
                } else {
                    qry11 = "SELECT name, SUM(payable) AS amt FROM tbl_salary AS s INNER JOIN tbl_staff AS st ON s.employee_id = st.id " + whereQry + " GROUP BY st.name";
                }
                ResultSet rs6 = dbCon.csExecuteQuery(con, qry11);
                while (rs6.next()) {
                    String employeeName = rs6.getString("name");
                    double employeeSalary = rs6.getDouble("amt");
                    tblReportType.addCell(createPdfPCell("", fontValue));
                    tblReportType.addCell(createPdfPCell(employeeName, fontValue));
                    tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(employeeSalary).toPlainString(), fontValue));
                    totalEmployeeSalary += employeeSalary;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The outstanding adjustment row appears only on the cash basis. On the other basis
            // the value is 0 anyway.
            if (type.equals(hTrans.trans("cash"))) {
                tblReportType.addCell(createPdfPCell("", fontValue));
                tblReportType.addCell(createPdfPCellWithLanguage("بقایا ادائیگی", "Outstanding Paid", fontValue, isUrdu));
                tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(employeeOutstandingAdjustment).toPlainString(), fontValue));
            }
            PdfPCell totalSalariesTitle = createPdfPCellWithLanguage("کل تنخواہ", "Total Salaries", fontTitle, isUrdu);
            totalSalariesTitle.setColspan(2);
            tblReportType.addCell(totalSalariesTitle);
            // The printed total includes the outstanding adjustment, and the net profit below
            // subtracts the same total.
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal((totalEmployeeSalary + employeeOutstandingAdjustment)).toPlainString(), fontTitle));

            // Ledger Discount
            PdfPCell discountTitle = createPdfPCellWithLanguage("لیجر ڈسکاؤنٹ", "Ledger Discount", fontTitle, isUrdu);
            discountTitle.setColspan(3);
            tblReportType.addCell(discountTitle);

            tblReportType.addCell(createPdfPCell("", fontValue));
            // Discount allowed is deducted from the net figure, and discount received is added.
            tblReportType.addCell(createPdfPCellWithLanguage("ڈسکاؤنٹ کی اجازت", "Discount Allowed (-)", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(discountAllowed).toPlainString(), fontValue));

            tblReportType.addCell(createPdfPCell("", fontValue));
            tblReportType.addCell(createPdfPCellWithLanguage("ڈسکاؤنٹ موصول", "Discount Received (+)", fontValue, isUrdu));
            tblReportType.addCell(createPdfPCell(formatter.getValWithoutDecimal(discountReceived).toPlainString(), fontValue));

            // Net Profit/Loss
            netProfitLossAmount = (operatingProfitLoss + discountReceived) - (totalExpenseAmount + discountAllowed + totalEmployeeSalary + employeeOutstandingAdjustment);

            // Net profit is the operating result plus discount received, minus expenses, discount
            // allowed, salaries and the employee adjustment. For example, 36750 + 200 - (5000 +
            // 300 + 12000 + 500) = 19150.
            PdfPCell netProfitLossTitle = createPdfPCellWithLanguage("نیٹ منافع / نقصان", "Net Profit/Loss", fontTitle, isUrdu);
            netProfitLossTitle.setColspan(2);
            tblReportType.addCell(netProfitLossTitle);
            tblReportType.addCell(createPdfPCell("           " + formatter.getValWithoutDecimal(netProfitLossAmount).toPlainString(), fontTitle));
            // The whole table is added at once, and closing the document completes the PDF bytes.
            // The close must come before any toByteArray call below.
            document.add(tblReportType);
            document.close();
            // In balance-sheet mode the in-memory PDF is left as it is and only the return value
            // matters.
            if (!isGenerateBalanceSheet) {
                if (Setting.WEB_RUN) {
                    // pagePortraitFooter writes the bytes to the stream. The footer positions are
                    // 35 points in from the page width and 15 points up.
                    reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                    // Publishing is deferred until the web view has updated. The file field is
                    // read at that point. If the URL cannot be formed, path stays null and that
                    // null is passed to openReport.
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
                    // On desktop the footer step returns a new in-memory stream, which replaces
                    // the local one before it is opened.
                    byteArrayOutputStream = reportsFun.pagePortraitFooter(null, byteArrayOutputStream, writer.getPageSize().getWidth() - 35, 15);
                    reportsFun.openReport(byteArrayOutputStream);
                } else {
                    // Here the footer step writes into the stream chosen through the viewer
                    // service, and the viewer then opens the PDF.
                    reportsFun.pagePortraitFooter(byteArrayOutputStream.toByteArray(), outputStream, writer.getPageSize().getWidth() - 35, 15);
                    Services.get(PdfViewerService.class).ifPresent(PdfViewerService::openPdf);
                }
            }
        } catch (DocumentException | IOException ex) {
            // Only document and IO errors land here. Database errors were already handled per
            // query, so netProfitLossAmount keeps whatever value it had reached.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return netProfitLossAmount;
    }

    /**
     * Cells have a white background and white border so no grid lines show. The fixed 30-point
     * height keeps every row the same and does not grow with the text.
     */
    private PdfPCell createPdfPCell(String text, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setBackgroundColor(Color.WHITE);
        cell.setFixedHeight(30);
        cell.setBorderColor(Color.WHITE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Picks the Urdu or English label from the model's language. For Urdu, the cell also runs
     * right to left so the text is laid out from the right edge.
     */
    private PdfPCell createPdfPCellWithLanguage(String urduText, String englishText, Font font, boolean isUrdu) {
        String text = isUrdu ? urduText : englishText;
        PdfPCell cell = createPdfPCell(text, font);
        if (isUrdu) {
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        }
        return cell;
    }
}
